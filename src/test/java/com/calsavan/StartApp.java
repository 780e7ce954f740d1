package com.calsavan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;

import com.calsavan.longthanh.ActivityOrder;
import com.calsavan.longthanh.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;

import java.util.Collections;
import java.util.Locale;

/**
 * The start: launches the manifest's MAIN/LAUNCHER activity under Robolectric against the
 * stand-in server, with a location fix near Hanoi, and prints each screen it reaches with its
 * texts and any dialog. Not a test (surefire leaves it out by name):
 *
 *   mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dphone=0912345678]
 *
 * -Dphone is a number that this device saved and certified on an earlier run.
 */
public class StartApp extends AppTestBase {
	private Activity m_shown;
	private Dialog m_dialog;

	@Test
	public void start() throws Exception {
		String phone = System.getProperty("phone", "");
		if (!phone.isEmpty()) {
			certified(phone);
			savePhone(phone);
		}
		giveFix(21.0285, 105.8542);
		Intent main = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		launch(main);
		runUntil(this::show, 20000);
	}

	/** Prints what changed on the screen; never done, so the start runs for its whole time. */
	private boolean show() {
		Activity top = top();
		if (top != m_shown) {
			m_shown = top;
			System.out.println("== " + top.getClass().getSimpleName() + ": " + texts(top.getWindow().getDecorView()));
			if (top instanceof ActivityOrder) {
				Address a = new Address(Locale.US);
				a.setAdminArea("Ha Noi");
				a.setLocality("Hoan Kiem");
				a.setThoroughfare("Dinh Tien Hoang");
				shadowOf(((ActivityOrder) top).m_geo).setFromLocation(Collections.singletonList(a));
				// The person taps "my location", and the map looks up the address of its centre.
				top.findViewById(R.id.iv_order_cur_location).performClick();
			}
		}
		Dialog d = dialog();
		if (d != null && d != m_dialog && d.isShowing()) {
			m_dialog = d;
			String msg = d instanceof AlertDialog ? String.valueOf(shadowOf((AlertDialog) d).getMessage()) : "";
			System.out.println("   dialog: " + msg + " " + texts(d.getWindow().getDecorView()));
		}
		if (top instanceof ActivityOrder) {
			String now = "   pickup: " + texts(top.findViewById(R.id.tv_order_start_point)) + " map: " + describe(map(top));
			if (!now.equals(m_map_text)) {
				m_map_text = now;
				System.out.println(now);
			}
		}
		return false;
	}

	private String m_map_text = "";

	private static String describe(GoogleMap map) {
		StringBuilder sb = new StringBuilder(String.format(Locale.US, "centre %.4f,%.4f",
				map.getCameraPosition().target.latitude, map.getCameraPosition().target.longitude));
		for (Marker m : map.getMarkers()) {
			sb.append("; marker ").append(m.getTitle()).append(m.getSnippet() == null ? "" : " " + m.getSnippet());
		}
		return sb.toString();
	}
}
