/*
 * Wraps one private SharedPreferences file as a lazily created singleton, writing values by their
 * runtime type and reading them back with typed defaults. Keys are either plain strings or
 * string-resource ids resolved to their text through the context kept from the first getInstance
 * call.
 */
package com.calsavan.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigManager {
	private static final String PREFS_NAME ="BdPangPrefs";
	private static ConfigManager mThis;
	Context mContext;
	SharedPreferences mPref;
	
	public static ConfigManager getInstance(Context context){
		if(mThis==null){
			mThis = new ConfigManager(context);
			mThis.init();
		}
		
		return mThis;
	}
	
	public ConfigManager(Context context){
		this.mContext = context;
	}

	private void init() {
		mPref =  mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
	
	/**
	 * Integer, Long, Boolean and Float keep their type; anything else is stored as its string,
	 * e.g. a Double 1.5 becomes "1.5". A null value throws NullPointerException at toString.
	 * commit writes synchronously and its result is ignored.
	 */
	public void set(int id, Object objValue){
		SharedPreferences.Editor edit = mPref.edit();
		if(objValue instanceof Integer){
			edit.putInt(getKey(id), (Integer)objValue);
		} else if(objValue instanceof Long){
			edit.putLong(getKey(id), (Long)objValue);
		} else if(objValue instanceof Boolean){
			edit.putBoolean(getKey(id), (Boolean)objValue);
		} else if(objValue instanceof Float){
			edit.putFloat(getKey(id), (Float)objValue);
		} else {
			edit.putString(getKey(id), objValue.toString());
		}
		edit.commit();
	}

    public void set(String strKey, Object objValue){
        SharedPreferences.Editor edit = mPref.edit();
        if(objValue instanceof Integer){
            edit.putInt(strKey, (Integer)objValue);
        } else if(objValue instanceof Long){
            edit.putLong(strKey, (Long)objValue);
        } else if(objValue instanceof Boolean){
            edit.putBoolean(strKey, (Boolean)objValue);
        } else if(objValue instanceof Float){
            edit.putFloat(strKey, (Float)objValue);
        } else {
            edit.putString(strKey, objValue.toString());
        }
        edit.commit();
    }

	/**
	 * The getter must match the stored type; reading a key stored as another type throws
	 * ClassCastException from SharedPreferences.
	 */
	public boolean get(int id, boolean objValue){
		return mPref.getBoolean(getKey(id), objValue);
	}
	
	public int get(int id, int nValue){
		return mPref.getInt(getKey(id), nValue);
	}

	public String get(int id, String strValue) {
		return mPref.getString(getKey(id), strValue);
	}
	
	public long get(int id, long lValue) {
		return mPref.getLong(getKey(id), lValue);
	}

	private String getKey(int id){
		return this.mContext.getString(id);
	}
}
