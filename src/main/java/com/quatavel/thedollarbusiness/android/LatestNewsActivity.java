/*
 * Shows a list of news stories taken from a JSON string passed in the launching intent, and lets
 * the user load more of them in the background. onCreate parses the "top_news" array through
 * getLatestNews. That method appends each story to mLatestNews and a matching row to mListItems,
 * which backs the adapter. The view-more button runs LoadMoreNews, which posts the current story
 * count as an offset and feeds the reply through the same parser. Tapping a row passes the stories
 * and the tapped position to FullStoryActivity.
 */
package com.quatavel.thedollarbusiness.android;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.quatavel.thedollarbusiness.android.headerlistview.BlogsListItem;
import com.quatavel.thedollarbusiness.android.headerlistview.Item;
import com.quatavel.thedollarbusiness.android.headerlistview.TwoTextArrayAdapter;
import com.quatavel.thedollarbusiness.android.modelobjects.FullStory;
import com.quatavel.thedollarbusiness.android.utils.Constants;
import com.quatavel.thedollarbusiness.android.utils.Utils;
import com.quatavel.thedollarbusiness.android.webservice.ServiceHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LatestNewsActivity extends Activity {

	private ListView mLatestNewsListView;
	/**
	 * Rows shown by the adapter. The adapter holds this same list instance, so rows appended later
	 * appear after notifyDataSetChanged.
	 */
	List<Item> mListItems = new ArrayList<Item>();
	private Utils mUtils;
	private AlertDialog mProgressDialog;
	private ServiceHandler mServiceHandler;
	private String title;
	/**
	 * Parsed stories, kept in step with mListItems. Each parsed entry adds one element to each
	 * list, so a row position is also a story index.
	 */
	private List<FullStory> mLatestNews = new ArrayList<FullStory>();
	TwoTextArrayAdapter adapter;
	private Button mViewMoreNewsButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notifications);

		mUtils = new Utils(this);
		mServiceHandler = new ServiceHandler();
		findViewById(R.id.editTextSearch).setVisibility(View.GONE);

		mLatestNewsListView = (ListView) findViewById(R.id.listViewNotifications);
		mViewMoreNewsButton = (Button) findViewById(R.id.buttonViewMore);

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage("Please wait...");

		mViewMoreNewsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mUtils.isInternetAvailable()) {
					new LoadMoreNews().execute();
				} else {
					mUtils.showMessageDialog("Attention!",
							"No Internet Found." ,false);
				}

			}
		});

		Bundle extras = getIntent().getExtras();

		if (extras != null) {

			String response = extras.getString("response");
			title = extras.getString("title");
			try {

				JSONObject jobj = new JSONObject(response);

				// Only a title equal to "latest_news", ignoring case, is parsed. Any other title
				// leaves the list empty.
				if (title.equalsIgnoreCase("latest_news")) {
					getLatestNews(jobj);
					mLatestNewsListView.setDividerHeight(0);

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			adapter = new TwoTextArrayAdapter(this, mListItems);
			mLatestNewsListView.setAdapter(adapter);

			// Show the Up button in the action bar.
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setTitle(getString(R.string.latestNews));

			}
			mViewMoreNewsButton.setVisibility(View.VISIBLE);
		}

		mLatestNewsListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(getApplicationContext(),
								FullStoryActivity.class);
						// Stories are appended to FullStoryActivity's shared list, and the tapped
						// position is sent as an index into it.
						FullStoryActivity.fullStories
								.addAll(mLatestNews);
						intent.putExtra("caller", "Latest News");
						intent.putExtra("item_position", position);
						startActivity(intent);
					}

				});

	}

	private void getLatestNews(JSONObject jobj) {
		try {

			JSONArray jsonArray = jobj.getJSONArray("top_news");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jobject = jsonArray.getJSONObject(i);

				FullStory np = new FullStory();

				np.setTitle(jobject.getString("post_title"));
				np.setDate(jobject.getString("date"));
				np.setId(jobject.getString("id"));

				// An image value containing "http" is used as is. Any other value is treated as a
				// path under Constants.DOMAIN_TDB, so "/a.jpg" becomes DOMAIN_TDB + "/a.jpg". A
				// missing key gives an empty URL.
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

				System.out.println(np.getTitle());
				mLatestNews.add(np);

				// i is the index within this batch, so it starts again at 0 for every page loaded.
				mListItems.add(new BlogsListItem(getApplicationContext(), np,
						np.getId(), i));

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		// Returns true for every item, so all menu selections are consumed here.
		return true;
	}


	private class LoadMoreNews extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			
			// Shows the dialog only if it is not already showing, so a second tap while loading
			// does not show it again.
			if(!mProgressDialog.isShowing())
				mProgressDialog.show();

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {

			List<NameValuePair> parametersList = new ArrayList<NameValuePair>();
			// The offset is the number of stories already loaded: with 10 loaded, the request
			// sends start=10 and the server's next batch is appended after them.
			String index = String.valueOf(mLatestNews.size());
			parametersList.add(new BasicNameValuePair("start",index));

			return mServiceHandler.makeServiceCall(
					Constants.LOAD_MORE_LATEST_NEWS_URL,
					ServiceHandler.POST, parametersList);
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			super.onPostExecute(result);
			
			// A null reply skips parsing, but the dialog below is still closed.
			if (result != null) {
				try {

					JSONObject jobj = new JSONObject(result);

					// The extra stories come inside a "latest_news" object, which is expected to
					// hold the same "top_news" array as the first response.
					JSONObject jsonObject = jobj.getJSONObject("latest_news");
					
					getLatestNews(jsonObject);
					adapter.notifyDataSetChanged();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

				
			}
			
			mProgressDialog.cancel();

		}
		
	}

}
