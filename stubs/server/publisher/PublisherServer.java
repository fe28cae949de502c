/*
 * Stand-in for the publisher's web server, which can't be had here: a small working server on
 * 127.0.0.1 (JDK com.sun.net.httpserver) that answers the app's .php endpoints and serves its
 * pictures and magazine pages. Its content is publisher-data.json beside it; what the app posts is
 * kept in memory. Every answer is computed from that data and the request. Sign-in, password reset
 * and subscription are sign-in and purchase services: they always refuse, so no one becomes a
 * subscriber through it.
 */
package publisher;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublisherServer {

	private static final int PAGE_SIZE = 10;
	private static final String[] PROFILE_FIELDS = { "first_name", "last_name", "mobileno", "designation", "email_id" };
	private static final String[] ADDRESS_FIELDS = { "email_id", "user_address", "user_city", "user_state",
			"user_country", "user_zip" };
	private static final String[] SETTINGS_FIELDS = { "os", "imei", "alert_receive", "alert_from", "alert_to",
			"industry_wise" };

	private static PublisherServer running;

	private final JSONObject data;
	private final String base;
	private final HttpServer server;

	/** What the app has posted, by endpoint: questions asked, ratings, settings, profiles, addresses. */
	public final List<String> questions = new ArrayList<>();
	public final List<Map<String, String>> ratings = new ArrayList<>();
	public final Map<String, Map<String, String>> notificationSettings = new HashMap<>();
	public final Map<String, Map<String, String>> profiles = new HashMap<>();
	public final Map<String, Map<String, String>> addresses = new HashMap<>();

	/**
	 * Starts the server once per JVM at the address of the domain.url property.
	 */
	public static synchronized PublisherServer start() throws Exception {
		if (running == null) {
			running = new PublisherServer(System.getProperty("domain.url", "http://127.0.0.1:18080/"));
		}
		return running;
	}

	private PublisherServer(String base) throws Exception {
		this.base = base;
		try (InputStream in = PublisherServer.class.getResourceAsStream("publisher-data.json")) {
			data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		URI uri = URI.create(base);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	private void handle(HttpExchange exchange) {
		try {
			String path = exchange.getRequestURI().getPath().substring(1);
			Map<String, String> form = parseForm(exchange);
			if (path.endsWith(".php")) {
				Object answer = answer(path, form);
				if (answer == null) {
					send(exchange, 404, "text/plain", new byte[0]);
				} else {
					send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
				}
			} else if (pictures().contains(path)) {
				send(exchange, 200, "image/png", picture(path));
			} else {
				send(exchange, 404, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(exchange, 500, "text/plain", new byte[0]);
			} catch (Exception ignored) {
			}
		}
	}

	private Object answer(String path, Map<String, String> form) throws JSONException {
		switch (path) {
		case "latest_news.php":
			return new JSONObject().put("latest_news", new JSONObject().put("top_news", stories(0))
					.put("magazine", new JSONArray().put(new JSONObject().put("image", base + newestIssue().getString("cover"))))
					.put("blogs", data.getJSONObject("blogs")));
		case "loadmore_latestnews.php":
			return new JSONObject().put("latest_news",
					new JSONObject().put("top_news", stories(parseInt(form.get("start"), 0))));
		case "notification_and_circular.php":
			return circulars(form.get("category"));
		case "get_quests.php":
			return answeredQuestions();
		case "aska_question.php":
			return askQuestion(form.get("question"));
		case "magazine.php":
			return magazines();
		case "dollar_images.php":
			return issuePages(form.get("month"));
		case "rate_fullstory.php":
			return rate(form);
		case "notification_settings.php":
			return saveSettings(form);
		case "edit_user_info.php":
			return store(form, PROFILE_FIELDS, profiles, "Your profile has been updated.");
		case "magazine_print.php":
			return store(form, ADDRESS_FIELDS, addresses, "Your address has been saved.");
		case "dispatch_notification.php":
			return new JSONObject().put("message", data.getJSONObject("dispatches").optString(
					String.valueOf(form.get("user_id")), "No issue has been dispatched to you yet."));
		case "check_login.php":
		case "forgot_password.php":
			return new JSONObject().put("status", "false");
		case "add_subscribe.php":
			return new JSONObject().put("status", "false").put("message",
					"Payment was not received, so the subscription is not active.");
		default:
			return null;
		}
	}

	/** The stories from offset start on, at most one page of them, newest first as the data lists them. */
	private JSONArray stories(int start) throws JSONException {
		JSONArray all = data.getJSONArray("stories");
		JSONArray page = new JSONArray();
		for (int i = Math.max(start, 0); i < all.length() && page.length() < PAGE_SIZE; i++) {
			page.put(all.getJSONObject(i));
		}
		return page;
	}

	/** Asked categories are ':'-joined; "MoC, GoI" is answered under key MoCGoI. */
	private JSONObject circulars(String category) throws JSONException {
		JSONObject all = data.getJSONObject("circulars");
		JSONObject asked = new JSONObject();
		for (String name : String.valueOf(category).split(":")) {
			if (all.has(name.trim())) {
				asked.put(name.replace(",", "").replace(" ", ""), all.getJSONArray(name.trim()));
			}
		}
		return new JSONObject().put("Notification_and_Circular_data", asked);
	}

	private JSONObject answeredQuestions() throws JSONException {
		JSONArray all = data.getJSONArray("questions");
		JSONObject answered = new JSONObject();
		for (int i = 0; i < all.length(); i++) {
			if (!all.getJSONObject(i).optString("answer").isEmpty()) {
				answered.put(String.valueOf(answered.length() + 1), all.getJSONObject(i));
			}
		}
		return answered;
	}

	private JSONObject askQuestion(String question) throws JSONException {
		if (question == null || question.trim().isEmpty()) {
			return new JSONObject().put("status", "false").put("message", "Please write a question.");
		}
		synchronized (questions) {
			questions.add(question.trim());
		}
		return new JSONObject().put("status", "true");
	}

	private JSONObject magazines() throws JSONException {
		JSONArray issues = data.getJSONArray("magazines");
		JSONArray list = new JSONArray();
		for (int i = 0; i < issues.length(); i++) {
			JSONObject issue = issues.getJSONObject(i);
			list.put(new JSONObject().put("ID", issue.getString("ID")).put("date", issue.getString("date"))
					.put("post_title", issue.getString("month") + " " + issue.getString("year") + " Issue")
					.put("image", base + issue.getString("cover")));
		}
		return new JSONObject().put("magazine", list);
	}

	private JSONObject newestIssue() throws JSONException {
		return data.getJSONArray("magazines").getJSONObject(0);
	}

	/** month is the issue's month and year run together, as in "March2015". */
	private JSONArray issuePages(String month) throws JSONException {
		JSONArray issues = data.getJSONArray("magazines");
		for (int i = 0; i < issues.length(); i++) {
			JSONObject issue = issues.getJSONObject(i);
			if ((issue.getString("month") + issue.getString("year")).equals(month)) {
				return issue.getJSONArray("pages");
			}
		}
		return new JSONArray();
	}

	private JSONObject rate(Map<String, String> form) throws JSONException {
		double rating;
		try {
			rating = Double.parseDouble(form.get("rating"));
		} catch (RuntimeException e) {
			rating = 0;
		}
		if (!storyIds().contains(form.get("news_id"))) {
			return new JSONObject().put("status", "unknown story");
		}
		if (rating < 1 || rating > 5) {
			return new JSONObject().put("status", "invalid rating");
		}
		synchronized (ratings) {
			ratings.add(form);
		}
		return new JSONObject().put("status", "success");
	}

	private JSONObject saveSettings(Map<String, String> form) throws JSONException {
		for (String field : SETTINGS_FIELDS) {
			if (form.get(field) == null) {
				return new JSONObject().put("status", "false").put("message", "The field " + field + " is missing.");
			}
		}
		int alert = parseInt(form.get("alert_receive"), 0);
		if (alert < 1 || alert > 3) {
			return new JSONObject().put("status", "false").put("message", "Choose an alert level from 1 to 3.");
		}
		synchronized (notificationSettings) {
			notificationSettings.put(form.get("imei"), form);
		}
		return new JSONObject().put("status", "true");
	}

	/** Keeps the form under its e-mail when every required field has a value. */
	private JSONObject store(Map<String, String> form, String[] required, Map<String, Map<String, String>> into,
			String done) throws JSONException {
		for (String field : required) {
			if (form.get(field) == null || form.get(field).trim().isEmpty()) {
				return new JSONObject().put("status", "false").put("message", "Please fill in " + field + ".");
			}
		}
		synchronized (into) {
			into.put(form.get("email_id"), form);
		}
		return new JSONObject().put("status", "true").put("message", done);
	}

	private Set<String> storyIds() throws JSONException {
		Set<String> ids = new HashSet<>();
		collect(data.getJSONArray("stories"), "id", ids);
		JSONObject blogs = data.getJSONObject("blogs");
		for (Iterator<String> it = blogs.keys(); it.hasNext();) {
			collect(blogs.getJSONArray(it.next()), "id", ids);
		}
		JSONObject circulars = data.getJSONObject("circulars");
		for (Iterator<String> it = circulars.keys(); it.hasNext();) {
			collect(circulars.getJSONArray(it.next()), "id", ids);
		}
		return ids;
	}

	/** Every picture and page that the data names. */
	private Set<String> pictures() throws JSONException {
		Set<String> paths = new HashSet<>();
		paths.add("edaily.jpg");
		collect(data.getJSONArray("stories"), "image", paths);
		JSONObject blogs = data.getJSONObject("blogs");
		for (Iterator<String> it = blogs.keys(); it.hasNext();) {
			collect(blogs.getJSONArray(it.next()), "image", paths);
		}
		JSONArray issues = data.getJSONArray("magazines");
		for (int i = 0; i < issues.length(); i++) {
			paths.add(issues.getJSONObject(i).getString("cover"));
			JSONArray pages = issues.getJSONObject(i).getJSONArray("pages");
			for (int p = 0; p < pages.length(); p++) {
				paths.add(pages.getString(p));
			}
		}
		return paths;
	}

	private static void collect(JSONArray items, String key, Set<String> into) throws JSONException {
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).has(key)) {
				into.add(items.getJSONObject(i).getString(key));
			}
		}
	}

	/** A plain PNG in one colour, which the picture's path chooses. */
	private static byte[] picture(String path) throws Exception {
		BufferedImage image = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static Map<String, String> parseForm(HttpExchange exchange) throws Exception {
		Map<String, String> form = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static int parseInt(String value, int otherwise) {
		try {
			return Integer.parseInt(value.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws Exception {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}
}
