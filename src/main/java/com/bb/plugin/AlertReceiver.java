/*
 * Turns an alarm broadcast into a local notification whose title and text come from the intent's
 * "title" and "content" extras, with the app's icon; tapping it opens MainActivity and dismisses
 * it.
 */
package com.bb.plugin;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// 接收setAlarm设置的定时器广播，显示本地通知
public class AlertReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String title = intent.getStringExtra("title");
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(title)
				.setContentText(intent.getStringExtra("content"))
				//点击通知时打开MainActivity
				.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0))
				.setAutoCancel(true)
				.build();
		//不同标题的通知使用不同的id，互不覆盖
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id depends only on the title, so a later alert with an equal title replaces the one
		// still shown.
		nm.notify(title.hashCode(), notification);
	}
}
