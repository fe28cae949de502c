/*
 * Opens the notification settings screen from the main menu and checks its defaults. It then
 * changes the alert level, quiet hours and industries, and saves. It then checks the form the
 * server received, and that a second opening of the screen shows the same choices. The industry
 * dialog must refuse a submit with nothing ticked and stay open.
 */
package com.quatavel.thedollarbusiness.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The alert level, quiet hours and industries, saved here and on the server. */
public class ManageNotificationsTest extends AppTestCase {

	/**
	 * Each call builds a fresh MainActivity and opens the screen from its menu, so the second call
	 * shows what the app restores rather than what the first screen's views still hold.
	 */
	private static ManageNotificationsActivity open() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.menu_item_manage_notifications);
		return follow(main, ManageNotificationsActivity.class);
	}

	@Test
	public void choicesAreSavedSentAndRestoredAndNoIndustryIsRefused() {
		ManageNotificationsActivity settings = open();
		Spinner from = (Spinner) settings.findViewById(R.id.spinnerFromTime);
		Spinner to = (Spinner) settings.findViewById(R.id.spinnerToTime);
		assertTrue(((RadioButton) settings.findViewById(R.id.radioAll)).isChecked());
		// Spinner positions stand for hours, as 22 and 6 below are sent as 22:00 and 06:00, so the
		// default quiet hours run from 23 to 7.
		assertEquals(23, from.getSelectedItemPosition());
		assertEquals(7, to.getSelectedItemPosition());
		assertFalse(from.isEnabled());

		((RadioButton) settings.findViewById(R.id.radioImportant)).setChecked(true);
		((CheckBox) settings.findViewById(R.id.checkBoxManageNotifications)).setChecked(true);
		// The from spinner is disabled with the defaults and enabled once Important and the
		// checkbox are both set.
		assertTrue(from.isEnabled());
		from.setSelection(22);
		to.setSelection(6);

		settings.findViewById(R.id.textViewMoreOptions).performClick();
		Dialog industries = ShadowDialog.getLatestDialog();
		ListView rows = (ListView) industries.findViewById(R.id.listView1);
		// Every row starts ticked, so one click on each leaves none ticked, and the submit that
		// follows must be refused.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			rows.getAdapter().getView(i, null, rows).findViewById(R.id.checkBox1).performClick();
		}
		industries.findViewById(R.id.button_submit).performClick();
		assertEquals("Please select any one Industry.", ShadowToast.getTextOfLatestToast());
		assertTrue(industries.isShowing());
		// Rows count from zero but go out counted from one: rows 1 and 3 are sent as industry_wise
		// 2,4.
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.checkBox1).performClick();
		rows.getAdapter().getView(3, null, rows).findViewById(R.id.checkBox1).performClick();
		industries.findViewById(R.id.button_submit).performClick();
		assertFalse(industries.isShowing());

		settings.findViewById(R.id.buttonSaveManageNotifications).performClick();
		// The save reaches the server in the background, so the test waits for the Saved toast
		// before reading what was posted.
		waitUntil(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
		// The server keeps each settings form under its imei field, which came in empty here.
		Map<String, String> sent = server.notificationSettings.get("");
		assertEquals("android", sent.get("os"));
		// Important is sent as alert level 2.
		assertEquals("2", sent.get("alert_receive"));
		assertEquals("22:00", sent.get("alert_from"));
		assertEquals("06:00", sent.get("alert_to"));
		assertEquals("2,4", sent.get("industry_wise"));

		ManageNotificationsActivity reopened = open();
		assertTrue(((RadioButton) reopened.findViewById(R.id.radioImportant)).isChecked());
		assertTrue(((CheckBox) reopened.findViewById(R.id.checkBoxManageNotifications)).isChecked());
		assertEquals(22, ((Spinner) reopened.findViewById(R.id.spinnerFromTime)).getSelectedItemPosition());
		assertEquals(6, ((Spinner) reopened.findViewById(R.id.spinnerToTime)).getSelectedItemPosition());
		reopened.findViewById(R.id.textViewMoreOptions).performClick();
		ListView restored = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		// The rows of the reopened dialog show the restored ticks: row 3 on and row 2 off.
		assertTrue(((CheckBox) restored.getAdapter().getView(3, null, restored).findViewById(R.id.checkBox1)).isChecked());
		assertFalse(((CheckBox) restored.getAdapter().getView(2, null, restored).findViewById(R.id.checkBox1)).isChecked());
	}
}
