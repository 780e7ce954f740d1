/*
 * Checks the order history screen against orders created on the local server for the logged-in
 * customer. pastOrder places an order and moves it to a final state with a timestamp. The month
 * tabs then filter which of those orders the list shows.
 */
package com.calsavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calsavan.longthanh.ActivityHistory;
import com.calsavan.longthanh.ActivityOrder;
import com.calsavan.longthanh.R;
import com.calsavan.manager.AppManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Job 9: the order history, opened from the drawer. */
public class HistoryTest extends AppTestBase {
	/** An order the customer placed earlier, moved on by the dispatcher to its end state. */
	private static void pastOrder(int customer, int state, Calendar when) throws Exception {
		String r = get("?proc=ie_OrderInsert6&coid=11&customerid=" + customer + "&xpos=105850000&ypos=21030000&smemo=Van%20Mieu");
		// The order number is cut out of the reply text with a regex, not parsed as JSON.
		int id = Integer.parseInt(r.replaceAll(".*\"Order\":\"(\\d+)\".*", "$1"));
		// An order bound for state 6 is first moved through state 3; any other state is set in one
		// step.
		if (state == 6) dispatch(id, 3, null);
		dispatch(id, state, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(when.getTime()));
	}

	private ActivityHistory openHistory(ActivityOrder order) {
		((ListView) order.findViewById(R.id.drawer_list)).performItemClick(null, 1, 1);
		assertTrue(runUntil(() -> top() instanceof ActivityHistory));
		return (ActivityHistory) top();
	}

	private static ListView list(ActivityHistory h) {
		return h.findViewById(R.id.lv_history_list);
	}

	private static View row(ActivityHistory h, int i) {
		// Asks the adapter for a fresh row with no view to recycle, so each call builds a new view
		// from the current data.
		return list(h).getAdapter().getView(i, null, list(h));
	}

	/**
	 * Overloads the inherited text helper so it reads from a row instead of an activity.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void monthTabsListFinishedAndCancelledOrders() throws Exception {
		ActivityOrder order = loginToOrder("0900000301");
		int customer = AppManager.getInstance().m_customer_id;
		Calendar now = Calendar.getInstance();
		pastOrder(customer, 6, now);
		Calendar twoBack = Calendar.getInstance();
		twoBack.add(Calendar.MONTH, -2);
		pastOrder(customer, 7, twoBack);

		ActivityHistory h = openHistory(order);
		// The list opens on the current month, so only the order placed now shows, not the one
		// from two months back.
		assertTrue(runUntil(() -> list(h).getAdapter().getCount() == 1));
		View done = row(h, 0);
		assertEquals(app().getString(R.string.order_state_06), text(done, R.id.tv_res_state));
		assertEquals(R.drawable.bg_top_round_06, shadowOf(done.findViewById(R.id.lay_res_state_color).getBackground()).getCreatedFromResId());
		assertEquals("Van Mieu", text(done, R.id.tv_res_smemo));
		// The detail toggle flips the row to the rider and back.
		done.findViewById(R.id.tv_toggle_detail).performClick();
		// With details shown, the memo field holds digits, a space and non-digits, and the start
		// field holds the rider name label.
		assertTrue(text(done, R.id.tv_res_smemo).matches("\\d+ \\D+"));
		assertEquals(app().getString(R.string.list_item_rider_name), text(done, R.id.tv_start_point));
		done.findViewById(R.id.tv_toggle_detail).performClick();
		assertEquals("Van Mieu", text(done, R.id.tv_res_smemo));

		// Tab 00 is two months back, 01 is one month back and 02 is the current month, as the two
		// placed orders show.
		h.findViewById(R.id.btn_history_date_00).performClick();
		assertTrue(runUntil(() -> list(h).getAdapter().getCount() == 1
				&& text(row(h, 0), R.id.tv_res_state).equals(app().getString(R.string.order_state_07))));
		View cancelled = row(h, 0);
		assertEquals(R.drawable.bg_top_round_07, shadowOf(cancelled.findViewById(R.id.lay_res_state_color).getBackground()).getCreatedFromResId());
		// A cancelled row has no detail toggle.
		assertEquals(View.GONE, cancelled.findViewById(R.id.tv_toggle_detail).getVisibility());

		h.findViewById(R.id.btn_history_date_01).performClick();
		assertTrue(runUntil(() -> list(h).getAdapter().getCount() == 0));
		assertEquals(View.VISIBLE, h.findViewById(R.id.tv_history_empty).getVisibility());

		h.findViewById(R.id.btn_history_date_02).performClick();
		assertTrue(runUntil(() -> list(h).getAdapter().getCount() == 1));
		pastOrder(customer, 6, now);
		// Refresh reloads the current tab and picks up the order placed after the list was filled.
		h.findViewById(R.id.btn_history_refresh).performClick();
		assertTrue(runUntil(() -> list(h).getAdapter().getCount() == 2));
	}

	@Test
	public void serverErrorShowsToast() throws Exception {
		ActivityHistory h = openHistory(loginToOrder("0900000302"));
		assertTrue(runUntil(() -> !h.isFinishing() && ShadowToast.shownToastCount() == 0));
		SERVER.stop();
		try {
			h.findViewById(R.id.btn_history_refresh).performClick();
			// This allows 40 s, more than the default 30, because the request must fail before the
			// toast can show.
			assertTrue(runUntil(() -> app().getString(R.string.alert_network_msg).equals(ShadowToast.getTextOfLatestToast()), 40000));
		} finally {
			// The server is restarted on the same port even when the assertion fails, because
			// every later test reaches it through PORT.
			SERVER.start(PORT);
		}
	}
}
