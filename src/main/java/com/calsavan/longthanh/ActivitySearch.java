/*
 * Lists saved favourite locations from the local DB and lets the user replace them with
 * address-search results. A search goes from onClick to onMapSearch, which sends
 * PROC_LOCATION_SEARCH through the HTTP manager; the reply arrives in onReceiveEvent, and
 * onEventSearch copies m_data_mgr's address list into the adapter. The shared flag m_is_favorites
 * records whether the list holds DB rows or search results, and the adapter reads it to show or
 * hide delete buttons. Choosing a row confirms in a dialog, bumps its use count and returns XPOS,
 * YPOS and SMEMO to the caller with RESULT_OK.
 */
package com.calsavan.longthanh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsavan.adapter.MyArrayAdapter;
import com.calsavan.common.Util;
import com.calsavan.http.Procedure;
import com.calsavan.manager.AppManager;
import com.calsavan.obj.objFavoritesLocation;
import com.calsavan.service.LocationFindGoogle;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/*----------------------------------------------------------
 *  즐겨찾기 정보를 DB에서 가져와 List로 표시하고 선택시 해당 메뉴로 Return 하는 클래스
 *----------------------------------------------------------*/
public class ActivitySearch extends BaseActivity implements View.OnClickListener {
	// Layout
	private ListItemAdapter m_list_adapter = null;
	private ListView m_lv_search = null;
	private TextView m_tv_empty = null;
	private EditText m_et_search = null;
	private TextView m_tv_sub_title = null;
	/**
	 * Public because ListItemAdapter reads it: true while the list holds DB rows, false while it
	 * holds search results.
	 */
	public boolean m_is_favorites = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.screen_search);

		onInit();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	//----------------------------------------------------------
	//  화면초기화
	//----------------------------------------------------------
	private void onInit() {

		m_tv_empty = findViewById(R.id.tv_search_empty);
		m_et_search = findViewById(R.id.et_search);
		m_tv_sub_title = findViewById(R.id.tv_sub_title);

		// The adapter casts its context to ActivitySearch, so it must be built with this activity.
		m_list_adapter = new ListItemAdapter(this, m_app_mgr);
		m_lv_search = findViewById(R.id.lv_search);
		m_lv_search.setAdapter(m_list_adapter);
		// The empty-state text is shown whenever the adapter holds no items.
		m_lv_search.setEmptyView(m_tv_empty);


		findViewById(R.id.iv_location_type).setOnClickListener(this);
		findViewById(R.id.lay_sub_back).setOnClickListener(this);

		m_et_search.addTextChangedListener(textWatcher);

		m_tv_sub_title.setText(m_app_mgr.m_str_co_name);

		// The screen opens showing the favourites.
		doWhileCursorToArray();
	}

	//----------------------------------------------------------
	//  DB에서 즐겨찾기 정보를 가져와 List에 추가하는 함수
	//----------------------------------------------------------
	public void doWhileCursorToArray() {

		// Set before refilling so getView shows delete buttons on the reloaded rows.
		m_is_favorites = true;

		// Clearing first makes each reload replace the list rather than append duplicates.
		m_list_adapter.clear();

		for(objFavoritesLocation favoritesLocation : m_app_mgr.m_db_open_helper.getItems()) {
			m_list_adapter.add(favoritesLocation);
		}

		m_list_adapter.notifyDataSetChanged();
	}

	//----------------------------------------------------------
	// 위치검색 버튼 및 뒤로가기 버튼 클릭 처리
	//----------------------------------------------------------
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 위치 검색
			case R.id.iv_location_type:
				onMapSearch(m_et_search.getText().toString());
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
	// 위치검색어를 입력했을 때 처리(검색어로 주소 검색 요청)
	//----------------------------------------------------------
	private void onMapSearch(String address) {

		try {
			// On an encoding failure the raw text is kept and used unchanged.
			address = URLEncoder.encode(address, "UTF-8");

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// The built URL has at least two '=' (address= and key=), so urlEncode's split yields
		// three or more parts and returns the string unchanged.
		String s = urlEncode(LocationFindGoogle.GEOCODE_URL + "?address="+address+"&key=YOUR_API_KEY");

		URL u;
		try {
			// Replaces any spaces still left with %20 before parsing the URL.
			s = s.replace(" ", "%20");
			u = new URL(s);
			// Progress is shown only once the URL parses; onEventSearch hides it. A malformed URL
			// sends nothing.
			showProgress();
			// The reply comes back later through onReceiveEvent.
			m_app_mgr.m_http_mgr.send(Procedure.PROC_LOCATION_SEARCH, new URL[]{u});

		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * '='가 하나뿐일 때 '=' 뒤의 값을 URL 인코딩
	 */
	private String urlEncode(String param){
		// Example: "q=a b" splits into ["q","a b"] and becomes "q=a+b". Input with no '=' or with
		// several '=' is returned as is.
		String[] datas = param.split("=");
		if(datas.length == 2){
			try {
				param = datas[0] + "=" + URLEncoder.encode(new String(datas[1].getBytes("UTF-8")));
			} catch (UnsupportedEncodingException e) {
			}
		}

		return param;
	}
	//----------------------------------------------------------
	// 검색 요청 후 응답을 수신했을 때 실행한다.
	//----------------------------------------------------------
	@Override
	public void onReceiveEvent(Message msg, Procedure proc) {
		// Replies for any other procedure are ignored.
		switch (proc) {
			case PROC_LOCATION_SEARCH:
				onEventSearch();
				break;
			default:
				break;
		}
	}
	//----------------------------------------------------------
	// 검색을 성공적으로 수신완료 후 검색된 자료를 리스트에 추가하고 표시한다.
	//----------------------------------------------------------
	private void onEventSearch() {

		// Hides the progress shown by onMapSearch.
		hideProgress();

		// On an empty result the current list is kept and only a toast is shown.
		if (m_data_mgr.m_obj_map_address.getList().size() == 0) {
			Toast.makeText(this, this.getText(R.string.empty_list), Toast.LENGTH_SHORT).show();
		} else {
			// Search results can't be deleted, so the flag is cleared to hide delete buttons.
			m_is_favorites = false;

			m_list_adapter.clear();

			for (int i = 0; i < m_data_mgr.m_obj_map_address.getList().size(); i++) {
				objFavoritesLocation item = new objFavoritesLocation();

				item.m_favorites_address = m_data_mgr.m_obj_map_address.getList().get(i).formatted_address;
				// Coordinates are stored as strings, matching DB rows, because selection parses
				// them back with parseDouble.
				item.m_favorites_lat = ""+m_data_mgr.m_obj_map_address.getList().get(i).lat;
				item.m_favorites_lon = ""+m_data_mgr.m_obj_map_address.getList().get(i).lng;

				m_list_adapter.add(item);
			}
			m_list_adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Holds a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	private static class ViewItem {
		//  xml id list 4개
		LinearLayout m_lay_Item;
		TextView  m_tv_favorites_reservation;
		LinearLayout m_btn_choice;
		Button m_btn_delete;
	}

	// ListView adapter
	private static class ListItemAdapter extends MyArrayAdapter<objFavoritesLocation> {
		ActivitySearch m_context;
		AppManager m_app_mgr;

		public ListItemAdapter(Context context, AppManager _app_mgr) {
			super(context);
			m_context = (ActivitySearch) context;
			m_app_mgr = _app_mgr;
		}

		//----------------------------------------------------------
		// 리스트 세팅 값 가져오기
		//----------------------------------------------------------
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewItem vItem;

			// Inflates only when no recycled row is offered.
			if (convertView == null) {
				convertView = getInflater().inflate(R.layout.list_item_favorites, parent, false);
				vItem = new ViewItem();

				vItem.m_lay_Item = convertView.findViewById(R.id.lay_favorites_item);
				vItem.m_tv_favorites_reservation = convertView.findViewById(R.id.tv_favorites_reservation);
				vItem.m_btn_choice = convertView.findViewById(R.id.lay_favorites_choice);
				vItem.m_btn_delete = convertView.findViewById(R.id.btn_favorites_delete);

				convertView.setTag(vItem);
			} else {
				vItem = (ViewItem) convertView.getTag();
			}

			objFavoritesLocation item = getItem(position);

			// Final copies let each listener act on this position's item even after the row view
			// is reused.
			final int _id = item.m_id;
			final String address = item.m_favorites_address;
			final String lat = item.m_favorites_lat;
			final String lon = item.m_favorites_lon;
			final int count = item.m_favorites_count;

			vItem.m_tv_favorites_reservation.setText(address);
			// A recycled row may be one that a delete hid.
			vItem.m_lay_Item.setVisibility(View.VISIBLE);

			// Delete buttons appear only for DB rows.
			if(m_context.m_is_favorites){
				vItem.m_btn_delete.setVisibility(View.VISIBLE);
			}else{
				vItem.m_btn_delete.setVisibility(View.GONE);
			}

			//----------------------------------------------------------
			// 삭제버튼 클릭 시 즐겨찾기 DB삭제
			//----------------------------------------------------------
			vItem.m_btn_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletes the row by its DB id, then reloads the whole list from the DB, which
					// also sets m_is_favorites back to true.
					m_context.m_app_mgr.m_db_open_helper.deleteColumn(_id);
					vItem.m_lay_Item.setVisibility(View.GONE);

					m_context.doWhileCursorToArray(); //즐겨찾기 리스트 새로고침
				}
			});
			//----------------------------------------------------------
			// 리스트 클릭 시 선택한 위치 데이터 전달 후 종료
			//----------------------------------------------------------
			vItem.m_btn_choice.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The negative button, labelled OK, performs the selection; the positive one,
					// labelled cancel, only dismisses.
					AlertDialog.Builder alert = new AlertDialog.Builder(m_context);
					alert.setTitle(R.string.alert_title);
					alert.setMessage(m_context.getText(R.string.alert_request_alert) + "\n("+address+")");
					alert.setNegativeButton(R.string.alert_ok, new DialogInterface.OnClickListener() { // 확인
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Stores the use count plus one, e.g. 3 becomes 4.
							m_context.m_app_mgr.m_db_open_helper.updateCountColumn(_id, count+1);

							// parseDouble throws NumberFormatException if the stored string is not
							// numeric.
							double location_lon = Double.parseDouble(lon);
							int m_lon = Util.getLongitude(location_lon);

							double location_lat = Double.parseDouble(lat);
							int m_lat = Util.getLatitude(location_lat);

							Intent i = new Intent();
							i.putExtra("XPOS", m_lon);
							i.putExtra("YPOS", m_lat);
							i.putExtra("SMEMO", address);

							// Hands the chosen position back to the activity that started this one
							// for a result, then closes.
							m_context.setResult(Activity.RESULT_OK, i);

							m_context.finish();
						}
					});
					alert.setPositiveButton(R.string.label_app_exit_btn_cancel, null);
					alert.show();
				}
			});

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the item id.
			return position;
		}

	}

	//검색어를 모두 지우면 즐겨찾기 목록을 다시 표시
	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}
		@Override
		public void afterTextChanged(Editable edit) {
			String s = edit.toString();

			// Only a fully cleared field reloads the favourites; typing alone starts no search.
			if(s.length() == 0){
				doWhileCursorToArray();
			}

		}
	};
}
