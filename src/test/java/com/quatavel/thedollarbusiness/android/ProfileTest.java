/*
 * Checks what only a subscriber, set up by subscribe, is offered: the edit profile and print
 * magazine menu items. It also checks the profile screen, which opens read-only, switches to
 * editing and then saves through the same menu item. The print address form, with its dispatch
 * status, is checked as well. Each save is checked both in the server's stored forms and in the
 * local DatabaseHelper copy of the user.
 */
package com.quatavel.thedollarbusiness.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.quatavel.thedollarbusiness.android.database.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/** A subscriber's profile, print magazine address and dispatch status. */
public class ProfileTest extends AppTestCase {

	/**
	 * Runs the create and prepare calls the framework would make, so item visibility follows the
	 * current subscription. A new menu is built on each call, which is why the call after
	 * subscribe sees the change.
	 */
	private static Menu launcherMenu(MainActivity main) {
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		main.onPrepareOptionsMenu(menu);
		return menu;
	}

	private static void type(View screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void onlyASubscriberIsOfferedProfileAndPrintMagazine() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(launcherMenu(main).findItem(R.id.menu_item_edit_profile).isVisible());
		assertFalse(launcherMenu(main).findItem(R.id.menu_item_print_magazine).isVisible());
		subscribe("India");
		assertTrue(launcherMenu(main).findItem(R.id.menu_item_edit_profile).isVisible());
		assertTrue(launcherMenu(main).findItem(R.id.menu_item_print_magazine).isVisible());
	}

	@Test
	public void profileShowsReadOnlyThenSavesTheCheckedEdit() {
		subscribe("India");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.menu_item_edit_profile);
		PersonalParticularsActivity profile = follow(main, PersonalParticularsActivity.class);
		// The decor view holds the whole window, so type can find any of the form's fields from
		// it.
		View screen = profile.getWindow().getDecorView();
		EditText phone = (EditText) profile.findViewById(R.id.editTextPhone);
		assertEquals("9820000000", phone.getText().toString());
		assertFalse(phone.isEnabled());
		assertEquals(View.GONE, profile.findViewById(R.id.buttonNext).getVisibility());
		assertEquals("Textiles", ((Spinner) profile.findViewById(R.id.spinnerIndustry)).getSelectedItem());

		// The edit profile item toggles: this press enables the fields, and a later press checks
		// them and saves.
		shadowOf(profile).clickMenuItem(R.id.menu_item_edit_profile);
		assertTrue(phone.isEnabled());
		// Email stays disabled while editing; the server stores the profile under it.
		assertFalse(profile.findViewById(R.id.editTextEmail).isEnabled());
		// A single space counts as empty, so this save is refused with the required-fields
		// message.
		type(screen, R.id.editTextFirstName, " ");
		shadowOf(profile).clickMenuItem(R.id.menu_item_edit_profile);
		waitForMessage("Please enter the * marked fields.");

		type(screen, R.id.editTextFirstName, "Asha");
		type(screen, R.id.editTextPhone, "9822222222");
		shadowOf(profile).clickMenuItem(R.id.menu_item_edit_profile);
		// A successful save finishes the activity. After that, the new phone is both in the
		// server's stored form and in the local database.
		waitUntil(profile::isFinishing);
		assertEquals("Updated successfully", ShadowToast.getTextOfLatestToast());
		assertEquals("9822222222", server.profiles.get("asha@example.com").get("mobileno"));
		assertEquals("9822222222", new DatabaseHelper(main).getUserDetails().getPhone());
	}

	@Test
	public void printAddressIsCheckedAndSavedAndDispatchStatusIsForIndiaOnly() {
		subscribe("India");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.menu_item_print_magazine);
		// The print form appears inside MainActivity's own views once its data has loaded, so the
		// test waits for the address field.
		waitUntil(() -> main.findViewById(R.id.editTextAddress) != null);
		View screen = main.findViewById(R.id.container);
		assertEquals("12 Marine Drive", ((EditText) main.findViewById(R.id.editTextAddress)).getText().toString());
		assertEquals("India", ((Spinner) main.findViewById(R.id.spinnerCountry)).getSelectedItem());

		main.findViewById(R.id.buttonDispatchNotification).performClick();
		// For an address in India, the dispatch status gives the issue and courier date.
		waitForMessage("Your March 2015 issue was dispatched by courier on March 5, 2015.");

		type(screen, R.id.editTextCity, "");
		// An empty city must block the submit.
		main.findViewById(R.id.buttonSubmit).performClick();
		waitForMessage("Please enter all fields.");
		type(screen, R.id.editTextCity, "Kathmandu");
		((Spinner) main.findViewById(R.id.spinnerCountry)).setSelection(2);
		main.findViewById(R.id.buttonSubmit).performClick();
		waitForMessage("Thanks You!\nWe received your details.");
		assertEquals("Kathmandu", server.addresses.get("asha@example.com").get("user_city"));
		assertEquals("Nepal", new DatabaseHelper(main).getUserDetails().getCountry());

		// With the address now outside India, dispatch status is refused.
		main.findViewById(R.id.buttonDispatchNotification).performClick();
		waitForMessage("Dispatch status is currently unavailable for address outside India.");
	}
}
