/*
 * Runs the plugin once as Unity would, printing each step instead of asserting. The alarm and
 * cancel arguments come from system properties, comma-separated in the order of setAlarm's and
 * cancelAlarm's parameters, with defaults matching the main test. It prints the scheduled alarms,
 * cancels, fires what is left, idles the main looper so AlertReceiver posts notifications, then
 * prints them and the default locale's language and country.
 */
package com.bb.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.quarivik.plugin.ArkPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

// The start (see README): Robolectric is Android, this is Unity's C# and the alarm clock.
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void run() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Fields are split on commas only, so no value may contain one, and fewer than four fields
		// fails at the indexing below.
		String[] alarm = System.getProperty("alarm", "60-3600,1-2,Energy full-Daily gift,Come back-Claim it").split(",");
		String[] cancel = System.getProperty("cancel", "2,Daily gift,Claim it").split(",");
		ShadowAlarmManager alarms = shadowOf((AlarmManager)activity.getSystemService(Context.ALARM_SERVICE));
		long now = System.currentTimeMillis();
		activity.setAlarm(alarm[0], alarm[1], alarm[2], alarm[3]);
		for (ScheduledAlarm scheduled : alarms.getScheduledAlarms()) {
			Intent intent = shadowOf(scheduled.operation).getSavedIntent();
			// Integer division prints whole seconds, so 59999 ms shows as 59 s.
			System.out.println("alarm in " + (scheduled.getTriggerAtMs() - now) / 1000 + " s: " + intent.getStringExtra("title") + " / " + intent.getStringExtra("content"));
		}
		activity.cancelAlarm(cancel[0], cancel[1], cancel[2]);
		System.out.println("alarms left: " + alarms.getScheduledAlarms().size());
		for (ScheduledAlarm scheduled : alarms.getScheduledAlarms()) {
			alarms.fireAlarm(scheduled);
		}
		shadowOf(Looper.getMainLooper()).idle();
		for (Notification shown : shadowOf((NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			System.out.println("notification: " + shown.extras.getString(Notification.EXTRA_TITLE) + " / " + shown.extras.getString(Notification.EXTRA_TEXT));
		}
		System.out.println("language " + ArkPlugin.getLanguage() + ", country " + ArkPlugin.getCountry());
	}
}
