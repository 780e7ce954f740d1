/*
 * Verifies the phone number held in the app manager by an SMS code. On creation it shows that
 * number read-only and at once asks the server to send a code. Server replies come back through
 * onReceiveEvent, which routes them by procedure. After a successful request, a Timer task lowers
 * m_set_timer once a second on a background thread and posts to onTimerHandler, which shows the
 * countdown on the UI thread and, at zero, swaps which buttons are enabled. A code the server
 * accepts stores the number in the app manager and in preferences, then opens the loading screen.
 */
package com.calsavan.longthanh;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calsavan.http.Procedure;
import com.calsavan.manager.AppManager;

import java.util.Timer;
import java.util.TimerTask;

public class ActivitySetPhone2 extends BaseActivity implements View.OnClickListener {

	private LinearLayout m_lay_sub_back = null;

	private EditText m_et_certification_phone = null;		
	private LinearLayout m_lay_certification_request = null;
	private Button m_btn_certification_request = null;
	private EditText m_et_certification_number = null;
	private LinearLayout m_lay_certification_update = null;
	private Button m_btn_certification_update = null;
	private LinearLayout m_lay_certification_ok = null;
	private Button m_btn_certification_ok = null;
	
	/**
	 * Seconds left before a new code may be requested. The timer thread writes it and
	 * onTimerHandler reads it.
	 */
	private int m_set_timer = 0;
	/**
	 * A new Timer is created on each successful code request. It is cancelled when the countdown
	 * ends, when a check succeeds, or in onDestroy.
	 */
	private Timer m_timer = null;			
	
	/**
	 * OnCreate
	 * 초기화
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_input_certification);
		onInit();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}	
	
	/**
	 * 기본값 설정
	 */
	private void onInit(){

		m_lay_sub_back = findViewById(R.id.lay_sub_back);
		
		m_et_certification_phone = findViewById(R.id.et_certification_phone);		
		m_lay_certification_request = findViewById(R.id.lay_certification_request);
		m_btn_certification_request = findViewById(R.id.btn_certification_request);		
		m_et_certification_number = findViewById(R.id.et_certification_number);		
		m_lay_certification_update = findViewById(R.id.lay_certification_update);
		m_btn_certification_update = findViewById(R.id.btn_certification_update);
		m_lay_certification_ok = findViewById(R.id.lay_certification_ok);
		m_btn_certification_ok = findViewById(R.id.btn_certification_ok);
		
		m_lay_sub_back.setOnClickListener(this);
		m_btn_certification_request.setOnClickListener(this);
		m_btn_certification_update.setOnClickListener(this);
		m_btn_certification_ok.setOnClickListener(this);
		
		// The number comes from the app manager and the field is disabled, so the user cannot
		// change which number gets verified.
		m_et_certification_phone.setText(m_app_mgr.m_str_phone_number_check);
		m_et_certification_phone.setEnabled(false);

		// A code is requested as soon as the screen opens, without waiting for the request button.
		onSendRequest();
	}
	
	/**
	 * OnClick
	 * @param v
	 * [1] lay_sub_back : 뒤로
	 * [2] btn_certification_request : 인증 요청
	 * [3] btn_certification_update : 인증번호 확인
	 * [4] btn_certification_ok : 확인
	 */
	@Override
	public void onClick(View v) {
	
		switch (v.getId()) {

			case R.id.lay_sub_back:

				super.onBackPressed();
				
				break;				
			case R.id.btn_certification_request:
	
				onSendRequest();
				
				break;
				
			case R.id.btn_certification_update:
	
				onSendCertification();
	
				break;

			case R.id.btn_certification_ok:

				onSetPhoneNumberUpdate();

				break;
			default:
				
				// Clicks on any other view go to BaseActivity's handler.
				super.onClick(v);
				
				break;
		}	
	}
	
	/**
	 * 인증 번호 요청
	 */
	private void onSendRequest(){
		
		// ANDROID_ID is sent with the request as the device identifier.
		String _device_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		// The progress indicator stays up until onReceiveEvent gets the reply or EXCEPTION; each
		// of those branches hides it.
		showProgress();
		m_app_mgr.m_http_mgr.send(Procedure.ie_MobileAuthSMS, true,new String[]{
				"_app_code=" + AppManager.APP_CODE,
				"_group_id=" + m_app_mgr.m_group_id,
				"_phone=" + m_app_mgr.m_str_phone_number_check,
				"_device_id=" + _device_id,
		});
	}
	
	/**
	 * 인증번호 확인
	 */
	private void onSendCertification(){
	
		// An empty code shows an alert and sends nothing. Any non-empty text is sent exactly as
		// typed.
		if(m_et_certification_number.getText().toString().equals("")){	
			m_app_mgr.onOpenAlert(this, getText(R.string.label_setting_certification_msg));	
		}else{
			showProgress();		
			m_app_mgr.m_http_mgr.send(Procedure.ie_MobileAuthSMSCheck, true, new String[]{
					"_app_code=" + AppManager.APP_CODE,
					"_user_phone_no=" + m_app_mgr.m_str_phone_number_check,
					"_rand_no=" + m_et_certification_number.getText().toString(),
					"_group_id=" + m_app_mgr.m_group_id,
			});
		}
	}

	/**
	 * 인증번호 입력후  업데이트
	 */
	private void onSetPhoneNumberUpdate(){

		// The app manager takes the verified number, and the flag marks verification as done.
		m_app_mgr.m_str_num = m_app_mgr.m_str_phone_number_check;
		m_app_mgr.m_flag_check_phone = true;

		savePreferences(m_app_mgr.m_str_phone_number_check);

		Intent intent = new Intent(ActivitySetPhone2.this, ActivityLoading.class);
		// With CLEAR_TOP and SINGLE_TOP, an ActivityLoading already in the stack loses the
		// activities above it and receives this intent, instead of a new instance being created.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	/**
	 * 전화번호 프리퍼런스에 저장
	 * @param msg
	 */
	private void savePreferences(String msg){
		// The number is stored under "phone_number" in preferences named after the package. commit
		// writes it synchronously.
		SharedPreferences pref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("phone_number",msg) ;
		editor.commit();
	}

	/**
	 * Event 처리
	 */
	@Override
	public void onReceiveEvent(Message _msg, Procedure _procedure) {
		
		// Replies from the HTTP manager arrive here, keyed by the procedure they answer.
		switch (_procedure) {

			case ie_MobileAuthSMS:

				onEventAuth(_msg);

				break;
			case ie_MobileAuthSMSCheck:

				onEventAuthCheck(_msg);

				break;

            case EXCEPTION:

                hideProgress();
				
                Toast.makeText(ActivitySetPhone2.this, R.string.alert_network_msg, Toast.LENGTH_SHORT).show();

                break;

			default:

				break;
		}
	}

	/**
	 * 폰 인증 번호 요청에 대한 결과 처리
	 * @param _msg 메세지결과
	 */
	private void onEventAuth(Message _msg){
		
		hideProgress();
		
		// arg1 == 0 means the request failed, and obj holds a numeric reason: 1 to 4 each pick a
		// specific limit message, any other number a generic one. A non-numeric obj makes parseInt
		// throw NumberFormatException.
		if(_msg.arg1 == 0) {

			int _ret_msg_type = Integer.parseInt(_msg.obj.toString());			
			if(_ret_msg_type == 1){
				m_app_mgr.onOpenAlert(this,getText(R.string.label_request_certification_fail_day));
			}else if(_ret_msg_type == 2){
				m_app_mgr.onOpenAlert(this,getText(R.string.label_request_certification_fail_month));
			}else if(_ret_msg_type == 3){
				m_app_mgr.onOpenAlert(this,getText(R.string.label_request_certification_fail_phone_day));
			}else if(_ret_msg_type == 4){
				m_app_mgr.onOpenAlert(this,getText(R.string.label_request_certification_fail_phone_month));
			}else {
				m_app_mgr.onOpenAlert(this,getText(R.string.label_request_certification_fail));
			}
		}else{

			m_app_mgr.onOpenAlert(this, getText(R.string.label_setting_sms_msg));

			// set_timer counts minutes. For example, 3 gives 180 seconds, and the first tick shows
			// "02 : 59".
			m_set_timer = m_data_mgr.m_obj_version.set_timer * 60;
			
			// During the countdown, requesting is locked and checking is unlocked. onTimerHandler
			// reverses this at zero.
			m_btn_certification_request.setEnabled(false);
			m_lay_certification_request.setBackgroundResource(R.drawable.selector_btn_bg_tab_not_enabled);
			m_btn_certification_update.setEnabled(true);
			m_lay_certification_update.setBackgroundResource(R.drawable.selector_btn_bg_tab);
					
			// 1초마다 남은 시간 감소
			TimerTask onTimerTask = new TimerTask() {
				
					@Override
					public void run() {
						m_set_timer--;
						Message msg = onTimerHandler.obtainMessage();
						onTimerHandler.sendMessage(msg);
					}		
			};	
			
			m_timer = new Timer();
			// The first tick comes after one second, then one every second. run executes on the
			// Timer's own thread, so it only lowers the count and posts; all view changes happen
			// in onTimerHandler.
			m_timer.schedule(onTimerTask, 1000, 1000);	
		}
	}
	
	/**
	 * Timer 처리
	 */
	Handler onTimerHandler = new Handler(){

		public void handleMessage(Message msg){

			// For example, 125 seconds splits into 2 and 5 and shows as "02 : 05".
			if(m_set_timer > 0){

				int _minute = m_set_timer / 60 ;
				int _second = m_set_timer % 60;

				m_btn_certification_request.setText(String.format("%02d : %02d",_minute, _second));
	
			}else{

				// At zero the request button gets its label back and checking is disabled, so a
				// fresh code must be requested.
				m_btn_certification_request.setEnabled(true);
				m_lay_certification_request.setBackgroundResource(R.drawable.selector_btn_bg_tab);
				m_btn_certification_request.setText(getText(R.string.label_setting_item_certification_number_send));

				m_btn_certification_update.setEnabled(false);
				m_lay_certification_update.setBackgroundResource(R.drawable.selector_btn_bg_tab_not_enabled);
	
				m_timer.cancel();

			}
		}
	};
	
	/**
	 * 폰 인증 번호 확인에 대한 결과 처리
	 * @param _msg
	 */
	private void onEventAuthCheck(Message _msg){

		hideProgress();
		// arg1 == 0 means the code was rejected. The countdown keeps running, so the user can try
		// another code before it ends.
		if(_msg.arg1 == 0) {

			m_app_mgr.onOpenAlert(this,getText(R.string.alert_certification_fail));
		}else{

			m_app_mgr.onOpenAlert(this, getText(R.string.alert_certification_success));

			m_btn_certification_update.setEnabled(false);
			m_lay_certification_update.setBackgroundResource(R.drawable.selector_btn_bg_tab_not_enabled);
			m_btn_certification_ok.setEnabled(true);
			m_lay_certification_ok.setBackgroundResource(R.drawable.selector_btn_bg_tab);

			// Stopping the countdown here keeps onTimerHandler from later re-enabling requesting
			// and disabling checking.
			m_timer.cancel();

			// The update runs right away, so the user never has to press the OK button enabled
			// just above.
			onSetPhoneNumberUpdate();
		}
	}
	
	/**
	 * OnDestroy
	 */
	@Override
	public void onDestroy(){
		// m_timer stays null until a code request succeeds.
		if(m_timer != null) m_timer.cancel();	
		super.onDestroy();
	}	
}
