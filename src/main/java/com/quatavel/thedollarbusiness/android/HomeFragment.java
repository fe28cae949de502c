/*
 * Drives the home screen: a horizontally auto-scrolling strip of up to ten top-news stories, plus
 * links to latest news, blogs, notifications, a question screen, the e-daily and the magazine
 * archive. Stories come from one of two sources. The first is a JSON response passed in through
 * the hosting activity's intent extra and parsed during view creation. The second is a background
 * GET, made when the list is still empty on resume, whose result goes through the same parser.
 * displayTopNews turns the parsed stories, held in a static list, into one page per story, and a
 * self-reposting runnable on the shared handler advances the strip between onResume and onPause.
 * Notification choices are gathered in a checkbox dialog and posted by a background task, whose
 * result reaches the next activity through a static field.
 */
package com.quatavel.thedollarbusiness.android;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.squareup.picasso.Picasso;
import com.quatavel.thedollarbusiness.android.modelobjects.FullStory;
import com.quatavel.thedollarbusiness.android.modelobjects.ItemsProperties;
import com.quatavel.thedollarbusiness.android.textview.MyHeadingTextView;
import com.quatavel.thedollarbusiness.android.textview.MyRegularTextView;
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

public class HomeFragment extends Fragment implements View.OnClickListener {

	/**
	 * The pending auto-scroll loop. It is null before the first enableScroll and again after
	 * onPause cancels it.
	 */
	private Runnable runnable;
	/**
	 * Delay in milliseconds between slide-show steps, and also before the first step after
	 * enableScroll.
	 */
	private final long TOP_NEWS_SCROLL_TIME = 3000;
	private CustomHorizontalScrollView horizontalScrollView;
	private ImageView mScrollIndicatorImageView;
	private LinearLayout linearLayout;
	private Context mContext;
	/**
	 * Inner JSON string of the "latest_news" member, forwarded to the Latest News screen. It stays
	 * null until a response is parsed, and until then the button does nothing.
	 */
	private String mLatestNewsResponseString;
	/**
	 * Set only by parseJSONData. While it is null, tapping Blogs shows a toast instead of opening
	 * a screen.
	 */
	private String mBlogsResponseString;
	/**
	 * Static, so it outlives one fragment instance, but init replaces it with an empty list each
	 * time the view is created, before any parsing.
	 */
	private static List<FullStory> topNewsList;
	/** Set while a TopNewsTask runs, so a second resume starts no second fetch. */
	private boolean mTopNewsLoading;

	private MyHeadingTextView textViewUpdatedNewsCount;
	private ProgressDialog mProgressDialog;
	private Utils mUtils;
	private ServiceHandler mServiceHandler;
	String apidata;
	InteractiveActiveCommitteeArrayAdapter adapter;
	CheckBox checkBox_cbec, checkBox_dfgt, checkBox_rbi, checkBox_moc;
	RelativeLayout edaily, layoutMagazine;
	String mMagazineThumbnailUrl;

	/**
	 * Rows of whichever selection dialog was shown last. The adapter reads and writes these
	 * entries directly, and the submit handler reads their selected flags.
	 */
	ArrayList<ItemsProperties> items;
	/**
	 * Selected category names joined by colons, sent by Circulars as the "category" POST
	 * parameter.
	 */
	StringBuffer mNotificationsCategories;
	/**
	 * Caps how many stories become pages. The same value is given to the scroll view.
	 */
	private final int TOP_NEWS_SCROLL_LIMIT = 10;
	/**
	 * Either "notifications" or "blogs". It must be set before Circulars runs, because both of its
	 * methods choose the URL and the screen title from it.
	 */
	private String requestString;
	MyHeadingTextView mAskAQuestionTextView;
	MyHeadingTextView mBlogsTextView;
	MyHeadingTextView mNotificationsTextView;
	private Button buttonLatestNews;
	private ImageView mEdailyImageView;
	private ImageView mMagazineImageView;
	ImageLoader mImageLoader;
	int loader = R.drawable.ic_thumbnail_home_screen;
	Bitmap bitmap;
	/**
	 * Carries the auto-scroll runnable. It is one instance for the fragment's life, so
	 * removeCallbacks in onPause reaches whatever enableScroll posted.
	 */
	Handler handler = new Handler();

	/**
	 * Intent-extra key under which the hosting activity may pass a full home response, which is
	 * parsed at view creation.
	 */
	public static final String WEB_RESPONSE = "response";
	
	
	/**
	 * Fragment constructor
	 */
	public HomeFragment() {

	}
	/**
	 * Stops the auto-scroll loop while the fragment is hidden; the runnable reposts itself
	 * forever, so without this it would keep running against a view that is not shown. onResume
	 * starts a new runnable, and stories that arrive while paused wait for it.
	 */
	public void onPause() {
		super.onPause();
		if (handler != null && runnable != null) {
			handler.removeCallbacks(runnable);
			runnable = null;
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		
		// Stories already present, from the intent extra or an earlier fetch, only need the loop
		// restarted, because onPause cancelled the old one.
		if (topNewsList != null && !topNewsList.isEmpty()) {
			mScrollIndicatorImageView.setVisibility(View.VISIBLE);
			enableScroll();
		} else {
			// With no stories and no connection, nothing is fetched and the indicator stays hidden
			// until a later resume.
			if (mUtils.isInternetAvailable()) {
				if (!mTopNewsLoading) {
					mTopNewsLoading = true;
					new TopNewsTask().execute();
				}
				mScrollIndicatorImageView.setVisibility(View.GONE);
			} else {
				mScrollIndicatorImageView.setVisibility(View.GONE);
			}
		}
	}
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		// Inflate the layout for this fragment

		View rootView = inflater.inflate(R.layout.fragment_home, container,
				false);

		// init creates everything onResume uses, such as mUtils and the indicator view, so it must
		// run before the first resume.
		init(rootView);

		return rootView;
	}

	/**
	 * Wires every view, listener and helper, and parses an optional response from the activity's
	 * intent. Parsing runs before the views are looked up, so the top-news pages are built further
	 * down, once the scroll view and textViewUpdatedNewsCount exist.
	 */
	private void init(View view) {

		getActivity().getActionBar();
		mContext = getActivity();
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setMessage("Please wait...");
		// Cleared before parsing, so stories from a previous instance are not added to the new
		// ones.
		topNewsList = new ArrayList<>();
		mImageLoader = AppController.getInstance().getImageLoader();
		Bundle bundle = getActivity().getIntent().getExtras();
		if (bundle != null){
			String webResponse = bundle.getString(WEB_RESPONSE);
			if(webResponse!=null){
				parseJSONData(webResponse);
			}
		}
		mScrollIndicatorImageView = (ImageView) view
				.findViewById(R.id.imageViewPageIndicator);
		mEdailyImageView = (ImageView) view.findViewById(R.id.imageViewEdaily);
		mMagazineImageView = (ImageView) view
				.findViewById(R.id.imageViewMagazine);
		// Utils class for utilities methods
		mUtils = new Utils(getActivity());

		// ServiceHandler class for web request
		mServiceHandler = new ServiceHandler();

		// ** code for custom horizontal scroll listener to indicate scroll
		// direction
		int width = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();

		// Built with the same TOP_NEWS_SCROLL_LIMIT that caps the pages in displayTopNews, and
		// with the screen width each page is given.
		horizontalScrollView = new CustomHorizontalScrollView(mContext,
				TOP_NEWS_SCROLL_LIMIT, width, mScrollIndicatorImageView);
		horizontalScrollView.setHorizontalScrollBarEnabled(false);

		buttonLatestNews = (Button) view.findViewById(R.id.buttonLatestNews);
		buttonLatestNews.setOnClickListener(this);

		linearLayout = (LinearLayout) view.findViewById(R.id.layer);
		linearLayout.addView(horizontalScrollView);

		// Ask a Question link view
		mAskAQuestionTextView = (MyHeadingTextView) view
				.findViewById(R.id.textViewAskAQuestion);
		mAskAQuestionTextView.setOnClickListener(this);

		// Blogs link view
		mBlogsTextView = (MyHeadingTextView) view
				.findViewById(R.id.textViewBlogs);
		mBlogsTextView.setOnClickListener(this);

		// Notification link view
		mNotificationsTextView = (MyHeadingTextView) view
				.findViewById(R.id.textViewNotifications);
		mNotificationsTextView.setOnClickListener(this);

		textViewUpdatedNewsCount = (MyHeadingTextView) view
				.findViewById(R.id.textViewUpdatedNewsCount);

		// True only when the intent extra held stories. Otherwise TopNewsTask builds the pages
		// after its fetch.
		if (topNewsList != null && topNewsList.size() > 0) {
			displayTopNews();
		}

		// edaily layout
		edaily = (RelativeLayout) view.findViewById(R.id.layoutEdaily);
		edaily.setOnClickListener(this);
		// Magazine layout
		layoutMagazine = (RelativeLayout) view
				.findViewById(R.id.layoutMagazine);
		layoutMagazine.setOnClickListener(this);

		Picasso.with(mContext).load(Constants.EDAILY_THUMB_NAIL_URL).placeholder(R.drawable.ic_magazine_thumbnail).into(mEdailyImageView);
		// mMagazineThumbnailUrl is set only by parseJSONData; when no response was passed in, it
		// is still unset here, so only the placeholder shows until TopNewsTask loads it.
		Picasso.with(mContext).load(mMagazineThumbnailUrl).placeholder(R.drawable.ic_magazine_thumbnail).into(mMagazineImageView);

	}
	/**
	 * Reads a nested response: the outer object's "latest_news" member is itself a JSON string,
	 * parsed a second time to reach "top_news", "magazine" and "blogs". Stories are appended to
	 * topNewsList, so two calls without clearing the list repeat them. Any failure is only
	 * printed: stories added before it stay, and later fields keep their previous values. For
	 * example, a response without "magazine" keeps its stories but leaves mBlogsResponseString
	 * unset.
	 */
	private void parseJSONData(String webResponse) {
		try {
			JSONObject jobj = new JSONObject(webResponse);
			Log.v("latest_news", "latest_news" + jobj.getString("latest_news"));
			mLatestNewsResponseString = jobj.getString("latest_news");
			
			JSONObject jobject = new JSONObject(mLatestNewsResponseString);
			Log.v("jobject", "jobject" + jobject);
			// Top News
			JSONArray jarray = jobject.getJSONArray("top_news");
			for (int s = 0; s < jarray.length(); s++) {
				JSONObject json = jarray.getJSONObject(s);
				FullStory fullStory = new FullStory();
				fullStory.setId(json.getString("id"));
				fullStory.setTitle(json.getString("post_title"));
				// setImageUrl is skipped for stories that have no "image" member.
				if (json.has("image")) {
					fullStory.setImageUrl(json.getString("image"));
				}
				topNewsList.add(fullStory);
			}
			// image URL of magazine.
			jarray = jobject.getJSONArray("magazine");
			// Each element overwrites the URL, so the last magazine entry's image wins. An empty
			// array leaves the previous value in place.
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject json2 = jarray.getJSONObject(i);
				mMagazineThumbnailUrl = json2.getString("image");

			}
			// Blogs
			mBlogsResponseString = jobject.getString("blogs");
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	/**
	 * Schedules a runnable that advances the slide show and reposts itself every
	 * TOP_NEWS_SCROLL_TIME, with the first step three seconds after the call. The field keeps the
	 * newest runnable, which is the one onPause cancels.
	 */
	private void enableScroll() {

		runnable = new Runnable() {
			@Override
			public void run() {
				try {
					horizontalScrollView.startSlideShow();
					handler.removeCallbacks(this);
					handler.postDelayed(this, TOP_NEWS_SCROLL_TIME);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The try block has already posted once. Removing before posting again leaves
					// exactly one pending copy whether startSlideShow returned or threw, so an
					// exception does not end the loop.
					handler.removeCallbacks(this);
					handler.postDelayed(this, TOP_NEWS_SCROLL_TIME);
				}
			}
		};

		handler.postDelayed(runnable, TOP_NEWS_SCROLL_TIME);
	}

	/**
	 * Builds one page per story, up to TOP_NEWS_SCROLL_LIMIT. Each page is a screen-wide
	 * RelativeLayout holding a two-line title, and all pages sit side by side in a fresh
	 * horizontal LinearLayout inside the scroll view. With 14 stories, count is min(10, 14) = 10
	 * pages; with 3 stories, it is three pages.
	 */
	private void displayTopNews() {
		// scroll view
		int width = getActivity().getWindowManager().getDefaultDisplay().getWidth(); // deprecated
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		// layout
		LinearLayout layout = new LinearLayout(mContext);
		// Parent Layout
		RelativeLayout parentLayout;
		Resources r = getResources();
		// 20dp converted to pixels and taken off the title width. At a density of 2.0 this is
		// 40px, so on a 1080px-wide screen each title is 1040px wide.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, r.getDisplayMetrics());
		// child TextView
		MyRegularTextView textViewFavouriteStoriesNewsTitle;
		int px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				200, r.getDisplayMetrics());
		int count = Math.min(TOP_NEWS_SCROLL_LIMIT, topNewsList.size());
		for (int index = 0; index < count; index++) {
			final FullStory news = topNewsList.get(index);
			// Parent Layout
			parentLayout = new RelativeLayout(mContext);

			parentLayout.setPadding(0, 0, 20, 0);
			
			// Tag
			parentLayout.setTag(index);
			parentLayout.setOnClickListener(topNewsOnClickListener);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

			// child TextView
			textViewFavouriteStoriesNewsTitle = new MyRegularTextView(mContext);
			// ARGB colour: alpha 0x90 over black gives a translucent band behind the title text.
			textViewFavouriteStoriesNewsTitle.setBackgroundColor(0x90000000);
			textViewFavouriteStoriesNewsTitle.setId(1);
			textViewFavouriteStoriesNewsTitle.setWidth((int)(width-px));
			textViewFavouriteStoriesNewsTitle.setTextColor(getResources().getColor(R.color.appThemeColor));
			textViewFavouriteStoriesNewsTitle.setTextSize(21);
			textViewFavouriteStoriesNewsTitle.setMaxLines(2);
			textViewFavouriteStoriesNewsTitle.setText(news.getTitle());
			parentLayout.addView(textViewFavouriteStoriesNewsTitle, layoutParams);

			RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			layoutParams2.addRule(RelativeLayout.BELOW, 1);
			// Each page is one screen width wide, matching the width handed to the scroll view.
			parentLayout.setLayoutParams(new ViewGroup.LayoutParams(width,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			layout.addView(parentLayout);

		}

		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		horizontalScrollView.removeView(layout);
		horizontalScrollView.addView(layout);
		textViewUpdatedNewsCount.setText(null);

	}

	/**
	 * Opens the full story for the tapped page. The tag gives the index, sent as item_position,
	 * and the current story list is appended to FullStoryActivity's static fullStories.
	 */
	View.OnClickListener topNewsOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int itemPosition = (Integer) v.getTag();
			Intent intent = new Intent(mContext, FullStoryActivity.class);
			FullStoryActivity.fullStories.addAll(topNewsList);
			intent.putExtra("caller", "Latest News");

			intent.putExtra("item_position", itemPosition);
			startActivity(intent);
		}
	};


	/**
	 * Dispatches by view id for the links registered in init. Any other id is ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonLatestNews:
			launchLatestNews();

			break;
		case R.id.layoutEdaily:
			launchEdaily();

			break;

		case R.id.layoutMagazine:
			launchMagazines();

			break;
		case R.id.textViewNotifications:
			showNotificationCategories();
			break;

		case R.id.textViewBlogs:
			launchBlogs();
			break;
		// Ask A Question request
		case R.id.textViewAskAQuestion:
			Intent intent = new Intent(getActivity(),TDBForumActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}


	/**
	 * Method to launch Latest.
	 */
	private void launchLatestNews() {
		if (mLatestNewsResponseString != null) {
			Intent intent = new Intent(getActivity(), LatestNewsActivity.class);
			intent.putExtra("response", mLatestNewsResponseString);
			intent.putExtra("title", "latest_news");
			startActivity(intent);
		}
	}

	/**
	 * Method to show Notification categories.
	 */
	private void showNotificationCategories() {
		// Shows four categories, all pre-selected, in a checkbox list. On submit, the selected
		// names are joined with colons: unticking DGFT and "MoC, GoI" gives "CBEC:RBI", which
		// Circulars then posts. If every box is unticked, no request is made and the dialog just
		// closes.
		final Dialog dialog = new Dialog(getActivity());
		dialog.setTitle("Notifications/Circular");
		dialog.setContentView(R.layout.notification);
		items = new ArrayList<ItemsProperties>();
		ItemsProperties item = new ItemsProperties();
		item.setName("CBEC");
		item.setSelected(true);
		items.add(item);
		item = new ItemsProperties();
		item.setName("DGFT");
		item.setSelected(true);
		items.add(item);
		item = new ItemsProperties();
		item.setName("RBI");
		item.setSelected(true);
		items.add(item);
		item = new ItemsProperties();
		item.setName("MoC, GoI");
		item.setSelected(true);
		items.add(item);

		final ListView list = (ListView) dialog.findViewById(R.id.listView1);

		adapter = new InteractiveActiveCommitteeArrayAdapter(getActivity());
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setAdapter(adapter);

		Button submit = (Button) dialog.findViewById(R.id.button_submit);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mNotificationsCategories = new StringBuffer();
				String val = "";
				for (int s = 0; s < items.size(); s++) {
					if (items.get(s).isSelected() == true) {
						val = items.get(s).getName();

						if (mNotificationsCategories.length() == 0) {
							mNotificationsCategories.append(val);
						} else {
							mNotificationsCategories.append(":" + val);
						}
					}
				}
				// The progress dialog shown here is cancelled in Circulars.onPostExecute.
				if (mNotificationsCategories.length() > 0) {
					mProgressDialog.show();
					requestString = "notifications";
					new Circulars().execute();
				}

				dialog.dismiss();
			}
		});

		dialog.show();
	}

	private void showBlogsCategories() {
		// Same flow as showNotificationCategories, but with three categories, none pre-selected,
		// and requestString set to "blogs".
		final Dialog dialog = new Dialog(getActivity());
		dialog.setTitle("Blogs");
		dialog.setContentView(R.layout.notification);
		items = new ArrayList<ItemsProperties>();
		ItemsProperties item = new ItemsProperties();
		item.setName("Jordan Ellis");
		item.setSelected(false);
		items.add(item);
		item = new ItemsProperties();
		item.setName("Ravi S Menon");
		item.setSelected(false);
		items.add(item);
		item = new ItemsProperties();
		item.setName("Expert Views");
		item.setSelected(false);
		items.add(item);

		final ListView list = (ListView) dialog.findViewById(R.id.listView1);

		adapter = new InteractiveActiveCommitteeArrayAdapter(getActivity());
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setAdapter(adapter);

		Button submit = (Button) dialog.findViewById(R.id.button_submit);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mNotificationsCategories = new StringBuffer();
				String val = "";
				for (int s = 0; s < items.size(); s++) {
					if (items.get(s).isSelected() == true) {
						val = items.get(s).getName();

						if (mNotificationsCategories.length() == 0) {
							mNotificationsCategories.append(val);
						} else {
							mNotificationsCategories.append(":" + val);
						}
					}
				}
				if (mNotificationsCategories.length() > 0) {
					mProgressDialog.show();
					requestString = "blogs";
					new Circulars().execute();
				}

				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Renders items as checkbox rows, and ticking a box writes straight back to the matching
	 * ItemsProperties, which the submit handler then reads. getItem and getItemId return fixed
	 * values; rows are reached through items instead.
	 */
	public class InteractiveActiveCommitteeArrayAdapter extends BaseAdapter {
		Activity context;

		public InteractiveActiveCommitteeArrayAdapter(Activity context) {
			this.context = context;
		}

		class ViewHolder {
			protected TextView nameView;
			protected CheckBox check;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (convertView == null) {
				view = context.getLayoutInflater().inflate(R.layout.listrow,
						null);
				final ViewHolder viewHolder = new ViewHolder();
				viewHolder.nameView = (TextView) view
						.findViewById(R.id.textView1);
				viewHolder.check = (CheckBox) view.findViewById(R.id.checkBox1);
				// The position is stored on the checkbox so the listener knows which item to
				// update.
				viewHolder.check.setTag(position);
				// The initial state comes from the item, so the notification dialog opens fully
				// ticked and the blog dialog opens unticked.
				viewHolder.check.setChecked(items.get(position).isSelected());
				viewHolder.check
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								// position set for the checkbox using setTag
								int getPosition = (Integer) buttonView.getTag();

								// Set the item status to checked or unchecked
								items.get(getPosition).setSelected(
										buttonView.isChecked());
							}
						});
				view.setTag(viewHolder);
			} else {
				view = convertView;
			}
			ViewHolder holder = (ViewHolder) view.getTag();
			holder.nameView.setText(items.get(position).getName());
			holder.nameView.setTextColor(Color.WHITE);

			return view;
		}

		@Override
		public int getCount() {

			return items.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

	}

	/**
	 * AsyncTask Class to show circulars notifications,Blogs categories wise.
	 */
	public class Circulars extends AsyncTask<Void, Void, String> {

		/**
		 * Runs on the UI thread after the POST. It always cancels the progress dialog, and opens
		 * NotificationsActivity only for a non-null result. The response is passed in a static
		 * field and the title in an extra.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mProgressDialog.cancel();
			if (result != null) {
				Intent intent = new Intent(getActivity(),
						NotificationsActivity.class);

				NotificationsActivity.mJSONResponseString = result;
				if (requestString.equalsIgnoreCase("blogs")) {
					intent.putExtra("title", "blogs");

				} else if (requestString.equalsIgnoreCase("notifications")) {
					intent.putExtra("title", "notifications");
				}


				startActivity(intent);

			}
		}

		@Override
		protected String doInBackground(Void... params) {

			// A requestString other than the two known values leaves the URL empty.
			String url = "";
			if (requestString.equalsIgnoreCase("blogs")) {
				url = Constants.DOMAIN_URL + "blogs_category.php";

			} else if (requestString.equalsIgnoreCase("notifications")) {
				url = Constants.DOMAIN_URL + "notification_and_circular.php";

			}

			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
			nameValuePair.add(new BasicNameValuePair("category",
					mNotificationsCategories.toString()));

			return mServiceHandler.makeServiceCall(url,
					ServiceHandler.POST, nameValuePair);

		}

	}

	/**
	 * AsyncTask Class to Background task for Top News
	 */
	private class TopNewsTask extends AsyncTask<Void, String, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Fetches the same document format as the WEB_RESPONSE extra, since onPostExecute
			// feeds the result to parseJSONData.
			return mServiceHandler.makeServiceCall(Constants.topNewsUrl,
					ServiceHandler.GET);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Reset before the null check, so a failed fetch lets the next onResume try again.
			mTopNewsLoading = false;
			// A null result is ignored, leaving the indicator hidden and no scrolling started, and
			// so is one that arrives after the fragment has left its screen.
			if (result != null && isAdded()) {
				parseJSONData(result);
				// Reloads the magazine thumbnail, because parsing may have just set its URL.
				Picasso.with(mContext).load(mMagazineThumbnailUrl).placeholder(R.drawable.ic_magazine_thumbnail).into(mMagazineImageView);
				if (topNewsList != null && topNewsList.size() > 0) {
					displayTopNews();
					mScrollIndicatorImageView.setVisibility(View.VISIBLE);
					// While paused, starting the loop is left to onResume, which will find the
					// list non-empty.
					if (isResumed()) {
						enableScroll();
					}
				}
			}
		}
	}

	
	
	private void launchMagazines() {
		Intent intent = new Intent(getActivity(), MagazineArchivesActivity.class);
		startActivity(intent);
	}

	private void launchEdaily() {
		Intent intent = new Intent(getActivity(), NewsFullViewActivity.class);
		intent.putExtra("caller", "eDaily");
		intent.putExtra("url", Constants.EDAILY_URL);
		startActivity(intent);
	}

	private void launchBlogs(){
		// Blog data comes only from parseJSONData. Without it, a toast is shown instead of the
		// screen.
		if (mBlogsResponseString != null) {
			Intent intent = new Intent(getActivity(),
					NotificationsActivity.class);
			intent.putExtra("title", "blogs");
			NotificationsActivity.mJSONResponseString = mLatestNewsResponseString;

			startActivity(intent);
		} else {
			mUtils.showColoredToast("Currently no Blogs.");
		}
	}
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * Passes its view through the background step unchanged, then runs init with it on the UI
	 * thread once that step completes.
	 */
	private class LoadUi extends AsyncTask<View, Void, View> {

        @Override
        protected View doInBackground(View... params) {
            return  params[0];
        }

        @Override
        protected void onPostExecute(View result) {
            super.onPostExecute(result);
            HomeFragment.this.init(result);
        }
    }
	

}
