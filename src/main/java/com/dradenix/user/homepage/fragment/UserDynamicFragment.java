/*
 * Lists the dynamic posts of the user whose id comes in the "user_sns_id" argument, one
 * DynamicCell per post plus a footer, with paging and loading done by UserDynamicPresenter. The
 * fragment keeps its own list of PictureDynamic objects alongside the adapter's cells and edits
 * those objects in place for praise, comment counts and deletes before notifying the adapter.
 * Praise and comment changes arrive as bus events while the fragment lives between onCreate and
 * onDestroy. Login is started with request code 100 from a praise tap and 101 from
 * onLoginRequired, and onActivityResult logs success with the matching tag.
 */
package com.dradenix.user.homepage.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.bus.Bus;
import com.dradenix.credit.CreditTaskHelper;
import com.dradenix.credit.CreditTaskType;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.http.snsforum.BaseNewLiveRequest;
import com.dradenix.http.snsforum.entity.DynamicComment;
import com.dradenix.http.snsforum.entity.PictureDynamic;
import com.dradenix.http.snsforum.entity.PictureDynamicListResult;
import com.dradenix.newliveview.dynamic.AddPraiseEvent;
import com.dradenix.newliveview.dynamic.DynamicCell;
import com.dradenix.newliveview.dynamic.DynamicCommentActivity;
import com.dradenix.newliveview.dynamic.EventDynamicComment;
import com.dradenix.newliveview.dynamic.base.Cell;
import com.dradenix.newliveview.dynamic.presenter.DynamicPresenter;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.user.R;
import com.dradenix.user.homepage.presenter.UserDynamicPresenter;

import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserDynamicFragment extends UserCenterBaseFragment<UserDynamicPresenter> implements DynamicPresenter.DynamicViewCallBack, DynamicCell.CellClickCallBack {
    /**
     * Every post loaded so far, across pages; fillDataToList rebuilds all cells from it, and the
     * count and delete handlers search it by dynamic_id.
     */
    private ArrayList<PictureDynamic> dynamics = new ArrayList<>();

    public static UserDynamicFragment newInstance(long userSnsId) {
        UserDynamicFragment fragment = new UserDynamicFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("user_sns_id", userSnsId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void launchIntent(Intent intent) {
        startActivity(intent);
        EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_HOMEPAGE_PIC_CLICK, "1");

    }

    public void refreshCell(DynamicCell cell) {
        adapter.notifyCellChanged(cell);
    }

    @Override
    public void onReplyAdded(long dynamicId, DynamicComment comment) {
        // Only the first post with the id gets its comment count raised by one; the whole list is
        // redrawn even when no post matches.
        for (PictureDynamic dynamic : dynamics) {
            if (dynamicId == dynamic.dynamic_id) {
                dynamic.comment_count++;
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_picture;
    }

    @Override
    public void loadData(boolean isRefresh) {
        if (presenter == null) return;
        presenter.loadDynamics(isRefresh);
    }

    public void praiseById(long dynamicId) {
        // Scans the adapter's cells, not the dynamics list, and praises only the first DynamicCell
        // whose post has the id.
        for (Cell bean : adapter.getCellList()) {
            if (bean instanceof DynamicCell) {
                DynamicCell cell = ((DynamicCell) bean);
                PictureDynamic dynamic = cell.getData();
                if (dynamic.dynamic_id == dynamicId) {
                    onPraised(cell);
                    break;
                }
            }
        }
    }

    @Override
    public UserDynamicPresenter createPresenter() {
        return new UserDynamicPresenter(this, userSnsId);
    }

    @Override
    public void onUserClick(long userId) {

    }

    @Override
    public void onCommentClick(View view, DynamicComment comment) {
        // The clicked view's tag must carry the PictureDynamic; it is sent with the comment id to
        // DynamicCommentActivity.
        PictureDynamic dynamic = (PictureDynamic) view.getTag();
        Intent intent = new Intent(getActivity(), DynamicCommentActivity.class);
        intent.putExtra("dynamic", dynamic);
        intent.putExtra("comment_id", comment.getCommentId());
        launchIntent(intent);
    }

    @Override
    public void onLoginRequired() {
        AccountProvider.getInstance().startLoginActivityForResultFromFragment(UserDynamicFragment.this, 101);
        EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_LOGIN_ENTRANCE_SHOW, "4");

    }

    @Override
    public void onLoadFinished(boolean success, boolean noData) {
        showListState(success, noData, R.drawable.view_icon_empty_no_moment, DeviceTool.getString(R.string.regrettably), DeviceTool.getString(R.string.no_publish_dynamic));
    }

    @Override
    public void onPraiseClick(DynamicCell cell) {
        PictureDynamic data = cell.getData();
        // Taps on a post whose dynamic_id is -1 are ignored before any login check.
        if (data.dynamic_id == -1) return;
        if (!AccountProvider.getInstance().isLoggedIn()) {
            // 非登录状态,去登录
            AccountProvider.getInstance().startLoginActivityForResultFromFragment(this, 100);
            EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_LOGIN_ENTRANCE_SHOW, "2");
            return;
        }
        presenter.praise(cell);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addCommentEvent(EventDynamicComment event) {
        // A first-level add passes a null comment; a first-level delete passes -1 as the comment
        // id, which makes removeComment lower the count by one after its scan.
        if (event.isAdd) {
            if (event.isAddFirstLevel) {
                onReplyAdded(event.comment.dynamic_id, null);
            } else {
                onReplyAdded(event.comment.dynamic_id, event.comment);
            }
        } else {
            if (event.isDeleteFirstLevel) {
                removeComment(event.comment.dynamic_id, -1);
            } else {
                removeComment(event.comment.dynamic_id, event.comment.getCommentId());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addPraiseEvent(AddPraiseEvent event) {
        praiseById(event.praiseId);
    }

    @Override
    public void fillDataToList(ArrayList<PictureDynamic> list, boolean isRefresh) {
        // A null or empty page changes nothing, even on refresh. Otherwise the adapter is emptied,
        // the page is appended to dynamics (after clearing it on refresh), and cells are rebuilt
        // for every post, so each page redraws the whole list; comment_list is cleared on every
        // post before its cell is made.
        if (list != null && list.size() != 0) {
            adapter.clear();
            if (isRefresh) {
                dynamics.clear();
            }
            dynamics.addAll(list);
            for (PictureDynamic dynamic : dynamics) {
                dynamic.comment_list = null;
                DynamicCell cell = new DynamicCell(dynamic, this, 3);
                adapter.add(cell);
            }
            // dynamics cannot be empty here, so the footer is always appended as the last cell.
            showFooter(dynamics.size() > 0);
        }
    }

    @Override
    public void onPraised(DynamicCell cell) {
        // The daily praise credit task is reported on every call, but the count only rises if the
        // post was not yet praised: praise_number 7 becomes 8, and a repeated praise event leaves
        // it at 8.
        CreditTaskHelper.completeTaskWithFlag(getActivity(), CreditTaskType.DAILY_PRAISE, null, false);
        PictureDynamic dynamic = cell.getData();
        if (!dynamic.is_praised) {
            dynamic.is_praised = true;
            dynamic.praise_number++;
            cell.playPraiseAnimation();
        }
    }

    @Override
    public void noMoreData(boolean noMore) {
        updateNoMoreState(noMore);
    }

    @Override
    public void onDynamicDeleted(DynamicCell cell) {
        // Removes the post from both dynamics and the adapter so a later fillDataToList does not
        // bring its cell back.
        dynamics.remove(cell.getData());
        adapter.removeCell(cell);
    }

    @Override
    public void onDeleteClick(final DynamicCell cell) {
        MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(getActivity());
        builder.setTitleRes(R.string.point_info);
        builder.setMessageRes(R.string.delete_dynamic_notice);
        builder.setPositiveTextRes(R.string.ok);
        builder.setNegativeTextRes(R.string.cancel);
        builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
                presenter.deleteDynamic(cell);
            }
        });
        builder.show();
    }

    @Override
    public BaseNewLiveRequest<PictureDynamicListResult> getRequest() {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 100 is the code used by onPraiseClick and 101 by onLoginRequired; each logs success
            // with its own tag only if the user is now logged in.
            case 100:
                if (AccountProvider.getInstance().isLoggedIn()) {
                    EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_LOGIN_ENTRANCE_SUCCESS, "2");
                }
                break;
            case 101:
                if (AccountProvider.getInstance().isLoggedIn()) {
                    EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_LOGIN_ENTRANCE_SUCCESS, "4");
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bus.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Bus.getInstance().unregister(this);
    }

    public void removeComment(long dynamicId, long commentId) {
        // Only the first post with the id is handled. Each comment with a matching id is removed
        // and lowers comment_count, e.g. 5 to 4; with commentId -1 the count drops by one more
        // after the scan. A post whose comment_list is null is skipped and the search goes on.
        for (PictureDynamic dynamic : dynamics) {
            if (dynamicId != dynamic.dynamic_id) continue;
            if (dynamic.comment_list == null) continue;
            Iterator<DynamicComment> iterator = dynamic.comment_list.iterator();
            while (iterator.hasNext()) {
                DynamicComment comment = iterator.next();
                if (comment.id == commentId) {
                    iterator.remove();
                    dynamic.comment_count--;
                }
            }
            if (commentId == -1) {
                dynamic.comment_count--;
            }
            break;
        }
        adapter.notifyDataSetChanged();
    }
}
