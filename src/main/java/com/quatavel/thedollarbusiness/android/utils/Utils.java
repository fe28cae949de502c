package com.quatavel.thedollarbusiness.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;
import android.widget.Toast;

/**
 * Small helpers shared by the screens: connectivity, toasts, message dialogs, e-mail check and the
 * stored GCM registration id.
 */
public class Utils {

	/**
	 * Preferences file and key under which the GCM registration id is kept.
	 */
	public static final String GCM_PREFERENCES = "gcm_preferences";
	public static final String PROPERTY_REG_ID = "registration_id";

	private Context mContext;

	public Utils(Context context) {
		mContext = context;
	}

	public boolean isInternetAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	public void showColoredToast(String message) {
		Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * An alert with the title, the message and an OK button that closes it.
	 */
	public void showMessageDialog(String title, String message, boolean cancelable) {
		new AlertDialog.Builder(mContext).setTitle(title).setMessage(message)
				.setCancelable(cancelable).setPositiveButton("OK", null).show();
	}

	public boolean isValidEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * The registration id kept in the app's preferences, "" when the device has none.
	 */
	public String getGCMRegistrationId() {
		return mContext.getSharedPreferences(GCM_PREFERENCES, Context.MODE_PRIVATE)
				.getString(PROPERTY_REG_ID, "");
	}
}
