/*
 * Shows up to five winning entries of a promotion plus a load-more control. bindData rebuilds the
 * list from the detail result and tags the control with the activity id. Clicking the control
 * opens the full winner list and logs an event with the id from setId.
 */
package com.dradenix.newliveview.promotion.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dradenix.http.snsforum.entity.PromotionDetailResult;
import com.dradenix.http.snsforum.entity.WinAwardAuthor;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.promotion.ui.PromotionWinListActivity;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.Utils;

import java.util.List;

public class PromotionWinView extends LinearLayout
{
	private LinearLayout winListLayout;
	private View loadMoreView;
	private Context context;
	private long promotionId;

    public PromotionWinView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PromotionWinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

		this.context = context;

		setOrientation(VERTICAL);

		setBackgroundColor(DeviceTool.getColor(R.color.white));

		inflate(context, R.layout.view_promotion_win, this);

    }

    @Override
    protected void onFinishInflate() {

        // Child views are looked up here, and this runs only when this view is inflated from XML,
        // so bindData relies on that.
        super.onFinishInflate();

		winListLayout = findViewById(R.id.ll_win_list);

		loadMoreView = findViewById(R.id.v_load_more);

		loadMoreView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {

				if(Utils.canClick()) {

					Intent intent = new Intent(context, PromotionWinListActivity.class);

					// The tag set in bindData carries the activity id to the list screen.
					intent.putExtra("bundle_key", (Long)view.getTag());

					context.startActivity(intent);

					EventManager.getInstance().notifyEvent(EVENT_TAG.NEWLIVEVIEW_ACTIVITY_MORE_CLICK, promotionId + "");
				}

			}
		});
    }

    public void bindData(PromotionDetailResult promotionDetail) {

		// Clearing first means each bind replaces the items instead of appending to them.
		winListLayout.removeAllViews();

		List<WinAwardAuthor> winAwards = promotionDetail.award_picture_list;

		// Stops after five children even if more winners exist.
		for(int index = 0; index < winAwards.size() && winListLayout.getChildCount() < 5; ++index) {

			WinAwardAuthor winAward = winAwards.get(index);

			PromotionWinItemView winItemView = new PromotionWinItemView(getContext());
			winItemView.bindAuthor(winAward);
			// Each item copies promotionId at bind time, so setId must come before bindData.
			winItemView.setId(promotionId);
			winListLayout.addView(winItemView);
		}

		//加载更多按钮记录活动id
		loadMoreView.setTag(promotionDetail.activity_detail.id);
	}

	/**
	 * Takes a long, so it overloads the View id setter and leaves the view's id unchanged.
	 */
	public void setId(long id) {
		this.promotionId = id;
	}
}
