/*
 * Shows one news story in a WebView and offers rating, sharing and calendar actions for it. init
 * reads the caller label, page URL and the story's id, title and description from the launching
 * intent. It uses the caller label to pick the text encoding and the action-bar icon, then loads
 * the page. ExWebChromeClient keeps later navigation inside the same WebView, resets the encoding
 * for each URL, and shows or hides the shared progress dialog around each load. A rating chosen in
 * the dialog is posted by RateTheStoryTask, which reuses that progress dialog and reports the
 * server's status field.
 */
package com.quatavel.thedollarbusiness.android;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CalendarContract.Events;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quatavel.thedollarbusiness.android.database.DatabaseHelper;
import com.quatavel.thedollarbusiness.android.modelobjects.UserDetails;
import com.quatavel.thedollarbusiness.android.utils.Constants;
import com.quatavel.thedollarbusiness.android.utils.Utils;
import com.quatavel.thedollarbusiness.android.webservice.ServiceHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFullViewActivity extends Activity {

	/**
	 * Caller label from the "caller" extra; shown as the action-bar title.
	 */
	String title;
	String url;
	/**
	 * Lower-cased caller label, used by every comparison that picks the encoding, the icon and
	 * whether the menu is shown.
	 */
	String mLowerCaseTitle;

	private Utils mUtils;
	private WebView mWebView;
	/**
	 * One progress dialog shared by page loads and the rating request; each path checks isShowing
	 * before showing or dismissing it.
	 */
	private ProgressDialog mProgressDialog;
	private DatabaseHelper mDatabaseHelper;
	private ServiceHandler mServiceHandler;

	/**
	 * Story id from the "news_id" extra; appended to Constants.NEWS_URL for sharing and for the
	 * calendar location, and sent with a rating.
	 */
	private String newsId;
	private String newsTitle;
	private String newsDescription;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_full_view);
		init();
	}

	/**
	 * 
	 * @Na,e init()
	 * @Description to initialized necessary variable and references
	 * @FileName NewsFullViewActivity.java
	 */
	private void init() {
		mServiceHandler = new ServiceHandler();
		mUtils = new Utils(this);
		mDatabaseHelper = new DatabaseHelper(getApplicationContext());
		mWebView = (WebView) findViewById(R.id.webViewFullNews);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setMessage("Please wait...");
		// Shown before the first load starts; onPageFinished dismisses it.
		mProgressDialog.show();
		// Consuming every long click stops the WebView from starting its own long-press handling.
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				return true;
			}
		});
		mWebView.setLongClickable(false);

		WebSettings mWebSettings = mWebView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		mWebSettings.setAppCacheEnabled(true);
		mWebSettings.setSupportMultipleWindows(true);
		mWebSettings.setUseWideViewPort(true);
		mWebSettings.setLoadWithOverviewMode(true);
		mWebSettings.setBuiltInZoomControls(true);
		// Navigation callbacks go to ExWebChromeClient, a WebViewClient; the plain WebChromeClient
		// only supplies browser-UI callbacks.
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new ExWebChromeClient());
		Bundle bundle = getIntent().getExtras();
		// Without extras nothing is loaded and every extra-backed field stays null.
		if (bundle != null) {
			title = bundle.getString("caller");
			url = bundle.getString("url");
			newsId = bundle.getString("news_id");
			newsTitle = bundle.getString("news_title");
			newsDescription = bundle.getString("news_description");
			// Locale.ENGLISH keeps the lower-casing the same on every device, for example avoiding
			// the Turkish dotless i.
			mLowerCaseTitle = title.toLowerCase(Locale.ENGLISH);

			// Pages for the "edaily" caller are read as UTF-8 and every other caller's pages as
			// ISO-8859-1; onPageStarted reapplies this rule for each URL.
			if (mLowerCaseTitle.equalsIgnoreCase("edaily")) {
				mWebSettings.setDefaultTextEncodingName("UTF-8");
			} else {
				mWebSettings.setDefaultTextEncodingName("ISO-8859-1");
			}

			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setTitle(" " + title);
				// For example, "Latest News" lower-cases to "latest news" and gets ic_bell, while
				// any label not listed falls back to ic_launcher.
				if (mLowerCaseTitle.equalsIgnoreCase("latest news")) {
					actionBar.setIcon(R.drawable.ic_bell);
				} else if (mLowerCaseTitle.equalsIgnoreCase("notification")
						| mLowerCaseTitle.equalsIgnoreCase("circular")) {
					actionBar.setIcon(R.drawable.ic_notification);
				} else if (mLowerCaseTitle.equalsIgnoreCase("blogs")) {
					actionBar.setIcon(R.drawable.ic_blogs);
				} else if (mLowerCaseTitle.equalsIgnoreCase("edaily")) {
					actionBar.setIcon(R.drawable.ic_edaily);
				} else {
					actionBar.setIcon(R.drawable.ic_launcher);
				}
			}
			mWebView.loadUrl(url);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.share_menu, menu);
		
		
		// Returning false keeps the inflated menu from being shown, so edaily pages offer no rate,
		// calendar or share items.
		if(mLowerCaseTitle.equalsIgnoreCase("edaily"))
			return false;
		else 
			return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		case R.id.menu_item_rate:
			showRateDialog();
			break;

		case R.id.menu_item_calender:
			setCalenderEvent();
			break;

		case R.id.menu_item_share:
			setShareIntent();
			break;
		}
		// Every item is reported as consumed, whether or not it matched a case.
		return true;
	}

	/**
	 * 
	 * @Na,e showRateDialog()
	 * @Description to show rating dialog
	 * @FileName NewsFullViewActivity.java
	 */
	private void showRateDialog() {
		final Dialog rankDialog = new Dialog(NewsFullViewActivity.this,
				R.style.FullHeightDialog);
		rankDialog.setContentView(R.layout.dialog_rating);
		rankDialog.setCancelable(true);
		final RatingBar ratingBar = (RatingBar) rankDialog
				.findViewById(R.id.dialog_ratingbar);
		TextView view1 = (TextView) rankDialog
				.findViewById(R.id.rank_dialog_text1);
		Button saveButton = (Button) rankDialog
				.findViewById(R.id.rate_dialog_submit_button);
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				float rating = ratingBar.getRating();
				// A rating of zero means no star was chosen, so nothing is sent and the dialog
				// stays open.
				if (rating == 0) {
					mUtils.showColoredToast("Please rate the story.");
				} else {
					if (mUtils.isInternetAvailable()) {
						List<NameValuePair> parametersList = new ArrayList<NameValuePair>();
						// Subscribed users are identified by their stored user id and others by
						// the telephony device id; both go in the same user_id field.
						if (mDatabaseHelper.isUserSubscribed()) {
							UserDetails userDetails = mDatabaseHelper
									.getUserDetails();
							parametersList.add(new BasicNameValuePair(
									"user_id", userDetails.getUserId()));
						} else {
							TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
							parametersList.add(new BasicNameValuePair(
									"user_id", telephonyManager.getDeviceId()));
						}
						parametersList
								.add(new BasicNameValuePair("news_id", newsId));
						parametersList.add(new BasicNameValuePair("rating",
								String.valueOf(rating)));
						// Shown here before execute, so onPreExecute finds the dialog already
						// showing and does not show it again.
						mProgressDialog.show();
						new RateTheStoryTask().execute(parametersList);
						rankDialog.dismiss();
					} else {
						rankDialog.dismiss();
						mUtils.showColoredToast("No Internet Found!.");
					}
				}
			}
		});
		Button cancelButton = (Button) rankDialog
				.findViewById(R.id.rate_dialog_cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				rankDialog.dismiss();
			}
		});
		rankDialog.show();
	}

	/**
	 * 
	 * @Na,e onKeyDown()
	 * @Description to check whether user pressed back button.
	 * @param keyCode
	 *            ,event
	 * @FileName NewsFullViewActivity.java
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView history first and closes the activity only when there is
		// no earlier page.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
				return true;
			} else {
				finish();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	private void setShareIntent() {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		// The shared text is the story link built from NEWS_URL and the id, not the URL loaded in
		// the WebView.
		String shareBody = Constants.NEWS_URL + newsId;
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, newsTitle);
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}

	/**
	 * 
	 * @Na,e setCalenderEvent()
	 * @Description to set event into calender
	 * @FileName NewsFullViewActivity.java
	 */
	private void setCalenderEvent() {
		Intent intent = new Intent(Intent.ACTION_INSERT);
		String location = Constants.NEWS_URL + newsId;
		// This MIME type opens a calendar app's new-event screen, prefilled with the title, the
		// story link as location, and the description.
		intent.setType("vnd.android.cursor.item/event");
		intent.putExtra(Events.TITLE, newsTitle);
		intent.putExtra(Events.EVENT_LOCATION, location);
		intent.putExtra(Events.DESCRIPTION, newsDescription);
		startActivity(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The guard covers a stop that happens before init has assigned the helper.
		if (mDatabaseHelper != null)
			mDatabaseHelper.close();
	}

	/**
	 * 
	 * @Na,e ExWebChromeClient class
	 * @Description to perform WebView callbacks
	 * @FileName NewsFullViewActivity.java
	 */
	private class ExWebChromeClient extends WebViewClient {

		/**
		 * Delegates to the default WebViewClient handling, which cancels the authentication
		 * request.
		 */
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}

		/**
		 * Returning true means the WebView never follows a link by itself; every link is rewritten
		 * here and loaded through loadUrl.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// For "?p=" links, the value of p is taken as the post id, e.g. "...?p=123" or
			// "...?p=123&x=3" gives "123". It is then loaded through NEWS_FULL_VIEW_URL.
			if (url.contains("?p=")) {
				String id = Uri.parse(url).getQueryParameter("p");
				// For example, a link ending in "?p=123" loads NEWS_FULL_VIEW_URL followed by
				// "123".
				view.loadUrl(Constants.NEWS_FULL_VIEW_URL + id);
				view.getSettings().setDefaultTextEncodingName("ISO-8859-1");
			} else if (url.contains("edaily")) {
				view.loadUrl(Constants.EDAILY_URL);
				view.getSettings().setDefaultTextEncodingName("UTF-8");
			} else {
				view.getSettings().setDefaultTextEncodingName("ISO-8859-1");
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onReceivedError(final WebView view, int errorCode,
				String description, final String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Shows the WebView's error code and description as a long toast.
			Toast.makeText(getApplicationContext(),
					"Erro code: " + errorCode + "\n" + description,
					Toast.LENGTH_LONG).show();
		}

		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Default handling cancels the load on certificate errors
			super.onReceivedSslError(view, handler, error);
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Log.i("TEST", "Started loading URL: " + url);

			// The encoding is set again on every page start from the URL itself, so pages reached
			// through history or redirects also get it.
			if (url.contains("edaily")) {
				view.getSettings().setDefaultTextEncodingName("UTF-8");
			} else {
				view.getSettings().setDefaultTextEncodingName("ISO-8859-1");
			}

			// Each new page start shows the shared dialog again if an earlier onPageFinished has
			// closed it.
			if (!mProgressDialog.isShowing())
				mProgressDialog.show();
		}

		public void onPageFinished(WebView view, String url) {
			Log.i("TEST", "Finished loading URL: " + url);

			if (mProgressDialog.isShowing())
				mProgressDialog.dismiss();
		}
	}

	/**
	 * 
	 * @Na,e RateTheStoryTask class
	 * @Description to execute RateTheStoryTask in background
	 * @FileName NewsFullViewActivity.java
	 */
	private class RateTheStoryTask extends
			AsyncTask<List<NameValuePair>, Void, String> {

		/**
		 * 
		 * @Na,e onPreExecute()
		 * @Description to do operations before RateTheStoryTask task start
		 * @in,put void
		 * @FileName NewsFullViewActivity.java
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			if (!mProgressDialog.isShowing())
				mProgressDialog.show();
		}

		/**
		 * 
		 * @Na,e doInBackground()
		 * @Description executes service call in background
		 * @param params
		 *            request parameter lists
		 * @FileName NewsFullViewActivity.java
		 */
		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			// Posts user_id, news_id and rating to RATE_STORY_URL on the worker thread and returns
			// the raw response string.
			return mServiceHandler.makeServiceCall(
					Constants.RATE_STORY_URL, ServiceHandler.POST, params[0]);
		}

		/**
		 * 
		 * @Na,e onPostExecute()
		 * @Description performed operations after doInBackground() execution
		 *              has been completed
		 * @param String
		 *            response
		 * @FileName NewsFullViewActivity.java
		 */
		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			// The dialog is closed before any result is shown, whatever the outcome.
			mProgressDialog.cancel();
			// A null response closes the dialog without showing any message.
			if (response != null) {
				try {
					JSONObject mJsonObject = new JSONObject(response);
					if (mJsonObject != null) {
						if (mJsonObject.has("status")) {
							String status = mJsonObject
									.getString("status");
							if (status
									.equalsIgnoreCase("success")) {
								// On success the status text itself is shown as a toast; any other
								// status, a missing status or unparsable JSON gets the generic
								// error dialog.
								mUtils.showColoredToast(status);
							} else {
								mUtils.showMessageDialog(
										"ERROR",
										"Something went wrong, please try again later.", false);
							}
						} else {
							mUtils.showMessageDialog(
									"ERROR",
									"Something went wrong, please try again later.", false);
						}
					} else {
						mUtils.showMessageDialog("ERROR",
								"Something went wrong, please try again later.", false);
					}
				} catch (JSONException e) {
					mUtils.showMessageDialog("ERROR",
							"Something went wrong, please try again later.", false);
				}
			}
		}
	}
}
