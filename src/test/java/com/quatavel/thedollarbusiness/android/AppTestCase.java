package com.quatavel.thedollarbusiness.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.quatavel.thedollarbusiness.android.database.DatabaseHelper;
import com.quatavel.thedollarbusiness.android.modelobjects.SubscriptionDetails;
import com.quatavel.thedollarbusiness.android.modelobjects.UserDetails;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import publisher.PublisherServer;

/**
 * Runs each test against the stand-in publisher server, with helpers to wait for the app's
 * background tasks and to follow the screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected static PublisherServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = PublisherServer.start();
	}

	/** The story pager's list is static and only cleared when a pager closes. */
	@Before
	public void clearStories() {
		FullStoryActivity.fullStories.clear();
	}

	/** Runs the main looper until the condition holds, while the server answers on its thread. */
	protected static void waitUntil(BooleanSupplier condition) {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}

	/** Waits for a message dialog (not the progress dialog) with the given message. */
	protected static void waitForMessage(String message) {
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
	}

	/** Swipes the pager on by a page and lets its scroll finish, as the next drawn frames would. */
	protected static void swipe(ViewPager pager) {
		pager.beginFakeDrag();
		pager.fakeDragBy(-pager.getWidth() * 0.6f);
		pager.endFakeDrag();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pager.computeScroll();
		pager.computeScroll();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	protected static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
		return Robolectric.buildActivity(activityClass, intent).setup().get();
	}

	/** Opens the screen that the given one started last, as the system would. */
	protected static <T extends Activity> T follow(Activity from, Class<T> activityClass) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(activityClass.getName(), intent.getComponent().getClassName());
		return launch(activityClass, intent);
	}

	/** Opens it as follow does, then turns the phone, so the system builds the screen anew. */
	protected static <T extends Activity> T followTurned(Activity from, Class<T> activityClass) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(activityClass.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(activityClass, intent).setup().recreate().get();
	}

	/** Starts a web server of the test's own on this machine; each request gets its own thread. */
	protected static HttpServer serve(HttpHandler handler) throws IOException {
		HttpServer own = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		own.setExecutor(Executors.newCachedThreadPool());
		own.createContext("/", handler);
		own.start();
		return own;
	}

	protected static String address(HttpServer own) {
		return "http://127.0.0.1:" + own.getAddress().getPort() + "/";
	}

	/** Answers with the whole body and ends the exchange. */
	protected static void reply(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/** Stores a subscriber the way a successful login does. */
	protected static UserDetails subscribe(String country) {
		UserDetails user = new UserDetails();
		user.setUserId("501");
		user.setGender("Ms.");
		user.setFirstName("Asha");
		user.setMiddleName("");
		user.setLastName("Rao");
		user.setEmail("asha@example.com");
		user.setPhone("9820000000");
		user.setDesignation("Manager");
		user.setCompany("Rao Exports");
		user.setIndustry("Textiles");
		user.setAddress("12 Marine Drive");
		user.setCity("Mumbai");
		user.setState("Maharashtra");
		user.setZipcode("400002");
		user.setCountry(country);
		SubscriptionDetails subscription = new SubscriptionDetails();
		subscription.setSubscriptionDate("2015-01-10");
		subscription.setSubscriptionPeriod("12");
		DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
		helper.insertUserDetails(user);
		helper.insertSubscriptionDetails(subscription);
		return user;
	}
}
