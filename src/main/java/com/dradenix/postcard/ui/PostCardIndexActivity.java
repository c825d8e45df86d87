/*
 * Shows the postcard landing screen: it fetches a configuration from the server, fills in the
 * price texts and a list of promotion images, and offers a button that starts picking a photo to
 * turn into a postcard. onCreate builds the views, wires the title bar and retry handler, then
 * calls initData; initData is called again on retry, on a login-success bus event and on
 * onNewIntent. The fetched result is kept in configInformationResult, which the share and feedback
 * menu items read later. Actions that need an account check login first and otherwise start the
 * login screen with request code 100 or 101. Picking a photo returns through onActivityResult,
 * which hands the images to the crop screen.
 */
package com.dradenix.postcard.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.base.MJActivity;
import com.dradenix.bus.event.BusEventCommon;
import com.dradenix.camera.PhotoActivity;
import com.dradenix.camera.model.CropOptions;
import com.dradenix.camera.model.GalleryOptions;
import com.dradenix.http.postcard.GetConfigInformationRequest;
import com.dradenix.http.postcard.entity.ConfigInformationResult;
import com.dradenix.mjweather.ipc.utils.GlobalUtils;
import com.dradenix.mjweather.ipc.view.CommonPopupWindow;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.postcard.R;
import com.dradenix.postcard.domian.PostCardPrefer;
import com.dradenix.requestcore.MJSimpleCallback;
import com.dradenix.router.MJRouter;
import com.dradenix.router.annotation.Router;
import com.dradenix.share.MJThirdShareManager;
import com.dradenix.share.entity.ShareChannelType;
import com.dradenix.share.entity.ShareContentConfig;
import com.dradenix.share.entity.ShareContentType;
import com.dradenix.share.entity.ShareFromType;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Router
public class PostCardIndexActivity extends MJActivity implements View.OnClickListener,
		CommonPopupWindow.PopWindowActionListener {
	private MJMultipleStatusLayout statusView;
	private ListView lv_imageview;
	private TextView tv_price_des;
	private TextView tv_price;
	private TextView tv_old_price;
	private TextView tv_confirm;
	/**
	 * Created on the first showMoreMenu call and reused after that, so its styling and listener
	 * are set only once.
	 */
	private CommonPopupWindow morePopupWindow;
	/**
	 * Null until the first successful load; while null, the share and feedback menu items do
	 * nothing.
	 */
	private ConfigInformationResult configInformationResult;
	/**
	 * Set in onResume and read in onPause to measure how long the screen was visible.
	 */
	private long startTime;
	private MJTitleBar mytitleBar;
	private MyAdapter adapter;

	/**
	 * Builds the share content entirely from the server's share_info: the same title, description,
	 * link and image go to every channel, with the four social channels set to web-page content.
	 */
	private void shareWithThirdParty() {
		if (configInformationResult != null && configInformationResult.share_info != null) {
			MJThirdShareManager mjThirdShareManager = new MJThirdShareManager(this, null);
			ShareContentConfig shareContentConfig =
					new ShareContentConfig.Builder(configInformationResult.share_info.share_title,
					                               configInformationResult.share_info.share_description)
							.shareUrl(configInformationResult.share_info.share_url)
							.shareImage(configInformationResult.share_info.share_image)
							.shareChannel(ShareChannelType.MESSAGE)
							.putShareType(ShareChannelType.WX_TIMELINE, ShareContentType.WEBPAGE)
							.putShareType(ShareChannelType.QQ, ShareContentType.WEBPAGE)
							.putShareType(ShareChannelType.WB, ShareContentType.WEBPAGE)
							.putShareType(ShareChannelType.WX_FRIEND, ShareContentType.WEBPAGE)
							.build();
			mjThirdShareManager.doShare(ShareFromType.PostCard, shareContentConfig, false);

		}
	}

	/**
	 * Shows the loading view, then fetches the config. A failure shows the error text as a toast
	 * and switches to the no-network view, whose retry button calls this method again.
	 */
	private void initData() {
		statusView.showLoadingView();
		new GetConfigInformationRequest().execute(new MJSimpleCallback<ConfigInformationResult>() {
			@Override
			protected void onError(int code, @NonNull String desc) {
				ToastTool.showToast(desc);
				statusView.showNoNetwork();
			}

			@Override
			protected void onConvertNotUI(ConfigInformationResult result) {
				// Copies the fee, size threshold, postage and delivery texts into the
				// PostCardPrefer singleton; a null or not-OK result returns early and leaves the
				// stored values as they were.
				super.onConvertNotUI(result);
				if (result == null || !result.OK()) {
					return;
				}
				PostCardPrefer prefer = PostCardPrefer.getInstance();
				prefer.setPictureSize(result.picture_size_threshold);
				prefer.setTotalFee(result.total_fee);
				prefer.setPostageContent(result.postage_copywriting);
				prefer.setExpressContent(result.express_delivery_copywriting);
				prefer.setPostageFree(result.postage_fee);
			}

			@Override
			protected void onSuccess(ConfigInformationResult result) {
				// The result is kept so the menu actions can use it. The prices are formatted to
				// one decimal place, and the new image list is given to the adapter before
				// notifyDataSetChanged redraws the list.
				configInformationResult = result;
				tv_price_des.setText(result.total_copywriting);
				tv_price.setText("￥" + GlobalUtils.formatWithDecimals(result.total_fee, 1));
				tv_old_price.setText(result.original_copywriting + GlobalUtils.formatWithDecimals(result.original_price, 1));
				adapter.setPictures(result.promotion_picture_list);
				adapter.notifyDataSetChanged();
				statusView.showContentView();
			}
		});
	}

	/**
	 * Must run before initTitleBar and initData, which use these views and the adapter.
	 */
	private void initView() {
		statusView = (MJMultipleStatusLayout) findViewById(R.id.status_layout);
		mytitleBar = (MJTitleBar) findViewById(R.id.title_layout);
		lv_imageview = (ListView) findViewById(R.id.lv_imageview);
		adapter = new MyAdapter();
		lv_imageview.setAdapter(adapter);
		tv_price_des = (TextView) findViewById(R.id.tv_price_des);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_old_price = (TextView) findViewById(R.id.tv_old_price);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
	}

	private void openCamera() {
		// Limits the picker to one image without the newer gallery, and gives all-zero crop
		// settings because cropping is done later on the crop screen.
		GalleryOptions galleryOptions = new GalleryOptions.Builder().single(false).limit(1). //only check one image
				                                                            useGallery(false). //not use the new gallery
				                                                            build();
		CropOptions cropOptions = new CropOptions.Builder().aspectX(0).aspectY(0).outputX// dont need crop here
				                          (0).outputY// dont need crop here
				                          (0).build();
		PhotoActivity.takePhoto(this, DeviceTool.getStringById(R.string.please_select), galleryOptions, cropOptions);
	}

	private void initTitleBar() {
		mytitleBar.setTitleText("时光邮局");
		mytitleBar.addAction(new MJTitleBar.ActionIcon(R.drawable.mjpostcard_btn_order) {
			@Override
			public void onClick(View view) {
				// Logged-in users go straight to the order list; others get the login screen with
				// request code 100, which onActivityResult ignores. The click is logged in either
				// case.
				if (AccountProvider.getInstance().isLoggedIn()) {
					startActivity(new Intent(PostCardIndexActivity.this, OrderListActivity.class));
				} else {
					AccountProvider.getInstance().startLoginActivityForResult(PostCardIndexActivity.this, 100);
				}
				EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_POSTCARD_FIRST_ORDER_CLICK);
			}
		});

		mytitleBar.addAction(new MJTitleBar.ActionIcon(R.drawable.title_bar_more) {
			@Override
			public void onClick(View view) {
				showMoreMenu();
			}
		});

		tv_confirm.setOnClickListener(this);

		statusView.setOnRetryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initData();
			}
		});

	}

	/**
	 * 显示右侧下拉菜单
	 */
	private void showMoreMenu() {
		// Setting up the popup only once keeps repeated taps from rebuilding it.
		if (morePopupWindow == null) {
			morePopupWindow = new CommonPopupWindow(this);
			morePopupWindow.setContainerWidth(DeviceTool.dpToPx(150.0F));
			morePopupWindow.setContainerBackground(R.drawable.common_popup_window_background);
			morePopupWindow.applyAnimation(R.style.RightSidePopAnimation);
			morePopupWindow.setNormalTextColor(DeviceTool.getColor(R.color.c_323232));
			morePopupWindow.setSelectedTextColor(DeviceTool.getColor(R.color.c_323232));
			morePopupWindow.setActionListener(this);
		}

		// The item order matters: onMenuItemClick branches on the index 0 to 3, not on the title.
		morePopupWindow.setMenuItems("我的优惠券", "我的订单", "我要分享", "意见反馈");

		// Tapping the icon again while the menu is open closes it.
		if (morePopupWindow.isShowing()) {
			morePopupWindow.dismiss();
		} else {
			// The x offset puts the 150dp-wide menu about 10dp from the right edge. For example,
			// on a 1080px screen at density 3 the offset is 1080 - 480 = 600px and the menu ends
			// at 1050px.
			morePopupWindow.showMenuWithBadge(mytitleBar, DeviceTool.getScreenWidth() - DeviceTool.dpToPx(160.0F),
			                                  DeviceTool.dpToPx(5.0F));
		}

		EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_POSTCARD_MORE_CLICK);
	}

	/**
	 * Delivered on the main thread by EventBus, so initData can update the views directly;
	 * reloading after login refreshes the server config.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void loginSuccess(BusEventCommon.LoginSuccessEvent event) {
		initData();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 100:
				break;
			// Request code 101 comes from the make button's login prompt; only its success is
			// logged, and the user has to tap the button again to open the camera.
			case 101:
				EventManager.getInstance()
						.onEventWithValue(EVENT_TAG.NEWLIVEVIEW_LOGIN_ENTRANCE_SUCCESS, "7");
				break;
			// The photo picker is started by openCamera; the chosen images are
			// handed on to the crop screen along with this class so it can come back here.
			case PhotoActivity.REQUEST_CODE:
				// A cancelled pick gives a result other than RESULT_OK and does nothing.
				if (resultCode == RESULT_OK) {
					//get the selected images
					ArrayList<Parcelable> mPhotos = data.getParcelableArrayListExtra("result_extra_data");
					Intent cropIntent = new Intent(this, PostCardCropActivity.class);
					cropIntent.putParcelableArrayListExtra("extra_data", mPhotos);
					cropIntent.putExtra("extra_data_indexactivity_class",
							PostCardIndexActivity.class);
					startActivity(cropIntent);
				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		// Goes on only when Utils.isFastClick() returns true; otherwise the tap is ignored.
		if (!Utils.isFastClick()) {
			return;
		}
		if (v.getId() == R.id.tv_confirm) {
			if (AccountProvider.getInstance().isLoggedIn()) {
				openCamera();
			} else {
				AccountProvider.getInstance()
						.startLoginActivityForResult(PostCardIndexActivity.this, 101);
				EventManager.getInstance()
						.onEventWithValue(EVENT_TAG.NEWLIVEVIEW_LOGIN_ENTRANCE_SHOW, "7");
			}
			// Logs "0" for a logged-in user and "1" otherwise, with the same encoding as the
			// screen-show event in onCreate.
			EventManager.getInstance()
					.onEventWithValue(EVENT_TAG.NEWLIVEVIEW_POSTCARD_FIRST_MAKE_CLICK,
							AccountProvider.getInstance().isLoggedIn() ? "0" : "1");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventManager.getInstance()
				.onEventWithValue(EVENT_TAG.NEWLIVEVIEW_POSTCARD_FIRST_SHOW,
						AccountProvider.getInstance().isLoggedIn() ? "0" : "1");
		setContentView(R.layout.mjpostcard_activity_postcard_index);
		// Registration has to happen before any login event can be received; onDestroy unregisters
		// so the bus stops holding this activity.
		EventBus.getDefault().register(this);
		initView();
		initTitleBar();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onMenuItemClick(String itemTitle, int itemIndex) {
		// Each branch logs the same event with its own value: coupon "3", orders "0", share "1",
		// feedback "2".
		if (itemIndex == 0) { //check the coupon list
			if (AccountProvider.getInstance().isLoggedIn()) {
				Intent couponIntent = new Intent(this, CouponActivity.class);
				// The coupon screen is told where it was opened from by the value 11 under
				// "Key_from".
				couponIntent.putExtra("Key_from", 11);
				startActivity(couponIntent);
			} else {
				AccountProvider.getInstance().startLoginActivityForResult(PostCardIndexActivity.this, 100);
			}
			EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_POSTCARD_MORE_CHOICE, "3");
		} else if (itemIndex == 1) { //check the order list
			if (AccountProvider.getInstance().isLoggedIn()) {
				startActivity(new Intent(PostCardIndexActivity.this, OrderListActivity.class));
			} else {
				AccountProvider.getInstance().startLoginActivityForResult(PostCardIndexActivity.this, 100);
			}
			EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_POSTCARD_MORE_CHOICE, "0");
		} else if (itemIndex == 2) { //share friends
			shareWithThirdParty();
			EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_POSTCARD_MORE_CHOICE, "1");
		} else if (itemIndex == 3 && configInformationResult != null) { //feedback 意见反馈
			MJRouter.getInstance().build("web/activity").withString("target_url",
			                                             configInformationResult.idea_back_url).start();
			EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_POSTCARD_MORE_CHOICE, "2");
		}
	}

	@Override
	public void isShowing(boolean state) {

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Bringing the activity back through a new intent reloads the config instead of showing
		// stale prices.
		initData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		long now = System.currentTimeMillis();
		// A startTime of 0 means onResume never ran. A zero interval is also skipped, so no empty
		// duration is sent.
		if (startTime == 0 || now - startTime == 0) {
			return; //didn't upload, if no onResume
		}
		EventManager.getInstance().onEventWithDuration(EVENT_TAG.NEWLIVEVIEW_POSTCARD_DURATION, "0", now - startTime);
	}

	@Override
	protected void onResume() {
		super.onResume();
		startTime = System.currentTimeMillis();
	}

	/**
	 * Feeds the promotion list with one full-width image per entry.
	 */
	private class MyAdapter extends BaseAdapter {
		private ArrayList<ConfigInformationResult.PromotionPicture> pictures;

		private void loadPicture(ConfigInformationResult.PromotionPicture picture, ImageView imageView) {
			RequestCreator requestCreator = Picasso.with(imageView.getContext()).load(picture.url);
			// RGB_565 uses 2 bytes per pixel instead of 4, which halves the memory for these
			// opaque images. fit() waits for the view's size, and centerCrop fills it.
			requestCreator.config(Bitmap.Config.RGB_565);
			requestCreator.centerCrop();
			requestCreator.fit();
			requestCreator.into(imageView);
		}

		public void setPictures(ArrayList<ConfigInformationResult.PromotionPicture> pictureList) {
			pictures = pictureList;
		}

		@Override
		public int getCount() {
			// Before the first successful load the list has no data and shows no rows.
			if (pictures == null) {
				return 0; // no data
			}
			return pictures.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is made for every row.
			ImageView imageView = new ImageView(parent.getContext());
			ConfigInformationResult.PromotionPicture promotionPicture = pictures.get(position);
			int screenWidth = DeviceTool.getScreenWidth();
			// Keeps the picture's aspect ratio at full screen width. For example, a 750×1500
			// picture on a 1080px-wide screen gets 1500 × 1080 / 750 = 2160px of height.
			// Multiplying before dividing keeps the integer result from being truncated early.
			int imageViewHeight = promotionPicture.height * screenWidth / promotionPicture.width;
			imageView.setLayoutParams(new AbsListView.LayoutParams(screenWidth, imageViewHeight));
			loadPicture(promotionPicture, imageView);
			return imageView;
		}
	}
}
