/*
 * Builds a system notification from a ticker text, title, message and icon resource, and posts it
 * through the notification manager under the caller's id.
 */
package com.zenlano.android.ui.controls;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class HCHBNotify
{
	public static void send(Activity activity, int id, boolean bAutoCancel, long when, String tickerText, String title, String message, int rsrcIcon)
	{
		Context context = activity.getApplicationContext();
		// The timestamp shown on the notification is read from the clock at the moment of the
		// call.
		long whenl = System.currentTimeMillis();
		CharSequence contentTitle = title;
		CharSequence contentText = message;

		Intent notificationIntent = new Intent();
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

		Notification notification = new Notification.Builder(context)
				.setSmallIcon(rsrcIcon)
				.setTicker(tickerText)
				.setWhen(whenl)
				.setContentTitle(contentTitle)
				.setContentText(contentText)
				.setContentIntent(contentIntent)
				.build();

		final String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) activity.getSystemService(ns);

		// Posting again with the same id replaces the notification already shown under that id.
		mNotificationManager.notify(id, notification);
	}
}
