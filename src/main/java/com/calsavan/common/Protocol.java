/*
 * Shared app constants: an app code, a server base address, integer kinds of view events, and
 * enums naming the screen modes and the alert options.
 */
package com.calsavan.common;

public class Protocol {
	public static final String APP_CODE = "YOUR_APP_CODE";
	
	public static final String HTTP_URL="http://www.app.example/AppXml/version_1";
		
	/**
	 * The view event kinds are consecutive ints from 0 to 4.
	 */
	public static final int VIEW_EVENT_TOAST = 0;
	public static final int VIEW_EVENT_ALERT = 1;
	public static final int VIEW_EVENT_ERROR = 2;
	public static final int VIEW_EVENT_NOTICE = 3;
	public static final int VIEW_EVENT_MEMO = 4;
	
	public static enum SCREEN_MODE { 
	   	NONE,
		LOADING,
		LOADINGSELECT,
		ORDER,
		MAPSEARCH,
		FAVORITES,
		HISTORY,
		ORDER_HISTORY,
		COMPANY_INFO,
		SEARCH,
		DLGPHONEINPUT,
		APP_EXIT,
		SETTING};
	
	public static enum ALERT_OPTION{
		NONE,
		EXIT
	};
}
