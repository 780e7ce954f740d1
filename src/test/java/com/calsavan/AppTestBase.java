package com.calsavan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/**
 * Plays the Android host's part around the app: it starts the activities and services that the
 * app asks for, keeps the back stack, hands results back, and talks to the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final StubServer SERVER;
	protected static final int PORT;
	protected static final File FILES;

	static {
		try {
			FILES = Files.createTempDirectory("stub-files").toFile();
			SERVER = new StubServer(new File("stubs/server/data.txt"), FILES);
			PORT = SERVER.start(0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		String base = "http://127.0.0.1:" + PORT;
		System.setProperty("longthanh.http_url", base + "/vtn/version_2");
		System.setProperty("longthanh.geocode_url", base + "/maps/api/geocode/json");
		System.setProperty("longthanh.apk_url", base + "/exampletaxi.apk");
	}

	protected final List<ActivityController<? extends Activity>> m_stack = new ArrayList<>();
	private final Map<Activity, ShadowActivity.IntentForResult> m_started_for = new HashMap<>();
	protected final Map<Class<?>, ServiceController<? extends Service>> m_services = new HashMap<>();
	/** Intents that the host does not run itself, e.g. calls and the store. */
	protected final List<Intent> m_outside = new ArrayList<>();

	@Before
	public void resetApp() throws Exception {
		// The app's singletons live for the process; every test is a fresh start of the app.
		for (String[] f : new String[][] {
				{"com.calsavan.manager.AppManager", "instance"}, {"com.calsavan.manager.DataManager", "mThis"},
				{"com.calsavan.manager.ConfigManager", "mThis"}, {"com.calsavan.http.HttpManager", "instance"},
				{"com.calsavan.http.ReceiveManager", "instance"}, {"com.calsavan.http.SendManager", "instance"},
				{"com.calsavan.downloader.ImageDownLoader", "mThis"}, {"com.calsavan.downloader.LayoutBgDownLoader", "mThis"}}) {
			Field field = Class.forName(f[0]).getDeclaredField(f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static void savePhone(String phone) {
		app().getSharedPreferences(app().getPackageName(), Context.MODE_PRIVATE).edit().putString("phone_number", phone).commit();
	}

	protected static SharedPreferences prefs() {
		return app().getSharedPreferences(app().getPackageName(), Context.MODE_PRIVATE);
	}

	/** Turns the providers on and gives the device a fix. */
	protected static void giveFix(double lat, double lng) {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, lat, lng, 10, System.currentTimeMillis()));
	}

	protected static Location fix(String provider, double lat, double lng, float accuracy, long time) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(accuracy);
		l.setTime(time);
		return l;
	}

	/** Sends a plain request to the stand-in, as the dispatcher's side does. */
	protected static String dispatch(int order, int state, String time) throws Exception {
		return get("?proc=dispatch&order=" + order + "&state=" + state + (time == null ? "" : "&time=" + time.replace(" ", "%20")));
	}

	/** The SMS check that the owner of the number went through on an earlier run of the app. */
	protected static void certified(String phone) throws Exception {
		get("?proc=ie_MobileAuthSMS&_phone=" + phone + "&_device_id=earlier" + phone);
		get("?proc=ie_MobileAuthSMSCheck&_user_phone_no=" + phone + "&_rand_no=" + SERVER.codeFor(phone));
	}

	/** An order of that customer's placed elsewhere, still waiting. */
	protected static int earlierOrder(String phone) throws Exception {
		String login = get("?proc=ie_GetCustomerLogin2&GroupID=1&CHP=" + phone);
		String customer = login.replaceAll(".*\"customer_id\":(\\d+).*", "$1");
		String r = get("?proc=ie_OrderInsert6&coid=11&customerid=" + customer + "&xpos=105852400&ypos=21028700&smemo=Ho%20Hoan%20Kiem");
		return Integer.parseInt(r.replaceAll(".*\"Order\":\"(\\d+)\".*", "$1"));
	}

	/** The app as its user finds it: a certified number saved, logged in, on the order screen. */
	protected com.calsavan.longthanh.ActivityOrder loginToOrder(String phone) throws Exception {
		certified(phone);
		savePhone(phone);
		giveFix(21.0285, 105.8542);
		launch(com.calsavan.longthanh.ActivityLoading.class);
		runUntil(() -> top() instanceof com.calsavan.longthanh.ActivityOrder
				&& !com.calsavan.manager.AppManager.getInstance().m_str_call_num.isEmpty());
		return (com.calsavan.longthanh.ActivityOrder) top();
	}

	/** Runs the stand-in from another data file, with each text of pairs replaced by the next, while the body runs. */
	protected static void withServerData(String[] pairs, ThrowingRunnable body) throws Exception {
		File data = File.createTempFile("data", ".txt");
		String text = Files.readString(new File("stubs/server/data.txt").toPath());
		for (int i = 0; i < pairs.length; i += 2) text = text.replace(pairs[i], pairs[i + 1]);
		Files.writeString(data.toPath(), text);
		SERVER.stop();
		StubServer other = new StubServer(data, FILES);
		other.start(PORT);
		try {
			body.run(other);
		} finally {
			other.stop();
			SERVER.start(PORT);
		}
	}

	protected interface ThrowingRunnable {
		void run(StubServer server) throws Exception;
	}

	protected static String get(String query) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/" + query).openConnection();
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	protected Activity launch(Class<? extends Activity> cls) {
		return launch(new Intent(app(), cls));
	}

	protected Activity launch(Intent intent) {
		return launch(intent, null);
	}

	@SuppressWarnings("unchecked")
	private Activity launch(Intent intent, ShadowActivity.IntentForResult forResult) {
		Activity top = top();
		if (top != null && !top.isFinishing()) {
			m_stack.get(m_stack.size() - 1).pause().stop();
		}
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
				for (int i = m_stack.size() - 1; i >= 0; i--) {
					if (m_stack.get(i).get().getClass() == cls) {
						while (m_stack.size() > i + 1) m_stack.remove(m_stack.size() - 1).destroy();
						m_stack.get(i).newIntent(intent).restart().start().resume();
						return m_stack.get(i).get();
					}
				}
			}
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
			m_stack.add(c);
			if (forResult != null) m_started_for.put(c.get(), forResult);
			c.setup();
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	protected Activity top() {
		return m_stack.isEmpty() ? null : m_stack.get(m_stack.size() - 1).get();
	}

	/** Runs the main thread and the host until the condition holds; false after the timeout. */
	protected boolean runUntil(BooleanSupplier done, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			hostStep();
			if (done.getAsBoolean()) return true;
			if (System.currentTimeMillis() > end) return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	protected boolean runUntil(BooleanSupplier done) {
		return runUntil(done, 30000);
	}

	/** Lets the app and the host settle for a while. */
	protected void settle(long ms) {
		runUntil(() -> false, ms);
	}

	@SuppressWarnings("unchecked")
	protected void hostStep() {
		shadowOf(Looper.getMainLooper()).idle();
		ShadowApplication inst = shadowOf(app());
		// As on a device, the services asked for are created before the screens asked for.
		Intent s;
		while ((s = inst.getNextStoppedService()) != null) {
			ServiceController<? extends Service> c = m_services.remove(classOf(s));
			if (c != null) c.destroy();
		}
		while ((s = inst.getNextStartedService()) != null) {
			Class<? extends Service> cls = (Class<? extends Service>) classOf(s);
			ServiceController<? extends Service> c = m_services.get(cls);
			if (c == null) {
				c = Robolectric.buildService(cls, s).create();
				m_services.put(cls, c);
			}
			c.startCommand(0, 1);
		}
		for (Class<?> cls : new ArrayList<>(m_services.keySet())) {
			if (shadowOf(m_services.get(cls).get()).isStoppedBySelf()) m_services.remove(cls).destroy();
		}
		ShadowActivity.IntentForResult next;
		while ((next = inst.getNextStartedActivityForResult()) != null) {
			Intent i = next.intent;
			if (i.getComponent() != null && i.getComponent().getPackageName().equals(app().getPackageName())
					&& !i.getComponent().getClassName().contains("$")) {
				launch(i, next.requestCode >= 0 ? next : null);
			} else {
				m_outside.add(i);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A finished screen leaves; the one below it gets its result and comes back.
		for (int i = m_stack.size() - 1; i >= 0; i--) {
			Activity a = m_stack.get(i).get();
			if (!a.isFinishing()) continue;
			boolean wasTop = i == m_stack.size() - 1;
			m_stack.remove(i).pause().stop().destroy();
			ShadowActivity.IntentForResult req = m_started_for.remove(a);
			if (wasTop && !m_stack.isEmpty()) {
				ActivityController<? extends Activity> below = m_stack.get(m_stack.size() - 1);
				if (req != null) {
					shadowOf(below.get()).receiveResult(req.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
				}
				if (!below.get().isFinishing()) below.restart().start().resume();
			}
		}
	}

	private static Class<?> classOf(Intent i) {
		try {
			return Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The map that the order screen's map fragment hands out. */
	protected static com.google.android.gms.maps.GoogleMap map(Activity order) {
		final com.google.android.gms.maps.GoogleMap[] map = new com.google.android.gms.maps.GoogleMap[1];
		((com.google.android.gms.maps.MapFragment) order.getFragmentManager().findFragmentById(com.calsavan.longthanh.R.id.map_order))
				.getMapAsync(m -> map[0] = m);
		shadowOf(Looper.getMainLooper()).idle();
		return map[0];
	}

	/** The message of the alert on screen, or "" when none shows. */
	protected static String alertMessage() {
		android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		return d == null || !d.isShowing() ? "" : String.valueOf(shadowOf(d).getMessage());
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The texts that a person sees in a view tree. */
	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v == null || v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append('[').append(((TextView) v).getText()).append("] ");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
		}
	}
}
