/*
 * Runs the start-up sequence while a spinner plays. The app checks its version against the server,
 * makes sure a phone number is stored, logs in, and checks for the customer's current order before
 * it switches to the order screen. Each step is a request through the app manager's HTTP manager,
 * and its reply comes back in onReceiveEvent, which starts the next step: version, then login,
 * then order. The chain starts again from onResume each time the screen returns, unless the shared
 * exit flag is set; then the service is stopped and the process ends. Network failures and a
 * deleted-app flag end in a dialog whose only button exits.
 */
package com.calsavan.longthanh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsavan.common.Protocol;
import com.calsavan.http.Procedure;
import com.calsavan.manager.AppManager;
import com.calsavan.service.BaseService;
import com.calsavan.service.LocationFindGoogle;
import com.calsavan.service.LongThanhOrderCheckService;

import java.util.List;

public class ActivityLoading extends BaseActivity {
    /**
     * Filled from the package info in onVersionName and compared there with the server's version
     * string.
     */
    private String m_app_version = "";

    private ImageView m_iv_loading_bar = null;
    private LinearLayout m_lay_main_bg = null;
    private ImageView m_iv_main_logo = null;
    private TextView m_tv_loading_state = null;
    private TextView m_tv_loading_version = null;

    public LocationFindGoogle m_location_find_google;
    public Geocoder m_geo;

    /**
     * Cleared in onInit and set once onSendLogin runs.
     */
    private boolean m_flag_version_check = false;

    /*------------------------------------------------------------------------------------------------------
     * Android Event.
     *------------------------------------------------------------------------------------------------------*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_loading);
        onInit();
    }

    @SuppressLint("NewApi")
    private void onInit() {

        m_flag_version_check = false;
        // onInit runs from onCreate, so the database is set up before onResume sends the first
        // request.
        m_app_mgr.initDB(this);

        m_iv_loading_bar = findViewById(R.id.iv_loading);
        m_lay_main_bg = findViewById(R.id.lay_main_background);
        m_iv_main_logo = findViewById(R.id.iv_main_logo);
        m_tv_loading_state = findViewById(R.id.tv_loading_state);
        m_tv_loading_version = findViewById(R.id.tv_loading_version);

        Animation an = AnimationUtils.loadAnimation(this, R.anim.anim_rotate);
        // The rotation restarts after each cycle and repeats without end while the view is shown.
        an.setRepeatCount(Animation.INFINITE);
        an.setRepeatMode(Animation.RESTART);
        m_iv_loading_bar.startAnimation(an);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The exit flag is set by the exit dialogs, the update buttons and the back key; coming
        // back here with it set, for example from the store page, ends the app.
        if (m_app_mgr.m_bAppExit) {
            stopService(new Intent(this, BaseService.class));
            onKillProcess();
        } else {
            onVersionName();
        }
    }

    /**
     * Returns the saved phone number, or an empty string when none was saved; the empty case sends
     * the user to the number-setup screen.
     */
    private String getPreferences() {
        //기존에 저장되어있던 폰번호 설정
        SharedPreferences pref = getSharedPreferences(getPackageName(), Activity.MODE_PRIVATE);
        return pref.getString("phone_number", "");
    }

    /*------------------------------------------------------------------------------------------------------
     * Network
     *------------------------------------------------------------------------------------------------------*/

    @Override
    public void onReceiveEvent(Message msg, Procedure proc) {

        switch (proc) {
            // Each case answers the request sent by the step before it, so these replies arrive in
            // this order.
            case ie_GetAppVersion3:
                onEventGetVersion(msg);
                break;
            case ie_GetCustomerLogin2:
                onEventLogin();
                break;
            case ie_GetNowOrders3:
                onEventGetOrder();
                break;
            case EXCEPTION:
                // The dialog cannot be cancelled, so its OK button, which exits the app, is the
                // only way out.
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(R.string.alert_title);
                alert.setMessage(R.string.alert_network_msg);
                alert.setCancelable(false);
                alert.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        m_app_mgr.m_bAppExit = true;
                        onKillProcess();
                    }
                });
                alert.show();
                break;
            default:
                break;
        }
    }

    /*
     * 1. 접수번호가 등록되어있는가.
     * 2-1. 접수번호 있을경우 -> 접수현황 가져옴 : 뭐든 띄움
     * 2-2. 접수번호 없을경우 -> ActivitySetPhone 접수번호 등록
     */
    private void onEventGetVersion(Message msg) {

        // 삭제된 앱이면 접속 불가 알림 후 종료.
        if (m_data_mgr.m_obj_version.is_del.equals("True")) {

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(R.string.alert_title);
            alert.setMessage(R.string.loading_not_connect);
            alert.setCancelable(false);
            alert.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    m_app_mgr.m_bAppExit = true;
                    onKillProcess();
                }
            });
            alert.show();

        } else {

            // A number already held in memory from an earlier pass is reused; otherwise it is
            // loaded from preferences. Either way a copy goes into m_prev_str_num.
            if (!m_app_mgr.m_str_num.equals("")) {

                // 02-07. 접수번호를 임시 백업
                m_app_mgr.m_prev_str_num = m_app_mgr.m_str_num;

            } else {

                // 01-02. 접수번호를 가져온다.
                m_app_mgr.m_str_num = getPreferences();

                // 01-03. 접수번호가 없는 경우 번호 설정 Activity 호출
                if (m_app_mgr.m_str_num.equals("")) {
                    // Returning here stops the chain; no login is sent until this screen resumes
                    // with a number set.
                    Intent intent = new Intent(this, ActivitySetPhone1.class);
                    startActivity(intent);
                    return;
                }

                m_app_mgr.m_prev_str_num = m_app_mgr.m_str_num;
            }

            // 01-04. 사용하는 그룹 코드 임시 저장.
            m_app_mgr.m_group_id = m_data_mgr.m_obj_version.group_id;

            // The dotted parts are compared one by one as numbers, so "1.1" is newer than "1.0.9";
            // a missing part counts as 0. Any other non-digit makes parseInt throw
            // NumberFormatException.
            String[] m_cur_ver = m_app_version.split("\\.");
            String[] m_get_ver = m_data_mgr.m_obj_version.version.split("\\.");
            int m_ver_diff = 0;
            // The loop stops at the first part that differs. For a current "1.2.0" against a
            // server "1.10", the second part gives 2 - 10 = -8, so an update is offered.
            for (int i = 0; m_ver_diff == 0 && i < Math.max(m_cur_ver.length, m_get_ver.length); i++) {
                m_ver_diff = (i < m_cur_ver.length ? Integer.parseInt(m_cur_ver[i]) : 0)
                        - (i < m_get_ver.length ? Integer.parseInt(m_get_ver[i]) : 0);
            }

            // An equal or newer local version goes straight to login.
            if (m_ver_diff >= 0) {
                onSendLogin();
            } else {
                hideProgress();
                // When is_only_update is 0 the user may skip the update; any other value forces
                // it.
                if (m_data_mgr.m_obj_version.is_only_update == 0) onChoiceUpdate();
                else onOnlyUpdate();
            }
        }
    }

    /**
     * Forced update: the only button opens the store page for this package and sets the exit flag,
     * so onResume ends the app when the user comes back.
     */
    private void onOnlyUpdate() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.loading_update_alert);
        alert.setMessage(R.string.loading_update_body);
        alert.setCancelable(false);
        alert.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
                String url = String.format("market://details?id=%s", getPackageName());
                marketLaunch.setData(Uri.parse(url));
                startActivity(marketLaunch);

                m_app_mgr.m_bAppExit = true;
            }
        });
        alert.show();
    }

    /**
     * Optional update: the negative button, with the alert_ok text, opens the store just as the
     * forced path does. The positive button, with the alert_cancel text, skips the update and logs
     * in.
     */
    private void onChoiceUpdate() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.loading_update_alert);
        alert.setMessage(R.string.loading_update_body);
        alert.setCancelable(false);
        alert.setNegativeButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
                String url = String.format("market://details?id=%s", getPackageName());
                marketLaunch.setData(Uri.parse(url));
                startActivity(marketLaunch);

                m_app_mgr.m_bAppExit = true;
            }
        });
        alert.setPositiveButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onSendLogin();
            }
        });
        alert.show();
    }

    private void onSendLogin() {

        // Marks that the version check has been passed.
        m_flag_version_check = true;

        // 고정 좌표 사용.
        int lat = 21035530;
        // Fixed integer coordinates; XPOS carries lon and YPOS carries lat.
        int lon = 105832618;

        if (lat != 0 && lon != 0) {
            // The reply is handled by onEventLogin under ie_GetCustomerLogin2.
            m_app_mgr.m_http_mgr.send(Procedure.ie_GetCustomerLogin2, true
                    , "GroupID=" + m_app_mgr.m_group_id
                    , "CHP=" + m_app_mgr.m_str_num
                    , "XPOS=" + lon
                    , "YPOS=" + lat
            );
        }
    }

    private void onEventLogin() {
        // Copies the customer id from the parsed login reply onto the app manager.
        m_app_mgr.m_customer_id = m_data_mgr.m_obj_login.customer_id;

        final Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                startService(new Intent(ActivityLoading.this, BaseService.class));
            }
        };
        Handler mHandler = new Handler();
        // Even a zero delay moves the service start to a later pass of the main looper, after this
        // method has sent the order request.
        mHandler.postDelayed(mRunnable, 0);


        // 03. 나의 오더가 있는지 체크.
        m_app_mgr.m_http_mgr.send(Procedure.ie_GetNowOrders3, true,
                "appcode=" + AppManager.APP_CODE,
                "customerid=" + m_data_mgr.m_obj_login.customer_id
        );
    }

    /**
     * Every branch ends on the order screen. The first pass checks whether an order came back; if
     * one did, it starts the order-check service when that service is not running and sets both
     * manager flags. Once m_flag_order_count is set, later passes go straight to the screen.
     */
    private void onEventGetOrder() {

        if (!m_app_mgr.m_flag_order_count) {

            // 03-01-01. 나의 오더 체크.
            boolean _flag_register_order = false;
            // A nonzero OrderID marks an order returned for this customer.
            if (m_data_mgr.m_obj_order_state.OrderID != 0) {
                _flag_register_order = true;
                m_app_mgr.m_flag_check_order = true;
            }

            // 03-01-02.
            if (!_flag_register_order) {
                m_app_mgr.changeScreenMode(Protocol.SCREEN_MODE.ORDER, this);
            } else {
                // Matches the running services by full class name, so the order-check service is
                // not started twice.
                if (!isServiceRunning("com.calsavan.service.LongThanhOrderCheckService")) {
                    startService(new Intent(this, LongThanhOrderCheckService.class));
                }
                m_app_mgr.m_flag_order_count = true;
                m_app_mgr.changeScreenMode(Protocol.SCREEN_MODE.ORDER, this);
            }
        } else {
            m_app_mgr.changeScreenMode(Protocol.SCREEN_MODE.ORDER, this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The back key always exits: the service is stopped and the process is killed.
        m_app_mgr.m_bAppExit = true;

        if (m_app_mgr.m_bAppExit) {
            stopService(new Intent(this, BaseService.class));
            onKillProcess();
        }
    }

    /**
     * Reads the local version name first, so the label and the later comparison have it before the
     * version reply arrives as ie_GetAppVersion3.
     */
    private void onVersionName() {
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            m_app_version = pinfo.versionName;
            m_tv_loading_version.setText("ver " + m_app_version);

            m_app_mgr.m_http_mgr.send(Procedure.ie_GetAppVersion3, true, "_app_code=" + AppManager.APP_CODE);

        } catch (PackageManager.NameNotFoundException e) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(R.string.alert_title);
            alert.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
            alert.setMessage(R.string.loading_not_connect);
            alert.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    m_app_mgr.m_bAppExit = true;
                    stopService(new Intent(ActivityLoading.this, BaseService.class));
                    onKillProcess();
                }
            });
        }
    }

    /*------------------------------------------------------------------------------------------------------
     * Util
     *------------------------------------------------------------------------------------------------------*/

    /*
     * 서비스 실행 확인 유틸 메소드.
     */
    public Boolean isServiceRunning(String serviceName) {
        // Lists running services with no count limit and compares class names, returning true at
        // the first match and false when none matches.
        Boolean isRunning = false;
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // On recent Android versions this list holds only the app's own services, which is enough
        // for checking one of them.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo service : services) {
            if (serviceName.equals(service.service.getClassName())) {
                isRunning = true;
                break;
            }
        }

        return isRunning;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches whose coordinates fall outside the decor view's hit rectangle are dropped and
        // reported as unhandled; all other touches dispatch as usual.
        Rect dialogBounds = new Rect();
        getWindow().getDecorView().getHitRect(dialogBounds);

        if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
            return false;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }
}
