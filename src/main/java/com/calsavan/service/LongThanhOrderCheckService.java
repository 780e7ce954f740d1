/*
 * Runs a background service that keeps asking the server for the customer's current order and
 * alerts the user when that order's state changes. onCreate settles which customer id to use
 * between AppManager and saved preferences, registers the service with AppManager and sends the
 * first query. Each ie_GetNowOrders3 reply reaches onReceiveEvent, where the state in
 * DataManager's order object is compared with the state from the previous reply. The next query is
 * then queued on mHandler ten seconds later, until the order id comes back as 0 and the service
 * stops itself.
 */
package com.calsavan.service;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.calsavan.http.HttpManager;
import com.calsavan.http.IHttpEvent;
import com.calsavan.http.Procedure;
import com.calsavan.longthanh.ActivityOrderMsg;
import com.calsavan.longthanh.R;
import com.calsavan.manager.AppManager;
import com.calsavan.manager.DataManager;

public class LongThanhOrderCheckService extends Service implements IHttpEvent {

    /**
     * Message code for the delayed re-query; mHandler acts on no other code.
     */
    private static final int EVENT_ORDERSTATE_CHECK = 20001;
    private static String TAG = LongThanhOrderCheckService.class.getSimpleName();
    public static final String PREFS_NAME = "OrderIdPrefs";
    /**
     * Delay between queries in milliseconds (10000 ms = 10 s).
     */
    private static final int TIME_SERVICE_START = 10000;

    public DataManager m_data_mgr = null;		// 데이터 저장 관리자.
    public AppManager m_app_mgr = null;
    public int m_all_data_size  = 0;
    public int m_data_cnt = 0;
    /**
     * State seen in the previous reply; 0 means no reply yet, so the first reply can never raise
     * an alert.
     */
    public int m_prev_state = 0;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }


    @Override
    public void onCreate() {
        m_app_mgr = AppManager.getInstance();
        m_data_mgr = DataManager.getInstance();

        Log.i(TAG, " ==========> APPID onCreate :" + m_app_mgr.m_customer_id);

        // A nonzero id in memory is saved; otherwise the saved id is restored. If that is also 0
        // and no phone number is in memory, the saved number is tried, and without one the service
        // asks to stop; stopSelf only requests the stop, so the lines below still run.
        if(m_app_mgr.m_customer_id != 0){
            saveCustomerid(m_app_mgr.m_customer_id);
        }else{
            m_app_mgr.m_customer_id = getCustomerid();

            if(m_app_mgr.m_customer_id == 0 && m_app_mgr.m_str_num.equals("")) {
                m_app_mgr.m_str_num = getPreferences();
                if(m_app_mgr.m_str_num.equals("")){
                    stopSelf();
                }
            }
        }

        m_app_mgr.setOrderService(this);

        initService();

        super.onCreate();
    }


    /**
     * Reads the number kept under "phone_number" in the package-named preferences, or "" when none
     * is stored.
     */
    private String getPreferences(){
        SharedPreferences pref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        return pref.getString("phone_number", "");
    }


    private String getPhoneNumber()
    {
        TelephonyManager mTelephonyMgr;
        mTelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        String PhoneNum = mTelephonyMgr.getLine1Number();

        if( PhoneNum == null ){
            PhoneNum = "";
        }

        // Every "+82" becomes "0", e.g. "+821012345678" gives "01012345678"; a null line number
        // has already become "".
        PhoneNum = PhoneNum.replace("+82", "0");

        return PhoneNum;

    }

    /**
     * Returns 0 when no id has been saved under the key_id string.
     */
    public int getCustomerid() {
        SharedPreferences pref = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        String keyId = getString(R.string.key_id);

        return pref.getInt(keyId, 0);
    }

    public void saveCustomerid(int _customer_id) {
        SharedPreferences pref = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();

        String keyId = getString(R.string.key_id);

        edit.putInt(keyId, _customer_id);
        // commit writes to storage before returning, so a recreated service reads the id back in
        // onCreate.
        edit.commit();
    }


    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags,int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and restores the saved id.
        return START_STICKY;
    }


    public void initService(){
        sendOrderState();
    }


    public void sendOrderState() {

        // Falls back to the saved id; the reply to this request is handled in onReceiveEvent.
        if( m_app_mgr.m_customer_id == 0 ) {
            // 저장된 고객 아이디를 가져온다.
            m_app_mgr.m_customer_id = getCustomerid();
        }

        m_app_mgr.m_http_mgr.send(Procedure.ie_GetNowOrders3, true,
                "appcode=" + AppManager.APP_CODE,
                "customerid=" + m_app_mgr.m_customer_id);
    }

    @Override
    public void onReceiveEvent(Message msg, Procedure proc) {
        // Replies for other procedures are ignored.
        switch(proc) {
            case ie_GetNowOrders3:
                onRecvOrderCheck(msg);
                break;

        }
    }

    private void onRecvOrderCheck(Message msg) {
        boolean show_alarm_flag = false;
        String m_str_memo = "";

        // A change to state 0 from a state above 3 (e.g. 4 to 0) raises a notification; 2 to 0
        // does not.
        if((m_prev_state != 0) && (m_data_mgr.m_obj_order_state.State != m_prev_state && m_data_mgr.m_obj_order_state.State == 0 && m_prev_state > 3)){

            if(m_app_mgr.getActivity() != null) {
            }
            show_alarm_flag = true;
            m_str_memo =getText(R.string.order_check_state_00).toString();
        }

        // Any change into state 3 (e.g. 1 to 3) raises a notification and, when AppManager has a
        // current activity, also shows a dialog over it.
        if((m_prev_state != 0) && (m_data_mgr.m_obj_order_state.State != m_prev_state && m_data_mgr.m_obj_order_state.State == 3)){

            if(m_app_mgr.getActivity() != null) {
                onOpenAlert(m_app_mgr.getActivity(), getText(R.string.order_check_state_01));
            }
            show_alarm_flag = true;
            m_str_memo =getText(R.string.order_check_state_01).toString();
        }

        // Stored only after both checks, so each check compares against the previous reply.
        m_prev_state = m_data_mgr.m_obj_order_state.State;

        if(show_alarm_flag){
            openNotification(m_str_memo);
        }

        // AppManager is told the order data changed after every reply, whether or not an alert was
        // raised.
        sendEventMessage(Procedure.PROC_ORDER_UPDATE);

        // Exactly one re-query is queued per reply, so replies and queries alternate.
        if(m_data_mgr.m_obj_order_state.OrderID == 0){
            stopSelf();
        }else{
            mHandler.sendEmptyMessageDelayed(EVENT_ORDERSTATE_CHECK, TIME_SERVICE_START);
        }


    }

    private void sendEventMessage(Procedure event) {
        Message msg = Message.obtain();
        msg.what = event.ordinal();
        // Called directly, so AppManager handles the message before this method returns.
        m_app_mgr.onReceive(msg);
    }


    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_ORDERSTATE_CHECK:
                    sendOrderState();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Not cancelable, so only the OK button closes the dialog; its listener adds nothing beyond
     * closing.
     */
    private void onOpenAlert(Context context, CharSequence msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.alert_title);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }


    @Override
    public void onDestroy() {
        // A stopped service polls no more: the queued poll is dropped, and a reply still on its
        // way no longer reaches this service.
        mHandler.removeMessages(EVENT_ORDERSTATE_CHECK);
        m_app_mgr.setOrderService(null);
        super.onDestroy();
    }


    private void openNotification(String msg){

        NotificationManager mNotifyManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder build = new NotificationCompat.Builder(this);

        // Vibration waits 100 ms, then alternates 200 ms on and 100 ms off, three pulses in all.
        build.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getText(R.string.app_name))
                .setContentText(msg)
                .setAutoCancel(true)
                .setVibrate(new long[] { 100, 200, 100, 200, 100, 200 });

        Intent it = new Intent(getApplicationContext(), ActivityOrderMsg.class);

        PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, it, Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        build.setContentIntent(pIntent);

        // Fixed id 1, so a new alert replaces the one still shown instead of adding another.
        mNotifyManager.notify(1, build.build());

    }
}
