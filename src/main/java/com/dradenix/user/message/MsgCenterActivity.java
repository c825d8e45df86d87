/*
 * Shows the message center list and lets the user open one entry. A presenter loads the entries
 * into a recycler adapter, and the activity switches the status layout between loading, content,
 * empty and error. Pull-to-refresh and the retry button both call the same presenter load. Tapping
 * an entry launches the detail screen for its message type, then clears the matching red point and
 * logs a click event. The time between onStart and onPause is logged as a duration event.
 */
package com.dradenix.user.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.base.MJActivity;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.newliveview.dynamic.base.Cell;
import com.dradenix.newliveview.dynamic.base.CustomRecyclerAdapter;
import com.dradenix.redpoint.RedPointManager;
import com.dradenix.router.annotation.Router;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.swiperefreshlayout.SwipeRefreshLayout;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.user.R;
import com.dradenix.user.message.cell.MsgCell;
import com.dradenix.user.message.presenter.MessageCenterPresenter;

import java.util.ArrayList;

@Router
public class MsgCenterActivity extends MJActivity implements MessageCenterPresenter.NewMessageCallBack, MsgCell.MsgCellCallBack {
    private MessageCenterPresenter presenter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private CustomRecyclerAdapter adapter;
    private MJMultipleStatusLayout statusLayout;
    /**
     * Set in onStart and read in onPause, so each logged duration covers one visible span of the
     * screen.
     */
    private long startTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        // initView must run first: it creates the presenter and views that the listeners bound
        // next dereference.
        initView();
        bindListeners();
    }

    private void bindListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.loadNewMessages();
            }
        });
        statusLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry goes back to the loading view before reloading; loadOnComplete later
                // replaces it.
                statusLayout.showLoadingView();
                presenter.loadNewMessages();
            }
        });

    }

    private void initView() {
        MJTitleBar titleBar = (MJTitleBar) findViewById(R.id.mj_title_bar);
        titleBar.setTitleSize(16);
        statusLayout = (MJMultipleStatusLayout) findViewById(R.id.status_layout);
        // The loading view stays until loadOnComplete picks content, empty or error.
        statusLayout.showLoadingView();
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pulltofresh);
        refreshLayout.setMinKeepTime(800);
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CustomRecyclerAdapter();
        recyclerView.setAdapter(adapter);
        // The presenter is created only after the adapter is attached, and its first load starts
        // right away, since fillMsgToList writes into the adapter.
        presenter = new MessageCenterPresenter(this);
        presenter.loadNewMessages();
    }

    @Override
    public void fillMsgToList(ArrayList<Cell> cells) {
        // Replaces the whole list instead of appending, so repeated refreshes do not duplicate
        // entries.
        adapter.clearCells();
        adapter.addCells(cells);
    }

    @Override
    protected void onPause() {
        super.onPause();
        long duration = System.currentTimeMillis() - startTime;
        EventManager.getInstance().logEventWithDuration(EVENT_TAG.ME_NEWS_DURATION, "", duration);
    }

    @Override
    protected void onStart() {
        super.onStart();
        startTime = System.currentTimeMillis();
    }

    @Override
    public void loadOnComplete(boolean success) {
        // Stops the refresh spinner on every outcome. The empty and error states are decided by
        // the adapter item count, so they reflect the cells filled in before this call.
        refreshLayout.onComplete();
        if (success) {
            if (adapter.getItemCount() == 0) {
                statusLayout.showStatusAction(R.drawable.view_icon_empty_no_message, DeviceTool.getString(R.string.point_title_pity),
                        DeviceTool.getString(R.string.point_title_no_message), null, null);
            } else {
                statusLayout.showContent();
            }
        } else {
            //  网络错误,系统内部错误
            if (adapter.getItemCount() == 0) {
                if (!DeviceTool.isNetworkAvailable()) {
                    statusLayout.showErrorView(AppDelegate.getAppContext().getString(R.string.no_network));
                } else {
                    statusLayout.showErrorView(AppDelegate.getAppContext().getString(R.string.server_error));
                }
            }
        }
    }

    /**
     * Maps a message type to the red point it clears and the click event it logs: type 5 clears
     * red point 23, type 3 only logs, and unknown types do nothing.
     */
    public void clearRedPoint(int type) {
        switch (type) {
            case 11:
                RedPointManager.getInstance().clearRedPoint(11);
                EventManager.getInstance().logEvent(EVENT_TAG.ME_NEWS_CIRCLECITY_CLICK);
                break;
            case 1:
                EventManager.getInstance().logEvent(EVENT_TAG.ME_NEWS_NOTICE_CLICK);
                RedPointManager.getInstance().clearRedPoint(1);
                break;
            case 5:
                RedPointManager.getInstance().clearRedPoint(23);
                EventManager.getInstance().logEvent(EVENT_TAG.ME_NEWS_NOTICE_FOLLOW_CLICK);
                break;
            case 3:
                EventManager.getInstance().logEvent(EVENT_TAG.ME_NEWS_TIMELINE_CLICK);
                break;
            case 15:
                RedPointManager.getInstance().clearRedPoint(15);
                EventManager.getInstance().logEvent(EVENT_TAG.ME_NEWS_INFORMATION_CLICK);
                break;
            default:
                break;
        }
    }

    @Override
    public void startToActivity(NewMessage newMessage) {
        Intent intent = new Intent(this, MsgDetailActivity.class);
        intent.putExtra(MsgDetailActivity.MSG_TYPE, newMessage.msgType);
        // For type 3 the comment flag is 1 when subType is 1 and there are pending picture
        // comments, or when subType is 2 with pending comments and no pending praises. For
        // example, subType 2 with 3 comments and 0 praises gives 1, and with 1 praise gives 0.
        // Other types carry no flag, so the detail screen reads -1.
        if (newMessage.msgType == 3) {
            //图冷列表
            if (newMessage.subType == 1 && RedPointManager.getInstance().getPiccommentCount() > 0) {
                intent.putExtra(MsgDetailActivity.TYPE_COMMENT, 1);
            } else if (newMessage.subType == 2
                    && RedPointManager.getInstance().getPiccommentCount() > 0
                    && RedPointManager.getInstance().getPicpraiseCount() == 0) {
                intent.putExtra(MsgDetailActivity.TYPE_COMMENT, 1);
            } else {
                intent.putExtra(MsgDetailActivity.TYPE_COMMENT, 0);
            }
        }
        startActivity(intent);
        clearRedPoint(newMessage.msgType);
    }


}
