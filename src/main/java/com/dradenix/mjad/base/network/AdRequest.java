/*
 * Base for ad requests: callers invoke request(), which runs the subclass's performRequest only
 * when DeviceTool reports a network and both INTERNET and ACCESS_NETWORK_STATE are granted, and
 * otherwise reports NONET to the callback. The constructors fill the protected fields (context,
 * position, feed intervals, timestamps, offset) that subclasses read while building and sending
 * the request.
 */
package com.dradenix.mjad.base.network;

import android.Manifest;
import android.content.Context;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.common.data.FeedInterval;
import com.dradenix.mjad.enumdata.ERROR_CODE;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.permission.EasyPermissions;

import java.util.List;

public abstract class AdRequest<T extends AdRequestCallback> {
	private static final String[] permissions = new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE};
	protected AdCommonInterface.AdRequest.Builder builder;
	protected Context context;
	protected AdCommonInterface.AdPosition position;
	protected List<AdCommonInterface.AdPosition> positions;
	protected List<FeedInterval> feedIntervals;
	protected List<Long> timestamps;
	/**
	 * Stays -1 unless the five-argument constructor supplies minOffset.
	 */
	protected int offset = -1;

	public AdRequest(Context context, AdCommonInterface.AdPosition position) {
		this.context = context;
		this.position = position;
		initBuilder();
	}

	private void initBuilder() {
		builder = AdCommonInterface.AdRequest.newBuilder();
	}

	/**
	 * The permission and network check runs on every call, so a request made while offline fails
	 * at once with NONET instead of reaching performRequest.
	 */
	public void request(T callback) {
		if (DeviceTool.isNetworkAvailable() && EasyPermissions.hasPermissions(context, permissions)) {
			performRequest(callback);
		} else {
			// Reported through onRequestError, so the callback's once-only guard and main-looper
			// delivery still apply.
			callback.onRequestError(ERROR_CODE.NONET);
		}
	}

	protected abstract void performRequest(T callback);

	/**
	 * Unlike the two-argument constructor, this one and the next do not call initBuilder, so
	 * builder stays null for these instances.
	 */
	public AdRequest(Context context, AdCommonInterface.AdPosition position, List<FeedInterval> feedIntervals, List<Long> timesamps) {
		this.context = context;
		this.position = position;
		this.feedIntervals = feedIntervals;
		this.timestamps = timesamps;
	}


	public AdRequest(Context context, AdCommonInterface.AdPosition position, List<FeedInterval> feedIntervals, int minOffset, List<Long> timesamps) {
		this.context = context;
		this.position = position;
		this.feedIntervals = feedIntervals;
		this.offset = minOffset;
		this.timestamps = timesamps;
	}


	public AdRequest(Context context) {
		this.context = context;
		initBuilder();
	}
}
