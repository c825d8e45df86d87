/*
 * Forum message list backed by MsgForumPresenter: loads go to loadForum, and results arrive
 * through fillMsgToList, noMoreData and onLoadComplete. Each message becomes a MsgForumCell whose
 * taps open either the sender's user center or the related topic. Clear-all and long-press do
 * nothing.
 */
package com.dradenix.user.message.fragment;

import android.content.Intent;
import android.text.TextUtils;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.forum.ui.TopicActivity;
import com.dradenix.http.message.bean.ForumMsgResp;
import com.dradenix.newliveview.dynamic.base.BaseCell;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.user.R;
import com.dradenix.user.message.IMsgDetailCallBack;
import com.dradenix.user.message.cell.MsgForumCell;
import com.dradenix.user.message.presenter.MsgForumPresenter;

import java.util.ArrayList;

public class MsgForumFragment extends BaseMsgFragment<MsgForumPresenter> implements MsgForumPresenter
		.ForumMsgCallBack,
		IMsgDetailCallBack<ForumMsgResp.ForumMsg> {


	@Override
	public void onItemLongClick(BaseCell item) {

	}

	@Override
	protected boolean isClearActionEnabled() {
		return false;
	}

	@Override
	protected String getTitle() {
		return DeviceTool.getStringById(R.string.msg_forum);
	}

	@Override
	protected void loadData(boolean isRefresh) {
		presenter.loadForum(isRefresh);
	}

	@Override
	protected void onClearAll() {

	}

	@Override
	protected MsgForumPresenter createPresenter() {
		return new MsgForumPresenter(this);
	}

	@Override
	public void onLoadComplete(boolean isSuccess, boolean isNoNet) {
		refreshLayout.onComplete();
		showStatusView(isSuccess, isNoNet);
	}


	@Override
	public void onItemClick(int position, ForumMsgResp.ForumMsg value) {
		// Position value 1 opens the sender's user center; any other value opens the topic and
		// logs both the message type and a detail click.
		if (position == 1) {
			AccountProvider.getInstance().startUserCenter(getContext(), value.from_sns_id);
		} else {
			Intent intent = new Intent(getContext(), TopicActivity.class);
			// source_id is sent as a string topic id, and from_name is added only when the
			// sender's nickname is non-empty.
			intent.putExtra("topic_id", String.valueOf(value.source_id));
			if (!TextUtils.isEmpty(value.from_nick)) {
				intent.putExtra("from_name", value.from_nick);
			}
			startActivity(intent);
			EventManager.getInstance().onEvent(EVENT_TAG.MSG_FORUM_TO_DETAIL, String.valueOf(value.mq_msg_type));
			EventManager.getInstance().onEvent(EVENT_TAG.ME_NEWS_CIRCLECITY_DETAIL_CLICK);
		}
	}

	/**
	 * 动态填充数据到列表
	 *
	 * @param values 加载的数据
	 */
	@Override
	public void fillMsgToList(ArrayList<ForumMsgResp.ForumMsg> values) {
		// A null or empty batch leaves the current list unchanged.
		if (values == null || values.size() == 0) {
			return;
		}
		// Each call replaces the whole list, and the footer is appended last.
		adapter.clearData();
		for (ForumMsgResp.ForumMsg moMsgInfo : values) {
			MsgForumCell cell = new MsgForumCell(moMsgInfo, this);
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
