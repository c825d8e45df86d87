/*
 * Base activity that runs subclass setup hooks in a fixed order during onCreate. It also offers
 * static helpers that load an image from a URL into an ImageView through Picasso. The loadImage
 * overloads differ only in whether they resize the decoded image, report the outcome to a Picasso
 * Callback, and show a placeholder drawable while loading.
 */
package com.dradenix.mjappstore;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.dradenix.base.MJActivity;
import com.dradenix.titlebar.MJTitleBar;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public abstract class BaseFragmentActivity extends MJActivity {

	/**
	 * Public title bar field; nothing in this class assigns it.
	 */
	public MJTitleBar mTvTitle;

	public static void loadImage(final Context context, final ImageView imageView, final String url) {
		Picasso.with(context).load(url).into(imageView);
	}

	public static void loadImage(final Context context,
								 final ImageView imageView,
								 final String url,
								 final Callback listener) {
		Picasso.with(context).load(url).into(imageView, listener);
	}

	public static void loadImage(final Context context,
								 final ImageView imageView,
								 final String url,
								 final int width,
								 final int height) {
		// resize makes Picasso decode the image at width by height pixels before it is shown.
		RequestCreator creator = Picasso.with(context).load(url);
		creator.resize(width, height);
		creator.into(imageView);
	}

	public static void loadImage(final Context context,
								 final ImageView imageView,
								 final String url,
								 final int width,
								 final int height,
								 final Callback listener) {
		RequestCreator creator = Picasso.with(context).load(url);
		creator.resize(width, height);
		creator.into(imageView, listener);
	}

	public static void loadImage(final Context context,
								 final ImageView imageView,
								 final String url,
								 Drawable defaultImg,
								 final int width,
								 final int height,
								 final Callback listener) {
		RequestCreator creator = Picasso.with(context).load(url);
		// The placeholder stays in the ImageView until the load finishes.
		creator.placeholder(defaultImg);
		creator.resize(width, height);
		creator.into(imageView, listener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hooks run in the order title bar, custom views, views, listeners, data, so each later
		// hook runs after the earlier ones have set up what they create. initCustomViews does
		// nothing unless overridden.
		initTitleBar();
		initCustomViews();
		initView();
		initListener();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	protected abstract void initView();

	protected abstract void initData();

	protected abstract void initTitleBar();

	protected void initCustomViews() {
	}

	protected abstract void initListener();
}
