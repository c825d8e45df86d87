/*
 * Shows the settings-screen dialog for when there is no newer version, and reports each display
 * and click to EventManager. It builds a market intent whose id comes from
 * MJProperty.getDeviceKey(). It then asks the package manager whether any activity can handle that
 * intent. If one can, a two-button dialog offers to open the store. If none can, a one-button OK
 * alert is shown instead. UpgradeBetaInSettingCenter posts a new instance on the Bus when the
 * remote version is not newer.
 */
package com.dradenix.appupdate;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.dradenix.common.MJProperty;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.statistics.EventParams;
import com.dradenix.tool.AppDelegate;

import java.util.List;

public class SettingNoUpgradeEvent {

	/**
	 * A null or empty list from queryIntentActivities counts as "no store app", so only the plain
	 * alert is shown; the marketIntent built here is reused by the positive button of the score
	 * dialog.
	 */
	public void showNoUpgradeDialog(Activity context) {
		Intent marketIntent = new Intent(Intent.ACTION_VIEW);
		marketIntent.setData(Uri.parse("market://details?id=" + MJProperty.getDeviceKey()));
		PackageManager pm = AppDelegate.getAppContext().getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(marketIntent, 0);
		boolean isMarketAvailable = false;
		if (null != activities && !activities.isEmpty()) {
			isMarketAvailable = true;
		}
		if (isMarketAvailable) {
			showGiveScoreDialog(context, marketIntent);
		} else {
			showOkAlert(context);
		}
	}

	/**
	 * The show event is reported with "0" here and with "1" from showGiveScoreDialog, so the two
	 * dialog variants can be told apart.
	 */
	private void showOkAlert(Activity context) {
		MJDialogDefaultControl.Builder normalDialog = new MJDialogDefaultControl.Builder(context);
		normalDialog.setTitleRes(R.string.alert_info);
		normalDialog.setMessageRes(R.string.is_now);
		normalDialog.setPositiveTextRes(R.string.ok);
		normalDialog.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {

			@Override
			public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
				// Property "1" marks an OK press on this alert; the store button of the other
				// dialog sends "2" under the same tag.
				EventManager.getInstance().onEvent(EVENT_TAG.UPDATE_NO_SET_ALERT_CLICK, "1", EventParams.getProperty("1"));
			}
		});
		normalDialog.show();
		EventManager.getInstance().notifyEvent(EVENT_TAG.UPDATE_NO_SET_ALERT_SHOW, "0");
	}

	/**
	 * The positive button opens the store through a chooser and the negative button only reports a
	 * click; the show event is sent right after show(), not when the user acts.
	 */
	private void showGiveScoreDialog(Activity context, Intent marketIntent) {
		MJDialogDefaultControl.Builder normalDialog = new MJDialogDefaultControl.Builder(context);
		normalDialog.setTitleRes(R.string.alert_info);
		normalDialog.setMessageRes(R.string.is_now);
		normalDialog.setPositiveTextRes(R.string.give_score);
		normalDialog.setNegativeTextRes(R.string.close);
		normalDialog.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {

			@Override
			public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
				// 因为此处需要启动Market
				Intent intent = Intent.createChooser(marketIntent, "");
				// startActivity is called on the application context rather than an Activity, and
				// Android requires FLAG_ACTIVITY_NEW_TASK in that case.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				AppDelegate.getAppContext().startActivity(intent);
				EventManager.getInstance().onEvent(EVENT_TAG.UPDATE_NO_SET_ALERT_CLICK, "1", EventParams.getProperty("2"));
			}
		});
		normalDialog.setNegativeCallback(new MJDialogDefaultControl.SingleButtonCallback() {

			@Override
			public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
				// Close is reported through notifyEvent with value "0" and no property, unlike the
				// positive button's onEvent call.
				EventManager.getInstance().notifyEvent(EVENT_TAG.UPDATE_NO_SET_ALERT_CLICK, "0");
			}
		});
		normalDialog.show();
		EventManager.getInstance().notifyEvent(EVENT_TAG.UPDATE_NO_SET_ALERT_SHOW, "1");
	}
}
