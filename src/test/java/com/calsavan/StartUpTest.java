package com.calsavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.calsavan.longthanh.ActivityLoading;
import com.calsavan.longthanh.ActivityOrder;
import com.calsavan.longthanh.ActivitySetPhone1;
import com.calsavan.longthanh.R;
import com.calsavan.manager.AppManager;
import com.calsavan.service.BaseService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 1: the start-up chain from the launcher screen. */
public class StartUpTest extends AppTestBase {
	@Test
	public void withoutPhoneNumberAsksForIt() {
		launch(ActivityLoading.class);
		assertTrue(runUntil(() -> top() instanceof ActivitySetPhone1));
	}

	@Test
	public void withPhoneNumberLogsInAndOpensOrderScreen() throws Exception {
		certified("0900000001");
		savePhone("0900000001");
		giveFix(21.0285, 105.8542);
		launch(ActivityLoading.class);
		assertTrue(runUntil(() -> top() instanceof ActivityOrder));
		assertTrue(m_services.containsKey(BaseService.class));
		assertEquals(11, AppManager.getInstance().m_coid);
		settle(1000);
		assertTrue(top() instanceof ActivityOrder);
	}

	@Test
	public void serverDownShowsNetworkAlert() throws Exception {
		SERVER.stop();
		try {
			launch(ActivityLoading.class);
			assertTrue(runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 40000));
			assertEquals(app().getString(R.string.alert_network_msg),
					ShadowAlertDialog.getLatestAlertDialog() == null ? "" : org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			assertFalse(top() instanceof ActivityOrder);
		} finally {
			SERVER.start(PORT);
		}
	}
}
