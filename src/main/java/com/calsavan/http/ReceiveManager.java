/*
 * Turns a reply body into results for the app. recv parses the body, hands it to the handler for
 * its procedure, then passes one Message to AppManager.onReceive. Handlers either copy rows into
 * DataManager objects or put the last row's values into msg.arg1 and msg.obj, while msg.what stays
 * the procedure's ordinal. Any exception, including a parse error on an empty or non-JSON body, is
 * sent instead as an EXCEPTION message that carries the exception text.
 */
package com.calsavan.http;

import android.os.Message;

import com.calsavan.manager.AppManager;
import com.calsavan.manager.DataManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveManager {
	// instance
	private static ReceiveManager instance;
	/**
	 * init sets the manager references right after construction, so recv can rely on them.
	 */
	public static ReceiveManager getInstance() {
		if(instance == null) {
			instance = new ReceiveManager();
			instance.init();
		}
		return instance;
		
	}
	
	private AppManager m_app_mgr;
	private DataManager m_data_mgr;
	
	public void init() {
		m_app_mgr = AppManager.getInstance();
		m_data_mgr = DataManager.getInstance();
	}
	
	public void recv(Procedure proc, String page) {
		JSONArray arr = null;
		Message msg = new Message();
		msg.what = proc.ordinal();
		try {
			// The location search reply is an object holding a results array, not a bare array, so
			// it is parsed separately.
			if(proc == Procedure.PROC_LOCATION_SEARCH){
				onRecvGoogleMapAddressGet(page, msg);
			} else {
				// Every other procedure needs an array body. Procedures without a case here are
				// still parsed, and are forwarded with arg1 0 and obj null.
				arr = JsonManager.get(page);
				switch (proc) {
					case ie_OrderInsert6:
						onRecvOrderGet(arr, msg);
						break;
					case ie_GetNowOrders3:
						onRecvOrderStateGet(arr, msg);
						break;
					case ie_GetCustomerIDByHP:
						onRecvCustomerIdGet(arr, msg);
						break;
					case ie_GetNowOrderstate:
						onRecvNowOrderStateGet(arr, msg);
						break;
					case ie_GetNowOrderStateDone2:
						onRecvOrderStateDoneGet(arr, msg);
						break;
					case ie_GetAppVersion3:
						onRecvVersionGet(arr, msg);
						break;
					case ie_OrderCancel:
						onRecvOrderCancel(arr, msg);
						break;
					case ie_OrderUpdate:
						onRecvOrderUpdateGet(arr, msg);
						break;
					case ie_GetCustomerLogin2:
						onRecvLogin(arr, msg);
						break;
					case ie_MobileAuthSMS:
						onRecvAuthSMS(arr, msg);
						break;
					case ie_MobileAuthSMSCheck:
						onRecvAuthSMSCheck(arr, msg);
						break;
					case ie_GetRiderPos:
						onRecvRiderPosGet(arr, msg);
						break;
					default:
						break;
				}
			}
			sendMessage(msg);
		} catch(Exception ex) {
			// The same Message is reused, so any field a handler already set stays in it beside
			// the exception text.
			msg.what = Procedure.EXCEPTION.ordinal();
			msg.obj  = ex.getMessage();
			sendMessage(msg);
		}
	}

	private void sendMessage(Message msg) {
		m_app_mgr.onReceive(msg);
	}
	
	/**
	 * Each row overwrites msg, so only the last row's RET_CD and Order reach AppManager; an empty
	 * array leaves arg1 0 and obj null.
	 */
	private void onRecvOrderGet(JSONArray arr, Message msg) throws JSONException {
		for (int i = 0; i < arr.length(); i++) {
			msg.arg1 = arr.getJSONObject(i).getInt("RET_CD");
			msg.obj = arr.getJSONObject(i).getString("Order");
		}
	}

	private void onRecvOrderUpdateGet(JSONArray arr, Message msg) throws JSONException {
		for (int i = 0; i < arr.length(); i++) {
			msg.obj = arr.getJSONObject(i).getString("Order");
		}
	}

	private void onRecvOrderStateGet(JSONArray arr, Message msg) throws JSONException {
		// Clearing first means an empty reply leaves zeroed state instead of the previous order's
		// values.
		m_data_mgr.m_obj_order_state.OrderID = 0;
		m_data_mgr.m_obj_order_state.State = 0;
		m_data_mgr.m_obj_order_state.XPos = 0;
		m_data_mgr.m_obj_order_state.YPos = 0;
		m_data_mgr.m_obj_order_state.RNum = "";
		for (int i = 0; i < arr.length(); i++) {
			JsonManager.copy(arr.getJSONObject(i), m_data_mgr.m_obj_order_state);
		}
	}

	private void onRecvOrderStateDoneGet(JSONArray arr, Message msg) throws JSONException {
		m_data_mgr.m_obj_order_state_done.setData(arr);
	}

	/**
	 * Nothing is cleared first, so fields absent from the reply keep their earlier values, and
	 * with several rows the later ones win.
	 */
	private void onRecvNowOrderStateGet(JSONArray arr, Message msg) throws JSONException {
		for (int i = 0; i < arr.length(); i++) {
			JsonManager.copy(arr.getJSONObject(i), m_data_mgr.m_obj_order_now_state);
		}
	}

	private void onRecvCustomerIdGet(JSONArray arr, Message msg) throws JSONException {
		for (int i = 0; i < arr.length(); i++) {
			msg.arg1 = arr.getJSONObject(i).getInt("EXCUSTOMERID");
			msg.obj = arr.getJSONObject(i).getString("CHP");
		}
	}
	
	private void onRecvGoogleMapAddressGet(String page, Message msg) throws JSONException {
		// The list is emptied before parsing, so a reply that fails to parse leaves it empty
		// rather than stale.
		m_data_mgr.m_obj_map_address.clearList();
		
		JSONObject    jwhole;
		jwhole = new JSONObject(page);
		JSONArray jArr = new JSONArray(jwhole.getString("results"));
		
		m_data_mgr.m_obj_map_address.setData(jArr);
		
	}

	private void onRecvVersionGet(JSONArray arr, Message msg) throws JSONException {
		for (int i = 0; i < arr.length(); i++) {
			JsonManager.copy(arr.getJSONObject(i), m_data_mgr.m_obj_version);
		}
	}
	
	private void onRecvOrderCancel(JSONArray arr, Message msg) throws JSONException {
		for (int i = 0; i < arr.length(); i++) {
			msg.obj = arr.getJSONObject(i).getString("ORDERID");
		}
	}
	
	private void onRecvLogin(JSONArray arr, Message msg) throws JSONException {
		for (int i = 0; i < arr.length(); i++) {
			JsonManager.copy(arr.getJSONObject(i), m_data_mgr.m_obj_login);
		}
	}
	
	private void onRecvAuthSMS(JSONArray arr, Message msg) throws JSONException {
		for (int i = 0; i < arr.length(); i++) {
			msg.arg1 = arr.getJSONObject(i).getInt("RET_CD");
			msg.obj = arr.getJSONObject(i).getString("RET_MSG");
		}
	}
	
	private void onRecvAuthSMSCheck(JSONArray arr, Message msg) throws JSONException {
		for (int i = 0; i < arr.length(); i++) {
			msg.arg1 = arr.getJSONObject(i).getInt("RET_CD");
			msg.obj = arr.getJSONObject(i).getString("RET_MSG");
		}
	}
	
	private void onRecvRiderPosGet(JSONArray arr, Message msg) throws JSONException {
		m_data_mgr.m_obj_rider_pos.setData(arr);
	}
}
