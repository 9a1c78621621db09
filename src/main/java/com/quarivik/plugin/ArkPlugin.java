/*
 * Static helpers for a Unity game: they report the default locale's language and country and
 * register crash reporting and update checks against UnityPlayer.currentActivity, which must exist
 * before the register calls.
 */
package com.quarivik.plugin;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Locale;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;
import net.hockeyapp.android.UpdateManager;

public class ArkPlugin extends Activity {

	/**
	 * Returns the default locale's language code, such as "en"; getCountry gives an empty string
	 * for a locale with no country.
	 */
	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static String getCountry() {
		return Locale.getDefault().getCountry();
	}

	/*
	 * 检测Crash
	 */
	public static void resumeCheckCrash(String appid) {

		// Crash reports are uploaded without asking, and only the result is logged.
		CrashManager.register(UnityPlayer.currentActivity, appid,
				new CrashManagerListener() {
					public boolean shouldAutoUploadCrashes() {
						return true;
					}

					// 上传Crash日志时的回调函数动作
					public void onCrashesSent() {
						Log.i("Unity", "send crash log");
					}

					// 尝试上传日志失败的回调函数动作
					public void onCrashesNotSent() {
						Log.i("Unity", "send crash failed");
					}
				});

	}

	/*
	 * 解绑Crash
	 */
	public static void unregistHockey() {
		UpdateManager.unregister();
	}


	// 测试Crash
	public static void testCrash() {
		throw new RuntimeException("this is crash");
	}

	/*
	 * 初始化HockeyCrash
	 */
	public static void initHockey(String appid) {
		UpdateManager.register(UnityPlayer.currentActivity, appid);
	}
}
