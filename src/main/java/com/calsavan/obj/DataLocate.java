/*
 * Holds a device location and a user-chosen location, and a user-mode flag picks which one is
 * active. setLocate fills the device item, setLocateUser fills the user item and turns user mode
 * on, and setAddress and getLocation act on whichever item the flag selects. IsUpdateDistance
 * measures how far a map location is from the device item only.
 */
package com.calsavan.obj;

import android.location.Location;

import java.util.Vector;

public class DataLocate {
    
    // 위치 갱신 판단 기준 거리 (미터)
    public static final int UPDATE_DISTANCE = 10;
    
    // 정보설정
    public Vector<Location> ListLocation = new Vector<Location>();
    
    public boolean bNotEnableNetworkProvider = false;
    public boolean bNotEnableGpsProvider = false;
    
    public enum Type {
        Network,
        Passive,
        Gps
    };
    
    // Locate
    public ItemLocate itemLocate = new ItemLocate();
    
    // Locate USer
    public ItemLocate itemLocateUser = new ItemLocate();
    
    // 지도에서 받은 주소
    public void setAddress (String strAdd) {
        if (getUserMode()) {
            itemLocateUser.setText(strAdd);
        } else {
            itemLocate.setText(strAdd);
        }
    }
    
    // 위치 설정
    public void setLocate (Location location, Type type, int nRadius) {
        itemLocate.setLocation(location);
        itemLocate.setType(type);
        itemLocate.setRadius(nRadius);
    }
    
    public void setLocateUser (Location location, String strAdd) {
        // User mode stays on after this call, and setLocate does not clear it, so only
        // setUserMode(false) makes getLocation return the device item again.
        setUserMode(true);
        itemLocateUser.setLocation(location);
        itemLocateUser.setText(strAdd);
    }
    
    boolean bUserMode = false;
    
    public void setUserMode (boolean bUser) {
        bUserMode = bUser;
    }
    
    public boolean getUserMode () {
        return bUserMode;
    }
    
    public ItemLocate getLocation() {
        return (getUserMode() ? itemLocateUser: itemLocate);
    }
    
    //----------------------------------------------------------------

    public boolean IsUpdateDistance(Location locMap) {
        boolean bResult = false;
        
        Location itemLoc = itemLocate.getLocation();
        if (itemLoc != null) {
            // distanceTo gives meters as a float and the cast truncates it, so 10.9 m becomes 10
            // and returns false while 11.2 m returns true; with no device location the result
            // stays false.
            int nDiff = (int) itemLoc.distanceTo(locMap);
            if (nDiff > UPDATE_DISTANCE) {
                bResult = true;
            }
        }
        
        return bResult;
    }

    //----------------------------------------------------------------
}
