/*
 * Builds new-person rank item views ahead of time on a pool thread and opens the rank screen for
 * the two click listeners in this package. preloadItems appends to the public itemViews list.
 * openRankActivity starts the rank screen through the base presenter's context.
 */
package com.dradenix.newliveview.home.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.newliveview.rank.ui.RankActivity;
import com.dradenix.newliveview.rank.view.NewPersonRankItemView;
import com.dradenix.tool.Utils;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.MJPools;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;

import java.util.ArrayList;
import java.util.List;

public class NewPersonRankItemPresenter extends AbsHomePresenter {
    /**
     * Number of item views preloadItems tries to build per call. It is static, so it is shared by
     * every instance.
     */
    private static int preloadCount = 5;
    public List<NewPersonRankItemView> itemViews = new ArrayList<>();

    public class NewPersonRankViewHolder extends RecyclerView.ViewHolder {
         NewPersonRankItemPresenter presenter;

        /**
         * The holder wraps a blank View built from the enclosing presenter's context, so it can
         * only be created through a presenter instance.
         */
        protected NewPersonRankViewHolder() {
            super(new View(NewPersonRankItemPresenter.this.context));
        }
    }

    public NewPersonRankItemPresenter(Context context) {
        super(context, null);
    }

    /**
     * Starts the rank screen only when Utils.isFastClick() returns true. The extras bundle is
     * attached empty.
     */
    final void openRankActivity() {
        if (Utils.isFastClick()) {
            Intent intent = new Intent(context, RankActivity.class);
            Bundle bundle = new Bundle(3);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * 在线程中预加载View
     */
    public void preloadItems() {
        // Runs on a pool thread. Each call appends up to preloadCount more views rather than
        // replacing earlier ones.
        MJPools.execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < preloadCount; i++) {
                    try {
                        itemViews.add(new NewPersonRankItemView(context));
                    } catch (Throwable t) {
                        MJLogger.error("NewPersonRankItemPresenter","NewPersonRankItemViewException");
                    }
                }
            }
        }, ThreadType.NORMAL_THREAD, ThreadPriority.NORMAL);
    }
}
