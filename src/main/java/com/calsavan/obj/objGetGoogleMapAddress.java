/*
 * Turns a JSON array of geocoding results into items with an address, latitude and longitude,
 * keeping only results whose last address component has short name VN. Each setData call clears
 * and rebuilds the list.
 */
package com.calsavan.obj;

import com.calsavan.http.JsonManager;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class objGetGoogleMapAddress {

	String short_name = "";
	
	public static class Item {
		public String formatted_address = "";
		public Double lat = Double.valueOf(0);
		public Double lng = Double.valueOf(0);
	}
	
	private Vector<Item> mList = new Vector<objGetGoogleMapAddress.Item>();
	
	public void setData(JSONArray jarr) throws JSONException {
		int i;
		
		mList.clear();
		
		for (i = 0; i < jarr.length(); i++) {
			
			JSONObject jdata = jarr.getJSONObject(i);
			JSONArray jarradd = new JSONArray(jdata.getString("address_components"));
			
			// 마지막 주소 구성요소가 국가 코드
			JSONObject jdataadd = jarradd.getJSONObject(jarradd.length() - 1);
			
			// An empty address_components array gives index -1, and getJSONObject then throws
			// JSONException.
			if (jdataadd.getString("short_name").equals("VN")) {
				Item item = new Item();
				JsonManager.copy(jdata, item);
				
				JSONObject jgeo, jloc;
				jgeo = (JSONObject)jdata.get("geometry");
				jloc = (JSONObject)jgeo.get("location");
				
				// Latitude and longitude come from geometry.location, so a second item is copied
				// from that object and gets the address from the top-level result.
				Item itemLoc = new Item();
				JsonManager.copy(jloc, itemLoc);
				itemLoc.formatted_address = item.formatted_address;
				
				mList.add(itemLoc);
			}
		}
	}
	
	public Vector<Item> getList() {
		return mList;
	}
	
	public void clearList() {
		mList.clear();
	}
}
