/*
 * Fills in the header of a promotion page (poster, title, period numbers, count-down, rules,
 * awards, winning pictures and award-provider link) from the data an activity hands it. initViews
 * must run once with the root view before any bind method, since every bind method reads the views
 * it looks up. setActivityId should come first, because initViews passes activityId to the win
 * view and both the expand listener and the provider click log it. The activity then calls
 * bindDetail, bindAwardList and bindWinPictures in that order. pauseCountDown and resumeCountDown
 * check for null, so they can be called before initViews.
 */
package com.dradenix.newliveview.promotion.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.NestedScrollLinearLayout;
import com.dradenix.base.MJPresenter;
import com.dradenix.http.snsforum.entity.PromotionDetailResult;
import com.dradenix.http.snsforum.entity.WinAwardAuthor;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.view.ExpandableLayout;
import com.dradenix.newliveview.base.view.PointTextView;
import com.dradenix.newliveview.promotion.view.AwardItemView;
import com.dradenix.newliveview.promotion.view.CountDownView;
import com.dradenix.newliveview.promotion.view.PromotionWinView;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;
import com.dradenix.tool.Utils;
import com.dradenix.webview.BrowserActivity;

import java.util.Date;
import java.util.List;

public class HeaderPresenter extends MJPresenter<HeaderPresenter.HeaderCallBack> implements View.OnClickListener {
    private ImageView posterView;
    private TextView periodsView;
    private View titleLayout;
    private TextView nameView;
    private TextView nextPeriodsView;
    private TextView nextNameView;
    private TextView participantNumView;
    private CountDownView countDownView;
    private HorizontalScrollView awardScrollView;
    private LinearLayout awardLayout;
    private TextView providerView;
    private PointTextView rulePointView1;
    private PointTextView rulePointView2;
    private LinearLayout ruleLayout;
    private TextView timeRangeView;
    private PromotionWinView winView;
    private LinearLayout noPicAwardLayout;
    private Context context;
    private View nextPeriodsLayout;
    private TextView awardTitleView;
    private TextView nextPeriodsTitleView;

    /**
     * Used only as the label on logged events and as the win view's id; it stays 0 until
     * setActivityId is called.
     */
    private long activityId;

    public HeaderPresenter(Context context, HeaderCallBack callBack) {
        super(callBack);
        this.context = context;
    }

    private ExpandableLayout expandLayout;

    public void initViews(View root) {
        posterView = root.findViewById(R.id.iv_poster);
        periodsView = root.findViewById(R.id.tv_periods);
        titleLayout = root.findViewById(R.id.ll_title_show_layout);
        nameView = root.findViewById(R.id.tv_name);
        nextPeriodsView = root.findViewById(R.id.tv_next_periods);
        nextNameView = root.findViewById(R.id.tv_next_name);
        participantNumView = root.findViewById(R.id.tv_participant_num);
        countDownView = root.findViewById(R.id.view_count_time);
        NestedScrollLinearLayout nestedScrollLinearLayout = root.findViewById(R.id.view_nested);
        awardScrollView = root.findViewById(R.id.hsc_award);
        // Hands the horizontal award scroller to the nested scroll layout, so the award row can be
        // scrolled inside the header.
        nestedScrollLinearLayout.setCanScrollViewInHeader(awardScrollView);
        awardLayout = root.findViewById(R.id.ll_award);
        providerView = root.findViewById(R.id.tv_award_provider);
        providerView.setOnClickListener(this);
        rulePointView1 = root.findViewById(R.id.v_point_text_1);
        rulePointView2 = root.findViewById(R.id.v_point_text_2);
        ruleLayout = root.findViewById(R.id.ll_rule);
        timeRangeView = root.findViewById(R.id.tv_time_range);
        winView = root.findViewById(R.id.view_promotion);
        noPicAwardLayout = root.findViewById(R.id.ll_award_no_pic);
        nextPeriodsLayout = root.findViewById(R.id.rl_next_periods);
        awardTitleView = root.findViewById(R.id.tv_award_title);
        nextPeriodsTitleView = root.findViewById(R.id.tv_next_periods_title);

        root.findViewById(R.id.v_expand_toggle).setOnClickListener(this);
        expandLayout = root.findViewById(R.id.v_expand_layout);
        final TextView expandToggleText = root.findViewById(R.id.tv_expand_toggle);
        final ImageView expandToggleIcon = root.findViewById(R.id.iv_expand_toggle);
        // Status 0 means collapsed and any other value means expanded, so each expansion logs one
        // detail-view event and flips the toggle text and arrow.
        expandLayout.setOnStatusChangedListener(new ExpandableLayout.OnStatusChangedListener() {
            @Override
            public void onStatusChanged(int status) {
                // 0: collapsed
                if (status == 0) {
                    expandToggleText.setText(R.string.expand);
                    expandToggleIcon.setImageResource(R.drawable.ic_arrow_down);
                } else {
                    EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_ACTIVITY_DETAIL, activityId + "");
                    expandToggleText.setText(R.string.close_detail);
                    expandToggleIcon.setImageResource(R.drawable.ic_arrow_up);
                }
            }
        });

        // activityId is read here, so an id set after initViews never reaches the win view.
        winView.setId(activityId);

        LinearLayout.LayoutParams posterLayoutParams = (LinearLayout.LayoutParams) posterView.getLayoutParams();
        // The poster is 52% of the portrait width tall; for example, 1080 px gives 1080 * 0.52 =
        // 561.6, which is cut to 561 px. The cast assumes the poster sits in a LinearLayout.
        posterLayoutParams.height = (int) (DeviceTool.getPortraitWidth() * 0.52f);
        RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
        if (titleLayoutParams != null) {
            // Pulls the title block up so it overlaps the bottom 20dp of the poster; with a 561 px
            // poster its top margin becomes 561 minus dpToPx(20).
            titleLayoutParams.topMargin = posterLayoutParams.height - DeviceTool.dpToPx(20);
        }
    }

    public void pauseCountDown() {
        if (countDownView != null) {
            countDownView.stop();
        }
    }

    public void resumeCountDown() {
        if (countDownView != null) {
            countDownView.update();
        }
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }

    /**
     * data must not be null, because its fields are read with no check; the start and end times
     * are used as epoch milliseconds.
     */
    public void bindDetail(PromotionDetailResult.Detail data) {
        nameView.setText(data.title);
        participantNumView.setText(String.valueOf(data.participant_num));
        periodsView.setText(DeviceTool.getStringFormatted(R.string.publication_num, data.publication_num));
        // End time is passed before start time, in the order this call takes them.
        countDownView.setTimeRange(data.end_time, data.start_time);
        // The image is requested at the same width and 0.52 height ratio that initViews gives the
        // poster view, so the bitmap fits without a second resize.
        ImageUtils.loadImage(context, data.banner_url, posterView, DeviceTool.getPortraitWidth(), (int) (DeviceTool.getPortraitWidth() * 0.52f), ImageUtils.getDefaultOptions());
        Date startDate = new Date(data.start_time);
        Date endDate = new Date(data.end_time);
        String pattern = DeviceTool.getString(R.string.pattern_ymd);
        String startTime = DateFormatTool.formatDate(startDate, pattern);
        String endTime = DateFormatTool.formatDate(endDate, pattern);
        timeRangeView.setText(startTime + " -- " + endTime);
        if (TextUtils.isEmpty(data.provider_desc)) {
            providerView.setVisibility(View.GONE);
        } else {
            // The tag holds the provider's page URL; onClick reads it back to open the browser.
            providerView.setText("*" + data.provider_desc);
            providerView.setTag(data.provider_h5);
            providerView.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(data.next_title)) {
            nextPeriodsLayout.setVisibility(View.GONE);
            nextPeriodsTitleView.setVisibility(View.GONE);
        } else {
            nextPeriodsLayout.setVisibility(View.VISIBLE);
            nextPeriodsTitleView.setVisibility(View.VISIBLE);
            nextNameView.setText(data.next_title);
            // The next period is labelled with the current number plus one; for example,
            // publication_num 7 shows 8.
            nextPeriodsView.setText(DeviceTool.getStringFormatted(R.string.publication_num, data.publication_num + 1));
        }
        List<String> ruleList = data.rule_list;
        // A null rule list leaves the rules from an earlier bind on screen.
        if (ruleList != null) {
            // Clearing the added rows and resetting the expandable layout first keeps a refresh
            // from appending duplicate rules.
            ruleLayout.removeAllViews();
            expandLayout.reset();
            int ruleSize = ruleList.size();
            if (ruleSize > 0) {
                // The first two rules go into the two fixed views, and rules from index 2 on are
                // added to ruleLayout. With 4 rules, 2 rows are added; with 1 rule, the second
                // fixed view keeps whatever text it had.
                rulePointView1.setText(data.rule_list.get(0));
            }
            if (ruleSize > 1) {
                rulePointView2.setText(data.rule_list.get(1));
            }
            if (ruleSize > 2) {
                for (int i = 2; i < ruleList.size(); i++) {
                    PointTextView ruleView = new PointTextView(context);
                    ruleView.setText(ruleList.get(i));
                    ruleLayout.addView(ruleView);
                }
            }
            // Asks the expandable layout to measure again now that its children have changed.
            expandLayout.requestLayout();
        }
    }

    public void bindAwardList(List<PromotionDetailResult.Award> list) {
        // A null or empty list hides the whole award section.
        if (list != null && list.size() > 0) {
            bindAwardItems(list);
        } else {
            showNoAwards();
        }
    }

    /**
     * This also hides the provider link that bindDetail may have shown, so calling it after
     * bindDetail wins.
     */
    public void showNoAwards() {
        awardTitleView.setVisibility(View.GONE);
        awardLayout.setVisibility(View.GONE);
        noPicAwardLayout.setVisibility(View.GONE);
        providerView.setVisibility(View.GONE);
    }

    public void bindAwardItems(List<PromotionDetailResult.Award> list) {
        // awards without pictures are shown as a text list
        if (TextUtils.isEmpty(list.get(0).url)) {
            noPicAwardLayout.removeAllViews();
            awardLayout.setVisibility(View.GONE);
            noPicAwardLayout.setVisibility(View.VISIBLE);
            int size = list.size();
            for (int i = 0; i < size; i++) {
                PromotionDetailResult.Award awardItem = list.get(i);
                PointTextView pointTextView = new PointTextView(context);
                pointTextView.setTitleTextColor(R.color.c_999999);
                // Each row reads as the award level with a colon, followed by the award title.
                pointTextView.setTitleAndText(awardItem.level + ":", awardItem.title);
                noPicAwardLayout.addView(pointTextView);
            }
        } else {
            awardLayout.removeAllViews();
            awardLayout.setVisibility(View.VISIBLE);
            noPicAwardLayout.setVisibility(View.GONE);
            int size = list.size();
            // A 15dp white spacer at each end pads the scrolling row. Every card except the last
            // gets a 10dp right margin, so 3 awards give margins after the first two only.
            View leftPadding = new View(context);
            leftPadding.setBackgroundColor(DeviceTool.getColor(R.color.white));
            LinearLayout.LayoutParams leftPaddingParams = new LinearLayout.LayoutParams(DeviceTool.dpToPx(15), ViewGroup.LayoutParams.MATCH_PARENT);
            awardLayout.addView(leftPadding, leftPaddingParams);
            for (int i = 0; i < size; i++) {
                AwardItemView itemView = new AwardItemView(context);
                PromotionDetailResult.Award awardItem = list.get(i);
                itemView.bindAward(awardItem);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (i != size - 1) {
                    layoutParams.rightMargin = DeviceTool.dpToPx(10);
                }
                awardLayout.addView(itemView, layoutParams);
            }
            View rightPadding = new View(context);
            rightPadding.setBackgroundColor(DeviceTool.getColor(R.color.white));
            LinearLayout.LayoutParams rightPaddingParams = new LinearLayout.LayoutParams(DeviceTool.dpToPx(15), ViewGroup.LayoutParams.MATCH_PARENT);
            awardLayout.addView(rightPadding, rightPaddingParams);
        }
    }

    public void bindWinPictures(PromotionDetailResult result) {
        List<WinAwardAuthor> updateList = result.award_picture_list;
        // A null picture list leaves the win view as it was; only a list that is present but empty
        // hides it.
        if (updateList != null) {
            if (updateList.size() > 0) {
                winView.setVisibility(View.VISIBLE);
                winView.bindData(result);
            } else {
                winView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.v_expand_toggle) {
            // The action runs only when Utils.isFastClick() returns true.
            if (Utils.isFastClick()) {
                expandLayout.toggle();
            }
        } else if (id == R.id.tv_award_provider) {
            if (Utils.isFastClick()) {
                // The prize-click event is logged even when no URL is attached, in which case no
                // browser is opened.
                EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_ACTIVITY_PRIZE_CLICK, activityId + "");
                String target = (String) v.getTag();
                if (!TextUtils.isEmpty(target)) {
                    Intent intent = new Intent(v.getContext(), BrowserActivity.class);
                    Bundle bundle = new Bundle(5);
                    // The browser receives the provider URL under the "target_url" key.
                    bundle.putString("target_url", target);
                    intent.putExtras(bundle);
                    v.getContext().startActivity(intent);
                }
            }
        }
    }

    /**
     * Callback type for MJPresenter; it adds no methods of its own.
     */
    public interface HeaderCallBack extends MJPresenter.ICallback {

    }
}
