/*
 * Watches a content URI for weather changes and, after a quiet period, refreshes the widget face
 * layer and the notification when the changed city is the current one. onChange only queues a
 * delayed message on a private handler, and the handler later reads the city id from the URI. Both
 * sides share the message code 11, so a burst of changes collapses into one run with the last URI.
 */
package com.dradenix.appwidget.core;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;

import java.lang.reflect.Method;
import java.util.List;

public class WidgetWeatherObserver extends ContentObserver {

	private Handler delayHandler;

	public WidgetWeatherObserver(Handler handler) {
		super(handler);
		// Uses the constructing thread's looper if it has one, else the main looper, so the
		// delayed messages land on a thread that processes them.
		Looper looper = Looper.myLooper();
		if (looper == null) {
			looper = Looper.getMainLooper();
		}
		delayHandler = new DelayHandler(looper);
	}

	protected void updateNotify() {
		try {
			Class<?> serviceClass = Class.forName("com.dradenix.notify.NotifyService");
			Method startMethod = serviceClass.getMethod("startNotify", Context.class);
			// Invoking with a null target works only for a static method; any reflection failure,
			// including an absent class, is caught and logged.
			startMethod.invoke(null, AppDelegate.getAppContext());
		} catch (Exception e) {
			MJLogger.logException("updateNotify", e);
		}
	}

	@Override
	public void onChange(boolean selfChange, Uri uri) {
		super.onChange(selfChange, uri);
		// 延迟2秒发消息,期间重复的变化只处理最后一次
		delayHandler.removeMessages(11);
		Message msg = delayHandler.obtainMessage(11);
		msg.obj = uri;
		delayHandler.sendMessageDelayed(msg, 2000);
	}

	private class DelayHandler extends Handler {
		public DelayHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == 11) {
				try {
					Uri uri = (Uri) msg.obj;
					if (uri != null) {
						List<String> segments = uri.getPathSegments();
						if (segments != null && segments.size() > 1) {
							// The id is the second path segment: for a path like /a/101 it is 101,
							// and a non-numeric segment is logged.
							int cityId = Integer.parseInt(uri.getPathSegments().get(1));
							AreaInfo currentCity = MJAreaManager.getCurrentArea();
							if (currentCity != null && (cityId == currentCity.cityId || currentCity.isLocation && cityId == AreaInfo.getCacheKey(-1, true))) {
								MJWidgetManager.getInstance().updateLayer(AppDelegate.getAppContext(), ELayer.FACE);
								updateNotify();
							}
						}
					}
				} catch (NumberFormatException e) {
					MJLogger.logException("WidgetWeatherObserver", e);
				}
			}
		}
	}
}
