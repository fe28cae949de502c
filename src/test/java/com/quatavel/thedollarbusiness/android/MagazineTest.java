/*
 * Drives the magazine screens: the cover-flow archive with its centred title, the login,
 * forgot-password and new-user paths a visitor takes, and a subscriber's page pager, thumbnails
 * and stored page files. Helpers do what Robolectric leaves out: dragLeft feeds a timed gesture,
 * runFrames moves the clock one frame at a time, and shownTitle reads the switcher's second child.
 * Server answers are changed by pointing static Constants URLs at a test HttpServer and restoring
 * them in finally. Subscription state is read through a new DatabaseHelper each time, and page
 * files are found through the reader's static folder field.
 */
package com.quatavel.thedollarbusiness.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.quatavel.thedollarbusiness.android.database.DatabaseHelper;
import com.quatavel.thedollarbusiness.android.utils.Constants;
import com.quatavel.thedollarbusiness.android.viewpager.ViewPagerActivity;
import com.quatavel.thedollarbusiness.android.viewpager.ViewPagerFragment;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import it.moondroid.coverflow.components.ui.containers.FeatureCoverFlow;

/** The magazine archive, logging in, registering, and reading an issue. */
public class MagazineTest extends AppTestCase {

	/**
	 * The server's refusal text, expected both for an unknown login and for an unknown reset
	 * address.
	 */
	private static final String NO_RECORD = "Either the username or email address do not exist in our records.";

	/** Opens the archive from the home tile and waits for its covers. */
	static MagazineArchivesActivity archive() {
		// Each call builds a new MainActivity, so every test starts from a fresh home screen and
		// archive.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.layoutMagazine).performClick();
		MagazineArchivesActivity archive = follow(main, MagazineArchivesActivity.class);
		FeatureCoverFlow covers = (FeatureCoverFlow) archive.findViewById(R.id.coverflow);
		waitUntil(() -> covers.getAdapter() != null);
		return archive;
	}

	/**
	 * The title last set. Robolectric's ViewAnimator shadow counts the shown child on its own, so
	 * TextSwitcher.setText writes every text into the second child.
	 */
	static String shownTitle(MagazineArchivesActivity archive) {
		return ((TextView) ((TextSwitcher) archive.findViewById(R.id.title)).getChildAt(1)).getText().toString();
	}

	/** Drags the covers 160 pixels to the left, 20 each 50 ms, and lifts the finger. */
	static void dragLeft(View covers) {
		// Every event carries this same down time, which ties them into one gesture.
		long down = SystemClock.uptimeMillis();
		float x = covers.getWidth() / 2f, y = covers.getHeight() / 2f;
		covers.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Eight moves of 20 pixels, 50 ms apart, give the gesture speed as well as distance: 160
		// pixels over 400 ms.
		for (int moved = 20; moved <= 160; moved += 20) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(50));
			covers.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x - moved, y, 0));
		}
		// The finger lifts where the last move ended, at 160 pixels to the left.
		covers.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x - 160, y, 0));
	}

	/**
	 * Lets the covers move as on a phone, a 16 ms frame at a time: Gallery's steps post themselves
	 * again at once, so idle() on Robolectric's still clock would never end.
	 */
	static void runFrames(int frames) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int frame = 0; frame < frames; frame++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			// The cap of four tasks per frame stops a step that posts itself again from running
			// without end inside one frame, and the loop stops early when nothing is due.
			for (int task = 0; task < 4 && !looper.isIdle(); task++) {
				looper.runOneTask();
			}
		}
	}

	static Dialog loginDialog(MagazineArchivesActivity archive, String user, String password) {
		// The subscription link opens the login dialog, taken as the latest dialog; its two fields
		// are filled but not submitted.
		archive.findViewById(R.id.textViewSubscription).performClick();
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.editTextUsername)).setText(user);
		((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
		return login;
	}

	static boolean subscribed() {
		// A new helper reads the stored state afresh, so the result shows whatever the activity
		// wrote.
		return new DatabaseHelper(RuntimeEnvironment.getApplication()).isUserSubscribed();
	}

	@Test
	public void archiveShowsCoversWithTheCentredTitleAndAsksAVisitorToLogIn() {
		MagazineArchivesActivity archive = archive();
		FeatureCoverFlow covers = (FeatureCoverFlow) archive.findViewById(R.id.coverflow);
		// Two issues are served: the title first settles on February, and selecting position 0
		// shows March, so position 1 is February.
		assertEquals(2, covers.getAdapter().getCount());
		waitUntil(() -> shownTitle(archive).equals("February 2015 Issue"));
		covers.setSelection(0);
		waitUntil(() -> shownTitle(archive).equals("March 2015 Issue"));
		// A drag blanks the title until the covers come to rest on the next issue.
		dragLeft(covers);
		// During the drag the title is blank.
		assertEquals("", shownTitle(archive));
		// 200 frames of 16 ms, 3.2 s of clock, let the covers come to rest on position 1,
		// February.
		runFrames(200);
		assertEquals(1, covers.getSelectedItemPosition());
		assertEquals("February 2015 Issue", shownTitle(archive));
		assertEquals(View.VISIBLE, archive.findViewById(R.id.textViewSubscription).getVisibility());

		// A visitor who taps a cover gets the login dialog and no issue screen.
		covers.performItemClick(covers.getSelectedView(), 0, 0);
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.buttonLogin));
		assertNull(shadowOf(archive).getNextStartedActivity());
	}

	@Test
	public void loginIsRefusedByTheServerAndAcceptedWithASubscribersRecord() throws Exception {
		MagazineArchivesActivity archive = archive();
		// An empty password is refused before any request is sent.
		loginDialog(archive, "asha", "").findViewById(R.id.buttonLogin).performClick();
		assertEquals("Please enter username and password.", ShadowToast.getTextOfLatestToast());

		// With both fields filled, the request goes to the configured login URL, which refuses,
		// and nothing is stored.
		loginDialog(archive, "asha", "secret").findViewById(R.id.buttonLogin).performClick();
		waitForMessage(NO_RECORD);
		assertFalse(subscribed());

		// A test's own sign-in service that knows the subscriber.
		HttpServer signIn = serve(exchange -> {
			// One JSON object; its e-mail, name and country are what the success message and the
			// checks after it rely on.
			byte[] record = ("{\"user_id\":\"501\",\"user_email\":\"asha@example.com\",\"user_registered\":\"2015-01-10\","
					+ "\"no_of_issues\":\"12\",\"first_name\":\"Asha\",\"last_name\":\"Rao\",\"middle_name\":\"\","
					+ "\"designation\":\"Manager\",\"mobileno\":\"9820000000\",\"title\":\"Ms.\",\"company\":\"Rao Exports\","
					+ "\"country\":\"India\"}").getBytes(StandardCharsets.UTF_8);
			reply(exchange, record);
		});
		String loginUrl = Constants.LOGIN_URL;
		// The static field is changed before the click because the login request reads it, and it
		// is restored in finally even if the wait fails.
		Constants.LOGIN_URL = address(signIn) + "check_login.php";
		try {
			loginDialog(archive, "asha", "secret").findViewById(R.id.buttonLogin).performClick();
			waitForMessage("Log in successful for Asha Rao.");
		} finally {
			Constants.LOGIN_URL = loginUrl;
			signIn.stop(0);
		}
		// A successful login stores the user as subscribed and hides the subscription link.
		assertTrue(subscribed());
		assertEquals("asha@example.com", new DatabaseHelper(archive).getUserDetails().getEmail());
		assertEquals(View.GONE, archive.findViewById(R.id.textViewSubscription).getVisibility());
	}

	@Test
	public void forgotPasswordChecksTheEmailAndFindsNoAccount() {
		MagazineArchivesActivity archive = archive();
		loginDialog(archive, "", "").findViewById(R.id.textViewForgotPassword).performClick();
		Dialog reset = ShadowDialog.getLatestDialog();
		// The same dialog is reused: the login button now reads Reset, and the password field
		// takes the e-mail.
		assertEquals("Reset", ((TextView) reset.findViewById(R.id.buttonLogin)).getText().toString());
		// The e-mail field takes text, so the keyboard shows.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
				((EditText) reset.findViewById(R.id.editTextPassword)).getInputType());

		((EditText) reset.findViewById(R.id.editTextUsername)).setText("asha");
		// A username alone is refused for the missing e-mail, and an address without an @ is
		// refused next.
		reset.findViewById(R.id.buttonLogin).performClick();
		assertEquals("Please enter username and email.", ShadowToast.getTextOfLatestToast());
		((EditText) reset.findViewById(R.id.editTextPassword)).setText("asha.example.com");
		reset.findViewById(R.id.buttonLogin).performClick();
		assertEquals("Please enter a valid email id.", ShadowToast.getTextOfLatestToast());

		((EditText) reset.findViewById(R.id.editTextPassword)).setText("asha@example.com");
		reset.findViewById(R.id.buttonLogin).performClick();
		// A well-formed address reaches the server, which has no such account.
		waitForMessage(NO_RECORD);
	}

	@Test
	public void newUserIsCheckedThenSubscriptionStaysUnpaid() {
		MagazineArchivesActivity archive = archive();
		loginDialog(archive, "", "").findViewById(R.id.textViewNewUser).performClick();
		PersonalParticularsActivity form = follow(archive, PersonalParticularsActivity.class);

		// The checks run in a fixed order, starred fields, then industry, then terms, so each
		// message appears only once the earlier ones pass.
		form.findViewById(R.id.buttonNext).performClick();
		waitForMessage("Please enter the * marked fields.");
		((EditText) form.findViewById(R.id.editTextFirstName)).setText("Vikram");
		((EditText) form.findViewById(R.id.editTextLastName)).setText("Shah");
		((EditText) form.findViewById(R.id.editTextEmail)).setText("vikram@example.com");
		((EditText) form.findViewById(R.id.editTextPhone)).setText("9811111111");
		((EditText) form.findViewById(R.id.editTextDesignation)).setText("Director");
		form.findViewById(R.id.buttonNext).performClick();
		waitForMessage("Please select the Industry");
		((Spinner) form.findViewById(R.id.spinnerIndustry)).setSelection(3);
		form.findViewById(R.id.buttonNext).performClick();
		waitForMessage("Please check the terms & conditions");
		((CheckBox) form.findViewById(R.id.checkBoxTermsAndConditions)).setChecked(true);
		form.findViewById(R.id.buttonNext).performClick();

		SubscribeFragment subscribe = follow(form, SubscribeFragment.class);
		String shown = ((TextView) subscribe.findViewById(R.id.textViewDetails)).getText().toString();
		// The summary begins with Mr. and two spaces between first and last name.
		assertTrue(shown, shown.startsWith("Mr. Vikram  Shah\nvikram@example.com"));
		assertTrue(shown, shown.contains("Chemicals"));
		subscribe.findViewById(R.id.buttonSubscribe).performClick();
		// Without payment the subscribe screen stays open and no subscription is stored.
		waitForMessage("Payment was not received, so the subscription is not active.");
		assertFalse(subscribe.isFinishing());
		assertFalse(subscribed());
	}

	@Test
	public void subscriberReadsAnIssuePageByPageAndThroughItsThumbnails() throws Exception {
		// A stored subscriber makes the archive hide the link and open the issue on a tap.
		subscribe("India");
		MagazineArchivesActivity archive = archive();
		FeatureCoverFlow covers = (FeatureCoverFlow) archive.findViewById(R.id.coverflow);
		assertEquals(View.GONE, archive.findViewById(R.id.textViewSubscription).getVisibility());
		covers.performItemClick(null, 0, 0);
		// The issue screen starts only after a wait, so opening it does not happen within the
		// click.
		waitUntil(() -> shadowOf(archive).peekNextStartedActivity() != null);
		ViewPagerActivity issue = followTurned(archive, ViewPagerActivity.class);
		// The issue here has three page paths in the static IMAGES array.
		assertEquals(3, ViewPagerActivity.IMAGES.length);

		// The first page is saved under the storage folder as page1.jpg.tdb, and once it is shown
		// the file has content.
		File page = stored("TDB/March2015/page1.jpg.tdb");
		ViewPager pages = (ViewPager) issue.findViewById(R.id.pager);
		ImageView shown = (ImageView) pages.getChildAt(0).findViewById(R.id.imageView);
		waitUntil(() -> shown.getDrawable() != null);
		assertTrue(page.length() > 0);

		TextView counter = (TextView) issue.findViewById(R.id.textViewMagazinePageCount);
		assertEquals("1/3", counter.getText().toString());
		// Two swipes move from item 0 to item 2, and the counter follows to 3/3.
		swipe(pages);
		swipe(pages);
		assertEquals(2, pages.getCurrentItem());
		assertEquals("3/3", counter.getText().toString());

		// The action bar builds its menu on a later frame, so time is let pass before the
		// thumbnails item is clicked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		shadowOf(issue).clickMenuItem(R.id.menu_item_see_all_magazine_thumbnails);
		GridView grid = (GridView) issue.findViewById(R.id.gridViewMagazineThumbnails);
		assertEquals(View.VISIBLE, grid.getVisibility());
		// Waits for all three cells and for every one of their progress bars to be gone.
		waitUntil(() -> grid.getChildCount() == 3 && thumbnailsShown(grid));

		// Tapping thumbnail 0 takes the pager back to page 0 and hides the grid.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(0, pages.getCurrentItem());
		assertEquals(View.GONE, grid.getVisibility());
	}

	@Test
	public void aFailedOrBrokenPageDownloadLeavesNoFileAndTheNextVisitFetchesItWhole() throws Exception {
		byte[] picture;
		// The real picture is read first so the test server can send it whole or cut in half.
		try (InputStream in = new URL(Constants.DOMAIN_TDB + "magazine/March2015/page1.jpg").openStream()) {
			picture = in.readAllBytes();
		}
		// The test's own picture server: it answers as the test says, and counts the answers.
		String[] answer = { "error" };
		// Counts every request the picture server answers, whatever the answer.
		AtomicInteger answered = new AtomicInteger();
		HttpServer pictures = serve(exchange -> {
			answered.incrementAndGet();
			if (answer[0].equals("error")) {
				// A 500 status with length -1 sends no body.
				exchange.sendResponseHeaders(500, -1);
				exchange.close();
			} else if (answer[0].equals("broken")) {
				// A length of 0 means a body of open length, so half the bytes go out, and the
				// exception breaks the exchange mid-stream.
				exchange.sendResponseHeaders(200, 0);
				exchange.getResponseBody().write(picture, 0, picture.length / 2);
				exchange.getResponseBody().flush();
				throw new IOException("connection lost");
			} else {
				reply(exchange, picture);
			}
		});
		String domain = Constants.DOMAIN_TDB;
		// IMAGES is replaced with a single April page, and both static fields are restored in
		// finally.
		Constants.DOMAIN_TDB = address(pictures);
		ViewPagerActivity.IMAGES = new String[] { "magazine/April2015/page1.jpg" };
		Intent april = new Intent().putExtra("issue_month", "April 2015 Issue").putExtra("folder_name", "April2015");
		File page = stored("TDB/April2015/page1.jpg.tdb");
		try {
			// Each failure runs in a fresh screen, and no page file may remain after it, not even
			// a partial one.
			for (String failure : new String[] { "error", "broken" }) {
				answer[0] = failure;
				// The count is taken before launching, so the wait covers only this visit's two
				// requests.
				int before = answered.get();
				ViewPagerActivity issue = launch(ViewPagerActivity.class, april);
				shadowOf(issue).clickMenuItem(R.id.menu_item_see_all_magazine_thumbnails);
				// The page and its thumbnail are both asked for.
				waitUntil(() -> answered.get() >= before + 2);
				// The sleep gives the failed download time to finish after the server has
				// answered.
				Thread.sleep(300);
				assertFalse(failure, page.exists());
			}
			answer[0] = "whole";
			// With a whole answer, the next visit fetches the page again and stores exactly
			// picture.length bytes.
			ViewPagerActivity issue = launch(ViewPagerActivity.class, april);
			ImageView shown = (ImageView) ((ViewPager) issue.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.imageView);
			waitUntil(() -> shown.getDrawable() != null);
			assertEquals(picture.length, page.length());
		} finally {
			Constants.DOMAIN_TDB = domain;
			pictures.stop(0);
		}
	}

	/**
	 * A file under the storage the reader saves to. The reader takes that folder once, when its
	 * class loads, and Robolectric gives each test a storage folder of its own.
	 */
	private static File stored(String path) throws Exception {
		// SD_CARD_PATH is a private static field, so it is read by reflection with a null
		// receiver.
		Field folder = ViewPagerFragment.class.getDeclaredField("SD_CARD_PATH");
		folder.setAccessible(true);
		return new File((String) folder.get(null), path);
	}

	private static boolean thumbnailsShown(GridView grid) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			// A thumbnail counts as shown only when its progress bar is GONE; VISIBLE or INVISIBLE
			// both mean it is still loading.
			if (grid.getChildAt(i).findViewById(R.id.progressBarMagThumbnail).getVisibility() != View.GONE) {
				return false;
			}
		}
		return true;
	}
}
