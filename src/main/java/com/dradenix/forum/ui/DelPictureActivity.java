/*
 * Full-screen pager for reviewing picked images, with a title-bar button that removes the current
 * one. initData reads the image list and start position from the intent, builds one TouchImageView
 * per type-0 image, and sets up the pager, the index dots and an "n/total" title. initView must
 * assign the pager and index control before initData runs. Deleting edits the images and
 * imageViews lists together. Leaving by back press or the title's back button returns the edited
 * list only if something was removed.
 */
package com.dradenix.forum.ui;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dradenix.emotion.CityIndexControlView;
import com.dradenix.forum.R;
import com.dradenix.forum.base.ForumBaseActivity;
import com.dradenix.forum.common.ForumUtil;
import com.dradenix.http.ugc.bean.ImageInfo;
import com.dradenix.imageview.TouchImageView;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;

/**
 * 可以删除图片的预览器
 */
public class DelPictureActivity extends ForumBaseActivity implements View.OnClickListener {

	public static final String TOTAL_IMAGE_ID = "total_iamge_id";
	public static final String CURRENT_POS = "current_pos";

	private int currentPos;
	private ViewPager imagePager;
	private CityIndexControlView indexControl;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_del_picture);
	}

	private ArrayList<ImageInfo> images = new ArrayList<>();
	private ArrayList<TouchImageView> imageViews = new ArrayList<TouchImageView>();
	private ImagePagerAdapter imagePagerAdapter;
	private boolean imagesChanged = false;

	@Override
	protected void initData() {
		Intent intent = getIntent();
		// If the extra is missing or the cast fails, images stays empty and currentPos stays 0,
		// which gives an empty pager.
		if (intent != null && getIntent().getSerializableExtra(TOTAL_IMAGE_ID) != null) {
			try {
				images = (ArrayList<ImageInfo>) getIntent().getSerializableExtra(TOTAL_IMAGE_ID);
				currentPos = getIntent().getIntExtra(CURRENT_POS, 0);
			} catch (Exception e) {
			}
		}
		// Type-1 entries are removed from images, and stepping i back keeps the next entry from
		// being skipped. Each type-0 entry gets a full-size TouchImageView.
		for (int i = 0; i < images.size(); i++) {
			if (images.get(i).type == 1) {
				images.remove(i);
				i--;
				continue;
			}
			if (images.get(i).type == 0) {
				TouchImageView image = new TouchImageView(this);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				image.setLayoutParams(params);
				imageViews.add(image);
			}
		}

		imagePagerAdapter = new ImagePagerAdapter();
		imagePager.setAdapter(imagePagerAdapter);
		imagePager.setCurrentItem(currentPos);

		indexControl.setIndex(imageViews.size(), currentPos);

		// The addition runs before the concatenation, so currentPos 0 with 4 views gives "1/4".
		titleView.setText(currentPos + 1 + "/" + imageViews.size());
	}

	@Override
	protected void initView() {

		findTitleViews();
		View menuView = LayoutInflater.from(this).inflate(R.layout.del_picture_menu, null);
		FrameLayout flDelPic = (FrameLayout) menuView.findViewById(R.id.fl_del_pic);
		flDelPic.setOnClickListener(this);
		addTitleBarView(menuView);
		imagePager = (ViewPager) findViewById(R.id.imagePager);
		indexControl = (CityIndexControlView) findViewById(R.id.image_index_control);
	}

	@Override
	protected void initListeners() {
		// Keeps currentPos, the index dots and the title in step with swipes. The delete button
		// acts on currentPos.
		imagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPos = position;
				indexControl.updateState(imageViews.size(), position);
				titleView.setText(currentPos + 1 + "/" + imageViews.size());

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(final int position) {

			}
		});
	}

	public class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			container.addView(imageViews.get(position));
			loadImage(imageViews.get(position), "file://" + images.get(position).filePath);

			return imageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			try {
				// After a delete, the pager may destroy a position past the end of the shorter
				// list, or a view that is already detached, so both cases are checked. Any
				// exception is logged, not thrown.
				if (position < imageViews.size()) {
					if (imageViews.get(position).getParent() != null) {
						container.removeView(imageViews.get(position));
					}
				}
			} catch (Exception e) {
				MJLogger.e("DelPictureActivity", e);
			}
		}


		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}

	}

	@Override
	public void onBackPressed() {
		finishWithResult();
	}

	private void finishWithResult() {
		// The edited list is returned under TOTAL_IMAGE_ID with RESULT_CANCELED only after at
		// least one removal. Otherwise no result is set.
		if (imagesChanged) {
			Intent intent = new Intent();
			intent.putExtra(TOTAL_IMAGE_ID, images);
			setResult(RESULT_CANCELED, intent);
		}
		finish();
	}

	@Override
	public void onClick(final View v) {
		// Does nothing whenever ForumUtil.isClickAllowed() returns false.
		if (!ForumUtil.isClickAllowed()) {
			return;
		}
		int id = v.getId();
		if (id == R.id.fl_del_pic) {
			// Both lists drop the same index so their positions stay aligned.
			images.remove(currentPos);
			imageViews.remove(currentPos);
			// Steps back one page, staying at 0 at the start. Deleting the third of three images
			// lands on the second, titled "2/2".
			currentPos = (currentPos - 1) >= 0 ? (currentPos - 1) : 0;
			indexControl.setIndex(imageViews.size(), currentPos);
			if (imageViews.size() != 0) {
				titleView.setText(currentPos + 1 + "/" + imageViews.size());
			}
			// Setting the adapter again makes the pager rebuild its pages from the edited list
			// instead of keeping the removed view.
			imagePager.setAdapter(imagePagerAdapter);
			imagePager.setCurrentItem(currentPos);
			imagesChanged = true;
			// Removing the last image closes the screen and returns the empty list.
			if (images.size() == 0) {
				finishWithResult();
			}
		} else if (id == R.id.iv_title_back) {
			finishWithResult();
		}
	}
}
