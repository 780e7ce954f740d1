/*
 * Lists the customer's completed orders for one month, chosen with three buttons: the current
 * month and the two before it. Each button press or refresh sets the target year and month fields
 * and then calls sendOrderList, which shows progress and sends an HTTP request. The reply comes
 * back in onReceiveEvent, which redraws the list from the data manager's order collection and
 * hides progress. The inner adapter binds each order to a recycled row and lets the row switch
 * between order details and rider details.
 */
package com.calsavan.longthanh;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsavan.adapter.MyArrayAdapter;
import com.calsavan.http.Procedure;
import com.calsavan.manager.AppManager;
import com.calsavan.obj.objOrderStateDone;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ActivityHistory extends BaseActivity implements View.OnClickListener {

    private ListView m_lv_history = null;
    private ListItemAdapter m_ListAdapter = null;

    /**
     * The year and month sent with the next request; the month is 1-based, so January is 1.
     */
    private int m_update_year = 0;
    private int m_update_month = 0;

    /**
     * Year and month at screen creation, kept so the current-month button returns to them and does
     * not re-read the clock.
     */
    private int m_current_year = 0;
    private int m_current_month = 0;
    /**
     * Shared Calendar used by onInit and onSetDateButton; each use first resets it to now with
     * setTime and then shifts it by months.
     */
    private Calendar c = null;

    private LinearLayout m_lay_date_00 = null, m_lay_date_01 = null, m_lay_date_02 = null;
    private Button m_btn_date_00 = null, m_btn_date_01 = null, m_btn_date_02 = null;

    /*------------------------------------------------------------------------------------------------------
     * Android Events.
     *------------------------------------------------------------------------------------------------------*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_history);
        setBaseCommonControl(getString(R.string.title_order_list));
        onInit();
    }

    private void onInit() {

        c = Calendar.getInstance();

        TextView m_tv_empty = findViewById(R.id.tv_history_empty);
        m_lay_date_00 = findViewById(R.id.lay_history_date_00);
        m_lay_date_01 = findViewById(R.id.lay_history_date_01);
        m_lay_date_02 = findViewById(R.id.lay_history_date_02);

        m_btn_date_00 = findViewById(R.id.btn_history_date_00);
        m_btn_date_01 = findViewById(R.id.btn_history_date_01);
        m_btn_date_02 = findViewById(R.id.btn_history_date_02);

        m_lv_history = findViewById(R.id.lv_history_list);

        // The adapter starts empty, and rows appear only after the first reply reaches onDrawList;
        // until then the empty view is shown.
        m_ListAdapter = new ListItemAdapter(this, m_app_mgr);
        m_lv_history.setAdapter(m_ListAdapter);
        m_lv_history.setEmptyView(m_tv_empty);

        m_current_year = Calendar.getInstance().get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, hence the +1: in March it reads 2 and the stored month
        // becomes 3.
        m_current_month = Calendar.getInstance().get(Calendar.MONTH) + 1;

        m_update_year = m_current_year;
        m_update_month = m_current_month;

        // The buttons show only the month, two digits in brackets, so month 3 renders as "[03]".
        m_btn_date_02.setText(String.format("[%02d]", m_current_month));

        SimpleDateFormat fm = new SimpleDateFormat("[MM]");

        c.setTime(new Date());
        // Calendar.add rolls over the year, so in January the two earlier buttons read "[12]" and
        // "[11]".
        c.add(Calendar.MONTH, -1);
        m_btn_date_01.setText(fm.format(c.getTime()));

        c.add(Calendar.MONTH, -1);
        m_btn_date_00.setText(fm.format(c.getTime()));

        m_btn_date_00.setOnClickListener(this);
        m_btn_date_01.setOnClickListener(this);
        m_btn_date_02.setOnClickListener(this);
        findViewById(R.id.btn_history_refresh).setOnClickListener(this);

        // The first load uses the current year and month set just above.
        sendOrderList();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /*------------------------------------------------------------------------------------------------------
     * Network.
     *------------------------------------------------------------------------------------------------------*/
    public void sendOrderList() {

        // Progress is hidden by onDrawList on success, or by the EXCEPTION branch of
        // onReceiveEvent on failure.
        showProgress();

        // The customer id is read from the login object that the data manager already holds, so
        // this screen relies on a login that finished before it opened.
        m_app_mgr.m_http_mgr.send(Procedure.ie_GetNowOrderStateDone2, true,
                "appcode=" + AppManager.APP_CODE,
                "customerid=" + m_data_mgr.m_obj_login.customer_id,
                "year=" + m_update_year,
                "month=" + m_update_month
        );
    }

    @Override
    public void onReceiveEvent(Message msg, Procedure proc) {
        switch (proc) {
            // By this point the reply is already parsed into the data manager; this step only
            // copies it into the adapter.
            case ie_GetNowOrderStateDone2:
                onDrawList();
                break;
            case EXCEPTION:
                // On a network failure the list keeps the rows it showed before.
                Toast.makeText(this, R.string.alert_network_msg, Toast.LENGTH_SHORT).show();
                hideProgress();
                break;
            default:
                break;
        }
    }

    private void onDrawList() {
        // Clearing first keeps rows from the previously shown month from mixing with the new ones.
        m_ListAdapter.clear();

        for (objOrderStateDone.Item item : m_data_mgr.m_obj_order_state_done.getList()) {
            m_ListAdapter.add(item);
        }

        m_ListAdapter.notifyDataSetChanged();
        hideProgress();
    }

    /*------------------------------------------------------------------------------------------------------
     * CallBack.
     *------------------------------------------------------------------------------------------------------*/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_history_date_00:
                // Offsets are counted from today: -2 is the month two back and -1 is the previous
                // month.
                onSetDateButton(m_lay_date_00, -2);
                break;
            case R.id.btn_history_date_01:
                onSetDateButton(m_lay_date_01, -1);
                break;
            case R.id.btn_history_date_02:
                // The current-month button uses the values stored at creation instead of an offset
                // from now.
                onCurDate();
                break;

            case R.id.btn_history_refresh:
                sendOrderList();
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Resets all three tab backgrounds, highlights the given layout, moves the target year and
     * month by _minus months from today, and reloads. Example: in February with -2, the Calendar
     * lands on December of the year before, so the year drops by one and the month becomes 12.
     */
    private void onSetDateButton(LinearLayout _lay, int _minus) {

        // Background Reset.
        m_lay_date_00.setBackgroundResource(R.drawable.selector_btn_bg_tab2);
        m_lay_date_01.setBackgroundResource(R.drawable.selector_btn_bg_tab2);
        m_lay_date_02.setBackgroundResource(R.drawable.selector_btn_bg_tab2);

        // Starting from now instead of from the last selection means pressing the same button
        // again gives the same month.
        c.setTime(new Date());
        c.add(Calendar.MONTH, _minus);
        m_update_year = c.get(Calendar.YEAR);
        m_update_month = c.get(Calendar.MONTH) + 1;

        _lay.setBackgroundResource(R.drawable.selector_btn_bg_tab);

        sendOrderList();
    }

    /**
     * Leaves the Calendar alone; it restores the stored current year and month, then highlights
     * only the third tab.
     */
    private void onCurDate() {

        m_update_year = m_current_year;
        m_update_month = m_current_month;

        // Background Reset.
        m_lay_date_00.setBackgroundResource(R.drawable.selector_btn_bg_tab2);
        m_lay_date_01.setBackgroundResource(R.drawable.selector_btn_bg_tab2);
        m_lay_date_02.setBackgroundResource(R.drawable.selector_btn_bg_tab);

        sendOrderList();
    }

    /*------------------------------------------------------------------------------------------------------
     * Inner Class.
     *------------------------------------------------------------------------------------------------------*/
    private static class ListItemAdapter extends MyArrayAdapter<objOrderStateDone.Item> {

        ActivityHistory m_context = null;
        AppManager m_app_mgr = null;

        public ListItemAdapter(Context context, AppManager _app_mgr) {
            super(context);

            // The cast means the adapter can only be built with an ActivityHistory context; any
            // other context throws ClassCastException.
            m_context = (ActivityHistory) context;
            m_app_mgr = _app_mgr;
        }

        /**
         * Reuses convertView when one is given and keeps its ViewItem in the view's tag, so the
         * findViewById lookups run only once for each created row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewItem vItem;
            if (convertView == null) {

                convertView = getInflater().inflate(R.layout.list_item_reservation, parent, false);

                vItem = new ViewItem();
                vItem.m_lay_Item = convertView.findViewById(R.id.lay_res_item);
                vItem.m_lay_state_color = convertView.findViewById(R.id.lay_res_state_color);
                vItem.m_tv_order_state = convertView.findViewById(R.id.tv_res_state);
                vItem.m_tv_smemo = convertView.findViewById(R.id.tv_res_smemo);
                vItem.m_tv_time = convertView.findViewById(R.id.tv_res_time);
                vItem.m_tv_toggle_detail = convertView.findViewById(R.id.tv_toggle_detail);

                vItem.m_tv_start_point = convertView.findViewById(R.id.tv_start_point);
                vItem.m_tv_order_time = convertView.findViewById(R.id.tv_order_time);

                convertView.setTag(vItem);
            } else {
                vItem = (ViewItem) convertView.getTag();
            }

            objOrderStateDone.Item item = getItem(position);

            int state = item.State;
            // The values are final so that the click listener created below can capture this
            // position's data.
            final String smemo = item.SMemo;
            final String time = item.CallTime;
            final String rider_name = item.RName;
            final String rider_num = item.RNum;
            final String r_hp_num = item.RHPNum;


            // ITEM
            // A recycled row may have been toggled to rider info; each bind starts on order info.
            vItem.showOrderInfo(smemo, time);
            // Reset together with showOrderInfo, so the first tap on a rebound row always switches
            // it to rider info.
            vItem.m_flag_visible = true;

            // Only states 6 and 7 have a label, colour strip and toggle setting here.
            switch (state) {
                case 6:
                    vItem.m_tv_order_state.setText(R.string.order_state_06);
                    vItem.m_lay_state_color.setBackgroundResource(R.drawable.bg_top_round_06);
                    // State 6 shows the toggle; state 7 hides it, so rider details cannot be
                    // opened for that order.
                    vItem.m_tv_toggle_detail.setVisibility(View.VISIBLE);

                    break;
                case 7:
                    vItem.m_tv_order_state.setText(R.string.order_state_07);
                    vItem.m_lay_state_color.setBackgroundResource(R.drawable.bg_top_round_07);
                    vItem.m_tv_toggle_detail.setVisibility(View.GONE);

                    break;
            }

            // Each bind installs a new listener, replacing the one left on a recycled row.
            vItem.m_tv_toggle_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the flag is true, the row switches to rider info: the labels, the
                    // number plus name, and the phone number. Otherwise it restores the order
                    // origin and time. Every click flips the row's own flag.
                    if (vItem.m_flag_visible) {
                        vItem.m_tv_toggle_detail.setText(R.string.list_item_order_info);

                        vItem.m_tv_start_point.setText(R.string.list_item_rider_name);
                        vItem.m_tv_order_time.setText(R.string.list_item_rider_number);
                        vItem.m_tv_smemo.setText(rider_num + " " + rider_name);
                        vItem.m_tv_time.setText(r_hp_num);

                    } else {
                        vItem.showOrderInfo(smemo, time);
                    }
                    vItem.m_flag_visible = !vItem.m_flag_visible;
                }
            });

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the list position.
            return position;
        }

        /**
         * Holds a row's views and its toggle state; it lives in the row's tag, so it moves with
         * the row when the row is recycled.
         */
        private static class ViewItem {
            LinearLayout m_lay_Item, m_lay_state_color;
            TextView m_tv_order_state,
                    m_tv_smemo,
                    m_tv_time,
                    m_tv_toggle_detail,
                    m_tv_start_point,
                    m_tv_order_time;
            /**
             * True means the row shows order info and the next tap switches it to rider info.
             */
            boolean m_flag_visible = true;

            // The order origin and time with their labels, and the caption that offers rider info.
            void showOrderInfo(String smemo, String time) {
                m_tv_toggle_detail.setText(R.string.list_item_rider_info);

                m_tv_start_point.setText(R.string.list_item_order_origin);
                m_tv_order_time.setText(R.string.list_item_order_date);
                m_tv_smemo.setText(smemo);
                m_tv_time.setText(time);
            }
        }
    }
}
