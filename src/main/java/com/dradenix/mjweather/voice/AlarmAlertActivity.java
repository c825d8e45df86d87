package com.dradenix.mjweather.voice;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dradenix.tool.log.MJLogger;

@SuppressLint("NewApi")
public class AlarmAlertActivity extends AlarmAlertFullScreenActivity {
	private static final String TAG = "AlarmAlertActivity";
	private static final int KEYGUARD_LIMIT = 5;

	private int retryCount;
	private final Handler screenOffHandler = new Handler() {
		@Override public void handleMessage(Message msg) {
			handleScreenOff((KeyguardManager) msg.obj);
		}
	};

	private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
		@Override public void onReceive(final Context context, final Intent intent) {
			KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
			handleScreenOff(km);
		}
	};

	private void handleScreenOff(KeyguardManager km) {
		// Each call to allowKeyguardRetry counts one check, so a pass that goes on into this
		// branch uses up one of the five allowed checks.
		if (!km.inKeyguardRestrictedInputMode() && retryCount < KEYGUARD_LIMIT) {
			// The keyguard is not up yet, check again a bit later.
			MJLogger.i(TAG, "handleScreenOff not inKeyguardRestrictedInputMode");
			if (allowKeyguardRetry()) {
				// The message has what = 0, which is the code onDestroy removes, and carries the
				// KeyguardManager that handleMessage casts back.
				screenOffHandler.sendMessageDelayed(
					screenOffHandler.obtainMessage(0, km),
					500);
			}
		} else {
			// The keyguard is up or we gave up waiting: bring up the full screen alarm.
			MJLogger.i(TAG, "handleScreenOff inKeyguardRestrictedInputMode or retry count over");
			Intent i = new Intent(this, AlarmAlertFullScreenActivity.class);
			// The extra key must match the one AlarmAlertFullScreenActivity.onCreate reads.
			i.putExtra("intent.extra.alarm", alarmData);
			i.putExtra("screen_off", true);
			startActivity(i);
			finish();
		}
	}

	/**
	 * Counts one more check of the keyguard state. Should we give up trying?
	 *
	 * @return true if we should keep trying.
	 */
	private boolean allowKeyguardRetry() {
		// The post-increment compares the old value, so counts 0 to 4 return true: five checks are
		// allowed in total.
		if (retryCount++ >= KEYGUARD_LIMIT) {
			MJLogger.i(TAG, "Tried to read keyguard status too many times, bailing...");
			return false;
		}
		return true;
	}

	@Override protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		MJLogger.i(TAG, "AlarmAlertActivity onCreate");
		// This is paired with unregisterReceiver in onDestroy.
		registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		setFinishOnTouchOutside(false);
	}

	@Override public void onDestroy() {
		super.onDestroy();
		MJLogger.i(TAG, "AlarmAlertActivity onDestroy");
		unregisterReceiver(screenOffReceiver);
		screenOffHandler.removeMessages(0);
	}

}
