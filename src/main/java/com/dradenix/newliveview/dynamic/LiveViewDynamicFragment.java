/*
 * Shows a paged, pull-to-refresh feed of picture posts, either the followed list or the friends
 * list depending on the type argument. DynamicPresenter loads pages and reports back through
 * DynamicViewCallBackImpl, which keeps the post list and rebuilds every adapter cell on each page.
 * CellClickCallBackImpl turns taps into praise, delete, login, comment and profile actions. Bus
 * events from other screens update comments, praise and follow state in place. onCreate must run
 * before onCreateView, which must run before the bus events and loads that use the views and
 * presenter.
 */
package com.dradenix.newliveview.dynamic;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.bus.Bus;
import com.dradenix.credit.CreditTaskHelper;
import com.dradenix.credit.CreditTaskType;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.http.snsforum.BaseNewLiveRequest;
import com.dradenix.http.snsforum.FriendDynamicListRequest;
import com.dradenix.http.snsforum.LiveViewCommentImpl;
import com.dradenix.http.snsforum.PictureDynamicListRequest;
import com.dradenix.http.snsforum.entity.DynamicComment;
import com.dradenix.http.snsforum.entity.PictureDynamic;
import com.dradenix.http.snsforum.entity.PictureDynamicListResult;
import com.dradenix.multiplestatuslayout.FloatViewConfig;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.BaseLiveViewFragment;
import com.dradenix.newliveview.base.LiveViewPrefer;
import com.dradenix.newliveview.base.utils.GlobalUtils;
import com.dradenix.newliveview.comment.CommentPresenter;
import com.dradenix.newliveview.dynamic.base.Cell;
import com.dradenix.newliveview.dynamic.base.CustomRecyclerAdapter;
import com.dradenix.newliveview.dynamic.presenter.DynamicPresenter;
import com.dradenix.newliveview.rank.AttentionEvent;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.swiperefreshlayout.SwipeRefreshLayout;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveViewDynamicFragment extends BaseLiveViewFragment {

    private View rootView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private DynamicPresenter presenter;
    private CustomRecyclerAdapter adapter;
    private CellClickCallBackImpl cellClickCallBack;
    private DynamicViewCallBackImpl viewCallBack;
    private ShowInputListener showInputListener;
    public int type; //0:关注动态列表,1：好友动态列表
    /**
     * Set by the presenter through noMoreData; while true, reaching the bottom of the list starts
     * no further page load.
     */
    private boolean noMore;
    private FooterCell footerCell;
    /**
     * Optional post passed to newInstance; fillDataToList puts it at the head of the list if the
     * server results lack it.
     */
    private PictureDynamic dynamic;
    private CommentPresenter commentPresenter;
    /**
     * Cleared after the first head insertion of the passed-in post, so later refreshes don't add
     * it again; stays true while the results already hold it.
     */
    private boolean shouldInsertDynamic = true;
    /**
     * Receives the text typed in the comment input that commentPresenter opened, and sends it on
     * through sendComment.
     */
    private CommentPresenter.CommentPresenterCallback commentCallback = new CommentPresenter.CommentPresenterCallback() {
        @Override
        public void onCommentSubmitted(LiveViewCommentImpl comment, String text) {
            sendComment(text, (DynamicComment) comment);
        }

        @Override
        public void onReplySubmitted(long id, String text) {
        }
    };

    /**
     * Uses the same keys newInstance writes; with no arguments type keeps its default of 0, the
     * followed list.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            type = arguments.getInt("type");
            dynamic = arguments.getParcelable("dynamic");
        }
    }

    private void bindListeners() {

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checks only when scrolling stops or settles; extent plus offset reaching the
                // range means the last pixel is visible, so the next page is requested, not a
                // refresh.
                if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()
                            >= recyclerView.computeVerticalScrollRange() && !noMore) {
                        loadData(false);
                    }
                }
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }
        });
        statusLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A logged-out user on the friends list is sent to login instead of retrying,
                // since a reload would only fail again.
                if (type == 1 && !AccountProvider.getInstance().isLoggedIn()) {
                    AccountProvider.getInstance().startLoginActivity(getActivity());
                } else {
                    statusLayout.showLoadingView();
                    loadData(true);
                }
            }
        });
    }

    /**
     * Must run after readArguments, because the presenter created here asks getRequest, which
     * reads type, to choose its request.
     */
    private void initViews() {
        statusLayout = (MJMultipleStatusLayout) rootView.findViewById(R.id.status_layout);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.pull_fresh);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_dynamic);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        adapter = new CustomRecyclerAdapter();
        recyclerView.setAdapter(adapter);
        viewCallBack = new DynamicViewCallBackImpl();
        presenter = new DynamicPresenter(viewCallBack);
    }


    public static LiveViewDynamicFragment newInstance(int type, PictureDynamic dynamic) {
        LiveViewDynamicFragment fragment = new LiveViewDynamicFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putParcelable("dynamic", dynamic);
        fragment.setArguments(bundle);
        return fragment;
    }

    protected void onSetupEmptyState() {

    }

    /**
     * Shows a two-second animated bar, full width and 25 dp high, over the status layout; it is
     * suppressed on the friends list while logged out.
     */
    private void showTip(String tip) {
        if (type == 1 && !AccountProvider.getInstance().isLoggedIn()) {
            return;
        }
        FloatViewConfig.FloatViewBuild build = new FloatViewConfig.FloatViewBuild(AppDelegate.getAppContext());
        build.setAnimated(true);
        build.setDuration(2 * 1000);
        build.setBackground(new ColorDrawable(DeviceTool.getColor(R.color.updata_view_background)));
        build.setTextColor(DeviceTool.getColor(R.color.update_text_color));
        build.setText(tip);
        FloatViewConfig floatViewConfig = build.build();
        statusLayout.showFloatTip(floatViewConfig);
        // The height is set on the tip view only after showFloatTip has shown it.
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DeviceTool.dpToPx(25));
        statusLayout.getFloatTipView().setLayoutParams(layoutParams);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onCreateView so it exists when onActivityResult forwards
        // comment input results to it.
        commentPresenter = new CommentPresenter(getActivity(), commentCallback);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_liveview_dynamic, container, false);
        // Paired with the unregister in onDestroy; the subscriber methods below touch viewCallBack
        // and adapter, which initViews creates a few steps later.
        Bus.getInstance().register(this);
        readArguments();
        initViews();
        bindListeners();
        initData();
        return rootView;
    }

    private void initData() {
        statusLayout.showLoadingView();
        loadData(true);
    }

    /**
     * Blank or whitespace-only text shows a toast and sends nothing; otherwise the reply goes to
     * the presenter with 0 and an empty string as its last two values.
     */
    public void sendComment(String content, DynamicComment comment) {
        if (!TextUtils.isEmpty(content.trim())) {
            //评论
            presenter.replyComment(content, comment, 0, "");
        } else {
            ToastTool.showStringRes(R.string.input_empty);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addCommentEvent(EventDynamicComment commentEvent) {

        // First-level additions pass a null comment, so onReplyAdded only raises the count; deeper
        // replies are also put at the head of that post's comment list.
        if (commentEvent.isAdd) {//添加评论
            if (commentEvent.isAddFirstLevel) {//添加一级回复
                viewCallBack.onReplyAdded(commentEvent.comment.dynamic_id, null);
            } else {//添加非一级评论
                viewCallBack.onReplyAdded(commentEvent.comment.dynamic_id, commentEvent.comment);
            }
        } else {//删除评论
            if (commentEvent.isDeleteFirstLevel) {//删除一级回复
                // The -1 id passed for first-level deletions makes removeComment take one more off
                // the count.
                viewCallBack.removeComment(commentEvent.comment.dynamic_id, -1);
            } else {//删除非一级回复
                viewCallBack.removeComment(commentEvent.comment.dynamic_id, commentEvent.comment.getCommentId());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addPraiseEvent(AddPraiseEvent praiseEvent) {
        viewCallBack.praiseDynamic(praiseEvent.praiseId);
    }

    public void loadData(boolean isRefresh) {
        presenter.loadDynamics(isRefresh);
    }

    public void setShowInputListener(ShowInputListener showInputListener) {
        this.showInputListener = showInputListener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to commentPresenter first; the request codes 100 and 101 are the ones
        // used by onPraiseClick and onLoginRequired.
        commentPresenter.onInputResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (AccountProvider.getInstance().isLoggedIn()) {
                // The value matches the one sent when the praise login prompt was shown, pairing
                // the success event with its entrance.
                EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_LOGIN_ENTRANCE_SUCCESS, "2");
            }

        } else if (requestCode == 101) {
            if (AccountProvider.getInstance().isLoggedIn()) {
                EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_LOGIN_ENTRANCE_SUCCESS, "4");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing sets the list to null, which is why the other list methods check for null
        // before use.
        if (viewCallBack != null) {
            viewCallBack.clearDynamics();
        }
        adapter.clearCells();
        Bus.getInstance().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshAttentionEvent(AttentionEvent attentionEvent) {
        // Updates the follow flag on every post by that author and refreshes the adapter after
        // each match.
        for (PictureDynamic item : viewCallBack.dynamics) {
            if (attentionEvent.snsId == item.sns_id) {
                item.is_concern = attentionEvent.concerned;
                adapter.notifyDataSetChanged();
            }
        }
        // The interest-area cell keeps its own people list, so it is updated apart from the posts.
        if (viewCallBack.interestAreaCell != null) {
            viewCallBack.interestAreaCell.updateAttention(attentionEvent.snsId, attentionEvent.concerned);
        }
    }

    public interface ShowInputListener {
        void clearInputViewText();
    }

    /**
     * 列表项点击事件的实现类
     */
    class CellClickCallBackImpl implements DynamicCell.CellClickCallBack {

        @Override
        public void onCommentClick(View view, DynamicComment comment) {
            // Only an entry with id -1 that belongs to a real post opens the comment input; the
            // fragment is passed so the result returns through onActivityResult.
            if (comment.id == -1 && comment.dynamic_id != -1) {
                commentPresenter.startCommentForFragment(LiveViewDynamicFragment.this, comment);
            }

        }

        @Override
        public void launchIntent(Intent intent) {
            startActivity(intent);
        }

        @Override
        public void onLoginRequired() {
            // Request code 101 lets onActivityResult send the matching success event with value 4.
            AccountProvider.getInstance().startLoginActivityForResultFromFragment(LiveViewDynamicFragment.this, 101);
            EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_LOGIN_ENTRANCE_SHOW, "4");
        }

        @Override
        public void onPraiseClick(DynamicCell dynamicCell) {
            PictureDynamic dynamic = dynamicCell.getData();
            // A post with id -1 cannot be praised; the tap is dropped.
            if (dynamic.dynamic_id == -1) {
                return;
            }
            if (!AccountProvider.getInstance().isLoggedIn()) {
                // Login goes through request code 100, and the praise is not retried after login;
                // the user must tap again.
                AccountProvider.getInstance().startLoginActivityForResultFromFragment(LiveViewDynamicFragment.this, 100);
                EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_LOGIN_ENTRANCE_SHOW, "2");
                return;
            }
            presenter.praise(dynamicCell);
        }

        @Override
        public void onUserClick(long userId) {
            // A user id of 0 opens no profile.
            if (userId != 0) {
                AccountProvider.getInstance().startUserCenter(getActivity(), userId);
            }
        }

        @Override
        public void onDeleteClick(final DynamicCell dynamicCell) {
            MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(getActivity());
            builder.setTitleRes(R.string.point_info);
            builder.setMessageRes(R.string.delete_dynamic_notice);
            builder.setPositiveTextRes(R.string.ok);
            builder.setNegativeTextRes(R.string.cancel);
            // Deletion happens only on the positive button; the presenter then reports back
            // through onDynamicDeleted.
            builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MJDialog mjDialog, @NonNull ETypeAction eTypeAction) {
                    presenter.deleteDynamic(dynamicCell);
                }
            });
            builder.show();
        }
    }

    /**
     * 底层View响应presenter回调的实现类
     */
    class DynamicViewCallBackImpl implements DynamicPresenter.DynamicViewCallBack {

        /**
         * Holds every loaded post across pages; it is cleared on refresh and set to null in
         * clearDynamics.
         */
        public ArrayList<PictureDynamic> dynamics = new ArrayList<>();

        ProcessPrefer processPrefer = new ProcessPrefer();
        public InterestAreaCell interestAreaCell;//可感兴趣区域的cell

        @Override
        public void noMoreData(boolean noMore) {
            // The flag is stored even when no footer exists yet, so the scroll listener obeys it
            // before the first page is drawn.
            LiveViewDynamicFragment.this.noMore = noMore;
            if (footerCell == null) {
                return;
            }
            if (noMore) {
                footerCell.setStatus(4);
            } else {
                footerCell.setStatus(1);
            }
        }

        @Override
        public void onReplyAdded(long dynamicId, DynamicComment comment) {
            if (dynamics == null)
                return;
            EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_MOVES_COMMENT_SUCCESS);
            // Only the first post with a matching id is changed; a null list was created first so
            // a deeper reply can be added.
            for (PictureDynamic dynamic : dynamics) {
                if (dynamicId == dynamic.dynamic_id) {
                    if (dynamic.comment_list == null) {
                        dynamic.comment_list = new ArrayList<>();
                    }
                    if (comment != null) {
                        dynamic.comment_list.add(0, comment);
                    }
                    dynamic.comment_count++;
                    break;
                }
            }
            adapter.notifyDataSetChanged();
            // Clears the input text and the comment presenter's cache after the count has changed.
            showInputListener.clearInputViewText();
            commentPresenter.clearCache();
        }

        public void removeComment(long dynamicId, long commentId) {
            if (dynamics == null)
                return;
            for (PictureDynamic dynamic : dynamics) {
                if (dynamicId == dynamic.dynamic_id) {
                    if (dynamic.comment_list == null) {
                        continue;
                    }
                    // Each comment whose id equals commentId is removed and takes one off
                    // comment_count; a post with no comment list is skipped.
                    Iterator<DynamicComment> iter = dynamic.comment_list.iterator();
                    while (iter.hasNext()) {
                        DynamicComment comment = iter.next();
                        if (comment.id == commentId) {
                            iter.remove();
                            dynamic.comment_count--;
                        }
                    }
                    if (commentId == -1) {
                        dynamic.comment_count--;
                    }
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public BaseNewLiveRequest<PictureDynamicListResult> getRequest() {
            // Called by the presenter to pick the request; any type other than 0 loads the friends
            // list.
            if (type == 0) {//0 关注动态列表， 1：好友动态列表
                return new PictureDynamicListRequest();
            } else {
                return new FriendDynamicListRequest();
            }
        }

        @Override
        public void onLoadFinished(boolean success, boolean noContent) {
            // The refresh spinner stops whether the load worked or not.
            refreshLayout.onComplete();
            if (success) {
                statusLayout.showContent();
            } else {
                showTip(DeviceTool.getString(R.string.no_network));
                // With nothing shown yet, a failure swaps the page for the error view; with posts
                // on screen it only sets the footer status, keeping the list.
                if (dynamics == null || dynamics.isEmpty()) {
                    showErrorView();
                } else {
                    if (footerCell != null) {
                        footerCell.setStatus(2);
                    }
                }
            }
        }

        /**
         * Called with a post's whole current comment list from EventDynamicData; a null list keeps
         * the old comments but the count is still replaced.
         */
        public void updateComments(long dynamicId, ArrayList<DynamicComment> comments, int commentCount) {
            if (dynamics == null)
                return;
            for (PictureDynamic dynamic : dynamics) {
                if (dynamicId == dynamic.dynamic_id) {
                    if (dynamic.comment_list == null) {
                        dynamic.comment_list = new ArrayList<>();
                    }
                    if (comments != null) {
                        dynamic.comment_list.clear();
                        dynamic.comment_list.addAll(comments);
                    }
                    dynamic.comment_count = commentCount;
                    break;
                }
            }
            adapter.notifyDataSetChanged();
            showInputListener.clearInputViewText();
            commentPresenter.clearCache();
        }

        @Override
        public void fillDataToList(ArrayList<PictureDynamic> list, boolean isRefresh) {
            if (dynamics == null) {
                dynamics = new ArrayList<>();
            }
            // A null page on refresh shows a tip and an empty state, with a login prompt text when
            // logged out; on load-more it only sets the footer status.
            if (list == null) {
                if (isRefresh) {
                    showTip(DeviceTool.getString(R.string.update_dynamic_item_count_0));
                    if (AccountProvider.getInstance().isLoggedIn()) {
                        statusLayout.showEmpty();
                    } else {
                        //未登录
                        statusLayout.showEmptyView(DeviceTool.getString(R.string.login_look_friend_dynamic));
                    }
                }
                if (footerCell != null) {
                    footerCell.setStatus(4);
                }


                return;
            }
            // Stays 20, the page size, when no stored id appears in the new page, so the tip then
            // reports the full page as new.
            int count = 20;

            if (isRefresh) {//如果是刷新，则判断数据发生了变化
                //获取本地存储的动态id列表
                List<Long> localCodes = LiveViewPrefer.getInstance().getDynamicIds();
                //本次请求的List转换成的id列表
                List<Long> backDynamicList = new ArrayList<>();
                for (PictureDynamic item : list) {
                    backDynamicList.add(item.dynamic_id);
                }
                //更新数据
                LiveViewPrefer.getInstance().setDynamicIds(backDynamicList);
                // Stored ids are scanned in their saved order and the first one found sets count
                // to its index in the new page. Example: stored [5, 9], new page [7, 5, 3] gives
                // count 2, meaning two posts came in above the old top.
                for (Long aLong : localCodes) {
                    if (backDynamicList.contains(aLong)) {
                        count = backDynamicList.indexOf(aLong);
                        break;
                    }
                }
                if (count == 0) {
                    showTip(DeviceTool.getString(R.string.update_dynamic_item_count_0));
                } else {
                    showTip(DeviceTool.getStringFormatted(R.string.update_dynamic_item_count, count));
                }
            }
            if (isRefresh) {
                dynamics.clear();
            }
            dynamics.addAll(list);

            /**
             * 如果传入的动态不在列表中，就把它插入到第一条
             */
            if (dynamic != null && shouldInsertDynamic) {
                boolean contains = false;
                for (PictureDynamic item : dynamics) {
                    if (dynamic.dynamic_id == item.dynamic_id) {
                        contains = true;
                    }
                }
                if (!contains) {
                    dynamics.add(0, dynamic);
                    shouldInsertDynamic = false;
                }

            }
            if (cellClickCallBack == null)
                cellClickCallBack = new CellClickCallBackImpl();
            // Every call rebuilds all cells from the whole list, so a load-more also recreates the
            // cells of earlier pages.
            adapter.clearCells();
            //绘制感兴趣区域
            if (presenter.getInterestPeople().size() > 0 && AccountProvider.getInstance().isLoggedIn() && !processPrefer.getBoolean(ProcessPrefer.KeyConstant.INTEREST_AREA_SHOW, false)) {
                if (interestAreaCell == null) {//初始化感兴趣区域
                    interestAreaCell = new InterestAreaCell(presenter.getInterestPeople(), new InterestAreaCell.CloseBtnClickCallBack() {
                        @Override
                        public void onClose(InterestAreaCell cell) {
                            // Setting the preference makes the check above false on later loads,
                            // and the null field keeps the cell out of future rebuilds.
                            processPrefer.setBoolean(ProcessPrefer.KeyConstant.INTEREST_AREA_SHOW, true);
                            interestAreaCell = null;
                            adapter.removeCell(cell);
                            adapter.notifyDataSetChanged();
                        }
                    });
                } else {//更新感兴趣的人的列表
                    interestAreaCell.setPeople(presenter.getInterestPeople());
                }
            }
            ArrayList<Cell> cellList = new ArrayList<>();

            for (PictureDynamic item : dynamics) {
                DynamicCell dynamicCell = new DynamicCell(item, cellClickCallBack, 1);
                dynamicCell.showAttentionButton();
                cellList.add(dynamicCell);
            }
            // The interest cell goes after the second post, only when there are at least two
            // posts. Example: posts A, B, C give A, B, interest, C. Once created it is inserted on
            // each rebuild even if the conditions later fail.
            if (interestAreaCell != null && cellList.size() >= 2) {
                cellList.add(2, interestAreaCell);
            }

            adapter.addCells(cellList);
            if (footerCell == null) {
                footerCell = new FooterCell(1);
            }
            // A page shorter than 20 posts is taken as the last one for the footer status.
            if (list.size() < 20) {
                footerCell.setStatus(4);
            } else {
                footerCell.setStatus(1);
            }
            adapter.addCell(footerCell);
        }

        @Override
        public void onDynamicDeleted(DynamicCell cell) {
            // Only the adapter cell is removed; the post stays in the list until the next rebuild.
            adapter.removeCell(cell);
        }

        @Override
        public void onPraised(DynamicCell cell) {
            // The credit task is reported on every praise callback, but the count and animation
            // change only when the post was not yet praised, so repeat events don't count twice.
            CreditTaskHelper.completeTaskWithFlag(getActivity(), CreditTaskType.DAILY_PRAISE, null, false);
            PictureDynamic dynamic = cell.getData();
            if (!dynamic.is_praised) {
                EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_MOVES_PRAISE);
                dynamic.is_praised = true;
                dynamic.praise_number++;
                cell.playPraiseAnimation();
            }
        }

        /**
         * Walks the adapter cells rather than the post list because onPraised needs the cell to
         * play its animation; it stops at the first matching post.
         */
        public void praiseDynamic(long dynamicId) {
            List<Cell> cellList = adapter.getCells();
            for (int i = 0; i < cellList.size(); i++) {
                Cell cell = cellList.get(i);

                if (!(cell instanceof DynamicCell)) {
                    continue;
                }

                DynamicCell dynamicCell = (DynamicCell) cellList.get(i);
                PictureDynamic dynamic = dynamicCell.getData();

                if (dynamic.dynamic_id == dynamicId) {
                    onPraised(dynamicCell);
                    return;
                }
            }
        }

        public void clearDynamics() {
            if (dynamics != null) {
                dynamics.clear();
                dynamics = null;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateDynamicEvent(EventDynamicData dynamicData) {
        if (viewCallBack != null) {
            // The event's timestamp field is passed as the post id that updateComments matches.
            viewCallBack.updateComments(dynamicData.timestamp, dynamicData.comments, dynamicData.count);//重新刷新列表
        }
    }
}
