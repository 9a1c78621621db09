/*
 * Schedules and cancels local alarms for a Unity game. setAlarm and cancelAlarm take parallel
 * dash-separated strings and split them on the UI thread. For each index they build a broadcast
 * PendingIntent aimed at AlertReceiver, carrying title and content extras. Alarms are keyed by
 * their integer request code, so cancelAlarm must be given the codes that were used with setAlarm.
 * onCreate must run first because both methods pass mInstance as the Context.
 */
package com.bb.plugin;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

import java.util.Date;

import jdjt.zrhp.qect.dk;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class MainActivity extends UnityPlayerActivity {
	private static Context mContext;
	public static MainActivity mInstance = null;
	
	/**
	 * These fields hold the raw dash-separated strings from the latest setAlarm or cancelAlarm
	 * call. cancelAlarm leaves mDelaySeconds as it was.
	 */
	public String mDelaySeconds;
	public String mNotifyTitle;
	public String mNotifyContent;
	public String mNotifyRequestCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dk.show(this);
		// The runnables in setAlarm and cancelAlarm use this instance as their Context.
		mInstance = this;
	}
	
	// 设置本地闹钟
	public void setAlarm(String delay_seconds, String request_codes, String titles, String contents) {
		mDelaySeconds = delay_seconds;
		mNotifyTitle = titles;
		mNotifyContent = contents;
		mNotifyRequestCode = request_codes;
		runOnUiThread(new Runnable() {
            public void run() {
            	// Element i of every list forms one alarm, so the other three lists need at least
            	// as many entries as delay_list. A title or content that contains a dash is split
            	// as well.
            	String[] delay_list = delay_seconds.split("-");
            	String[] request_code_list = request_codes.split("-");
            	String[] title_list = titles.split("-");
            	String[] content_list = contents.split("-");
            	
            	for (int i = 0; i < delay_list.length; i ++) {
            		// Integer.parseInt throws NumberFormatException on a non-numeric entry, which
            		// stops the loop with the earlier alarms already set.
            		int delay = Integer.parseInt(delay_list[i]);
            		int request_code = Integer.parseInt(request_code_list[i]);
            		String title = title_list[i];
            		String content = content_list[i];
            		//设置一个delay秒后的时间
            		Date t = new Date();
            		// The long literal keeps the multiplication from overflowing int: a delay of
            		// 3600 gives 3,600,000 ms after now.
            		t.setTime(System.currentTimeMillis() + delay * 1000L);
            		//创建一个开启定时器的Intent对象，由AlertReceiver接收
            		Intent alertIntent = new Intent(mInstance, AlertReceiver.class);
            		// FLAG_UPDATE_CURRENT: a repeated request code reschedules its alarm and
            		// replaces its title and content with the new ones.
            		alertIntent.putExtra("title", title);
        			alertIntent.putExtra("content", content);
            		//创建AlarmManager对象，AlarmManager为系统的定时器，需要使用Context.getSystemService获得
            		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
            		
        			//设定定时器将在delay秒后发出通知，后面的alertIntent就是传递的这个意图
            		PendingIntent pAlertIntent = PendingIntent.getBroadcast(mInstance, request_code, alertIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            		//到时间后把alertIntent广播出去
            		am.set(AlarmManager.RTC_WAKEUP, t.getTime(), pAlertIntent);
            	}
            	
            }
		});         
    }
	
	//取消闹钟接口
	//输入：request_codes  通知请求码
	//		titles		   通知标题
	//		其他参数包含的信息需与setAlarm的参数信息一致
	//返回：无
	public void cancelAlarm(String request_codes, String titles, String contents) {
		mNotifyTitle = titles;
		mNotifyContent = contents;
		mNotifyRequestCode = request_codes;
		
		runOnUiThread(new Runnable() {
            public void run() {
            	
	            	String[] request_code_list = request_codes.split("-");
	            	String[] title_list = titles.split("-");
	            	String[] content_list = contents.split("-");
	            
	            	for(int i=0;i<request_code_list.length;i++){
		            	int request_code = Integer.parseInt(request_code_list[i]);
		        		String title = title_list[i];
		        		String content = content_list[i];
		            	//创建与setAlarm相同的Intent对象，才能匹配到已设置的定时器
		            	Intent intent = new Intent(mInstance, AlertReceiver.class);
		        		intent.putExtra("title", title);
		        		intent.putExtra("content", content);
		        		
		            	// Intent extras are not part of PendingIntent matching, so an alarm is
		            	// found by its request code and AlertReceiver target alone. The titles and
		            	// contents only need enough entries to index.
		            	PendingIntent sender = PendingIntent.getBroadcast(mInstance, request_code, intent, 0);
		
		            	//创建AlarmManager对象，AlarmManager为系统的定时器，需要使用Context.getSystemService获得
		            	AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		            	am.cancel(sender);
	            	}
            	
           }
		}); 
	}
	
}
