/*
 * Shows either a list of blog posts or a list of notifications, parsed from a JSON response string
 * that another screen places in a static field before starting this one. The intent's "title"
 * extra picks the mode; each mode turns JSON arrays into section headers followed by rows. Those
 * rows also feed a title index used by the search box and a story list handed to FullStoryActivity
 * when a row is tapped. In blog mode an options menu rebuilds the whole list for one author
 * section at a time. The parsed JSON is kept in a field, so filters can rebuild without parsing
 * again and a recreated screen can restore it.
 */
package com.quatavel.thedollarbusiness.android;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.quatavel.thedollarbusiness.android.headerlistview.BlogsListItem;
import com.quatavel.thedollarbusiness.android.headerlistview.Header;
import com.quatavel.thedollarbusiness.android.headerlistview.Item;
import com.quatavel.thedollarbusiness.android.headerlistview.ListItem;
import com.quatavel.thedollarbusiness.android.headerlistview.TwoTextArrayAdapter;
import com.quatavel.thedollarbusiness.android.modelobjects.FullStory;
import com.quatavel.thedollarbusiness.android.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsActivity extends Activity {

	/**
	 * Static and read once in onCreate, so a caller must set it before starting this activity.
	 * onStop and onDestroy reset it to "", which new JSONObject rejects with a JSONException; a
	 * screen the system recreates reads the response it saved instead.
	 */
	public static String mJSONResponseString;
	/**
	 * Parsed form of the response, kept so the blog filters can rebuild lists and
	 * onSaveInstanceState can store it; null until parsing succeeds.
	 */
	JSONObject mJsonObject;
	private ListView mNotificationsListView;
	/**
	 * Backing list of the adapter; search and filters change its contents in place and then notify
	 * the adapter.
	 */
	private List<Item> mListItems;
	/**
	 * Unfiltered copy of the current list, headers included; the search box restores it when the
	 * query is empty.
	 */
	private List<Item> mAllItems = new ArrayList<Item>();
	/**
	 * Maps each row title to its row for search; with duplicate titles the later row replaces the
	 * earlier one.
	 */
	private HashMap<String, Item> mMap = new HashMap<String, Item>();
	/**
	 * Row titles in list order, without headers; search scans this list rather than the adapter.
	 */
	private ArrayList<String> mListTitles = new ArrayList<String>();
	private EditText mSearchEditText;

	/**
	 * Value of the "title" extra; selects blog or notification mode and is compared ignoring case.
	 */
	private String title;
	private TwoTextArrayAdapter adapter;

	/**
	 * Stories in the same order as their rows; each row's index argument points into this list.
	 */
	private List<FullStory> mItemsList = new ArrayList<FullStory>();

	private boolean isStevenPhilipWarner;
	private boolean isManishPandey;
	private boolean isExpertViews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_notifications);

		mNotificationsListView = (ListView) findViewById(R.id.listViewNotifications);
		mSearchEditText = (EditText) findViewById(R.id.editTextSearch);

		// Filters on every edit, so each keystroke rescans every title.
		mSearchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Case and surrounding spaces are ignored, so "  Tax " matches a title such as
				// "Service tax update".
				String text = mSearchEditText.getText().toString().trim()
						.toLowerCase(Locale.getDefault());

				// Filter the list by title; an empty query restores all items
				if (text.length() != 0) {
					mListItems.clear();
					// Only titles are searched, so the filtered list has no section headers. With
					// a duplicated title, both matches look up the same map entry, so the later
					// row is shown twice.
					for (int i = 0; i < mListTitles.size(); i++) {
						String title = mListTitles.get(i);
						if (title.toLowerCase(Locale.getDefault())
								.contains(text)) {
							Item mItem = mMap.get(title);
							mListItems.add(mItem);
						}
					}
					adapter.notifyDataSetChanged();
				} else {

					// Empty query: copy the full list back in place rather than replacing it,
					// because the adapter holds this same list object.
					mListItems.clear();
					mListItems.addAll(mAllItems);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {

			// Fallback if parsing throws: the screen then shows an empty list instead of failing
			// on a null list.
			mListItems = new ArrayList<Item>();

			title = bundle.getString("title");
			// After the system recreates the screen, the saved JSON replaces the static string,
			// which onStop has already reset.
			if (savedInstanceState != null && savedInstanceState.containsKey("response")) {
				mJSONResponseString = savedInstanceState.getString("response");
			}

			try {

				mJsonObject = new JSONObject(mJSONResponseString);

				if (title.equalsIgnoreCase("blogs")) {

					// Blog mode starts with every section; getBlogs also resets the search index
					// and the story list.
					mListItems = getBlogs(mJsonObject, "all");

					mNotificationsListView.setDividerHeight(0);

					ImageButton mFilterButton = (ImageButton) findViewById(R.id.imageButtonFilter);
					mFilterButton.setVisibility(View.VISIBLE);
					mFilterButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The button only opens the options menu. Its filter entries are
							// handled in onOptionsItemSelected.
							openOptionsMenu();
						}
					});

				} else if (title.equalsIgnoreCase("notifications")) {
					mListItems = getNotifications(mJsonObject);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Snapshot for the search box's empty-query branch. The parsing methods fill only the
			// returned list, not this one.
			mAllItems.addAll(mListItems);
			adapter = new TwoTextArrayAdapter(this, mListItems);
			mNotificationsListView.setAdapter(adapter);

			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
				if (title.equalsIgnoreCase("blogs")) {
					actionBar.setTitle(" " + getString(R.string.blogs));
				} else if (title.equalsIgnoreCase("notifications")) {
					actionBar.setTitle(" "
							+ getString(R.string.notificationsCirculars));
				}
			}

		}

		mNotificationsListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The row comes from the adapter at the tapped position, so taps on a
						// filtered list resolve to the filtered rows.
						Item mItem = (Item) parent.getAdapter().getItem(
								position);
						int itemPosition = mItem.getId();

						Intent intent = new Intent(NotificationsActivity.this,
								FullStoryActivity.class);

						// Appends all current stories to FullStoryActivity's static list, which is
						// its only source of stories.
						FullStoryActivity.fullStories.addAll(mItemsList);

						// Any title other than these three sends no "caller" extra.
						if (title.equalsIgnoreCase("blogs")) {
							intent.putExtra("caller", "Blogs");
						} else if (title.equalsIgnoreCase("latest_news")) {
							intent.putExtra("caller", "Latest News");
						} else if (title.equalsIgnoreCase("notifications")) {
							intent.putExtra("caller", "Notifications");
						}

						// The row's id is sent as the position to open in the story list passed
						// above.
						intent.putExtra("item_position", itemPosition);
						startActivity(intent);
					}
				});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is inflated in both modes, but returning false outside blog mode keeps it from
		// being shown.
		getMenuInflater().inflate(R.menu.filter_menu, menu);

		return title.equalsIgnoreCase("blogs");
	}

	/**
	 * Builds the notification list from up to four fixed section keys inside
	 * "Notification_and_Circular_data", in a fixed order. A missing section key is skipped, but a
	 * missing field in any entry throws. Parsing then stops, and only the rows built so far are
	 * returned. Unlike getBlogs, it appends to the search index and the story list without
	 * clearing them.
	 */
	private List<Item> getNotifications(JSONObject jobj) {

		List<Item> items = new ArrayList<Item>();

		try {

			JSONObject notiobj = jobj.getJSONObject("Notification_and_Circular_data");

			if (notiobj.has("CBEC")) {

				// Each section that is present gets one header before its rows, even when its
				// array is empty.
				Item mItem = new Header(getApplicationContext(), "CBEC", "0");
				items.add(mItem);

				JSONArray jsonArray = notiobj.getJSONArray("CBEC");

				for (int i = 0; i < jsonArray.length(); i++) {
					FullStory np = new FullStory();
					JSONObject jobject = jsonArray.getJSONObject(i);
					np.setContent(jobject.getString("content"));
					np.setTitle(jobject.getString("title"));
					np.setId(jobject.getString("id"));
					np.setDate(jobject.getString("date"));
					np.setType(jobject.getString("type"));

					// The index argument is taken before the story is added, so it equals the
					// story's position: the first story gets 0, and the third story overall gets
					// 2, even across sections.
					Item mItem1 = new ListItem(getApplicationContext(),
							jobject.getString("title"), jobject
									.getString("date"), np.getId(),
							mItemsList.size());
					items.add(mItem1);

					mItemsList.add(np);
					mListTitles.add(np.getTitle());
					mMap.put(np.getTitle(), mItem1);

				}
			}

			// Same steps as the first section. Only the header label and the order of the index
			// updates differ.
			if (notiobj.has("MoCGoI")) {

				Item mItem = new Header(getApplicationContext(), "Moc, GoI", "0");
				items.add(mItem);

				JSONArray jsonArray = notiobj.getJSONArray("MoCGoI");

				for (int i = 0; i < jsonArray.length(); i++) {
					FullStory np = new FullStory();
					JSONObject jobject = jsonArray.getJSONObject(i);
					np.setContent(jobject.getString("content"));
					np.setTitle(jobject.getString("title"));
					np.setId(jobject.getString("id"));
					np.setDate(jobject.getString("date"));
					np.setType(jobject.getString("type"));
					Item mItem1 = new ListItem(getApplicationContext(),
							jobject.getString("title"), jobject
									.getString("date"), np.getId(),
							mItemsList.size());
					items.add(mItem1);

					mMap.put(np.getTitle(), mItem1);
					mListTitles.add(np.getTitle());
					mItemsList.add(np);

				}
			}

			if (notiobj.has("DGFT")) {

				Item mItem = new Header(getApplicationContext(), "DGFT", "0");
				items.add(mItem);

				JSONArray jsonArray = notiobj.getJSONArray("DGFT");

				for (int i = 0; i < jsonArray.length(); i++) {
					FullStory np = new FullStory();
					JSONObject jobject = jsonArray.getJSONObject(i);
					np.setContent(jobject.getString("content"));
					np.setTitle(jobject.getString("title"));
					np.setId(jobject.getString("id"));
					np.setDate(jobject.getString("date"));
					np.setType(jobject.getString("type"));
					Item mItem1 = new ListItem(getApplicationContext(),
							jobject.getString("title"), jobject
									.getString("date"), np.getId(),
							mItemsList.size());
					items.add(mItem1);

					mMap.put(np.getTitle(), mItem1);
					mListTitles.add(np.getTitle());
					mItemsList.add(np);

				}
			}

			if (notiobj.has("RBI")) {

				Item mItem = new Header(getApplicationContext(), "RBI", "0");
				items.add(mItem);

				JSONArray jsonArray = notiobj.getJSONArray("RBI");

				for (int i = 0; i < jsonArray.length(); i++) {
					FullStory np = new FullStory();
					JSONObject jobject = jsonArray.getJSONObject(i);
					np.setContent(jobject.getString("content"));
					np.setTitle(jobject.getString("title"));
					np.setDate(jobject.getString("date"));
					np.setId(jobject.getString("id"));
					np.setType(jobject.getString("type"));

					Item mItem1 = new ListItem(getApplicationContext(),
							jobject.getString("title"), jobject
									.getString("date"), np.getId(),
							mItemsList.size());
					items.add(mItem1);

					mMap.put(np.getTitle(), mItem1);
					mListTitles.add(np.getTitle());
					mItemsList.add(np);

				}
			}

		} catch (JSONException e) {
			// An exception also stops later sections, so a bad entry in the first section leaves
			// the other three unread.
			e.printStackTrace();
		}

		return items;
	}

	/**
	 * Builds the blog list for key "all", "oliver", "rahul" or "expert"; any other key returns an
	 * empty list. Each call also rebuilds the search map, the titles and mItemsList, so the pager
	 * gets only the listed posts and item indices stay valid positions in it.
	 */
	private List<Item> getBlogs(JSONObject jsonObject, String key) {

		// Fresh collections on each call, so switching filters never keeps stale titles or
		// stories, and row indices restart at 0.
		mItemsList = new ArrayList<FullStory>();
		mAllItems = new ArrayList<Item>();
		mMap = new HashMap<String, Item>();
		mListTitles = new ArrayList<String>();

		List<Item> items = new ArrayList<Item>();

		try {

			JSONObject jsObject = jsonObject.getJSONObject("blogs");

			// "all" needs all three arrays. If one is missing, the exception ends parsing and only
			// the earlier sections are returned.
			if (key.equalsIgnoreCase("all")) {

				JSONArray mStevenJsonArray = jsObject
						.getJSONArray("Oliver_James_Hart");

				Item mItem = new Header(getApplicationContext(),
						"Oliver James Hart", "0");
				items.add(mItem);
				for (int i = 0; i < mStevenJsonArray.length(); i++) {

					JSONObject jobject = mStevenJsonArray.getJSONObject(i);

					FullStory np = new FullStory();
					np.setTitle(jobject.getString("post_title"));
					np.setDate(jobject.getString("date"));
					np.setId(jobject.getString("id"));
					// Only this section tolerates a missing "image" field, which gives an empty
					// URL. A value containing "http" is used as is. A value such as "/img/a.jpg"
					// becomes Constants.DOMAIN_TDB + "/img/a.jpg".
					if (jobject.has("image")) {
						if (jobject.getString("image").contains("http")) {
							np.setImageUrl(jobject.getString("image"));
						} else {
							np.setImageUrl(Constants.DOMAIN_TDB
									+ jobject.getString("image"));
						}
					} else {
						np.setImageUrl("");
					}

					Item mItem1 = new BlogsListItem(getApplicationContext(), np, np.getId(), mItemsList.size());
					items.add(mItem1);
					mListTitles.add(np.getTitle());
					mMap.put(np.getTitle(), mItem1);

					mItemsList.add(np);

				}

				JSONArray mManishJsonArray = jsObject
						.getJSONArray("Rahul_S_Mehta");

				Item mItem1 = new Header(getApplicationContext(),
						"Rahul S Mehta", "0");
				items.add(mItem1);
				for (int i = 0; i < mManishJsonArray.length(); i++) {

					JSONObject jobject = mManishJsonArray.getJSONObject(i);

					FullStory np = new FullStory();
					np.setTitle(jobject.getString("post_title"));
					np.setDate(jobject.getString("date"));
					np.setId(jobject.getString("id"));
					// Here the image path is always prefixed with the domain, and a missing
					// "image" field throws.
					np.setImageUrl(Constants.DOMAIN_TDB
							+ jobject.getString("image"));

					Item mItem2 = new BlogsListItem(getApplicationContext(), np, np.getId(), mItemsList.size());
					items.add(mItem2);
					mListTitles.add(np.getTitle());
					mMap.put(np.getTitle(), mItem2);

					mItemsList.add(np);

				}

				JSONArray mExpertViewsJsonArray = jsObject.getJSONArray("Expert_Views");

				Item mItem2 = new Header(getApplicationContext(),
						"Expert Views", "0");
				items.add(mItem2);
				for (int i = 0; i < mExpertViewsJsonArray.length(); i++) {

					JSONObject jobject = mExpertViewsJsonArray.getJSONObject(i);

					FullStory np = new FullStory();
					np.setTitle(jobject.getString("post_title"));
					np.setDate(jobject.getString("date"));
					np.setId(jobject.getString("id"));
					np.setImageUrl(Constants.DOMAIN_TDB
							+ jobject.getString("image"));
					Item mItem3 = new BlogsListItem(getApplicationContext(), np, np.getId(), mItemsList.size());
					items.add(mItem3);
					mListTitles.add(np.getTitle());
					mMap.put(np.getTitle(), mItem3);

					mItemsList.add(np);

				}

			} else if (key.equalsIgnoreCase("oliver")) {

				// Single-author filters build just one header and its rows, so row indices start
				// at 0 within that section.
				JSONArray mStevenJsonArray = jsObject
						.getJSONArray("Oliver_James_Hart");

				Item mItem = new Header(getApplicationContext(),
						"Oliver James Hart", "0");
				items.add(mItem);
				for (int i = 0; i < mStevenJsonArray.length(); i++) {

					JSONObject jobject = mStevenJsonArray.getJSONObject(i);

					FullStory np = new FullStory();
					np.setTitle(jobject.getString("post_title"));
					np.setDate(jobject.getString("date"));
					np.setId(jobject.getString("id"));
					np.setImageUrl(Constants.DOMAIN_TDB
							+ jobject.getString("image"));

					Item mItem1 = new BlogsListItem(getApplicationContext(), np, np.getId(), mItemsList.size());
					items.add(mItem1);
					mListTitles.add(np.getTitle());
					mMap.put(np.getTitle(), mItem1);

					mItemsList.add(np);

				}

			} else if (key.equalsIgnoreCase("rahul")) {

				JSONArray mManishJsonArray = jsObject
						.getJSONArray("Rahul_S_Mehta");

				Item mItem = new Header(getApplicationContext(),
						"Rahul S Mehta", "0");
				items.add(mItem);
				for (int i = 0; i < mManishJsonArray.length(); i++) {

					JSONObject jobject = mManishJsonArray.getJSONObject(i);

					FullStory np = new FullStory();
					np.setTitle(jobject.getString("post_title"));
					np.setDate(jobject.getString("date"));
					np.setId(jobject.getString("id"));
					np.setImageUrl(Constants.DOMAIN_TDB
							+ jobject.getString("image"));

					Item mItem1 = new BlogsListItem(getApplicationContext(), np, np.getId(), mItemsList.size());
					items.add(mItem1);
					mListTitles.add(np.getTitle());
					mMap.put(np.getTitle(), mItem1);

					mItemsList.add(np);

				}

			} else if (key.equalsIgnoreCase("expert")) {

				JSONArray mExpertViewsJsonArray = jsObject
						.getJSONArray("Expert_Views");

				Item mItem = new Header(getApplicationContext(),
						"Expert Views", "0");
				items.add(mItem);
				for (int i = 0; i < mExpertViewsJsonArray.length(); i++) {

					JSONObject jobject = mExpertViewsJsonArray.getJSONObject(i);

					FullStory np = new FullStory();
					np.setTitle(jobject.getString("post_title"));
					np.setDate(jobject.getString("date"));
					np.setId(jobject.getString("id"));
					np.setImageUrl(Constants.DOMAIN_TDB
							+ jobject.getString("image"));
					Item mItem1 = new BlogsListItem(getApplicationContext(), np, np.getId(), mItemsList.size());
					items.add(mItem1);
					mListTitles.add(np.getTitle());
					mMap.put(np.getTitle(), mItem1);

					mItemsList.add(np);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return items;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every filter case follows the same order. Rebuild through getBlogs, which replaces
		// mAllItems. Then refill mAllItems. Then clear the search box. Then attach a new adapter
		// over the new list.
		switch (item.getItemId()) {

		case android.R.id.home:
			// The up arrow enabled in onCreate closes this screen.
			finish();
			break;
		case R.id.menuFilterAll: {

			mListItems.clear();
			adapter.clear();
			// getBlogs returns a new list object, so the old adapter no longer backs the list
			// shown after this case.
			mListItems = getBlogs(mJsonObject, "all");
			mAllItems.clear();
			mAllItems.addAll(mListItems);
			// The search box is cleared only after mAllItems holds the new rows, because the
			// watcher's empty-query branch refills mListItems from mAllItems.
			mSearchEditText.setText(null);
			mSearchEditText.clearFocus();
			adapter = new TwoTextArrayAdapter(this, mListItems);

			mNotificationsListView.setAdapter(adapter);

			break;
		}
		case R.id.menuFilterSteven: {

			mListItems.clear();
			adapter.clear();
			mListItems = getBlogs(mJsonObject, "oliver");
			mAllItems.clear();
			mAllItems.addAll(mListItems);
			mSearchEditText.setText(null);
			mSearchEditText.clearFocus();
			adapter = new TwoTextArrayAdapter(this, mListItems);

			mNotificationsListView.setAdapter(adapter);

			break;
		}
		case R.id.menuFilterManish: {
			mListItems.clear();
			adapter.clear();
			mListItems = getBlogs(mJsonObject, "rahul");
			mAllItems.clear();
			mAllItems.addAll(mListItems);
			mSearchEditText.setText(null);
			mSearchEditText.clearFocus();
			adapter = new TwoTextArrayAdapter(this, mListItems);

			mNotificationsListView.setAdapter(adapter);

			break;
		}
		case R.id.menuFilterExpertViews: {
			mListItems.clear();
			adapter.clear();
			mListItems = getBlogs(mJsonObject, "expert");
			mAllItems.clear();
			mAllItems.addAll(mListItems);
			mSearchEditText.setText(null);
			mSearchEditText.clearFocus();
			adapter = new TwoTextArrayAdapter(this, mListItems);

			mNotificationsListView.setAdapter(adapter);

			break;
		}

		}
		// Returns true for every id, so unknown menu items are also reported as handled.
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves only when parsing succeeded; onCreate reads this "response" key back before
		// parsing.
		if (mJsonObject != null) {
			outState.putString("response", mJsonObject.toString());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Resets the shared string so a stale response is not parsed by a later screen that starts
		// without setting it.
		if (mJSONResponseString != null) {
			mJSONResponseString = "";
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mJSONResponseString != null) {
			mJSONResponseString = "";
		}
	}

}
