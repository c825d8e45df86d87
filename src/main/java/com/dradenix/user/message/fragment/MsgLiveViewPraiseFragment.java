/*
 * Shows the praise messages in the first tab of MsgLiveViewFragment. Loading and deleting go
 * through MsgPraisePresenter with type code 2, and each load, fill or delete result updates the
 * parent's "clear all" action and sets initialized. Tapping a message opens the author's page or
 * the praised item and sets its is_read to 2. A long press calls showNewMsgDialog, whereas the
 * comment tab builds its own dialog with a reply option.
 */
package com.dradenix.user.message.fragment;

import android.content.Intent;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.base.R;
import com.dradenix.http.message.bean.PraiseMsgResp;
import com.dradenix.newliveview.detail.PictureDetailActivity;
import com.dradenix.newliveview.dynamic.DynamicCommentActivity;
import com.dradenix.newliveview.dynamic.base.BaseCell;
import com.dradenix.newliveview.dynamic.base.Cell;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.user.message.IMsgDetailCallBack;
import com.dradenix.user.message.cell.PraiseMsgCell;
import com.dradenix.user.message.presenter.MsgBasePresenter;
import com.dradenix.user.message.presenter.MsgPraisePresenter;

import java.util.ArrayList;

public class MsgLiveViewPraiseFragment extends BaseMsgFragment<MsgPraisePresenter> implements MsgBasePresenter.NewMessageCallBack, IMsgDetailCallBack<PraiseMsgResp.PraiseMsg> {

    public MsgLiveViewPraiseFragment() {
    }

    @Override
    protected boolean isTitleBarVisible() {
        return false;
    }

    @Override
    protected void onDeleteItem(BaseCell cell) {
        EventManager.getInstance().onEvent(EVENT_TAG.ME_NEWS_TIMELINE_DETAIL_PRAISE_DELETE);
        // Type code 2 marks a praise message for the presenter; the cell must be a PraiseMsgCell
        // or the cast throws.
        presenter.deleteMsg(2, cell, ((PraiseMsgCell) cell).getData().id);
    }

    @Override
    protected void loadData(boolean pullToRefresh) {
        presenter.loadPraises(pullToRefresh);
    }

    @Override
    public void onClearAll() {
        EventManager.getInstance().onEvent(EVENT_TAG.ME_NEWS_TIMELINE_DETAIL_PRAISE_CLEAR);
        if (!isEmpty()) {
            // A null cell with id 0 asks for all praise messages to be cleared; nothing is sent
            // when the list is empty.
            presenter.deleteMsg(2, null, 0L);
        }
    }

    public MsgLiveViewFragment getLiveViewFragment() {
        // Assumes the parent is MsgLiveViewFragment; the callbacks below use it without a null
        // check.
        return (MsgLiveViewFragment) getParentFragment();
    }

    @Override
    public void onLoadComplete(boolean needClear, boolean isEmpty) {
        // initialized tells the parent's page listener that isEmpty() now reflects loaded data.
        refreshLayout.onComplete();
        showStatusView(needClear, isEmpty);
        getLiveViewFragment().updateTitleBarAction(isEmpty());
        initialized = true;
    }

    @Override
    public void onDeleteComplete(boolean success, Cell cell) {
        handleDeleteResult(success, cell);
        getLiveViewFragment().updateTitleBarAction(isEmpty());
        initialized = true;

    }

    @Override
    protected MsgPraisePresenter createPresenter() {
        return new MsgPraisePresenter(this);
    }

    @Override
    public void onItemClick(int type, PraiseMsgResp.PraiseMsg msg) {
        // Type 1 opens the author's user center by sns_id; every other type opens the praised item
        // and marks it read.
        switch (type) {
            case 1:
                //打开他人主页
                AccountProvider.getInstance().startUserCenterFromString(getActivity(), String.valueOf(msg.sns_id));
                break;
            default:
                EventManager.getInstance().onEvent(EVENT_TAG.ME_NEWS_TIMELINE_DETAIL_PRAISE_CLICK);
                Intent intent;
                // Praise type 1 opens the picture detail page with only the id, without the path
                // the comment tab passes; every other type opens the dynamic page.
                if (msg.type == 1) {
                    intent = new Intent(getActivity(), PictureDetailActivity.class);
                    intent.putExtra("extra_data_picture_id", msg.target_id);
                } else {
                    intent = new Intent(getActivity(), DynamicCommentActivity.class);
                    intent.putExtra("dynamic_id", msg.target_id);
                }
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.activity_open_right_in,
                        R.anim.activity_open_right_out);
                msg.is_read = 2;
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected String getTitle() {
        return "";
    }

    @Override
    protected boolean shouldDeferLoad() {
        return true;
    }

    @Override
    public void fillMsgToList(ArrayList<Cell> cells) {
        // Replaces the list instead of appending, and shows the footer only when at least one cell
        // arrived.
        adapter.clearData();
        adapter.addData(cells);
        showFooter(cells.size() > 0);
        getLiveViewFragment().updateTitleBarAction(isEmpty());
        initialized = true;
    }

    @Override
    public void onItemLongClick(BaseCell cell) {
        showNewMsgDialog(cell);
    }

    @Override
    public void noMoreData(boolean hasNext) {
        updateFooterState(hasNext);
    }
}
