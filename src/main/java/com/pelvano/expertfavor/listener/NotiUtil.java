/*
 * Posts a status-bar notification with the given icon and ticker text, sound, vibration and
 * lights, removed once tapped. Tapping starts a main/launcher intent in a new task, resetting that
 * task if needed.
 */
package com.pelvano.expertfavor.listener;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class NotiUtil
{
	public static void notiFriend(Context context, int iconId, String friendId,
			String note)
	{
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		long when = System.currentTimeMillis();

		Notification notification = new Notification(iconId, note, when);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.defaults |= Notification.DEFAULT_LIGHTS;

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent, 0);
		notification.contentIntent = contentIntent;

		// iconId is also the notification id, so a later call with the same icon replaces the
		// notification already shown.
		nm.notify(iconId, notification);
	}
}
