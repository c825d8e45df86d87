/*
 * Opens the rank screen through the holder's presenter when a new-person rank holder is clicked,
 * then logs the list-click event.
 */
package com.dradenix.newliveview.home.presenter;

import android.view.View;

import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;

class NewPersonRankViewHolderClickListener implements View.OnClickListener {
    /**
     * Both this field and its presenter must be set before a click arrives.
     */
    NewPersonRankItemPresenter.NewPersonRankViewHolder holder;

    @Override
    public void onClick(View v) {
        holder.presenter.openRankActivity();
        EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_NEWLIST_CLICK);
    }
}
