/*
 * Serves as a Picasso Target that shows the loaded bitmap as its background and reports ad image
 * timing to AdStatistics, as PicassoButton does. It also keeps the bitmap's height-to-width ratio,
 * so later measuring derives its height from its measured width. Setting a background resource
 * clears the ratio and returns to normal measuring.
 */
package com.dradenix.mjweather.weather.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dradenix.mjad.statistics.AdStatistics;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class PicassoLinearLayout extends LinearLayout implements Target
{
	/**
	 * A value of 0 means no ratio applies. It is set from each loaded bitmap and cleared by
	 * setBackgroundResource.
	 */
	protected float aspectRatio;
	private int adPosition = -1;
	private String adId;

	public PicassoLinearLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public PicassoLinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void onPrepareLoad(Drawable placeHolderDrawable)
	{
		if (!TextUtils.isEmpty(adId) && adPosition != -1)
		{
			AdStatistics.getInstance().setShowTypeThree(adId, adPosition);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
	{
		setBackgroundDrawable(new BitmapDrawable(getContext().getResources(), bitmap));
		// For example, a 400x100 bitmap gives 0.25. requestLayout then makes onMeasure apply the
		// ratio.
		aspectRatio = bitmap.getHeight() / (float) bitmap.getWidth();
		requestLayout();
		if (!TextUtils.isEmpty(adId) && adPosition != -1)
		{
			AdStatistics.getInstance().endImgRequest(adId, adPosition, System.currentTimeMillis());
		}
	}

	@Override
	public void onBitmapFailed(Drawable errorDrawable)
	{
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (aspectRatio != 0)
		{
			int width = getMeasuredWidth();
			// The width comes from the normal measure pass and only the height is replaced. With
			// width 1080 and ratio 0.25, the height becomes 270, whatever heightMeasureSpec
			// allowed.
			int height = (int) (width * aspectRatio);
			setMeasuredDimension(width, height);
		}
	}

	@Override
	public void setBackgroundResource(int resid)
	{
		super.setBackgroundResource(resid);
		// A resource background has no bitmap ratio, so measuring falls back to the standard
		// LinearLayout result.
		aspectRatio = 0;
	}
}
