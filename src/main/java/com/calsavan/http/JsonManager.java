package com.calsavan.http;

import java.lang.reflect.Field;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonManager {
	
	public static JSONArray get(String page, String type) throws JSONException {
		JSONObject jhole = new JSONObject(page);
		JSONArray jdata = jhole.getJSONArray(type);
		return jdata;
	}
	
	public static JSONArray get(String page) throws JSONException {
		if (page.equalsIgnoreCase("{}")) {
			page = "[]";
		}
		JSONArray jhole = new JSONArray(page);
		return jhole;
	}
	
	public static void copy(JSONObject src, Object desc) {
		if(src == null || desc == null) {
			return;
		}
		int desc_field_cnt;
		Field[] fields;
		Class<?> cls = desc.getClass();
		int json_field_cnt = src.length();
		
		desc_field_cnt = cls.getFields().length;
		
		if(json_field_cnt == 0
				|| desc_field_cnt == 0) {
			return;
		}
		synchronized(desc) {
			if(json_field_cnt <= desc_field_cnt) {
				Iterator<?> it = src.keys();
				while(it.hasNext()) {
					Object key = it.next();
					if(key == null || !(key instanceof String)) {
						continue;
					}
					try {
						Field field = cls.getField((String)key);
						set(src, desc, field);
					} catch (NoSuchFieldException e) {
						continue;
					}
				}
			} else {
				fields = cls.getFields();
				for (Field field : fields) {
					set(src, desc, field);
				}
			}
		}
	}
	
	private static void set(JSONObject src, Object desc, Field field) {
		Object info = null;
		Class<?> type;
		String name = field.getName();
		type  = field.getType();
		try {
			field.setAccessible(true);
			if(type.equals(String.class)) {
				info = src.getString(name);
				field.set(desc, info);
			} else if(type.equals(Integer.class) || type.equals(Integer.TYPE)) {
				info = src.getInt(name);
				field.set(desc, info);
			} else if(type.equals(Long.class) || type.equals(Long.TYPE)){
				info = src.getLong(name);
				field.set(desc, info);
			} else if(type.equals(Boolean.class) || type.equals(Boolean.TYPE)) {
				info = src.getBoolean(name);
				field.set(desc, info);
			} else if(type.equals(Double.class) || type.equals(Double.TYPE)) {
				info = src.getDouble(name);
				field.set(desc, info);
			}
		} catch (Exception e) {
			return;
		}
	}
}
