/*
 * A feedback button that owns a SakuraFeedbackPresenter and shows tips for its results. A click
 * opens the presenter's dialog with the stored poi id and tab code and logs a click event. The
 * presenter then calls back into onFeedbackSuccess or onFeedbackFailed, which show a success or a
 * fail tip.
 */
package com.dradenix.sakura.feedback;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.dradenix.sakura.R;
import com.dradenix.sakura.main.SakuraMainAdapter;
import com.dradenix.sakura.main.data.MainDataSource;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tipview.MJTipView;

public class SakuraMainFeedback extends SakuraFeedBackView implements SakuraMainAdapter.IItemView, View.OnClickListener, SakuraFeedbackPresenter.FeedbackCallback {

    private SakuraFeedbackPresenter presenter;

    private int tabType;

    /**
     * Stays -1 unless setTabInfo supplies an id, because bindData leaves it unchanged.
     */
    private Long sourceId = -1L;


    public SakuraMainFeedback(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SakuraMainFeedback(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFeedbackSuccess() {
        MJTipView.Builder builder = new MJTipView.Builder(getContext());
        builder.setMessageResId(R.string.sakura_feedback_success);
        builder.setMode(MJTipView.TipMode.SUCCESS);
        builder.show();
    }

    @Override
    public void bindData(SakuraMainAdapter.DataHolder dataHolder, MainDataSource.SAKURA_TAB_TYPE sakura_tab_type) {
        // Stores the enum ordinal as the tab code, while setTabInfo takes the code as given.
        this.tabType = sakura_tab_type.ordinal();
        setOnClickListener(this);
    }

    public void setTabInfo(int tabCode, Long poiId) {
        this.tabType = tabCode;
        this.sourceId = poiId;
        setOnClickListener(this);

    }

    @Override
    public void onFeedbackFailed(int code) {
        // Codes without a case, such as 4 for missing data, keep the generic failure message.
        int resId = R.string.sakura_feedback_failed;
        switch (code) {
            case 1: {
                resId = R.string.sakura_feedback_failed_location;
                break;
            }
            case 2: {
                resId = R.string.sakura_feedback_failed_net;
                break;
            }
            case 3: {
                resId = R.string.sakura_feedback_failed_server;
                break;
            }
        }

        MJTipView.Builder builder = new MJTipView.Builder(getContext());
        builder.setMessageResId(resId);
        builder.setMode(MJTipView.TipMode.FAIL);
        builder.show();
    }

    @Override
    public void onClick(View v) {
        // The context is cast to Activity because the presenter builds its dialog from it.
        presenter.showDialog((Activity) getContext(), sourceId, tabType);
        // The view tag decides which event is logged: the string main counts as the main screen
        // button, and any other tag counts as the details screen button.
        if ("main".equals((String) getTag())) {
            EventManager.getInstance().onEvent(EVENT_TAG.SAKURA_FEEDBACK_BUTTON_CLICK);
        } else {
            EventManager.getInstance().onEvent(EVENT_TAG.SAKURA_DETAILS_FEEDBACK_BUTTON_CLICK);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Created after the super call, which has already run initViews on the inherited views.
        presenter = new SakuraFeedbackPresenter(this);
    }
}
