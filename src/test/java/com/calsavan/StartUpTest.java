/*
 * Checks the start-up chain that begins at ActivityLoading. It covers asking for a number when
 * none is saved, logging in with a certified and saved number, an open order placed elsewhere
 * being shown and watched, optional and forced updates, a blocked app, and an unreachable server.
 * Tests that need other version rows run inside withServerData, and the server-down test restarts
 * SERVER in a finally block so that later tests still reach it.
 */
package com.calsavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.Process;

import com.calsavan.longthanh.ActivityLoading;
import com.calsavan.longthanh.ActivityOrder;
import com.calsavan.longthanh.ActivitySetPhone1;
import com.calsavan.longthanh.R;
import com.calsavan.manager.AppManager;
import com.calsavan.service.BaseService;
import com.calsavan.service.LongThanhOrderCheckService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Job 1: the start-up chain from the launcher screen. */
public class StartUpTest extends AppTestBase {
	@Test
	public void withoutPhoneNumberAsksForIt() {
		launch(ActivityLoading.class);
		assertTrue(runUntil(() -> top() instanceof ActivitySetPhone1));
	}

	@Test
	public void withPhoneNumberLogsInAndOpensOrderScreen() throws Exception {
		// The number is certified on the server and saved on the device, so loading logs in
		// without asking for it.
		certified("0900000001");
		savePhone("0900000001");
		giveFix(21.0285, 105.8542);
		launch(ActivityLoading.class);
		// Login is done once the order screen is on top and the company id is 11.
		assertTrue(runUntil(() -> top() instanceof ActivityOrder && AppManager.getInstance().m_coid == 11));
		assertTrue(m_services.containsKey(BaseService.class));
		settle(1000);
		// After a second more, the order screen is still on top and nothing has replaced it.
		assertTrue(top() instanceof ActivityOrder);
	}

	@Test
	public void openOrderPlacedElsewhereIsShownAndWatched() throws Exception {
		// No customer id saved on this device: the order was phoned in, and the rider is on the way.
		String rider = dispatch(earlierOrder("0900000105"), 3, null).replaceAll(".*\"RHPNum\":\"(\\d+)\".*", "$1");
		loginToOrder("0900000105");
		BooleanSupplier shown = () -> top() instanceof ActivityOrder
				&& text(top(), R.id.tv_order_state).equals(app().getString(R.string.order_state_03))
				&& text(top(), R.id.tv_order_carnum).equals(rider);
		assertTrue(runUntil(shown));
		// Lets 25 seconds of polls run, then checks that the state and car number still show.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
		settle(1000);
		assertTrue(shown.getAsBoolean());
		assertTrue(m_services.containsKey(LongThanhOrderCheckService.class));
		// The watch service's preferences hold the customer id under key_id, the same id that
		// AppManager has.
		assertEquals(AppManager.getInstance().m_customer_id, app().getSharedPreferences(LongThanhOrderCheckService.PREFS_NAME, 0)
				.getInt(app().getString(R.string.key_id), 0));
	}

	@Test
	public void newerOptionalVersionOffersTheStoreOrGoesOn() throws Exception {
		certified("0900000102");
		withServerData(new String[] {"version|1.0.0|", "version|1.0.1|"}, server -> {
			savePhone("0900000102");
			launch(ActivityLoading.class);
			assertTrue(runUntil(() -> alertMessage().equals(app().getString(R.string.loading_update_body))));
			// For an optional update, the positive button skips the store and goes on to the order
			// screen.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertTrue(runUntil(() -> top() instanceof ActivityOrder));
		});
	}

	@Test
	public void newerForcedVersionOpensTheStoreAndExits() throws Exception {
		// 1.1 is newer than the installed 1.0.0, though it has fewer parts.
		withServerData(new String[] {"version|1.0.0|1|False|1|0|", "version|1.1|1|False|1|1|"}, server -> {
			savePhone("0900000103");
			launch(ActivityLoading.class);
			assertTrue(runUntil(() -> alertMessage().equals(app().getString(R.string.loading_update_body))));
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			settle(100);
			// For a forced update, the first outgoing intent opens the app's store page and the
			// exit flag is set.
			assertEquals("market://details?id=com.calsavan.longthanh", m_outside.get(0).getData().toString());
			assertTrue(AppManager.getInstance().m_bAppExit);
		});
	}

	@Test
	public void deletedAppIsBlockedAndExits() throws Exception {
		withServerData(new String[] {"version|1.0.0|1|False|", "version|1.0.0|1|True|"}, server -> {
			savePhone("0900000104");
			launch(ActivityLoading.class);
			assertTrue(runUntil(() -> alertMessage().equals(app().getString(R.string.loading_not_connect))));
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// For a blocked app, the alert's positive button kills the process before the order
			// screen opens.
			assertTrue(runUntil(() -> ShadowProcess.wasKilled(Process.myPid())));
			assertFalse(top() instanceof ActivityOrder);
		});
	}

	@Test
	public void serverDownShowsNetworkAlert() throws Exception {
		SERVER.stop();
		try {
			launch(ActivityLoading.class);
			// Waits up to 40 s for the network alert, which takes longer to appear than other
			// screens.
			assertTrue(runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 40000));
			assertEquals(app().getString(R.string.alert_network_msg), alertMessage());
			assertFalse(top() instanceof ActivityOrder);
		} finally {
			// Restarts the server even when an assertion fails, so that later tests can reach it.
			SERVER.start(PORT);
		}
	}
}
