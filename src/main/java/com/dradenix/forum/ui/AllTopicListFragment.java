/*
 * A topic list tab that reloads its topics whenever a NewTopicSuccessEvent arrives, ignoring the
 * event's flag.
 */
package com.dradenix.forum.ui;

import android.os.Bundle;

import com.dradenix.forum.event.NewTopicSuccessEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The "all" tab of a circle's topics (tab id 1); it reloads when a new topic was published.
 */
public class AllTopicListFragment extends BaseTopicListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered from create to destroy, so a post also reaches it while it is off screen.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshData(NewTopicSuccessEvent event) {
        loadTopics(true);
    }
}
