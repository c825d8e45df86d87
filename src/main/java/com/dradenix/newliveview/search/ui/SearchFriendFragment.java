/*
 * Runs the paged user search tab. search resets to page 1, clears the adapter and calls loadUsers,
 * and a scroll listener calls loadUsers again at the bottom while hasMore is true. loadUsers sends
 * the current page and then increments it, so inside callbacks page is one higher than the page
 * requested: page 2 means the first page. Results are appended. First-page problems go to the
 * status layout and later-page problems to footer states. The fragment also follows or unfollows
 * users, opens profiles, re-runs the search after a login event, and is registered on the bus in
 * initAdapter and unregistered in onDestroy.
 */
package com.dradenix.newliveview.search.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.bus.Bus;
import com.dradenix.bus.event.BusEventCommon;
import com.dradenix.http.snsforum.UserSearchRequest;
import com.dradenix.http.snsforum.entity.User;
import com.dradenix.http.snsforum.entity.UserSearchResult;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.AbsRecyclerAdapter;
import com.dradenix.newliveview.base.view.AttentionButton;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.entity.IResult;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchFriendFragment extends BaseSearchFragment implements SearchFriendAdapter.OnUserHandlerListener {

    private SearchFriendAdapter adapter;
    /**
     * Next page number to request, counting from 1.
     */
    private int page = 1;
    /**
     * True after a full page of 20 results; while false, scrolling to the bottom loads nothing.
     */
    private boolean hasMore = true;

    @Override
    protected void onFirstShow() {

    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return super.createContentView(inflater, container);
    }

    @Override
    protected void initAdapter() {
        // Registration here is paired with unregister in onDestroy, so the login event reaches
        // this fragment only while it exists.
        Bus.getInstance().register(this);
        adapter = new SearchFriendAdapter(getActivity());
        adapter.setUserHandlerListener(this);
    }

    @Override
    public AbsRecyclerAdapter createAdapter() {
        return adapter;
    }

    @Override
    protected void onRecyclerViewReady(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checks the scroll position when scrolling stops or a fling is settling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    // At the bottom, extent plus offset reaches the range: for example, a range of
                    // 3000 with an extent of 1200 and an offset of 1800.
                    if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange()) {
                        if (!hasMore) {
                            return;
                        }
                        loadUsers(searchKey);
                    }
                }
            }
        });

    }

    @Override
    protected void loadInitialData() {
        if (statusLayout != null) {
            statusLayout.showStatusView(R.drawable.view_icon_empty_no_friend, AppDelegate.getAppContext().getString(R.string.search_friend), "");
        }
    }

    @Override
    void search(String key) {
        searchKey = key;
        page =1;
        if (adapter != null) {
            adapter.clearUsers();
            loadUsers(key);
        }
    }

    /**
     * hasSearched makes overlapping calls return at once, so repeated scroll events during a load
     * do not request the same page twice.
     */
    private void loadUsers(String key) {
        if (hasSearched) {
            return;
        }
        hasSearched = true;
        if (DeviceTool.isNetworkAvailable()) {
            if (page == 1) {
                // The first page uses the full loading view; later pages show footer state 1
                // instead.
                statusLayout.showLoadingView();
            } else {
                adapter.setFooterState(1);
            }

            // Requests 20 users per page; the post-increment sends the current number, then
            // advances it.
            new UserSearchRequest(key, page++, 20).enqueue(new MJHttpCallback<UserSearchResult>() {
                @Override
                protected void onResultFailure(IResult values) {
                    super.onResultFailure(values);
                    // Only clears the flag, so the current view stays as it is.
                    hasSearched = false;
                    if (pendingSearch) {
                        return;
                    }

                }

                @Override
                protected void onSuccess(UserSearchResult value) {
                    hasSearched = false;
                    if (pendingSearch) {
                        return;
                    }
                    EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_SEARCH_CLICK);
                    statusLayout.showContentView();
                    // For an empty reply, page equals 2 only after the first page, which shows the
                    // empty view; for later pages the footer goes to state 4.
                    if (value == null || value.user_list == null || value.count <= 0) {
                        if (page == 2) {
                            showEmptyView();
                        } else {
                            adapter.setFooterState(4);
                        }
                        return;
                    }
                    // A count of 20 means another page may exist; a count of 7 sets hasMore false
                    // and addUsers puts the footer in state 4.
                    hasMore = value.count >= 20;
                    adapter.addUsers(value.user_list, hasMore, searchKey);
                }

                @Override
                protected void onFailed(MJException e) {
                    hasSearched = false;
                    if (pendingSearch) {
                        return;
                    }
                    if (DeviceTool.isNetworkAvailable()) {
                        // page is at most 2 only when the first page failed, so the whole status
                        // layout shows the error.
                        if (page <= 2) {
                            statusLayout.showError();
                        } else {
                            adapter.setFooterState(2);
                        }
                    } else {
                        if (page <= 2) {
                            statusLayout.showErrorView(AppDelegate.getAppContext().getString(R.string.no_network));
                        } else {
                            adapter.setFooterState(5);
                        }
                    }
                }
            });
        } else {
            // No request is sent and page is not incremented, so the next attempt asks for the
            // same page.
            hasSearched = false;
            if (page == 1) {
                statusLayout.showErrorView(AppDelegate.getAppContext().getString(R.string.no_network));
            } else {
                adapter.setFooterState(5);
            }
        }

    }


    public void clearAdapter() {
        if (adapter != null) {
            adapter.clearUsers();
        }
    }

    @Override
    public void onAttentionClicked(User user, AttentionButton attentionButton) {
        // The action depends on the stored is_followed: event value "2" with cancelAttention when
        // already following, "1" with addAttention otherwise.
        if (AccountProvider.getInstance().isLoggedIn()) {
            if (user.is_followed) {
                EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_SEARCH_ATTENTION, "2");
                //取消关注
                attentionButton.cancelAttention(String.valueOf(user.sns_id), user.is_followed, 0);
            } else {
                //去关注
                EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_SEARCH_ATTENTION, "1");
                attentionButton.addAttention(String.valueOf(user.sns_id), user.is_followed, 0);
            }
            // Writes the new state back into the User, so the next tap picks the opposite action
            // and rebinding shows the current state.
            attentionButton.setAttentionButtonOnClickCallBack(new AttentionButton.AttentionButtonOnClickCallBack() {
                @Override
                public void onAttentionStateChanged(boolean isFollow, int position) {
                    user.is_followed = isFollow;
                }
            });
        } else {
            AccountProvider.getInstance().startLoginActivity(getActivity());
        }

    }

    @Override
    public void onHomepageClicked( long userId, String nick) {
        // The nickname is saved as a search key before the profile opens.
        saveSearchKey(nick);
        EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_SEARCH_HOMEPAGE);
        AccountProvider.getInstance().startUserCenter(getContext(), userId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginSuccess(BusEventCommon.LoginSuccessEvent event)
    {
        // Restarts from page 1 with the current key.
        search(searchKey);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Bus.getInstance().unregister(this);
    }
}
