/*
 * Follow message list backed by MsgAttentionPresenter, which delivers ready-made cells and
 * performs deletions. Long-pressing a cell opens the shared delete dialog. Its delete button calls
 * onDeleteItem, and the presenter's onDeleteComplete then runs the base deletion handling. After
 * each load, fill and delete, the clear action is shown or hidden depending on whether the list is
 * empty.
 */
package com.dradenix.user.message.fragment;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.http.message.bean.AttentionMsgResp;
import com.dradenix.newliveview.dynamic.base.BaseCell;
import com.dradenix.newliveview.dynamic.base.Cell;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.user.R;
import com.dradenix.user.message.IMsgDetailCallBack;
import com.dradenix.user.message.cell.AttentionMsgCell;
import com.dradenix.user.message.presenter.MsgAttentionPresenter;
import com.dradenix.user.message.presenter.MsgBasePresenter;

import java.util.ArrayList;

/**
 * @Description 关注Fragment
 */

public class MsgAttentionFragment extends BaseMsgFragment<MsgAttentionPresenter> implements
		MsgBasePresenter.NewMessageCallBack,
		IMsgDetailCallBack<AttentionMsgResp.AttentionMsg> {


	@Override
	protected boolean isClearActionEnabled() {
		return false;
	}

	@Override
	protected void onDeleteItem(BaseCell cell) {
		EventManager.getInstance().onEvent(EVENT_TAG.ME_NEWS_NOTICE_FOLLOW_DETAIL_DELETE);
		// The cast assumes that a long-pressed cell here is an AttentionMsgCell; the cell itself
		// is passed on so that the completion callback removes that exact cell.
		presenter.deleteMsg(12, cell, ((AttentionMsgCell) cell).getData().id);
	}

	@Override
	protected String getTitle() {
		return DeviceTool.getStringById(R.string.personal_add_attention);
	}

	@Override
	protected void loadData(boolean isRefresh) {
		presenter.loadAttention(isRefresh);
	}

	@Override
	public void onClearAll() {
		EventManager.getInstance().onEvent(EVENT_TAG.ME_NEWS_NOTICE_FOLLOW_DETAIL_CLEAR);
		if (!isEmpty()) {
			// A null cell with id 0 asks for all messages to be deleted; onDeleteComplete then
			// gets a null cell and clears the whole list.
			presenter.deleteMsg(12, null, 0);
		}
	}

	@Override
	protected MsgAttentionPresenter createPresenter() {
		return new MsgAttentionPresenter(this);
	}

	@Override
	public void onLoadComplete(boolean isSuccess, boolean isNoNet) {
		refreshLayout.onComplete();
		showStatusView(isSuccess, isNoNet);
		// Shows or hides the clear action by item count, which replaces the hidden state set when
		// the view was created.
		updateClearAction();
	}

	/**
	 * 删除完毕回调
	 *
	 * @param isSuccess
	 * @param cell
	 */
	@Override
	public void onDeleteComplete(boolean isSuccess, Cell cell) {
		handleDeleteResult(isSuccess, cell);
		updateClearAction();

	}

	/**
	 * 点击详情
	 *
	 * @param position
	 * @param value
	 */
	@Override
	public void onItemClick(int position, final AttentionMsgResp.AttentionMsg value) {
		EventManager.getInstance().onEvent(EVENT_TAG.ME_NEWS_NOTICE_FOLLOW_DETAIL_CLICK);
		// Opens the user center for the sns_id carried by the message.
		AccountProvider.getInstance().startUserCenter(getActivity(), value.sns_id);
	}

	/**
	 * 动态填充数据到列表
	 *
	 * @param values  加载的数据
	 */
	@Override
	public void fillMsgToList(ArrayList<Cell> values) {
		// Unlike the other message lists there is no empty guard here: an empty batch clears the
		// list and adds no footer.
		adapter.clearData();
		adapter.addCells(values);
		//if fill data more than 0 need show footer
		showFooter(values.size() > 0);
		updateClearAction();
	}

	@Override
	public void onItemLongClick(BaseCell item) {
		showNewMsgDialog(item);
	}

	/**
	 * 无更多数据
	 *
	 * @param noMore
	 */
	@Override
	public void noMoreData(boolean noMore) {
		updateFooterState(noMore);
	}
}
