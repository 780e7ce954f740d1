/*
 * Checks that the location service started by BaseService stores its best fix and the fix's
 * address in the shared DataLocate, and that the order map follows that fix. It also checks how a
 * new fix is judged against the stored one, and that the service's location listeners go away when
 * the service stops. Fixes are fed through Robolectric's LocationManager shadow, and the tests
 * wait on the main looper with runUntil, settle and hostStep.
 */
package com.calsavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.calsavan.longthanh.ActivityOrder;
import com.calsavan.manager.DataManager;
import com.calsavan.obj.DataLocate;
import com.calsavan.obj.ItemLocate;
import com.calsavan.service.BaseService;
import com.calsavan.service.LocationService;

import org.junit.Test;

import java.lang.reflect.Field;

/** Job 14: BaseService's LocationService keeps the best fix and its address. */
public class LocationTest extends AppTestBase {
	/**
	 * Reads the private m_text field by reflection, because the assertions need the stored address
	 * text and the test calls no getter for it.
	 */
	private static String address(ItemLocate item) throws Exception {
		Field f = ItemLocate.class.getDeclaredField("m_text");
		f.setAccessible(true);
		return (String) f.get(item);
	}

	@Test
	public void fixAndAddressReachDataLocateAndTheScreen() throws Exception {
		ActivityOrder o = (ActivityOrder) launch(ActivityOrder.class);
		settle(200);
		// The fix is set before BaseService starts, and the next assertion waits until the map
		// camera reaches the same latitude.
		giveFix(21.0285, 105.8542);
		app().startService(new Intent(app(), BaseService.class));
		DataLocate locate = DataManager.getInstance().Locate;
		assertTrue(runUntil(() -> map(o).getCameraPosition().target.latitude == 21.0285));
		assertEquals(105.8542, locate.itemLocate.getLocation().getLongitude(), 1e-9);
		assertEquals("Ho Hoan Kiem, Hang Trong, Hoan Kiem, Ha Noi, Vietnam", address(locate.itemLocate));
		// The server form of a coordinate is degrees times one million as an int, so 21.0285
		// becomes 21028500.
		assertEquals(21028500, locate.itemLocate.getServerLat());

		// A newer fix 5 m away keeps the stored one; one 1 km away replaces it.
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		long now = System.currentTimeMillis();
		// A change of 0.00004 degrees of latitude is a few metres, at the same accuracy and one
		// second newer, so the stored latitude must stay 21.0285.
		shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, 21.02854, 105.8542, 10, now + 1000));
		settle(200);
		assertEquals(21.0285, locate.itemLocate.getLocation().getLatitude(), 1e-9);
		// A change of 0.009 degrees north, about 1 km, from the network provider replaces the
		// stored fix, and its type becomes Network.
		shadowOf(lm).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 21.0375, 105.8495, 10, now + 2000));
		assertTrue(runUntil(() -> locate.itemLocate.getLocation().getLatitude() == 21.0375));
		assertEquals(DataLocate.Type.Network, locate.itemLocate.getType());
		// The address for the new fix arrives after the fix itself, so the test waits before it
		// reads the text.
		settle(500);
		assertEquals("Cho Dong Xuan, Hoan Kiem, Ha Noi, Vietnam", address(locate.itemLocate));
	}

	@Test
	public void providersWithoutAFixAreReleasedWithTheService() {
		giveFix(21.0285, 105.8542);
		app().startService(new Intent(app(), BaseService.class));
		// Lets the service's start run, so that its listeners are registered before the list is
		// read.
		hostStep();
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		app().stopService(new Intent(app(), BaseService.class));
		hostStep();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void betterLocationRules() {
		LocationService s = new LocationService(app());
		long t = 1_000_000_000L;
		Location best = fix("gps", 21, 105, 50, t);
		// With no stored fix, any new fix counts as better.
		assertTrue(s.isBetterLocation(best, null));
		// A fix 130 s newer wins even at 900 m accuracy against 50 m, because being much newer
		// outweighs accuracy.
		assertTrue(s.isBetterLocation(fix("network", 21, 105, 900, t + 130_000), best));
		// A fix 130 s older loses even at 5 m accuracy.
		assertFalse(s.isBetterLocation(fix("gps", 21, 105, 5, t - 130_000), best));
		// A fix that is only slightly older but more accurate (20 m against 50 m) still wins.
		assertTrue(s.isBetterLocation(fix("network", 21, 105, 20, t - 1000), best));
		// A fix that is newer, 150 m less accurate and from the same gps provider is taken.
		assertTrue(s.isBetterLocation(fix("gps", 21, 105, 200, t + 1000), best));
		// The same fix from a different provider is refused, so the provider counts when accuracy
		// is worse.
		assertFalse(s.isBetterLocation(fix("network", 21, 105, 200, t + 1000), best));
		// A fix from the same provider that is 250 m less accurate is refused even though it is
		// newer.
		assertFalse(s.isBetterLocation(fix("gps", 21, 105, 300, t + 1000), best));
	}
}
