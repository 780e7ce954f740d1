/*
 * Stand-in for the app's own server (the ie_* procedures of SendManager) and for Google's web
 * geocoder (/maps/api/geocode/json), which can't be had here. It listens on 127.0.0.1 only and
 * keeps customers, orders and SMS codes in memory, from data.txt beside it. Any other path serves
 * a file from the folder given at start (the update APK, images).
 *
 *   java stubs/server/StubServer.java [port] [files folder]
 *
 * The dispatcher's part (other people's apps move an order on): ?proc=dispatch&order=ID&state=N
 * sets the state (&time=yyyy-MM-dd HH:mm:ss its call time); state 3 assigns the nearest free rider.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class StubServer {
	static class Rider { String num, name, phone, car; int x, y; }
	static class Place { String address, country; double lat, lng; }
	static class Customer { int id; String phone; }
	static class Order { int id, customer, state, x, y; String smemo, dmemo, time; Rider rider; }
	static class Code { String code; long time; }

	private final Map<String, String[]> m_records = new HashMap<>();
	private final List<Rider> m_riders = new ArrayList<>();
	private final List<Place> m_places = new ArrayList<>();
	private final Map<String, Customer> m_customers = new HashMap<>();
	private final List<Order> m_orders = new ArrayList<>();
	private final Map<String, Code> m_codes = new HashMap<>();
	private final java.util.Set<String> m_certified = new java.util.HashSet<>();
	private final Map<String, List<Long>> m_sms_sent = new HashMap<>();
	private final File m_files;
	private final Random m_random = new Random();
	private HttpServer m_http;

	public StubServer(File data, File files) throws IOException {
		m_files = files;
		for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] f = line.split("\\|");
			if (f[0].equals("rider")) {
				Rider r = new Rider();
				r.num = f[1]; r.name = f[2]; r.phone = f[3]; r.car = f[4];
				r.x = Integer.parseInt(f[5]); r.y = Integer.parseInt(f[6]);
				m_riders.add(r);
			} else if (f[0].equals("place")) {
				Place p = new Place();
				p.address = f[1]; p.country = f[2];
				p.lat = Double.parseDouble(f[3]); p.lng = Double.parseDouble(f[4]);
				m_places.add(p);
			} else {
				m_records.put(f[0], f);
			}
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File files = new File(args.length > 1 ? args[1] : "stubs/server/files");
		new StubServer(new File("stubs/server/data.txt"), files).start(port);
		System.out.println("StubServer on http://127.0.0.1:" + port + "/");
	}

	public int start(int port) throws IOException {
		m_http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		m_http.createContext("/", this::handle);
		m_http.start();
		return m_http.getAddress().getPort();
	}

	public void stop() {
		m_http.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String path = ex.getRequestURI().getPath();
		byte[] body;
		String type = "application/json; charset=utf-8";
		int status = 200;
		synchronized (this) {
			if (q.containsKey("proc")) {
				body = proc(q.get("proc"), q).getBytes(StandardCharsets.UTF_8);
			} else if (path.endsWith("/geocode/json")) {
				body = geocode(q).getBytes(StandardCharsets.UTF_8);
			} else {
				File f = new File(m_files, path.substring(1));
				if (f.isFile() && !path.contains("..")) {
					body = Files.readAllBytes(f.toPath());
					type = "application/octet-stream";
				} else {
					body = new byte[0];
					status = 404;
				}
			}
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : setting("files", 1) == 0 ? 0 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
		return q;
	}

	private String proc(String name, Map<String, String> q) {
		switch (name) {
			case "ie_GetAppVersion3": return versionGet();
			case "ie_GetCustomerLogin2": return login(q);
			case "ie_GetNowOrders3": return nowOrder(num(q, "customerid"));
			case "ie_OrderInsert6": return orderInsert(q);
			case "ie_OrderCancel": return orderCancel(num(q, "_order_id"), num(q, "_customer_id"));
			case "ie_GetNowOrderStateDone2": return orderDone(num(q, "customerid"), num(q, "year"), num(q, "month"));
			case "ie_GetRiderPos": return riderPos(num(q, "Xpos"), num(q, "Ypos"));
			case "ie_MobileAuthSMS": return authSms(q.getOrDefault("_phone", ""), q.getOrDefault("_device_id", ""));
			case "ie_MobileAuthSMSCheck": return authCheck(q.getOrDefault("_user_phone_no", ""), q.getOrDefault("_rand_no", ""));
			case "dispatch": return dispatch(num(q, "order"), num(q, "state"), q.get("time"));
			default: return "[]";
		}
	}

	private static int num(Map<String, String> q, String key) {
		try {
			return Integer.parseInt(q.getOrDefault(key, "0").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private int setting(String record, int index) {
		return Integer.parseInt(m_records.get(record)[index]);
	}

	private String versionGet() {
		String[] v = m_records.get("version");
		return "[" + obj("version", v[1], "group_id", num(v[2]), "is_del", v[3], "is_certification", num(v[4]),
				"is_only_update", num(v[5]), "set_timer", num(v[6])) + "]";
	}

	private static int num(String s) {
		return Integer.parseInt(s);
	}

	/** Finds or makes the customer of that phone number and answers with the company's fields. */
	private String login(Map<String, String> q) {
		String phone = q.getOrDefault("CHP", "");
		Customer c = m_customers.get(phone);
		if (c == null) {
			c = new Customer();
			c.id = 1000 + m_customers.size() + 1;
			c.phone = phone;
			m_customers.put(phone, c);
		}
		String[] co = m_records.get("company");
		boolean certified = m_certified.contains(phone) || setting("version", 4) == 0;
		return "[" + obj("coid", num(co[1]), "co_name", co[3], "co_tel", co[4], "co_address", co[5],
				"co_homepage_url", "", "co_xpos", num(co[6]), "co_ypos", num(co[7]), "co_enable_distance", num(co[8]),
				"customer_id", c.id, "is_certification", certified) + "]";
	}

	private Order openOrder(int customer) {
		for (Order o : m_orders) {
			if (o.customer == customer && o.state >= 2 && o.state <= 4) return o;
		}
		return null;
	}

	private String orderFields(Order o) {
		Rider r = o.rider;
		return obj("OrderID", o.id, "OrderNum", o.id, "State", o.state, "XPos", o.x, "YPos", o.y,
				"RXPos", r == null ? 0 : r.x, "RYPos", r == null ? 0 : r.y, "RNum", r == null ? "" : r.num,
				"RName", r == null ? "" : r.name, "RHPNum", r == null ? "" : r.phone, "CarNumber", r == null ? "" : r.car,
				"SMemo", o.smemo, "DMemo", o.dmemo, "CallTime", o.time, "Remark", "");
	}

	private String nowOrder(int customer) {
		Order o = openOrder(customer);
		return o == null ? "[]" : "[" + orderFields(o) + "]";
	}

	private boolean isCustomer(int id) {
		for (Customer c : m_customers.values()) {
			if (c.id == id) return true;
		}
		return false;
	}

	private String orderInsert(Map<String, String> q) {
		int customer = num(q, "customerid");
		if (num(q, "coid") != setting("company", 1) || !isCustomer(customer) || openOrder(customer) != null) {
			return "[" + obj("RET_CD", 0, "Order", "0") + "]";
		}
		Order o = new Order();
		o.id = 5000 + m_orders.size() + 1;
		o.customer = customer;
		o.state = 2;
		o.x = num(q, "xpos");
		o.y = num(q, "ypos");
		o.smemo = q.getOrDefault("smemo", "");
		o.dmemo = q.getOrDefault("dmemo", "");
		o.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		m_orders.add(o);
		return "[" + obj("RET_CD", 1, "Order", String.valueOf(o.id)) + "]";
	}

	private String orderCancel(int id, int customer) {
		for (Order o : m_orders) {
			if (o.id == id && o.customer == customer && o.state == 2) {
				o.state = 7;
				return "[" + obj("ORDERID", String.valueOf(o.id)) + "]";
			}
		}
		return "[" + obj("ORDERID", "0") + "]";
	}

	private String orderDone(int customer, int year, int month) {
		String prefix = String.format("%04d-%02d", year, month);
		StringBuilder sb = new StringBuilder();
		for (Order o : m_orders) {
			if (o.customer == customer && (o.state == 6 || o.state == 7) && o.time.startsWith(prefix)) {
				sb.append(sb.length() == 0 ? "" : ",").append(orderFields(o));
			}
		}
		return "[" + sb + "]";
	}

	/** Metres between two points given in micro-degrees. */
	private static double distance(int x1, int y1, int x2, int y2) {
		double lat = Math.toRadians((y1 + y2) / 2e6);
		double dx = (x2 - x1) / 1e6 * 111320 * Math.cos(lat);
		double dy = (y2 - y1) / 1e6 * 110540;
		return Math.sqrt(dx * dx + dy * dy);
	}

	private boolean isBusy(Rider r) {
		for (Order o : m_orders) {
			if (o.rider == r && o.state >= 3 && o.state <= 4) return true;
		}
		return false;
	}

	private String riderPos(int x, int y) {
		StringBuilder sb = new StringBuilder();
		for (Rider r : m_riders) {
			if (!isBusy(r) && distance(x, y, r.x, r.y) <= 5000) {
				sb.append(sb.length() == 0 ? "" : ",").append(obj("x_pos", r.x, "y_pos", r.y, "r_num", num(r.num),
						"r_name", r.name, "r_pda", "", "r_hp_num", r.phone, "is_progress", 0, "car_number", r.car));
			}
		}
		return "[" + sb + "]";
	}

	/** Counts the codes sent under a key today and this month, and records one more. */
	private String overLimit(String key, String dayCode, String monthCode, long now) {
		List<Long> sent = m_sms_sent.computeIfAbsent(key, k -> new ArrayList<>());
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd"), month = new SimpleDateFormat("yyyyMM");
		int inDay = 0, inMonth = 0;
		for (long t : sent) {
			if (day.format(new Date(t)).equals(day.format(new Date(now)))) inDay++;
			if (month.format(new Date(t)).equals(month.format(new Date(now)))) inMonth++;
		}
		if (inDay >= setting("sms", 1)) return dayCode;
		if (inMonth >= setting("sms", 2)) return monthCode;
		return null;
	}

	/**
	 * No SMS leaves this stub: the six-digit code is only printed to standard output and kept for
	 * authCheck and codeFor.
	 */
	private String authSms(String phone, String device) {
		long now = System.currentTimeMillis();
		String refused = overLimit("device:" + device, "1", "2", now);
		if (refused == null) refused = overLimit("phone:" + phone, "3", "4", now);
		if (refused != null) {
			return "[" + obj("RET_CD", 0, "RET_MSG", refused) + "]";
		}
		m_sms_sent.get("device:" + device).add(now);
		m_sms_sent.get("phone:" + phone).add(now);
		Code c = new Code();
		c.code = String.format("%06d", m_random.nextInt(1000000));
		c.time = now;
		m_codes.put(phone, c);
		System.out.println("SMS to " + phone + ": " + c.code);
		return "[" + obj("RET_CD", 1, "RET_MSG", "") + "]";
	}

	/** The code last sent to that phone, as its owner reads it from the SMS; null if none. */
	public synchronized String codeFor(String phone) {
		Code c = m_codes.get(phone);
		return c == null ? null : c.code;
	}

	private String authCheck(String phone, String code) {
		Code c = m_codes.get(phone);
		boolean ok = c != null && c.code.equals(code)
				&& System.currentTimeMillis() - c.time <= setting("version", 6) * 60000L;
		if (ok) {
			m_codes.remove(phone);
			m_certified.add(phone);
		}
		return "[" + obj("RET_CD", ok ? 1 : 0, "RET_MSG", ok ? "" : "FAIL") + "]";
	}

	private String dispatch(int id, int state, String time) {
		for (Order o : m_orders) {
			if (o.id != id) continue;
			if (state == 3) {
				Rider best = null;
				for (Rider r : m_riders) {
					if (!isBusy(r) && (best == null || distance(o.x, o.y, r.x, r.y) < distance(o.x, o.y, best.x, best.y))) best = r;
				}
				o.rider = best;
			}
			o.state = state;
			if (time != null) o.time = time;
			return "[" + orderFields(o) + "]";
		}
		return "[]";
	}

	/**
	 * Google's geocoder answers a reverse lookup with several results, from street level up to
	 * country, and gives every address component a types list. Here a latlng query gives only the
	 * one stored place nearest the point, however far away it is. An address query gives every
	 * stored place whose address contains each word of the query. Each result has just one
	 * component, the place's country, with no types.
	 */
	private String geocode(Map<String, String> q) {
		List<Place> found = new ArrayList<>();
		if (q.containsKey("latlng")) {
			String[] ll = q.get("latlng").split(",");
			int x = (int) (Double.parseDouble(ll[1]) * 1e6), y = (int) (Double.parseDouble(ll[0]) * 1e6);
			Place best = null;
			for (Place p : m_places) {
				if (best == null || distance(x, y, (int) (p.lng * 1e6), (int) (p.lat * 1e6))
						< distance(x, y, (int) (best.lng * 1e6), (int) (best.lat * 1e6))) best = p;
			}
			found.add(best);
		} else {
			String[] words = q.getOrDefault("address", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
			for (Place p : m_places) {
				boolean all = true;
				for (String w : words) all &= p.address.toLowerCase(Locale.ROOT).contains(w);
				if (all) found.add(p);
			}
		}
		StringBuilder sb = new StringBuilder();
		for (Place p : found) {
			sb.append(sb.length() == 0 ? "" : ",").append("{\"formatted_address\":").append(quote(p.address))
					.append(",\"address_components\":[{\"long_name\":").append(quote(p.country))
					.append(",\"short_name\":").append(quote(p.country)).append("}]")
					.append(",\"geometry\":{\"location\":{\"lat\":").append(p.lat).append(",\"lng\":").append(p.lng).append("}}}");
		}
		return "{\"status\":\"" + (found.isEmpty() ? "ZERO_RESULTS" : "OK") + "\",\"results\":[" + sb + "]}";
	}

	private static String obj(Object... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			if (i > 0) sb.append(',');
			Object v = kv[i + 1];
			sb.append(quote((String) kv[i])).append(':').append(v instanceof String ? quote((String) v) : String.valueOf(v));
		}
		return sb.append('}').toString();
	}

	private static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char ch : s.toCharArray()) {
			if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
			else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
			else sb.append(ch);
		}
		return sb.append('"').toString();
	}
}
