/*
 * Full-screen gallery of remote images passed in the intent. onBeforeInit builds one image view
 * per URL and the adapter. bindListeners then attaches the adapter and opens the page of the URL
 * that was tapped. Tapping any image closes the activity. The adapter adds and removes the
 * prebuilt views rather than creating new ones.
 */
package com.dradenix.skinshop;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dradenix.imageview.RemoteImageView;
import com.dradenix.pagetransformer.ZoomOutPageTransformer;

import java.util.ArrayList;
import java.util.List;

public class SkinImageShowActivity extends SkinBaseFragmentActivity implements ViewPager.OnPageChangeListener {
	
	/**
	 * One view per entry of "urlList", in list order; the adapter's positions index straight into
	 * this list.
	 */
	private final List<RemoteImageView> imageViews = new ArrayList<RemoteImageView>();
	/**
	 * The page to show first, then kept in step with the selected page.
	 */
	private int currentIndex = 0;
	private ViewPager pager;
	private MyPagerAdapter pagerAdapter;

	private void loadImages() {
		// With no "urlList" extra, no views are made and the pager stays empty.
		ArrayList<String> list = getIntent().getStringArrayListExtra("urlList");
		String url = getIntent().getStringExtra("url");
		if (list != null) {
			for (String s : list) {
				RemoteImageView imageView = new RemoteImageView(this);
				imageView.setUrl(s);
				imageView.loadImage();
				// Scaled to fit whole inside the view; a click on it finishes the activity.
				imageView.setIsTouchClickable(false);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 点击大图关闭
						SkinImageShowActivity.this.finish();
					}
				});
				imageViews.add(imageView);
			}
		}
		// 设置选中效果
		int clickedIndex = 0;
		if (list != null) {
			// The loop does not stop at the first match, so if the tapped URL appears twice the
			// later index wins. With no match the gallery opens on page 0.
			for (int i = 0; i < list.size(); i++) {
				if (url.equals(list.get(i))) {
					clickedIndex = i;
				}
			}
		}
		currentIndex = clickedIndex;
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		currentIndex = position;
	}

	public class MyPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup view, int position, Object object) {
			// Only detaches the view; the same instance is added back by instantiateItem when the
			// page returns.
			view.removeView(imageViews.get(position));

		}

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public int getItemPosition(Object object) {

			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup viewGroup, int position) {
			viewGroup.addView(imageViews.get(position));
			// Returns the view itself as the page key, which is why isViewFromObject compares by
			// identity.
			return imageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}
	}

	@Override
	protected void onBeforeInit() {
		loadImages();
		// Views and adapter exist before the base class goes on, so bindListeners can attach them.
		pagerAdapter = new MyPagerAdapter();
		super.onBeforeInit();
	}

	@Override
	protected void bindListeners() {
		pager.setOnPageChangeListener(this);
		// The adapter is set before setCurrentItem, so currentIndex is checked against a populated
		// page count. The zoom-out transformer is only applied on Honeycomb or later.
		pager.setAdapter(pagerAdapter);
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
	        pager.setPageTransformer(true, new ZoomOutPageTransformer());
	    }
		pager.setCurrentItem(currentIndex);

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {
		pager = (ViewPager) findViewById(R.id.skin_image_pager);

	}

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.layout_skin_image_show);
	}

	@Override
	protected void onDestroy() {
		if (imageViews != null && !imageViews.isEmpty()) {
			// Drops the references to the image views when the activity is destroyed.
			imageViews.clear();
		}
		super.onDestroy();
	}

}
