/*
 * Tracks whether the app is in front by counting activity lifecycle callbacks in
 * ActivityLifePrefer, and keeps MJActivityStack in step with created and destroyed activities.
 * Start and stop counts decide the transitions. When stops catch up with starts, the app is marked
 * background, the time since it came to the front is reported to EventManager, and
 * AppIntoBackground(true) is posted on the Bus. The next start that pushes starts past stops,
 * while the app is marked background, reverses this. Resume and pause counts answer isForeground
 * on their own.
 */
package com.dradenix.base;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.RequiresApi;

import com.dradenix.base.event.AppIntoBackground;
import com.dradenix.bus.Bus;
import com.dradenix.preferences.ActivityLifePrefer;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.log.MJLogger;

/**
 * The annotation matches ActivityLifecycleCallbacks, which Android added in API level 14.
 */
@RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class MJLifecycleHandler implements Application.ActivityLifecycleCallbacks {
	private ActivityLifePrefer prefer;


	/**
	 * Fetches the ActivityLifePrefer instance on first use and caches it, so every counter read
	 * and write goes through the same object.
	 */
	private ActivityLifePrefer getPrefer() {
		if (prefer == null) {
			prefer = ActivityLifePrefer.getInstance();
		}
		return prefer;
	}

	/**
	 * 程序进入后台，应用使用时间统计
	 */
	private void onApp2Background() {
		MJLogger.info("MJLifecycleHandler", "MJLifecycleHandler onApp2Background ");
		// onApp2Foreground sets this entry time. Zero means none was recorded, so -1 is reported
		// instead of a duration. The time is cleared after use, so a second background transition
		// with no foreground one between reports -1.
		long intoAppTime = getPrefer().getIntoAppTime();
		if (intoAppTime != 0) {
			long stepInfo = System.currentTimeMillis() - intoAppTime;
			EventManager.getInstance().onEventWithValue(EVENT_TAG.START_UP_TIME, "", stepInfo);
			getPrefer().setIntoAppTime(0);
			MJLogger.info("MJLifecycleHandler", "in time" + intoAppTime + ", use time:" + stepInfo);
		} else {
			EventManager.getInstance().onEventWithValue(EVENT_TAG.START_UP_TIME, "", -1L);
			MJLogger.info("MJLifecycleHandler", "in time" + intoAppTime + ", use time:" + -1L);
		}
		Bus.getInstance().post(new AppIntoBackground(true));
		MJLogger.flush();
	}

	/**
	 * 程序进入前台
	 */
	private void onApp2Foreground() {
		MJLogger.info("MJLifecycleHandler", "MJLifecycleHandler onApp2Foreground ");
		getPrefer().setIntoAppTime(System.currentTimeMillis());
		Bus.getInstance().post(new AppIntoBackground(false));
	}

	public boolean isForeground() {
		// True while more activities have resumed than paused, so an activity that is started but
		// paused does not count.
		return getPrefer().getResumeCount() > getPrefer().getPauseCount();
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		MJLogger.info("MJLifecycleHandler", "ActivityCreated : " + activity.getLocalClassName());
		MJActivityStack.getInstance().addActivity(activity);
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		MJLogger.info("MJLifecycleHandler", "ActivityDestroyed : " + activity.getLocalClassName());
		MJActivityStack.getInstance().removeActivity(activity);
	}

	@Override
	public void onActivityPaused(Activity activity) {
		MJLogger.info("MJLifecycleHandler", "ActivityPaused : " + activity.getLocalClassName());
		int pauseCount = getPrefer().getPauseCount();
		getPrefer().setPauseCount(pauseCount + 1);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		MJLogger.info("MJLifecycleHandler", "ActivityResumed : " + activity.getLocalClassName());
		int resumeCount = getPrefer().getResumeCount();
		getPrefer().setResumeCount(resumeCount + 1);
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onActivityStarted(Activity activity) {
		int startCount = getPrefer().getStartCount();
		startCount++;
		getPrefer().setStartCount(startCount);
		MJLogger.info("MJLifecycleHandler", "ActivityStarted : " + activity.getLocalClassName()
				+ ", start:" + startCount + ", stop:" + getPrefer().getStopCount());
		// Example: going from activity A to B starts B before A stops, so starts stay ahead and
		// nothing fires. After the last one stops, the next start makes starts exceed stops and,
		// with the background flag set, brings the app to the front.
		if (getPrefer().isAppBackground() && startCount > getPrefer().getStopCount()) { // 后台切换前台
			getPrefer().setAppBackground(false);
			onApp2Foreground();
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		int stopCount = getPrefer().getStopCount();
		stopCount++;
		getPrefer().setStopCount(stopCount);
		MJLogger.info("MJLifecycleHandler", "ActivityStopped : " + activity.getLocalClassName()
				+ ", start:" + getPrefer().getStartCount() + ", stop:" + stopCount);
		// Uses >= so a stop that brings the counts level, for example start 3 and stop 3, marks
		// the app as backgrounded, unless the activity is being recreated for a configuration change.
		if (stopCount >= getPrefer().getStartCount() && !activity.isChangingConfigurations()) {// 前台切换后台
			// The flag is set here so that only the next start that outruns the stops reports a
			// return to the front.
			getPrefer().setAppBackground(true);
			onApp2Background();
		}

	}
}
