/*
 * Holds shared model objects for locations, order states, login, app version, map address and
 * rider position in one lazily created instance. All of them are created with the instance, while
 * the three bitmaps stay null until assigned.
 */
package com.calsavan.manager;

import android.graphics.Bitmap;

import com.calsavan.obj.DataLocate;
import com.calsavan.obj.ObjGetAppVersion;
import com.calsavan.obj.objGetGoogleMapAddress;
import com.calsavan.obj.objLocation;
import com.calsavan.obj.objOrderLogin;
import com.calsavan.obj.objOrderNowState;
import com.calsavan.obj.objOrderState;
import com.calsavan.obj.objOrderStateDone;
import com.calsavan.obj.objRiderGetPos;

public class DataManager {
    private static DataManager mThis = null;

    public DataLocate Locate = new DataLocate();

    public objLocation mSearch = new objLocation();

    public objOrderState m_obj_order_state = new objOrderState();
    public objOrderStateDone m_obj_order_state_done = new objOrderStateDone();
    public objOrderNowState m_obj_order_now_state = new objOrderNowState();

    public objOrderLogin m_obj_login = new objOrderLogin();

    public ObjGetAppVersion m_obj_version = new ObjGetAppVersion();

    public objGetGoogleMapAddress m_obj_map_address = new objGetGoogleMapAddress();
    public objRiderGetPos m_obj_rider_pos = new objRiderGetPos();

    public Bitmap m_logo_s = null;
    public Bitmap m_logo_b = null;
    public Bitmap m_loading_bg = null;

    /**
     * The first call creates the instance and every later call returns that same object, so all
     * callers share its fields.
     */
    public static DataManager getInstance()
    {
        if(mThis==null) mThis = new DataManager();
        return mThis;
    }
}
