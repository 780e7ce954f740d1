/*
 * Shows the settings layout and passes the settings title to BaseActivity's common controls.
 */
package com.calsavan.longthanh;

import android.os.Bundle;

public class ActivitySetting extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_setting);
        setBaseCommonControl(getString(R.string.title_setting));
	}
}
