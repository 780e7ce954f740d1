/*
 * Checks phone number registration on a first start: entering the number, the SMS code screen with
 * its countdown and refusals, and the phone number dialog. toPhoneSetup brings every test to
 * ActivitySetPhone1 through ActivityLoading, and enterPhone submits a number there. Codes are read
 * from the test server with codeFor, and the saved number is read from the "phone_number" shared
 * preference. Tests that need certification turned off or a shorter countdown run their body
 * inside withServerData with different server rows.
 */
package com.calsavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calsavan.longthanh.ActivityLoading;
import com.calsavan.longthanh.ActivityOrder;
import com.calsavan.longthanh.ActivitySetPhone1;
import com.calsavan.longthanh.ActivitySetPhone2;
import com.calsavan.longthanh.DialogInputPhoneNumber;
import com.calsavan.longthanh.R;
import com.calsavan.manager.AppManager;

import org.junit.Test;

/** Jobs 2, 3 and 15: registering the phone number, the SMS check, the phone number dialog. */
public class PhoneTest extends AppTestBase {
	/**
	 * The first row of each withServerData pair in this class; each test pairs it with a row that
	 * differs in the trailing fields.
	 */
	private static final String CERT_OFF_FROM = "version|1.0.0|1|False|1|0|3";

	/** Types the number on the first screen and confirms it. */
	private void enterPhone(String phone) {
		Activity a = top();
		((EditText) a.findViewById(R.id.et_input_phone_number)).setText(phone);
		// Opens the confirm dialog; its negative button is the one that carries on with the
		// entered number.
		a.findViewById(R.id.btn_input_phone_next).performClick();
		((android.support.v7.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
	}

	/** A first start: the version check is done and the phone number screen is open. */
	private void toPhoneSetup() {
		launch(ActivityLoading.class);
		// With no saved number, loading ends on the number entry screen.
		assertTrue(runUntil(() -> top() instanceof ActivitySetPhone1));
	}

	@Test
	public void registerWithoutCertificationSavesAndLogsIn() throws Exception {
		// With these rows, entering a number goes straight to the order screen with no SMS step.
		withServerData(new String[] {CERT_OFF_FROM, "version|1.0.0|1|False|0|0|3"}, server -> {
			giveFix(21.0285, 105.8542);
			toPhoneSetup();
			enterPhone("0900000201");
			assertTrue(runUntil(() -> top() instanceof ActivityOrder));
			assertEquals("0900000201", prefs().getString("phone_number", ""));
		});
	}

	@Test
	public void setPhone1EmptyFieldDoesNothingAndBackIsBlockedOnFirstSetup() {
		toPhoneSetup();
		Activity a = top();
		a.findViewById(R.id.btn_input_phone_next).performClick();
		// With an empty field, pressing next opens no dialog.
		assertNull(dialog());
		assertEquals(View.GONE, a.findViewById(R.id.lay_sub_back).getVisibility());
		// On a first setup, back is refused with a message and the screen stays open.
		a.onBackPressed();
		assertEquals(app().getString(R.string.label_setting_phone_msg), alertMessage());
		assertFalse(a.isFinishing());
	}

	@Test
	public void smsCertificationSavesNumberAndLogsIn() {
		giveFix(21.0285, 105.8542);
		toPhoneSetup();
		enterPhone("0900000202");
		// Waits both for the SMS screen and for the server to have issued a code for the number.
		assertTrue(runUntil(() -> top() instanceof ActivitySetPhone2 && SERVER.codeFor("0900000202") != null));
		Activity a = top();
		assertTrue(runUntil(() -> alertMessage().equals(app().getString(R.string.label_setting_sms_msg))));
		assertFalse(a.findViewById(R.id.btn_certification_request).isEnabled());
		// While the countdown runs, the request button is disabled and shows minutes and seconds
		// under three minutes, such as "02 : 57".
		assertTrue(runUntil(() -> ((Button) a.findViewById(R.id.btn_certification_request)).getText().toString().matches("0[0-2] : \\d\\d")));

		((EditText) a.findViewById(R.id.et_certification_number)).setText(SERVER.codeFor("0900000202"));
		a.findViewById(R.id.btn_certification_update).performClick();
		assertTrue(runUntil(() -> top() instanceof ActivityOrder));
		assertEquals("0900000202", prefs().getString("phone_number", ""));
	}

	@Test
	public void smsCertificationRefusesEmptyAndWrongCodes() {
		toPhoneSetup();
		// Sets the number that ActivitySetPhone2 reads, so the screen can be launched directly.
		AppManager.getInstance().m_str_phone_number_check = "0900000203";
		Activity a = launch(ActivitySetPhone2.class);
		assertTrue(runUntil(() -> SERVER.codeFor("0900000203") != null && a.findViewById(R.id.btn_certification_update).isEnabled()));
		a.findViewById(R.id.btn_certification_update).performClick();
		assertEquals(app().getString(R.string.label_setting_certification_msg), alertMessage());

		// Picks a six-digit code that differs from the issued one, so the wrong code is always
		// wrong.
		String wrong = SERVER.codeFor("0900000203").equals("000000") ? "000001" : "000000";
		((EditText) a.findViewById(R.id.et_certification_number)).setText(wrong);
		a.findViewById(R.id.btn_certification_update).performClick();
		assertTrue(runUntil(() -> alertMessage().equals(app().getString(R.string.alert_certification_fail))));
		// A refused code leaves the saved number empty.
		assertEquals("", prefs().getString("phone_number", ""));
	}

	@Test
	public void smsRequestPastTheDailyCountIsRefused() throws Exception {
		// Five requests for this number from other device ids use up its daily count, so the
		// screen's own request is refused.
		for (int i = 0; i < 5; i++) get("?proc=ie_MobileAuthSMS&_phone=0900000204&_device_id=other" + i);
		AppManager.getInstance().m_str_phone_number_check = "0900000204";
		launch(ActivitySetPhone2.class);
		assertTrue(runUntil(() -> alertMessage().equals(app().getString(R.string.label_request_certification_fail_phone_day))));
	}

	@Test
	public void countdownRunOutGivesTheRequestButtonBack() throws Exception {
		withServerData(new String[] {CERT_OFF_FROM, "version|1.0.0|1|False|1|0|0"}, server -> {
			toPhoneSetup();
			AppManager.getInstance().m_str_phone_number_check = "0900000205";
			Activity a = launch(ActivitySetPhone2.class);
			assertTrue(runUntil(() -> server.codeFor("0900000205") != null));
			// After the countdown runs out, requesting is possible again and submitting is not.
			assertTrue(runUntil(() -> a.findViewById(R.id.btn_certification_request).isEnabled()
					&& !a.findViewById(R.id.btn_certification_update).isEnabled()));
			assertEquals(app().getString(R.string.label_setting_item_certification_number_send),
					((Button) a.findViewById(R.id.btn_certification_request)).getText().toString());
		});
	}

	@Test
	public void phoneDialogChecksTheSameNumberThenSaves() {
		toPhoneSetup();
		Activity d = launch(DialogInputPhoneNumber.class);
		// The update button stays hidden until the number has been checked.
		assertEquals(View.GONE, d.findViewById(R.id.btn_phone_update).getVisibility());
		((EditText) d.findViewById(R.id.et_phone_number)).setText("0900000206");
		d.findViewById(R.id.btn_phone_check).performClick();
		assertTrue(runUntil(() -> d.findViewById(R.id.btn_phone_update).getVisibility() == View.VISIBLE));

		((EditText) d.findViewById(R.id.et_phone_number)).setText("0900000299");
		d.findViewById(R.id.btn_phone_update).performClick();
		// Updating with a number other than the checked one is refused.
		assertEquals(app().getString(R.string.label_equal_phone_no), alertMessage());

		((EditText) d.findViewById(R.id.et_phone_number)).setText("0900000206");
		((EditText) d.findViewById(R.id.et_phone_check)).setText(SERVER.codeFor("0900000206"));
		d.findViewById(R.id.btn_phone_update).performClick();
		assertTrue(runUntil(d::isFinishing));
		assertEquals("0900000206", prefs().getString("phone_number", ""));
		// A correct code saves the number both in preferences and in AppManager, and closes the
		// dialog.
		assertEquals("0900000206", AppManager.getInstance().m_str_num);
	}

	@Test
	public void phoneDialogWithoutCertificationSavesAtOnce() throws Exception {
		withServerData(new String[] {CERT_OFF_FROM, "version|1.0.0|1|False|0|0|3"}, server -> {
			toPhoneSetup();
			Activity d = launch(DialogInputPhoneNumber.class);
			// With certification off, the check button is hidden and closing the dialog saves the
			// number at once.
			assertEquals(View.GONE, d.findViewById(R.id.btn_phone_check).getVisibility());
			((EditText) d.findViewById(R.id.et_phone_number)).setText("0900000207");
			d.findViewById(R.id.lay_input_phone_number_close).performClick();
			assertTrue(d.isFinishing());
			assertEquals("0900000207", prefs().getString("phone_number", ""));
		});
	}
}
