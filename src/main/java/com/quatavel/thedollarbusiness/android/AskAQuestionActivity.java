/*
 * Collects a typed question, checks that it is not blank and that a network is up, then posts it
 * as the single form field "question" on a background task through ServiceHandler. The progress
 * dialog is shown just before the task starts and is cancelled in onPostExecute, which reads the
 * reply as JSON. A "status" of "true" in any letter case closes the screen, and anything else
 * shows the server's message or a fallback. Up in the action bar also closes the screen.
 */
package com.quatavel.thedollarbusiness.android;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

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
 * Sends the reader's question to the forum; the answer shows in the forum list once given.
 */
public class AskAQuestionActivity extends Activity implements View.OnClickListener {

	private EditText mQuestionEditText;
	private ProgressDialog mProgressDialog;
	private Utils mUtils;
	private ServiceHandler mServiceHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_a_question);
		mQuestionEditText = (EditText) findViewById(R.id.editTextQuestion);
		findViewById(R.id.buttonSubmitQuestion).setOnClickListener(this);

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
		// Trimming means a question of only spaces counts as empty, and a real question is sent
		// without its outer whitespace.
		String question = mQuestionEditText.getText().toString().trim();
		if (question.length() == 0) {
			mUtils.showColoredToast("Please enter your question.");
		} else if (!mUtils.isInternetAvailable()) {
			mUtils.showMessageDialog("Attention!", "No Internet Found!.", false);
		} else {
			List<NameValuePair> parametersList = new ArrayList<NameValuePair>();
			parametersList.add(new BasicNameValuePair("question", question));
			mProgressDialog.show();
			new AskQuestionTask().execute(parametersList);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		// Returns true for every item, so no other handler sees the selection.
		return true;
	}

	private class AskQuestionTask extends AsyncTask<List<NameValuePair>, Void, String> {

		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			// params[0] is the one list that onClick passes to execute; the call blocks off the
			// main thread and yields null on any failure.
			return mServiceHandler.makeServiceCall(Constants.ASK_A_QUESTION, ServiceHandler.POST, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mProgressDialog.cancel();
			try {
				// A null reply becomes an empty object, so it has no status and falls to the
				// fallback message instead of throwing; a body that is not JSON throws and shows
				// the ERROR dialog.
				JSONObject jsonObject = new JSONObject(result == null ? "{}" : result);
				// optString gives "" when status is missing, so only "true" in some letter case
				// counts as sent.
				if (jsonObject.optString("status").equalsIgnoreCase("true")) {
					mUtils.showColoredToast("Thank you! Your question has been sent.");
					finish();
				} else {
					mUtils.showMessageDialog("Attention!",
							jsonObject.optString("message", "Something went wrong, please try again later."), false);
				}
			} catch (JSONException e) {
				mUtils.showMessageDialog("ERROR", "Something went wrong, please try again later.", false);
			}
		}
	}
}
