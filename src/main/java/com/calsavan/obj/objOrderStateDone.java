/*
 * Parses a JSON array into a list with one Item per element, and JsonManager.copy fills each Item
 * from its JSON object. setData clears the list first, so each call replaces the earlier results.
 */
package com.calsavan.obj;

import com.calsavan.http.JsonManager;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class objOrderStateDone {
	
	public static class Item {
		
		public int State = 0;
		public int OrderID = 0;
		public int OrderNum = 0;
		
		public String SMemo = "";
		public String DMemo = "";
		public String CallTime = "";
		public String Remark = "";

		public String RNum = "";
		public String RName = "";
		public String RHPNum = "";
	}
	
	private Vector<Item> mList = new Vector<objOrderStateDone.Item>();
	
	public void setData(JSONArray jarr) throws JSONException {
		mList.clear();
		
		for (int i = 0; i < jarr.length(); i++) {
			JSONObject jdata = jarr.getJSONObject(i);

			Item item = new Item();
			JsonManager.copy(jdata, item);
			mList.add(item);
		}
	}
	
	/**
	 * Returns the internal Vector itself, so callers see later setData changes.
	 */
	public Vector<Item> getList() {
		return mList;
	}
}
