/*
 * Exercises DatabaseHelper on the Robolectric application's database: when a stored subscription
 * counts, which stored user is read back, and which updates reach that user. Each assertion
 * depends on what earlier steps in the same test wrote, so the order of inserts, clears, updates
 * and closes carries the meaning.
 */
package com.quatavel.thedollarbusiness.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quatavel.thedollarbusiness.android.database.DatabaseHelper;
import com.quatavel.thedollarbusiness.android.modelobjects.SubscriptionDetails;
import com.quatavel.thedollarbusiness.android.modelobjects.UserDetails;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The stored subscriber that the magazine, profile and print address screens rest on. */
public class DatabaseHelperTest extends AppTestCase {

	/**
	 * One helper serves the whole test, so every read and write goes through this instance unless
	 * a step builds another.
	 */
	private final DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());

	private static SubscriptionDetails subscriptionFrom(String date) {
		SubscriptionDetails subscription = new SubscriptionDetails();
		subscription.setSubscriptionDate(date);
		return subscription;
	}

	@Test
	public void onlyTheFirstSubscriptionRowWithADateCountsAsSubscribed() {
		assertFalse(helper.isUserSubscribed());
		assertNull(helper.getUserDetails());
		// A row with a blank date stored first leaves the user unsubscribed even though a dated
		// row follows it; clearAllData removes both, so the dated row inserted next is the first
		// one.
		helper.insertSubscriptionDetails(subscriptionFrom(""));
		helper.insertSubscriptionDetails(subscriptionFrom("2015-01-10"));
		assertFalse(helper.isUserSubscribed());
		helper.clearAllData();
		helper.insertSubscriptionDetails(subscriptionFrom("2015-01-10"));
		assertTrue(helper.isUserSubscribed());
	}

	@Test
	public void readsTheFirstUserAndUpdatesByEmailOnly() {
		UserDetails first = subscribe("India");
		UserDetails second = subscribe("Nepal");
		// The second user gets its own e-mail so it is a separate row, yet the read still returns
		// the first one, from India.
		second.setEmail("other@example.com");
		helper.insertUserDetails(second);
		assertEquals("India", helper.getUserDetails().getCountry());

		first.setPhone("9833333333");
		first.setCity("Pune");
		// No stored row has this e-mail, so the update changes nothing and the phone stays the one
		// subscribe stored.
		first.setEmail("nobody@example.com");
		helper.updateUserData(first);
		assertEquals("9820000000", helper.getUserDetails().getPhone());

		// With the matching e-mail the phone changes but the city stays Mumbai; only updateAddress
		// writes the new city, Pune.
		first.setEmail("asha@example.com");
		helper.updateUserData(first);
		assertEquals("9833333333", helper.getUserDetails().getPhone());
		assertEquals("Mumbai", helper.getUserDetails().getCity());

		helper.updateAddress(first);
		assertEquals("Pune", helper.getUserDetails().getCity());
	}

	/** Screens close their helpers in onStop or onDestroy while other screens, or they themselves, go on. */
	@Test
	public void aHelperWorksAfterAnotherOrItselfWasClosed() {
		UserDetails user = subscribe("India");
		// A second, separate helper is closed first, then the shared helper closes itself, and
		// both reads afterwards must still work.
		new DatabaseHelper(RuntimeEnvironment.getApplication()).close();
		assertTrue(helper.isUserSubscribed());
		user.setCity("Pune");
		helper.updateAddress(user);
		helper.close();
		assertEquals("Pune", helper.getUserDetails().getCity());
		assertTrue(helper.isUserSubscribed());
	}
}
