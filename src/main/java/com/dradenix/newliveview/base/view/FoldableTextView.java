/*
 * Shows a picture's text folded to three lines. The first tap on longer text unfolds it, and a
 * later tap opens the promotion whose id was set, if above 0. setContentText folds the text again
 * for new content.
 */
package com.dradenix.newliveview.base.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.dradenix.newliveview.promotion.ui.PromotionActivity;

/**
 * Text of a picture, folded to a few lines until tapped. When the picture belongs to a promotion
 * (activity id above 0), a tap on the unfolded text opens that promotion.
 */
public class FoldableTextView extends AppCompatTextView implements View.OnClickListener {

    private static final int FOLDED_LINES = 3;

    private long mActivityId;
    private boolean mFolded = true;

    public FoldableTextView(Context context) {
        super(context);
        init();
    }

    public FoldableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setMaxLines(FOLDED_LINES);
        setOnClickListener(this);
    }

    public void setActivityId(long activityId) {
        mActivityId = activityId;
    }

    public void setContentText(String text) {
        // New text always starts folded, even if the previous text was unfolded.
        mFolded = true;
        setMaxLines(FOLDED_LINES);
        setText(text);
    }

    @Override
    public void onClick(View v) {
        // The unfolding tap is consumed, so it never also opens the promotion; text of three lines
        // or fewer goes straight to the promotion check.
        if (mFolded && getLineCount() > FOLDED_LINES) {
            mFolded = false;
            setMaxLines(Integer.MAX_VALUE);
            return;
        }
        // With an id of 0 or below, a tap on unfolded text does nothing.
        if (mActivityId > 0) {
            Intent intent = new Intent(getContext(), PromotionActivity.class);
            intent.putExtra(PromotionActivity.EXTRA_DATA_ACTIVITY_ID, mActivityId);
            getContext().startActivity(intent);
        }
    }
}
