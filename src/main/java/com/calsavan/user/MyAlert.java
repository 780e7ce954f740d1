/*
 * Static helpers that build and show a one-button alert dialog, from resource ids or from text,
 * always labelled with the OK constant.
 */
package com.calsavan.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MyAlert {

	private static final String POSITIVE_BUTTON_TEXT = "OK";

	/**
	 * No instances; only the static methods are used.
	 */
	private MyAlert() {
	}

	/**
	 * Can be dismissed with Back, unlike the text overload below.
	 */
	public static void showAlert(Context context, int title_id, int message_id, DialogInterface.OnClickListener listener) {

		new AlertDialog.Builder(context)
			.setTitle(title_id)
			.setMessage(message_id)
			.setPositiveButton(POSITIVE_BUTTON_TEXT, listener)
			.create()
			.show();

	}

	/**
	 * Not cancelable, so the dialog closes only through the OK button.
	 */
	public static void showAlert(Context context, CharSequence title, CharSequence message, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(POSITIVE_BUTTON_TEXT, listener)
			.setCancelable(false)
			.create()
			.show();
	}

	/**
	 * Same as the first overload, with an icon added from a resource id.
	 */
	public static void showAlert(Context context, int title_id, int message_id, int icon_id, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context)
				.setTitle(title_id)
				.setMessage(message_id)
				.setIcon(icon_id)
				.setPositiveButton(POSITIVE_BUTTON_TEXT, listener)
				.create()
				.show();
	}
}
