/*
 * Fills the navigation drawer with three fixed text rows taken from string resources. Each row is
 * drawn as the platform's one-line list item, and a recycled row is reused when the list passes
 * one in.
 */
package com.calsavan.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsavan.longthanh.BaseActivity;
import com.calsavan.longthanh.R;

/**
 * Drawer rows in the order BaseActivity.DrawerItemClickListener reads them: 0 company info, 1
 * order history, 2 call the company.
 */
public class DrawerMenuAdapter extends MyArrayAdapter<String> {

	public DrawerMenuAdapter(BaseActivity context) {
		super(context);
		// The order of these add calls is the row position that clicks report, so inserting or
		// reordering rows changes what each position opens.
		add(context.getString(R.string.title_company));
		add(context.getString(R.string.title_order_list));
		add(context.getString(R.string.label_menu_call));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(getItem(position));
		return convertView;
	}
}
