/*
 * Adds shared screen behaviour to every activity that extends it: manager access, a progress
 * dialog, alert and location event handlers, and a toolbar with a navigation drawer. In onCreate
 * it fetches the AppManager, DataManager and ConfigManager singletons. In onResume it registers
 * itself with AppManager and paints the background. Subclasses that call setBaseCommonControl get
 * the title, toolbar and drawer; the drawer holds menu items, the stored phone number and a
 * language spinner. Choosing a new language updates the resource configuration, finishes this
 * activity and asks AppManager to switch to the order screen. Location events update the shared
 * location flags and icon type on AppManager.
 */
package com.calsavan.longthanh;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calsavan.adapter.DrawerMenuAdapter;
import com.calsavan.common.Protocol;
import com.calsavan.common.QPTC;
import com.calsavan.common.Util;
import com.calsavan.http.IHttpEvent;
import com.calsavan.http.Procedure;
import com.calsavan.manager.AppManager;
import com.calsavan.manager.ConfigManager;
import com.calsavan.manager.DataManager;
import com.calsavan.user.MyAlert;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Subclasses receive network replies by overriding onReceiveEvent, which is empty here; click and
 * spinner callbacks are routed through this class itself.
 */
public class BaseActivity  extends AppCompatActivity implements IHttpEvent, View.OnClickListener, AdapterView.OnItemSelectedListener
{
	private static final String TAG = "BaseActivity";
	public static final int DLG_PROGRESS = 0x1;
	public static final int DLG_TIME = 0x2;
	public static final int DLG_DATE = 0x3;
	/**
	 * These are filled from the singletons in onCreate, so they are null in any code that runs
	 * before that.
	 */
	public  AppManager  		m_app_mgr         = null;
	public  DataManager         m_data_mgr          = null;
	public  ConfigManager		m_conf_mgr        = null;
	public  Protocol.SCREEN_MODE m_ThisScreenMode = Protocol.SCREEN_MODE.NONE;


	protected Toolbar m_tool_bar;
	public LinearLayout m_lay_main_home;
	private ActionBarDrawerToggle m_dt_toggle;
	public  DrawerLayout        m_drawer_layout;
	private ListView            m_drawer_list;
	private View                m_drawer;
	public DrawerMenuAdapter m_drawer_adapter;
	public TextView tv_list_count = null;
	public TextView tv_list_count_success = null;
	public TextView tv_list_count_cancel = null;
	public TextView tv_list_count_inquiry = null;

	/**
	 * Holds the progress text shown now; an empty string means no progress dialog is showing,
	 * which is what hideProgress checks.
	 */
	String          m_progress_text     = "";
	private TextView m_tv_slide_language = null;
	private TextView m_tv_slide_phone_number = null;
	private Spinner m_sp_slide_language = null;
	private String m_curr_language = "";

	/**
	 * what 1 shows a titled alert from msg.obj; what 2 shows an alert that restarts the app from
	 * ActivityLoading when dismissed.
	 */
	public Handler m_hViewEvent = new Handler(){
		public void handleMessage(Message msg){

			switch (msg.what) {
				case 1:
					DialogInterface.OnClickListener exitClick = null;
					// The restart listener is added only when arg1 equals the EXIT ordinal; any
					// other arg1 gives a plain alert that closes with no action.
					if( msg.arg1 == Protocol.ALERT_OPTION.EXIT.ordinal() ){
						exitClick = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								m_app_mgr.m_bAppExit	= true;

								Intent i = new Intent(BaseActivity.this, ActivityLoading.class);
								i.setAction(Intent.ACTION_MAIN);
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								i.addCategory(Intent.CATEGORY_LAUNCHER);
								startActivity(i);
							}
						};
					}
					// obj must be a String array with the title at index 0 and the message at
					// index 1. The alert is shown on the activity AppManager holds as current, not
					// necessarily this one.
					String sendObj[] = (String[]) msg.obj;
					MyAlert.showAlert(m_app_mgr.m_current_activity, sendObj[0], sendObj[1], exitClick);
					break;
				case 2:
					DialogInterface.OnClickListener exitClicks = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							m_app_mgr.m_bAppExit	= true;
							Intent i = new Intent(BaseActivity.this, ActivityLoading.class);
							i.setAction(Intent.ACTION_MAIN);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							i.addCategory(Intent.CATEGORY_LAUNCHER);
							startActivity(i);
						}
					};
					int errTitleResId = 0;
					int errMsgResId   = 0;

					MyAlert.showAlert(m_app_mgr.m_current_activity, errTitleResId, errMsgResId, exitClicks);

					break;

				default:
					break;
			}
		}
	};

	/**
	 * EVENT_SET_SERVICE goes to onEventSetService. The network, GPS and WPS events go to
	 * onEventLocationInfo, which tells them apart again by msg.what.
	 */
	public Handler m_hEvent = new Handler(){
		public void handleMessage(Message msg){
			switch( msg.what ){
				case QPTC.EVENT_SET_SERVICE:
					onEventSetService();
					break;
				case QPTC.EVENT_NETWORK_INFO:
				case QPTC.EVENT_GPS_INFO:
				case QPTC.EVENT_WPS_INFO:
					onEventLocationInfo(msg);
					break;
				default :
					break;
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The managers are fetched before super.onCreate, so any code reached from the superclass
		// call can already use them.
		m_app_mgr    = AppManager.getInstance();
		m_data_mgr   = DataManager.getInstance();
		m_conf_mgr = ConfigManager.getInstance(this);
		

		super.onCreate(savedInstanceState);
	}
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume()
	{
		// This activity is registered as current before super.onResume, because alerts raised from
		// handlers go to m_current_activity.
		m_app_mgr.setActivity(this);
		
		super.onResume();
		m_app_mgr.m_flag_change_activity = true;

		onKillCheck();
		onSetBackGroundColor();
	}


	private void onSetBackGroundColor() {
		// Only layouts that contain lay_bg_main get the colour. parseColor throws
		// IllegalArgumentException if the stored colour string cannot be parsed, such as a value
		// without a leading #.
		LinearLayout m_bg_main = this.findViewById(R.id.lay_bg_main);
		if(m_bg_main != null) {
			m_bg_main.setBackgroundColor(Color.parseColor(m_app_mgr.m_background_main_color));
		}
	}

	private void onKillCheck(){
		// If the manager reference is missing, the app is marked for restart, ActivityLoading is
		// launched as the launcher entry, and this process is killed.
		if( m_app_mgr == null ){
			Util.setAppReStart(this, true);
			
			Intent i = new Intent(this, ActivityLoading.class);
			i.setAction(Intent.ACTION_MAIN);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addCategory(Intent.CATEGORY_LAUNCHER);
			startActivity(i);
			
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}







	public void showProgress(){
		String progressText = getString(R.string.loading_wait);
		showProgress(progressText);
	}

	public void showProgress(int resId){
		String progressText = getString(resId);
		showProgress(progressText);
	}

	/**
	 * showDialog creates the dialog once through onCreateDialog, and onPrepareDialog applies
	 * m_progress_text on each show.
	 */
	public void showProgress(String text){
		m_progress_text = text;
		showDialog(DLG_PROGRESS);
	}

	public void hideProgress(){
		// The guard stops dismissDialog from being called when showProgress never ran. An empty
		// text passed to showProgress leaves the dialog open here, because the guard then sees
		// nothing to dismiss.
		if( m_progress_text.length() > 0 ){
			m_progress_text = "";
			dismissDialog(DLG_PROGRESS);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
			case DLG_PROGRESS:
				// The parent activity is used as the dialog context when this activity is
				// embedded; otherwise the dialog uses this activity.
				Context context = getParent();
				if( context == null ) context = this;
				ProgressDialog progressDialog = new ProgressDialog(context);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.loading_wait));
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(true);
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog){
		switch(id) {
			case DLG_PROGRESS:
				ProgressDialog progressDialog = (ProgressDialog)dialog;
				// The text is set here rather than in onCreateDialog, so each showProgress call
				// can show its own message on the reused dialog.
				progressDialog.setMessage(m_progress_text);
				break;

			default:
				break;
		}
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * The negative button carries the OK label and does the exit; the positive button carries the
	 * cancel label and only closes the alert.
	 */
	public void AlertAppExit(final Context context) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.label_app_exit_title);
		alert.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		alert.setMessage(R.string.label_app_exit_msg);

		// Sets the shared exit flag, then starts ActivityLoading with CLEAR_TOP so the activities
		// above it in the task are finished.
		alert.setNegativeButton(R.string.label_app_exit_btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				m_app_mgr.m_bAppExit	= true;
				Intent intent = new Intent(context, ActivityLoading.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		alert.setPositiveButton(R.string.label_app_exit_btn_cancel, null);
		alert.show();
	}

	@Override
	public void onReceiveEvent(Message msg, Procedure proc) {
	}

	@Override
	protected void onDestroy() {
		if( m_hViewEvent != null ){
			// The handler reference is dropped so that later code cannot post alert messages
			// through this destroyed activity.
			m_hViewEvent = null;
		}
		super.onDestroy();
	}

	/******************* AppLog  ****************************/
	public void log(String tag, String str) {
		Log.i(tag, str);
	}

	public void log(String tag, String str, Throwable tr) {
		Log.e(tag, str, tr);
	}

	public void onKillProcess(){
		// The database is closed and the manager references are cleared before the task moves to
		// the back and the process is killed.
		m_app_mgr.onDBClose();
		m_app_mgr.m_current_activity	= null;
		m_app_mgr						= null;
		moveTaskToBack(true);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**********************************************
	 * 이벤트 처리
	 **********************************************/
	public void onEventSetService(){

	}

	public void onEventLocationInfo(Message msg){
		// GPS ranks above WPS, and WPS ranks above network. After a GPS event the icon type stays
		// 2, and after a WPS event with no GPS it is 1. A network event sets 0 only when neither
		// GPS nor WPS has been reported.
		switch( msg.what ){
			case QPTC.EVENT_GPS_INFO:
				Log.i("QBaseActivity", " ==========> EVENT_GPS_INFO");
				m_app_mgr.m_flag_gps_type = true;
				m_app_mgr.m_img_location_type = 2;

				break;
			case QPTC.EVENT_NETWORK_INFO:
				Log.i("QBaseActivity", " ==========> EVENT_NETWORK_INFO");
				// Example: WPS then network leaves m_flag_location_state true, so the icon type
				// stays 1 instead of dropping to 0.
				if( (m_app_mgr.m_flag_gps_type == false) && (m_app_mgr.m_flag_location_state == false)) {

					m_app_mgr.m_img_location_type = 0;
				}

				break;
			case QPTC.EVENT_WPS_INFO:
				// The WPS flag is set even when GPS is already active, so a later network event
				// cannot reset the type to 0.
				m_app_mgr.m_flag_location_state = true;
				Log.i("QBaseActivity", " ==========> EVENT_WPS_INFO");
				if( m_app_mgr.m_flag_gps_type == false) {
					m_app_mgr.m_img_location_type = 1;
				}

				break;

		}
	}

	/**
	 * The layout must contain tv_order_type, toolbar, lay_main_home and the drawer views;
	 * findViewById returns null for missing ones and the later calls would fail.
	 */
	protected void setBaseCommonControl(String title) {
		TextView tv_title = findViewById(R.id.tv_order_type);
		tv_title.setText(title);

		initToolbar();
		initDrawer();
	}

	protected void initToolbar() {
		m_tool_bar = findViewById(R.id.toolbar);

		m_lay_main_home = findViewById(R.id.lay_main_home);
		m_lay_main_home.setOnClickListener(this);
	}

	protected void initDrawer() {
		m_drawer_layout = findViewById(R.id.drawer_layout);
		m_drawer        = findViewById(R.id.left_drawer);

		// initToolbar must run first, because the drawer toggle is given m_tool_bar.
		m_drawer_list = m_drawer_layout.findViewById(R.id.drawer_list);
		m_drawer_adapter = new DrawerMenuAdapter(BaseActivity.this);
		m_drawer_list.setAdapter(m_drawer_adapter);
		m_dt_toggle = new ActionBarDrawerToggle(this,
				m_drawer_layout,
				m_tool_bar,
				R.string.drawer_open,
				R.string.drawer_close);

		// The toggle listens for the drawer opening and closing so the toolbar icon stays in step
		// with the drawer.
		m_drawer_layout.setDrawerListener(m_dt_toggle);
		m_drawer_list.setOnItemClickListener(new DrawerItemClickListener());


		m_tv_slide_language = m_drawer_layout.findViewById(R.id.tv_slide_language);
		m_sp_slide_language = m_drawer_layout.findViewById(R.id.sp_slide_menu_type);

		m_tv_slide_phone_number = m_drawer_layout.findViewById(R.id.tv_slide_phone_number);
		// Shows the phone number held on AppManager. Tapping it opens the phone setup screen
		// through onClick.
		m_tv_slide_phone_number.setText(m_app_mgr.m_str_num);
		m_tv_slide_phone_number.setOnClickListener(this);
		initSpinner();
	}

	private boolean isUseBaseCommonControl() {
		// The toggle is created only in initDrawer. The listed activity classes are excluded, so
		// onPostCreate and onConfigurationChanged do not touch the toggle for them.
		boolean useBaseCommonControl = !(getClass().equals(ActivityLoading.class)) &&
				!(getClass().equals(ActivitySearch.class)) &&
				!(getClass().equals(DialogInputPhoneNumber.class) ) &&
				!(getClass().equals(ActivityOrderMsg.class)) &&
				!(getClass().equals(ActivitySetPhone1.class)) &&
				!(getClass().equals(ActivitySetPhone2.class));

		return useBaseCommonControl;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if( isUseBaseCommonControl() ) {
			// After restore, syncs the toolbar icon with whether the drawer is open.
			m_dt_toggle.syncState();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if( isUseBaseCommonControl() ) {
			m_dt_toggle.onConfigurationChanged(newConfig);
		}
	}

	private class DrawerItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The drawer closes before acting. Position 0 opens company info, 1 opens history and
			// 2 starts a call; other positions do nothing.
			m_drawer_layout.closeDrawer(m_drawer);
			switch(position) {
				case 0:
					m_app_mgr.changeScreenMode(Protocol.SCREEN_MODE.COMPANY_INFO, BaseActivity.this);
					break;
				case 1:
					m_app_mgr.changeScreenMode(Protocol.SCREEN_MODE.HISTORY, BaseActivity.this);

					break;
				case 2:
					m_app_mgr.ActionCall(m_app_mgr.m_current_activity);
					break;
				default:
					break;
			}
		}
	}

	private void initSpinner() {
		// The list order must match onItemSelected: 0 is Vietnamese, 1 is English, 2 is Korean.
		ArrayList<String> m_arr_list = new ArrayList<String>();
		m_arr_list.add("Tiếng Việt");
		m_arr_list.add("English");
		m_arr_list.add("한국어");

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, m_arr_list);
		m_sp_slide_language.setPrompt(getText(R.string.label_setting_language));

		m_sp_slide_language.setAdapter(adapter);
		m_sp_slide_language.setOnItemSelectedListener(this);
		// m_curr_language is set to the device language before the selection, so the callback for
		// the first selection calls setLocale without reloading when it is ko, vi or en.
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		m_curr_language = language;

		// Any language other than ko or vi selects English. For example, a French device selects
		// index 1, which leads to setLocale("en") and a switch to English.
		if( language.equals("ko") ) {
			m_sp_slide_language.setSelection(2);
			m_tv_slide_language.setText("한국어");
		} else if( language.equals("vi")) {
			m_sp_slide_language.setSelection(0);
			m_tv_slide_language.setText("Tiếng Việt");
		} else  {
			m_sp_slide_language.setSelection(1);
			m_tv_slide_language.setText("English");
		}

		// The label acts as the visible control and opens the spinner's dropdown when tapped.
		m_tv_slide_language.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_sp_slide_language.performClick();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.lay_main_home:
				onClickLayMainHome();
				break;
			case R.id.tv_slide_phone_number:
				onClickTvSlidePhoneNumber();
				break;
			default :
				break;
		}
	}

	private void onClickTvSlidePhoneNumber() {
		m_app_mgr.m_flag_set_phone = true;
		m_app_mgr.m_prev_str_num = m_app_mgr.m_str_num;
		Intent intent = new Intent(this, ActivitySetPhone1.class);
		startActivity(intent);
	}

	private void onClickLayMainHome() {
		Intent intent = new Intent(this, ActivityOrder.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}


	@SuppressLint("NewApi")
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The label mirrors the chosen spinner entry before the locale switch.
		m_sp_slide_language.setSelection(position);
		m_tv_slide_language.setText(m_sp_slide_language.getSelectedItem().toString());

		switch(position) {
			case 0:
				setLocale("vi");
				break;
			case 1:
				//tieng anh
				setLocale("en");
				break;
			case 2:
				//tieng han
				setLocale("ko");
				break;
			default:
				break;
		}
	}

	public void setLocale(String char_select) {
		// Selecting the language already in use does nothing, so the activity is not restarted
		// again and again.
		if( m_curr_language.equals(char_select) == false ) {
			Locale locale = new Locale(char_select);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;

			// The new locale is applied to the base context's resources, so screens opened after
			// this resolve strings in that language.
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
			m_curr_language = char_select;
			// The stored screen mode is cleared before AppManager is asked to open the order
			// screen.
			m_app_mgr.m_curr_screen_mode = null;

			// This activity is finished so it is not left behind with strings in the old language.
			finish();

			m_app_mgr.changeScreenMode(Protocol.SCREEN_MODE.ORDER, this);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

}
