/*
 * Runs the app's background Service: on creation it registers itself with AppManager and starts a
 * LocationService, and on destruction it stops that service's location updates. The nested
 * QController Activity closes itself as soon as it is created.
 */
package com.calsavan.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.calsavan.manager.AppManager;

public class BaseService extends Service{
	
	AppManager m_app_mgr;
	LocationService m_location_service;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind to this Service; it can only be started.
		return null;
	}

	@Override
	public void onCreate() {
		m_app_mgr = AppManager.getInstance();
		
		m_app_mgr.setService(this);
		
		m_location_service = new LocationService(this);
		m_location_service.onInit();
		
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Stops the listeners that LocationService.onInit registered before the Service itself is
		// torn down.
		m_location_service.onDestroy();
		super.onDestroy();
	}
	
	public static class QController extends Activity
	{
		public QController()
		{
			
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			finish();
		}
	}
}
