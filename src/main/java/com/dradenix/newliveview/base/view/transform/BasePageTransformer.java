/*
 * Base for ViewPager page transformers. Each transformPage call first runs the wrapped
 * pageTransformer, if it is not null, and then the subclass's applyTransform, so the subclass's
 * settings win wherever both set the same property.
 */
package com.dradenix.newliveview.base.view.transform;

import android.annotation.TargetApi;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public abstract class BasePageTransformer implements ViewPager.PageTransformer {

	protected ViewPager.PageTransformer pageTransformer = NonPageTransformer.instance;

	@Override
	@TargetApi(11)
	public void transformPage(View view, float position) {
		if (pageTransformer != null) {
			pageTransformer.transformPage(view, position);
		}
		applyTransform(view, position);
	}

	protected abstract void applyTransform(View view, float position);
}
