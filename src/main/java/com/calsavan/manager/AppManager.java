/*
 * Holds app-wide state in one lazily created instance: the current activity and services, shared
 * managers, flags, ids, colours and screen-mode tracking. Activities register through setActivity,
 * which maps their class to a screen mode. changeScreenMode then picks the activity class for a
 * requested mode and starts it, guarded by a one-shot flag. Incoming HTTP messages in onReceive go
 * to the order service and then to the current activity, both keyed by Procedure ordinal. It also
 * offers call intents, connectivity checks, coordinate scaling for the server and a simple alert
 * dialog.
 */
package com.calsavan.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.calsavan.common.Protocol;
import com.calsavan.database.DbOpenHelper;
import com.calsavan.http.HttpManager;
import com.calsavan.http.IHttpEvent;
import com.calsavan.http.Procedure;
import com.calsavan.longthanh.ActivityCompanyInfo;
import com.calsavan.longthanh.ActivityHistory;
import com.calsavan.longthanh.ActivityLoading;
import com.calsavan.longthanh.ActivityOrder;
import com.calsavan.longthanh.ActivitySearch;
import com.calsavan.longthanh.ActivitySetting;
import com.calsavan.longthanh.BaseActivity;
import com.calsavan.longthanh.DialogInputPhoneNumber;
import com.calsavan.longthanh.R;
import com.calsavan.service.BaseService;
import com.calsavan.service.LongThanhOrderCheckService;

import java.util.HashMap;

/**
 * 앱 전반적으로 필요한 객체/변수들을 제어한다.
 */
public class AppManager {
    private static String TAG = AppManager.class.getSimpleName();

    public static String APP_CODE = "YOUR_APP_CODE";

    public static final LatLng m_init_target = new LatLng(21.03553009033203, 105.8326187133789);

    public static AppManager instance = null;

    /**
     * Creates the instance on first use and calls init before returning it, so m_http_mgr and
     * m_data_mgr are set for every caller.
     */
    public static  AppManager getInstance(){
        if (instance == null){
            instance = new AppManager();
            instance.init();
        }
        return instance;
    }

    /**
     * Set by setActivity and read by onReceive and changeScreenMode; changeScreenMode launches
     * nothing while it is null.
     */
    public BaseActivity m_current_activity = null;
    public BaseService m_service = null;
    public LongThanhOrderCheckService m_order_service = null;

    public DataManager m_data_mgr = null;
    public HttpManager m_http_mgr = null;

    public boolean m_bSendLog = false;
    public boolean m_bAppExit = false;
    public boolean m_bCashAlarm = false;

    public DbOpenHelper m_db_open_helper = null;

    public boolean m_flag_order_count = false;
    public boolean m_flag_check_order = false;
    public boolean m_flag_gps_type = false;
    public boolean m_flag_location_state = false;
    /**
     * One-shot guard for changeScreenMode: the first switch attempt sets it to false, and every
     * later call returns false until something sets it back to true.
     */
    public boolean m_flag_change_activity = true;
    public boolean m_flag_change_map_open = false;
    public boolean m_flag_map_type = true;
    public boolean m_flag_start_location_find = true;
    public boolean m_flag_set_phone = false;
    public boolean m_flag_check_phone = false;

    public int m_acc = 0;
    public int m_coid = 0;
    public int m_customer_id = 0;
    public int m_group_id = 0;

    public int m_img_location_type = 3;

    public int m_update_order_id = 0;

    public String m_str_num = "";
    public String m_str_call_num = "";
    public String m_str_co_name = "SampleTaxi";

    public String m_prev_str_num = "";

    public String m_str_phone_number_check = "";

    public String m_background_main_color = "#ffffff";
    public String m_background_tab_color = "#fea5ce";
    public String m_background_text_color = "#000000";

    public Protocol.SCREEN_MODE m_curr_screen_mode = Protocol.SCREEN_MODE.NONE;
    public Protocol.SCREEN_MODE m_prev_screen_mode = Protocol.SCREEN_MODE.NONE;

    private HashMap<Protocol.SCREEN_MODE, BaseActivity> m_map_screen = new HashMap<Protocol.SCREEN_MODE, BaseActivity>();

    public void init() {
        m_http_mgr = HttpManager.getInstance();
        m_data_mgr = DataManager.getInstance();
    }

    /**
     * Opens the database helper immediately; onDBClose calls close on this field, so initDB must
     * have run first.
     */
    public void initDB(Context context) {
        m_db_open_helper = new DbOpenHelper(context);
        m_db_open_helper.open();
    }

    public void onDBClose() {
        m_db_open_helper.close();
    }

    public BaseActivity getActivity() {
        return m_current_activity;
    }

    public void setService(BaseService service) {
        m_service = service;
    }

    public void setOrderService(LongThanhOrderCheckService _service) {
        m_order_service = _service;
    }

    /**
     * msg.what is used as an ordinal of Procedure, so it must lie between zero and the constant
     * count minus one, or values() indexing throws ArrayIndexOutOfBoundsException. The order
     * service receives the event before the current activity.
     */
    public void onReceive(Message msg) {
        if(m_order_service instanceof IHttpEvent && m_order_service != null)
        {
            Procedure proc = Procedure.values()[msg.what];
            m_order_service.onReceiveEvent(msg, proc);
        }

        if(m_current_activity instanceof IHttpEvent && m_current_activity != null)	{
            Procedure proc = Procedure.values()[msg.what];
            m_current_activity.onReceiveEvent(msg, proc);
        }
    }

    /**
     * The activity's exact class decides the mode, so subclasses and unlisted classes such as
     * ActivityOrder or ActivitySetting map to NONE.
     */
    public void setActivity(BaseActivity activity) {
        m_current_activity = activity;

        if(m_current_activity.getClass().equals(ActivityLoading.class))              setScreenMode(Protocol.SCREEN_MODE.LOADING);
        else if(m_current_activity.getClass().equals(ActivityHistory.class)) setScreenMode(Protocol.SCREEN_MODE.HISTORY);
        else if(m_current_activity.getClass().equals(ActivityCompanyInfo.class)) setScreenMode(Protocol.SCREEN_MODE.COMPANY_INFO);
        else if(m_current_activity.getClass().equals(ActivitySearch.class)) setScreenMode(Protocol.SCREEN_MODE.SEARCH);
        else if(m_current_activity.getClass().equals(DialogInputPhoneNumber.class)) setScreenMode(Protocol.SCREEN_MODE.DLGPHONEINPUT);
        else if(m_current_activity.getClass().equals(ActivityLoading.class)) setScreenMode(Protocol.SCREEN_MODE.APP_EXIT);
        else setScreenMode(Protocol.SCREEN_MODE.NONE);
    }

    public Protocol.SCREEN_MODE getCurrentScreenMode() {
        return m_curr_screen_mode;
    }

    private void setScreenMode(Protocol.SCREEN_MODE _screen_mode) {
        // The previous mode moves only on a real change, so registering the same mode twice keeps
        // the older previous mode.
        if(m_curr_screen_mode != _screen_mode)
        {
            m_prev_screen_mode = m_curr_screen_mode;
            m_curr_screen_mode = _screen_mode;

            printLog("setScreenMode", "PrevScreen : " + m_prev_screen_mode + ", CurScreen : " + m_curr_screen_mode);
        }

        BaseActivity activity = m_map_screen.get(_screen_mode);
        if(activity == null) {
            m_map_screen.put(_screen_mode, activity);
        }
    }

    public boolean changeScreenMode(Protocol.SCREEN_MODE _next_screen, Context context) {
        boolean bRes = false;

        // Nothing happens when the requested mode is already current or the guard flag is down.
        // Otherwise the flag is lowered before any class is chosen, even if nothing ends up
        // launching.
        if(_next_screen != m_curr_screen_mode && m_flag_change_activity) {
            m_flag_change_activity = false;

            Class<?> cls = null;

            switch (_next_screen) {
                case LOADING:                   cls = ActivityLoading.class;       break;
                case ORDER:                         cls = ActivityOrder.class;      break;
                case HISTORY:                    cls = ActivityHistory.class;       break;
                case COMPANY_INFO:        cls = ActivityCompanyInfo.class;       break;
                case SETTING:                       cls = ActivitySetting.class;       break;
                case SEARCH:                        cls = ActivitySearch.class;        break;
                case DLGPHONEINPUT:            cls = DialogInputPhoneNumber.class;break;
                // APP_EXIT leaves cls null, so no activity starts and the method returns false.
                case APP_EXIT:
                {
                }
                break;
                default:        cls = ActivityLoading.class;   break;
            }

            // Skips launching when the caller itself is an instance of the target class.
            if(cls != null && !context.getClass().equals(cls)) {
                if (m_current_activity != null) {
                    Intent i = new Intent(context, cls);

                    // For the slide screens, the calling context is cast to Activity and finished
                    // unless it is ActivityOrder, which stays underneath. CLEAR_TOP with
                    // SINGLE_TOP reuses an existing instance of the target from the back stack.
                    if (isSlideActivity(cls)) {
                        if(!context.getClass().equals(ActivityOrder.class)) {
                            ((Activity) context).finish();
                        }

                        i.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
                    }

                    // The activity starts through a PendingIntent with request code 0. bRes
                    // becomes true once send is attempted, even if send throws CanceledException.
                    PendingIntent sender = PendingIntent.getActivity(context, 0, i, 0);

                    try {
                        sender.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                    bRes = true;
                }
            }
        }

        return bRes;
    }

    private boolean isSlideActivity(Class<?> cls) {
        return  cls.equals(ActivityCompanyInfo.class) ||
                cls.equals(ActivityHistory.class) ||
                cls.equals(ActivitySetting.class);
    }

    public void Log(String msg) {
        Log.e(TAG, msg);
    }

    private void printLog(String _Fun, String _LogMsg) {
        Log.i(TAG, _Fun + " :: " + _LogMsg);
    }

    /**
     * ACTION_CALL dials m_str_call_num directly, which needs the CALL_PHONE permission; NEW_TASK
     * lets a non-activity context start it.
     */
    public void ActionCall(Context context)
    {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + m_str_call_num));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void CompanyActionCall(Context context)
    {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:0123456789"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static final int TYPE_NOT_CONNECTED = 0;
    public static final int TYPE_MOBILE = 1;
    public static final int TYPE_WIFI = 2;

    /**
     * Only Wi-Fi and mobile are recognised; any other active network type yields
     * TYPE_NOT_CONNECTED, the same as no network at all.
     */
    public static int getConnectivityStatus(Context context)
    {
        int conn = TYPE_NOT_CONNECTED;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork)
        {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) conn = TYPE_WIFI;
            else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) conn = TYPE_MOBILE;
        }
        return conn;
    }

    /**
     * Converts degrees to the server's integer micro-degrees by truncation, so 21.03553009 becomes
     * 21035530.
     */
    public int getServerLocation(double _location) {
        return (int) (_location * 1000000);
    }

    /**
     * Reverses the scaling, so 21035530 becomes 21.03553; precision finer than one micro-degree
     * was already lost on the way out.
     */
    public double getServerLocation(int _location) {
        return _location / 1000000.;
    }

    /**
     * The dialog is non-cancelable, so the user must tap OK, whose handler does nothing besides
     * letting the dialog close.
     */
    public void onOpenAlert(Context context, CharSequence charSequence)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.alert_title);
        builder.setMessage(charSequence);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { }
        });
        builder.show();
    }
}
