/*
 * Lets a user submit or update the postal address for the print magazine and ask for dispatch
 * status. init fills the form from the stored user and wires two buttons. Submit runs
 * sendButtonClicked, which validates the fields and posts them with FeedbackTask. The dispatch
 * button posts the user id with DispatchNotificationTask. Both tasks share one non-cancelable
 * progress dialog and one ServiceHandler, and only FeedbackTask writes back to the database, after
 * a "true" status.
 */
package com.quatavel.thedollarbusiness.android;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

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

public class PrintMagazineFragment extends Fragment {

    private EditText mAddressEditText, mCityEditText, mStateEditText, mZipcodeEditText;
    private Spinner mCountrySpinner;
    private Utils mUtils;
    private DatabaseHelper mDatabaseHelper;
    /**
     * Loaded once in init and shared by both button handlers. sendButtonClicked overwrites its
     * address fields before each upload.
     */
    private UserDetails mUserDetails;
    private ServiceHandler mServiceHandler;
    private ProgressDialog mProgressDialog;

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        final View rootView = inflater.inflate(R.layout.fragment_print_magazine, container, false);

        init(rootView);
        return rootView;
    }

    /**
     * Must run after inflation, since every lookup uses the given root view. It is called only
     * from onCreateView.
     */
    void init(final View view) {
        mAddressEditText = (EditText) view.findViewById(R.id.editTextAddress);
        mCityEditText = (EditText) view.findViewById(R.id.editTextCity);
        mStateEditText = (EditText) view.findViewById(R.id.editTextState);
        mZipcodeEditText = (EditText) view.findViewById(R.id.editTextZipcode);
        mCountrySpinner = (Spinner) view.findViewById(R.id.spinnerCountry);

        mDatabaseHelper = new DatabaseHelper(getActivity());
        mUtils = new Utils(getActivity());
        mServiceHandler = new ServiceHandler();
        mProgressDialog = new ProgressDialog(getActivity());
        // Not cancelable, so the user cannot dismiss it with back during a request. Only a task's
        // onPostExecute closes it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("Please wait...");
        mUserDetails = mDatabaseHelper.getUserDetails();
        // With no stored user the form is left empty.
        if (mUserDetails != null) {
            mAddressEditText.setText(mUserDetails.getAddress());
            mCityEditText.setText(mUserDetails.getCity());
            mStateEditText.setText(mUserDetails.getState());
            mZipcodeEditText.setText(mUserDetails.getZipcode());

            final String[] countries = getResources().getStringArray(R.array.countriesArray);

            // Selects the saved country by exact string match. For example, a saved "India"
            // selects the index where "India" appears in countriesArray.
            final int countryId = Arrays.asList(countries).indexOf(mUserDetails.getCountry());
            mCountrySpinner.setSelection(countryId);

        }

        final Button button = (Button) view.findViewById(R.id.buttonSubmit);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                sendButtonClicked(v);
            }
        });

        final Button mDispatchNotificationButton = (Button) view.findViewById(R.id.buttonDispatchNotification);
        mDispatchNotificationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The check uses the country held in mUserDetails, compared ignoring case, not the
                // current spinner value. sendButtonClicked copies the spinner into it only when an
                // upload starts.
                if (mUserDetails.getCountry().equalsIgnoreCase("India")) {
                    if (mUtils.isInternetAvailable()) {
                        System.out.println("User id: " + mUserDetails.getUserId());
                        final List<NameValuePair> parametersList = new ArrayList<>();
                        // The dispatch request carries only the user id.
                        parametersList.add(new BasicNameValuePair("user_id", mUserDetails.getUserId()));

                        new DispatchNotificationTask().execute(parametersList);
                    } else {
                        mUtils.showMessageDialog("Attention!", "No Internet Found!.", false);
                    }
                } else {
                    mUtils.showMessageDialog("Attention!", "Dispatch status is currently unavailable for address outside India.", false);
                }


            }

        });
    }

    public void sendButtonClicked(final View view) {
        final String country = mCountrySpinner.getSelectedItem().toString();
        final String address = mAddressEditText.getText().toString().trim();
        final String city = mCityEditText.getText().toString().trim();
        final String state = mStateEditText.getText().toString().trim();
        final String zipCode = mZipcodeEditText.getText().toString().trim();

        // All four text fields are required. Country always has a selection, so it is not checked.
        if (address.length() == 0
                || city.length() == 0
                || state.length() == 0
                || zipCode.length() == 0) {
            mUtils.showMessageDialog("Required", "Please enter all fields.", false);
        } else {
            if (!mUtils.isInternetAvailable()) {
                mUtils.showMessageDialog("Attention!", "No Internet Found!.", false);
            } else {
                final List<NameValuePair> parametersList = new ArrayList<>();
                // The email sent comes from the stored profile, since this form has no email
                // field.
                parametersList.add(new BasicNameValuePair("email_id", mUserDetails.getEmail()));
                parametersList.add(new BasicNameValuePair("user_address", address));
                parametersList.add(new BasicNameValuePair("user_city", city));
                parametersList.add(new BasicNameValuePair("user_state", state));
                parametersList.add(new BasicNameValuePair("user_country", country));
                parametersList.add(new BasicNameValuePair("user_zip", zipCode));

                // Written to the in-memory profile before the request so FeedbackTask can persist
                // it when the server accepts.
                mUserDetails.setAddress(address);
                mUserDetails.setCity(city);
                mUserDetails.setState(state);
                mUserDetails.setCountry(country);
                mUserDetails.setZipcode(zipCode);

                new FeedbackTask().execute(parametersList);
            }
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mDatabaseHelper != null) {
            mDatabaseHelper.close();
        }
    }

    /**
     * Posts the user id to the dispatch-notification URL and shows the server's "message" text, or
     * an error, in a dialog.
     */
    private class DispatchNotificationTask extends AsyncTask<List<NameValuePair>, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }

        @Override
        protected String doInBackground(final List<NameValuePair>... params) {
            return mServiceHandler.makeServiceCall(Constants.DISPATCH_NOTIFICATION_URL, ServiceHandler.POST, params[0]);
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);

            // Cancelled first, so the dialog closes for every outcome.
            mProgressDialog.cancel();
            if (result == null) {
                mUtils.showMessageDialog("ERROR", "Some thing went wrong.\nPlease try again later.", false);
            } else {
                try {
                    final JSONObject mJsonObject = new JSONObject(result);
                    // getString throws JSONException when "message" is absent, so that case shows
                    // the exception text in an "ERROR" dialog.
                    final String message = mJsonObject.getString("message");
                    mUtils.showMessageDialog("Dispatch Notification", message, false);

                } catch (final JSONException e) {
                    mUtils.showMessageDialog("ERROR", e.getMessage(), false);
                }

            }
        }
    }

    /**
     * Posts the address fields to the print-magazine URL and, on a "true" status, stores them
     * locally and thanks the user.
     */
    private class FeedbackTask extends AsyncTask<List<NameValuePair>, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }

        @Override
        protected String doInBackground(final List<NameValuePair>... params) {
            return mServiceHandler.makeServiceCall(Constants.PRINT_MAGAZINE_URL, ServiceHandler.POST, params[0]);
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);

            mProgressDialog.cancel();
            // A null result shows nothing. Only a reply whose "status" equals "true", ignoring
            // case, saves the address.
            if (result != null) {
                try {
                    final JSONObject mJsonObject = new JSONObject(result);
                    if (mJsonObject == null) {
                        mUtils.showMessageDialog("FAIL", "Something went wrong. Please try again later.", false);
                    } else {
                        if (mJsonObject.has("status")) {
                            if (mJsonObject.getString("status").equalsIgnoreCase("true")) {
                                // The local row changes only here, after the server confirmed.
                                mDatabaseHelper.updateAddress(mUserDetails);
                                mUtils.showMessageDialog("SUCCESS", "Thanks You!\nWe received your details.", false);
                            } else {
                                mUtils.showMessageDialog("FAIL", "Something went wrong. Please try again later.", false);
                            }
                        } else {
                            mUtils.showMessageDialog("FAIL", "Something went wrong. Please try again later.", false);
                        }
                    }

                } catch (final JSONException e) {
                    e.printStackTrace();
                    mUtils.showMessageDialog("FAIL", "Something went wrong. Please try again later.", false);
                }

            }
        }
    }

}
