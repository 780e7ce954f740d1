/*
 * Turns coordinates into address text and address text into coordinates, and reports each result
 * to the Handler the caller passes in. Web geocoding requests run through GoogleTaskManager, whose
 * JSON bodies are parsed in mResultHandler (reverse lookup, what 0) and mPosHandler (forward
 * lookup, what 1). A second reverse path uses the device Geocoder in an AsyncTask, guarded by
 * m_is_find so that only one such task runs at a time. mSendHandler is overwritten by every call,
 * so a response is sent to whichever handler was passed most recently.
 */
package com.calsavan.service;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calsavan.common.Util;
import com.calsavan.http.Procedure;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationFindGoogle
{
	private static final String TAG = LocationFindGoogle.class.getSimpleName();
	/**
	 * Read once at class load; the system property, if set, replaces the default endpoint.
	 */
	public static final String GEOCODE_URL = System.getProperty("longthanh.geocode_url", "https://maps.googleapis.com/maps/api/geocode/json");
	String mAddr;
	Geocoder m_geo;
	double m_addr_lat;
	double m_addr_lon;

	Handler mSendHandler;
	/**
	 * Set by find() and sent back in arg1/arg2 of the reply, so a later find() call overwrites
	 * them before an earlier response arrives.
	 */
	int mlat;
	int mlon;
	
	/**
	 * True while a FindAddressGeoCoding task runs. Calls made during that time store new values
	 * but start no new task.
	 */
	boolean m_is_find = false;

	public LocationFindGoogle()
	{

	}

	public void find(Handler sendHandler, double lat, double lon)
	{
		mlat = Util.getLatitude(lat);
		mlon = Util.getLongitude(lon);
		mSendHandler = sendHandler;
		
		// Coordinates travel as Double.toString text, e.g. 37.5 becomes "37.5".
		getLocation(String.valueOf(lat), String.valueOf(lon));
		
		
	}
	
	public void addrfind(Handler sendHandler, Geocoder geo, double lat, double lon)
	{
		
		mSendHandler = sendHandler;
		m_geo = geo;
		m_addr_lat = lat;
		m_addr_lon = lon;

		
		if (m_is_find == false)
		{
			m_is_find = true;
		
			FindAddressGeoCoding geocodeTask = new FindAddressGeoCoding();
			geocodeTask.execute();
	
		}
		
	}

	private void getLocation(String lat, String lng)
	{
		try
		{
			String strUrl = GEOCODE_URL + "?latlng=" + lat + "," + lng + "&sensor=false";
			// The URL has two '=' (latlng and sensor), so urlEncode's split yields three parts and
			// the string passes through unchanged.
			URL url = new URL(urlEncode(strUrl));

			GoogleTaskManager tm = new GoogleTaskManager(Procedure.PROC_LOCATION_ADDRESS, mResultHandler);
			tm.execute(url);
		} catch (MalformedURLException exp)
		{
			// A what of -1 tells the caller that no request was sent.
			mSendHandler.sendEmptyMessage(-1);
			exp.printStackTrace();
		}
	}

	private String urlEncode(String param)
	{
		// Only a string with exactly one '=' is changed: everything after it is encoded with
		// URLEncoder, e.g. "address=Seoul Station" becomes "address=Seoul+Station". Anything else
		// is returned as is.
		String[] datas = param.split("=");
		if (datas.length == 2){
	        try {
                param = datas[0] + "=" + URLEncoder.encode(new String(datas[1].getBytes("UTF-8")));
            } catch (UnsupportedEncodingException e) 
            {
                log("UrlEncode => " + param, e.getCause());
            }
		}

		return param;
	}

	public void findPos(Handler sendHandler, String address)
	{
		mSendHandler = sendHandler;
		getPos(address);
	}

	private void getPos(String address)
	{
		try
		{
			// The address is encoded before it is appended, so an address that itself contains '='
			// is sent unencoded.
			String strUrl = GEOCODE_URL + "?sensor=true&" + urlEncode("address=" + address);
			URL url = new URL(strUrl);

			GoogleTaskManager tm = new GoogleTaskManager(Procedure.PROC_GEOCODE_ADDRESS, mPosHandler);
			tm.execute(url);

		} catch (MalformedURLException exp)
		{
			mSendHandler.sendEmptyMessage(-1);
			exp.printStackTrace();
		}
	}

	Handler mResultHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				// A body that is empty or not JSON throws JSONException here; it is only printed,
				// and the caller receives nothing.
				JSONObject json = new JSONObject((String) msg.obj);
				JSONArray arrjson = json.getJSONArray("results");

				JSONObject obj;
				// Only the first result is used; an empty results array sends no message.
				if (arrjson.length() > 0)
				{
					obj = arrjson.getJSONObject(0);
					mAddr = obj.getString("formatted_address");
					
					
					mAddr = mAddr.replace("대한민국", "");
					
					
					Message send_msg = mSendHandler.obtainMessage();
					send_msg.what = 0;
					// These are the coordinates from the find() call, converted by Util, not
					// values from the response.
					send_msg.arg1 = mlat;
					send_msg.arg2 = mlon;
					send_msg.obj = mAddr;
					mSendHandler.sendMessage(send_msg);
					
					
					log("Address : " + mAddr + "  lat :" + mlat + "  lon :" + mlon);
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	};

	Handler mPosHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				JSONObject json = new JSONObject((String) msg.obj);
				JSONArray arrjson = json.getJSONArray("results");

				JSONObject obj;
				if (arrjson.length() > 0)
				{
					obj = arrjson.getJSONObject(0);
					String addr = obj.getString("formatted_address");

					addr = addr.replace("\ufffd\ufffd\ufffd\u0479\u03b1\ufffd ", "");

					
					JSONObject geometry = obj.getJSONObject("geometry");
					JSONObject location = geometry.getJSONObject("location");

					Message msg2 = mSendHandler.obtainMessage();
					msg2.what = 1;
					// Unlike the reverse lookup, this position comes from the response geometry.
					msg2.arg1 = Util.getLatitude(location.getDouble("lat"));
					msg2.arg2 = Util.getLongitude(location.getDouble("lng"));
					msg2.obj = addr;
					mSendHandler.sendMessage(msg2);

				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	};

	private class FindAddressGeoCoding extends AsyncTask<Void, Integer, String>
	{

		@Override
		protected String doInBackground(Void... params)
		{
			String add = "";

			try
			{
				// Runs off the main thread because Geocoder does network I/O; at most one result
				// is asked for.
				List<Address> locations = m_geo.getFromLocation(m_addr_lat, m_addr_lon, 1);
				if (locations.size() > 0)
				{
					Address address = locations.get(0);

					String lev0 = address.getAdminArea() + " " + address.getLocality();
					String lev1 = address.getThoroughfare();
					String lev2 = address.getSubThoroughfare();

					add = String.format("%s %s %s", lev0, lev1, lev2);
					
					add = add.replace("null", "");

					// A result that is only spaces becomes "unknown". No match or an IOException
					// leaves "".
					if (add.replace(" ", "").equals("") == true)
						add = "unknown";
				}
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			return add;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// Runs on the main thread; the flag is cleared before the result is sent so the next
			// addrfind can start a task. what and the args are left at 0.
			m_is_find = false;
			Message msg = mSendHandler.obtainMessage();
			msg.obj = result;
			mSendHandler.sendMessage(msg);
		}

	}
	
    public void log(String msg) {
        Log.i(TAG, msg);
    }
    public void log(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }
}
