/*
 * Shows or hides an operation-event banner image in the daily-detail scroll view and wires its
 * click to the event's link. bind must run first because it stores the banner view that
 * updateBanner uses; updateBanner can then be called again with a new event.
 */
package com.dradenix.mjweather.dailydetail.presenter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dradenix.mjweather.R;
import com.dradenix.mjweather.dailydetail.ObservableScrollView;
import com.dradenix.opevent.model.OperationEvent;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.webview.EventJumpTool;
import com.squareup.picasso.Picasso;

public class RedLeavesControl {

	private ImageView banner ;

	public void bind(final OperationEvent operationEvent, final ObservableScrollView scrollView){
		banner = (ImageView) scrollView.findViewById(R.id.red_leaves_daily_banner);

		updateBanner(operationEvent);
	}
	public void updateBanner(final OperationEvent operationEvent) {
		// The banner is shown only when there is an event with both a picture path and a link
		// parameter. Picasso loads the picture asynchronously, and a show statistic is sent on
		// every call that makes the banner visible.
		if (operationEvent == null || TextUtils.isEmpty(operationEvent.picturePath) || TextUtils.isEmpty(operationEvent.linkParam)) {
			banner.setVisibility(View.GONE);
		} else {
			banner.setVisibility(View.VISIBLE);
			Picasso.with(banner.getContext()).load(operationEvent.picturePath).into(banner);
			EventManager.getInstance().onEvent(EVENT_TAG.DAILY_BANNER_SHOW, String.valueOf(operationEvent.entranceId));
			banner.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A click opens the event's link through EventJumpTool and then records a
					// click statistic keyed by the entrance id.
					EventJumpTool.dispatchEvent(operationEvent.linkType, operationEvent.linkSubType, operationEvent.linkParam);

					//统计

					EventManager.getInstance().onEvent(EVENT_TAG.DAILY_BANNER_CLICK, String.valueOf(operationEvent.entranceId));
				}
			});
		}
	}
}
