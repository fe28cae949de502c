/*
 * Renders the static mUserDetails into one text block, then on click posts ten of its fields as
 * form parameters to the subscribe service on a background task. onPostExecute parses the reply.
 * When the reply has user_id, it builds a fresh UserDetails and SubscriptionDetails from the
 * reply, saves both through DatabaseHelper and closes the screen; otherwise it shows the server's
 * message or a fallback. The progress dialog spans from the click until the reply arrives.
 */
package com.quatavel.thedollarbusiness.android;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.quatavel.thedollarbusiness.android.database.DatabaseHelper;
import com.quatavel.thedollarbusiness.android.modelobjects.SubscriptionDetails;
import com.quatavel.thedollarbusiness.android.modelobjects.UserDetails;
import com.quatavel.thedollarbusiness.android.utils.Constants;
import com.quatavel.thedollarbusiness.android.utils.Utils;
import com.quatavel.thedollarbusiness.android.webservice.ServiceHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Second step of registration, an Activity despite its name: shows the particulars that
 * PersonalParticularsActivity filled in and subscribes with them. Only a reply carrying the user's
 * record makes the user a subscriber.
 */
public class SubscribeFragment extends Activity implements View.OnClickListener {

	/**
	 * Static, so whatever was set on it before this screen opened is what is shown and sent; a
	 * null field prints as "null" in the summary, and ServiceHandler sends it as an empty value.
	 */
	public static UserDetails mUserDetails = new UserDetails();

	private ProgressDialog mProgressDialog;
	private Utils mUtils;
	private ServiceHandler mServiceHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscribe);
		((TextView) findViewById(R.id.textViewDetails)).setText(mUserDetails.getGender() + " "
				+ mUserDetails.getFirstName() + " " + mUserDetails.getMiddleName() + " " + mUserDetails.getLastName()
				+ "\n" + mUserDetails.getEmail() + "\n" + mUserDetails.getPhone() + "\n" + mUserDetails.getDesignation()
				+ ", " + mUserDetails.getCompany() + "\n" + mUserDetails.getIndustry() + "\n" + mUserDetails.getCountry());
		findViewById(R.id.buttonSubscribe).setOnClickListener(this);

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setMessage("Please wait...");
		mUtils = new Utils(this);
		mServiceHandler = new ServiceHandler();

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public void onClick(View v) {
		if (!mUtils.isInternetAvailable()) {
			mUtils.showMessageDialog("Attention!", "No Internet Found!.", false);
			return;
		}
		List<NameValuePair> parametersList = new ArrayList<NameValuePair>();
		// Keys are the server's form names: gender goes as title and phone as mobileno, the same
		// keys read back from the reply below.
		parametersList.add(new BasicNameValuePair("title", mUserDetails.getGender()));
		parametersList.add(new BasicNameValuePair("first_name", mUserDetails.getFirstName()));
		parametersList.add(new BasicNameValuePair("middle_name", mUserDetails.getMiddleName()));
		parametersList.add(new BasicNameValuePair("last_name", mUserDetails.getLastName()));
		parametersList.add(new BasicNameValuePair("mobileno", mUserDetails.getPhone()));
		parametersList.add(new BasicNameValuePair("designation", mUserDetails.getDesignation()));
		parametersList.add(new BasicNameValuePair("company", mUserDetails.getCompany()));
		parametersList.add(new BasicNameValuePair("industry", mUserDetails.getIndustry()));
		parametersList.add(new BasicNameValuePair("country", mUserDetails.getCountry()));
		parametersList.add(new BasicNameValuePair("email_id", mUserDetails.getEmail()));
		mProgressDialog.show();
		new SubscribeTask().execute(parametersList);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}

	private class SubscribeTask extends AsyncTask<List<NameValuePair>, Void, String> {

		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			return mServiceHandler.makeServiceCall(Constants.SUBSCRIBE_URL, ServiceHandler.POST, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mProgressDialog.cancel();
			try {
				JSONObject record = new JSONObject(result == null ? "{}" : result);
				// user_id is the only test of success; a reply without it, or a null reply turned
				// into {}, shows the message here and stores nothing.
				if (!record.has("user_id")) {
					mUtils.showMessageDialog("Attention!",
							record.optString("message", "Something went wrong, please try again later."), false);
					return;
				}
				// The record's keys are those of the login reply.
				UserDetails user = new UserDetails();
				// getString throws when any of these keys is missing, which skips both database
				// writes and shows the ERROR dialog, so a partial record is never stored.
				user.setUserId(record.getString("user_id"));
				user.setEmail(record.getString("user_email"));
				user.setFirstName(record.getString("first_name"));
				user.setMiddleName(record.getString("middle_name"));
				user.setLastName(record.getString("last_name"));
				user.setDesignation(record.getString("designation"));
				user.setPhone(record.getString("mobileno"));
				user.setGender(record.getString("title"));
				user.setCompany(record.getString("company"));
				// Country and industry may be absent from the reply; then the values that were
				// sent are kept. Address, city, state and zipcode are never set here, so they stay
				// null in the stored record.
				user.setCountry(record.optString("country", mUserDetails.getCountry()));
				user.setIndustry(record.optString("industry", mUserDetails.getIndustry()));

				SubscriptionDetails subscription = new SubscriptionDetails();
				subscription.setSubscriptionDate(record.getString("user_registered"));
				subscription.setSubscriptionPeriod(record.getString("no_of_issues"));

				// One helper writes the user first and then the subscription, and the screen
				// closes only after both inserts return.
				DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
				databaseHelper.insertUserDetails(user);
				databaseHelper.insertSubscriptionDetails(subscription);
				mUtils.showColoredToast("Subscribed successfully");
				finish();
			} catch (JSONException e) {
				mUtils.showMessageDialog("ERROR", "Something went wrong, please try again later.", false);
			}
		}
	}
}
