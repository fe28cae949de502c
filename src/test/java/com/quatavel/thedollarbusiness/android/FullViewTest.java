/*
 * Checks which URL each story screen loads into its WebView and whether it offers the story menu.
 * eDaily is reached two ways: the home tile starts NewsFullViewActivity, and the launcher menu
 * puts a web view into MainActivity itself. A pushed story arrives as a broadcast and becomes a
 * notification keyed by its message id, and that notification's intent opens the story's URL.
 */
package com.quatavel.thedollarbusiness.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.quatavel.thedollarbusiness.android.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/** eDaily, a pushed story, and the simple story view. */
public class FullViewTest extends AppTestCase {

	/**
	 * Returns the last URL Robolectric recorded for the web view with the given id, without
	 * waiting, so callers wait first when the view appears later.
	 */
	static String loadedUrl(Activity activity, int webViewId) {
		return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
	}

	@Test
	public void eDailyOpensFromTheHomeTileWithoutStoryMenuAndFromTheLauncherMenu() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.layoutEdaily).performClick();
		NewsFullViewActivity eDaily = follow(main, NewsFullViewActivity.class);
		assertEquals(Constants.EDAILY_URL, loadedUrl(eDaily, R.id.webViewFullNews));
		// A false result means eDaily shows no options menu, unlike the pushed story below.
		assertFalse(eDaily.onCreateOptionsMenu(new RoboMenu(eDaily)));

		shadowOf(main).clickMenuItem(R.id.menu_item_edaily);
		waitUntil(() -> main.findViewById(R.id.webViewFullNews) != null);
		assertEquals(Constants.EDAILY_URL, loadedUrl(main, R.id.webViewFullNews));
	}

	@Test
	public void pushedStoryBecomesANotificationThatOpensIt() {
		Context app = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "Pharma makers eye Latin American markets")
				.putExtra("subtitle", "Exporters look west");
		// One broadcast has an empty message and one has none at all; neither may post a
		// notification.
		app.sendBroadcast(new Intent(push).putExtra("message", ""));
		app.sendBroadcast(new Intent(push));
		// The condition holds at once, so this only lets queued work run before the notification
		// count is taken.
		waitUntil(() -> true);
		assertEquals(0, shadowOf(manager).size());

		app.sendBroadcast(new Intent(push).putExtra("message", "105"));
		waitUntil(() -> shadowOf(manager).size() == 1);
		// The message "105" becomes the notification id, the title extra its title and the
		// subtitle extra its big text.
		Notification notification = shadowOf(manager).getNotification(105);
		assertEquals("Pharma makers eye Latin American markets",
				notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Exporters look west", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

		Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
		// The notification's saved intent opens the story at the full-view prefix plus 105, and
		// this screen does create the story menu.
		NewsFullViewActivity story = launch(NewsFullViewActivity.class, opened);
		assertEquals(Constants.NEWS_FULL_VIEW_URL + "105", loadedUrl(story, R.id.webViewFullNews));
		assertTrue(story.onCreateOptionsMenu(new RoboMenu(story)));
	}

	@Test
	public void simpleStoryViewLoadsTheStoryById() {
		Newsfullview view = launch(Newsfullview.class, new Intent().putExtra("id", "107"));
		// Only the end of the URL is checked: the id extra 107 ends up as the query of
		// fullcontent.php.
		assertTrue(loadedUrl(view, R.id.webView1).endsWith("/fullcontent.php?id=107"));
	}
}
