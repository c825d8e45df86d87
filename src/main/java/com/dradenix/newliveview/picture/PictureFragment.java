/*
 * Shows a two-column waterfall of pictures that loads page by page, opens a detail screen on tap
 * and lets the user praise a picture. initData builds the adapter from the fragment arguments,
 * onCreateContentView attaches it and a scroll listener, and onLazyLoad starts the first load
 * through loadPictures. Subclasses supply the paged request through createRequest and may override
 * the three report hooks for statistics. The loading flag, pageCursor and hasMore together control
 * paging. praiseView and pendingPicture carry a praise across a login round trip. A PraiseEvent
 * posted on the bus keeps praise counts in step between fragments.
 */
package com.dradenix.newliveview.picture;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.bus.Bus;
import com.dradenix.credit.CreditTaskHelper;
import com.dradenix.credit.CreditTaskType;
import com.dradenix.http.snsforum.AbsWaterFallPictureRequest;
import com.dradenix.http.snsforum.ClickPraiseRequest;
import com.dradenix.http.snsforum.entity.ClickPraiseResult;
import com.dradenix.http.snsforum.entity.ThumbPictureItem;
import com.dradenix.http.snsforum.entity.WaterFallPicture;
import com.dradenix.http.snsforum.entity.WaterFallPictureResult;
import com.dradenix.mjweather.ipc.view.WaterFallPraiseView;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.BaseFragment;
import com.dradenix.newliveview.base.view.WaterFallItemDecoration;
import com.dradenix.newliveview.category.PraiseEvent;
import com.dradenix.newliveview.detail.PictureDetailActivity;
import com.dradenix.prelollipop.ActivityTransitionLauncher;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 很多逻辑还是需要由子类实现
 */
public abstract class PictureFragment extends BaseFragment {

    /**
     * Read from the "key_id" argument; passed to every createRequest call and used as the activity
     * id when praising from a promotion subclass.
     */
    protected long id;
    /**
     * Read from the "key_cat" argument; posted with each PraiseEvent and compared against incoming
     * events in refreshPraiseEvent.
     */
    public String category;
    private int pictureType;
    private MJMultipleStatusLayout statusLayout;
    private RecyclerView recyclerView;
    private PictureAdapter adapter;
    /**
     * True until a page comes back with fewer than 20 pictures; the scroll listener only asks for
     * more while it is true.
     */
    private boolean hasMore = true;
    /**
     * Cursor from the last non-empty page, sent with the next request; set back to null when a
     * refresh starts.
     */
    private String pageCursor;
    /**
     * Stored on each praise click so that onActivityResult can finish the praise after the user
     * logs in.
     */
    private WaterFallPraiseView praiseView;
    private WaterFallPicture pendingPicture;
    /**
     * Set just before a request is sent and cleared in its callbacks, so overlapping loads are
     * dropped.
     */
    private boolean loading;

    private PictureAdapter.OnItemHandleListener itemHandleListener = new PictureAdapter.OnItemHandleListener() {
        @Override
        public void onItemClick(View v, int position) {

            // Rebuilt from all adapter pictures on every click, so the clicked position indexes
            // the same list that is handed to the detail screen.
            ArrayList<ThumbPictureItem> thumbPicList = getThumbPictureItems();
            openPictureDetail(v, position, thumbPicList);
            //统计
            reportItemClick();
        }

        @Override
        public void onPraiseClick(WaterFallPraiseView praiseView, WaterFallPicture item) {
            PictureFragment.this.praiseView = praiseView; //记住当前点赞的控件
            PictureFragment.this.pendingPicture = item; //备用的点过赞的大图数据
            if (AccountProvider.getInstance().isLoggedIn()) { //已登录
                if (praiseView.isPraised()) { //已点赞
                    praiseView.showAlreadyPraisedTip();
                } else {
                    praisePicture(praiseView, item);
                }

            } else {
                // Request code 100 is the one onActivityResult checks before resuming the pending
                // praise.
                AccountProvider.getInstance().startLoginActivityForResult(getActivity(), 100);
                EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_LOGIN_ENTRANCE_SHOW, "2");
            }

        }
    };


    /**
     * 获取PictureDetail需要的参数，无需再次请求
     */
    private ArrayList<ThumbPictureItem> getThumbPictureItems() {
        // Copies each picture's id, width and height, with path becoming url; the detail screen
        // gets its data this way and needs no request of its own.
        List<WaterFallPicture> pictureItems = adapter.getPictures();
        ArrayList<ThumbPictureItem> thumbPictureItems = new ArrayList<>();

        for (WaterFallPicture item : pictureItems) {
            ThumbPictureItem thumbPictureItem = new ThumbPictureItem();
            thumbPictureItem.id = item.id;
            thumbPictureItem.url = item.path;
            thumbPictureItem.width = item.width;
            thumbPictureItem.height = item.height;
            thumbPictureItems.add(thumbPictureItem);
        }
        return thumbPictureItems;
    }


    private void openPictureDetail(View shareView, int position, ArrayList<ThumbPictureItem> thumbPictureItems) {
        // Positions outside the built list are ignored instead of throwing from get().
        if (position < 0 || position >= thumbPictureItems.size()) {
            return;
        }
        Intent intent = new Intent(getActivity(), PictureDetailActivity.class);
        Bundle bundle = new Bundle(5);
        bundle.putParcelableArrayList("extra_data_thumb_picture_list", thumbPictureItems);
        bundle.putInt("extra_data_target_position", position);
        intent.putExtras(bundle);
        // The picture URL doubles as the image the transition launcher shows while the detail
        // screen opens.
        String transitionName = thumbPictureItems.get(position).url;
        ActivityTransitionLauncher launcher = ActivityTransitionLauncher.from(getActivity());
        launcher.setSourceView(shareView);
        launcher.setImageUrl(transitionName);
        launcher.setLegacyMode();
        launcher.setCaptureImage(true);
        launcher.start(intent);
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        // Defaults to 0; it sets the adapter display mode, and the value 1 also chooses the "new
        // picture" empty hint over the "hot" one.
        pictureType = bundle.getInt("key_picture_type", 0);
        id = bundle.getLong("key_id");
        category = bundle.getString("key_cat");
        adapter = new PictureAdapter(getActivity());
        adapter.setOnItemHandleListener(itemHandleListener);
        adapter.setDisplayMode(pictureType);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_picture_list, container, false);
        statusLayout = view.findViewById(R.id.v_status);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        recyclerView.addItemDecoration(new WaterFallItemDecoration());
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) PictureFragment.this.recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        // The grid has two spans, so the array holds one last fully visible
                        // position per column and the larger one marks how far the user has
                        // scrolled.
                        int[] result = layoutManager.findLastCompletelyVisibleItemPositions(new int[2]);
                        int maxPosition = Math.max(result[0], result[1]);
                        // For example, with 20 items and last positions [17, 16], 17 >= 20 - 3
                        // triggers a load-more three items before the end.
                        if (maxPosition >= adapter.getItemCount() - 3 && hasMore) {
                            // 加载更多
                            adapter.setFooterState(1);
                            loadPictures(false);
                        }

                    }
                }
            }
        });
        return view;
    }

    @Override
    protected void onLazyLoad() {
        loadPictures(true);
    }

    /**
     * isRefresh true 下拉刷新或者第一次加载   false 加载更多
     */
    public void loadPictures(boolean isRefresh) {
        // Idle scroll events can fire many times in a row, so this guard keeps a second request
        // from starting while one is in flight.
        if (loading) {
            return;
        }
        // Reported before the network check, so attempts made while offline are counted too.
        reportLoad(isRefresh);
        if (!DeviceTool.isNetworkAvailable()) {
            // The footer is only updated when one exists; a refresh with no network changes
            // nothing on screen.
            if (adapter.hasFooter()) {
                // 无网络
                adapter.setFooterState(5);
            }
            return;//下拉不展示 网络异常页面，如果没有数据 下拉无内容
        }
        if (isRefresh) {
            // A refresh drops the cursor, so the request starts again from the first page.
            pageCursor = null;
        }
        loading = true;
        // Page size 20 matches the hasMore test below; pageIndex is 0 for a refresh and 1 for
        // every later page, so only the cursor tells the later pages apart.
        createRequest(id, isRefresh ? 0 : 1, 20, pageCursor)
                .execute(new MJHttpCallback<WaterFallPictureResult>() {
                    @Override
                    protected void onSuccess(WaterFallPictureResult value) {
                        // A null statusLayout means onCreateContentView has not set the views, so
                        // the result is not applied.
                        if (statusLayout == null) {
                            return;
                        }
                        statusLayout.showContentView();
                        // Count taken before adding, so the change notice below starts at the
                        // first new row.
                        int lastCount = adapter.getItemCount();
                        if (value != null && value.picture_list != null && value.picture_list.size() > 0) {
                            adapter.setStatusType(0);
                            pageCursor = value.page_cursor;
                            // Old pictures are cleared only once a non-empty page has arrived, so
                            // an empty refresh leaves the current list showing.
                            if (isRefresh) {
                                adapter.clearPictures();
                            }
                            adapter.addPictures(value.picture_list);
                            // For example, a page of 20 keeps paging on, while a page of 12 sets
                            // hasMore to false and stops later load-more attempts.
                            hasMore = value.picture_list.size() >= 20;
                            adapter.setHasMore(hasMore);
                            // A refresh replaces the whole list, so the full change notice is sent
                            // here and the method returns before the range notice.
                            if (isRefresh) {
                                adapter.notifyDataSetChanged();
                                loading = false;
                                return;
                            }
                        } else if (adapter.getItemCount() == 0) {
                            String title = DeviceTool.getString(R.string.very_pity);
                            String hint = DeviceTool.getString(pictureType == 1 ? R.string.have_new_picture : R.string.have_hot_picture);
                            adapter.showEmptyStatus(R.drawable.view_icon_empty_no_picture, title, hint, "", null);
                        }
                        adapter.notifyItemRangeChanged(lastCount, adapter.getItemCount());
                        loading = false;
                    }

                    @Override
                    protected void onFailed(MJException e) {
                        // With nothing listed the whole screen switches to the error view; with
                        // pictures listed they stay visible and only the footer changes.
                        if (adapter.getItemCount() == 0) {
                            if (statusLayout != null) {
                                statusLayout.showError();
                            }
                        } else {
                            if (statusLayout != null) {
                                statusLayout.showContentView();
                            }
                            if (adapter != null) {
                                // 加载更多失败
                                adapter.setFooterState(2);
                            }
                        }
                        loading = false;
                    }
                });
    }

    /**
     * Sends the praise request and, on success, updates the count and flag on both the view and
     * the item, then tells other listeners through the bus and the credit helper.
     */
    public void praisePicture(final WaterFallPraiseView praiseView, final WaterFallPicture item) {
        if (item == null) {
            return;
        }
        // Only the two promotion subclasses send their id as the activity id; every other subclass
        // sends 0.
        long activityId = (this instanceof PromotionHotPictureFragment || this instanceof PromotionNewPictureFragment) ? id : 0;
        new ClickPraiseRequest(item.id, activityId).execute(new MJBaseHttpCallback<ClickPraiseResult>() {
            @Override
            protected void onSuccess(ClickPraiseResult response) {
                if (response != null) {
                    if (response.OK()) {
                        // Pre-increment updates the model first, so the view shows the new value;
                        // a count of 7 becomes 8 in both.
                        praiseView.setPraiseNum(++item.praise_num);
                        item.is_praise = true;
                        praiseView.playPraiseAnimation();
                        //统计点赞
                        reportPraise(item);
                        // The event carries this fragment's category, and refreshPraiseEvent uses
                        // that to skip the fragment that posted it, which has already updated its
                        // own item.
                        Bus.getInstance().post(new PraiseEvent(item.id, category));
                        CreditTaskHelper.completeTaskWithFlag(getActivity(), CreditTaskType.DAILY_PRAISE, null, false);
                    } else if (TextUtils.isEmpty(response.getDesc())) {
                        ToastTool.showStringRes(R.string.sns_id_null);
                    } else {
                        ToastTool.showMessage(response.getDesc());
                    }
                }
            }

            @Override
            protected void onFailed(MJException e) {
            }
        });
    }

    public void refreshPictures() {
        loadPictures(true);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Resumes only after the login started from onPraiseClick and only if the user is now
        // logged in, repeating the same already-praised check.
        if (requestCode == 100
                && AccountProvider.getInstance().isLoggedIn()) {
            if (praiseView.isPraised()) {
                praiseView.showAlreadyPraisedTip();
            } else {
                praisePicture(praiseView, pendingPicture);
            }
            EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_LOGIN_ENTRANCE_SUCCESS, "2");
        }
    }


    /**
     * 创建分页加载图片的请求
     */
    abstract AbsWaterFallPictureRequest createRequest(long id, int pageIndex, int pageCount, String pageCursor);


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so praise events reach the fragment for
        // its whole lifetime.
        Bus.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Bus.getInstance().unregister(this);
    }

    /**
     * Delivered on the main thread because it changes adapter data and notifies the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshPraiseEvent(PraiseEvent praiseEvent) {
        if (praiseEvent == null) {
            return;
        }

        // Runs only when this fragment has a category and it differs from the event's message,
        // which leaves out the fragment that posted the event.
        if (!TextUtils.isEmpty(category) && !category.equals(praiseEvent.message)) {
            List<WaterFallPicture> pictureList = adapter.getPictures();
            for (WaterFallPicture picture : pictureList) {
                // Subtracting the ids and comparing with zero matches the picture with the praised
                // id; every matching picture gets one more praise and is marked praised.
                if (picture.id - praiseEvent.praiseId == 0) {
                    picture.praise_num++;//点赞数量
                    picture.is_praise = true;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 统计钩子，由子类实现
     */
    void reportLoad(boolean isRefresh) {

    }

    /**
     * Called from onItemClick after the detail screen has been started; does nothing unless
     * overridden.
     */
    void reportItemClick() {

    }

    /**
     * Called only after a successful praise, with the item already holding its new count.
     */
    void reportPraise(WaterFallPicture item) {

    }
}
