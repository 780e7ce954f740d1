/*
 * Runs the main ordering screen, where the centre of a Google map is the pickup point. Moving the
 * camera reverse-geocodes that centre into the start-address label and reports the position to the
 * server. Server replies come back through onReceiveEvent, keyed by Procedure, and each handler
 * updates shared state in m_data_mgr and m_app_mgr and then redraws. The current order State
 * decides the layout: 0 is the idle order form, 2 is a pending order that can be cancelled, and 3
 * or 4 show the assigned car. Most drawing needs the map from onMapReady, so an early location
 * request is deferred with m_is_find_map until the map arrives.
 */
package com.calsavan.longthanh;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.calsavan.common.Util;
import com.calsavan.http.Procedure;
import com.calsavan.manager.AppManager;
import com.calsavan.obj.DataLocate;
import com.calsavan.obj.ItemLocate;
import com.calsavan.service.LocationFindGoogle;
import com.calsavan.service.LongThanhOrderCheckService;

import java.util.List;
import java.util.Locale;

// =====================================================================
// 메 인 화 면 !!!
// =====================================================================
public class ActivityOrder extends BaseActivity
	implements		
		View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback {


	/**
	 * Request codes that tell onActivityResult which launched screen is returning: the order
	 * confirmation dialog, the location-settings resolution and the address search.
	 */
	private static final int 	DIALOG_REQUEST_CODE 	= 10;
	private static final int 	REQUEST_CHECK_SETTINGS 	= 200;
	private static final int 	REQUEST_ADDRESS_SEARCH 	= 300;
	/**
	 * Car-type choices for the spinner; onSendOrderMessage sends the selected position as RType.
	 */
	ArrayAdapter<?> 			m_adapter_any_car;
	/**
	 * Geocoder with a Vietnamese locale, handed to LocationFindGoogle for every reverse-geocode of
	 * the camera centre.
	 */
	public Geocoder 			m_geo;

	/**
	 * Null until onMapReady; some methods check for null and others assume the map is already set.
	 */
	private GoogleMap 			m_google_map;
	private MapFragment 		m_map_start_point;
	private Spinner 			m_sp_any_car;		
	
	private LinearLayout 		m_lay_order_map = null;
	private LinearLayout 		m_lay_order_start_point = null;	
	private LinearLayout 		m_lay_order_order_state = null;
	private LinearLayout 		m_lay_order_request = null;
	private LinearLayout		m_lay_location = null;
	private LinearLayout		m_lay_order_parent_cur_location = null;

	private TextView			m_tv_order_type = null;
	private TextView 			m_tv_order_start_point = null;
	private TextView 			m_tv_bg_text1 = null;
	private TextView 			m_btn_order_request = null;
	private TextView 			m_tv_order_state = null;
	private TextView 			m_tv_order_car_num = null;
	private TextView 			m_tv_order_distance = null;
	private ImageView 			m_iv_location = null;
	private ImageView 			m_iv_shadow = null;
	/**
	 * Last camera centre in degrees, written by onMapGetLocation and onSendOrderMessage; while
	 * both stay 0, onEventLogin skips the rider-position request.
	 */
	private double 				m_cur_lat = 0;
	private double 				m_cur_lng = 0;
	/**
	 * True from an ACTION_DOWN inside the map until the matching ACTION_UP; while it is true,
	 * camera changes don't start a geocode.
	 */
	private boolean 			m_is_map_touch = false;
	/**
	 * Set true by a camera change that arrives with no touch, false by one that arrives during a
	 * touch; onMotionActionUp geocodes only when it is false.
	 */
	private boolean 			m_is_camera_changed = false;
	/**
	 * Cleared while DialogRequest is open so repeated taps can't open a second one;
	 * onActivityResult sets it again.
	 */
	private boolean 			m_order_check = true;
	/**
	 * Set when the user confirms a placed order, so the next ie_GetNowOrders3 reply (re)starts the
	 * order-check service once.
	 */
	private boolean 			m_flag_order_insert = false;
	private boolean 			m_flag_send_rider_pos = false;
	/**
	 * Sent as dmemo with each order; m_set_smemo holds the start address text sent as smemo.
	 */
	private String 				m_str_destination = "";
	private String 				m_set_smemo = "";
	private GoogleApiClient 	m_google_api_client = null;
	private PendingResult<LocationSettingsResult> result = null;
	
	/**
	 * Stays false until a login reply arrives; the order button only shows a failure toast while
	 * it is false.
	 */
	private boolean 			m_flag_btn_order_request = false;
	/**
	 * One-shot camera flags reset in onResume, so repeated order-state redraws move the camera
	 * only once per resume.
	 */
	private boolean 			m_is_state_reg_loc = false;
	private boolean 			m_is_state_baecha_loc = false;
	/**
	 * Time of the last position report in onMapGetLocation, used to send at most one report per
	 * throttle window; 0 means none sent yet.
	 */
	private long 				m_rider_request_time = 0;
	/**
	 * False means a location lookup was wanted before the map existed; onInitControl then runs it
	 * and sets this back to true.
	 */
	private boolean 			m_is_find_map = true;
	public LocationFindGoogle 	m_location_find_google;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_order);
		setBaseCommonControl(getString(R.string.title_order_request));
		onInit();
	}
	
	/**
	 * Binds the views and click listeners, creates the location helpers and the API client, then
	 * asks for the map asynchronously; onMapReady continues setup once the map is delivered.
	 */
	private void onInit() {		
		m_lay_order_request = findViewById(R.id.lay_order_request);
		m_tv_order_type = m_tool_bar.findViewById(R.id.tv_order_type);
		m_lay_order_map = findViewById(R.id.lay_order_map);
		m_lay_order_order_state = findViewById(R.id.lay_order_order_state);
		m_lay_order_start_point = findViewById(R.id.lay_order_start_point);
		m_lay_order_parent_cur_location = findViewById(R.id.lay_order_parent_cur_location);
		m_tv_order_start_point = findViewById(R.id.tv_order_start_point);
		m_tv_bg_text1 = findViewById(R.id.tv_bg_text1);
		m_btn_order_request = findViewById(R.id.btn_order_request);
		m_iv_location = findViewById(R.id.iv_location);
		m_lay_location = findViewById(R.id.lay_location);
		m_iv_shadow = findViewById(R.id.iv_shadow);
		m_tv_order_state = findViewById(R.id.tv_order_state);
		m_tv_order_car_num = findViewById(R.id.tv_order_carnum);
		m_tv_order_distance = findViewById(R.id.tv_order_distance);
		m_adapter_any_car = ArrayAdapter.createFromResource(this, R.array.arr_any_car, R.layout.item_spinner);
		m_adapter_any_car.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_sp_any_car = findViewById(R.id.sp_anycar);
		m_sp_any_car.setAdapter(m_adapter_any_car);
		m_sp_any_car.setOnItemSelectedListener(this);
		m_btn_order_request.setOnClickListener(this);
		findViewById(R.id.iv_order_cur_location).setOnClickListener(this);
		m_tv_order_car_num.setOnClickListener(this);
		m_lay_order_start_point.setOnClickListener(this);
		m_map_start_point = (MapFragment) getFragmentManager().findFragmentById(R.id.map_order);
		m_map_start_point.getMapAsync(this);
		m_location_find_google = new LocationFindGoogle();
		m_geo = new Geocoder(this, new Locale("VI"));
		m_google_api_client = new GoogleApiClient.Builder(this)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();
		// Runs after the client is built, because onGpsCheck connects it and queries the location
		// settings through it.
		onGpsCheck();
	}
	
	/**
	 * Connects the API client and asks the Settings API whether the device meets two location
	 * requests. If the answer is RESOLUTION_REQUIRED, the system dialog opens and its outcome
	 * returns to onActivityResult as REQUEST_CHECK_SETTINGS; any other status code is ignored
	 * here.
	 */
	private void onGpsCheck() {
		m_google_api_client.connect();

		LocationRequest mLocationRequestHighAccuracy = new LocationRequest();
		LocationRequest mLocationRequestBalancedPowerAccuracy = new LocationRequest();
		
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
				.addLocationRequest(mLocationRequestHighAccuracy)
				.addLocationRequest(mLocationRequestBalancedPowerAccuracy);
		
		// Shows the settings dialog without a "never" choice, so the user is asked again on each
		// check.
		builder.setAlwaysShow(true);
		result = LocationServices.SettingsApi.checkLocationSettings(m_google_api_client, builder.build());
		result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
			@Override
			public void onResult(LocationSettingsResult result) {
				final Status status = result.getStatus();
				result.getLocationSettingsStates();
				
				switch (status.getStatusCode()) {
				case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
					try {
						status.startResolutionForResult(ActivityOrder.this, REQUEST_CHECK_SETTINGS);
					} catch (IntentSender.SendIntentException e) { }
					break;
				}
			}
		});
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_map, menu);
		return true;
	}
	
	/**
	 * Looks for a running service whose component class name equals the argument;
	 * Integer.MAX_VALUE keeps the list uncapped. An empty list, or no match, gives false.
	 */
	public Boolean isServiceRunning(String serviceClassName) {
		final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		final List<RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
		Boolean isRunning = false;
		for (RunningServiceInfo runningServiceInfo : services) {
			if (serviceClassName.equals(runningServiceInfo.service.getClassName())) {
				isRunning = true;
				break;
			}
		}

		return isRunning;
	}
	
	/**
	 * On every return to the screen, resets the one-shot camera flags, picks a layout from the
	 * order flag, and then finds a location in one of three ways. A changed phone number sends the
	 * user back to the loading screen.
	 */
	public void onResume() {
		super.onResume();
		hideProgress();
		m_is_state_reg_loc = false;
		m_is_state_baecha_loc = false;
		m_lay_main_home.setVisibility(View.INVISIBLE);
		
		if (m_app_mgr.m_flag_check_order == true) {
			onOrderState();
		} else {
			onClearCallType();
		}

		// A one-shot flag set outside this class; it is consumed here so the address lookup runs
		// only once per request.
		if (m_app_mgr.m_flag_start_location_find == true) {
			m_app_mgr.m_flag_start_location_find = false;
			onEventLocationAddress();
		} else if (m_google_map != null) {
			onMapGetLocation();
		} else {
			// The map isn't ready yet, so onInitControl runs onCurLocation later.
			m_is_find_map = false;
		}
		
		if (!m_app_mgr.m_prev_str_num.equals(m_app_mgr.m_str_num)) {
			Intent intent = new Intent(this, ActivityLoading.class);
			// CLEAR_TOP with SINGLE_TOP reuses an existing loading screen instance and removes the
			// screens above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}

	/**
	 * Blanks the status labels, then either shows the idle form (State 0) or, once the map exists
	 * and an OrderID is set, draws state 2, 3 or 4. A nonzero state with no map, OrderID 0, or any
	 * other value leaves the labels blank and keeps the current layout.
	 */
	private void onOrderState() {
		m_tv_order_distance.setText("");
		m_tv_order_car_num.setText("");
		m_tv_order_state.setText("");
		if (m_data_mgr.m_obj_order_state.State == 0) {
			onClearCallType();
		} else {
			if (m_google_map != null && m_data_mgr.m_obj_order_state.OrderID != 0) {
				switch (m_data_mgr.m_obj_order_state.State) {
				case 2:
					m_tv_order_state.setText(getText(R.string.order_state_02));
					onOrderCancelType();
					break;
				case 3:
					m_tv_order_state.setText(getText(R.string.order_state_03));
					onOrderStartType();
					break;
				case 4:
					m_tv_order_state.setText(getText(R.string.order_state_04));
					onOrderStartType();
					break;
				}
			}
		}
	}

	/**
	 * Idle layout: clears all markers, re-reads the centre address, shows the pin, shadow, spinner
	 * and start point, and re-enables the order button in its red text style.
	 */
	private void onClearCallType() {
		if(m_google_map != null)
		{
			m_google_map.clear();
			onMapGetLocation();
		}
		m_sp_any_car.setVisibility(View.VISIBLE);
		m_lay_order_parent_cur_location.setVisibility(View.VISIBLE);
		m_iv_shadow.setVisibility(View.VISIBLE);
		m_lay_location.setVisibility(View.VISIBLE);
		m_lay_order_start_point.setVisibility(View.VISIBLE);
		m_lay_order_order_state.setVisibility(View.GONE);
		m_btn_order_request.setText(getText(R.string.label_order_request));

		m_lay_order_request.setBackgroundResource(R.drawable.selector_btn_bg_tab);
		m_btn_order_request.setTextColor(Color.parseColor("#FFe5343a"));
		m_btn_order_request.setEnabled(true);
	}
	
	/**
	 * Pending-order layout (State 2): hides the order form, turns the button into an enabled
	 * cancel button, and marks the pickup point.
	 */
	private void onOrderCancelType() {
		m_sp_any_car.setVisibility(View.GONE);
		m_lay_order_parent_cur_location.setVisibility(View.GONE);
		m_iv_shadow.setVisibility(View.GONE);
		m_lay_location.setVisibility(View.GONE);
		m_lay_order_start_point.setVisibility(View.GONE);
		m_lay_order_order_state.setVisibility(View.VISIBLE);
		m_btn_order_request.setEnabled(true);
		m_btn_order_request.setText(getText(R.string.alert_status_order_cancel_title));

		m_lay_order_request.setBackgroundResource(R.drawable.selector_btn_bg_tab_cancel);
		m_btn_order_request.setTextColor(Color.parseColor("#FFffffff"));

		m_google_map.clear();
		// Server coordinates are stored as YPos for latitude and XPos for longitude, each passed
		// through getServerLocation.
		LatLng _latlng = new LatLng(m_app_mgr.getServerLocation(m_data_mgr.m_obj_order_state.YPos), 
				m_app_mgr.getServerLocation(m_data_mgr.m_obj_order_state.XPos));
		MarkerOptions _opt_marker = new MarkerOptions();
		_opt_marker.position(_latlng);
		_opt_marker.title(getText(R.string.label_status_start).toString());
		_opt_marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_sel_marker));
		m_google_map.addMarker(_opt_marker).hideInfoWindow();

		// Only the first redraw after onResume centres the camera, at zoom 15, so later updates
		// don't pull the view away from the user.
		if (m_is_state_reg_loc == false) {
			m_is_state_reg_loc = true;
			CameraPosition _cp = new CameraPosition.Builder().target(_latlng).zoom(15).build();
			m_google_map.animateCamera(CameraUpdateFactory.newCameraPosition(_cp));
		}
	}

	/**
	 * Greys out and disables the order button while an order request is in flight; onClearCallType
	 * re-enables it if the order fails.
	 */
	private void onNotOrder() {		
		m_btn_order_request.setTextColor(Color.parseColor("#FFFFFFFF"));
		m_lay_order_request.setBackgroundResource(R.drawable.selector_btn_bg_tab_not_enabled);
		m_btn_order_request.setEnabled(false);
	}
	
	/**
	 * Assigned-car layout (States 3 and 4): cancel is disabled, and the car-number label shows
	 * RHPNum, which onRiderCall later dials. When a rider position is known, it also draws the
	 * rider, a line and a distance.
	 */
	private void onOrderStartType() {
		m_sp_any_car.setVisibility(View.GONE);
		m_lay_order_parent_cur_location.setVisibility(View.GONE);
		m_iv_shadow.setVisibility(View.GONE);
		m_lay_order_start_point.setVisibility(View.GONE);
		m_lay_location.setVisibility(View.GONE);
		m_lay_order_order_state.setVisibility(View.VISIBLE);
		m_btn_order_request.setEnabled(false);
		m_btn_order_request.setText(getText(R.string.alert_status_order_cancel_title));

		m_lay_order_request.setBackgroundResource(R.drawable.selector_btn_bg_tab_not_enabled);
		m_btn_order_request.setTextColor(Color.parseColor("#FFFFFFFF"));
		
		m_tv_order_car_num.setText(m_data_mgr.m_obj_order_state.RHPNum);
		m_google_map.clear();
		LatLng _latlng = new LatLng(m_app_mgr.getServerLocation(m_data_mgr.m_obj_order_state.YPos), 
				m_app_mgr.getServerLocation(m_data_mgr.m_obj_order_state.XPos));
		MarkerOptions _opt_marker = new MarkerOptions();
		_opt_marker.position(_latlng);
		_opt_marker.title(getText(R.string.label_status_start).toString());
		_opt_marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_sel_marker));
		m_google_map.addMarker(_opt_marker).hideInfoWindow();
		
		// A rider position counts as known only when both raw coordinates are positive; otherwise
		// the distance label is cleared and only the pickup marker is drawn.
		if (m_data_mgr.m_obj_order_state.RYPos > 0 && m_data_mgr.m_obj_order_state.RXPos > 0) {
			LatLng _rlatlng = new LatLng(m_app_mgr.getServerLocation(m_data_mgr.m_obj_order_state.RYPos), 
					m_app_mgr.getServerLocation(m_data_mgr.m_obj_order_state.RXPos));
			Location _my_loc = new Location("");
			Location _rider_loc = new Location("");
			_my_loc.setLatitude(m_app_mgr.getServerLocation(m_data_mgr.m_obj_order_state.YPos));
			_my_loc.setLongitude(m_app_mgr.getServerLocation(m_data_mgr.m_obj_order_state.XPos));
			_rider_loc.setLatitude(m_app_mgr.getServerLocation(m_data_mgr.m_obj_order_state.RYPos));
			_rider_loc.setLongitude(m_app_mgr.getServerLocation(m_data_mgr.m_obj_order_state.RXPos));
			// Straight-line distance in metres from pickup to rider, truncated toward zero.
			int _distance = (int) _my_loc.distanceTo(_rider_loc);
			m_google_map.addPolyline(new PolylineOptions().add(_latlng, _rlatlng).width(2f).color(Color.RED));
			m_tv_order_distance.setText(_distance + "m");

			// Hours at an assumed 20,000 m per hour.
			float _time = _distance / 20000.0f;
			// Minutes from metres at 20 km/h: the whole hours times 60 plus the rest of the hour
			// in minutes. For 5000 m, 0.25 gives 0 + 15 = 15. The cast applies to _time before
			// the multiply.
			int _hour_to_minute = (int) _time * 60;
			int _remaining = (int) ((_time - (int) _time) * 60) + _hour_to_minute;

			MarkerOptions _rider_marker = new MarkerOptions();
			_rider_marker.position(_rlatlng);
			// The title holds a line break; the custom info-window adapter shows it in full, with
			// car number and minutes on separate lines.
			_rider_marker.title(String.format("%s\n%dminute.", m_data_mgr.m_obj_order_state.CarNumber, _remaining));
			_rider_marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_taxi));
			m_google_map.addMarker(_rider_marker);

			// Once per resume, fits both points on screen with 150 px padding.
			if (m_is_state_baecha_loc == false)
			{
				m_is_state_baecha_loc = true;
				
				LatLngBounds.Builder _builder = new LatLngBounds.Builder();
				_builder.include(_latlng);
				_builder.include(_rlatlng);
				LatLngBounds _bounds = _builder.build();
				CameraUpdate _cu = CameraUpdateFactory.newLatLngBounds(_bounds, 150);
				m_google_map.moveCamera(_cu);
			}
		} else {
			m_tv_order_distance.setText("");
		}
	}
	
	public void onDestroy() {
		// Releases the location API client that onGpsCheck connected.
		m_google_api_client.disconnect();
		super.onDestroy();
	}
	
	// =========================================================
	// Map 설정
	// =========================================================
	public void onBackPressed() {
		// Back asks whether to exit the app instead of leaving this screen.
		AlertAppExit(this);
	}
	
	@Override
	public void onMapReady(GoogleMap map) {
		m_google_map = map;
		onInitControl();
	}
	
	/**
	 * Sets up the camera listener, the marker and info-window behaviour and the zoom controls,
	 * then runs any location lookup deferred before the map was ready, and draws the current order
	 * state.
	 */
	private void onInitControl() {
		m_google_map.setOnCameraChangeListener(mCameraChangeListener);
		m_google_map.setMyLocationEnabled(true);
		m_google_map.getUiSettings().setZoomControlsEnabled(true); 
		m_google_map.getUiSettings().setZoomGesturesEnabled(true);
		m_google_map.getUiSettings().setMapToolbarEnabled(false);
		m_google_map.getUiSettings().setMyLocationButtonEnabled(false);
		
		// Returning true consumes the click, so the map's default handling (camera move) is
		// skipped and only the info window opens.
		m_google_map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                marker.showInfoWindow();
                return true;
            }
        });
		
		// getInfoWindow returns null to keep the default frame; getInfoContents stacks title and
		// snippet in a vertical layout so multi-line titles and the rider snippet both show.
		m_google_map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

			@Override
			public View getInfoWindow(Marker arg0) {
				return null;
			}

			@Override
			public View getInfoContents(Marker marker) {

				LinearLayout info = new LinearLayout(ActivityOrder.this);
				info.setOrientation(LinearLayout.VERTICAL);

				TextView title = new TextView(ActivityOrder.this);
				title.setTextColor(Color.BLACK);
				title.setGravity(Gravity.CENTER);
				title.setText(marker.getTitle());

				TextView snippet = new TextView(ActivityOrder.this);
				snippet.setTextColor(Color.GRAY);
				snippet.setText(marker.getSnippet());

				info.addView(title);
				info.addView(snippet);

				return info;
			}
		});

		if (m_is_find_map == false) {
			m_is_find_map = true;
			onCurLocation();
		}
		onOrderState();
	}
	
	/**
	 * Needs both a cached location and a map; otherwise it sets m_is_find_map false so
	 * onInitControl retries. It records the fix type (1 GPS, 2 network, 3 other), later sent as
	 * gpstype, and reports the position with ie_GetCustomerLogin2; that reply lands in
	 * onEventLogin. The camera moves only when there is no order.
	 */
	private void onCurLocation() {
		if (m_data_mgr.Locate.itemLocate.getLocation() != null && m_google_map != null) {
			// 위치 정보에 따라 아이콘을 표시 한다.
			if (m_data_mgr.Locate.itemLocate.getType() == DataLocate.Type.Network) {
				m_app_mgr.m_img_location_type = 2;
			} else if (m_data_mgr.Locate.itemLocate.getType() == DataLocate.Type.Gps) {
				m_app_mgr.m_img_location_type = 1;
			} else {
				m_app_mgr.m_img_location_type = 3;
			}

			double depart_lng = m_data_mgr.Locate.itemLocate.getLocation().getLongitude();
			double depart_lat = m_data_mgr.Locate.itemLocate.getLocation().getLatitude();
			m_app_mgr.m_http_mgr.send(Procedure.ie_GetCustomerLogin2, true, 
					"GroupID=" + m_app_mgr.m_group_id,
					"CHP=" + m_app_mgr.m_str_num,
					"XPOS=" + m_data_mgr.Locate.itemLocate.getServerLng(),
					"YPOS=" + m_data_mgr.Locate.itemLocate.getServerLat());

			if (m_data_mgr.m_obj_order_state.State == 0) {
				LatLng latlng = new LatLng(depart_lat, depart_lng);
				CameraPosition cp = new CameraPosition.Builder().target(latlng).zoom(15).build();
				m_google_map.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
			}
		} else {
			m_is_find_map = false;
		}
	}
	
	/**
	 * Camera moves not caused by a touch (animations, searches) geocode at once; moves during a
	 * touch wait for onMotionActionUp.
	 */
	GoogleMap.OnCameraChangeListener mCameraChangeListener = new GoogleMap.OnCameraChangeListener() {
		@Override
		public void onCameraChange(CameraPosition cameraPosition) {
			if (m_is_map_touch == false) {
				onMapGetLocation();
				m_is_camera_changed = true;
			} else {
				m_is_camera_changed = false;
			}			
		}
	};
	
	/**
	 * Starts a reverse geocode; the address string comes back through mEventHandler.
	 */
	public void getAddressGeoCoding(double lat, double lon) {
		m_location_find_google.addrfind(mEventHandler, m_geo, lat, lon);
	}
	
	/**
	 * Builds the view's rectangle in screen coordinates so it can be compared with raw touch
	 * positions. Example: a view at screen (0, 200) sized 1080x1200 gives (0,200)-(1080,1400), so
	 * a touch at raw y 150 is outside.
	 */
	private boolean inViewInBounds(View view, int x, int y) {
	    Rect outRect = new Rect();
	    int[] location = new int[2];
	    view.getDrawingRect(outRect);
	    view.getLocationOnScreen(location);
	    outRect.offset(location[0], location[1]);
	    return outRect.contains(x, y);
	}

	
	/**
	 * With the drawer open, touches pass straight through. A DOWN outside the map also passes
	 * through without lifting the pin. A DOWN inside the map lifts the pin, and an UP anywhere
	 * lowers it if it was lifted. Every event still goes to super, so the map keeps its own
	 * gestures.
	 */
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean dispatchTouchEvent;
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();
		
		if (m_drawer_layout.isDrawerOpen(Gravity.START)) {
			dispatchTouchEvent = super.dispatchTouchEvent(event); 
		} else {
			if (event.getAction() == MotionEvent.ACTION_DOWN && !inViewInBounds(m_lay_order_map, x, y))
				dispatchTouchEvent = super.dispatchTouchEvent(event);
			else
			{
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						onMotionActionDown();
						break;
					}
					case MotionEvent.ACTION_UP: {
						onMotionActionUp();
						break;
					}
				}
				
				dispatchTouchEvent = super.dispatchTouchEvent(event);
			}
		}
		return dispatchTouchEvent;
	}
	
	/**
	 * Lifts the pin by half its own height and widens its shadow to twice its width over 500 ms;
	 * fillAfter keeps the lifted pose until onMotionActionUp reverses it.
	 */
	private void onMotionActionDown() {
		m_is_map_touch = true;
		TranslateAnimation ani = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, +0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, +0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, +0.0f, 
				TranslateAnimation.RELATIVE_TO_SELF, -0.5f);

		ani.setFillAfter(true);
		ani.setDuration(500); 
		m_iv_location.startAnimation(ani);
		

		Animation scale = new ScaleAnimation(1.0f, 2.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setFillAfter(true);
		scale.setDuration(500); 
		m_iv_shadow.startAnimation(scale);
	}
	
	/**
	 * Reverses the lift animation in 300 ms. m_is_camera_changed is still false when the last
	 * camera change came during the touch, or when there has been none, so the address is read
	 * here for the final drag position.
	 */
	private void onMotionActionUp() {
		if (m_is_map_touch == true) {
			m_is_map_touch = false;
			TranslateAnimation ani2 = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, +0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, +0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, -0.5f,
					TranslateAnimation.RELATIVE_TO_SELF, +0.0f);
			
			ani2.setFillAfter(true);
			ani2.setDuration(300);
			m_iv_location.startAnimation(ani2);

			Animation scale2 = new ScaleAnimation(2.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			scale2.setFillAfter(true);
			scale2.setDuration(300); 
			m_iv_shadow.startAnimation(scale2);
			
			if (m_is_camera_changed == false) {
				onMapGetLocation();
			}
		}
	}
	
	/**
	 * Only acts when there is no order. It reads the camera target, geocodes it, and reports it to
	 * the server unless the last report was 3 seconds ago or less.
	 */
	private void onMapGetLocation() {
		if (m_data_mgr.m_obj_order_state.State == 0) {
			m_cur_lat = m_google_map.getCameraPosition().target.latitude;
			m_cur_lng = m_google_map.getCameraPosition().target.longitude;			
			getAddressGeoCoding(m_cur_lat, m_cur_lng);
				
			long _cur_time = System.currentTimeMillis();
			// Whole seconds since the last report. Example: last report at 10,000 ms and now
			// 13,500 ms gives 3, which isn't greater than 3, so nothing is sent; at 14,100 ms it
			// gives 4 and a report goes out.
			int _sum_time = (int) ((_cur_time - m_rider_request_time) / 1000.0);
			if (m_rider_request_time == 0 || _sum_time > 3) {
				m_rider_request_time = _cur_time;
				// 여기서 현재 위치 다시 요청하고!!
				int _send_lat = (int) (m_cur_lat * 1E6);
				int _send_lon = (int) (m_cur_lng * 1E6);
				m_app_mgr.m_http_mgr.send(Procedure.ie_GetCustomerLogin2, true, 
						"GroupID=" + m_app_mgr.m_group_id,
						"CHP=" + m_app_mgr.m_str_num, 
						"XPOS=" + _send_lon,
						"YPOS=" + _send_lat);
			}
		}
	}
	
	// =========================================================
	// Event
	// =========================================================
	@SuppressLint("ResourceAsColor") @Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// Restyles the spinner's shown item, child 0, after each selection; other spinners go to
		// the base class.
		switch (parent.getId()) {
		case R.id.sp_anycar:
			((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.bg_text));
			((TextView) parent.getChildAt(0)).setTextSize(15);
			break;
		default:
			super.onItemSelected(parent, view, pos, id);
			break;
		}
	}

	@Override
	public void onReceiveEvent(Message msg, Procedure proc) {
		switch (proc) {
		case PROC_LOCATION_ADDRESS: 
			onEventLocationAddress();
			break;
		case PROC_ORDER_UPDATE: 
			onOrderState();
			break;
		case ie_OrderInsert6: 
			onEventRequestInfo(msg);
			break;
		case ie_GetCustomerLogin2: 
			onEventLogin();
			break;
		case ie_GetRiderPos:
			onEventRiderPos();
			break;
		case ie_GetNowOrders3:
			onEventOrderGet();
			break;
		case ie_OrderCancel:
			onEventOrderCancel(msg);
			break;
		case EXCEPTION:
			hideProgress();
			break;
		default:
			break;
		}
	}

	/**
	 * A reply of "0" means the cancel failed. Any other reply resets the layout and marks the
	 * local state as 0 before the next order-state update arrives.
	 */
	private void onEventOrderCancel(Message msg) {
		hideProgress();
		if (msg.obj.toString().equals("0") == false) {
			onClearCallType();
			m_data_mgr.m_obj_order_state.State = 0;
			Toast.makeText(this, R.string.alert_status_order_cancel, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, R.string.alert_status_order_cancel_fail, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Acts only on a cached location whose server coordinates are both nonzero. It disables
	 * ordering until the login reply triggered by onCurLocation re-enables it.
	 */
	private void onEventLocationAddress() {
		if (m_data_mgr.Locate.itemLocate.getLocation() != null) {
			int lat = m_data_mgr.Locate.itemLocate.getServerLat();
			int lon = m_data_mgr.Locate.itemLocate.getServerLng();
			if (lat != 0 && lon != 0) {
				m_flag_btn_order_request = false;
				onCurLocation();
			}
		}
	}
	
	// http->
	// return value 
	public void onEventRequestInfo(Message msg){
		// msg.args1: return value. if it's false, occured error
		if(msg.arg1 == 1){
			// Stores the start address with the current centre in the local database unless a row
			// for that address text already exists (the lookup returns "").
			if (m_app_mgr.m_db_open_helper.getFindColumn(m_tv_order_start_point.getText().toString()).equals("") == true) {
				m_app_mgr.m_db_open_helper.insertColumn(m_cur_lat + "",m_cur_lng+"",m_tv_order_start_point.getText().toString()  );
			}
			// Success path: vibrates for one second and shows a dialog that can't be dismissed
			// without OK. OK fetches current orders with m_flag_order_insert set, so
			// onEventOrderGet starts the order-check service.
			Vibrator vibe = (Vibrator)(getSystemService(Context.VIBRATOR_SERVICE));
			vibe.vibrate(1000);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.alert_title);
			builder.setMessage(getText(R.string.alert_request_msg));
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					showProgress();
					m_flag_order_insert = true;
					m_app_mgr.m_http_mgr.send(Procedure.ie_GetNowOrders3, true, 
							"appcode="  + AppManager.APP_CODE,
							"customerid="  + m_app_mgr.m_customer_id);
				}
			});
			builder.show();	
		}else{
			// Failure path: onClearCallType re-enables the button that onNotOrder disabled.
			Toast.makeText(this, R.string.label_order_request_fail, Toast.LENGTH_SHORT).show();
			onClearCallType();
		}
	}
	
	/**
	 * 로그인 했을 때 메시지를 받는다
	 */
	private void onEventLogin() {
		// Copies company, phone and customer id from the login reply into the app manager, falling
		// back to the screen title when the company name is empty. Ordering is enabled either way;
		// a coid of 0 is rejected later in onClick.
		if(m_data_mgr.m_obj_login.coid == 0)
		{
			m_flag_btn_order_request = true;
			hideProgress();
		}
		m_flag_btn_order_request = true;
		m_app_mgr.m_coid = m_data_mgr.m_obj_login.coid;
		m_app_mgr.m_str_call_num = m_data_mgr.m_obj_login.co_tel;
		m_app_mgr.m_customer_id = m_data_mgr.m_obj_login.customer_id;
		if(!m_data_mgr.m_obj_login.co_name.equals(""))
		{
			m_app_mgr.m_str_co_name = m_data_mgr.m_obj_login.co_name;
		}else{
			m_app_mgr.m_str_co_name = getText(R.string.title_order_request).toString();
		}
		m_tv_order_type.setText(m_app_mgr.m_str_co_name);
		
		// An uncertified number, with the phone check flag set, goes to phone setup. Otherwise, if
		// the centre is known and there is no order, the map is cleared and nearby riders are
		// requested; the reply is drawn by onEventRiderPos.
		if (m_data_mgr.m_obj_login.is_certification == false && m_app_mgr.m_flag_check_phone == true) {
			m_app_mgr.m_flag_set_phone = false;
			Intent intent = new Intent(this, ActivitySetPhone1.class);
			startActivity(intent);
		} else {
			m_app_mgr.m_flag_check_phone = true;
			if (m_cur_lng != 0 
					&& m_cur_lat != 0 
					&& m_data_mgr.m_obj_order_state.State == 0) {
				m_google_map.clear();
				m_flag_send_rider_pos = true;
				m_app_mgr.m_http_mgr.send(Procedure.ie_GetRiderPos, true, 
						"CustomerID=" + m_data_mgr.m_obj_login.customer_id, 
						"Xpos=" + m_app_mgr.getServerLocation(m_cur_lng),
						"Ypos=" + m_app_mgr.getServerLocation(m_cur_lat));
			}
		}
	}	

	/**
	 * Adds one taxi marker per rider in the reply, onto the map cleared in onEventLogin. Each
	 * snippet holds the estimated minutes from the rider to the current centre.
	 */
	private void onEventRiderPos() {
		for (int i=0; i<m_data_mgr.m_obj_rider_pos.getList().size(); ++i) {
			Location _my_loc = new Location("");
			Location _rider_loc = new Location("");
			_my_loc.setLatitude(m_cur_lat);
			_my_loc.setLongitude(m_cur_lng);
			_rider_loc.setLatitude(m_app_mgr.getServerLocation(m_data_mgr.m_obj_rider_pos.getList().get(i).y_pos));
			_rider_loc.setLongitude(m_app_mgr.getServerLocation(m_data_mgr.m_obj_rider_pos.getList().get(i).x_pos));
			int _distance = (int) _my_loc.distanceTo(_rider_loc);
			
			// Same estimate as the order-state screen. For 30000 m, _time is 1.5, _hour is 1,
			// _minute is 30 and _remaining is 60 + 30 = 90.
			float _time = (float) (_distance / 20000.0);
			int _hour = (int) _time;
			int _hour_to_minute = _hour * 60;
			int _minute = (int) ((_time - _hour) * 60);
			int _remaining = _minute + _hour_to_minute;
			
			LatLng _latlng = new LatLng(m_app_mgr.getServerLocation(m_data_mgr.m_obj_rider_pos.getList().get(i).y_pos), 
					m_app_mgr.getServerLocation(m_data_mgr.m_obj_rider_pos.getList().get(i).x_pos));
			MarkerOptions _opt_marker = new MarkerOptions();
			_opt_marker.position(_latlng);
			_opt_marker.title(m_data_mgr.m_obj_rider_pos.getList().get(i).car_number);
			_opt_marker.snippet(String.format("%dminute.", _remaining));
			_opt_marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_taxi));
			m_google_map.addMarker(_opt_marker);
		}
		m_flag_send_rider_pos = false;
	}

	/**
	 * Every current-order reply redraws the order state; only the first reply after a confirmed
	 * order also restarts the order-check service and hides the progress indicator.
	 */
	private void onEventOrderGet() {
		if (m_flag_order_insert == true) {
			m_flag_order_insert = false;
			// The string must equal the service's fully qualified class name for the match in
			// isServiceRunning to succeed. A running service is stopped first so it starts fresh.
			if(isServiceRunning("com.calsavan.service.LongThanhOrderCheckService") == true)
			{
				stopService(new Intent(this,LongThanhOrderCheckService.class));
				startService(new Intent(this,LongThanhOrderCheckService.class));
			}else{
				startService(new Intent(this,LongThanhOrderCheckService.class));
			}
			hideProgress();
		}
		onOrderState();
	}
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId())
		{
		case R.id.lay_order_start_point:
			Intent searchIntent = new Intent(this, ActivitySearch.class);
			startActivityForResult(searchIntent, REQUEST_ADDRESS_SEARCH);
			break;
		case R.id.iv_order_cur_location:
			moveMapMyPoint(false);
			break;
		case R.id.tv_order_carnum:
			onRiderCall();
			break;
		case R.id.btn_order_request:
			// Ordering needs a login reply (flag set) and a nonzero company id; either missing
			// gives the same failure toast.
			if (m_flag_btn_order_request == true) {
				if(m_data_mgr.m_obj_login.coid == 0)
				{
					Toast.makeText(this, R.string.alert_request_fail, Toast.LENGTH_SHORT).show();
				}else{
					onOrderRequest();
				}
			} else {
				Toast.makeText(this, R.string.alert_request_fail, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			super.onClick(v);
			break;
		}
	}
	
	/**
	 * Dials the number in the car-number label, but only for States 3 and 4 with a non-empty
	 * label. ACTION_CALL places the call directly, which needs the phone-call permission.
	 */
	private void onRiderCall() {
		if ((m_data_mgr.m_obj_order_state.State == 3 
				|| m_data_mgr.m_obj_order_state.State == 4)== true 
				&& m_tv_order_car_num.getText().equals("") == false) {
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + m_tv_order_car_num.getText()));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
	
	/**
	 * Opens the order confirmation dialog with the current start address; the result returns as
	 * DIALOG_REQUEST_CODE.
	 */
	private void onOrderCheck() {
		m_order_check = false;
		Intent intent = new Intent(this, DialogRequest.class);
		intent.putExtra("START_POINT", m_set_smemo);
		startActivityForResult(intent, DIALOG_REQUEST_CODE);
	}
	
	/**
	 * With no order, opens the confirmation dialog; with State 2, asks to cancel. Here the
	 * negative button (OK) sends ie_OrderCancel and the positive one just closes. Other states do
	 * nothing.
	 */
	private void onOrderRequest() {
		if (m_data_mgr.m_obj_order_state.State == 0) {
			if (m_order_check == true) {
				onOrderCheck();
			}
		} else if (m_data_mgr.m_obj_order_state.State == 2) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.alert_status_order_cancel_title);
			alert.setCancelable(false);
			alert.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
			alert.setMessage(R.string.alert_status_order_cancel_body); 
			alert.setNegativeButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					showProgress();
					m_app_mgr.m_http_mgr.send(Procedure.ie_OrderCancel, true, 
							"_order_id=" + m_data_mgr.m_obj_order_state.OrderID,
							"_customer_id=" + m_app_mgr.m_customer_id);
				}
			});
			alert.setPositiveButton(R.string.label_app_exit_btn_cancel, null);
			alert.show();
		}
	}
	
	/**
	 * Reads the camera centre again at send time. If either converted coordinate is 0, the order
	 * isn't sent and a location-failure toast appears instead.
	 */
	private void onSendOrderMessage() {
		m_cur_lat = m_google_map.getCameraPosition().target.latitude;
		m_cur_lng = m_google_map.getCameraPosition().target.longitude;
		int _lng = m_app_mgr.getServerLocation(m_cur_lng);
		int _lat = m_app_mgr.getServerLocation(m_cur_lat);
		if(_lng != 0 && _lat != 0)
		{
			showProgress();
			int nRtype = m_sp_any_car.getSelectedItemPosition();
			// Disables the button before the request so a second tap can't send a duplicate order.
			onNotOrder();
			m_app_mgr.m_http_mgr.send(Procedure.ie_OrderInsert6, true, 
					"coid=" + m_app_mgr.m_coid,
					"customerid=" + m_app_mgr.m_customer_id,
					"phone=" + m_app_mgr.m_str_num,
					"xpos=" + _lng, 
					"ypos=" + _lat,
					"smemo=" + m_set_smemo,
					"dmemo=" + m_str_destination,
					"gpstype=" + m_app_mgr.m_img_location_type,
					"gpsacc=" + m_app_mgr.m_acc,
					"callcount=" + 1,
					"RType=" + nRtype,
					"phoneType=" + "Android");
		}else{
			Toast.makeText(this, R.string.toast_location_fail, Toast.LENGTH_SHORT).show();
		}
	}
	
	// =====================================================================
	// 각 종 설정
	// =====================================================================
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than OK (for example, the confirmation dialog being cancelled) re-arms
		// m_order_check. An OK result with an unknown request code returns without calling super.
		if (resultCode != RESULT_OK) {
			m_order_check = true;
		} else {
			switch (requestCode) {
			case DIALOG_REQUEST_CODE: 
				m_order_check = true;
				// The confirmation dialog may return an edited start memo, which replaces the
				// geocoded one before sending.
				m_set_smemo = data.getStringExtra("SMEMO");
				onSendOrderMessage();
				break;
			case REQUEST_ADDRESS_SEARCH:
				onRequestSetAddress(data);
				break;
			case REQUEST_CHECK_SETTINGS:
				LocationSettingsStates.fromIntent(data);
				switch (resultCode) {
				case RESULT_OK:
					break;
				case RESULT_CANCELED:
					break;
				default:
					break;
				}
				break;
			default:
				return;

			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Moves the camera to the searched point and shows its name. The type is set to 3 because the
	 * point wasn't a device fix. The camera move also fires onCameraChange, whose geocode reply
	 * through mEventHandler sets m_set_smemo and the label.
	 */
	private void onRequestSetAddress(Intent data) {
		int nlat = data.getIntExtra("YPOS", 0);
		int nlon = data.getIntExtra("XPOS", 0);
		double lat = Util.getLatitude(nlat);
		double lon = Util.getLongitude(nlon);
		String smemo = data.getStringExtra("SMEMO");
		LatLng latlng = new LatLng(lat, lon);
		CameraPosition cp = new CameraPosition.Builder().target(latlng).zoom(15).build();
		m_google_map.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
		m_app_mgr.m_img_location_type = 3;
		m_tv_order_start_point.setText(smemo);
	}

	@Override
	public void onConnectionSuspended(int arg0) {
		
	}

	@Override
	public void onConnected(Bundle arg0) {
		
	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
		
	}
	
	/**
	 * When bUser is true, the location comes from Locate.getLocation(); when false, from the
	 * cached itemLocate, and only then is the fix type updated. With location services off, it
	 * shows a toast and nothing moves.
	 */
	public void moveMapMyPoint(boolean bUser) {
		ItemLocate item;
		if(bUser)
		{
			item = m_data_mgr.Locate.getLocation();
		}else{
			item = m_data_mgr.Locate.itemLocate;
		}
		
		if(!Util.isLocationEnable(this))
		{
			Toast.makeText(this, R.string.toast_location_fail, Toast.LENGTH_SHORT).show();
		}else{
			if (item.getLocation() != null) {

				double lat = item.getLocation().getLatitude();
				double lon = item.getLocation().getLongitude();

				m_app_mgr.m_http_mgr.send(Procedure.ie_GetCustomerLogin2, true, 
						"GroupID=" + m_app_mgr.m_group_id,
						"CHP=" + m_app_mgr.m_str_num,
						"XPOS=" +item.getServerLng(),
						"YPOS=" + item.getServerLat());

				LatLng latlng = new LatLng(lat, lon);
				CameraPosition cp = new CameraPosition.Builder().target(latlng).zoom(15).build();
				m_google_map.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
				if(!bUser)
				{
					if (m_data_mgr.Locate.itemLocate.getType() == DataLocate.Type.Network) {
						m_app_mgr.m_img_location_type = 2;
					} else if (m_data_mgr.Locate.itemLocate.getType() == DataLocate.Type.Gps) {
						m_app_mgr.m_img_location_type = 1;
					} else {
						m_app_mgr.m_img_location_type = 3;
					}
				}
			}
		}
	}
	
	
	/**
	 * Receives reverse-geocode results on the thread that created it, here the UI thread. An empty
	 * address is ignored, so the last known start address stays shown.
	 */
	private Handler mEventHandler = new Handler() {
        public void handleMessage(Message msg) {
        	if (msg.obj.toString().equals("") == false) {
        		m_set_smemo = msg.obj.toString();
        		m_tv_order_start_point.setText(m_set_smemo);
        	}
        }
    };
}
