/*
 * A thin controller that forwards lifecycle and permission callbacks to a TableScreenFragment, and
 * on each resume decides which first-run step that fragment shows.
 */
package com.dradenix.mjweather;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.preferences.CtaPrefer;
import com.garvenia.area.AreaManagePrefer;

import java.util.List;

public class TableScreenFragmentControl {

	private final TableScreenFragment tableScreenFragment;

	public TableScreenFragmentControl(TableScreenFragment screenFragment) {
		CtaPrefer.getInstance();
		tableScreenFragment = screenFragment;
	}

	/**
	 * Runs on every resume. A hide-forever value of 0 shows the permission layer, in landscape
	 * only when the activity exists and is in landscape, otherwise in portrait. With any other
	 * value, the splash is scheduled if the agreement tutorial was already shown, and the
	 * agreement dialog is shown if not.
	 */
	private void updateLayout() {
		if (tableScreenFragment.getActivity() != null) {
			DeviceTool.setTranslucentStatusBar(tableScreenFragment.getActivity().getWindow());
		}
		//未打开过弹窗
		if (AreaManagePrefer.getInstance().getHideFirstRunPermissionDialogForever() == 0) {
			if (tableScreenFragment.getActivity() != null
					&& tableScreenFragment.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				tableScreenFragment.showLandscapePermissionLayer();
			} else {
				tableScreenFragment.showPortraitPermissionLayer();
			}
		} else {
			if (new DefaultPrefer().isTutorialAgreeShown()) {
				tableScreenFragment.scheduleSplashShow();
			} else {
				tableScreenFragment.showAgreementDialog(false);
			}
		}
	}

	public void dispatchCreate(Bundle savedInstanceState) {
		tableScreenFragment.reportSplashShowType(savedInstanceState);
	}

	public View createView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		return tableScreenFragment.createSplashView(layoutInflater, container, savedInstanceState);
	}

	public void onPermissionsGranted(int req, List<String> perms) {
		tableScreenFragment.handlePermissionsGranted(req, perms);
	}

	public void onPermissionsDenied(int req, List<String> perms) {
		tableScreenFragment.handlePermissionsDenied(req, perms);
	}


	/**
	 * Forwards the flag to handleSplashFinish; refreshContent below maps to handleSplashTimeout in
	 * the same way.
	 */
	public void setUserVisible(boolean visible) {
		tableScreenFragment.handleSplashFinish(visible);
	}

	public void refreshContent() {
		tableScreenFragment.handleSplashTimeout();
	}

	public void onResume() {
		updateLayout();
	}
}
