/*
 * Shows one promotion's winners in a vertical list. initView finds the title bar, status layout
 * and row container and points retry at initData. initData reads the promotion id, requests the
 * winners and adds one PromotionWinItemView per winner. Subclasses can swap the data by overriding
 * initData and reusing winListLayout.
 */
package com.dradenix.newliveview.promotion.ui;

import android.view.View;
import android.widget.LinearLayout;

import com.dradenix.http.snsforum.PromotionWinListRequest;
import com.dradenix.http.snsforum.entity.PromotionWinListResult;
import com.dradenix.http.snsforum.entity.WinAwardAuthor;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.BaseLiveViewActivity;
import com.dradenix.newliveview.promotion.view.PromotionWinItemView;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.titlebar.MJTitleBar;

/**
 * All winners of a promotion, opened by the load-more row of PromotionWinView with the promotion
 * id under "bundle_key".
 */
public class PromotionWinListActivity extends BaseLiveViewActivity {

    private long promotionId;
    /**
     * Protected so a subclass can put its own rows in it.
     */
    protected LinearLayout winListLayout;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_promotion_win_list);
    }

    @Override
    protected void initView() {
        MJTitleBar titleBar = findViewById(R.id.title_layout);
        titleBar.setTitleText(R.string.live_promotion);
        // statusLayout is inherited and set here, so initView must run before initData uses it.
        statusLayout = findViewById(R.id.status_layout);
        winListLayout = findViewById(R.id.ll_win_list);
        statusLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the overridable initData, so in a subclass a retry runs that subclass's
                // load.
                initData();
            }
        });
    }

    @Override
    protected void initData() {
        // Read again on each load; without the extra the id is 0 and that value is requested.
        promotionId = getIntent().getLongExtra("bundle_key", 0);
        statusLayout.showLoadingView();
        new PromotionWinListRequest(promotionId).execute(new MJHttpCallback<PromotionWinListResult>() {
            @Override
            protected void onSuccess(PromotionWinListResult result) {
                // A null reply, a null list and an empty list all give the empty view rather than
                // a blank page.
                if (result == null || result.award_picture_list == null || result.award_picture_list.isEmpty()) {
                    statusLayout.showEmpty();
                    return;
                }
                // Old rows are removed first so a retry does not double the list.
                winListLayout.removeAllViews();
                for (WinAwardAuthor winAward : result.award_picture_list) {
                    PromotionWinItemView itemView = new PromotionWinItemView(PromotionWinListActivity.this);
                    // Each item is given the promotion id through setId, together with its winner.
                    itemView.setId(promotionId);
                    itemView.bindAuthor(winAward);
                    winListLayout.addView(itemView);
                }
                statusLayout.showContentView();
            }

            @Override
            protected void onFailed(MJException e) {
                showErrorView();
            }
        });
    }
}
