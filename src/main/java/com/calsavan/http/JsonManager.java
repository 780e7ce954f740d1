/*
 * Turns a server reply into a JSONArray, and copies a JSONObject's values into an object's public
 * fields by matching keys to field names.
 */
package com.calsavan.http;

import java.lang.reflect.Field;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonManager {
	
	public static JSONArray get(String page, String type) throws JSONException {
		JSONObject jwhole = new JSONObject(page);
		return jwhole.getJSONArray(type);
	}
	
	public static JSONArray get(String page) throws JSONException {
		// An empty-object reply counts as an empty array, so the callers' loops run zero times.
		if (page.equalsIgnoreCase("{}")) {
			page = "[]";
		}
		return new JSONArray(page);
	}
	
	public static void copy(JSONObject src, Object dest) {
		if(src == null || dest == null) {
			return;
		}
		int dest_field_cnt;
		Field[] fields;
		Class<?> cls = dest.getClass();
		int json_field_cnt = src.length();
		
		dest_field_cnt = cls.getFields().length;
		
		if(json_field_cnt == 0
				|| dest_field_cnt == 0) {
			return;
		}
		synchronized(dest) {
			// Walks whichever side is smaller: the JSON keys when there are no more of them than
			// public fields, otherwise the fields. Example: 3 keys against 8 fields look up 3
			// fields by name, while 9 keys against 8 fields try all 8 fields.
			if(json_field_cnt <= dest_field_cnt) {
				Iterator<?> it = src.keys();
				while(it.hasNext()) {
					Object key = it.next();
					if(key == null || !(key instanceof String)) {
						continue;
					}
					try {
						Field field = cls.getField((String)key);
						set(src, dest, field);
					} catch (NoSuchFieldException e) {
						continue;
					}
				}
			} else {
				fields = cls.getFields();
				for (Field field : fields) {
					set(src, dest, field);
				}
			}
		}
	}
	
	/**
	 * Handles String, int, long, boolean and double fields and their boxed forms; other types are
	 * left as they are. A missing key or a value of the wrong kind throws inside the try and
	 * leaves that field unchanged.
	 */
	private static void set(JSONObject src, Object dest, Field field) {
		Object info = null;
		Class<?> type;
		String name = field.getName();
		type  = field.getType();
		try {
			field.setAccessible(true);
			if(type.equals(String.class)) {
				info = src.getString(name);
				field.set(dest, info);
			} else if(type.equals(Integer.class) || type.equals(Integer.TYPE)) {
				info = src.getInt(name);
				field.set(dest, info);
			} else if(type.equals(Long.class) || type.equals(Long.TYPE)){
				info = src.getLong(name);
				field.set(dest, info);
			} else if(type.equals(Boolean.class) || type.equals(Boolean.TYPE)) {
				info = src.getBoolean(name);
				field.set(dest, info);
			} else if(type.equals(Double.class) || type.equals(Double.TYPE)) {
				info = src.getDouble(name);
				field.set(dest, info);
			}
		} catch (Exception e) {
			return;
		}
	}
}
