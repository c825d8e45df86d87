/*
 * Routes clicks from a new-person rank item view. An item click opens the rank screen through the
 * presenter field, an avatar click opens that user's center, and each click also logs a statistics
 * event.
 */
package com.dradenix.newliveview.home.presenter;

import android.content.Context;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.newliveview.rank.view.NewPersonRankItemView;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;

class NewPersonRankItemClickListener implements NewPersonRankItemView.CustomClickListener {
    /**
     * Must be assigned before onItemClick runs, since it is dereferenced there without a null
     * check.
     */
    NewPersonRankItemPresenter presenter;
    @Override
    public void onItemClick() {
        presenter.openRankActivity();
        EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_NEWLIST_CLICK);
    }

    @Override
    public void onFaceClick(Context context, long snsId) {
        AccountProvider.getInstance().startUserCenter(context, snsId);
        EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_NEWLIST_HEAD_CLICK);
    }
}
