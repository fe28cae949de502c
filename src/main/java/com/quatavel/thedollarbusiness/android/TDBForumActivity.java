/*
 * Shows a list of forum questions and answers fetched from a web service, plus a blinking
 * action-bar item that opens the ask-a-question screen. onCreate builds the progress dialog,
 * helpers and list view. It starts QuestionsTask only when internet is reported available. The
 * task shows the dialog, posts to the questions URL off the main thread, parses the JSON reply
 * into question/answer maps and hands them to a ListAdapter. The action view exists only after
 * onCreateOptionsMenu runs, so onResume and onPause check it for null before starting or clearing
 * its blink animation.
 */
package com.quatavel.thedollarbusiness.android;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ListView;
import android.widget.TextView;

import com.quatavel.thedollarbusiness.android.utils.Constants;
import com.quatavel.thedollarbusiness.android.utils.Utils;
import com.quatavel.thedollarbusiness.android.webservice.ServiceHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TDBForumActivity extends Activity implements View.OnClickListener {

	private ListView mQuestionsListView;
	private TextView mAskAQuestionActionView;
	/**
	 * Built as a ProgressDialog in onCreate and shared with QuestionsTask, which shows it before
	 * the request and cancels it once a reply arrives.
	 */
	private AlertDialog mProgressDialog;
	private Utils mUtils;
	private ServiceHandler mServiceHandler;
	          
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tdb_forum);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		
		mQuestionsListView = (ListView) findViewById(R.id.listViewQuestions);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setMessage("Please wait...");
		mUtils = new Utils(this);
		mServiceHandler = new ServiceHandler();
		
		// Without internet no request is made, so the list stays empty and no progress dialog
		// appears.
		if(mUtils.isInternetAvailable()) {
			new QuestionsTask().execute();
		}
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.ask_a_question_menu, menu);

		MenuItem item = menu.findItem(R.id.menu_item_ask_a_question);
		// The menu item uses a TextView action view, so taps reach onClick rather than
		// onOptionsItemSelected; both routes open the same activity.
		mAskAQuestionActionView = (TextView) item.getActionView();
		mAskAQuestionActionView.setOnClickListener(this);
		startAnimation();

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_item_ask_a_question:
			launchAskAQuestionActivity();
			break;
		}
		// Every item is reported as handled, including ones the switch does not match.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Null until the options menu has been created; the first start comes from
		// onCreateOptionsMenu instead.
		if (mAskAQuestionActionView != null) {
			startAnimation();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mAskAQuestionActionView != null) {
			mAskAQuestionActionView.clearAnimation();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mAskAQuestionActionView) {
			launchAskAQuestionActivity();
		}
	}

	private void launchAskAQuestionActivity() {
		Intent intent = new Intent(this, AskAQuestionActivity.class);
		startActivity(intent);
	}

	private void startAnimation() {
		// Fades from opaque to transparent in 350 ms and then back, repeating forever, so one full
		// blink lasts 700 ms.
		Animation mAnimation = new AlphaAnimation(1, 0);
		mAnimation.setDuration(350);
		mAnimation.setInterpolator(new LinearInterpolator());
		mAnimation.setRepeatCount(Animation.INFINITE);
		mAnimation.setRepeatMode(Animation.REVERSE);
		mAskAQuestionActionView.startAnimation(mAnimation);
	}
	
	private class QuestionsTask extends AsyncTask<Void,Void,String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		}
		
		@Override
		protected String doInBackground(Void... params) {
			// Runs on a worker thread; a null reply makes onPostExecute skip parsing.
			return mServiceHandler.makeServiceCall(Constants.QUESTIONS_URL, ServiceHandler.POST);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mProgressDialog.cancel();
			try {
				if(result != null) {
					JSONObject jsonObject = new JSONObject(result);
					List<Map<String,String>> questionsList = new ArrayList<Map<String,String>>();
					// Questions are read under keys "1", "2", and so on, and absent keys are
					// skipped, so a reply {"1":{...},"3":{...}} yields two entries in the order 1
					// then 3. The index runs up to the length of the reply text.
					for(int i=0;i<result.length();i++) {
						if(jsonObject.has(String.valueOf(i+1))) {
							JSONObject questionJson = jsonObject.getJSONObject(String.valueOf(i+1));
							String question = questionJson.getString("question");
							String answer = questionJson.getString("answer");
							Map<String, String> map = new HashMap<String, String>();
							map.put("question", question);
							map.put("answer", answer);
							questionsList.add(map);
						}
					}
					ListAdapter adapter = new ListAdapter(TDBForumActivity.this, questionsList);
					mQuestionsListView.setAdapter(adapter);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mUtils.showColoredToast("Something went wrong. Please try again later.");
			}
		}
		
	}
}
