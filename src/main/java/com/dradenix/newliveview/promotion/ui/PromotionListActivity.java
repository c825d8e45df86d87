/*
 * Reuses the winners screen, with its title bar, status layout, retry and row container, and
 * overrides only initData. The promotion list request fills the container with one TextView per
 * promotion. Because the parent's retry listener calls initData, a retry loads promotions here
 * too.
 */
package com.dradenix.newliveview.promotion.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dradenix.http.snsforum.PromotionListRequest;
import com.dradenix.http.snsforum.entity.PromotionListResult;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;

/**
 * The promotions (router newlive/promotionList): one row each with its title and how many
 * pictures take part; a row opens the promotion, marked as opened from this list. The screen is
 * the winners list's, with the promotions in its rows.
 */
public class PromotionListActivity extends PromotionWinListActivity {

    @Override
    protected void initData() {
        // The loading view shows until the reply arrives, when it is replaced by the empty,
        // content or error view.
        statusLayout.showLoadingView();
        new PromotionListRequest(null).execute(new MJHttpCallback<PromotionListResult>() {
            @Override
            protected void onSuccess(PromotionListResult result) {
                // A null reply, a null list and an empty list all show the same empty view.
                if (result == null || result.activity_list == null || result.activity_list.isEmpty()) {
                    statusLayout.showEmpty();
                    return;
                }
                // Cleared so a retry or reload does not add the rows a second time.
                winListLayout.removeAllViews();
                for (final PromotionListResult.Promotion promotion : result.activity_list) {
                    TextView row = new TextView(PromotionListActivity.this);
                    row.setPadding(30, 30, 30, 30);
                    // e.g. title "Spring" with part_num 12 shows "Spring · 12".
                    row.setText(promotion.title + " · " + promotion.part_num);
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(PromotionListActivity.this, PromotionActivity.class);
                            intent.putExtra(PromotionActivity.EXTRA_DATA_ACTIVITY_ID, promotion.id);
                            // The opened promotion gets this flag set to true, which tells it the
                            // tap came from this list.
                            intent.putExtra(PromotionActivity.KEY_IS_FROM_PROMOTION_LIST, true);
                            startActivity(intent);
                        }
                    });
                    winListLayout.addView(row);
                }
                statusLayout.showContentView();
            }

            @Override
            protected void onFailed(MJException e) {
                // Handled by the base activity, shared with the winners list.
                showErrorView();
            }
        });
    }
}
