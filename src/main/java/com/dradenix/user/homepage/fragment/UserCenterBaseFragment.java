/*
 * Base for the user homepage tabs. It inflates the subclass layout, wires a status layout, an
 * optional pull-to-refresh and a RecyclerView backed by one CustomRecyclerAdapter, and asks the
 * subclass for data. The adapter is made in onCreate, the views in onCreateView and initViews, and
 * the presenter only after initViews in onActivityCreated, followed by a first loadData(true).
 * Reaching the bottom of the list calls loadData(false) until updateNoMoreState sets noMore. When
 * the host is a UserCenterActivity, touches on the status layout drive its scroll view. Subclasses
 * report results through showFooter, updateNoMoreState and showListState.
 */
package com.dradenix.user.homepage.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.snsforum.entity.IPicture;
import com.dradenix.http.snsforum.entity.ThumbPictureItem;
import com.dradenix.http.snsforum.entity.UserPicture;
import com.dradenix.newliveview.base.BaseLiveViewFragment;
import com.dradenix.newliveview.detail.PictureDetailActivity;
import com.dradenix.newliveview.dynamic.FooterCell;
import com.dradenix.newliveview.dynamic.base.CustomRecyclerAdapter;
import com.dradenix.swiperefreshlayout.SwipeRefreshLayout;
import com.dradenix.user.R;
import com.dradenix.user.homepage.UserCenterActivity;

import java.util.ArrayList;

/**
 * 个人主页界面基类
 *
 * @param <T> presenter 类型
 */
public abstract class UserCenterBaseFragment<T> extends BaseLiveViewFragment {
    public T presenter;
    public CustomRecyclerAdapter adapter;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected RecyclerView recyclerView;
    /**
     * Read by the bottom-of-list scroll check; while true, reaching the end requests no further
     * page.
     */
    protected boolean noMore;
    protected View rootView;
    /**
     * Built on the first showFooter(true) and reused, so its status and text survive adapter
     * clears.
     */
    protected FooterCell footerCell;
    /**
     * Read from the "user_sns_id" argument at the end of initViews, 0 when absent; createPresenter
     * runs later and can rely on it.
     */
    protected long userSnsId;

    @Override
    protected void lazyLoad() {
    }

    /**
     * 显示footer
     */
    protected void showFooter(boolean show) {
        // Appends the shared footer as the next cell; passing false adds nothing and does not
        // remove a footer already present.
        if (show) {
            if (footerCell == null) {
                footerCell = new FooterCell(1);
            }
            adapter.add(footerCell);
        }
    }

    /**
     * 列表item数据整理为浏览大图所需的数据
     */
    protected ArrayList<ThumbPictureItem> convertToThumbItems(ArrayList<UserPicture> list) {
        // Builds one ThumbPictureItem per picture in the same order, copying id, url, width and
        // height; the list must not be null, since iterating a null list throws.
        ArrayList<ThumbPictureItem> items = new ArrayList<>();
        for (IPicture sourceItem : list) {
            ThumbPictureItem item = new ThumbPictureItem();
            item.id = sourceItem.id();
            item.url = sourceItem.url();
            item.width = sourceItem.width();
            item.height = sourceItem.height();
            items.add(item);
        }
        return items;
    }

    public RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    public boolean hasAdapter() {
        return true;
    }

    public abstract int getLayoutResId();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: initViews sets userSnsId, which createPresenter needs, and loadData then
        // runs with the presenter in place.
        initViews();
        presenter = createPresenter();
        loadData(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (hasAdapter()) {
            adapter = new CustomRecyclerAdapter();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutResId(), container, false);
        return rootView;
    }

    public void initViews() {
        // The refresh layout is looked up only when a subclass enables it; with the default false,
        // swipeRefreshLayout stays null.
        if (isRefreshEnabled()) {
            swipeRefreshLayout = rootView.findViewById(R.id.pull_fresh);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadData(true);
                }
            });
        }
        statusLayout = rootView.findViewById(R.id.status_layout);
        statusLayout.showLoadingView();
        statusLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusLayout.showLoadingView();
                loadData(true);
            }
        });
        recyclerView = rootView.findViewById(R.id.rv);
        RecyclerView.LayoutManager layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        if (hasAdapter()) {
            recyclerView.setAdapter(adapter);
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // DRAGGING returns early, so the end test runs when a drag is released or the list
                // comes to rest.
                if (newState != RecyclerView.SCROLL_STATE_IDLE && newState != RecyclerView.SCROLL_STATE_SETTLING) {
                    return;
                }
                // The list is at its end when extent plus offset reaches range; e.g. range 2000,
                // extent 800 and offset 1200 gives 2000 ≥ 2000 and requests the next page with
                // loadData(false).
                if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange()) {
                    // 滑动到底部
                    if (!noMore) {
                        loadData(false);
                    }
                }
            }
        });

        // Every touch on the status layout is consumed; inside a UserCenterActivity with a scroll
        // view, moves become nested pre-scrolls and the release becomes a nested pre-fling.
        statusLayout.setOnTouchListener(new View.OnTouchListener() {
            private VelocityTracker velocityTracker;
            private int maxFlingVelocity = ViewConfiguration.get(getActivity()).getScaledMaximumFlingVelocity();

            float lastRawY = 0f;

            int[] consumed = new int[2];

            // Obtains a tracker on the first gesture and clears it on later ones, so each gesture
            // measures only its own movement.
            private void resetVelocityTracker() {
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                } else {
                    velocityTracker.clear();
                }
            }

            private void recycleVelocityTracker() {
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 向Activity的滚动视图转发滑动
                if (getActivity() != null && getActivity() instanceof UserCenterActivity) {
                    UserCenterActivity activity = ((UserCenterActivity) getActivity());

                    if (activity.mScrollView != null) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // reset
                                resetVelocityTracker();
                                lastRawY = event.getRawY();
                                break;
                            case MotionEvent.ACTION_MOVE:
                                // Finger movement since the last event, negated for the scroll
                                // view: moving down from rawY 400 to 430 gives dy 30 and a
                                // pre-scroll of -30.
                                int dy = (int) (event.getRawY() - lastRawY);
                                activity.mScrollView.onNestedPreScroll(statusLayout, 0, -dy, consumed);
                                lastRawY = event.getRawY();
                                break;
                            case MotionEvent.ACTION_UP:
                                if (velocityTracker != null) {
                                    // Velocity is computed in pixels per 500 ms, capped at the
                                    // platform maximum fling speed, and Y is negated to match the
                                    // direction used for dy.
                                    velocityTracker.computeCurrentVelocity(500, maxFlingVelocity);
                                    activity.mScrollView.onNestedPreFling(statusLayout, velocityTracker.getXVelocity(), -velocityTracker.getYVelocity());
                                }
                                recycleVelocityTracker();
                                break;
                            default:
                                break;
                        }
                    }
                }

                // Runs after the switch: a DOWN event is added to the freshly reset tracker, while
                // UP finds it already recycled and is not added.
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                }
                return true;
            }
        });

        Bundle args = getArguments();
        if (args != null) {
            userSnsId = args.getLong("user_sns_id", 0);
        }
    }

    public abstract void loadData(boolean isRefresh);

    public abstract T createPresenter();

    public boolean isRefreshEnabled() {
        return false;
    }

    protected void openPictureDetail(final int targetPosition, final ArrayList<ThumbPictureItem> dataSet) {
        // Opens PictureDetailActivity with the thumbnail list and the index to show first; the
        // fragment must be attached, as getActivity() is dereferenced.
        Intent intent = new Intent(getActivity(), PictureDetailActivity.class);
        Bundle bundle = new Bundle(5);
        bundle.putParcelableArrayList("extra_data_thumb_picture_list", dataSet);
        bundle.putInt("extra_data_target_position", targetPosition);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.activity_open_right_in, R.anim.activity_open_right_out);
    }

    protected void updateNoMoreState(boolean noMore) {
        // The flag is stored even without a footer, so the scroll check still stops paging; the
        // footer status changes only when it exists.
        this.noMore = noMore;
        if (footerCell == null) {
            return;
        }
        if (noMore) {
            footerCell.setStatus(4);
        } else {
            footerCell.setStatus(1);
        }
        adapter.notifyDataSetChanged();
    }

    protected void showListState(boolean isEmpty, boolean isError, int resId, String title, String tip) {
        // In this branch the status page appears only if the adapter holds no cells; otherwise the
        // list content is shown.
        if (isEmpty) {
            if (adapter.getItemCount() == 0) {
                statusLayout.showStatusAction(resId, title, tip, null, null);
            } else {
                statusLayout.showContent();
            }
        } else if (isError) {
            showErrorView();
        } else {
            if (adapter.getItemCount() != 0) {
                if (footerCell != null) {
                    footerCell.setStatus(2);
                    // notifyItemChanged is given the last index, where the footer sits.
                    adapter.notifyItemChanged(adapter.getItemCount() - 1);
                }
            }
        }
    }
}
