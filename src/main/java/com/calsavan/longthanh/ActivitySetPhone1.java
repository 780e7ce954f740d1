package com.calsavan.longthanh;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/*----------------------------------------------------------
 * LONG THANH 앱 설치 후 로드 시 최초 기동화면
 * LONG THANH에서 사용하는 앱 사용자의 전화번호 입력구도 그리고
 * 입력받은 전화번호에 따라 앱 사업자의 신원서비스 처리요청
 * => 인증설정이 되어있지 않으면 바로 기동 아닐 경우 신원서비스를 위한 추가 인증진행
 * BaseActivity를 Extend 하므로 관련 내용은 BaseActivity에서 참조 바람
 *----------------------------------------------------------*/
public class ActivitySetPhone1 extends BaseActivity implements View.OnClickListener {
//  xml id list 3개
	private EditText	m_et_phone_number		= null; // 신원서비스를 위한 전화번호 입력
	private Button		m_btn_input_phone_next	= null; // 사용자 입력 전화번호 신원서비스
	private LinearLayout m_lay_sub_back			= null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_input_phone);

		onInit();
	}

	@Override
	public void onResume(){
		super.onResume();
	}
	//----------------------------------------------------------
	//  ActivitySetPhone1 화면 초기화
	//  m_btn_input_phone_next 내용을 Version 정보에 따라 SET
	//  ActivitySetPhone1 화면 Flow 처리
	//----------------------------------------------------------
	private void onInit() {
		m_et_phone_number = findViewById(R.id.et_input_phone_number);
		m_btn_input_phone_next = findViewById(R.id.btn_input_phone_next);
		m_lay_sub_back = findViewById(R.id.lay_sub_back);
		// 인증 받은/인증하지 않은 version에 따라 사용/확인 button의 값을 변경하여 표시한다
		if (m_data_mgr.m_obj_version.is_certification == 0) {
			m_btn_input_phone_next.setText(R.string.alert_ok);
		} else {
			m_btn_input_phone_next.setText(R.string.loading_app_next);
		}
		// 단말이 전화번호 설정을 하였지만 변경하는 경우와 최초 전화번호 설정을 위해 진입 진입경로에 따라 뒤로버튼 활성
		if (m_app_mgr.m_flag_set_phone) {
			m_lay_sub_back.setVisibility(View.VISIBLE);
		} else {
			m_lay_sub_back.setVisibility(View.GONE);
		}
		m_lay_sub_back.setOnClickListener(this);
		m_btn_input_phone_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_input_phone_next:
				onNext();
				break;
			case R.id.lay_sub_back:
				super.onBackPressed();
				break;
			default:
				super.onClick(v);
				break;
		}
	}
	//----------------------------------------------------------
	//  신원서비스 처리 함수
	//----------------------------------------------------------
	private void onNext() {
		// Only an empty field is rejected. Whitespace or any other text goes on to the confirm
		// dialog.
		if (m_et_phone_number.getText().toString().equals("")) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.alert_title);
		builder.setMessage(String.format("%s\n(%s)",
				getText(R.string.alert_number_check), m_et_phone_number.getText().toString()));
		// The dialog cannot be dismissed, so the user must pick OK or cancel.
		builder.setCancelable(false);
		builder.setNegativeButton(R.string.alert_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The number is kept before branching, so both paths start from the same
						// value.
						m_app_mgr.m_str_phone_number_check = m_et_phone_number.getText().toString();

						//앱 사용자 인증설정이 되어있지 않은 경우(m_data_mgr.m_obj_version.is_certification == 0)
						if (m_data_mgr.m_obj_version.is_certification == 0) {
							// 전화번호 재 설정
							m_app_mgr.m_str_num = m_app_mgr.m_str_phone_number_check;
							// 입력받은 전화번호 저장
							savePreferences(m_app_mgr.m_str_phone_number_check);

							Intent intent = new Intent(ActivitySetPhone1.this, ActivityLoading.class);
							// CLEAR_TOP with SINGLE_TOP reuses a running ActivityLoading and
							// removes the screens above it, including this one.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
						} else {
							// 앱 사용자 인증설정 된 경우
							Intent i = new Intent(ActivitySetPhone1.this, ActivitySetPhone2.class);
							ActivitySetPhone1.this.startActivity(i);
						}
					}
				});
		builder.setPositiveButton(R.string.alert_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.show();
	}

	// 전화번호 내부 저장 함수
	private void savePreferences(String msg) {
		// The preferences file is named after the package.
		SharedPreferences pref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("phone_number", msg);
		// commit writes synchronously, so the number is stored before ActivityLoading starts.
		editor.commit();
	}

	//----------------------------------------------------------
	// 처음 진입 시 전화번호를 입력하지 않으면 로드되지 않도록 설정
	//----------------------------------------------------------
	@Override
	public void onBackPressed() {
		// On first setup, back is blocked with an alert until a number is entered.
		if (!m_app_mgr.m_flag_set_phone) {
			m_app_mgr.onOpenAlert(this, getText(R.string.label_setting_phone_msg));
		} else {
			super.onBackPressed();
		}
	}
	//----------------------------------------------------------
	//  신원 확인 완료 후 전화번호를 저장하고 로딩 화면으로 이동
	//----------------------------------------------------------
	private void onSetPhoneNumberUpdate() {
		m_app_mgr.m_str_num = m_app_mgr.m_str_phone_number_check;
		m_app_mgr.m_flag_check_phone = true;
		savePreferences(m_app_mgr.m_str_phone_number_check);

		Intent intent = new Intent(this, ActivityLoading.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
}
