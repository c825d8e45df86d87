/*
 * Shows a user's published topics as a list. newInstance stores the user id in the fragment
 * arguments, and createPresenter builds a UserTopicPresenter from the inherited userSnsId.
 * loadData hands paging to that presenter. The presenter reports back through fillTopicList,
 * onLoadResult and noMoreData, which rebuild the adapter and set the empty, footer and no-more
 * states.
 */
package com.dradenix.user.homepage.fragment;

import android.os.Bundle;

import com.dradenix.http.mqn.entity.TopicList;
import com.dradenix.tool.DeviceTool;
import com.dradenix.user.R;
import com.dradenix.user.homepage.cell.UserTopicCell;
import com.dradenix.user.homepage.presenter.UserTopicPresenter;

import java.util.ArrayList;

public class UserTopicFragment extends UserCenterBaseFragment<UserTopicPresenter> implements UserTopicPresenter.UserTopicCallBack {
    public static UserTopicFragment newInstance(long userSnId) {
        UserTopicFragment fragment = new UserTopicFragment();
        Bundle bundle = new Bundle();
        // Kept in the arguments bundle, so the id is restored when Android recreates the fragment.
        bundle.putLong("user_sns_id", userSnId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_picture;
    }

    @Override
    public void loadData(boolean refresh) {
        // loadData can arrive before a presenter exists; such a call is dropped without a request.
        if (presenter == null) {
            return;
        }
        presenter.loadTopics(refresh);
    }

    @Override
    public UserTopicPresenter createPresenter() {
        return new UserTopicPresenter(this, userSnsId);
    }

    @Override
    public void onLoadResult(boolean refresh, boolean hasNext) {
        // The empty-state icon and the two strings are handed to the base class on every result,
        // which decides whether to show them.
        showListState(refresh, hasNext, R.drawable.view_icon_empty,
                DeviceTool.getString(R.string.regrettably),
                DeviceTool.getString(R.string.no_publish_topic));
    }

    @Override
    public void noMoreData(boolean refresh) {
        updateNoMoreState(refresh);
    }


    @Override
    public void fillTopicList(ArrayList<TopicList.Topic> topics, boolean refresh) {
        // A null or empty list leaves the adapter as it is, so the topics already shown are not
        // wiped.
        if (topics == null || topics.size() == 0) {
            return;
        }
        // The adapter is rebuilt from scratch on every call, whatever refresh says, so the list
        // passed in has to hold every topic to show, not just the newest page.
        adapter.clear();
        for (TopicList.Topic topic : topics) {
            UserTopicCell item = new UserTopicCell(topic, getActivity());
            adapter.add(item);
        }
        // This is always true here, because empty lists returned earlier.
        showFooter(topics.size() > 0 ? true : false);
    }
}
