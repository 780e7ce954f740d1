package com.calsavan;

import static org.junit.Assert.assertNotNull;

import com.calsavan.longthanh.ActivitySetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	@Test
	public void settingsOpens() {
		ActivitySetting a = Robolectric.buildActivity(ActivitySetting.class).setup().get();
		assertNotNull(a.m_drawer_layout);
	}
}
