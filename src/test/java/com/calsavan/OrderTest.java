/*
 * Drives the order screen end to end, with clicks, map moves and shadowed dialogs, against the
 * test server. The tests cover the map's riders and pickup address, the request dialog, refusals,
 * following an order through its states, cancelling, the notification entry and exit. orderViaApp
 * brings a test to an order that is open and being watched. Server-side changes come from
 * dispatch, and pollUntil advances the looper clock a second at a time so that
 * LongThanhOrderCheckService's polls come due. m_services, m_outside and m_stack record the
 * services, outgoing intents and activities that the app starts.
 */
package com.calsavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.os.Looper;
import android.os.Process;
import android.widget.EditText;
import android.widget.Spinner;

import com.calsavan.longthanh.ActivityLoading;
import com.calsavan.longthanh.ActivityOrder;
import com.calsavan.longthanh.ActivityOrderMsg;
import com.calsavan.longthanh.DialogRequest;
import com.calsavan.longthanh.R;
import com.calsavan.manager.AppManager;
import com.calsavan.service.BaseService;
import com.calsavan.service.LongThanhOrderCheckService;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

/** Jobs 4 to 7, 12, 13 and 17: the order screen, ordering, following, cancelling, watching, exit. */
public class OrderTest extends AppTestBase {
	/**
	 * Clicks a button of the most recent AlertDialog. The argument is a DialogInterface button
	 * constant such as BUTTON_POSITIVE.
	 */
	private static void pressAlert(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
	}

	/** Gives the device's Geocoder an answer and drags the map there. */
	private static void dragMapTo(ActivityOrder o, double lat, double lng, String locality) {
		Address a = new Address(Locale.US);
		a.setAdminArea("Ha Noi");
		a.setLocality(locality);
		// The shadow Geocoder answers every lookup with this single address, so the pickup text
		// after the drag is built from its admin area and locality.
		shadowOf(o.m_geo).setFromLocation(Collections.singletonList(a));
		// Callers then wait for the pickup text to change, which shows that the screen looks up
		// the new camera centre.
		map(o).moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(lat, lng), 15)));
	}

	/** Orders a taxi from the map centre as the user does; the screen then follows the order. */
	private ActivityOrder orderViaApp(String phone) throws Exception {
		ActivityOrder o = loginToOrder(phone);
		// Waits for the rider markers, which show that the screen has its fix, before pressing the
		// order button.
		assertTrue(runUntil(() -> !map(o).getMarkers().isEmpty()));
		o.findViewById(R.id.btn_order_request).performClick();
		assertTrue(runUntil(() -> top() instanceof DialogRequest));
		top().findViewById(R.id.btn_request_ok).performClick();
		// Confirming the dialog brings up an alert with alert_request_msg, and its positive button
		// sends the order.
		assertTrue(runUntil(() -> alertMessage().equals(app().getString(R.string.alert_request_msg))));
		pressAlert(DialogInterface.BUTTON_POSITIVE);
		// The order counts as open only when the watch service is running and the state label
		// reads order_state_02.
		assertTrue(runUntil(() -> m_services.containsKey(LongThanhOrderCheckService.class)
				&& text(o, R.id.tv_order_state).equals(app().getString(R.string.order_state_02))));
		return o;
	}

	private static int orderId() throws Exception {
		String now = get("?proc=ie_GetNowOrders3&customerid=" + AppManager.getInstance().m_customer_id);
		// The greedy .* before "OrderID" makes the regex keep the last OrderID in the JSON text.
		// parseInt throws if none is present, because the whole string is then left unchanged.
		return Integer.parseInt(now.replaceAll(".*\"OrderID\":(\\d+).*", "$1"));
	}

	/** Lets the clock run, a second each step, so that the order-watch service polls, until done. */
	private boolean pollUntil(java.util.function.BooleanSupplier done) {
		return runUntil(() -> {
			// Each step moves the main looper's clock on by one second, so any delayed message the
			// service has posted can run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return done.getAsBoolean();
		});
	}

	private static Notification lastNotification() {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Reads the notification posted with id 1, or gets null when none was posted.
		return shadowOf(nm).getNotification(1);
	}

	@Test
	public void mapCentresOnFixShowsRidersAndPickupAddress() throws Exception {
		ActivityOrder o = loginToOrder("0900000501");
		GoogleMap m = map(o);
		assertTrue(runUntil(() -> !m.getMarkers().isEmpty()));
		// The camera starts centred on the fix given by loginToOrder's setup, within 1e-6 degrees.
		assertEquals(21.0285, m.getCameraPosition().target.latitude, 1e-6);
		assertEquals(105.8542, m.getCameraPosition().target.longitude, 1e-6);
		for (Marker marker : m.getMarkers()) {
			assertEquals(R.drawable.ic_taxi, marker.getIconResource());
			// Every rider snippet is a whole number of minutes followed by "minute.".
			assertTrue(marker.getSnippet().matches("\\d+minute\\."));
		}
		Marker taxi = m.getMarkers().get(0);
		// 29A-101.01 is about 2.3 km from the map centre: 6 minutes at 20 km/h.
		assertEquals("6minute.", taxi.getSnippet());
		assertTrue(m.tap(taxi));
		// The info window shows the plate and the snippet, each in brackets, as joined by texts.
		assertEquals("[29A-101.01] [" + taxi.getSnippet() + "] ", texts(taxi.getInfoWindow()));
		// The car type spinner offers three choices.
		assertEquals(3, ((Spinner) o.findViewById(R.id.sp_anycar)).getCount());

		dragMapTo(o, 21.0368, 105.8346, "Ba Dinh");
		// The expected pickup text keeps the trailing spaces that the screen writes after the
		// locality.
		assertTrue(runUntil(() -> text(o, R.id.tv_order_start_point).equals("Ha Noi Ba Dinh  ")));
	}

	@Test
	public void requestSavesPickupAndStartsWatchingTheOrder() throws Exception {
		ActivityOrder o = loginToOrder("0900000502");
		assertTrue(runUntil(() -> !map(o).getMarkers().isEmpty()));
		dragMapTo(o, 21.0243, 105.8575, "Trang Tien");
		assertTrue(runUntil(() -> text(o, R.id.tv_order_start_point).startsWith("Ha Noi Trang Tien")));
		((Spinner) o.findViewById(R.id.sp_anycar)).setSelection(2);
		o.findViewById(R.id.btn_order_request).performClick();
		assertTrue(runUntil(() -> top() instanceof DialogRequest));
		Activity d = top();
		// The request dialog is filled in with the pickup text, which here has three trailing
		// spaces.
		assertEquals("Ha Noi Trang Tien   ", ((EditText) d.findViewById(R.id.et_request_origin)).getText().toString());
		((EditText) d.findViewById(R.id.et_request_origin)).setText("Nha hat Lon");
		d.findViewById(R.id.btn_request_ok).performClick();
		assertTrue(runUntil(() -> alertMessage().equals(app().getString(R.string.alert_request_msg))));
		pressAlert(DialogInterface.BUTTON_POSITIVE);
		// Once the order is open, the request button becomes the cancel button.
		assertTrue(runUntil(() -> m_services.containsKey(LongThanhOrderCheckService.class)
				&& text(o, R.id.btn_order_request).equals(app().getString(R.string.alert_status_order_cancel_title))));
		assertEquals(app().getString(R.string.order_state_02), text(o, R.id.tv_order_state));
		assertEquals(1, AppManager.getInstance().m_db_open_helper.getItems().size());
		// The saved favourite keeps the pickup address from the screen, with two trailing spaces,
		// and not the memo typed into the dialog.
		assertEquals("Ha Noi Trang Tien  ", AppManager.getInstance().m_db_open_helper.getItems().get(0).m_favorites_address);
		String now = get("?proc=ie_GetNowOrders3&customerid=" + AppManager.getInstance().m_customer_id);
		// The memo is sent as SMemo and the longitude as XPos, 105.8575 times one million. On
		// failure, the JSON is the assertion message.
		assertTrue(now, now.contains("\"SMemo\":\"Nha hat Lon\"") && now.contains("\"XPos\":105857500"));
	}

	@Test
	public void requestRefusedByServerShowsToast() throws Exception {
		// The server refuses a second open order; the screen, which knows of none yet, shows the toast.
		ActivityOrder o = loginToOrder("0900000503");
		assertTrue(runUntil(() -> !map(o).getMarkers().isEmpty()));
		// Places an open order for the same number directly on the server, after the screen has
		// loaded, so the app learns of it only when its request is refused.
		earlierOrder("0900000503");
		o.findViewById(R.id.btn_order_request).performClick();
		assertTrue(runUntil(() -> top() instanceof DialogRequest));
		top().findViewById(R.id.btn_request_ok).performClick();
		assertTrue(runUntil(() -> app().getString(R.string.label_order_request_fail).equals(ShadowToast.getTextOfLatestToast())));
		// After the refusal, the request button is enabled again so that the user can retry.
		assertTrue(o.findViewById(R.id.btn_order_request).isEnabled());
	}

	@Test
	public void companyUnknownRefusesRequestWithoutSending() throws Exception {
		withServerData(new String[] {"company|11|", "company|0|", "False|1|0|3", "False|0|0|3"}, server -> {
			ActivityOrder o = loginToOrder("0900000504");
			assertTrue(runUntil(() -> !map(o).getMarkers().isEmpty()));
			o.findViewById(R.id.btn_order_request).performClick();
			// No screen opens here, so a fixed wait is used instead of waiting for a condition.
			settle(300);
			assertEquals(app().getString(R.string.alert_request_fail), ShadowToast.getTextOfLatestToast());
			assertFalse(top() instanceof DialogRequest);
		});
	}

	@Test
	public void followingTheOrderFromWaitingToTheEnd() throws Exception {
		ActivityOrder o = orderViaApp("0900000505");
		int id = orderId();

		// dispatch returns JSON; the rider's phone number is taken from its RHPNum field.
		String rider = dispatch(id, 3, null).replaceAll(".*\"RHPNum\":\"(\\d+)\".*", "$1");
		// The screen learns of state 3 only through the watch service's polling, so the clock has
		// to run.
		assertTrue(pollUntil(() -> text(o, R.id.tv_order_state).equals(app().getString(R.string.order_state_03))));
		assertEquals(app().getString(R.string.order_check_state_01), alertMessage());
		assertEquals(app().getString(R.string.order_check_state_01), lastNotification().extras.getString(Notification.EXTRA_TEXT));
		// The notification's tap target is ActivityOrderMsg.
		Intent opens = shadowOf(lastNotification().contentIntent).getSavedIntent();
		assertEquals(ActivityOrderMsg.class.getName(), opens.getComponent().getClassName());
		assertEquals(rider, text(o, R.id.tv_order_carnum));
		assertTrue(text(o, R.id.tv_order_distance).matches("\\d+m"));
		// The map now holds two markers, the pickup and the rider, and one polyline.
		assertEquals(2, map(o).getMarkers().size());
		int metres = Integer.parseInt(text(o, R.id.tv_order_distance).replace("m", ""));
		// Minutes are metres at 20 km/h, truncated; for example, 2300 m gives 2300 / 20000 * 60 =
		// 6.9, shown as 6.
		assertTrue(map(o).getMarkers().get(1).getTitle().endsWith("\n" + (int) (metres / 20000.0f * 60) + "minute."));
		assertEquals(1, map(o).getPolylines().size());
		o.findViewById(R.id.tv_order_carnum).performClick();
		hostStep();
		// Tapping the car number starts a dial intent for the rider's number; m_outside keeps it
		// as its last entry.
		assertEquals("tel:" + rider, m_outside.get(m_outside.size() - 1).getData().toString());

		dispatch(id, 4, null);
		assertTrue(pollUntil(() -> text(o, R.id.tv_order_state).equals(app().getString(R.string.order_state_04))));
		dispatch(id, 6, null);
		// State 6 ends the order, so the watch service stops itself, and the button goes back to
		// ordering.
		assertTrue(pollUntil(() -> !m_services.containsKey(LongThanhOrderCheckService.class)));
		assertEquals(app().getString(R.string.order_check_state_00), lastNotification().extras.getString(Notification.EXTRA_TEXT));
		assertEquals(app().getString(R.string.label_order_request), text(o, R.id.btn_order_request));
	}

	@Test
	public void cancelWaitingOrder() throws Exception {
		ActivityOrder o = orderViaApp("0900000506");
		o.findViewById(R.id.btn_order_request).performClick();
		// With an order open, pressing the button asks whether to cancel; the negative button is
		// the one that cancels.
		pressAlert(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(runUntil(() -> app().getString(R.string.alert_status_order_cancel).equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(app().getString(R.string.label_order_request), text(o, R.id.btn_order_request));
	}

	@Test
	public void cancelRefusedOnceTheOrderMovedOn() throws Exception {
		ActivityOrder p = orderViaApp("0900000507");
		// Moving the order to state 3 before cancelling makes the server refuse the cancel.
		dispatch(orderId(), 3, null);
		p.findViewById(R.id.btn_order_request).performClick();
		pressAlert(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(runUntil(() -> app().getString(R.string.alert_status_order_cancel_fail).equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void notificationEntryStopsServiceOrOpensLoading() throws Exception {
		orderViaApp("0900000508");
		// The "exit" extra makes ActivityOrderMsg stop the watch service and finish.
		Activity msg = launch(new Intent(app(), ActivityOrderMsg.class).putExtra("exit", true));
		assertTrue(runUntil(() -> !m_services.containsKey(LongThanhOrderCheckService.class)));
		assertTrue(msg.isFinishing() || msg.isDestroyed());
		// Stopped, the service polls no more: a rider taking the order is not told.
		dispatch(orderId(), 3, null);
		// Runs 25 seconds of the main looper clock, so that any poll still scheduled would have
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
		settle(1000);
		assertNull(lastNotification());
	}

	@Test
	public void notificationEntryWithAppNotRunningOpensLoading() {
		// Without the exit extra and with no order screen open, the entry screen goes on to
		// ActivityLoading; m_stack holds the started activities.
		launch(ActivityOrderMsg.class);
		assertTrue(runUntil(() -> m_stack.stream().anyMatch(c -> c.get() instanceof ActivityLoading)));
	}

	@Test
	public void backOnOrderScreenExitsAfterConfirm() throws Exception {
		ActivityOrder o = loginToOrder("0900000509");
		assertTrue(m_services.containsKey(BaseService.class));
		// Back asks for confirmation, and the negative button confirms the exit.
		o.onBackPressed();
		assertEquals(app().getString(R.string.label_app_exit_msg), alertMessage());
		pressAlert(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(runUntil(() -> ShadowProcess.wasKilled(Process.myPid()) && !m_services.containsKey(BaseService.class)));
		// After the exit, the process is marked killed, BaseService is stopped and no activity is
		// recorded as current.
		assertNull(AppManager.getInstance().m_current_activity);
	}
}
