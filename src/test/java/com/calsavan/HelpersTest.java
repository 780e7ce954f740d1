/*
 * Calls the helpers directly: coordinate encoding and distance, text formatters, the preferences
 * wrapper, the JSON-to-object copier and the favourites table.
 */
package com.calsavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calsavan.common.Util;
import com.calsavan.database.DbOpenHelper;
import com.calsavan.http.JsonManager;
import com.calsavan.longthanh.R;
import com.calsavan.manager.ConfigManager;
import com.calsavan.obj.ObjGetAppVersion;
import com.calsavan.obj.objFavoritesLocation;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Vector;

/** Job 21: the helpers that the jobs rest on. */
public class HelpersTest extends AppTestBase {
	@Test
	public void coordinateCodecsAndDistance() {
		assertEquals(4500000, Util.getLatitude(37.5));
		assertEquals(2000000, Util.getLongitude(127.0));
		assertEquals(37.5, Util.getLatitude(4500000), 1e-9);
		assertEquals(127.0, Util.getLongitude(2000000), 1e-9);
		// Two points 0.01 degree of latitude apart give 1113. The long overload takes the same two
		// points in the encoded form shown above and gives the same distance.
		assertEquals(1113, Util.ComparePositionRange(127.0, 37.0, 127.0, 37.01));
		assertEquals(1113, Util.ComparePositionRange(2000000L, 4000000L, 2000000L, 4010000L));
	}

	@Test
	public void phoneMoneyAndPayTypeFormats() {
		assertEquals("02-1234-5678", Util.getTelNum("02 1234-5678"));
		// The separators in the input do not survive. An 11-digit number splits 3-4-4, 7 digits
		// split 3-4, and 3 digits are too few, giving an empty string.
		assertEquals("010-1234-5678", Util.getTelNum("01012345678"));
		assertEquals("123-4567", Util.getTelNum("1234567"));
		assertEquals("", Util.getTelNum("123"));
		// Each number is zero-padded to three digits, and the middle argument 0 does not appear in
		// the result.
		assertEquals("012-005", Util.getRiderNumFormat(12, 0, 5));
		assertEquals("15,000", Util.formatMoney(15000));
		assertTrue(Util.isPayTypeCheck("0100", 1));
		// A flag string shorter than four characters reads false, even though its character at
		// index 1 is '1'.
		assertFalse(Util.isPayTypeCheck("010", 1));
		assertEquals("[현금 , 카드]", Util.getPayTypeStr("1100"));
		assertEquals("[현금]", Util.getPayTypeStr(""));
		assertTrue(Util.isMatch("a.b", "."));
		// The pattern is taken literally: a dot matches only a dot.
		assertFalse(Util.isMatch("ab", "."));
		assertEquals("ㄱ", Util.getChosung("가"));
	}

	@Test
	public void preferencesByResourceIdOrKey() {
		ConfigManager conf = ConfigManager.getInstance(app());
		conf.set(R.string.key_id, 42);
		assertEquals(42, conf.get(R.string.key_id, 0));
		conf.set(app().getString(R.string.key_id), "text");
		// The key text and the resource id name the same preference, and a string may be written
		// over an int.
		assertEquals("text", conf.get(R.string.key_id, ""));
	}

	@Test
	public void jsonCopiesByFieldNameAndType() throws Exception {
		ObjGetAppVersion v = new ObjGetAppVersion();
		JsonManager.copy(new JSONObject("{\"version\":\"1.2.3\",\"set_timer\":\"3\",\"unknown\":1}"), v);
		assertEquals("1.2.3", v.version);
		// The string "3" is converted because the field is an int; keys with no matching field,
		// such as unknown, are skipped.
		assertEquals(3, v.set_timer);
		// More keys than fields: each field is read, the others left.
		ObjGetAppVersion w = new ObjGetAppVersion();
		JsonManager.copy(new JSONObject("{\"is_del\":\"True\",\"group_id\":7,\"a\":1,\"b\":2,\"c\":3,\"d\":4,\"e\":5}"), w);
		assertEquals("True", w.is_del);
		assertEquals(7, w.group_id);
		assertEquals("", w.version);
		assertEquals(0, JsonManager.get("{}").length());
	}

	@Test
	public void favouritesTable() {
		DbOpenHelper db = new DbOpenHelper(app()).open();
		db.insertColumn("21.03", "105.85", "Van Mieu");
		// The identical second insert adds no row, so three inserts leave two items.
		db.insertColumn("21.03", "105.85", "Van Mieu");
		db.insertColumn("21.02", "105.84", "Ga Ha Noi");
		Vector<objFavoritesLocation> items = db.getItems();
		assertEquals(2, items.size());
		objFavoritesLocation station = items.get(0).m_favorites_address.equals("Ga Ha Noi") ? items.get(0) : items.get(1);
		db.updateCountColumn(station.m_id, 5);
		// Once its count is raised to 5, the station comes first, so items are ordered by that
		// count.
		assertEquals("Ga Ha Noi", db.getItems().get(0).m_favorites_address);
		assertEquals("Van Mieu", db.getFindColumn("Van Mieu"));
		assertTrue(db.deleteColumn(station.m_id));
		assertEquals("", db.getFindColumn("Ga Ha Noi"));
		assertEquals(1, db.getCount());
		db.close();
	}
}
