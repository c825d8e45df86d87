package com.dradenix.imageview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Only the XML-inflation constructors exist, so this view must be created with an AttributeSet.
 */
public class TabImageView extends ImageView {

	public TabImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
    public void invalidateDrawable(Drawable drawable) {
		// For this view's own drawable (e.g. an AnimationDrawable), only this view is redrawn.
		if (drawable == this.getDrawable()) {
			invalidate();
		} else {
			super.invalidateDrawable(drawable);
		}
    }
	public TabImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
