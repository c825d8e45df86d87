/*
 * Shows one photo in the label editor pager and lets the user add text labels on it through a
 * LableContainer. onCreateView inflates and binds once, caching rootView. bindImage reads the
 * LiveViewItem from the arguments set by the activity's adapter, loads the file with Picasso and
 * sizes the container to the bitmap's aspect. Touching labels asks EditLableActivity to hide or
 * show its title bar, tapping the container opens InputLableTextActivity, and saveLabels copies
 * the labels back into the item when the activity moves on.
 */
package com.dradenix.newliveview.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.dradenix.base.MJFragment;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.camera.model.LiveViewItem;
import com.dradenix.newliveview.camera.view.LableContainer;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class EditLableFragment extends MJFragment implements
		View.OnClickListener, LableContainer.OnLableTouchListener {

	/**
	 * The photo this page shows, taken from the arguments; saveLabels writes into it.
	 */
	private LiveViewItem item;
	private LableContainer lableContainer;
	private ImageView imageView;
	private View rootView;
	private View layoutContainer;

	@Override
	public void onLableTouchStart() {
		FragmentActivity activity = getActivity();
		// Touch callbacks act only when the host is EditLableActivity.
		if (activity == null || !(activity instanceof EditLableActivity)) {
			return;
		}
		((EditLableActivity) activity)
				.hideTitleAndIndicator(new Runnable() {
					@Override
					public void run() {
						// Below KitKat, the container's top margin grows by the status bar height
						// once fullscreen is set. onLableTouchEnd takes the same amount off, so
						// the two must stay paired.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)layoutContainer.getLayoutParams();
							params.topMargin += DeviceTool
									.getStatusBarHeightLegacy();
						}
					}
				});
	}

	@Override
	public void onLableTouchEnd() {
		FragmentActivity activity = getActivity();
		if (activity == null || !(activity instanceof EditLableActivity)) {
			return;
		}
		((EditLableActivity) activity).showTitleAndIndicator();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)layoutContainer.getLayoutParams();
			params.topMargin -= DeviceTool
					.getStatusBarHeightLegacy();
		}
	}

	private void setupListeners() {
		lableContainer.setOnClickListener(this);
		lableContainer.setOnLableTouchListener(this);
	}

	private void initView(View rootView) {
		layoutContainer = rootView.findViewById(R.id.fl_layout);
		imageView = (ImageView) rootView.findViewById(R.id.image);
		lableContainer = (LableContainer) rootView
				.findViewById(R.id.lable_layout);
	}

	private void bindImage(Bundle args) {
		LiveViewItem item = args.getParcelable("extra_image_item");
		this.item = item;
		// Width over height. Labels are allowed only for ratios 0.5 to 2: e.g. 4000x3000 gives
		// 1.33 and gets the hint, while 4000x1500 gives 2.67 and does not.
		float ratio = (item.width * 1f / item.height);
		if (ratio >= 0.5f && ratio <= 2f) {
			lableContainer.enableHint();
		}

		RequestCreator requestCreator = Picasso.with(getContext()).load("file://" + item.originalUri);
		requestCreator.config(Bitmap.Config.RGB_565);
		requestCreator.centerInside();
		requestCreator.fit();
		requestCreator.into(imageView, new Callback() {
					@Override
					public void onSuccess() {
						Drawable drawable1 = imageView.getDrawable();
						if (drawable1 != null && drawable1 instanceof BitmapDrawable) {
							Bitmap bitmap = ((BitmapDrawable) drawable1).getBitmap();
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							// Scales the bitmap to the screen width; e.g. a 4000x3000 bitmap on a
							// 1080-wide screen becomes 810 high.
							int imageHeight = DeviceTool.getPortraitWidth()
									* bitmap.getHeight()
									/ bitmap.getWidth();
							layoutParams.height = DeviceTool.getPortraitWidth()
									* bitmap.getHeight() / bitmap.getWidth();
							// A shorter image is centred between the status bar plus 44dp title
							// and a 110dp bottom area. E.g. screen 1920, status bar 60, 44dp =
							// 132, 110dp = 330 and image 1080 give (1920-60-132-330-1080)/2+60+132
							// = 351.
							if (imageHeight < DeviceTool.getScreenHeight() - 5) {
								layoutParams.topMargin = ((DeviceTool
										.getScreenHeight()
										- DeviceTool.getStatusBarHeightLegacy()
										- DeviceTool.dpToPx(44)
										- DeviceTool.dpToPx(110) - imageHeight) / 2
										+ DeviceTool.getStatusBarHeightLegacy() + DeviceTool
										.dpToPx(44));
							} else {
								// A taller image starts at the top; below KitKat it is pulled up
								// under the status bar.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
									layoutParams.topMargin = 0;
								} else {
									layoutParams.topMargin = -DeviceTool.getStatusBarHeightLegacy();
								}
							}
							layoutContainer.setLayoutParams(layoutParams);
						}
					}

					@Override
					public void onError() {

					}
				});


	}

	/**
	 * Called by the activity's Next action before the items are sent on.
	 */
	public void saveLabels() {
		item.labels = lableContainer.getLables();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Bundle args = getArguments();
		// Without arguments there is no item to show, so no view is created.
		if (args == null) {
			return null;
		}
		// The view is inflated and bound once; later calls return the cached view, so arguments
		// set after that are not re-read.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_edit_lable, container, false);
			initView(rootView);
			setupListeners();
			bindImage(args);
		}
		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 2 matches the 0x02 used in onClick; identical label text is refused.
		if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			String label = data.getStringExtra("extra_data");
			if (lableContainer.hasLable(label)) {
				ToastTool.showStringRes(R.string.cant_add_same_lable);
			} else {
				lableContainer.addLable(label);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (!Utils.canClick()) {
			return;
		}
		if (v.getId() == R.id.lable_layout) {
			float ratio = (item.width * 1f / item.height);
			// The same ratio limits as the hint check in bindImage.
			if (ratio < 0.5f || ratio > 2f) {
				ToastTool.showStringRes(R.string.picture_too_large_cant_add_lable);
			} else {
				startActivityForResult(
						new Intent(getContext(), InputLableTextActivity.class),
						0x02);
				EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_LABEL_CLICK, "3");
			}
		}
	}

}
