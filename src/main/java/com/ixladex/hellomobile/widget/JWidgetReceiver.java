package com.ixladex.hellomobile.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.ixladex.hellomobile.util.HelloPrefs;
import com.ixladex.hellomobile.util.Logger;


public class JWidgetReceiver extends BroadcastReceiver {
	private static final String logTag = JWidgetReceiver.class.getSimpleName();

	public JWidgetReceiver() {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.d(logTag, "===JWidgetReceiver::onReceive() : " + action);

		// The redraw is sent only for package-added and boot, but the alarm step below runs for
		// every action.
		if(Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(action) ||
				Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(action) ) {
			Intent intentWidget = new Intent(context, HomeWidget_2x1.class);
			intentWidget.setAction(HomeWidgetHelper.ACTION_FORCE_REDRAW);
			context.sendBroadcast(intentWidget);

			Intent intentWidget_4x1 = new Intent(context, HomeWidget_4x1.class);
			intentWidget_4x1.setAction(HomeWidgetHelper.ACTION_FORCE_REDRAW);
			context.sendBroadcast(intentWidget_4x1);
		}

		int interval = getUpdateInterval() ;
		long hours = 0;
		switch (interval) {
			case 1: { // 6시간
				hours = 6;
				break;
			}
			case 2: { // 12시간
				hours = 12;
				break;
			}
			case 3: { // 1일
				hours = 24;
				break;
			}
			// 0 and any unknown code return before setAlarm; an alarm that is already set is left
			// as it is.
			case 0: //즉시
			default:
				return;
		}
		setAlarm(context, hours);
	}

	//alarm setting
	private void setAlarm(Context context, long hours) {
		Logger.info(logTag, "setAlarm to " + String.valueOf(hours) + " hours");
		AlarmManager alarmManger = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		
		long startTimeInMillis = SystemClock.elapsedRealtime() + 5 * 1000;
				
		Intent intent = new Intent(context, HomeWidget_2x1.class);
		intent.setAction(HomeWidgetHelper.ACTION_REFRESH_ALARM);
		
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 12345, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
		/*
		AlarmManager.ELAPSED_REALTIME: It will fire the pending intent using elapsed real time since your device was rebooted.
		AlarmManager.ELAPSED_REALTIME_WAKEUP: Wake up the phone if phone is asleep and fire the pending intent using elapsed real time since your device was rebooted.
		AlarmManager.RTC: It will fire the pending intent at specific time which you have specified.
		AlarmManager.RTC_WAKEUP : Wake up the phone if phone is asleep and fire the pending intent at specific time which you have specified.
		 */
		long longTimeInMillis= hours*60*60 * 1000;
		// Repeating elapsed-realtime alarm that wakes the device. The first shot is 5 s from now,
		// then it repeats every hours × 3,600,000 ms (6 → 21,600,000). Request code 12345 with
		// FLAG_UPDATE_CURRENT gives the same PendingIntent each time, so AlarmManager replaces the
		// earlier alarm instead of adding a second one.
		alarmManger.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, startTimeInMillis, longTimeInMillis, pendingIntent);				
	}

	//widget refresh 주기 설정값(0~3)을 리턴
	public int getUpdateInterval() {
		//0=즉시, 1=6시간, 2=12시간, 3=1일
		String value = HelloPrefs.get("update_interval");
		if(!TextUtils.isEmpty(value)) {
			int ret = Integer.parseInt(value);
			// An empty stored value, or one outside 0..3, reads as 0.
			if(ret>=0 && ret<=3)
				return ret;
		}
		return 0;
	}
}
