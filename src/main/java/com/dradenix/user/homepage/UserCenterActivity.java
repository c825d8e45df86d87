/*
 * Shows one user's homepage: a header with background image, avatar, name, signature and counters,
 * above a four-tab ViewPager of content fragments. initContentView must run before initView,
 * because it reads the target sns id and inflates the two title views that initView searches, and
 * initEvent needs the views and the presenter that initView creates. initEvent starts the first
 * load through InformationPresenter, which reports back through loadInformationSuccess and
 * loadDataComplete; the returned Information object is then shared and changed in place by the
 * follow callbacks, the bus event handlers and onResume. A static list of weak references caps the
 * number of open instances at five by finishing the oldest.
 */
package com.dradenix.user.homepage;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.viewpager.widget.ViewPager;

import com.dradenix.NestedScrollLinearLayout;
import com.dradenix.account.data.AccountProvider;
import com.dradenix.account.data.UserInfo;
import com.dradenix.account.data.UserInfoSQLiteManager;
import com.dradenix.bus.Bus;
import com.dradenix.bus.event.BusEventCommon;
import com.dradenix.camera.PhotoActivity;
import com.dradenix.camera.model.CropOptions;
import com.dradenix.camera.model.GalleryOptions;
import com.dradenix.camera.model.Image;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogCustomControl;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.http.snsforum.entity.Information;
import com.dradenix.imageview.CertificateRoundImageView;
import com.dradenix.mjweather.ipc.utils.GlobalUtils;
import com.dradenix.mjweather.ipc.view.CommonPopupWindow;
import com.dradenix.mjweather.ipc.view.IndicatorView;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.newliveview.base.BaseLiveViewActivity;
import com.dradenix.newliveview.base.view.AttentionButton;
import com.dradenix.newliveview.detail.CollectionNumChangeEvent;
import com.dradenix.newliveview.rank.AttentionEvent;
import com.dradenix.novice.guide.GuideShowManager;
import com.dradenix.novice.preference.UserGuidePrefence;
import com.dradenix.router.MJRouter;
import com.dradenix.router.annotation.Router;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.swiperefreshlayout.SwipeRefreshLayout;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.thread.MJPools;
import com.dradenix.user.R;
import com.dradenix.user.homepage.fragment.InformationFragment;
import com.dradenix.user.homepage.fragment.UserCenterBaseFragment;
import com.dradenix.user.homepage.fragment.UserDynamicFragment;
import com.dradenix.user.homepage.fragment.UserPhotoAlbumFragment;
import com.dradenix.user.homepage.fragment.UserTopicFragment;
import com.dradenix.user.homepage.presenter.InformationPresenter;
import com.dradenix.viewpager.CeilViewPager;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Router
public class UserCenterActivity extends BaseLiveViewActivity implements InformationPresenter.InformationCallBack, View.OnClickListener
{
	/**
	 * Intent extra key for the long sns id of the user to show; initContentView reads it with a
	 * default of 0 when the extra is absent.
	 */
	public static final String EXTRA_DATA_SNS_ID = "extra_data_sns_id";
	/**
	 * Prepended in modifyBackground to the relative path that the background upload reports, to
	 * build the full image address.
	 */
	private static String BACKGROUND_URL_PREFIX = "http://cdn.app.example/images/background/";
	/**
	 * Open instances, oldest first: onCreate appends each new one and finishes the first entry
	 * once five are recorded, and onDestroy removes the entry of the instance being destroyed;
	 * weak references do not keep a finished activity reachable.
	 */
	private static List<WeakReference<UserCenterActivity>> ACTIVITY_REFERENCES = new ArrayList<>();
	/**
	 * The user whose page is shown; it is compared as a string with the account key to decide
	 * whether the page belongs to the logged-in viewer.
	 */
	private long userSnsId;
	/**
	 * Latest profile from the presenter, null until the first successful load, which is why the
	 * click and event handlers return early on null; it is changed in place by the follow,
	 * collection and resume paths.
	 */
	private Information information;

	private MJTitleBar titleBar;
	private View customTitleView;
	private View titleLayout;
	private TextView titleText;
	private CertificateRoundImageView titleFaceView;
	private TextView titleNameView;
	private View titleRightView;
	private RelativeLayout moreLayout;
	private AttentionButton attentionButton;
	private ImageView backgroundView;
	private CertificateRoundImageView faceView;
	private ImageView levelLogoView;
	private TextView nameView;
	private TextView signView;
	private ImageView reportView;

	private UserGuidePrefence userGuidePrefence;

	private LinearLayout hotPictureLayout;
	private TextView hotPictureNumView;
	private LinearLayout praiseLayout;
	private TextView praiseNumView;
	private LinearLayout fansLayout;
	private TextView fansNumView;
	private LinearLayout followsLayout;
	public NestedScrollLinearLayout mScrollView;
	private TextView followsNumView;
	private LinearLayout collectionLayout;
	private TextView collectionNumView;

	//封装所有的内容Fragment
	private final ArrayMap<Integer, UserCenterBaseFragment> fragmentMap = new ArrayMap<>();
	private InformationFragment informationFragment;
	private UserDynamicFragment dynamicFragment;
	private UserPhotoAlbumFragment photoAlbumFragment;
	private UserTopicFragment topicFragment;

	private InformationPresenter informationPresenter;

	private SwipeRefreshLayout refreshLayout;
	private ViewPager viewPager;
	private TabPagerAdapter tabPagerAdapter;
	private CommonPopupWindow morePopupWindow;
	private View popupBackgroundView;
	/**
	 * Set in onResume and read in onPause to report how long the page stayed visible.
	 */
	private long resumeTimeMillis;

	/**
	 * Returns an empty string instead of null so the MyHonorActivity and MyFriendActivity extras
	 * always carry a string, even before the profile has loaded.
	 */
	private String getNickName()
	{
		if (information != null && information.nick != null) {
			return information.nick;
		}
		return "";
	}

	/**
	 * Called by mScrollView when the scroll crosses its area boundary; the title bar switches
	 * between the avatar and name row and the plain title text.
	 */
	private NestedScrollLinearLayout.OnScrollAreaChangeListener scrollAreaChangeListener = new NestedScrollLinearLayout.OnScrollAreaChangeListener() {

                @Override
                public void onScrollAreaChanged(boolean isInArea) {
                    if (isInArea) {
                        //显示悬浮条
                        titleLayout.setVisibility(View.GONE);
                        titleText.setVisibility(View.VISIBLE);
                    } else {
                        //隐藏悬浮条
                        titleLayout.setVisibility(View.VISIBLE);
                        titleText.setVisibility(View.GONE);
                    }
                }
            };

	private void adjustBackgroundHeight()
	{
		// Keeps the header at a 375:195 aspect ratio; for example, a 1080 px wide screen gives
		// 1080 * 195 / 375 = 561 px, because integer division drops the .6. The crop options in
		// onClick use the same formula.
		int height = DeviceTool.getScreenWidth() * 195 / 375;
		backgroundView.getLayoutParams().height = height;
		backgroundView.getLayoutParams().width = DeviceTool.getScreenWidth();
		backgroundView.invalidate();
	}

	/**
	 * Shows the collection guide only on the viewer's own page (collectionLayout is hidden
	 * elsewhere), only when is_collected is 1 and the guide preference says it has not been shown,
	 * and only when sns_id equals the account key. It dereferences information, so it is called
	 * only after loadInformationSuccess has set it.
	 */
	private void showNoviceGuide()
	{
		if (collectionLayout.getVisibility() == View.GONE) {
			return;
		}
		if (userGuidePrefence == null) {
			userGuidePrefence = new UserGuidePrefence();
		}
		boolean showed = userGuidePrefence.isCollectionGuide();
		if (information.is_collected == 1 && !showed && String.valueOf(information.sns_id).equals(AccountProvider.getInstance().getAccountKey())) {
			Rect rect = new Rect();
			// The guide anchor is a fixed position of 180 dp by 203 dp, converted to pixels for
			// the current density.
			rect.left = DeviceTool.dpToPx(180.f);
			rect.top = DeviceTool.dpToPx(203.f);
			GuideShowManager.showCollectionGuide(rect, this);
		}
	}

	/**
	 * Builds the popup once and reuses it afterwards; each call resets the two menu items and then
	 * toggles it, dismissing it if it is showing and showing it otherwise.
	 */
	private void showMorePopupWindow()
	{
		if (morePopupWindow == null) {
			CommonPopupWindow popupWindow = new CommonPopupWindow(this);
			popupWindow.setContainerWidth(DeviceTool.dpToPx(150));
			popupWindow.setContainerBackground(R.drawable.common_popup_window_background);
			popupWindow.applyAnimation(R.style.RightSidePopAnimation);
			popupWindow.setNormalTextColor(DeviceTool.getColor(R.color.c_323232));
			popupWindow.setSelectedTextColor(DeviceTool.getColor(R.color.c_323232));
			popupWindow.setActionListener(new CommonPopupWindow.PopWindowActionListener() {
				@Override
				public void isShowing(boolean isShowing)
				{
					// popupBackgroundView works as an overlay that is visible exactly while the
					// popup is showing.
					if (isShowing) {
						popupBackgroundView.setVisibility(View.VISIBLE);
					} else {
						popupBackgroundView.setVisibility(View.GONE);
					}
				}

				@Override
				public void onMenuItemClick(String name, int position)
				{
					// Positions follow the order of setMenuItems below: 0 is the postcard order
					// list and 1 is the member code page.
					if (position == 0) {
						MJRouter.getInstance().build("postcard/orderlist").start();
						EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_HOMEPAGE_POSTCARD_ORDER_CLICK);
					} else if (position == 1) {
						EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_HOMEPAGE_CARD_CLICK);
						MJRouter.getInstance().build("member/mycode").start();
					}
				}
			});
			morePopupWindow = popupWindow;
		}
		morePopupWindow.setMenuItems(DeviceTool.getString(R.string.postcard_order), DeviceTool.getString(R.string.my_ticket));
		if (morePopupWindow.isShowing()) {
			morePopupWindow.dismiss();
		} else {
			// Anchored to the "more" button, shifted 110 dp left and 10 dp down.
			morePopupWindow.showMenuWithBadge(moreLayout, -DeviceTool.dpToPx(110), DeviceTool.dpToPx(10));
		}
	}

	/**
	 * Report entry point. A viewer who is not logged in is sent to login and no dialog appears;
	 * otherwise, confirming the dialog asks the presenter to report userSnsId, and cancelling does
	 * nothing.
	 */
	private void showExportUserDialog()
	{
		if (!AccountProvider.getInstance().isLoggedIn()) {
			AccountProvider.getInstance().startLoginActivity(UserCenterActivity.this);
			return;
		}
		MJDialogDefaultControl.Builder clientExportUserDialog = new MJDialogDefaultControl.Builder(UserCenterActivity.this);
		clientExportUserDialog.setTitleRes(R.string.export_user);
		clientExportUserDialog.setMessageRes(R.string.export_notice_info);
		clientExportUserDialog.setPositiveTextRes(R.string.confirm_export);
		clientExportUserDialog.setNegativeTextRes(R.string.cancel_export);
		clientExportUserDialog.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
			@Override
			public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which)
			{
				informationPresenter.reportUser(userSnsId);
			}
		});
		clientExportUserDialog.show();
	}

	/**
	 * Wires click listeners, builds the tab fragments and adapter, and then starts the first
	 * profile load as its last step. information is normally still null here, so the information
	 * fragment gets real data later through updateInformation.
	 */
	@Override
	protected void initEvent()
	{
		titleBar.setCustomTitleView(customTitleView);
		// The action view is 100 dp wide; its own onClick is empty because moreLayout and
		// attentionButton inside it get this activity as their listener below.
		titleBar.addAction(new MJTitleBar.ActionView(titleRightView, DeviceTool.dpToPx(100)) {
			@Override
			public void onClick(View v)
			{

			}
		});
		moreLayout.setOnClickListener(UserCenterActivity.this);
		attentionButton.setOnClickListener(UserCenterActivity.this);
		// The cast requires the layout's viewpager to be a CeilViewPager; initView makes the same
		// cast.
		refreshLayout.bindViewPager((CeilViewPager) viewPager);
		backgroundView.setOnClickListener(UserCenterActivity.this);
		faceView.setOnClickListener(UserCenterActivity.this);
		hotPictureLayout.setOnClickListener(UserCenterActivity.this);
		praiseLayout.setOnClickListener(UserCenterActivity.this);
		fansLayout.setOnClickListener(UserCenterActivity.this);
		followsLayout.setOnClickListener(UserCenterActivity.this);
		collectionLayout.setOnClickListener(UserCenterActivity.this);
		reportView.setOnClickListener(UserCenterActivity.this);
		informationFragment = InformationFragment.newInstance(information);
		dynamicFragment = UserDynamicFragment.newInstance(userSnsId);
		photoAlbumFragment = UserPhotoAlbumFragment.newInstance(userSnsId);
		topicFragment = UserTopicFragment.newInstance(userSnsId);
		// These keys must match the tab titles in user_center_tab that IndicatorView binds to the
		// same ViewPager.
		fragmentMap.put(0, informationFragment);
		fragmentMap.put(1, dynamicFragment);
		fragmentMap.put(2, photoAlbumFragment);
		fragmentMap.put(3, topicFragment);
		tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragmentMap);
		viewPager.setAdapter(tabPagerAdapter);
		// The page opens on position 2, the photo album tab.
		viewPager.setCurrentItem(2);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The information fragment may have been created with a null profile, so it is
                    // refreshed with the latest one whenever its tab is selected.
                    if (position == 0) {
                        informationFragment.updateInformation(information);
                    }
                    // The statistics property is the tab position plus one as a string, so "1" to
                    // "4" map to tabs 0 to 3; the header counters in onClick use "5" to "9".
                    switch (position) {
                        case 0:
                            EventManager.getInstance().onEventWithProperty(EVENT_TAG.NEWLIVEVIEW_HOMEPAGE_BUTTON_CLICK, "1");
                            break;
                        case 1:
                            EventManager.getInstance().onEventWithProperty(EVENT_TAG.NEWLIVEVIEW_HOMEPAGE_BUTTON_CLICK, "2");
                            break;
                        case 2:
                            EventManager.getInstance().onEventWithProperty(EVENT_TAG.NEWLIVEVIEW_HOMEPAGE_BUTTON_CLICK, "3");
                            break;
                        case 3:
                            EventManager.getInstance().onEventWithProperty(EVENT_TAG.NEWLIVEVIEW_HOMEPAGE_BUTTON_CLICK, "4");
                            break;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

		// Pull-to-refresh reloads the profile and forces a fresh load in each of the three list
		// fragments; the spinner is stopped in loadDataComplete when the presenter reports back.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh()
			{
				informationPresenter.loadInformation(userSnsId);
				dynamicFragment.loadData(true);
				photoAlbumFragment.loadData(true);
				topicFragment.loadData(true);
			}
		});
		// After the button changes the follow state, the local fans count is adjusted by one
		// without reloading; for example, 99 fans becomes 100 on follow and returns to 99 on
		// unfollow.
		attentionButton.setAttentionButtonOnClickCallBack(new AttentionButton.AttentionButtonOnClickCallBack() {
			@Override
			public void onAttentionStateChanged(boolean isFollowing, int status)
			{
				if (information != null) {
					information.is_following = isFollowing;
					if (isFollowing) {
						fansNumView.setText(GlobalUtils.formatNumber(++information.fans_count));
					} else {
						fansNumView.setText(GlobalUtils.formatNumber(--information.fans_count));
					}
				}
			}
		});

		// Retry from the error view shows the loading view first and then repeats the same loads
		// as pull-to-refresh.
		mStatusLayout.setOnRetryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				mStatusLayout.showLoadingView();
				informationPresenter.loadInformation(userSnsId);
				dynamicFragment.loadData(true);
				photoAlbumFragment.loadData(true);
				topicFragment.loadData(true);
			}
		});
		informationPresenter.loadInformation(userSnsId);
	}

	/**
	 * Presenter callback for a forbidden account: the dialog cannot be dismissed by touching
	 * outside it, and its only button closes this activity.
	 */
	@Override
	public void accountForbidden(String tips)
	{
		View view = View.inflate(this, R.layout.dialog_account_forbidden, null);
		TextView contentView = (TextView) view.findViewById(R.id.tv_desc);
		contentView.setText(tips);
		MJDialogCustomControl.Builder builder = new MJDialogCustomControl.Builder(this);
		builder.setCustomView(view);
		builder.setCanceledOnTouchOutside(false);
		builder.setTitleRes(R.string.warm_prompt);
		builder.setPositiveTextRes(R.string.ok);
		builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
			@Override
			public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which)
			{
				finish();
			}
		});
		builder.show();
	}

	/**
	 * Sets the layout and inflates the custom title and right-side views that initView later
	 * searches. The sns id comes from the intent extra, which defaults to 0; the logged-in account
	 * key is used only when there is no intent at all.
	 */
	@Override
	protected void initContentView()
	{
		setContentView(R.layout.activity_user_center);
		customTitleView = getLayoutInflater().inflate(R.layout.layout_user_center_title, null);
		titleRightView = getLayoutInflater().inflate(R.layout.layout_user_center_title_right, null);
		final Intent intent = getIntent();
		if (intent != null) {
			userSnsId = intent.getLongExtra(EXTRA_DATA_SNS_ID, 0);
		} else {
			if (AccountProvider.getInstance().isLoggedIn()) {
				userSnsId = Long.valueOf(AccountProvider.getInstance().getAccountKey());
			}
		}
	}

	/**
	 * On a touch down, if the information fragment had a menu open and closes it, the event is
	 * consumed, so that tap only closes the menu and reaches no other view.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			if (informationFragment != null && informationFragment.dismissMenu()) {
				return true;
			}
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Reloads the profile after a login posted on the bus, so values that depend on the viewer,
	 * such as the follow state, are fetched again.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void eventLoginSuccess(BusEventCommon.LoginSuccessEvent event)
	{
		informationPresenter.loadInformation(userSnsId);
	}

	/**
	 * Copies the current profile into the header views; it does nothing while information is null.
	 * It is called after each successful load and from onResume after local edits are merged.
	 */
	@Override
	protected void initData()
	{
		if (information == null) {
			return;
		}

		String url = information.bg_url;
		// Picasso shows the orange placeholder while loading, then scales the image to fill the
		// view bounds and crops the overflow.
		RequestCreator request = Picasso.with(this).load(url);
		request.placeholder(R.drawable.user_orange_background);
		request.fit();
		request.centerCrop();
		request.into(backgroundView);

		ImageUtils.loadImageWithPlaceholder(UserCenterActivity.this, information.face, faceView, R.drawable.default_user_face_male);
		ImageUtils.loadImageWithPlaceholder(UserCenterActivity.this, information.face, titleFaceView, R.drawable.default_user_face_male);
		faceView.setCertificateType(information.offical_type);
		titleFaceView.setCertificateType(information.offical_type);

		// The level icon is only ever made visible here and never hidden again, so it stays
		// visible once a profile with an icon has been shown.
		if (!TextUtils.isEmpty(information.level_icon)) {
			levelLogoView.setVisibility(View.VISIBLE);
			ImageUtils.loadImage(UserCenterActivity.this, information.level_icon, levelLogoView);
		}
		// An empty nick is replaced by a fixed prefix followed by the sns id, on both the header
		// and title name views.
		if (TextUtils.isEmpty(information.nick)) {
			String content = "墨友" + userSnsId;
			nameView.setText(content);
			titleNameView.setText(content);
		} else {
			nameView.setText(information.nick);
			titleNameView.setText(information.nick);
		}

		// An official title takes precedence over the signature; with neither, the signature label
		// is followed by the no_sign text.
		if (TextUtils.isEmpty(information.offical_title)) {
			if (TextUtils.isEmpty(information.sign)) {
				signView.setText(DeviceTool.getString(R.string.personalized_signature) + "： " + DeviceTool.getString(R.string.no_sign));
			} else {
				signView.setText(DeviceTool.getString(R.string.personalized_signature) + "： " + information.sign);
			}

		} else {
			signView.setText(DeviceTool.getString(R.string.official_certification) + "： " + information.offical_title);
		}
		attentionButton.setFollowState(information.is_following, information.is_followed);
		hotPictureNumView.setText(GlobalUtils.formatNumber(information.hot_count));
		fansNumView.setText(GlobalUtils.formatNumber(information.fans_count));
		praiseNumView.setText(GlobalUtils.formatNumber(information.praise_count));
		followsNumView.setText(GlobalUtils.formatNumber(information.attention_count));
		collectionNumView.setText(GlobalUtils.formatNumber(information.collection_count));
	}

	/**
	 * Finds the header, list and title views, creates the presenter and shows the loading view,
	 * which stays until loadDataComplete. It then sets the controls that depend on whether the
	 * page is the viewer's own.
	 */
	@Override
	protected void initView()
	{
		titleBar = (MJTitleBar) findViewById(R.id.title_layout);
		mStatusLayout = (MJMultipleStatusLayout) findViewById(R.id.status_layout);
		mStatusLayout.showLoadingView();
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pull_fresh);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		CeilViewPager ceilViewPager = (CeilViewPager) viewPager;
		// The ViewPager height is reduced by the status bar height plus 84 dp.
		ceilViewPager.setReduceHeight(DeviceTool.getStatusBarHeightLegacy() + DeviceTool.dpToPx(84));
		mScrollView = (NestedScrollLinearLayout) findViewById(R.id.scrollview);
		mScrollView.setOnScrollAreaChangeListener(scrollAreaChangeListener);
		IndicatorView indicatorView = (IndicatorView) findViewById(R.id.v_indicator);
		indicatorView.setData(DeviceTool.getStringArray(R.array.user_center_tab));
		indicatorView.setViewPager(viewPager);
		backgroundView = (ImageView) findViewById(R.id.background);
		adjustBackgroundHeight();

		faceView = (CertificateRoundImageView) findViewById(R.id.riv);
		levelLogoView = (ImageView) findViewById(R.id.level_logo);
		nameView = (TextView) findViewById(R.id.tv_name);
		signView = (TextView) findViewById(R.id.offical_title);

		popupBackgroundView = findViewById(R.id.fl_pop_window_background);

		hotPictureLayout = (LinearLayout) findViewById(R.id.hot_picture_layout);
		hotPictureNumView = (TextView) findViewById(R.id.hot_picture_num);
		praiseLayout = (LinearLayout) findViewById(R.id.win_praise_layout);
		praiseNumView = (TextView) findViewById(R.id.praise_num);
		fansLayout = (LinearLayout) findViewById(R.id.fans_layout);
		fansNumView = (TextView) findViewById(R.id.fans_num);
		followsLayout = (LinearLayout) findViewById(R.id.follows_layout);
		followsNumView = (TextView) findViewById(R.id.follows_num);
		collectionLayout = (LinearLayout) findViewById(R.id.collection_layout);
		collectionNumView = (TextView) findViewById(R.id.collection_num);
		reportView = (ImageView) findViewById(R.id.iv_report);
		informationPresenter = new InformationPresenter(UserCenterActivity.this);

		titleLayout = customTitleView.findViewById(R.id.ll_title_layout);
		titleFaceView = (CertificateRoundImageView) customTitleView.findViewById(R.id.iv_title_face);
		titleNameView = (TextView) customTitleView.findViewById(R.id.tv_title_name);
		titleText = (TextView) customTitleView.findViewById(R.id.tv_title);
		moreLayout = (RelativeLayout) titleRightView.findViewById(R.id.rl_more_layout);
		attentionButton = (AttentionButton) titleRightView.findViewById(R.id.attention_btn);
		// Own page: follow and report are hidden and the collection counter is shown. Another
		// user's page: the "more" button and collection counter are hidden. showNoviceGuide relies
		// on this collection visibility.
		if (AccountProvider.getInstance().getAccountKey().equals(String.valueOf(userSnsId))) {
			attentionButton.setVisibility(View.GONE);
			reportView.setVisibility(View.GONE);
			collectionLayout.setVisibility(View.VISIBLE);
			EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_HOMEPAGE_MORE_SHOW);
		} else {
			attentionButton.setVisibility(View.VISIBLE);
			reportView.setVisibility(View.VISIBLE);
			moreLayout.setVisibility(View.GONE);
			collectionLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Presenter callback that ends each load: it always stops the refresh spinner; on success it
	 * shows the content and sets the follow button by ownership, and on failure it hides the
	 * follow button and shows the error view.
	 */
	@Override
	public void loadDataComplete(boolean result)
	{
		refreshLayout.stopRefresh();
		if (result) {
			String currentSnsId = AccountProvider.getInstance().getAccountKey();
			if (currentSnsId.equals(String.valueOf(userSnsId))) {
				attentionButton.setVisibility(View.GONE);
			} else {
				attentionButton.setVisibility(View.VISIBLE);
			}
			mStatusLayout.showContent();
		} else {
			attentionButton.setVisibility(View.GONE);
			showErrorView();
		}
	}

	/**
	 * The order matters: the field is set first, because initData and showNoviceGuide both read
	 * it; the album header takes the upload count directly from data.
	 */
	@Override
	public void loadInformationSuccess(Information data)
	{
		information = data;
		informationFragment.updateInformation(information);
		photoAlbumFragment.updateAlbumHead(data.upload_num);
		initData();
		showNoviceGuide();
	}

	/**
	 * Presenter callback for a background upload. On success the new image is loaded with the
	 * current drawable as placeholder, so the old picture stays until the new one arrives, and
	 * NO_CACHE makes Picasso skip its memory cache for this image. The relative url is also saved
	 * in the local user database.
	 */
	@Override
	public void modifyBackground(boolean state, int errorCode, String url)
	{
		if (state) {
			//更换背景图
			RequestCreator request = Picasso.with(UserCenterActivity.this).load(BACKGROUND_URL_PREFIX + url);
			request.placeholder(backgroundView.getDrawable());
			request.memoryPolicy(MemoryPolicy.NO_CACHE);
			request.fit();
			request.centerCrop();
			request.into(backgroundView);
			UserInfoSQLiteManager.getInstance(AppDelegate.getAppContext()).updateBackgroundUrl(String.valueOf(userSnsId), url);
		} else {
			ToastTool.showStringRes(R.string.modify_background_failed);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The photo picker is started from the banner click. Only the
		// first selected image's cropped file is uploaded.
		if (requestCode == PhotoActivity.REQUEST_CODE && resultCode == RESULT_OK) {
			ArrayList<Image> selectedImages = data.getParcelableArrayListExtra("result_extra_data");
			if (selectedImages != null && selectedImages.size() > 0) {
				Image tmpImage = selectedImages.get(0);
				// The cropped file's path goes to the presenter, which reports back through
				// modifyBackground.
				informationPresenter.uploadBackground(tmpImage.cropUri.getPath());
			}
		} else if (requestCode == 100 && AccountProvider.getInstance().isLoggedIn()) {
			EventManager.getInstance().onEventWithProperty(EVENT_TAG.NEWLIVEVIEW_LOGIN_ENTRANCE_SUCCESS, "4");
		}
	}

	/**
	 * Routes every click to its handler by view id; nothing is handled unless Utils.isFastClick()
	 * returns true.
	 */
	@Override
	public void onClick(View v)
	{
		if (!Utils.isFastClick()) {
			return;
		}

		int id = v.getId();
		// The four counters share one path: hot pictures and praise open MyHonorActivity, and fans
		// and follows open MyFriendActivity. In each pair the second entry adds POSITION 1, and
		// each one logs its own property from "5" to "8".
		if (id == R.id.hot_picture_layout || id == R.id.win_praise_layout || id == R.id.fans_layout || id == R.id.follows_layout) {
			Intent intent = null;
			if (v.getId() == R.id.hot_picture_layout || v.getId() == R.id.win_praise_layout) {
				intent = new Intent(UserCenterActivity.this, MyHonorActivity.class);
				intent.putExtra(AbsUserActivity.NICK_NAME, getNickName());
				intent.putExtra(AbsUserActivity.SNS_ID, userSnsId);
				if (v.getId() == R.id.win_praise_layout) {
					intent.putExtra(AbsUserActivity.POSITION, 1);
					EventManager.getInstance().onEventWithProperty(EVENT_TAG.NEWLIVEVIEW_HOMEPAGE_BUTTON_CLICK, "6");
				} else {
					EventManager.getInstance().onEventWithProperty(EVENT_TAG.NEWLIVEVIEW_HOMEPAGE_BUTTON_CLICK, "5");
				}
			} else {
				intent = new Intent(UserCenterActivity.this, MyFriendActivity.class);
				intent.putExtra(AbsUserActivity.NICK_NAME, getNickName());
				intent.putExtra(AbsUserActivity.SNS_ID, userSnsId);
				if (v.getId() == R.id.fans_layout) {
					intent.putExtra(AbsUserActivity.POSITION, 1);
					EventManager.getInstance().onEventWithProperty(EVENT_TAG.NEWLIVEVIEW_HOMEPAGE_BUTTON_CLICK, "8");
				} else {
					EventManager.getInstance().onEventWithProperty(EVENT_TAG.NEWLIVEVIEW_HOMEPAGE_BUTTON_CLICK, "7");
				}
			}
			startActivity(intent);

		} else if (id == R.id.collection_layout) {
			EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_HOMEPAGE_KEEP_CLICK);
			EventManager.getInstance().onEventWithProperty(EVENT_TAG.NEWLIVEVIEW_HOMEPAGE_BUTTON_CLICK, "9");
			Intent intentCollection = new Intent(UserCenterActivity.this, CollectionActivity.class);
			startActivity(intentCollection);
		} else if (id == R.id.attention_btn) {
			// Needs the loaded profile for the follow flags. A logged-in viewer follows when the
			// page is not their own and they are not already following, and cancels otherwise; a
			// viewer who is not logged in starts login for result with code 100.
			if (information == null) {
				return;
			}
			if (AccountProvider.getInstance().isLoggedIn()) {
				if (!AccountProvider.getInstance().getAccountKey().equals(String.valueOf(userSnsId)) && !information.is_following) {
					attentionButton.addAttention(String.valueOf(userSnsId), information.is_followed, 0);
					EventManager.getInstance().onEventWithProperty(EVENT_TAG.NEWLIVEVIEW_HOMEPAGE_ATTENTION_CLICK, "1");
				} else {
					attentionButton.cancelAttention(String.valueOf(userSnsId), information.is_followed, 0);
					EventManager.getInstance().onEventWithProperty(EVENT_TAG.NEWLIVEVIEW_HOMEPAGE_ATTENTION_CLICK, "2");
				}
			} else {
				AccountProvider.getInstance().startLoginActivityForResult(UserCenterActivity.this, 100);
				EventManager.getInstance().onEventWithProperty(EVENT_TAG.NEWLIVEVIEW_LOGIN_ENTRANCE_SHOW, "4");
			}

		} else if (id == R.id.riv) {
			if (information == null) {
				return;
			}

			// Tapping one's own avatar opens the personal info settings screen through a data URI;
			// tapping another user's avatar opens a large view of the face url.
			if (AccountProvider.getInstance().getAccountKey().equals(String.valueOf(userSnsId))) {
				//打开个人信息设置页面
				ComponentName component = new ComponentName(this, "com.dradenix.mjweather.setting.activity.SettingActivity");
				Intent photoIntent = new Intent();
				photoIntent.setData(Uri.parse("setting_person_info_detail"));
				photoIntent.setComponent(component);
				startActivity(photoIntent);
			} else {
				ComponentName component = new ComponentName(UserCenterActivity.this, "com.dradenix.mjweather.me.activity.BigFaceActivity");
				Intent photoIntent = new Intent();
				photoIntent.putExtra("image_path", information.face);
				photoIntent.setComponent(component);
				startActivity(photoIntent);
			}
		} else if (id == R.id.background) {
			// The background can only be changed on one's own page while logged in: a single image
			// is picked from the gallery and cropped to the same width:height ratio as
			// adjustBackgroundHeight, with output sizes of 0, and the result arrives in
			// onActivityResult.
			if (AccountProvider.getInstance().isLoggedIn() && AccountProvider.getInstance().getAccountKey().equals(String.valueOf(userSnsId))) {
				GalleryOptions.Builder builder = new GalleryOptions.Builder();
				builder.single(true);
				builder.useGallery(true);
				GalleryOptions galleryOptions = builder.build();

				CropOptions.Builder cropOptionBuilder = new CropOptions.Builder();
				cropOptionBuilder.aspectX(DeviceTool.getScreenWidth());
				cropOptionBuilder.aspectY(DeviceTool.getScreenWidth() * 195 / 375);
				cropOptionBuilder.outputX(0);
				cropOptionBuilder.outputY(0);
				CropOptions cropOptions = cropOptionBuilder.build();
				PhotoActivity.takePhoto(UserCenterActivity.this, DeviceTool.getString(R.string.update_personal_bk), galleryOptions, cropOptions);
			}
		} else if (id == R.id.iv_report) {
			showExportUserDialog();
		} else if (id == R.id.rl_more_layout) {
			showMorePopupWindow();
			EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_HOMEPAGE_MORE_CLICK);
		}
	}

	/**
	 * Applies a change in the collection count posted on the bus; for example, a count of 12 with
	 * event.collectionNum of -1 becomes 11. Events that arrive before the profile has loaded are
	 * dropped.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCollectionNumChangeEvent(CollectionNumChangeEvent event)
	{
		if (information == null) {
			return;
		}
		int collectionNum = information.collection_count + event.collectionNum;
		information.collection_count = collectionNum;
		collectionNumView.setText(GlobalUtils.formatNumber(collectionNum));
	}

	/**
	 * The translucent status bar is set before super.onCreate, which builds the layout. The
	 * instance cap runs on a pool thread: with five entries recorded, opening a sixth finishes and
	 * removes the oldest before appending the new one, so at most five are kept.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		DeviceTool.setTranslucentStatusBar(getWindow());
		super.onCreate(savedInstanceState);
		Bus.getInstance().register(this);
		EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_HOMEPAGE);
		MJPools.execute(new Runnable() {
			@Override
			public void run()
			{
				if (ACTIVITY_REFERENCES.size() >= 5) {
					WeakReference<UserCenterActivity> reference = ACTIVITY_REFERENCES.get(0);
					if (reference != null) {
						UserCenterActivity activity = reference.get();
						if (activity != null) {
							activity.finish();
						}
						reference.clear();
						ACTIVITY_REFERENCES.remove(reference);
					}
				}
				ACTIVITY_REFERENCES.add(new WeakReference<>(UserCenterActivity.this));
			}
		});
	}

	/**
	 * Unregisters from the bus so events stop reaching this instance, then removes only the first
	 * entry whose referent is this activity.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Bus.getInstance().unregister(this);
		for (int position = 0; position < ACTIVITY_REFERENCES.size(); position++) {
			WeakReference<UserCenterActivity> reference = ACTIVITY_REFERENCES.get(position);
			if (reference != null) {
				UserCenterActivity checkActivity = reference.get();
				if (checkActivity != null && checkActivity.equals(this)) {
					ACTIVITY_REFERENCES.remove(position);
					break;
				}
			}
		}
	}

	/**
	 * Reports the time since the last onResume as this visit's duration.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		long duration = System.currentTimeMillis() - resumeTimeMillis;
		EventManager.getInstance().onEventWithDuration(EVENT_TAG.NEWLIVEVIEW_HOMEPAGE_DURATION, "", duration);
	}

	/**
	 * On one's own page, once the profile has loaded, nick, sign, city and face are refreshed from
	 * the local user database and both the header and the information fragment are rebound; the
	 * visit timer then restarts.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		if (information != null && AccountProvider.getInstance().getAccountKey().equals(String.valueOf(userSnsId))) {
			UserInfoSQLiteManager infoSQLiteManager = UserInfoSQLiteManager.getInstance(this);
			UserInfo userInfo = infoSQLiteManager.getUserInfo(String.valueOf(userSnsId));
			if (userInfo != null) {
				information.nick = userInfo.nick;
				information.sign = userInfo.sign;
				information.address = userInfo.city_name;
				information.face = userInfo.face;
				initData();
				informationFragment.updateInformation(information);
			}
		}
		resumeTimeMillis = System.currentTimeMillis();
	}

	/**
	 * Keeps the follow button in step with follow changes posted from other screens, matching on
	 * the sns id; unlike the button callback in initEvent, this handler does not change the fans
	 * count.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void refreshAttentionEvent(AttentionEvent e)
	{
		if (information == null) {
			return;
		}
		if (e.snsId == information.sns_id) {
			information.is_following = e.concerned;
			attentionButton.setFollowState(e.concerned, information.is_followed);
		}
	}

}
