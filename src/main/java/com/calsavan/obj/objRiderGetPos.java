/*
 * Parses a JSON array into a list of Items with integer positions and rider text fields, using
 * JsonManager.copy for each element; getList returns that same Vector.
 */
package com.calsavan.obj;

import com.calsavan.http.JsonManager;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class objRiderGetPos {
	
	public static class Item {
		public int x_pos = 0;
		public int y_pos = 0;
		
		public int r_num = 0;
		public String r_name = "";
		public String r_pda = "";
		public String r_hp_num = "";
		
		public int is_progress = 0;
		
		public String car_number =  "";
	}
	
	private Vector<Item> mList = new Vector<objRiderGetPos.Item>();
	public void setData(JSONArray jarr) throws JSONException {
		
		// Because the list is cleared first, a JSONException partway through leaves only the items
		// parsed before the bad element.
		mList.clear();
		
		int i;
		for(i = 0; i < jarr.length(); i++) {
			JSONObject jdata = jarr.getJSONObject(i);
			Item item = new Item();
			JsonManager.copy(jdata, item);
			mList.add(item);
		}
	}
	
	public Vector<Item> getList() {
		return mList;
	}
}
