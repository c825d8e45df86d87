/*
 * Gives each widget layout a link to the provider class that owns it and sets up its tap intents
 * while it is built. The provider class is later used by AWUpdateStrategy.updateWidget to target
 * the placed widgets. Pending intents are created through a shared factory.
 */
package com.dradenix.appwidget.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.dradenix.appwidget.intent.MJAppWidgetPendingIntentFactory;

/**
 * 桌面"点击"回调抽象，只需要你指定点击不同位置时intent的样式即可
 */
public abstract class MJRemoteViews extends RemoteViews {

	private Class<? extends MJAppWidgetProvider> mAWProvider;

	public MJRemoteViews(Context context, int layoutId, Class<? extends MJAppWidgetProvider> provider) {
		super(context.getPackageName(), layoutId);
		mAWProvider = provider;
		// setHotspotAction runs inside the superclass constructor. Field initializers of a
		// subclass have not run yet at that point, so the method must not depend on them.
		setHotspotAction(context);
	}

	protected PendingIntent getSupportPendingIntent(Context context, int requestCode, Intent intent, int flags) {
		return MJAppWidgetPendingIntentFactory.createPendingIntent(context, requestCode, intent, flags);
	}

	public abstract void setHotspotAction(Context context);

	public Class<? extends MJAppWidgetProvider> getProviderClz() {
		return mAWProvider;
	}
}
