/*
 * Collects a user's personal details, either for a new subscription or, when launched with the
 * "caller" extra "edit_profile", to view and edit the stored profile. In the subscription path,
 * nextButtonClicked validates the form, copies the values into SubscribeFragment's static
 * UserDetails and starts SubscribeFragment. In the edit path, onCreate fills the form from
 * DatabaseHelper and locks it. The action-bar menu item first unlocks the form and then triggers
 * saveClicked, which posts the fields to the edit-profile service through EditTask. The local
 * database row is updated only after the server replies with a "true" status, and the screen then
 * closes.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.quatavel.thedollarbusiness.android.database.DatabaseHelper;
import com.quatavel.thedollarbusiness.android.modelobjects.UserDetails;
import com.quatavel.thedollarbusiness.android.utils.Constants;
import com.quatavel.thedollarbusiness.android.utils.Utils;
import com.quatavel.thedollarbusiness.android.webservice.ServiceHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalParticularsActivity extends Activity {

    private Spinner mTitleSpinner, mCountrySpinner, mIndustrySpinner;
    private EditText mFirstNameEditText, mMiddleNameEditText, mLastNameEditText,
            mEmailEditText, mPhoneEditText, mDesignationEditText, mCompanyEditText;
    private CheckBox mTermsAndConditionsCheckBox;
    private TextView mTermsAndConditionsTextView;
    private Button mNextButton;
    /**
     * Starts empty rather than null so onCreateOptionsMenu can compare it when the activity was
     * opened without extras.
     */
    private String caller = "";
    private Utils mUtils;
    private DatabaseHelper mDatabaseHelper;
    /**
     * Set only in the edit path, from the database. saveClicked writes the edited values into it
     * before the upload, and EditTask persists it on success.
     */
    private UserDetails mUserDetails;
    private ServiceHandler mServiceHandler;
    private AlertDialog mProgressDialog;
    /**
     * Becomes true the first time the edit menu item is pressed, and nothing resets it, so from
     * then on the same item saves instead of unlocking.
     */
    private boolean isInEditableMode;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_personal_particulars);
        mTermsAndConditionsCheckBox = (CheckBox) findViewById(R.id.checkBoxTermsAndConditions);
        mTermsAndConditionsTextView = (TextView) findViewById(R.id.textViewTermsAndConditions);
        mUtils = new Utils(this);
        mDatabaseHelper = new DatabaseHelper(getApplicationContext());
        mServiceHandler = new ServiceHandler();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setMessage("Please wait...");

        mTitleSpinner = (Spinner) findViewById(R.id.spinnerTitle);
        mIndustrySpinner = (Spinner) findViewById(R.id.spinnerIndustry);
        mCountrySpinner = (Spinner) findViewById(R.id.spinnerCountry);

        mFirstNameEditText = (EditText) findViewById(R.id.editTextFirstName);
        mMiddleNameEditText = (EditText) findViewById(R.id.editTextMiddleName);
        mLastNameEditText = (EditText) findViewById(R.id.editTextLastName);
        mEmailEditText = (EditText) findViewById(R.id.editTextEmail);
        mPhoneEditText = (EditText) findViewById(R.id.editTextPhone);
        mDesignationEditText = (EditText) findViewById(R.id.editTextDesignation);
        mCompanyEditText = (EditText) findViewById(R.id.editTextCompany);
        mNextButton = (Button) findViewById(R.id.buttonNext);

        // Without extras the screen stays in the subscription layout, with every field editable
        // and the terms box and Next button visible.
        final Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            caller = bundle.getString("caller");
            if (caller.equalsIgnoreCase("edit_profile")) {
                mUserDetails = mDatabaseHelper.getUserDetails();
                mFirstNameEditText.setText(mUserDetails.getFirstName());
                mMiddleNameEditText.setText(mUserDetails.getMiddleName());
                mLastNameEditText.setText(mUserDetails.getLastName());
                mEmailEditText.setText(mUserDetails.getEmail());
                mPhoneEditText.setText(mUserDetails.getPhone());
                mDesignationEditText.setText(mUserDetails.getDesignation());
                mCompanyEditText.setText(mUserDetails.getCompany());

                final String[] titles = getResources().getStringArray(R.array.titles);
                final String[] countries = getResources().getStringArray(R.array.countriesArray);
                final String[] industries = getResources().getStringArray(R.array.industryArray);


                // Stored gender, country and industry are mapped back to positions in the resource
                // arrays by exact string match so the spinners show the saved choices. For
                // example, if the saved country is the third entry of countriesArray, indexOf
                // gives 2 and the country spinner selects position 2.
                final int titleId = Arrays.asList(titles).indexOf(mUserDetails.getGender());
                final int countryId = Arrays.asList(countries).indexOf(mUserDetails.getCountry());
                final int industriesId = Arrays.asList(industries).indexOf(mUserDetails.getIndustry());
                mTitleSpinner.setSelection(titleId);
                mCountrySpinner.setSelection(countryId);
                mIndustrySpinner.setSelection(industriesId);

                enable(false); // To make views un editable
            }
        }

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        //Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_profile_menu, menu);
        // The menu is always inflated, but returning false keeps it from being shown, so the
        // edit/save item appears only on the "edit_profile" path.
        return caller.toLowerCase().equalsIgnoreCase("edit_profile");
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.menu_item_edit_profile:
                // The first press renames the item to "Save" and unlocks the fields. Every later
                // press runs validation and, if it passes, the upload.
                if (isInEditableMode) {
                    saveClicked();
                } else {
                    item.setTitle("Save");
                    enable(true);
                    isInEditableMode = true;
                }
                break;

            default:
                break;
        }
        // Returning true for every item, including ones not handled above, marks the selection as
        // consumed.
        return true;
    }

    public void termsAndConditionsClicked(final View view) {
        mUtils.showMessageDialog("Terms & Conditions", getString(R.string.terms_and_conditions), false);
    }

    public void nextButtonClicked(final View view) {
        final String title = mTitleSpinner.getSelectedItem().toString();
        final String firstName = mFirstNameEditText.getText().toString().trim();
        final String middleName = mMiddleNameEditText.getText().toString().trim();
        final String lastName = mLastNameEditText.getText().toString().trim();
        final String email = mEmailEditText.getText().toString().trim();
        final String phone = mPhoneEditText.getText().toString().trim();
        final String designation = mDesignationEditText.getText().toString().trim();
        final String company = mCompanyEditText.getText().toString().trim();
        final String industry = mIndustrySpinner.getSelectedItem().toString();
        final String country = mCountrySpinner.getSelectedItem().toString();

        // Middle name and company are optional. The checks run in order (required text, then
        // industry, then terms), and only the first failing one is shown.
        if (firstName.length() == 0
                || lastName.length() == 0
                || email.length() == 0
                || phone.length() == 0
                || designation.length() == 0) {
            mUtils.showMessageDialog("Required", "Please enter the * marked fields.", false);
        } else if (mIndustrySpinner.getSelectedItemPosition() == 0) {
            mUtils.showMessageDialog("Attention!", "Please select the Industry", false);
        } else if (!mTermsAndConditionsCheckBox.isChecked()) {
            mUtils.showMessageDialog("Attention!", "Please check the terms & conditions", false);
        } else {

            /*
                Storing above details in SubscribeFragment's UserDetails object to use it on next screen
            */

            SubscribeFragment.mUserDetails.setGender(title);
            SubscribeFragment.mUserDetails.setFirstName(firstName);
            SubscribeFragment.mUserDetails.setMiddleName(middleName);
            SubscribeFragment.mUserDetails.setLastName(lastName);
            SubscribeFragment.mUserDetails.setEmail(email);
            SubscribeFragment.mUserDetails.setPhone(phone);
            SubscribeFragment.mUserDetails.setDesignation(designation);
            SubscribeFragment.mUserDetails.setCompany(company);
            SubscribeFragment.mUserDetails.setIndustry(industry);
            SubscribeFragment.mUserDetails.setCountry(country);

            // The next screen reads the values from the static object, so the setters above must
            // run before it is started.
            final Intent mIntent = new Intent(this, SubscribeFragment.class);
            startActivity(mIntent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mDatabaseHelper != null) {
            mDatabaseHelper.close();
        }
    }

    /**
     * enable(true) unlocks the editable fields and enable(false) locks them. Email stays disabled
     * either way.
     */
    private void enable(final boolean value) {
        mTitleSpinner.setEnabled(value);
        mFirstNameEditText.setEnabled(value);
        mMiddleNameEditText.setEnabled(value);
        mLastNameEditText.setEnabled(value);
        mPhoneEditText.setEnabled(value);
        mDesignationEditText.setEnabled(value);
        mCompanyEditText.setEnabled(value);
        mIndustrySpinner.setEnabled(value);
        mCountrySpinner.setEnabled(value);

        // The subscription-only controls are hidden but never shown again, because enable(true)
        // skips this block. After unlocking in edit mode they stay gone.
        if (!value) {
            mTermsAndConditionsCheckBox.setVisibility(View.GONE);
            mTermsAndConditionsTextView.setVisibility(View.GONE);
            mNextButton.setVisibility(View.GONE);
        }

        mEmailEditText.setEnabled(false); // Email should not be editable
    }

    /**
     * Reads the form like nextButtonClicked, but does not require email, since it is locked and
     * pre-filled, and does not check the terms box. A request is made only if validation passes
     * and a connection is available.
     */
    private void saveClicked() {
        final String title = mTitleSpinner.getSelectedItem().toString();
        final String firstName = mFirstNameEditText.getText().toString().trim();
        final String middleName = mMiddleNameEditText.getText().toString().trim();
        final String lastName = mLastNameEditText.getText().toString().trim();
        final String email = mEmailEditText.getText().toString().trim();
        final String phone = mPhoneEditText.getText().toString().trim();
        final String designation = mDesignationEditText.getText().toString().trim();
        final String company = mCompanyEditText.getText().toString().trim();
        final String industry = mIndustrySpinner.getSelectedItem().toString();
        final String country = mCountrySpinner.getSelectedItem().toString();

        if (firstName.length() == 0
                || lastName.length() == 0
                || phone.length() == 0
                || designation.length() == 0) {
            mUtils.showMessageDialog("Required", "Please enter the * marked fields.", false);
        } else if (mIndustrySpinner.getSelectedItemPosition() == 0) {
            mUtils.showMessageDialog("Attention!", "Please select the Industry", false);
        } else {

            if (!mUtils.isInternetAvailable()) {
                mUtils.showMessageDialog("Attention!", "No Internet Found!", false);
            } else {
                // Parameter names are the ones the edit-profile service receives. email_id comes
                // from the locked email box, so it is the stored address.
                final List<NameValuePair> parametersList = new ArrayList<>();
                parametersList.add(new BasicNameValuePair("title", title));
                parametersList.add(new BasicNameValuePair("first_name", firstName));
                parametersList.add(new BasicNameValuePair("middle_name", middleName));
                parametersList.add(new BasicNameValuePair("last_name", lastName));
                parametersList.add(new BasicNameValuePair("mobileno", phone));
                parametersList.add(new BasicNameValuePair("designation", designation));
                parametersList.add(new BasicNameValuePair("company", company));
                parametersList.add(new BasicNameValuePair("industry", industry));
                parametersList.add(new BasicNameValuePair("country", country));
                parametersList.add(new BasicNameValuePair("email_id", email));

                // The in-memory profile is updated before the request so EditTask can write it on
                // success. If the request fails, this object keeps the edited values while the
                // database row is unchanged.
                mUserDetails.setGender(title);
                mUserDetails.setFirstName(firstName);
                mUserDetails.setMiddleName(middleName);
                mUserDetails.setLastName(lastName);
                mUserDetails.setPhone(phone);
                mUserDetails.setDesignation(designation);
                mUserDetails.setCompany(company);
                mUserDetails.setIndustry(industry);
                mUserDetails.setCountry(country);
                mUserDetails.setEmail(email);

                // doInBackground runs off the UI thread. onPreExecute and onPostExecute run on it,
                // so they may touch the dialog and views.
                new EditTask().execute(parametersList);
            }
        }
    }

    /**
     * Shows the progress dialog, posts the parameter list to the edit-profile URL, then parses the
     * reply and, on success, saves the profile and closes the screen.
     */
    private class EditTask extends AsyncTask<List<NameValuePair>, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The isShowing check avoids a second show() if the dialog is already up from an
            // earlier task.
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }

        @Override
        protected String doInBackground(final List<NameValuePair>... params) {
            return mServiceHandler.makeServiceCall(Constants.EDIT_PROFILE_URL, ServiceHandler.POST, params[0]);
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            // The dialog is cancelled before the reply is inspected, so every outcome closes it.
            mProgressDialog.cancel();


            if (result != null) {
                try {
                    final JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("status")) {
                        final String status = jsonObject.getString("status");
                        // Status is matched case-insensitively against "true". Anything else,
                        // including a null result, unparseable JSON or a reply with no "status"
                        // key, tells the user it went wrong.
                        if (status.toLowerCase().equalsIgnoreCase("true")) {
                            mDatabaseHelper.updateUserData(mUserDetails);
                            mUtils.showColoredToast("Updated successfully");
                            // The activity closes only after a successful save. On any failure the
                            // user stays on the form with their edits.
                            finish();
                        } else {
                            mUtils.showColoredToast("Something went wrong. Please try again later.");
                        }
                    } else {
                        mUtils.showColoredToast("Something went wrong. Please try again later.");
                    }

                } catch (final JSONException e) {
                    e.printStackTrace();
                    mUtils.showColoredToast("Something went wrong. Please try again later.");
                }
            } else {
                mUtils.showColoredToast("Something went wrong. Please try again later.");
            }
        }
    }
}
