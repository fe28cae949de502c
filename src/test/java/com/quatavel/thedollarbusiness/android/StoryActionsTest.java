/*
 * Checks the rate, share and add-to-calendar menu items on the story pager, and rating on the
 * single full story view. Ratings reach the server with a user id: the phone's device id when no
 * one is subscribed, or the stored id 501 for a subscriber. The @Before step grants the
 * phone-state permission and sets that device id. pagerOn fills FullStoryActivity.fullStories,
 * which the pager reads, before launching it.
 */
package com.quatavel.thedollarbusiness.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.widget.RatingBar;

import com.quatavel.thedollarbusiness.android.modelobjects.FullStory;
import com.quatavel.thedollarbusiness.android.utils.Constants;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Rating, sharing and the calendar event, from the story pager and the full view. */
public class StoryActionsTest extends AppTestCase {

	/**
	 * The number that a rating must carry as user_id when no one is subscribed.
	 */
	private static final String DEVICE_ID = "356938035643809";

	@Before
	public void phoneWithADeviceId() {
		// Granted at install on a phone, as the manifest asks for it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// The device id is read through TelephonyManager, which needs the permission granted just
		// above.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId(DEVICE_ID);
	}

	/** Opens the pager on its first story, of the ids and titles given in turn. */
	private FullStoryActivity pagerOn(String... idsAndTitles) {
		// Arguments alternate id and title, so they must come in pairs.
		for (int i = 0; i < idsAndTitles.length; i += 2) {
			FullStory story = new FullStory();
			story.setId(idsAndTitles[i]);
			story.setTitle(idsAndTitles[i + 1]);
			FullStoryActivity.fullStories.add(story);
		}
		return launch(FullStoryActivity.class, new Intent().putExtra("caller", "Latest News"));
	}

	/** The share intent that the menu sends, from the chooser. */
	private static Intent share(Activity story) {
		shadowOf(story).clickMenuItem(R.id.menu_item_share);
		// The menu starts a chooser, and the share intent itself is carried in the chooser's
		// EXTRA_INTENT.
		return shadowOf(story).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/** Opens the rating dialog, picks the stars and submits. */
	private static void rate(Activity story, float stars) {
		shadowOf(story).clickMenuItem(R.id.menu_item_rate);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((RatingBar) dialog.findViewById(R.id.dialog_ratingbar)).setRating(stars);
		dialog.findViewById(R.id.rate_dialog_submit_button).performClick();
	}

	@Test
	public void pagerRatesSharesAndAddsTheStoryOnScreenToTheCalendar() {
		// The pager builds the page after the one on screen too.
		FullStoryActivity pager = pagerOn("106", "Engineering goods exports cross a new high",
				"105", "Pharma makers eye Latin American markets", "104", "Freight rates on Asia to US routes fall");
		// The count taken before rating gives the index of the next stored rating, and shows that
		// a refused one adds nothing.
		int rated = server.ratings.size();

		// Zero stars is refused by the app with a toast, without reaching the server.
		rate(pager, 0);
		assertEquals("Please rate the story.", ShadowToast.getTextOfLatestToast());
		assertEquals(rated, server.ratings.size());

		rate(pager, 4);
		waitUntil(() -> "success".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, String> rating = server.ratings.get(rated);
		assertEquals(DEVICE_ID, rating.get("user_id"));
		assertEquals("106", rating.get("news_id"));
		// The rating goes out as the float's text: 4 stars is sent as 4.0.
		assertEquals("4.0", rating.get("rating"));

		Intent share = share(pager);
		assertEquals("Engineering goods exports cross a new high", share.getStringExtra(Intent.EXTRA_SUBJECT));
		// Both the share text and the calendar location are NEWS_URL followed by the story id.
		assertEquals(Constants.NEWS_URL + "106", share.getStringExtra(Intent.EXTRA_TEXT));

		shadowOf(pager).clickMenuItem(R.id.menu_item_calender);
		Intent event = shadowOf(pager).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, event.getAction());
		assertEquals("Engineering goods exports cross a new high", event.getStringExtra(CalendarContract.Events.TITLE));
		assertEquals(Constants.NEWS_URL + "106", event.getStringExtra(CalendarContract.Events.EVENT_LOCATION));

		ViewPager viewPager = (ViewPager) pager.findViewById(R.id.pager_full_stories);
		// After one swipe the pager is on the second story, and the share intent follows it to
		// story 105.
		swipe(viewPager);
		assertEquals(1, viewPager.getCurrentItem());
		share = share(pager);
		assertEquals("Pharma makers eye Latin American markets", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(Constants.NEWS_URL + "105", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void subscriberRatesUnderTheStoredIdAndARefusedRatingIsReported() {
		subscribe("India");
		NewsFullViewActivity story = launch(NewsFullViewActivity.class, new Intent().putExtra("caller", "Latest News")
				.putExtra("news_id", "999").putExtra("url", Constants.NEWS_FULL_VIEW_URL + "999"));
		int rated = server.ratings.size();

		// The server refuses this rating; the app shows its general error, and nothing is stored.
		rate(story, 3);
		waitForMessage("Something went wrong, please try again later.");
		assertEquals(rated, server.ratings.size());

		FullStoryActivity pager = pagerOn("105", "Pharma makers eye Latin American markets");
		rate(pager, 5);
		waitUntil(() -> "success".equals(ShadowToast.getTextOfLatestToast()));
		// As a subscriber, the rating carries the stored id 501 rather than the device id.
		assertEquals("501", server.ratings.get(rated).get("user_id"));
	}
}
