/*
 * Checks the pickup search screen that opens from the order screen. In the favourites list, rows
 * are ordered by use count, choosing a row moves the map and adds one to its count, and delete
 * removes the row from the list and the database. In the address search, results must be in
 * Vietnam, a search with no results shows a toast, and clearing the field brings the favourites
 * back. Rows are built directly from the list's adapter, so no layout pass is needed.
 */
package com.calsavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calsavan.common.Util;
import com.calsavan.database.DbOpenHelper;
import com.calsavan.longthanh.ActivityOrder;
import com.calsavan.longthanh.ActivitySearch;
import com.calsavan.longthanh.R;
import com.calsavan.manager.AppManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 8: the pickup from the favourites or from an address search. */
public class SearchTest extends AppTestBase {
	private static ListView list(ActivitySearch s) {
		return s.findViewById(R.id.lv_search);
	}

	private static View row(ActivitySearch s, int i) {
		// Builds a new row view, with no recycled view, for item i.
		return list(s).getAdapter().getView(i, null, list(s));
	}

	private static String address(ActivitySearch s, int i) {
		return ((TextView) row(s, i).findViewById(R.id.tv_favorites_reservation)).getText().toString();
	}

	private ActivitySearch openSearch(ActivityOrder o) {
		o.findViewById(R.id.lay_order_start_point).performClick();
		assertTrue(runUntil(() -> top() instanceof ActivitySearch));
		return (ActivitySearch) top();
	}

	@Test
	public void favouriteChosenMovesTheMapAndCountsUp() throws Exception {
		ActivityOrder o = loginToOrder("0900000801");
		// Pickups saved by earlier orders.
		DbOpenHelper db = AppManager.getInstance().m_db_open_helper;
		db.insertColumn("21.0293", "105.8355", "Van Mieu");
		db.insertColumn("21.0245", "105.8412", "Ga Ha Noi");
		// Raises Ga Ha Noi's count to 3 so that it sorts before Van Mieu, whose count is lower.
		db.updateCountColumn(db.getItems().get(1).m_id, 3);

		ActivitySearch s = openSearch(o);
		assertEquals(2, list(s).getAdapter().getCount());
		assertEquals("Ga Ha Noi", address(s, 0));
		row(s, 0).findViewById(R.id.lay_favorites_choice).performClick();
		// The choice is confirmed with the negative button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(runUntil(() -> top() == o));
		assertEquals("Ga Ha Noi", ((TextView) o.findViewById(R.id.tv_order_start_point)).getText().toString());
		assertEquals(Util.getLatitude(Util.getLatitude(21.0245)), map(o).getCameraPosition().target.latitude, 1e-9);
		// Choosing the row adds one to its count, from 3 to 4.
		assertEquals(4, db.getItems().get(0).m_favorites_count);

		ActivitySearch again = openSearch(o);
		View deleted = row(again, 1);
		// Row 1 is Van Mieu, since Ga Ha Noi sorts first.
		deleted.findViewById(R.id.btn_favorites_delete).performClick();
		assertEquals(1, list(again).getAdapter().getCount());
		// After the delete, looking up the address finds nothing and returns an empty string.
		assertEquals("", db.getFindColumn("Van Mieu"));
		// The hidden row, recycled for the favourite that is left, shows it.
		assertEquals(View.VISIBLE, list(again).getAdapter().getView(0, deleted, list(again)).getVisibility());
	}

	@Test
	public void addressSearchListsOnlyVietnamAndClearingShowsFavourites() throws Exception {
		ActivityOrder o = loginToOrder("0900000802");
		AppManager.getInstance().m_db_open_helper.insertColumn("21.0293", "105.8355", "Van Mieu");
		ActivitySearch s = openSearch(o);
		EditText field = s.findViewById(R.id.et_search);

		field.setText("noi");
		// The icon runs the address search on the field's text and leaves the favourites mode.
		s.findViewById(R.id.iv_location_type).performClick();
		assertTrue(runUntil(() -> !s.m_is_favorites));
		// Seven results come back, each of them in Vietnam, and none of them shows a delete
		// button.
		assertEquals(7, list(s).getAdapter().getCount());
		for (int i = 0; i < 7; i++) assertTrue(address(s, i).endsWith("Vietnam"));
		assertEquals(View.GONE, row(s, 0).findViewById(R.id.btn_favorites_delete).getVisibility());

		field.setText("street");
		s.findViewById(R.id.iv_location_type).performClick();
		assertTrue(runUntil(() -> app().getString(R.string.empty_list).equals(ShadowToast.getTextOfLatestToast())));
		// A search with no results shows a toast and leaves the earlier seven results in the list.
		assertEquals(7, list(s).getAdapter().getCount());

		field.setText("");
		// Emptying the field switches back to the favourites at once, without a click.
		assertTrue(s.m_is_favorites);
		assertEquals("Van Mieu", address(s, 0));
	}
}
