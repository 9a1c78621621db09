// Stand-in for an outside SDK class that can't be had: show() only logs.
package jdjt.zrhp.qect;

import android.app.Activity;
import android.util.Log;

public class dk {
	public static void show(Activity activity) {
		Log.i("dk", "show " + activity.getClass().getName());
	}
}
