/*
 * Shows a swipeable full-screen view of the review photos whose paths arrive as intent extras: the
 * count under "tolnum", a one-based start position under "curnum", and paths under "photo0"
 * onward. initView builds the adapter and title bar, then initData reads the extras into
 * photoPaths, attaches the adapter and jumps to the start page. The page listener keeps the title
 * in the form "current/total".
 */
package com.dradenix.mjweather.me.comment;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dradenix.base.MJActivity;
import com.dradenix.mjweather.R;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;
import java.util.List;

public class ShopCommentPhotoActivity extends MJActivity implements View.OnClickListener {
	private List<String>			photoPaths;
	private int						totalCount;
	private int						currentIndex;
	private ViewPager				viewPager;
	private ViewPhotosAdapter		photoAdapter;
	private ImageView				imageView;
	private MJTitleBar 				titleBar;
	private long					lastClickTime;
	private boolean isClickAllowed() {
		if (Math.abs(System.currentTimeMillis() - lastClickTime) > 500L) {
			lastClickTime = System.currentTimeMillis();
			return true;
		}
		return false;

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout();
		initView();
		// initView must precede initData, which attaches photoAdapter and sets titleBar.
		initExtras();
		setListeners();
		initData();
	}
	protected void setContentLayout() {
		setContentView(R.layout.shop_comment_view_photos_activity);
	}
	protected void initData() {
		photoPaths = new ArrayList<String>();
		// Requires the launching intent to carry extras.
		totalCount = getIntent().getExtras().getInt("tolnum");
		currentIndex = getIntent().getExtras().getInt("curnum");
		MJLogger.info("OUTPUT", totalCount + "");
		for(int i =0;i < totalCount;i++){
			photoPaths.add(getIntent().getExtras().getString("photo"+ i));
		}
		titleBar.setTitleText(currentIndex + "/" + totalCount);
		viewPager.setAdapter(photoAdapter);
		// "curnum" is one-based, so curnum 3 opens page index 2.
		viewPager.setCurrentItem(currentIndex - 1);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	protected void initView() {
		viewPager = (ViewPager) findViewById(R.id.vp_mall_view_photos);
		photoAdapter = new ViewPhotosAdapter(this);
		titleBar = (MJTitleBar) findViewById(R.id.photo_title);
	}
	protected void initExtras() {
	}
	@Override
	public void onClick(View v) {
		if(!isClickAllowed()){
			return;
		}
		switch (v.getId()) {

		default:
			break;
		}
	}

	protected void setListeners() {
		// imageView is never assigned a view
		if (imageView != null) {
			imageView.setOnClickListener(this);
		}
	}
	/**
	 * Each page is a new ImageView decoding the whole file at that position; decode exceptions and
	 * OutOfMemoryError are logged and the page stays blank.
	 */
	class ViewPhotosAdapter extends PagerAdapter {
		private final Context	appContext;

		public ViewPhotosAdapter(Context context) {
			appContext = context.getApplicationContext();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return photoPaths.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final ImageView iv = new ImageView(appContext);
			try{
				iv.setImageBitmap(BitmapFactory.decodeFile(photoPaths.get(position)));
			}catch(Exception e){
				MJLogger.e("ShopCommentPhotoActivit", e);
			}catch (OutOfMemoryError e) {
				MJLogger.e("ShopCommentPhotoActivit", e);
			}
			container.addView(iv, 0);
			return iv;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page after a data change.
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int position) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Converts the zero-based page to the one-based title, e.g. position 0 of 5 shows
			// "1/5".
			currentIndex = position + 1;
			titleBar.setTitleText(currentIndex + "/" + totalCount);
		}

	}
}
