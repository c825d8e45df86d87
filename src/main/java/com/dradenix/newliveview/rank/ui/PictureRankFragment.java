/*
 * Shows one photo ranking list whose kind, rankType, comes from the fragment arguments. Loading
 * goes through PictureRankPresenter, which gets the adapter, the status layout and the refresh
 * layout. The first load, pull-to-refresh and retry request a fresh list, and scrolling to the end
 * requests the next page. Each loaded page comes back through the callback, which hands it to the
 * adapter and stores whether more remain. The adapter reports picture, follow and user clicks back
 * here, and each records an event whose tag depends on whether rankType is 1, 0, 2 or 3; any other
 * value records none.
 */
package com.dradenix.newliveview.rank.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.http.snsforum.entity.IRankResult;
import com.dradenix.http.snsforum.entity.Rank;
import com.dradenix.http.snsforum.entity.ThumbPictureItem;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.BaseFragment;
import com.dradenix.newliveview.base.view.AttentionButton;
import com.dradenix.newliveview.detail.PictureDetailActivity;
import com.dradenix.newliveview.rank.adapter.PictureRankAdapter;
import com.dradenix.newliveview.rank.presenter.PictureRankPresenter;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.swiperefreshlayout.SwipeRefreshLayout;

import java.util.ArrayList;

/**
 * 各类照片排行榜共用的页面（官方/认证/人气/管理员）
 */

public class PictureRankFragment extends BaseFragment implements PictureRankAdapter.CommonCallBack {

    private PictureRankAdapter adapter;
    private RecyclerView recyclerView;
    private MJMultipleStatusLayout statusLayout;
    private PictureRankPresenter presenter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Read from TYPE_KEY in onCreate, and 0 when there are no arguments. It decides both what the
     * presenter loads and which event tags are recorded.
     */
    private int rankType;
    /**
     * Starts true, so a scroll to the end can ask for more before any page has arrived. After that
     * it follows the last result.
     */
    private boolean hasMore = true;

    public static PictureRankFragment newInstance(int type) {
        PictureRankFragment fragment = new PictureRankFragment();
        Bundle bundle = new Bundle(3);
        bundle.putInt("TYPE_KEY", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A null result changes nothing, so hasMore and the list stay as they were.
     */
    private PictureRankPresenter.PictureRankCallback callback = new PictureRankPresenter.PictureRankCallback() {
        @Override
        public void onRankLoaded(IRankResult result) {
            if (result != null) {
                hasMore = result.hasMore();
                adapter.addRanks(result.getRankList(), hasMore);
            }
        }

    };

    @Override
    protected void initFields() {
        adapter = new PictureRankAdapter(getActivity());
        adapter.setCallBack(this);
        // The presenter gets the callback and the adapter here. The status and refresh layouts are
        // handed to it later, in createView.
        presenter = new PictureRankPresenter(callback, adapter);

    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_picture_rank, container, false);
        recyclerView = rootView.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    // The end is reached when extent plus offset reaches the range, for example
                    // 800 + 1200 >= 2000. That requests the next page with refresh false.
                    if ((recyclerView.computeVerticalScrollExtent() + recyclerView
                            .computeVerticalScrollOffset()) >= recyclerView
                            .computeVerticalScrollRange()) {
                        if (!hasMore) {
                            return;
                        }
                        presenter.loadByType(rankType, false);
                    }
                }
            }
        });
        statusLayout = rootView.findViewById(R.id.status_layout);
        statusLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Retry and pull-to-refresh both pass true to ask for a fresh list.
                presenter.loadByType(rankType, true);
            }
        });
        presenter.setStatusLayout(statusLayout);
        refreshLayout = rootView.findViewById(R.id.v_pull_to_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                presenter.loadByType(rankType, true);
            }
        });
        presenter.setRefreshLayout(refreshLayout);
        return rootView;
    }

    @Override protected void loadData() {
        presenter.loadByType(rankType, true);
    }

    @Override
    public void onPictureClicked(int position, final ArrayList<ThumbPictureItem> thumbPictureList) {
        Intent intent = new Intent(getContext(), PictureDetailActivity.class);
        Bundle bundle = new Bundle(5);
        bundle.putParcelableArrayList("extra_data_thumb_picture_list", thumbPictureList);
        bundle.putInt("extra_data_target_position", position);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.activity_open_right_in, R.anim.activity_open_right_out);
        if (rankType == 1) {
            EventManager.getInstance().recordEvent(EVENT_TAG.NEWLIVEVIEW_OFFICIALLIST_INDEX_PIC_CLICK);
        } else if (rankType == 0) {
            EventManager.getInstance().recordEvent(EVENT_TAG.NEWLIVEVIEW_AUTHENTICATIONLIST_INDEX_PIC_CLICK);
        } else if (rankType == 2) {
            EventManager.getInstance().recordEvent(EVENT_TAG.NEWLIVEVIEW_POPULARLIST_INDEX_PIC_CLICK);
        } else if (rankType == 3) {
            EventManager.getInstance().recordEvent(EVENT_TAG.NEWLIVEVIEW_MANAGERLIST_INDEX_PIC_CLICK);
        }
    }

    @Override
    public void onAttentionClicked(AttentionButton view, Rank data) {
        // Logged-in users toggle follow directly. Value "2" is recorded when cancelling and "1"
        // when adding, under the tag for the current rankType.
        if (AccountProvider.getInstance().isLoggedIn()) {
            //已经登录
            if (data.is_concern) {
                view.cancelAttention(data);
                if (rankType == 1) {
                    EventManager.getInstance().recordEventWithValue(EVENT_TAG.NEWLIVEVIEW_OFFICIALLIST_INDEX_ATTENTION, "2");
                } else if (rankType == 0) {
                    EventManager.getInstance().recordEventWithValue(EVENT_TAG.NEWLIVEVIEW_AUTHENTICATIONLIST_INDEX_ATTENTION, "2");
                } else if (rankType == 2) {
                    EventManager.getInstance().recordEventWithValue(EVENT_TAG.NEWLIVEVIEW_POPULARLIST_INDEX_ATTENTION, "2");
                } else if (rankType == 3) {
                    EventManager.getInstance().recordEventWithValue(EVENT_TAG.NEWLIVEVIEW_MANAGERLIST_INDEX_ATTENTION, "2");
                }
            } else {
                view.addAttention(data);
                if (rankType == 1) {
                    EventManager.getInstance().recordEventWithValue(EVENT_TAG.NEWLIVEVIEW_OFFICIALLIST_INDEX_ATTENTION, "1");
                } else if (rankType == 0) {
                    EventManager.getInstance().recordEventWithValue(EVENT_TAG.NEWLIVEVIEW_AUTHENTICATIONLIST_INDEX_ATTENTION, "1");
                } else if (rankType == 2) {
                    EventManager.getInstance().recordEventWithValue(EVENT_TAG.NEWLIVEVIEW_POPULARLIST_INDEX_ATTENTION, "1");
                } else if (rankType == 3) {
                    EventManager.getInstance().recordEventWithValue(EVENT_TAG.NEWLIVEVIEW_MANAGERLIST_INDEX_ATTENTION, "1");
                }
            }
        } else {
            //toLogin
            AccountProvider.getInstance().startLoginActivityForResultFromFragment(this, 100);
            // Login was started with request code 100, which onActivityResult matches. Value "4"
            // marks this entrance and its later success.
            EventManager.getInstance().recordEventWithValue(EVENT_TAG.NEWLIVEVIEW_LOGIN_ENTRANCE_SHOW, "4");
        }
    }

    @Override
    public void onRankClicked(Rank data) {
        // Opens the user center for the rank's sns_id, then records a head click for the current
        // type.
        AccountProvider.getInstance().startUserCenter(getContext(), data.sns_id);
        if (rankType == 1) {
            EventManager.getInstance().recordEvent(EVENT_TAG.NEWLIVEVIEW_OFFICIALLIST_INDEX_HEAD_CLICK);
        } else if (rankType == 0) {
            EventManager.getInstance().recordEvent(EVENT_TAG.NEWLIVEVIEW_AUTHENTICATIONLIST_INDEX_HEAD_CLICK);
        } else if (rankType == 2) {
            EventManager.getInstance().recordEvent(EVENT_TAG.NEWLIVEVIEW_POPULARLIST_INDEX_HEAD_CLICK);
        } else if (rankType == 3) {
            EventManager.getInstance().recordEvent(EVENT_TAG.NEWLIVEVIEW_MANAGERLIST_INDEX_HEAD_CLICK);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the login started from the follow button. Success is judged by the login
        // state after returning, not by resultCode.
        if (requestCode == 100) {
            if (AccountProvider.getInstance().isLoggedIn()) {
                EventManager.getInstance().recordEventWithValue(EVENT_TAG.NEWLIVEVIEW_LOGIN_ENTRANCE_SUCCESS, "4");
            }
        }
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            rankType = bundle.getInt("TYPE_KEY");
        }
        if (rankType == 1) {
            EventManager.getInstance().recordEvent(EVENT_TAG.NEWLIVEVIEW_OFFICIALLIST_INDEX);
        } else if (rankType == 0) {
            EventManager.getInstance().recordEvent(EVENT_TAG.NEWLIVEVIEW_AUTHENTICATIONLIST_INDEX);
        } else if (rankType == 2) {
            EventManager.getInstance().recordEvent(EVENT_TAG.NEWLIVEVIEW_POPULARLIST_INDEX);
        } else if (rankType == 3) {
            EventManager.getInstance().recordEvent(EVENT_TAG.NEWLIVEVIEW_MANAGERLIST_INDEX);
        }
        // Uses the adapter built in initFields. Follow controls are turned off for rankType 1
        // only.
        adapter.setAttentionEnabled(rankType != 1);
    }

    @Override public void onDestroy()
    {
        super.onDestroy();
        if (adapter != null){
            // Releases the adapter's event bus registration when the fragment is destroyed.
            adapter.unregisterEventBus();
        }
    }
}
