/*
 * Page transformer that only sets the page's horizontal scale to 0.999; its shared instance is the
 * default inner transformer of BasePageTransformer.
 */
package com.dradenix.newliveview.base.view.transform;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class NonPageTransformer implements ViewPager.PageTransformer {

	public final static ViewPager.PageTransformer instance = new NonPageTransformer();

	@Override
	public void transformPage(View view, float position) {
		view.setScaleX(0.999f);

	}
}
