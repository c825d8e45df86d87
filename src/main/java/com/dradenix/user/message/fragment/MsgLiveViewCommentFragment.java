/*
 * Shows the comment messages in the message screen's comment tab and lets the user open, delete or
 * reply to them. Loading and deleting go through MsgCommentPresenter, which reports back through
 * onLoadComplete, fillMsgToList, onDeleteComplete and noMoreData. Each of these updates the parent
 * MsgLiveViewFragment's title bar action, hiding it when the list is empty, and sets initialized.
 * A reply starts in the long-press dialog, goes to CommentInputActivity with request code 100,
 * comes back through onActivityResult and sendReply, and ends in publishComment, which posts the
 * comment and on success opens the picture detail page.
 */
package com.dradenix.user.message.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.credit.CreditTaskHelper;
import com.dradenix.credit.CreditTaskType;
import com.dradenix.http.message.bean.CommentMsgResp;
import com.dradenix.http.snsforum.AddPictureCommentRequest;
import com.dradenix.http.snsforum.entity.PictureAddCommentResult;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.utils.GlobalUtils;
import com.dradenix.newliveview.comment.CommentInputActivity;
import com.dradenix.newliveview.detail.PictureDetailActivity;
import com.dradenix.newliveview.dynamic.DynamicCommentActivity;
import com.dradenix.newliveview.dynamic.base.BaseCell;
import com.dradenix.newliveview.dynamic.base.Cell;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.user.message.IMsgDetailCallBack;
import com.dradenix.user.message.NewMsgDialog;
import com.dradenix.user.message.cell.CommentMsgCell;
import com.dradenix.user.message.presenter.MsgBasePresenter;
import com.dradenix.user.message.presenter.MsgCommentPresenter;

import java.util.ArrayList;

public class MsgLiveViewCommentFragment extends BaseMsgFragment<MsgCommentPresenter> implements MsgBasePresenter.NewMessageCallBack, IMsgDetailCallBack<CommentMsgResp.CommentMsg> {
    public MsgLiveViewCommentFragment() {
    }

    /**
     * Blank or whitespace-only input only shows a toast. Otherwise a zero comment_id or reply_id
     * is sent as -1; for example, comment_id 0 and reply_id 57 become pid -1 and replyId 57, and
     * target_id is passed as the content id string.
     */
    private void sendReply(CommentMsgResp.CommentMsg commentMsg, String input) {
        if (TextUtils.isEmpty(input) || TextUtils.isEmpty(input.trim())) {
            ToastTool.showToast(R.string.input_empty);
        } else {
            long comment_id = commentMsg.comment_id == 0 ? -1 : commentMsg.comment_id;
            long reply_id = commentMsg.reply_id == 0 ? -1 : commentMsg.reply_id;
            publishComment(commentMsg, commentMsg.target_id + "", comment_id, reply_id, input);
        }
    }

    /**
     * Returns early when the fragment has no activity, because every step below needs it. Unlike
     * onItemClick, this also passes the key_from_message_comment flag and always targets the
     * picture detail page.
     */
    private void openPictureDetail(CommentMsgResp.CommentMsg commentMsg) {
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), PictureDetailActivity.class);
        intent.putExtra("extra_data_picture_id", commentMsg.target_id);
        intent.putExtra("extra_data_picture_url", commentMsg.path);
        intent.putExtra("key_from_message_comment", true);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(com.dradenix.base.R.anim.activity_open_right_in,
                com.dradenix.base.R.anim.activity_open_right_out);
        // Setting is_read to 2 and redrawing the whole adapter lets the cell show the change at
        // once.
        commentMsg.is_read = 2;
        adapter.notifyDataSetChanged();
    }

    @Override
    protected boolean isTitleBarVisible() {
        return false;
    }

    @Override
    protected void onDeleteItem(BaseCell cell) {
        EventManager.getInstance().onEvent(EVENT_TAG.ME_NEWS_TIMELINE_DETAIL_COMMENT_DELETE);
        // Type code 1 marks a comment message for the presenter; the praise tab passes 2. The cell
        // must be a CommentMsgCell or the cast throws.
        presenter.deleteMsg(1, cell, ((CommentMsgCell) cell).getData().id);
    }

    @Override
    protected void loadData(boolean pullToRefresh) {
        presenter.loadComments(pullToRefresh);
    }

    @Override
    public void onClearAll() {
        EventManager.getInstance().onEvent(EVENT_TAG.ME_NEWS_TIMELINE_DETAIL_COMMENT_CLEAR);
        // A null cell with id 0 is how a clear-all is requested, as opposed to the single-item
        // call in onDeleteItem; nothing is sent when the list is already empty.
        if (!isEmpty()) {
            presenter.deleteMsg(1, null, 0L);
        }
    }

    @Override
    public void onLoadComplete(boolean needClear, boolean isEmpty) {
        // Stops the refresh indicator, then syncs the parent's title bar. Setting initialized lets
        // the parent's page listener rely on isEmpty() when this tab is selected.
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
    protected MsgCommentPresenter createPresenter() {
        return new MsgCommentPresenter(this);
    }

    public void publishComment(final CommentMsgResp.CommentMsg msg, final String contentId, long pid, long replyId, final String content) {
        // The request carries the current latitude and longitude from GlobalUtils along with the
        // target, parent comment, reply id and text.
        AddPictureCommentRequest request = new AddPictureCommentRequest(contentId, pid, replyId, content,
                GlobalUtils.getLatitude(), GlobalUtils.getLongitude());
        request.execute(new MJBaseHttpCallback<PictureAddCommentResult>() {
            @Override
            protected void onSuccess(PictureAddCommentResult result) {
                // A null result does nothing. A result that is not OK shows the server's
                // description, then calls onFailed(null), which returns at once, so only one toast
                // appears.
                if (result != null && result.OK()) {
                    openPictureDetail(msg);
                    ToastTool.showToast(R.string.publish_success);
                    // Reports the MAKE_COMMENT credit task only after a successful post.
                    CreditTaskHelper.finishTask(getActivity(), CreditTaskType.MAKE_COMMENT, null, false);
                } else if (result != null) {
                    ToastTool.showToast(result.getDesc());
                    onFailed(null);
                }
            }

            @Override
            protected void onFailed(MJException e) {
                // A null exception means the failure was already shown from onSuccess.
                if (e == null) {
                    return;
                }
                // When the device is offline, a generic network message replaces the exception
                // text.
                if (!DeviceTool.isConnected()) {
                    ToastTool.showToast(R.string.network_exception);
                } else {
                    ToastTool.showToast(e.getMessage());
                }
            }
        });
    }

    /**
     * Assumes this fragment is nested in MsgLiveViewFragment; another parent makes the cast throw,
     * and no parent gives null to the callers.
     */
    public MsgLiveViewFragment getLiveViewFragment() {
        return (MsgLiveViewFragment) getParentFragment();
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
        // Replaces the whole list rather than appending, and shows the footer only when at least
        // one cell arrived.
        adapter.clearData();
        adapter.addData(cells);
        showFooter(cells.size() > 0);
        getLiveViewFragment().updateTitleBarAction(isEmpty());
        initialized = true;
    }

    @Override
    public void onItemLongClick(final BaseCell cell) {
        // The dialog is built once and reused; the listeners are set again on each long press so
        // they act on the cell that was pressed.
        if (newMsgDialog == null) {
            newMsgDialog = new NewMsgDialog(getActivity());
        }
        newMsgDialog.cancelView.setOnClickListener(new View.OnClickListener() {//取消
            @Override
            public void onClick(View v) {
                newMsgDialog.dialog.dismiss();
            }
        });
        newMsgDialog.deleteView.setOnClickListener(new View.OnClickListener() {//删除
            @Override
            public void onClick(View v) {
                onDeleteItem(cell);
                newMsgDialog.dialog.dismiss();
            }
        });
        newMsgDialog.showReplyOptions();
        newMsgDialog.replyView.setOnClickListener(new View.OnClickListener() {//回复
            @Override
            public void onClick(View v) {
                newMsgDialog.dialog.dismiss();
                // The message travels to the input screen as a serializable extra under
                // key_input_comment, and onActivityResult reads it back under the same key with
                // request code 100.
                CommentMsgResp.CommentMsg commentMsg = (CommentMsgResp.CommentMsg) cell.getData();
                if (commentMsg != null) {
                    Intent intent = new Intent(getActivity(), CommentInputActivity.class);
                    intent.putExtra("key_input_hint", commentMsg.from_nick);
                    intent.putExtra("key_input_comment", commentMsg);
                    startActivityForResult(intent, 100);
                }
                EventManager.getInstance().onEvent(EVENT_TAG.ME_NEWS_TIMELINE_DETAIL_COMMENT_QUIK_REPLY);
            }
        });
        newMsgDialog.dialog.show();
    }

    @Override
    public void onItemClick(int type, CommentMsgResp.CommentMsg commentMsg) {
        // Type 1 opens the author's user center by sns_id; any other type opens the item behind
        // the message and then marks it read.
        switch (type) {
            case 1://进入个人页
                AccountProvider.getInstance().startUserCenterFromString(getActivity(), String.valueOf(commentMsg.sns_id));
                break;
            default://跳转对应的详情
                EventManager.getInstance().onEvent(EVENT_TAG.ME_NEWS_TIMELINE_DETAIL_COMMENT_CLICK);
                Intent intent;
                // Message types 3 and 4 open the picture detail page with id and path; every other
                // type opens the dynamic page with only the target id.
                if (commentMsg.type == 3 || commentMsg.type == 4) {
                    intent = new Intent(getActivity(), PictureDetailActivity.class);
                    intent.putExtra("extra_data_picture_id", commentMsg.target_id);
                    intent.putExtra("extra_data_picture_url", commentMsg.path);
                } else {
                    intent = new Intent(getActivity(), DynamicCommentActivity.class);
                    intent.putExtra("dynamic_id", commentMsg.target_id);
                }
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(com.dradenix.base.R.anim.activity_open_right_in,
                        com.dradenix.base.R.anim.activity_open_right_out);
                commentMsg.is_read = 2;
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void noMoreData(boolean hasNext) {
        updateFooterState(hasNext);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. A missing result intent or comment is ignored, and a missing
        // text reaches sendReply, which shows the empty-input toast.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 100:
                if (data != null) {
                    CommentMsgResp.CommentMsg commentMsg = (CommentMsgResp.CommentMsg) data.getSerializableExtra("key_input_comment");
                    String input = data.getStringExtra("KEY_INPUT_CONTENT");
                    if (commentMsg != null) {
                        sendReply(commentMsg, input);
                    }
                }
                break;
            default:
                break;
        }
    }
}
