/*
 * Feed message list backed by MsgFeedPresenter: loads go to loadFeed, and results arrive through
 * fillMsgToList, noMoreData and onLoadComplete. Each message becomes a MsgFeedCell that reports
 * taps back here. Clear-all and long-press do nothing.
 */
package com.dradenix.user.message.fragment;

import android.content.Intent;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.http.message.bean.FeedMsgResp;
import com.dradenix.mjweather.feed.ZakerDetailsActivity;
import com.dradenix.newliveview.dynamic.base.BaseCell;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.user.R;
import com.dradenix.user.message.IMsgDetailCallBack;
import com.dradenix.user.message.cell.MsgFeedCell;
import com.dradenix.user.message.presenter.MsgFeedPresenter;

import java.util.ArrayList;

public class MsgFeedFragment extends BaseMsgFragment<MsgFeedPresenter> implements MsgFeedPresenter
		.FeedMsgCallBack,
		IMsgDetailCallBack<FeedMsgResp.FeedMsg> {


	@Override
	public void onItemLongClick(BaseCell item) {

	}

	@Override
	protected boolean isClearActionEnabled() {
		return false;
	}

	@Override
	protected String getTitle() {
		return DeviceTool.getStringById(R.string.msg_feed);
	}

	@Override
	protected void loadData(boolean isRefresh) {
		presenter.loadFeed(isRefresh);
	}

	@Override
	protected void onClearAll() {

	}

	@Override
	protected MsgFeedPresenter createPresenter() {
		return new MsgFeedPresenter(this);
	}

	@Override
	public void onLoadComplete(boolean isSuccess, boolean isNoNet) {
		refreshLayout.onComplete();
		showStatusView(isSuccess, isNoNet);
	}

	/**
	 * 点击详情
	 *
	 * @param position
	 * @param value
	 */
	@Override
	public void onItemClick(int position, FeedMsgResp.FeedMsg value) {
		// The cell supplies a position value: 1 opens the sender's user center, and any other
		// value opens the feed detail by feed_id and logs the click.
		if (position == 1) {
			AccountProvider.getInstance().startUserCenter(getContext(), value.from_sns_id);
		} else {
			Intent intent = new Intent(getActivity(), ZakerDetailsActivity.class);
			intent.putExtra("feeddetail_feed_id", value.feed_id);
			startActivity(intent);
			EventManager.getInstance().onEvent(EVENT_TAG.ME_NEWS_INFORMATION_DETAIL_CLICK);
		}
	}

	/**
	 * 动态填充数据到列表
	 *
	 * @param values  加载的数据
	 */
	@Override
	public void fillMsgToList(ArrayList<FeedMsgResp.FeedMsg> values) {
		// A null or empty batch leaves the current list unchanged.
		if (values == null || values.size() == 0) {
			return;
		}
		// Each call replaces the whole list, and the footer is appended last.
		adapter.clearData();
		for (FeedMsgResp.FeedMsg moMsgInfo : values) {
			MsgFeedCell cell = new MsgFeedCell(moMsgInfo, this);
			adapter.addCell(cell);
		}
		//if fill data more than 0 need show footer
		showFooter(values.size() > 0);
	}

	/**
	 * 无更多数据
	 *
	 * @param noMore
	 */
	@Override
	public void noMoreData(boolean noMore) {
		// A true flag also stops bottom-scroll loads in the base class.
		updateFooterState(noMore);
	}


}
