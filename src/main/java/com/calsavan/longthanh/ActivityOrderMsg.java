/*
 * Runs when dispatch-complete info is received. It first stops LongThanhOrderCheckService, but
 * only when the launching intent carries "exit" as true. It then either starts the loading screen
 * as a fresh launcher entry or closes itself through back handling. The loading screen is started
 * when the app manager tracks no current activity or when its app-exit flag is set.
 */
package com.calsavan.longthanh;

import android.content.Intent;
import android.os.Bundle;

import com.calsavan.service.LongThanhOrderCheckService;

/*----------------------------------------------------------
 * 배차완료 정보 수신 시 진입 화면 처리 클래스
 *----------------------------------------------------------*/
public class ActivityOrderMsg extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Handles the service before navigating, so the "exit" extra is read from the intent that
		// opened this screen.
		stopOrderCheckService();

		NextLoadView();
	}

	public void NextLoadView()
	{
		// With no tracked current activity, the loading screen is started with the home-screen
		// launch action and category.
		if(m_app_mgr.m_current_activity == null)
		{
			Intent intent = new Intent(this, ActivityLoading.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			startActivity(intent);
		}else
		{
			if(m_app_mgr.m_bAppExit)
			{
				// The flag is reset before restarting, so a later entry is not treated as an app
				// exit again.
				m_app_mgr.m_bAppExit = false;

				Intent intent = new Intent(this, ActivityLoading.class);
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				startActivity(intent);
			}else
			{
				String className = null;

				if(m_app_mgr.m_current_activity != null)
					className = m_app_mgr.m_current_activity.getClass().getSimpleName();

				if(className == null)
				{
					Intent intent = new Intent(this, ActivityLoading.class);
					intent.setAction(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					startActivity(intent);
				}
				if(!className.equals("ActivityReservation"))
				{
					// Closes this screen so the user returns to the activity already beneath it.
					super.onBackPressed();
				}else
				{
					super.onBackPressed();
				}
			}
		}
	}
	//----------------------------------------------------------
	//  배차완료 정보 수신확인 서비스 중지
	//----------------------------------------------------------
	private void stopOrderCheckService()
	{
		// The extra defaults to false when absent, so the service is stopped only when the sender
		// explicitly sets it.
		boolean bExit = getIntent().getBooleanExtra("exit", false);
		if(bExit)
			stopService(new Intent(this, LongThanhOrderCheckService.class));
	}
}
