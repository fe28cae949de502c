package com.quatavel.thedollarbusiness.android.pushnotifications;

import android.content.Context;
import android.content.Intent;

/**
 * Commontutilities class having some constatnts
 * 
 * 
 */

public final class CommonUtilities {

	// project number used to register the device with the GCM server
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	// server registration url
	public static final String SERVER_URL = "http://vendor.example/news/webservice/respond/save_devicekey.php";

	/**
	 * Tag used on log messages.
	 */
	public static final String TAG = "AndroidHive GCM";

	/**
	 * Action and extra key must match whatever receiver listens for displayMessage broadcasts, or
	 * the message is never delivered.
	 */
	public static final String DISPLAY_MESSAGE_ACTION = "com.android.thedollarbusiness.DISPLAY_MESSAGE";

	public static final String EXTRA_MESSAGE = "message";

	/**
	 * Notifies UI to display a message.
	 * 
	 * @param context
	 *            application's context.
	 * @param message
	 *            message to be displayed.
	 */
	public static void displayMessage(Context context, String message) {
		// The broadcast carries no package or permission, so any receiver registered for this
		// action gets the message.
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}

}
