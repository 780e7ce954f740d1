/*
 * Collects location fixes from the network, GPS and passive providers into DataManager's shared
 * list and picks the best one with isBetterLocation. It stores that fix and asks
 * LocationFindGoogle for its address. The address returns through mHandler, is stored in Locate,
 * and is announced to AppManager as PROC_LOCATION_ADDRESS. onInit must be called before anything
 * else, because it obtains mLocationManager, which the listeners and onDestroy use.
 */
package com.calsavan.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calsavan.http.Procedure;
import com.calsavan.manager.AppManager;
import com.calsavan.manager.DataManager;
import com.calsavan.obj.DataLocate.Type;

public class LocationService {
    private static final String TAG = LocationService.class.getSimpleName();
    /**
     * 120000 ms, compared with differences of Location.getTime values, which are also in ms.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;
    /**
     * Zero time and distance ask each provider for fixes as fast as it delivers them. Each
     * listener removes itself after its first fix.
     */
    private static final long MIN_TIME = 0;
    private static final float MIN_DISTANCE = 0;

    AppManager mApp;
    DataManager mData;
    Context mContext;
    LocationManager mLocationManager;
    LocationFindGoogle mLocationFindGoogle;

    /**
     * Created while the owning Service is in onCreate, so it handles messages on the main thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg == null)
                log("handleMessage ==> Message is Null");
            else
            {
            	String address = (String)msg.obj;
            	// Empty strings, such as a failed Geocoder lookup, are ignored so that a stored
            	// address is not cleared.
            	if(address.length() != 0)
            	{
                	// The address is stored before the event is sent, so AppManager's receivers
                	// already see it.
                	mData.Locate.setAddress(address);
                	sendEventMessage(Procedure.PROC_LOCATION_ADDRESS);
            	}
            	
            }
        }
    };

    /**
     * A one-shot listener: it handles the first GPS fix and then unregisters itself.
     */
    private LocationListener mGPSListener = new LocationListener(){
        @Override
        public void onLocationChanged(Location location) {
        	setLocationChanged(location, Type.Gps);
        	
        	mLocationManager.removeUpdates(mGPSListener);
        }
        @Override
        public void onProviderDisabled(String provider) { }
        @Override
        public void onProviderEnabled(String provider) { }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) { }
    };

    private LocationListener mNetworkListener = new LocationListener(){
        @Override
        public void onLocationChanged(Location location) {
        	setLocationChanged(location, Type.Network);
        	
        	mLocationManager.removeUpdates(mNetworkListener);
        }
        @Override
        public void onProviderDisabled(String provider) { }
        @Override
        public void onProviderEnabled(String provider) { }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) { }
    }; 

    private LocationListener mPassiveListener = new LocationListener(){
        @Override
        public void onLocationChanged(Location location) {
        	setLocationChanged(location, Type.Passive);
        	
        	mLocationManager.removeUpdates(mPassiveListener);
        }
        @Override
        public void onProviderDisabled(String provider) { }
        @Override
        public void onProviderEnabled(String provider) { }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) { }
    };

    /**
     * Does no location work; updates start only in onInit.
     */
    public LocationService(Context context) {
    	mContext = context;
		mApp = AppManager.getInstance();
    	mData = DataManager.getInstance();
    	mLocationFindGoogle = new LocationFindGoogle();
    }
    public void onInit() {
    	mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    	

    	// These flags are only ever set to true here, never reset.
    	if(mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) == false)
    		mData.Locate.bNotEnableNetworkProvider = true;
    	if(mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) == false)
    		mData.Locate.bNotEnableGpsProvider = true;
    	
    	// Last-known fixes may be null; setBetterLocation skips nulls.
    	mData.Locate.ListLocation.add(getLastLocation(LocationManager.NETWORK_PROVIDER));	// 네트웍 마지막 위치
    	mData.Locate.ListLocation.add(getLastLocation(LocationManager.GPS_PROVIDER));		// GPS 마지막 위치
    	mData.Locate.ListLocation.add(getLastLocation(LocationManager.PASSIVE_PROVIDER));	// Passive 마지막 위치
    	
    	// 처음 가장 좋은것을 찾는다.
    	setBetterLocation(Type.Network);
    	
    	// Location 서비스를 활성화 한다. 
    	setFirstLocation(LocationManager.GPS_PROVIDER, mGPSListener);
    	setFirstLocation(LocationManager.NETWORK_PROVIDER, mNetworkListener);
    	setFirstLocation(LocationManager.PASSIVE_PROVIDER, mPassiveListener);
    }
    
    /**
     * Returns null when the provider has no cached fix.
     */
    private Location getLastLocation(String provider) {
        return mLocationManager.getLastKnownLocation(provider);
    }
    private void setFirstLocation(String provider, LocationListener listener) {
    	
        
        mLocationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, listener);
    }
    /**
     * Called when the owner is destroyed: a provider that never delivered its first fix stops
     * being asked.
     */
    public void onDestroy() {
    	mLocationManager.removeUpdates(mGPSListener);
    	mLocationManager.removeUpdates(mNetworkListener);
    	mLocationManager.removeUpdates(mPassiveListener);
    }
    /**
     * Rescans the whole list each time, so each new fix competes with every earlier one.
     */
    private void setBetterLocation(Type type) {
    	Location betterLocation = null; 
    	
        for (Location item : mData.Locate.ListLocation) {
            if(item == null)
                continue;
            
            // While betterLocation is null, isBetterLocation returns true, so the first non-null
            // item is always taken.
            if(isBetterLocation(item, betterLocation))
            	betterLocation = item;
        }
        
        if(betterLocation == null)
        {
            log("setBetterLocation => BetterLocation is Null");
        	return;
        }

        // Once a location is stored, a better fix is applied only if Locate.IsUpdateDistance
        // accepts it. Otherwise the old fix and address are kept and no geocoding is requested.
        if((mData.Locate.getLocation().getLocation() != null)
        		&& (mData.Locate.IsUpdateDistance(betterLocation) == false))
        {
            log("setBetterLocation => Diff Better Location");
        	return;
        }

        // The float accuracy in metres is truncated, e.g. 12.8 becomes 12.
        mData.Locate.setLocate(betterLocation, type, (int)betterLocation.getAccuracy());

        // Asynchronous; the address comes back later through mHandler.
        mLocationFindGoogle.find(mHandler, betterLocation.getLatitude(), betterLocation.getLongitude());
        log("setBetterLocation => Find Address");
    }
    
    private void sendEventMessage(Procedure event) {
        // Only what is set. AppManager.onReceive is called directly on the current thread, not
        // posted.
        Message msg = Message.obtain();
        msg.what = event.ordinal();

        mApp.onReceive(msg);
    }
    
    private void setLocationChanged(Location location, Type type) {
        if(location == null)
        {
        	log("LocationChanged => location is Null!");
        	return;
        }
        
        try {
        	String provider = location.getProvider();
        	
        	// The fix is appended before scoring, so it takes part in the scan below.
        	mData.Locate.ListLocation.add(location);
        	log("LocationChanged => Location Provider : " + provider);
        	
        	// 새로운 위치 설정
            setBetterLocation(type);
        } catch(Exception ex) {
            // Catches any failure from storing or geocoding, so it does not escape the
            // LocationListener callback.
            log("LocationChanged => Exception!", ex);
        }
    }
    
    
    /**
     * Examples: a fix 3 minutes newer wins outright. A fix 1 minute newer with accuracy 50 m
     * against 30 m (delta 20) wins only from the same provider. A fix 3 minutes older always
     * loses.
     */
    public boolean isBetterLocation(Location location, Location currentBestLocation) {
        boolean isBetter = false;

        if (location == null || currentBestLocation == null) {
            // Without both locations there is nothing to compare
        	isBetter = true;
        }
        else
        {
            

	        // Check whether the new location fix is newer or older
	        long timeDelta = location.getTime() - currentBestLocation.getTime();
	        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
	        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
	        boolean isNewer = timeDelta > 0;
	
	        // If it's been more than two minutes since the current location, use the new location
	        if (isSignificantlyNewer) {
	        	isBetter = true;
	        // If the new location is more than two minutes older, it must be worse
	        } else if (isSignificantlyOlder) {
	        	isBetter = false;
	        } else {
		        // Check whether the new location fix is more or less accurate
		        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
		        boolean isLessAccurate = accuracyDelta > 0;
		        boolean isMoreAccurate = accuracyDelta < 0;
		        // Getting worse by more than 200 m blocks the same-provider allowance below.
		        boolean isSignificantlyLessAccurate = accuracyDelta > 200;
	
		        // Check if the old and new location are from the same provider
		        boolean isFromSameProvider = isSameProvider(location.getProvider(),
		                currentBestLocation.getProvider());
	
		        if (isMoreAccurate) {
		        	isBetter = true;
		        } else if (isNewer && !isLessAccurate) {
		        	isBetter = true;
		        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
		        	isBetter = true;
		        }
	        }
        }
        
        
        return isBetter;
    }
    /**
     * Two null providers count as the same.
     */
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null)
            return provider2 == null;
        return provider1.equals(provider2);
    }
    
    private void log(String msg) {
        Log.i(TAG, msg);
    }
    private void log(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }

}
