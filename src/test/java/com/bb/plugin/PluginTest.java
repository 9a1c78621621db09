/*
 * Runs MainActivity and ArkPlugin under Robolectric, checking alarm scheduling, cancelling and
 * firing through the shadow AlarmManager, the locale helpers, and HockeyApp crash and update
 * handling. launch() gives each test a fresh activity, no active network and a no-op default
 * exception handler. fire() and eventually() idle the main looper by hand, because broadcasts and
 * HockeyApp callbacks only run when it is idled.
 */
package com.bb.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.quarivik.plugin.ArkPlugin;
import com.selvelin.bloomblast.Manifest;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import net.hockeyapp.android.UpdateManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {
	private static final String APP_ID = "0123456789abcdef0123456789abcdef";
	/**
	 * Compared by identity in the crash test to tell when HockeyApp has put its own handler in
	 * place.
	 */
	private final Thread.UncaughtExceptionHandler ownHandler = (thread, error) -> { };
	private MainActivity activity;
	private AlarmManager alarms;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		alarms = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
		// Offline: HockeyApp's servers are retired.
		shadowOf((ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// HockeyApp hands each crash on to this handler; without one it ends the JVM.
		Thread.setDefaultUncaughtExceptionHandler(ownHandler);
	}

	/**
	 * Delivers one alarm's PendingIntent, idles the main looper so AlertReceiver handles it, then
	 * returns the first notification posted; it throws if none was posted.
	 */
	private Notification fire(ScheduledAlarm alarm) {
		shadowOf(alarms).fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
	}

	private static String text(Notification shown) {
		return shown.extras.getString(Notification.EXTRA_TITLE) + " / " + shown.extras.getString(Notification.EXTRA_TEXT);
	}

	// HockeyApp works in the background, then on the main looper.
	private static boolean eventually(BooleanSupplier done) throws InterruptedException {
		// Polls at most 100 times, 50 ms apart, so it gives up after about five seconds; the final
		// check decides the result.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return done.getAsBoolean();
	}

	@Test
	public void startsThroughTheUnityPlayer() throws Exception {
		assertSame(activity, MainActivity.mInstance);
		assertSame(activity, UnityPlayer.currentActivity);
		assertEquals(1, ShadowLog.getLogsForTag("dk").size());
		assertEquals(activity.getPackageName(), activity.getPackageManager().getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0).packageName);
	}

	@Test
	public void schedulesCancelsAndFiresAlarms() {
		long now = System.currentTimeMillis();
		// Each argument is a dash-separated list matched by position: code 1 fires in 60 s with
		// "Energy full" / "Come back", and code 2 fires in 3600 s with "Daily gift" / "Claim it".
		activity.setAlarm("60-3600", "1-2", "Energy full-Daily gift", "Come back-Claim it");
		var scheduled = shadowOf(alarms).getScheduledAlarms();
		assertEquals(2, scheduled.size());
		assertEquals(AlarmManager.RTC_WAKEUP, scheduled.get(0).getType());
		// Delays are in seconds, so 60 becomes 60000 ms; the 1000 ms tolerance covers time spent
		// between reading now and scheduling.
		assertEquals(60000, scheduled.get(0).getTriggerAtMs() - now, 1000);
		assertEquals(3600000, scheduled.get(1).getTriggerAtMs() - now, 1000);
		assertEquals("Claim it", shadowOf(scheduled.get(1).operation).getSavedIntent().getStringExtra("content"));

		// Cancelling code 2 leaves only the code 1 alarm, which is why firing shows "Energy full".
		activity.cancelAlarm("2", "Daily gift", "Claim it");
		scheduled = shadowOf(alarms).getScheduledAlarms();
		assertEquals(1, scheduled.size());
		Notification shown = fire(scheduled.get(0));
		assertEquals("Energy full / Come back", text(shown));
		assertEquals(android.R.drawable.sym_def_app_icon, shown.icon);
		assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void repeatedCodeTakesTheNewText() throws Exception {
		// From Unity's thread: both calls are queued before either runs.
		Thread unity = new Thread(() -> {
			activity.setAlarm("30-7200", "11-12", "Hearts refilled-Chest ready", "Play now-Open it");
			// Reusing code 12 replaces that alarm, so firing it shows this call's text, not "Chest
			// ready".
			activity.setAlarm("600", "12", "Chest upgraded", "Two keys inside");
		});
		unity.start();
		unity.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Chest upgraded / Two keys inside", text(fire(shadowOf(alarms).getScheduledAlarms().get(1))));
	}

	@Test(expected = NumberFormatException.class)
	public void delayThatDoesNotParseThrows() {
		// A delay that is not a number fails parsing, and the exception reaches the caller.
		activity.setAlarm("soon", "1", "Energy full", "Come back");
	}

	@Test
	public void givesTheDefaultLocale() {
		Locale.setDefault(Locale.CHINA);
		assertEquals("zh", ArkPlugin.getLanguage());
		assertEquals("CN", ArkPlugin.getCountry());
	}

	@Test
	public void storesATestCrashAndTriesToSendIt() throws Exception {
		ArkPlugin.resumeCheckCrash(APP_ID);
		// resumeCheckCrash installs HockeyApp's handler off the main thread, so this waits until
		// the default handler is no longer ownHandler.
		assertTrue(eventually(() -> Thread.getDefaultUncaughtExceptionHandler() != ownHandler));
		try {
			ArkPlugin.testCrash();
			fail();
		} catch (RuntimeException crash) {
			assertEquals("this is crash", crash.getMessage());
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		}
		// The installed handler stores the crash as a .stacktrace file in the app's files
		// directory.
		assertEquals(1, activity.getFilesDir().list((dir, name) -> name.endsWith(".stacktrace")).length);

		// A second call finds the stored crash and tries to send it; with no network, "send crash
		// failed" is expected under the "Unity" tag.
		ArkPlugin.resumeCheckCrash(APP_ID);
		assertTrue(eventually(() -> ShadowLog.getLogsForTag("Unity").stream().anyMatch(log -> log.msg.equals("send crash failed"))));
	}

	@Test
	public void registersAndUnregistersUpdateChecks() throws Exception {
		// updateTask is a private static field of UpdateManager, read by reflection to see whether
		// an update check is registered.
		Field task = UpdateManager.class.getDeclaredField("updateTask");
		task.setAccessible(true);
		ArkPlugin.initHockey(APP_ID);
		assertNotNull(task.get(null));
		ArkPlugin.unregistHockey();
		assertNull(task.get(null));
		// An app id not in the expected form is rejected with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> ArkPlugin.initHockey("bad"));
	}
}
