/*
 * Lets the user choose which push alerts to get, a time window and which industries, then saves
 * the choice locally and posts it to the notification service. onCreate builds one selectable item
 * per industry and a default category string, then setSettings overwrites both, and the spinners
 * and radio buttons, from stored preferences. The industries dialog edits the shared items list
 * through its adapter, and its submit button rebuilds the category string. Saving writes the
 * preferences first and then runs ServiceTask, which posts the form and reports the server's
 * status.
 */
package com.quatavel.thedollarbusiness.android;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.quatavel.thedollarbusiness.android.modelobjects.ItemsProperties;
import com.quatavel.thedollarbusiness.android.utils.Constants;
import com.quatavel.thedollarbusiness.android.utils.Utils;
import com.quatavel.thedollarbusiness.android.webservice.ServiceHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageNotificationsActivity extends Activity implements View.OnClickListener {

	private Spinner mFromTimeSpinner;
	private Spinner mToTimeSpinner;
	private RadioGroup mAlertsRadioGroup;
	private ProgressDialog mProgressDialog;
	private ServiceHandler mServiceHandler;
	private Utils mUtils;
	/**
	 * Rebuilt each time the industries dialog opens; every instance reads and writes the same
	 * items list.
	 */
	InteractiveActiveCommitteeArrayAdapter adapter;
	ArrayList<ItemsProperties> items;
	private CheckBox mCheckBox;
	/**
	 * Comma-separated 1-based industry indices, such as "1,3", sent as industry_wise and stored
	 * under the same key.
	 */
	String mNotificationsCategories;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_notifications);

		this.mProgressDialog = new ProgressDialog(ManageNotificationsActivity.this);
		this.mProgressDialog.setCancelable(true);
		this.mProgressDialog.setMessage("Please wait...");

		this.mServiceHandler = new ServiceHandler();
		this.mUtils = new Utils(ManageNotificationsActivity.this);
		String[] industry = getResources().getStringArray(R.array.industryArray);
		this.items = new ArrayList<ItemsProperties>();
		StringBuffer buffer = new StringBuffer();
		// The first array entry is skipped, so item i shows industry[i + 1] and has the id i + 1.
		// With four entries there are three items and the buffer becomes "1,2,3," before the
		// trailing comma is cut.
		for (int i = 0; i < industry.length-1; i++) {

			ItemsProperties item = new ItemsProperties();
			item.setName(industry[i + 1]);
			item.setSelected(true);
			this.items.add(item);
			buffer.append((i + 1) + ",");
		}
		String industries = buffer.toString();
		this.mNotificationsCategories = industries.substring(0, industries.length() - 1);

		TextView tv1 = (TextView) findViewById(R.id.textView4);
		tv1.setText(Html.fromHtml(this.getString(R.string.important)));

		TextView tv2 = (TextView) findViewById(R.id.textView5);
		tv2.setText(Html.fromHtml(this.getString(R.string.all)));

		TextView moreAlertOptionsTextView = (TextView) findViewById(R.id.textViewMoreOptions);
		moreAlertOptionsTextView.setOnClickListener(this);

		this.mFromTimeSpinner = (Spinner) findViewById(R.id.spinnerFromTime);
		this.mToTimeSpinner = (Spinner) findViewById(R.id.spinnerToTime);

		// These positions match the defaults setSettings reads, so a first run and a restore with
		// no saved values look the same.
		this.mFromTimeSpinner.setSelection(23);
		this.mToTimeSpinner.setSelection(7);
		Button mSaveButton = (Button) findViewById(R.id.buttonSaveManageNotifications);
		mSaveButton.setOnClickListener(this);

		this.mAlertsRadioGroup = (RadioGroup) findViewById(R.id.radioGroupAlertsManageNotifications);

		mCheckBox = (CheckBox) findViewById(R.id.checkBoxManageNotifications);
		// The checkbox only enables or disables the two time spinners; their selections are still
		// sent either way.
		this.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setTimeSpinners(isChecked);
			}
		});

		// ActionBar
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// Runs last because it overwrites the items, spinners, radio buttons and checkbox set up
		// above.
		setSettings();
	}

	private void setSettings() {

		SharedPreferences sp = getSharedPreferences("push_notifications_settings", Context.MODE_PRIVATE);
		String alertPost = sp.getString("alertPost", "");
		int alert_from = sp.getInt("alert_from", 23);
		int alert_to = sp.getInt("alert_to", 7);
		String industry_wise = sp.getString("industry_wise", "");

		// Saved values are applied only when a category string was stored; saveSettings writes all
		// four keys together, so alertPost is stored alongside it.
		if(industry_wise.length()>0){
			for (int i = 0; i < items.size(); i++) {
				String position = String.valueOf(i+1);
				if (industry_wise.contains(position)) {
					items.get(i).setSelected(true);
				} else {
					items.get(i).setSelected(false);
				}

			}
			mNotificationsCategories = industry_wise;

			RadioButton radioButton1 = (RadioButton) findViewById(R.id.radioNone);
			RadioButton radioButton2 = (RadioButton) findViewById(R.id.radioImportant);
			RadioButton radioButton3 = (RadioButton) findViewById(R.id.radioAll);
			// Values 1, 2 and 3 pick none, important and all; any other value leaves the group as
			// the layout set it.
			switch (Integer.parseInt(alertPost)) {
			case 1:
				radioButton1.setChecked(true);
				break;
			case 2:
				radioButton2.setChecked(true);
				break;
			case 3:
				radioButton3.setChecked(true);
				break;
			}

			this.mFromTimeSpinner.setSelection(alert_from);
			this.mToTimeSpinner.setSelection(alert_to);

			// Checking the box fires its listener, which enables the spinners; onResume covers the
			// case where it stays unchecked and no listener call happens.
			this.mCheckBox.setChecked(true);

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applies the checkbox state on every resume, since setChecked fires the listener only
		// when the state actually changes.
		setTimeSpinners(this.mCheckBox.isChecked());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textViewMoreOptions:
			showIndustriesList();
			break;
		case R.id.buttonSaveManageNotifications:

			if (this.mUtils.isInternetAvailable()) {
				// The server gets the spinners' displayed text, while saveSettings stores their
				// positions so they can be restored with setSelection.
				String fromTime = this.mFromTimeSpinner.getSelectedItem().toString();
				String toTime = this.mToTimeSpinner.getSelectedItem().toString();
				int id = this.mAlertsRadioGroup.getCheckedRadioButtonId();
				RadioButton radioButton = (RadioButton) findViewById(id);
				// The checked radio button's tag carries the alert level sent as alert_receive and
				// stored as alertPost.
				String alertPost = radioButton.getTag().toString();

				List<NameValuePair> parametersList = new ArrayList<NameValuePair>();
				parametersList.add(new BasicNameValuePair("os", "android"));
				// The imei parameter carries the registration id from Utils, not a device
				// identifier.
				parametersList.add(new BasicNameValuePair("imei", this.mUtils.getGCMRegistrationId()));
				parametersList.add(new BasicNameValuePair("alert_receive", alertPost));
				parametersList.add(new BasicNameValuePair("alert_from", fromTime));
				parametersList.add(new BasicNameValuePair("alert_to", toTime));
				parametersList.add(new BasicNameValuePair("industry_wise", this.mNotificationsCategories));

				// Preferences are written before the request starts, so the local copy changes
				// even if the server later reports a failure.
				saveSettings(alertPost, this.mNotificationsCategories);
				new ServiceTask().execute(parametersList);
			} else {
				this.mUtils.showColoredToast("No Internet Found!");
			}

			break;
		}
	}

	/**
	 * Checkbox changes in the list write straight into items; submit turns them into the category
	 * string, and an empty selection keeps the dialog open and the previous string.
	 */
	private void showIndustriesList() {
		final Dialog dialog = new Dialog(this);
		dialog.setTitle("Industries");
		dialog.setContentView(R.layout.notification);

		ListView list = (ListView) dialog.findViewById(R.id.listView1);
		adapter = new InteractiveActiveCommitteeArrayAdapter(this);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setAdapter(adapter);
		Button submit = (Button) dialog.findViewById(R.id.button_submit);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StringBuffer buffer = new StringBuffer();
				for (int s = 0; s < ManageNotificationsActivity.this.items.size(); s++) {
					if (ManageNotificationsActivity.this.items.get(s).isSelected()) {
						// With the first and third items selected the buffer is "1,3,", and the
						// cut below leaves "1,3".
						buffer.append((s + 1) + ",");
					}
				}
				if (buffer.length() == 0) {
					mUtils.showColoredToast("Please select any one Industry.");
				} else {
					String industries = buffer.toString();
					mNotificationsCategories = industries.substring(0, industries.length() - 1);
					dialog.dismiss();
				}

			}
		});
		dialog.show();

	}

	public class InteractiveActiveCommitteeArrayAdapter extends BaseAdapter {
		Activity context;

		public InteractiveActiveCommitteeArrayAdapter(Activity context) {
			super();
			this.context = context;
		}

		class ViewHolder {
			protected TextView nameView;
			protected CheckBox check;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater inflator = this.context.getLayoutInflater();
				v = inflator.inflate(R.layout.listrow, null);
				final ViewHolder viewHolder = new ViewHolder();
				viewHolder.nameView = (TextView) v.findViewById(R.id.textView1);
				viewHolder.check = (CheckBox) v.findViewById(R.id.checkBox1);
				// Added once per inflated row; it finds its item through the checkbox tag, so a
				// recycled row updates the item it currently shows.
				viewHolder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						ItemsProperties item = ManageNotificationsActivity.this.items.get((Integer) buttonView.getTag());
						item.setSelected(isChecked);

					}
				});
				v.setTag(viewHolder);
			}

			ViewHolder holder = (ViewHolder) v.getTag();
			holder.nameView.setText(ManageNotificationsActivity.this.items.get(position).getName());
			holder.nameView.setTextColor(Color.WHITE);
			// The tag is set before setChecked, because setChecked may fire the listener above,
			// which must then write to this position's item.
			holder.check.setTag(position);
			holder.check.setChecked(ManageNotificationsActivity.this.items.get(position).isSelected());

			return v;
		}

		@Override
		public int getCount() {
			return ManageNotificationsActivity.this.items.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

	}

	/**
	 * Posts the form on a background thread and shows the progress dialog while it runs.
	 */
	private class ServiceTask extends AsyncTask<List<NameValuePair>, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(!ManageNotificationsActivity.this.mProgressDialog.isShowing()){
				ManageNotificationsActivity.this.mProgressDialog.show();
			}
		}

		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			return ManageNotificationsActivity.this.mServiceHandler.makeServiceCall(Constants.MANAGE_NOTIFICATIONS, ServiceHandler.POST, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The progress dialog is closed whatever the result; a null result then shows nothing
			// more.
			ManageNotificationsActivity.this.mProgressDialog.cancel();
			if(result!=null){
				try {
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.getString("status");
					// Success is a status of "true" in any case, with surrounding spaces ignored;
					// otherwise the server's message field is shown.
					if(status.trim().equalsIgnoreCase("true")){
						ManageNotificationsActivity.this.mUtils.showColoredToast("Saved");
					} else {
						String message = jsonObject.getString("message");
						ManageNotificationsActivity.this.mUtils.showMessageDialog("Fail", message, false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Reached when the reply is not JSON or lacks status, or lacks message on a
					// failure.
					ManageNotificationsActivity.this.mUtils.showMessageDialog("ERROR", e.getMessage(), false);
				}
			}
		}
	}

	private void setTimeSpinners(boolean isCheckboxChecked){
		if (isCheckboxChecked) {
			mFromTimeSpinner.setEnabled(true);
			mToTimeSpinner.setEnabled(true);
		} else {
			mFromTimeSpinner.setEnabled(false);
			mToTimeSpinner.setEnabled(false);
		}
	}

	/**
	 * Stores spinner positions, not text, so setSettings can restore them directly; commit writes
	 * synchronously before the request is sent.
	 */
	private void saveSettings(String alertPost, String industry_wise) {

		SharedPreferences sp = getSharedPreferences("push_notifications_settings", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sp.edit();
		editor.putString("alertPost", alertPost);
		editor.putInt("alert_from", mFromTimeSpinner.getSelectedItemPosition());
		editor.putInt("alert_to", mToTimeSpinner.getSelectedItemPosition());
		editor.putString("industry_wise", industry_wise);
		editor.commit();
	}
}
