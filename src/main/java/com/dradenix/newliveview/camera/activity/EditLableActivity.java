/*
 * Lets the user attach text labels and a shooting location to a set of picked photos, then hands
 * them to UploadPhotoActivity. Photos arrive as Image extras and become LiveViewItem keys in a
 * map. The map's values are per-page EditLableFragment instances, which the pager adapter creates
 * lazily. Each item's position field is its page index, and lookups scan the map for it. An
 * ExifAsyncTask fills item metadata on the IO thread; its callback runs refreshViews, which
 * reveals the content, binds or refreshes the pager and indicator, and updates the location line.
 * Back reopens the image picker (request 150), whose result reconciles the map, and the location
 * line opens a search screen (request 456), whose result is written to the current item.
 */
package com.dradenix.newliveview.camera.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dradenix.camera.model.Image;
import com.dradenix.camera.utils.FileUtils;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.multiselector.activity.ImageGridActivity;
import com.dradenix.multiselector.bean.ImageItem;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.BaseLiveViewActivity;
import com.dradenix.newliveview.base.LiveViewPrefer;
import com.dradenix.newliveview.camera.ExifAsyncTask;
import com.dradenix.newliveview.camera.model.LiveViewItem;
import com.dradenix.newliveview.camera.model.PoiItemSimply;
import com.dradenix.newliveview.camera.view.EditLableIndicator;
import com.dradenix.recyclerviewpager.FragmentStatePagerAdapter;
import com.dradenix.recyclerviewpager.RecyclerViewPager;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class EditLableActivity extends BaseLiveViewActivity implements
		View.OnClickListener {

	private RecyclerViewPager viewPager;
	private MyAdapter adapter;
	/**
	 * Key is a photo carrying its page index in position; value is its EditLableFragment, null
	 * until MyAdapter.getItem first builds it. Keys are found by scanning for position, so
	 * positions must stay 0..size-1 with no gaps or repeats.
	 */
	private HashMap<LiveViewItem, Fragment> items = new HashMap<>();
	private MJTitleBar titleBar;
	private MJMultipleStatusLayout statusLayout;
	private View indicatorLayout;
	private EditLableIndicator indicator;
	private TextView locationText;
	/**
	 * Page index last accepted by updateLocation; a location search result is written to the item
	 * at this position.
	 */
	private int currentPosition;
	/**
	 * Last point chosen in the location search, sent back to it as the preselection the next time
	 * it opens.
	 */
	private PoiItemSimply selectedPoi;

	private long activityId;
	private String activityName;
	/**
	 * Screen type from the launching intent (default 1), forwarded unchanged to
	 * UploadPhotoActivity.
	 */
	private int type;
	/**
	 * Current metadata reader; the previous one is cancelled and replaced whenever the photo set
	 * changes, and it is cancelled on destroy.
	 */
	private ExifAsyncTask exifTask;

	public static final String EXTRA_DATA = "extra_data";
	public static final String EXTRA_TYPE = "extra_type";
	public static final String EXTRA_DATA_ACTIVITY_ID = "extra_data_activity_id";
	public static final String EXTRA_DATA_ACTIVITY_NAME = "extra_data_activity_name";

	public static final int TYPE_RAINBOW = 7;
	/**
	 * Set in onResume so onPause can report how long the screen was visible.
	 */
	private long resumeTime;

	@Override
	protected void onPause() {
		super.onPause();
		// Milliseconds since the last resume, reported with value "2" as the camera duration
		// event.
		long d = System.currentTimeMillis() - resumeTime;
		EventManager.getInstance().onEventWithDuration(EVENT_TAG.NEWLIVEVIEW_CAMERA_DURATION, "2", d);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeTime = System.currentTimeMillis();
	}

	/**
	 * Pager adapter backed by the items map: the page count is the map size, and page i shows the
	 * item whose position is i.
	 */
	private class MyAdapter extends FragmentStatePagerAdapter {
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i, Fragment.SavedState savedState) {
			Fragment fragment = null;
			LiveViewItem item = null;
			// Linear scan by position, because the map is keyed by item, not by index.
			for (LiveViewItem key : items.keySet()) {
				if (key.position == i) {
					item = key;
					fragment = items.get(key);
					break;
				}
			}

			Bundle args = new Bundle(5);
			args.putParcelable("extra_image_item", item);
			args.putInt("extra_image_items_size", items.size());
			// A fragment is built once per item and cached in the map, so later calls reuse it
			// with fresh arguments, including the current page count.
			if (fragment == null) {
				fragment = new EditLableFragment();
				items.put(item, fragment);
			}
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public Object getItemData(int position) {
			for (LiveViewItem key : items.keySet()) {
				if (key.position == position) {
					return key;
				}
			}
			return null;
		}

		@Override
		public int getItemCount() {
			return items.size();
		}
	}

	/**
	 * Converts a picker result to an item, or returns null when its path cannot become an Image;
	 * only name, URIs and isCamera are filled here.
	 */
	private LiveViewItem toLiveViewItem(ImageItem imageItem) {
		Image image = uriToImage(Uri.parse(imageItem.path));
		if (image == null) {
			return null;
		}
		return imageToLiveViewItem(image);
	}

	private LiveViewItem imageToLiveViewItem(Image image) {
		LiveViewItem item = new LiveViewItem();
		item.name = image.name;
		item.originalUri = image.originalUri;
		item.contentUri = image.contentUri;
		item.isCamera = image.isCamera;
		return item;
	}

	// Orders the items by their position
	private ArrayList<LiveViewItem> sortedItems(Set<LiveViewItem> items) {
		// Pre-filled with nulls so set() can place each item at its index; a position outside
		// 0..size-1 throws, and a repeated position leaves a null slot.
		ArrayList<LiveViewItem> list = new ArrayList<>();
		for (int i = 0; i < items.size(); i++) {
			list.add(null);
		}
		for (LiveViewItem item : items) {
			list.set(item.position, item);
		}
		return list;
	}

	private Image uriToImage(Uri uri) {
		Uri contentUri = uri;
		// File-scheme or bare paths are wrapped in a FileProvider content URI, while the URI as
		// given is kept as originalUri, which matching and image loading use.
		if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			// Without a path there is no file to wrap, so the photo is skipped.
			if (uri.getPath() == null) {
				return null;
			}
			contentUri = FileProvider.getUriForFile(EditLableActivity.this, FileUtils.getFileProviderAuthority(EditLableActivity.this), new File(uri.getPath()));
		}
		String name = FileUtils.getFileNameWithoutExtension(contentUri);
		return new Image(name, uri, contentUri);
	}

	private ImageItem toImageItem(LiveViewItem item) {
		ImageItem imageItem = new ImageItem();
		// originalUri as a string is the identity onActivityResult uses to match picker results
		// back to existing items.
		imageItem.path = item.originalUri.toString();
		imageItem.isCamera = item.isCamera;
		return imageItem;
	}

	/**
	 * Runs after metadata is read. It shows the actions and content, shows the indicator only for
	 * more than one photo, and attaches the adapter on the first call but just notifies it
	 * afterwards.
	 */
	private void refreshViews() {
		titleBar.showActions();
		statusLayout.showContentView();
		indicator.setVisibility(items.size() > 1 ? View.VISIBLE : View.GONE);
		if (viewPager.getAdapter() == null) {
			viewPager.setAdapter(adapter);
			indicator.setViewPager(viewPager);
		} else {
			adapter.notifyDataSetChanged();
			indicator.populateTabs();
		}
		// Clamps the page after photos were removed; e.g. page 2 with two photos left becomes 1.
		// With no photos this gives -1, which updateLocation ignores.
		updateLocation(Math.min(currentPosition, items.size() - 1));
	}

	/**
	 * Sets the location line for the photo at this page. A stored place is shown, and it is
	 * tappable only when location_type is 1, the value a search result sets. Without a place, a
	 * photo that has a time and a device model invites picking one; otherwise the line says no
	 * location is available.
	 */
	private void updateLocation(int position) {
		if (position < 0 || position >= items.size()) {
			return;
		}
		currentPosition = position;
		LiveViewItem key = null;
		for (LiveViewItem item : items.keySet()) {
			if (item.position == position) {
				key = item;
				break;
			}
		}
		if (key == null) {
			return;
		}
		if (!TextUtils.isEmpty(key.lbs)) {
			locationText.setText(DeviceTool
					.getString(R.string.shoot_location) + key.lbs);
			if (key.location_type == 1) {
				locationText.setOnClickListener(this);
			} else {
				locationText.setOnClickListener(null);
			}
		} else {
			if (key.time != 0 && !TextUtils.isEmpty(key.model)) {
				locationText.setText(R.string.please_click_choose_location);
				locationText.setOnClickListener(this);
				EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_LABEL_LOCATION);
			} else {
				locationText.setText(R.string.cannt_get_location_info);
				locationText.setOnClickListener(null);
			}
		}
	}

	@Override
	protected void setupLayout() {
		EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_LABEL);
		setContentView(R.layout.activity_edit_lable);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		ArrayList<Image> images = intent
				.getParcelableArrayListExtra(EXTRA_DATA);
		activityId = intent.getLongExtra(EXTRA_DATA_ACTIVITY_ID, 0);
		activityName = intent.getStringExtra(EXTRA_DATA_ACTIVITY_NAME);
		type = intent.getIntExtra(EXTRA_TYPE, 1);
		// Items are numbered in the order received, so page order matches the extra.
		for (int i = 0; i < images.size(); i++) {
			LiveViewItem item = imageToLiveViewItem(images.get(i));
			item.position = i;
			items.put(item, null);
		}

		// Reads metadata for all items on the IO thread and calls refreshViews when done. It
		// receives titleBar as it is now, so initView must already have assigned it.
		exifTask = new ExifAsyncTask(ThreadPriority.NORMAL, items.keySet(), titleBar, new Runnable() {
			@Override
			public void run() {
				refreshViews();
			}
		});
		exifTask.execute(ThreadType.IO_THREAD);
	}

	@Override
	protected void initView() {
		titleBar = (MJTitleBar) findViewById(R.id.title_layout);
		statusLayout = (MJMultipleStatusLayout) findViewById(R.id.status_layout);
		viewPager = (RecyclerViewPager) findViewById(R.id.viewpager);
		indicatorLayout = findViewById(R.id.indicator_layout);
		indicator = (EditLableIndicator) findViewById(R.id.indicator);
		locationText = (TextView) findViewById(R.id.tv_location);

		// A horizontal layout makes the RecyclerViewPager page sideways.
		LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		viewPager.setLayoutManager(layoutManager);

		// The adapter is created here but attached only in the first refreshViews, once metadata
		// is ready.
		adapter = new MyAdapter(getSupportFragmentManager());
	}

	@Override
	protected void initListeners() {
		titleBar.setTitleText(R.string.edit_lable);
		titleBar.setOnClickBackListener(new MJTitleBar.OnClickBack() {
			@Override
			public void onClick(View pView) {
				// Back in the title bar returns to photo selection, the same as the hardware back
				// key.
				openImagePicker();
			}
		});
		titleBar.setActionTextColor(0xff4294ea);
		titleBar.addAction(new MJTitleBar.ActionText(R.string.next) {
			@Override
			public void onClick(View v) {
				EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_LABEL_CLICK, "1");
				ArrayList<LiveViewItem> list = sortedItems(items.keySet());
				Collection<Fragment> fragments = items.values();
				// Only fragments the pager has created can hold edits; items on pages never
				// created keep the labels they already had.
				for (Fragment editLableFragment : fragments) {
					if (editLableFragment != null) {
						((EditLableFragment) editLableFragment).saveLabels();
					}
				}
				// Uses the same extra keys this screen reads, so the upload screen gets the
				// position-ordered items plus the forwarded activity id, name and type.
				Intent intent = new Intent(EditLableActivity.this,
						UploadPhotoActivity.class);
				intent.putParcelableArrayListExtra("extra_data",
						list);
				intent.putExtra("extra_data_activity_id", activityId);

				intent.putExtra("extra_data_activity_name", activityName);

				intent.putExtra("extra_type", type);
				startActivity(intent);
				// Finishing removes this screen from the back stack, so back from the upload
				// screen does not return here.
				finish();
			}
		});
		// Actions and content stay hidden behind the loading view until the metadata task calls
		// refreshViews.
		titleBar.hideActions();
		statusLayout.showLoadingView();
		// Keeps the location line in step with the page shown.
		viewPager.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
			@Override
			public void onPageChanged(int oldPosition, int newPosition) {
				updateLocation(newPosition);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 150 is the image picker opened by openImagePicker; cancelling it closes this screen.
		if (requestCode == 150) {
			if (resultCode != RESULT_OK) {
				finish();
				return;
			}
			statusLayout.showLoadingView();
			final ArrayList<ImageItem> parcelableArrayListExtra = intent
					.getParcelableArrayListExtra("intent_extra_images");
			ArrayList<LiveViewItem> oldItems = new ArrayList<>();

			// 在原列表找到已经选择的
			for (ImageItem imageItem : parcelableArrayListExtra) {
				for (LiveViewItem item : items.keySet()) {
					if (item.originalUri.toString().equals(imageItem.path)) {
						// Kept items are renumbered in the picker's order. E.g. items A(0), B(1),
						// C(2) with result [C, D] give C position 0; A and B are dropped below,
						// and D is appended as 1.
						item.position = oldItems.size();
						oldItems.add(item);
						break;
					}
				}
			}

			// 从原列表删除不存在的
			Iterator<LiveViewItem> iterator = items.keySet().iterator();
			while (iterator.hasNext()) {
				LiveViewItem next = iterator.next();
				if (!oldItems.contains(next)) {
					iterator.remove();
				}
			}

			// 在新的图片中对比原列表，保留新增图片
			ArrayList<ImageItem> newImages = new ArrayList<>();
			for (ImageItem imageItem : parcelableArrayListExtra) {
				boolean newPhoto = true;
				for (LiveViewItem item : oldItems) {
					if (item.originalUri.toString().equals(imageItem.path)) {
						newPhoto = false;
						break;
					}
				}
				if (newPhoto) {
					newImages.add(imageItem);
				}
			}

			for (ImageItem item : newImages) {
				// 将新图片加入原列表
				LiveViewItem liveViewItem = toLiveViewItem(item);
				if (liveViewItem == null) {
					continue;
				}
				// New photos go after the kept ones, so positions stay contiguous; a photo that
				// fails conversion is skipped without leaving a gap.
				liveViewItem.position = items.size();
				items.put(liveViewItem, null);
			}

			// The old task holds the same key set, so it is cancelled before a new one reads every
			// item, new ones included, and then refreshes the views.
			if (exifTask != null) {
				exifTask.cancel(true);
			}
			exifTask = new ExifAsyncTask(ThreadPriority.NORMAL, items.keySet(), titleBar, new Runnable() {
				@Override
				public void run() {
					refreshViews();
				}
			});
			exifTask.execute(ThreadType.IO_THREAD);
		} else if (requestCode == 456) {
			if (resultCode != RESULT_OK) {
				return;
			}
			PoiItemSimply result = intent
					.getParcelableExtra("result_extra_location_info");
			selectedPoi = result;
			// Builds the display name from most to least specific, adding each broader part only
			// if the name does not already start with it. E.g. province P, city C, region R and
			// title T give P·C·R·T, while city "Shenzhen" with name "Shenzhen Bay·Park" adds
			// nothing.
			String name = result.title;
			if (!TextUtils.isEmpty(result.regionName)) {
				name = result.regionName + '·' + result.title;
			}
			if (!Utils.isEmpty(result.cityName)
					&& !name.startsWith(result.cityName)) {
				name = result.cityName + '·' + name;
			}
			if (!Utils.isEmpty(result.provinceName)
					&& !name.startsWith(result.provinceName)) {
				name = result.provinceName + '·' + name;
			}
			locationText
					.setText(DeviceTool.getString(R.string.shoot_location)
							+ name);
			// Stores the choice on the current page's item; location_type 1 makes updateLocation
			// keep the line tappable.
			for (LiveViewItem item : items.keySet()) {
				if (item.position == currentPosition) {
					item.lbs = name;
					item.latitude = result.latitude;
					item.longitude = result.longitude;
					item.location_type = 1;
					break;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (!Utils.canClick()) {
			return;
		}
		if (v.getId() == R.id.tv_location) {
			Intent intent = new Intent(this, SearchLocationActivity.class);
			intent.putExtra("extra_data_search_hint", DeviceTool.getString(R.string.please_enter_the_photo_shoot));
			intent.putExtra("extra_selected_poi",
					selectedPoi);
			// The result returns to onActivityResult under request 456.
			startActivityForResult(intent, 456);
			EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_LABEL_LOCATION_CLICK);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the metadata reader that is tied to this screen's views.
		if (exifTask != null) {
			exifTask.cancel(true);
			exifTask = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hardware back returns to photo selection instead of closing; openImagePicker decides
		// whether to finish.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			openImagePicker();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void openImagePicker() {
		EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_LABEL_CLICK, "2");
		// Camera photos are not reselected: if any item came from the camera, back just closes the
		// screen.
		for (LiveViewItem item : items.keySet()) {
			if (item.isCamera == 1) {
				finish();
				return;
			}
		}
		Intent intent = new Intent(this, ImageGridActivity.class);
		int limit = LiveViewPrefer.getInstance().getMaxPhotoCount();
		// A stored maximum of 0 falls back to 3 photos.
		if (limit == 0) {
			limit = 3;
		}
		intent.putExtra("intent_extra_limit", limit);
		ArrayList<ImageItem> selecteds = new ArrayList<>();
		// Current items are preselected in map iteration order, not by position; the picker's
		// result order then sets the new positions.
		for (LiveViewItem item : items.keySet()) {
			selecteds.add(toImageItem(item));
		}
		intent.putParcelableArrayListExtra("intent_extra_selecteds", selecteds);
		startActivityForResult(intent, 150);
	}

	/**
	 * Slides the title bar up by its own height over 700 ms and keeps it there, and hides the
	 * indicator at once. After the slide, it runs the caller's step and then switches the window
	 * to fullscreen.
	 */
	public void hideTitleAndIndicator(final Runnable runnable) {
		Animation a = new TranslateAnimation(0, 0, 0, -titleBar.getHeight());
		a.setDuration(700);
		a.setFillAfter(true);
		a.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				runnable.run();
				getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		titleBar.startAnimation(a);
		indicatorLayout.setVisibility(View.GONE);
	}

	/**
	 * Reverses hideTitleAndIndicator: it leaves fullscreen first, then slides the title bar back
	 * down from above and shows the indicator.
	 */
	public void showTitleAndIndicator() {
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		TranslateAnimation a = new TranslateAnimation(0, 0,
				-titleBar.getHeight(), 0);
		a.setDuration(700);
		a.setFillAfter(true);
		titleBar.startAnimation(a);
		indicatorLayout.setVisibility(View.VISIBLE);
	}

}
