/*
 * Shows the pictures for the year-month and account id passed in the launching intent as a
 * three-column grid, paged by the presenter as the list scrolls, and lets the account's owner
 * select and delete them. setContentLayout reads the extras and initView hands them to the
 * presenter. Edit mode and the paging state live on the adapter as editMode and pageNum, while
 * selectedItems tracks checked pictures for deletion. Taps open the picture viewer outside edit
 * mode and change the selection inside it.
 */
package com.dradenix.user.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.bus.Bus;
import com.dradenix.http.snsforum.entity.IPicture;
import com.dradenix.http.snsforum.entity.ThumbPictureItem;
import com.dradenix.http.snsforum.entity.UserPhotoListResult;
import com.dradenix.newliveview.base.AbsRecyclerAdapter;
import com.dradenix.newliveview.base.BaseLiveViewActivity;
import com.dradenix.newliveview.detail.DeletePictureListEvent;
import com.dradenix.newliveview.detail.PictureDetailActivity;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.Utils;
import com.dradenix.user.R;
import com.dradenix.user.homepage.presenter.CurrentMothPicturePresenter;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 每月图片
 */
public class CurrentMorePictureActivity extends BaseLiveViewActivity implements
		View.OnClickListener,
		CurrentMothPicturePresenter.CurrentMothPictureCallBack {
	private CurrentMothPicturePresenter presenter;
	private PerMothPictureAdapter pictureAdapter;
	private LinearLayout deleteLayout;
	private MJTitleBar titleBar;
	private MJTitleBar.ActionText editAction;
	private String titleName;
	public String mYearMonth;
	public long mSnsId;
	/**
	 * Extra keys for the title, account id and year-month values read in setContentLayout.
	 */
	public static String TITLE_NAME = "title_name";
	public static String SNS_ID = "sns_id";
	public static String YEAR_MONTH = "year_month";
	/**
	 * Created on the first edit-mode tap, so it may be null until then.
	 */
	private ArrayList<UserPhotoListResult.PicItem> selectedItems;
	private RecyclerView pictureList;
	/**
	 * Time of the last onResume, used by onPause to log how long the screen stayed visible.
	 */
	private long resumeTime;
	/**
	 * List handed over by fillData; the viewer is opened on it, not on the adapter's list.
	 */
	private ArrayList<UserPhotoListResult.PicItem> picItems;


	/**
	 * Leaves edit mode on screen: slides the delete bar out, restores the back icon and the edit
	 * action, unchecks all pictures and puts back the original title, which edit-mode taps replace
	 * with the selection count. Setting the adapter's editMode to false is left to the caller.
	 */
	private void resetEditState() {
		hideDeleteLayout();
		titleBar.showBackIcon();
		titleBar.clearActions();
		editAction.setTextRes(R.string.edit);
		titleBar.addAction(editAction);
		pictureAdapter.uncheckAll();
		if (selectedItems != null) {
			selectedItems.clear();
		}
		titleBar.setTitleText(titleName);
	}

	/**
	 * Same conversion for the viewer, read through the IPicture accessors; order is kept so an
	 * index in picItems matches the result.
	 */
	private ArrayList<ThumbPictureItem> convertToThumbItems(ArrayList<UserPhotoListResult.PicItem> list) {
		ArrayList<ThumbPictureItem> result = new ArrayList<>();
		for (IPicture ci : list) {
			ThumbPictureItem item = new ThumbPictureItem();
			item.id = ci.id();
			item.url = ci.url();
			item.width = ci.width();
			item.height = ci.height();
			result.add(item);
		}
		return result;
	}

	/**
	 * Slides the delete bar down 46.5dp over 500ms and sets it GONE only at the end, so it stays
	 * visible while moving; the animation is built once and reused.
	 */
	private void hideDeleteLayout() {
		if (hideDeleteAnim == null) {
			hideDeleteAnim = new TranslateAnimation(0, 0, 0, DeviceTool.dpToPx(46.5f));
			hideDeleteAnim.setDuration(500);
			hideDeleteAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					deleteLayout.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
		}
		deleteLayout.startAnimation(hideDeleteAnim);
	}

	private void openPictureDetail(int targetIndex,
			ArrayList<ThumbPictureItem> list) {
		Intent detailIntent = new Intent(CurrentMorePictureActivity.this,
				PictureDetailActivity.class);
		Bundle data = new Bundle(5);
		data.putParcelableArrayList("extra_data_thumb_picture_list", list);
		data.putInt("extra_data_target_position", targetIndex);
		detailIntent.putExtras(data);
		startActivity(detailIntent);
		overridePendingTransition(R.anim.activity_open_right_in,
				R.anim.activity_open_right_out);
	}

	TranslateAnimation showDeleteAnim;
	TranslateAnimation hideDeleteAnim;

	/**
	 * Reverse of hideDeleteLayout: visible at animation start, then slides up into place.
	 */
	private void showDeleteLayout() {
		if (showDeleteAnim == null) {
			showDeleteAnim = new TranslateAnimation(0, 0, DeviceTool.dpToPx(46.5f),
					0);
			showDeleteAnim.setDuration(500);
			showDeleteAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					deleteLayout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
		}
		deleteLayout.startAnimation(showDeleteAnim);
	}

	@Override
	protected void setupListeners() {
		titleBar.setTitleText(titleName);
		titleBar.setActionTextColor(0xff4294ea);
		// One action object toggles edit mode: entering hides the back icon and relabels itself as
		// cancel, leaving goes through resetEditState; either way the adapter redraws to reflect
		// the new mode.
		editAction = new MJTitleBar.ActionText(R.string.edit) {
			@Override
			public void onClick(View v) {
				if (pictureAdapter.editMode) {
					pictureAdapter.editMode = false;
					resetEditState();
				} else {
					showDeleteLayout();
					titleBar.hideBackIcon();
					titleBar.clearActions();
					setTextRes(R.string.cancel);
					titleBar.addAction(this);
					pictureAdapter.editMode = true;
				}
				pictureAdapter.notifyDataSetChanged();
			}
		};
		titleBar.addAction(editAction);
		pictureList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Same bottom check as offset plus extent reaching range; pageNum 4 stops further
				// requests.
				if ((newState == RecyclerView.SCROLL_STATE_IDLE
						|| newState == RecyclerView.SCROLL_STATE_SETTLING)
						&& recyclerView.computeVerticalScrollOffset()
						+ recyclerView.computeVerticalScrollExtent() >=
						recyclerView.computeVerticalScrollRange()) {
					// 4 = 没有更多数据
					if (pictureAdapter.pageNum != 4) {
						presenter.loadData(false);
					}
				}
			}
		});
		statusLayout.setOnRetryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				statusLayout.showLoadingView();
				presenter.loadData(true);
			}
		});
		pictureAdapter.setOnItemClickListener(new AbsRecyclerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view) {
				// The tapped view's tag holds its PicItem. In edit mode the item is added to
				// selectedItems when its isCheck is true and removed otherwise, and the title
				// shows the count; outside edit mode the viewer opens at the item's index in
				// picItems once fillData has supplied it.
				UserPhotoListResult.PicItem item = (UserPhotoListResult.PicItem) view.getTag();
				if (pictureAdapter.editMode) {
					if (selectedItems == null) {
						selectedItems = new ArrayList<>();
					}
					if (item.isCheck) {
						selectedItems.add(item);
					} else {
						selectedItems.remove(item);
					}
					titleBar.setTitleText(DeviceTool.getStringFormatted(R.string.selected_picture, selectedItems.size()));
				} else {
					if(picItems != null){
						EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_HOMEPAGE_PIC_CLICK, "2");
						ArrayList<ThumbPictureItem> list = convertToThumbItems(picItems);
						int targetIndex = picItems.indexOf(item);
						openPictureDetail(targetIndex, list);
					}
				}
			}
		});
		deleteLayout.setOnClickListener(this);
	}

	@Override
	protected void setContentLayout() {
		// Extras are read here because initView hands mYearMonth and mSnsId to the presenter; with
		// no intent they stay null and 0.
		setContentView(R.layout.activity_current_more_picture);
		Intent intent = getIntent();
		if (intent != null) {
			titleName = intent.getStringExtra(TITLE_NAME);
			mYearMonth = intent.getStringExtra(YEAR_MONTH);
			mSnsId = intent.getLongExtra(SNS_ID, 0L);
		}
	}

	@Override
	public void fillData(ArrayList<UserPhotoListResult.PicItem> pictures, ArrayList<UserPhotoListResult.PicItem>itemList) {
		// Keeps itemList for the viewer and gives pictures to the adapter for display.
		this.picItems = itemList;
		pictureAdapter.setPictures(pictures);
	}

	@Override
	protected void initView() {
		Bus.getInstance().register(this);
		titleBar = findViewById(R.id.title_layout);
		statusLayout = findViewById(R.id.status_layout);
		statusLayout.showLoadingView();
		deleteLayout = findViewById(R.id.ll_delete_layout);
		pictureList = findViewById(R.id.rv);
		GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
		pictureList.setLayoutManager(layoutManager);
		pictureAdapter = new PerMothPictureAdapter(this);
		pictureList.setAdapter(pictureAdapter);
		presenter = new CurrentMothPicturePresenter(this, mYearMonth, mSnsId);
		presenter.loadData(true);
		// Edit actions are shown only when the signed-in account key equals this page's account id
		// as a string.
		if(AccountProvider.getInstance().getAccountKey().equals(String.valueOf(mSnsId))){
			titleBar.showActions();
		}else{
			titleBar.hideActions();
		}
	}

	@Override
	public void loadDataComplete(boolean success) {
		if (success) { // 加载成功
			if (pictureAdapter.getItemCount() == 0) { // 没数据
				titleBar.hideActions();
				statusLayout.showStatusAction(R.drawable.view_icon_empty_no_picture, DeviceTool
						.getString(R.string.regrettably), DeviceTool.getString(R
						.string.no_uploaded_pic), null, null);
			} else {
				statusLayout.showContent();
			}
		} else {// 加载失败
			// On failure with pictures already shown, pageNum is set to 2 and the list redrawn
			// instead of replacing it with the error view.
			if (pictureAdapter.getItemCount() != 0) {
				pictureAdapter.pageNum = 2;
				pictureAdapter.notifyDataSetChanged();
			} else {
				showErrorView();
			}
		}
	}

	@Override
	public void noMoreData(boolean noMore) {
		if (noMore) {
			pictureAdapter.pageNum = 4;
		} else {
			pictureAdapter.pageNum = 1;
		}
	}

	@Override
	public void onClick(View v) {
		if (!(Utils.isFastClick()))
			return;
		if (v.getId() == R.id.ll_delete_layout) {
			// Deletes the current selection through the presenter.
			presenter.deletePictures(selectedItems);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Bus.getInstance().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void DeletePictureEvent(DeletePictureListEvent event) {
		if (presenter != null) {
			presenter.onDeleteEvent(event);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Logs the time since the last onResume in milliseconds: resumed at 10000 and paused at
		// 40000 gives 30000.
		long stayDuration = System.currentTimeMillis()- resumeTime;
		EventManager.getInstance().logEventWithDuration(EVENT_TAG.NEWLIVEVIEW_HOMEPAGE_DURATION,"",stayDuration);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeTime = System.currentTimeMillis();
	}

	@Override
	public void removeSelectedPictureSuccess(boolean success) {
		// Whatever success holds, leaves edit mode, clears the adapter's items and restores the
		// title bar.
		pictureAdapter.editMode = false;
		pictureAdapter.clearItems();
		resetEditState();
	}
}
