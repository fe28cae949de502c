/*
 * Shows a swipeable pager of full news stories, where each page is a WebView that loads a story
 * URL built from the id of one entry in the shared static list fullStories. Callers fill that list
 * before launching the activity. The launching intent's "caller" extra sets the action bar title
 * and icon, and "item_position" picks the first page. Rate, calendar and share menu actions first
 * copy the current page's story into newsId, newsTitle and newsDescription, then act on those
 * fields. Rating posts a user id, the news id and the score through ServiceHandler in an
 * AsyncTask. A static progress dialog is shown at creation and is dismissed by whichever page
 * finishes loading first.
 */
package com.quatavel.thedollarbusiness.android;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.quatavel.thedollarbusiness.android.database.DatabaseHelper;
import com.quatavel.thedollarbusiness.android.modelobjects.FullStory;
import com.quatavel.thedollarbusiness.android.modelobjects.UserDetails;
import com.quatavel.thedollarbusiness.android.textview.MyBodyTextView;
import com.quatavel.thedollarbusiness.android.utils.Constants;
import com.quatavel.thedollarbusiness.android.utils.ObservableWebView;
import com.quatavel.thedollarbusiness.android.utils.Utils;
import com.quatavel.thedollarbusiness.android.webservice.ServiceHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FullStoryActivity extends FragmentActivity {

    private ServiceHandler mServiceHandler;
    private Utils mUtils;
    /**
     * Created in onCreate and closed in onStop; the rating dialog reads subscription status and
     * user details from it.
     */
    private DatabaseHelper mDatabaseHelper;
    /**
     * The story whose page is on screen when a menu action is chosen, set in onOptionsItemSelected.
     */
    private static String newsId;
    /**
     * Copied from the current page's story in onOptionsItemSelected and used as the subject of the
     * share intent and the title of the calendar event.
     */
    private String newsTitle;
    /**
     * Copied from the current story's content; only the calendar event description uses it.
     */
    private String newsDescription;
    /**
     * Static so the pages' WebViews can dismiss it. It is shown at creation and closed by the
     * first onPageFinished from any page, or when the screen is destroyed. With an empty story
     * list no page loads, so only the user can cancel it.
     */
    public static ProgressDialog mProgressDialog;

    private ViewPager viewPager;
    private PlanetFragmentPagerAdapter planetFragmentPagerAdapter;
    /**
     * Must be filled before this activity starts: the page count and every page's URL come from
     * it. It is cleared when the screen finishes, so each launch needs it filled again.
     */
    public static List<FullStory> fullStories = new ArrayList<>();
    private String title;
    /**
     * Lower-cased copy of the "caller" extra; onCreate uses it only to choose the action bar icon.
     */
    String mLowerCaseTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_full_story_pager);

        // The adapter reads fullStories for its page count, so the list must already be filled
        // when the ViewPager is given the adapter.
        planetFragmentPagerAdapter = new PlanetFragmentPagerAdapter(getSupportFragmentManager());

        viewPager = (ViewPager) findViewById(R.id.pager_full_stories);

        viewPager.setAdapter(planetFragmentPagerAdapter);

        mServiceHandler = new ServiceHandler();
        mUtils = new Utils(FullStoryActivity.this);
        mDatabaseHelper = new DatabaseHelper(getApplicationContext());
        // The dialog is created before any page exists, because pages are built after onCreate and
        // their onPageFinished callbacks reference it.
        mProgressDialog = new ProgressDialog(FullStoryActivity.this);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setMessage("Please wait...");
        mProgressDialog.show();

        // Without extras the pager opens on the first story and the action bar keeps its default
        // title and icon.
        int position = 0;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString("caller");
            position = bundle.getInt("item_position");
            mLowerCaseTitle = title.toLowerCase(Locale.ENGLISH);

            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(" " + title);
                // Icons are chosen from the lower-cased caller text. For example, "Latest News"
                // becomes "latest news" and gets the bell icon, while "Circular" and
                // "Notification" share one icon. Any other title falls back to the launcher icon.
                if (mLowerCaseTitle.equalsIgnoreCase("latest news")) {
                    actionBar.setIcon(R.drawable.ic_bell);
                } else if (mLowerCaseTitle.equalsIgnoreCase("notification") | mLowerCaseTitle.equalsIgnoreCase("circular")) {
                    actionBar.setIcon(R.drawable.ic_notification);
                } else if (mLowerCaseTitle.equalsIgnoreCase("blogs")) {
                    actionBar.setIcon(R.drawable.ic_blogs);
                } else if (mLowerCaseTitle.equalsIgnoreCase("edaily")) {
                    actionBar.setIcon(R.drawable.ic_edaily);
                } else {
                    actionBar.setIcon(R.drawable.ic_launcher);
                }
            }
        }

        // This runs after the adapter is set, so the requested page can be selected.
        viewPager.setCurrentItem(position);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.share_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation skips the lookup because it only finishes the screen. Every other item
        // needs the story on the visible page, found by using the pager index as an index into
        // fullStories.
        if (item.getItemId() != android.R.id.home) {
            FullStory story = fullStories.get(viewPager.getCurrentItem());
            newsId = story.getId();
            newsTitle = story.getTitle();
            newsDescription = story.getContent();
        }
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
        return true;
    }

    /**
     * Builds the rating dialog. Submitting a rating of zero only shows a prompt, and submitting
     * with no connection closes the dialog with a toast. Otherwise it collects the request fields,
     * shows the shared progress dialog and starts RateTheStoryTask, which reports the outcome.
     */
    private void showRateDialog() {

        final Dialog rankDialog = new Dialog(FullStoryActivity.this, R.style.FullHeightDialog);
        rankDialog.setContentView(R.layout.dialog_rating);
        rankDialog.setCancelable(true);
        final RatingBar ratingBar = (RatingBar) rankDialog.findViewById(R.id.dialog_ratingbar);
        TextView view = (TextView) rankDialog.findViewById(R.id.rank_dialog_text1);
        Button saveButton = (Button) rankDialog.findViewById(R.id.rate_dialog_submit_button);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                float rateValue = ratingBar.getRating();
                // The rating bar reports zero when no star is selected, so zero means the user has
                // not rated yet.
                if (rateValue == 0) {
                    mUtils.showColoredToast("Please rate the story.");
                } else {
                    if (!mUtils.isInternetAvailable()) {
                        rankDialog.dismiss();
                        mUtils.showColoredToast("No Internet Found!.");
                    } else {
                        List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
                        // Subscribed users are identified by their stored user id. Anyone else is
                        // identified by the device id from TelephonyManager, and both go under the
                        // same "user_id" key.
                        if (mDatabaseHelper.isUserSubscribed()) {
                            UserDetails userDetails = mDatabaseHelper.getUserDetails();
                            nameValuePairList.add(new BasicNameValuePair("user_id", userDetails.getUserId()));
                        } else {
                            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                            nameValuePairList.add(new BasicNameValuePair("user_id", telephonyManager.getDeviceId()));
                        }

                        nameValuePairList.add(new BasicNameValuePair("news_id", newsId));
                        // The rating is sent as its float text, so three and a half stars is sent
                        // as "3.5".
                        nameValuePairList.add(new BasicNameValuePair("rating", String.valueOf(rateValue)));

                        // The dialog is shown before execute, so the onPreExecute check finds it
                        // showing and does not show it a second time.
                        mProgressDialog.show();
                        new RateTheStoryTask().execute(nameValuePairList);
                        rankDialog.dismiss();
                    }
                }
            }
        });

        Button cancelButton = (Button) rankDialog.findViewById(R.id.rate_dialog_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rankDialog.dismiss();
            }
        });
        rankDialog.show();
    }

    /**
     * Shares plain text whose body is the public story link. For id "123" the text is
     * Constants.NEWS_URL followed by "123", and the subject is the story title.
     */
    private void setShareIntent() {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = Constants.NEWS_URL + newsId;
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, newsTitle);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    /**
     * An ACTION_INSERT intent with the event item type opens a calendar app's new-event screen,
     * prefilled here with the story title, content and link. The link goes in the location field.
     */
    private void setCalenderEvent() {
        Intent calendarEvent = new Intent(Intent.ACTION_INSERT);

        String location = Constants.NEWS_URL + newsId;

        calendarEvent.setType("vnd.android.cursor.item/event");
        calendarEvent.putExtra(CalendarContract.Events.TITLE, newsTitle);
        calendarEvent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
        calendarEvent.putExtra(CalendarContract.Events.DESCRIPTION, newsDescription);

        startActivity(calendarEvent);
    }

    /**
     * The list of request fields goes in, and the raw response text comes back to the UI thread.
     */
    private class RateTheStoryTask extends AsyncTask<List<NameValuePair>, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }

        @Override
        protected String doInBackground(List<NameValuePair>... params) {
            // params[0] is the single list passed to execute in showRateDialog.
            return mServiceHandler.makeServiceCall(Constants.RATE_STORY_URL, ServiceHandler.POST, params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Cancelled on every result. A null response shows the same error as a bad reply.
            mProgressDialog.cancel();

            if (s != null) {

                try {
                    // A reply whose "status" equals "success", ignoring case, shows that status
                    // text as a toast. A missing status, any other status or text that is not JSON
                    // falls through to the same error dialog.
                    JSONObject mJsonObject = new JSONObject(s);
                    if (mJsonObject != null) {
                        if (mJsonObject.has("status")) {
                            String status = mJsonObject.getString("status");
                            if (status.equalsIgnoreCase("success")) {
                                mUtils.showColoredToast(status);
                            } else {
                                mUtils.showMessageDialog("ERROR", "Something went wrong, please try again later.", false);
                            }
                        } else {
                            mUtils.showMessageDialog("ERROR", "Something went wrong, please try again later.", false);
                        }
                    } else {
                        mUtils.showMessageDialog("ERROR", "Something went wrong, please try again later.", false);
                    }

                } catch (JSONException e) {
                    mUtils.showMessageDialog("ERROR", "Something went wrong, please try again later.", false);
                }
            } else {
                mUtils.showMessageDialog("ERROR", "Something went wrong, please try again later.", false);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The helper is closed whenever the screen leaves view, for example when the share chooser
        // or calendar app is opened on top of it.
        if (mDatabaseHelper != null)
            mDatabaseHelper.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mProgressDialog.dismiss();
        // Clearing the shared list stops a later launch from showing this launch's stories. A
        // screen that is only recreated, as on rotation, keeps them for its restored pages.
        if (fullStories != null && !fullStories.isEmpty() && isFinishing()) {
            fullStories.clear();
        }
    }

    /**
     * There is one page per entry in fullStories, and each page is a SwipeFragment that knows only
     * its index. The fragments themselves read the story from the shared list.
     */
    public static class PlanetFragmentPagerAdapter extends FragmentPagerAdapter {

        public PlanetFragmentPagerAdapter(FragmentManager fm) {

            super(fm);
        }

        @Override
        public int getCount() {
            return fullStories.size();
        }

        @Override
        public Fragment getItem(int position) {
            return SwipeFragment.newInstance(position);
        }
    }

    /**
     * One story page, holding a WebView for the story, a network error label and an animated
     * "n/total" page counter that hides while the user scrolls down.
     */
    public static class SwipeFragment extends Fragment {

        private MyBodyTextView mNetworkErrorTextView;
        /**
         * The tag tracks the counter's state: 1 while the counter is shown and 0 while it is
         * blank. The scroll callback reads it to decide whether to restore the text.
         */
        TextSwitcher mStoryCountTextSwitcher;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View swipeView = inflater.inflate(R.layout.swipe_full_story_fragment, container, false);
            ObservableWebView mWebView = (ObservableWebView) swipeView.findViewById(R.id.webViewFullStories);
            mNetworkErrorTextView = (MyBodyTextView) swipeView.findViewById(R.id.textViewNetworkError);
            mNetworkErrorTextView.setVisibility(View.GONE);
            mStoryCountTextSwitcher = (TextSwitcher) swipeView.findViewById(R.id.storyPageCounter);
            // TextSwitcher asks this factory for the two views it swaps between, and both are
            // black-text item_title views.
            mStoryCountTextSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
                @Override
                public View makeView() {
                    MyBodyTextView textView = (MyBodyTextView) LayoutInflater.from(getActivity()).inflate(R.layout.item_title, null);
                    textView.setTextColor(Color.BLACK);
                    return textView;
                }
            });

            // New counter text slides in from the top while the old text slides out at the bottom.
            Animation in = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_top);
            Animation out = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);

            mStoryCountTextSwitcher.setInAnimation(in);
            mStoryCountTextSwitcher.setOutAnimation(out);

            // Swallow long clicks so no text selection or context menu appears
            mWebView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return true;
                }
            });

            // Turning off long-clickability, together with the listener above that consumes long
            // clicks, stops long presses from reaching the WebView.
            mWebView.setLongClickable(false);
            // Retreive the WebSettings object used to control the settings for this WebView
            WebSettings mWebSettings = mWebView.getSettings();
            // The app cache is stored in the activity's cache directory. The setting takes effect
            // only because the cache is also enabled below.
            mWebSettings.setAppCachePath(getActivity().getCacheDir().getAbsolutePath());
            mWebSettings.setAllowFileAccess(true);
            mWebSettings.setJavaScriptEnabled(true);
            mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            mWebSettings.setAppCacheEnabled(true);
            mWebSettings.setSupportMultipleWindows(true);
            mWebSettings.setUseWideViewPort(true);
            mWebSettings.setLoadWithOverviewMode(true);
            mWebSettings.setBuiltInZoomControls(true);
            // ISO-8859-1 is the default for story pages. The client below switches to UTF-8 for
            // pages whose URL contains "edaily".
            mWebSettings.setDefaultTextEncodingName("ISO-8859-1");
            // Forces the Web-view to not open in a new-window, but use this one
            mWebView.setWebChromeClient(new WebChromeClient());
            mWebView.setWebViewClient(new ExWebChromeClient());

            // The index comes from the arguments set in newInstance, so it is still there when the
            // system recreates the fragment.
            int position = getArguments().getInt("position");

            // Each page loads NEWS_FULL_VIEW_URL followed by its story's id.
            mWebView.loadUrl(Constants.NEWS_FULL_VIEW_URL + fullStories.get(position).getId());

            // The counter is one-based, so the first page of five stories shows "1/5", and it
            // starts visible with tag 1.
            mStoryCountTextSwitcher.setText((position + 1) + "/" + fullStories.size());
            mStoryCountTextSwitcher.setBackgroundColor(Color.WHITE);
            mStoryCountTextSwitcher.setTag(1);

            // Show the page counter when scrolling up, hide it when scrolling down
            mWebView.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
                @Override
                public void onScroll(int l, int t) {
                    // t is the vertical change; scrolling up gives a positive deltaY.
                    int deltaY = -t;
                    if (deltaY > 0) {
                        // The text is reset only when the counter is hidden. Setting it on every
                        // upward scroll event would replay the slide animation again and again.
                        if (Integer.parseInt(mStoryCountTextSwitcher.getTag().toString()) == 0) {
                            mStoryCountTextSwitcher.setText((position + 1) + "/" + fullStories.size());
                            mStoryCountTextSwitcher.setBackgroundColor(Color.WHITE);
                            mStoryCountTextSwitcher.setTag(1);
                        }
                    } else {
                        // Any delta that is not positive hides the counter, including zero.
                        mStoryCountTextSwitcher.setText("");
                        mStoryCountTextSwitcher.setBackgroundColor(Color.TRANSPARENT);
                        mStoryCountTextSwitcher.setTag(0);
                    }
                }
            });

            return swipeView;
        }

        /**
         * Stores the position in the arguments bundle, which the system keeps across recreation.
         */
        static SwipeFragment newInstance(int position) {

            SwipeFragment swipeFragment = new SwipeFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            swipeFragment.setArguments(bundle);
            return swipeFragment;
        }

        /**
         * Keeps every link inside this page's WebView and picks the text encoding per URL. It also
         * shows load errors and dismisses the shared progress dialog.
         */
        private class ExWebChromeClient extends WebViewClient {

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // Passes the request to the default handling.
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String urlString) {
                // The id is the value of p. For "...?p=123" or "...?p=123&x=3" the page loads
                // NEWS_FULL_VIEW_URL + "123".
                if (urlString.contains("?p=")) {
                    String id = Uri.parse(urlString).getQueryParameter("p");
                    webView.loadUrl(Constants.NEWS_FULL_VIEW_URL + id);
                    webView.getSettings().setDefaultTextEncodingName("ISO-8859-1");
                } else if (urlString.contains("edaily")) {
                    webView.loadUrl(Constants.EDAILY_URL);
                    webView.getSettings().setDefaultTextEncodingName("UTF-8");
                } else {
                    webView.getSettings().setDefaultTextEncodingName("ISO-8859-1");
                    webView.loadUrl(urlString);
                }
                // Returning true stops the WebView from loading the original URL itself, because
                // each branch above has already started the load it wants.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The error label stays visible with the WebView's description text; nothing in
                // this class hides it again.
                mNetworkErrorTextView.setText("Error!\n" + description);
                mNetworkErrorTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Default handling cancels the load on certificate errors
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.i("TEST", "Started loading URL: " + url);
                // The encoding is set again at every page start, because a page can move between
                // story and edaily URLs through links.
                if (url.contains("edaily")) {
                    view.getSettings().setDefaultTextEncodingName("UTF-8");
                } else {
                    view.getSettings().setDefaultTextEncodingName("ISO-8859-1");
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("TEST", "Finished loading URL: " + url);
                // The dialog is shared by all pages, so the first page to finish closes it. Later
                // pages find it already hidden and do nothing.
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        }
    }
}
