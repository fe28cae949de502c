/*
 * Turns an incoming push broadcast into a status-bar notification that opens NewsFullViewActivity
 * for the pushed story. onReceive holds a wake lock around sendNotification. That method reads the
 * news id, title and subtitle from the intent extras, builds the activity intent and posts the
 * notification under an id taken from the news id.
 */
package com.quatavel.thedollarbusiness.android.pushnotifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.quatavel.thedollarbusiness.android.NewsFullViewActivity;
import com.quatavel.thedollarbusiness.android.R;
import com.quatavel.thedollarbusiness.android.utils.Constants;

public class PushNotificationBroadcastReceiver extends BroadcastReceiver {

	private NotificationManager mNotificationManager;
	public static final int NOTIFICATION_ID = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		intent.getExtras().getString("message");

		// Waking up mobile if it is sleeping
		WakeLocker.acquire(context);

		// Display a notification in notification bar
		sendNotification(context, intent);

		// Releasing wake lock
		WakeLocker.release();
	}

	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */
	@SuppressWarnings("deprecation")
	private void sendNotification(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// The "message" extra holds the news id; a missing or empty id shows nothing.
			String newsId = extras.getString("message");
			if (TextUtils.isEmpty(newsId)) {

			} else {

				String title = extras.getString("title");
				String text = extras.getString("subtitle");

				// The news id serves as both the notification id and the pending-intent request
				// code, so a non-numeric id throws NumberFormatException; for message "1234" both
				// are 1234 and the URL ends in fullcontent.php?id=1234.
				int notificationID = Integer.parseInt(newsId);
				mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				Intent main = new Intent(context, NewsFullViewActivity.class);
				main.putExtra("caller", "Latest News");

				main.putExtra("news_title", title);
				main.putExtra("news_id", newsId);
				main.putExtra("news_description", text);
				main.putExtra("url", Constants.NEWS_FULL_VIEW_URL + newsId);

				// With flags 0 the platform reuses a matching PendingIntent for the same request
				// code, so separate request codes keep each story's extras apart.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationID, main, 0);

				final Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_stat_tdb).setLargeIcon(bm).setAutoCancel(true).setSound(alarmSound)
						.setContentTitle(title).setStyle(new NotificationCompat.BigTextStyle().bigText(text));
				mBuilder.setContentIntent(pendingIntent);
				// Posting again with the same id replaces the earlier notification for that story
				// instead of adding a second one.
				mNotificationManager.notify(notificationID, mBuilder.build());

			}
		}
	}
}
