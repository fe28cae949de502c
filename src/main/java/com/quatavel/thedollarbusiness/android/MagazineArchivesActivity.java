/*
 * Shows archived magazine issues in a cover-flow carousel loaded from a web service, and lets
 * subscribed users open a full issue as page images in a viewer activity. onCreate reads the
 * subscription state from the local database and, when online, starts MagazineArchives, which
 * fills mMagazineArchivesList and wires the carousel's click and scroll listeners. Tapping an
 * issue either runs FullMagazineTask (subscribed) or opens the login dialog. LoginTask stores the
 * returned user and subscription details and sets isUserSubscribed, so later taps in the same
 * session open issues. One progress dialog is shared by all four tasks, and each task's
 * onPostExecute cancels it.
 */
package com.quatavel.thedollarbusiness.android;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.quatavel.thedollarbusiness.android.coverflow.CoverFlowAdapter;
import com.quatavel.thedollarbusiness.android.database.DatabaseHelper;
import com.quatavel.thedollarbusiness.android.modelobjects.Magazine;
import com.quatavel.thedollarbusiness.android.modelobjects.SubscriptionDetails;
import com.quatavel.thedollarbusiness.android.modelobjects.UserDetails;
import com.quatavel.thedollarbusiness.android.textview.MyBodyTextView;
import com.quatavel.thedollarbusiness.android.utils.Constants;
import com.quatavel.thedollarbusiness.android.utils.Utils;
import com.quatavel.thedollarbusiness.android.viewpager.ViewPagerActivity;
import com.quatavel.thedollarbusiness.android.webservice.ServiceHandler;

import it.moondroid.coverflow.components.ui.containers.FeatureCoverFlow;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MagazineArchivesActivity extends Activity {

	private FeatureCoverFlow mCoverFlow;
	private CoverFlowAdapter mAdapter;
	private TextSwitcher mTitle;

	/**
	 * Appended to only by MagazineArchives.onPostExecute and never cleared; carousel positions
	 * index straight into this list in the click and scroll callbacks.
	 */
	private List<Magazine> mMagazineArchivesList = new ArrayList<Magazine>();
	/**
	 * Shared wait indicator for every request; each task cancels it in onPostExecute whatever the
	 * result, including null.
	 */
	private ProgressDialog mProgressDialog;
	private DatabaseHelper mDatabaseHelper;
	/**
	 * Loaded from the database in onCreate and set to true after a successful login; checked at
	 * tap time to choose between opening an issue and asking the user to log in.
	 */
	private boolean isUserSubscribed;
	private TextView mSubscriptionTextView;

	private ServiceHandler mServiceHandler;
	private Utils mUtils;

	/**
	 * Set in the carousel click handler and read later in FullMagazineTask.onPostExecute. They are
	 * fields because the task reads them after the click handler has returned.
	 */
	private String mSelectedIssueMonth;
	private String mFolderName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any exception during setup is only printed, so the activity stays open with whatever
		// views were configured before the failure.
		try {
			setContentView(R.layout.activity_magazine_archives);
			mDatabaseHelper = new DatabaseHelper(this.getApplicationContext());

			isUserSubscribed = mDatabaseHelper.isUserSubscribed();
			mSubscriptionTextView = (TextView) findViewById(R.id.textViewSubscription);
			// Subscribed users have no need for the subscribe/login prompt, so it is removed from
			// the layout.
			if (isUserSubscribed) {
				mSubscriptionTextView.setVisibility(View.GONE);
			}
			mTitle = (TextSwitcher) findViewById(R.id.title);
			// The TextSwitcher calls this factory for each of its child views; the switcher
			// alternates between them so one title can animate out while the next animates in.
			mTitle.setFactory(new ViewSwitcher.ViewFactory() {
				@Override
				public View makeView() {
					MyBodyTextView view = (MyBodyTextView) LayoutInflater
							.from(MagazineArchivesActivity.this).inflate(
									R.layout.item_title, null);
					view.setTextColor(Color.WHITE);
					return view;
				}
			});
			// When the title changes, the new text slides in from the top and the old text slides
			// out at the bottom.
			Animation in = AnimationUtils.loadAnimation(this,
					R.anim.slide_in_top);
			Animation out = AnimationUtils.loadAnimation(this,
					R.anim.slide_out_bottom);
			mTitle.setInAnimation(in);
			mTitle.setOutAnimation(out);

			mSubscriptionTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showLoginDialog();
				}
			});
			mProgressDialog = new ProgressDialog(this);
			// Cancelable, so Back closes the wait message; the running task continues and still
			// cancels the dialog when it finishes.
			mProgressDialog.setCancelable(true);
			mProgressDialog.setMessage("Please wait...");

			mServiceHandler = new ServiceHandler();
			mUtils = new Utils(this);

			// With no connection no fetch starts and the carousel stays empty. Nothing in this
			// activity retries later.
			if (mUtils.isInternetAvailable()) {
				mProgressDialog.show();
				new MagazineArchives().execute();
			}
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				// The up arrow is handled in onOptionsItemSelected, which finishes the activity.
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setIcon(R.drawable.ic_magazine);
				actionBar.setTitle(" " + getString(R.string.magazine));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showLoginDialog() {

		// A new dialog is built on each call, so its listeners capture only this dialog's fields.
		final Dialog login = new Dialog(this);
		login.setContentView(R.layout.login_dialog);
		login.setTitle("Login");

		Button btnLogin = (Button) login.findViewById(R.id.buttonLogin);
		Button btnCancel = (Button) login.findViewById(R.id.buttonCancel);
		final EditText mUsernameEditText = (EditText) login
				.findViewById(R.id.editTextUsername);
		final EditText mPasswordEditText = (EditText) login
				.findViewById(R.id.editTextPassword);
		TextView mForgotPasswordTextView = (TextView) login
				.findViewById(R.id.textViewForgotPassword);
		TextView mNewUserTextView = (TextView) login
				.findViewById(R.id.textViewNewUser);

		btnLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String username = mUsernameEditText.getText().toString();
				String password = mPasswordEditText.getText().toString();

				// Both fields must be non-empty, and whitespace counts as input. The dialog closes
				// before the request runs, so after a failed login the user has to open it again.
				if (username.length() != 0 && password.length() != 0) {
					login.dismiss();

					// Form field names sent to the login service; LoginTask passes the list
					// through as POST parameters.
					List<NameValuePair> parametersList = new ArrayList<NameValuePair>();
					parametersList.add(new BasicNameValuePair("user_login",
							username));
					parametersList.add(new BasicNameValuePair("user_pass",
							password));

					new LoginTask().execute(parametersList);
					// Showing the dialog after execute is safe because onPostExecute runs later on
					// the main thread, after this handler returns.
					mProgressDialog.show();
				} else {
					mUtils.showColoredToast("Please enter username and password.");
				}
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				login.dismiss();
			}
		});

		mForgotPasswordTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				login.dismiss();
				showForgotPasswordDialog();
			}
		});

		mNewUserTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				login.dismiss();

				// New users go to the registration screen instead of logging in.
				Intent intent = new Intent(MagazineArchivesActivity.this,
						PersonalParticularsActivity.class);
				startActivity(intent);
			}
		});
		login.show();
	}

	/**
	 * Reuses the login layout with changed labels: the password field becomes an email field, and
	 * the forgot-password and new-user links are hidden.
	 */
	private void showForgotPasswordDialog() {
		final Dialog login = new Dialog(this);
		login.setContentView(R.layout.login_dialog);
		login.setTitle("Forgot password");

		Button btnLogin = (Button) login.findViewById(R.id.buttonLogin);
		btnLogin.setText("Reset");
		Button btnCancel = (Button) login.findViewById(R.id.buttonCancel);
		final EditText mUsernameEditText = (EditText) login
				.findViewById(R.id.editTextUsername);
		final EditText mPasswordEditText = (EditText) login
				.findViewById(R.id.editTextPassword);
		mUsernameEditText.setInputType(InputType.TYPE_CLASS_TEXT);
		// The second field gets a visible email input type, so the address is not masked the way
		// the password is.
		mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		TextView mPasswordTextView = (TextView) login
				.findViewById(R.id.textViewPassword);
		mPasswordTextView.setText("Email");
		TextView mForgotPasswordTextView = (TextView) login
				.findViewById(R.id.textViewForgotPassword);
		mForgotPasswordTextView.setVisibility(View.GONE);
		TextView mNewUserTextView = (TextView) login
				.findViewById(R.id.textViewNewUser);
		mNewUserTextView.setVisibility(View.GONE);
		TextView mTitleTextView = (TextView) login
				.findViewById(R.id.textViewTitle);
		mTitleTextView.setText("Reset Forgotten Password");

		btnLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String username = mUsernameEditText.getText().toString();
				String email = mPasswordEditText.getText().toString();

				// Empty input and a badly formed email both leave the dialog open so the user can
				// correct it. The dialog closes only when the request is actually sent.
				if (username.length() != 0 && email.length() != 0) {
					if (!mUtils.isValidEmail(email)) {
						mUtils.showColoredToast("Please enter a valid email id.");
					} else {
						List<NameValuePair> parametersList = new ArrayList<NameValuePair>();
						parametersList.add(new BasicNameValuePair(
								"user_login", username));
						parametersList
								.add(new BasicNameValuePair("user_email", email));

						mProgressDialog.show();
						new ForgotPasswordTask().execute(parametersList);
						login.dismiss();
					}
				} else {
					mUtils.showColoredToast("Please enter username and email.");
				}
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				login.dismiss();
			}
		});

		mForgotPasswordTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				login.dismiss();
			}
		});

		mNewUserTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				login.dismiss();
			}
		});
		login.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		// Returns true for every item, so this activity consumes all menu selections, not just
		// Home.
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers an onCreate that failed before the helper was constructed.
		if (mDatabaseHelper != null) {
			mDatabaseHelper.close();
		}
	}

	/**
	 * Fetches the archive list with a GET. A null response only dismisses the wait dialog, and the
	 * carousel is never built.
	 */
	private class MagazineArchives extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return mServiceHandler.makeServiceCall(Constants.MAGAZINE_ARCHIVES,
					ServiceHandler.GET);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mProgressDialog.cancel();
			if (result != null) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					// Expects an object with a "magazine" array whose entries have ID, date,
					// post_title and image. A missing key throws and ends the loop, but entries
					// parsed before it stay in the list and the carousel is still built from them.
					JSONArray jsonArray = jsonObject.getJSONArray("magazine");
					for (int i = 0; i < jsonArray.length(); i++) {
						jsonObject = jsonArray.getJSONObject(i);
						String id = jsonObject.getString("ID");
						String date = jsonObject.getString("date");
						String post_title = jsonObject.getString("post_title");
						String image = jsonObject.getString("image");

						Magazine magazine = new Magazine();
						magazine.setId(id);
						magazine.setDate(date);
						magazine.setImageUrl(image);
						magazine.setPostTitle(post_title);

						mMagazineArchivesList.add(magazine);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mAdapter = new CoverFlowAdapter(getApplicationContext(),
						mMagazineArchivesList);
				mCoverFlow = (FeatureCoverFlow) findViewById(R.id.coverflow);
				mCoverFlow.setAdapter(mAdapter);

				mCoverFlow
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// The flag is read at click time, so a login that succeeded after
								// the carousel was built takes effect on the next tap.
								if (isUserSubscribed) {
									Magazine magazine = mMagazineArchivesList
											.get(position);

									mSelectedIssueMonth = magazine
											.getPostTitle();
									// The folder name is the first two words of the title joined.
									// For example, a title of "March 2015 Issue" gives
									// "March2015". Titles with fewer than three words make the tap
									// do nothing.
									String[] titleWords = mSelectedIssueMonth
											.split(" ");

									if (titleWords.length >= 3) {
										mFolderName = titleWords[0].trim()
												+ titleWords[1].trim();

										List<NameValuePair> parametersList = new ArrayList<NameValuePair>();
										parametersList
												.add(new BasicNameValuePair(
														"month", mFolderName));
										
										new FullMagazineTask()
												.execute(parametersList);
									}
								} else {
									showLoginDialog();
								}
							}
						});

				mCoverFlow
						.setOnScrollPositionListener(new FeatureCoverFlow.OnScrollPositionListener() {

							@Override
							public void onScrolledToPosition(int position) {
								// Shows the settled item's title from the list at the same
								// position; clearing it while scrolling lets the switcher animate
								// the new title in.
								mTitle.setText(mMagazineArchivesList.get(
										position).getPostTitle());
							}

							@Override
							public void onScrolling() {
								mTitle.setText("");
							}
						});
				// Sets the starting view; scrollToPosition(1) starts the carousel on the list's
				// second entry.
				mCoverFlow.scrollToPositionIfEndless(0);
				mCoverFlow.scrollToPosition(1);
			}
		}
	}

	private class FullMagazineTask extends
			AsyncTask<List<NameValuePair>, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The click handler does not show the dialog, so it is shown here. The check avoids
			// calling show on a dialog that is already visible.
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		}

		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			// POSTs the month folder name; the response is read as a JSON array of image URL
			// strings, one per page.
			return mServiceHandler.makeServiceCall(Constants.FULL_MAGAZINE_URL,
					ServiceHandler.POST, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mProgressDialog.cancel();
			if (result != null) {
				try {
					JSONArray mJSONArray = new JSONArray(result);
					if (mJSONArray != null) {
						String[] imageUrls = new String[mJSONArray.length()];
						for (int i = 0; i < imageUrls.length; i++) {
							imageUrls[i] = mJSONArray.getString(i);
						}
						Intent intent = new Intent(
								MagazineArchivesActivity.this,
								ViewPagerActivity.class);
						intent.putExtra("issue_month", mSelectedIssueMonth);
						intent.putExtra("folder_name", mFolderName);
						// The page URLs reach the viewer through a static field, not the intent,
						// so they must be set before startActivity.
						ViewPagerActivity.IMAGES = imageUrls;
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed response shows an error dialog, while a null response closes the
					// wait dialog silently.
					mUtils.showMessageDialog("ERROR", "Some thing went wrong.\nPlease try again later.", false);
				}

			}
		}
	}

	private class LoginTask extends
			AsyncTask<List<NameValuePair>, Void, String> {

		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			return mServiceHandler.makeServiceCall(Constants.LOGIN_URL,
					ServiceHandler.POST, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mProgressDialog.cancel();

			if (result != null) {
				try {
					JSONObject mJsonObject = new JSONObject(result);
					if (mJsonObject == null) {
						mUtils.showMessageDialog("Attention!",
								"Either the username or email address do not exist in our records.",
								false);
					} else {
						// A "status" key marks a failure response. Only the value "false" produces
						// a message; any other status value is ignored without feedback.
						if (mJsonObject.has("status")) {
							String status = mJsonObject.getString("status");
							if (status.equalsIgnoreCase("false")) {
								mUtils.showMessageDialog(
										"Attention!",
										"Either the username or email address do not exist in our records.",
										false);
							}
						} else {
							// Without "status", the object is read as a user record and these keys
							// are required. One missing key throws, so nothing is stored and no
							// message appears.
							String userId = mJsonObject.getString("user_id");
							String userEmail = mJsonObject
									.getString("user_email");
							String userRegisteredDate = mJsonObject
									.getString("user_registered");
							String noOfIssues = mJsonObject
									.getString("no_of_issues");
							String firstName = mJsonObject
									.getString("first_name");
							String lastName = mJsonObject.getString("last_name");
							String middleName = mJsonObject
									.getString("middle_name");
							String designation = mJsonObject
									.getString("designation");
							String mobileNo = mJsonObject.getString("mobileno");
							String gender = mJsonObject.getString("title");
							String company = mJsonObject.getString("company");

							UserDetails mUserDetails = new UserDetails();
							mUserDetails.setUserId(userId);
							mUserDetails.setFirstName(firstName);
							mUserDetails.setLastName(lastName);
							mUserDetails.setEmail(userEmail);
							mUserDetails.setMiddleName(middleName);
							mUserDetails.setDesignation(designation);
							mUserDetails.setPhone(mobileNo);
							mUserDetails.setGender(gender);
							mUserDetails.setCompany(company);

							// Address-related fields are optional and set only when the response
							// contains them.
							if (mJsonObject.has("country")) {
								String country = mJsonObject
										.getString("country");
								mUserDetails.setCountry(country);
							}
							if (mJsonObject.has("industry")) {
								String industry = mJsonObject
										.getString("industry");
								mUserDetails.setIndustry(industry);
							}
							if (mJsonObject.has("user_address")) {
								String address = mJsonObject
										.getString("user_address");
								mUserDetails.setAddress(address);

							}
							if (mJsonObject.has("user_city")) {
								String city = mJsonObject.getString("user_city");
								mUserDetails.setCity(city);
							}

							if (mJsonObject.has("user_state")) {
								String state = mJsonObject
										.getString("user_state");
								mUserDetails.setState(state);
							}
							if (mJsonObject.has("user_zip")) {
								String zipcode = mJsonObject
										.getString("user_zip");
								mUserDetails.setZipcode(zipcode);
							}

							// The registration date and issue count are stored as the subscription
							// start and period.
							SubscriptionDetails mSubscriptionDetails = new SubscriptionDetails();
							mSubscriptionDetails
									.setSubscriptionDate(userRegisteredDate);
							mSubscriptionDetails
									.setSubscriptionPeriod(noOfIssues);

							// Both records are written before the in-memory flag is set, and the
							// flag lets carousel taps in this session open issues without another
							// login.
							mDatabaseHelper.insertUserDetails(mUserDetails);
							mDatabaseHelper
									.insertSubscriptionDetails(mSubscriptionDetails);
							isUserSubscribed = true;
							String title = firstName + " " + lastName;

							mUtils.showMessageDialog("Success",
									"Log in successful for " + title + ".",
									false);
							mSubscriptionTextView.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

	}

	private class ForgotPasswordTask extends
			AsyncTask<List<NameValuePair>, Void, String> {

		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			return mServiceHandler.makeServiceCall(Constants.FORGOT_PASSWORD,
					ServiceHandler.POST, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mProgressDialog.cancel();
			JSONObject mJsonObject;
			if (result != null) {
				try {
					mJsonObject = new JSONObject(result);
					if (mJsonObject == null) {
						mUtils.showMessageDialog("Attention!",
								"Either the username or email address do not exist in our records.",
								false);
					} else {
						// Only a status of "false" counts as failure. Any other status, or no
						// status key at all, shows the success message; a null result shows
						// nothing.
						if (mJsonObject.has("status")) {
							if (mJsonObject.getString("status")
									.equalsIgnoreCase("false")) {
								mUtils.showMessageDialog(
										"Attention!",
										"Either the username or email address do not exist in our records.",
										false);
							} else {
								mUtils.showMessageDialog(
										"Success",
										"Password has been sent to your email id. Please check your email.",
										false);
							}
						} else {
							mUtils.showMessageDialog(
									"Success",
									"Password has been sent to your email id. Please check your email.",
									false);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
