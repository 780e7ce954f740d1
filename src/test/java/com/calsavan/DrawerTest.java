/*
 * Checks the drawer rows, the drawer header, the settings screen and the broadcast that opens a
 * named screen. Each drawer test starts from a logged-in order screen. Calls leave the app as
 * ACTION_CALL intents, which hostStep files in m_outside instead of running.
 */
package com.calsavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calsavan.longthanh.ActivityCompanyInfo;
import com.calsavan.longthanh.ActivityHistory;
import com.calsavan.longthanh.ActivityOrder;
import com.calsavan.longthanh.ActivitySetPhone1;
import com.calsavan.longthanh.ActivitySetting;
import com.calsavan.longthanh.R;
import com.calsavan.receiver.ActivityChangeReceiver;

import org.junit.Test;

/** Jobs 10, 11, 16 and 20: company info, the drawer and header, the settings screen, the broadcast. */
public class DrawerTest extends AppTestBase {
	/**
	 * Clicks without a row view, so the listener receives only the position and the id, both set
	 * to the row index.
	 */
	private static void drawerRow(Activity a, int position) {
		((ListView) a.findViewById(R.id.drawer_list)).performItemClick(null, position, position);
	}

	private String lastCall() {
		// The host step must run first so the intent started by the click has been moved into
		// m_outside; the last entry is then the newest call.
		hostStep();
		Intent i = m_outside.get(m_outside.size() - 1);
		assertEquals(Intent.ACTION_CALL, i.getAction());
		return i.getData().toString();
	}

	@Test
	public void companyInfoShowsLoginCompanyAndCallsIt() throws Exception {
		drawerRow(loginToOrder("0900000401"), 0);
		assertTrue(runUntil(() -> top() instanceof ActivityCompanyInfo));
		Activity info = top();
		// The name and number come from the company returned at login.
		assertEquals("Long Thanh Taxi", ((TextView) info.findViewById(R.id.tv_company_connect_name)).getText().toString());
		TextView num = info.findViewById(R.id.tv_company_connect_num);
		assertEquals("02436123456", num.getText().toString());
		num.performClick();
		assertEquals("tel:02436123456", lastCall());
	}

	@Test
	public void drawerRowsHomeAndPhoneNumber() throws Exception {
		ActivityOrder order = loginToOrder("0900000402");
		drawerRow(order, 2);
		// Row 2 dials straight away without opening a screen, using the same number the info
		// screen shows.
		assertEquals("tel:02436123456", lastCall());
		drawerRow(order, 1);
		assertTrue(runUntil(() -> top() instanceof ActivityHistory));
		Activity history = top();
		assertEquals("0900000402", ((TextView) history.findViewById(R.id.tv_slide_phone_number)).getText().toString());

		history.findViewById(R.id.lay_main_home).performClick();
		// Home brings back the very same order instance, so the order screen stayed on the stack
		// beneath history instead of being created again.
		assertTrue(runUntil(() -> top() == order));

		order.findViewById(R.id.tv_slide_phone_number).performClick();
		assertTrue(runUntil(() -> top() instanceof ActivitySetPhone1));
		// When opened from the header, the phone screen shows its back control.
		assertEquals(View.VISIBLE, top().findViewById(R.id.lay_sub_back).getVisibility());
	}

	@Test
	public void languageSpinnerReopensOrderScreenInThatLanguage() throws Exception {
		drawerRow(loginToOrder("0900000403"), 1);
		assertTrue(runUntil(() -> top() instanceof ActivityHistory));
		Activity history = top();
		((Spinner) history.findViewById(R.id.sp_slide_menu_type)).setSelection(0);
		// Choosing spinner entry 0 closes history and opens a new order screen whose request
		// button shows the text of the chosen language.
		assertTrue(runUntil(() -> history.isDestroyed() && top() instanceof ActivityOrder));
		assertEquals("GỌI XE", ((TextView) top().findViewById(R.id.btn_order_request)).getText().toString());
	}

	@Test
	public void settingsScreenOpensWithHeaderAndDrawer() {
		Activity s = launch(ActivitySetting.class);
		assertEquals(app().getString(R.string.title_setting), ((TextView) s.findViewById(R.id.tv_order_type)).getText().toString());
		assertNotNull(s.findViewById(R.id.left_drawer));
	}

	@Test
	public void broadcastOpensTheScreenItNames() {
		Intent i = new Intent(app(), ActivityChangeReceiver.class);
		i.putExtra(ActivityChangeReceiver.KEY_CLASS, ActivitySetting.class);
		// The screen class travels as a serializable extra and the flag as an int extra; the
		// receiver starts the class it is given.
		i.putExtra(ActivityChangeReceiver.KEY_FLAG, Intent.FLAG_ACTIVITY_NEW_TASK);
		app().sendBroadcast(i);
		assertTrue(runUntil(() -> top() instanceof ActivitySetting));
	}
}
