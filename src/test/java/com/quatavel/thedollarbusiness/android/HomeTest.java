/*
 * Tests the home screen's sliding strip of top stories and how that screen behaves when it is left
 * or rebuilt while the stories load. It also covers opening a story in the full-story pager and
 * the latest-news list with its view-more paging. homeStrip finds the strip inside the layer view
 * and waits for its pages, and slideFor makes up for the frames Robolectric never draws so the
 * automatic slide can end. Static URLs changed for a test are restored in finally because later
 * tests share them.
 */
package com.quatavel.thedollarbusiness.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.quatavel.thedollarbusiness.android.utils.Constants;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The home screen, a top story, and the latest news list with its load-more. */
public class HomeTest extends AppTestCase {

	/**
	 * The layer's first child is the scroll view, and its single content child holds one page per
	 * story; the wait lasts until that content is added after setup returns.
	 */
	static ViewGroup homeStrip(MainActivity main) {
		HorizontalScrollView strip = (HorizontalScrollView) ((ViewGroup) main.findViewById(R.id.layer)).getChildAt(0);
		waitUntil(() -> strip.getChildCount() > 0);
		return (ViewGroup) strip.getChildAt(0);
	}

	/**
	 * Each page shows its story title in its first child.
	 */
	static String title(ViewGroup page) {
		return ((TextView) page.getChildAt(0)).getText().toString();
	}

	@Test
	public void homeShowsTopStoriesThatSlideAndTheTilesPictures() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup pages = homeStrip(main);

		// Ten stories arrive, and checking the first and last titles pins their order.
		assertEquals(10, pages.getChildCount());
		assertEquals("Exporters seek faster refund of duty drawback", title((ViewGroup) pages.getChildAt(0)));
		assertEquals("Gems and jewellery sector awaits duty cut", title((ViewGroup) pages.getChildAt(9)));
		assertNotNull(((ImageView) main.findViewById(R.id.imageViewEdaily)).getDrawable());
		assertNotNull(((ImageView) main.findViewById(R.id.imageViewMagazine)).getDrawable());

		HorizontalScrollView strip = (HorizontalScrollView) pages.getParent();
		assertEquals(0, strip.getScrollX());
		// After 4000 ms and a draw, the strip must have moved exactly one page, so its scroll
		// equals page 1's left edge.
		slideFor(strip, 4000);
		assertEquals(pages.getChildAt(1).getLeft(), strip.getScrollX());
	}

	/**
	 * Lets the given time pass, then draws the strip once: Robolectric draws no frames, and a
	 * slide under way ends only at a draw after the animation's time.
	 */
	static void slideFor(HorizontalScrollView strip, int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		((View) strip.getParent()).draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void homeLeftAndTurnedWhileLoadingFetchesOnceAndSlidesOnlyWhileShown() throws Exception {
		// The test's own home server holds each answer until the test lets it through.
		CountDownLatch hold = new CountDownLatch(1);
		// Counts the requests reaching this server, so a repeated load shows up in the total.
		AtomicInteger fetches = new AtomicInteger();
		// The real address is kept both to pass its reply through and to restore the shared static
		// field afterwards.
		String topNewsUrl = Constants.topNewsUrl;
		HttpServer home = serve(exchange -> {
			fetches.incrementAndGet();
			try {
				hold.await();
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			// Once released, each request is answered with the body fetched from the real top-news
			// URL, so the usual ten stories arrive.
			try (InputStream in = new URL(topNewsUrl).openStream()) {
				reply(exchange, in.readAllBytes());
			}
		});
		// The app is pointed at the holding server before the activity is built, so the very first
		// fetch comes here.
		Constants.topNewsUrl = address(home) + "latest_news.php";
		try {
			ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
			// Pausing and resuming while the first fetch is held must not start another fetch.
			controller.pause().resume();
			waitUntil(() -> fetches.get() >= 1);
			// recreate stands in for turning the phone; the new screen is then paused, so its
			// stories arrive while it is away.
			controller.recreate().pause();
			// Releases every held request at once.
			hold.countDown();
			ViewGroup pages = homeStrip(controller.get());
			// The sleep gives any further request time to reach the server before the count is
			// checked.
			Thread.sleep(300);
			waitUntil(() -> true);
			// One fetch for the first screen, and one for the screen built anew when turned.
			assertEquals(2, fetches.get());
			assertEquals(10, pages.getChildCount());

			// Stories that arrive while the home screen is away start no slide until it is back.
			HorizontalScrollView strip = (HorizontalScrollView) pages.getParent();
			// While the screen is paused, 4000 ms and a draw leave the strip at 0.
			slideFor(strip, 4000);
			assertEquals(0, strip.getScrollX());
			// Resuming starts the slide, and the same 4000 ms then bring it to page 1.
			controller.resume();
			slideFor(strip, 4000);
			assertEquals(pages.getChildAt(1).getLeft(), strip.getScrollX());
		} finally {
			Constants.topNewsUrl = topNewsUrl;
			home.stop(0);
		}
	}

	@Test
	public void tappedStoryOpensFirstInThePager() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The third page, index 2, is tapped.
		homeStrip(main).getChildAt(2).performClick();

		// The pager opens on item 2 and holds all ten stories.
		FullStoryActivity pager = followTurned(main, FullStoryActivity.class);
		ViewPager viewPager = (ViewPager) pager.findViewById(R.id.pager_full_stories);
		assertEquals(2, viewPager.getCurrentItem());
		assertEquals(10, viewPager.getAdapter().getCount());
		// The pager keeps neighbouring pages as children too, so the page is found by its counter
		// "3/10" rather than by child index.
		View page = pageShowing(viewPager, "3/10");
		assertEquals(Constants.NEWS_FULL_VIEW_URL + "110",
				shadowOf((WebView) page.findViewById(R.id.webViewFullStories)).getLastLoadedUrl());
	}

	/** The page of the pager whose counter reads the given text. */
	static View pageShowing(ViewPager viewPager, String counter) {
		// Only pages the pager has built are children, not every item; if none of them shows the
		// counter, an AssertionError is thrown.
		for (int i = 0; i < viewPager.getChildCount(); i++) {
			TextSwitcher switcher = (TextSwitcher) viewPager.getChildAt(i).findViewById(R.id.storyPageCounter);
			if (((TextView) switcher.getCurrentView()).getText().toString().equals(counter)) {
				return viewPager.getChildAt(i);
			}
		}
		throw new AssertionError("no page " + counter);
	}

	@Test
	public void latestNewsLoadsMoreFromTheCountHeldAndOpensAStory() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The strip is waited for before latest news is opened, so the home load has finished
		// first.
		homeStrip(main);
		main.findViewById(R.id.buttonLatestNews).performClick();

		LatestNewsActivity latest = follow(main, LatestNewsActivity.class);
		ListView list = (ListView) latest.findViewById(R.id.listViewNotifications);
		View viewMore = latest.findViewById(R.id.buttonViewMore);
		assertEquals(View.VISIBLE, viewMore.getVisibility());
		// The list starts with the ten stories already loaded, and view-more is offered.
		assertEquals(10, list.getAdapter().getCount());

		viewMore.performClick();
		// The server holds twelve stories, so one view-more adds the last two.
		waitUntil(() -> list.getAdapter().getCount() == 12);
		// All twelve are held now, so the next page asked for starts at 12 and is empty.
		viewMore.performClick();
		// The progress dialog closing marks the second request as done, and the count stays at 12.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(12, list.getAdapter().getCount());

		// Item 11, the last one loaded, opens the pager at 11, and the shared fullStories list
		// holds all twelve.
		list.performItemClick(null, 11, 11);
		FullStoryActivity pager = follow(latest, FullStoryActivity.class);
		assertEquals(11, ((ViewPager) pager.findViewById(R.id.pager_full_stories)).getCurrentItem());
		assertEquals("Coffee exports dip on lower global prices", FullStoryActivity.fullStories.get(11).getTitle());
		assertEquals(12, FullStoryActivity.fullStories.size());
	}
}
