/*
 * Sets the user's phone number in one of two modes chosen by the server version data. If
 * is_certification is 0, the user types a number and the close layout saves it at once. Otherwise
 * an SMS code is first requested for the number through ie_MobileAuthSMS, then checked with
 * ie_MobileAuthSMSCheck. Replies come back through onReceiveEvent. Both modes store the number in
 * shared preferences and on AppManager, then finish.
 */
package com.calsavan.longthanh;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calsavan.common.Protocol;
import com.calsavan.http.HttpManager;
import com.calsavan.http.Procedure;
import com.calsavan.manager.AppManager;

public class DialogInputPhoneNumber extends BaseActivity implements View.OnClickListener {

    private LinearLayout    m_lay_phone_check   = null;
    private LinearLayout     m_lay_input_phone_number_close = null;
    private EditText m_et_phone_number = null;
    private EditText m_et_phone_check = null;
    private Button m_btn_phone_check = null;
    private Button m_btn_phone_update = null;
    private ImageView iv_cancel = null;

    /**
     * The number an SMS code was last requested for; the update step requires the field to still
     * hold it.
     */
    private String m_str_phone = "";
    private boolean m_is_check = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_input_phone_number);

        setTitle("");
        onInit();
    }

    private void onInit() {
        m_lay_phone_check           = findViewById(R.id.lay_phone_check);
        m_lay_input_phone_number_close = findViewById(R.id.lay_input_phone_number_close);
        m_et_phone_number          = findViewById(R.id.et_phone_number);
        m_et_phone_check           = findViewById(R.id.et_phone_check);
        m_btn_phone_check          = findViewById(R.id.btn_phone_check);
        m_btn_phone_update         = findViewById(R.id.btn_phone_update);
        iv_cancel                  = findViewById(R.id.iv_phone_number_cancel);


        m_is_check = false;

        findViewById(R.id.lay_input_phone_number_close).setOnClickListener(this);
        iv_cancel.setOnClickListener(this);
        // In certification mode the update button stays hidden until the code request succeeds, so
        // the check cannot be sent before a request.
        if( m_data_mgr.m_obj_version.is_certification == 0 ) {
            m_lay_phone_check.setVisibility(View.GONE);
            m_btn_phone_check.setVisibility(View.GONE);
            m_lay_input_phone_number_close.setVisibility(View.VISIBLE);
        } else  {
            m_btn_phone_update.setVisibility(View.GONE);
            m_lay_phone_check.setVisibility(View.VISIBLE);
            m_btn_phone_check.setVisibility(View.VISIBLE);
            m_lay_input_phone_number_close.setVisibility(View.GONE);
        }
        m_btn_phone_check.setOnClickListener(this);
        m_btn_phone_update.setOnClickListener(this);

        // The cancel icon appears only when opened from the order screen; elsewhere the user must
        // finish the flow.
        if( m_app_mgr.m_curr_screen_mode != Protocol.SCREEN_MODE.ORDER) {
            iv_cancel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.iv_phone_number_cancel:
                finish();
                break;
            case R.id.btn_phone_check:
                onPhoneCheck();
                break;
            case R.id.btn_phone_update:
                onPhoneUpdate();
                break;
            case R.id.lay_input_phone_number_close:
                onSetPhoneNumber();
                break;
            default :
                break;
        }
    }

    private void onSetPhoneNumber() {
        // An empty field is ignored, and the dialog stays open.
        if( !m_et_phone_number.getText().toString().equals("") ) {
            savePreferences(m_et_phone_number.getText().toString());
            m_app_mgr.m_str_num = m_et_phone_number.getText().toString();
            finish();
        }
    }

    /**********************************
     * 핸드폰 인증 번호 버튼 선택
     **********************************/
    private void onPhoneCheck( ) {
        m_str_phone = m_et_phone_number.getText().toString();
        // No SMS is requested when the entered number equals the one already stored, so nothing
        // happens in that case.
        if( !m_str_phone.equals(m_app_mgr.m_str_num) ) {
            showProgress();
            m_app_mgr.m_http_mgr.send(Procedure.ie_MobileAuthSMS, true,
                    "_app_code=" + AppManager.APP_CODE,
                    "_group_id=" + m_app_mgr.m_group_id,
                    "_phone=" + m_str_phone);
        }
    }

    /******************************
     * 핸드폰 인증 업데이트
     ******************************/
    private void onPhoneUpdate() {
        // If the number was edited after the code was requested, the user is alerted and nothing
        // is sent. This keeps the code tied to the number it was sent to.
        if( !m_et_phone_number.getText().toString().equals(m_str_phone) ) {
            m_app_mgr.onOpenAlert(this, getText(R.string.label_equal_phone_no));
        } else {
            showProgress();
            m_app_mgr.m_http_mgr.send(Procedure.ie_MobileAuthSMSCheck, true,
                    "_app_code=" + AppManager.APP_CODE,
                    "_user_phone_no=" + m_str_phone,
                    "_rand_no=" + m_et_phone_check.getText().toString(),
                    "_group_id=" + m_app_mgr.m_group_id);

        }
    }

    /******************************
     * 환경 설정
     ******************************/
    private void savePreferences(String msg) {
        // The file is named after the package, and commit writes synchronously.
        SharedPreferences pref  = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // Under key phone_number, which holds the last saved number.
        SharedPreferences.Editor editor = pref.edit();

        editor.putString("phone_number", msg);
        editor.commit();
    }

    /******************************
     * 서버 이벤트 처리
     ******************************/
    @Override
    public void onReceiveEvent(Message msg, Procedure procedure) {
        switch(procedure) {
            case ie_MobileAuthSMS:
                onEventGetAuthSMS(msg);
                break;
            case ie_MobileAuthSMSCheck:
                onEventGetAuthSMSCheck(msg);
                break;
            // A network exception shows an alert that cannot be cancelled, and its OK button kills
            // the process.
            case EXCEPTION:
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(R.string.alert_title);
                alert.setMessage(R.string.alert_network_msg);
                alert.setCancelable(false);

                alert.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        m_app_mgr.m_bAppExit	= true;
                        onKillProcess();
                    }
                });
                alert.show();
                break;
            default :
                break;
        }

    }

    /************************************
     * AuthSms인증 처리결과
     * result  => 0 데이터 없음
     * result  => 1 데이터 있음
     ************************************/
    private void onEventGetAuthSMS(Message msg) {
        hideProgress();

        // arg1 0 means the request failed. On success the update button is shown so the received
        // code can be submitted.
        if( msg.arg1 == 0 ) {
            m_app_mgr.onOpenAlert(this, getText(R.string.alert_network_msg));
        }else {
            m_app_mgr.onOpenAlert(this,  getText(R.string.label_setting_sms_msg));
            m_btn_phone_update.setVisibility(View.VISIBLE);
        }
    }

    /************************************
     * Auth SMS 체크인증 처리결과
     * result  => 0 데이터 없음
     * result  => 1 데이터 있음
     ************************************/
    private void onEventGetAuthSMSCheck(Message msg) {
        hideProgress();

        // On success the number from the field is stored. It equals m_str_phone here, because
        // onPhoneUpdate checked that before sending.
        if( msg.arg1 == 0 ) {
            m_app_mgr.onOpenAlert(this,  getText(R.string.alert_certification_fail));
        } else {
            savePreferences(m_et_phone_number.getText().toString());
            m_app_mgr.m_str_num = m_et_phone_number.getText().toString();
            m_app_mgr.onOpenAlert(this,  getText(R.string.alert_certification_success));
            finish();
        }


    }

}
