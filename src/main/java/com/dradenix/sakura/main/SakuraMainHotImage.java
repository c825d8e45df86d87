/*
 * Image for a hot-spot card that loads the spot picture with Picasso. Once it has been given data,
 * a tap opens the spot's detail page and logs a click event. The click listener is attached only
 * in setData, so an image that was never bound does not react to taps.
 */
package com.dradenix.sakura.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.dradenix.http.sakura.entity.SakuraListContentInfo;
import com.dradenix.sakura.detail.SakuraDetailActivity;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.squareup.picasso.Picasso;

public class SakuraMainHotImage extends ImageView implements View.OnClickListener {

	private SakuraListContentInfo spotInfo;

	public SakuraMainHotImage(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public SakuraMainHotImage(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setData(SakuraListContentInfo data) {
		spotInfo = data;
		// The load is asynchronous; rebinding to another spot starts a new load into the same
		// view.
		Picasso.with(getContext())
				.load(data.spot_pic_url)
				.into(this);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		SakuraDetailActivity.startSakuraDetailActivity(spotInfo.spot_id, spotInfo.spot_type, getContext());
		EventManager.getInstance().onEvent(EVENT_TAG.SAKURA_HOT_LIST_CLICK);
	}

}
