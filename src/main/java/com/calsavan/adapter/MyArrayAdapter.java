/*
 * Generic ArrayAdapter base that starts empty with layout resource 0 and caches its context and a
 * LayoutInflater, so subclasses build their own row views through getInflater.
 */
package com.calsavan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

public class MyArrayAdapter<T> extends ArrayAdapter<T> {
   private final LayoutInflater mLayoutInflater;
   private final Context mContext;

	public MyArrayAdapter(Context context) {
		super(context, 0);
		this.mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public Context getContext() {
		return this.mContext;
	}

	public LayoutInflater getInflater() {
		return this.mLayoutInflater;
	}
}
