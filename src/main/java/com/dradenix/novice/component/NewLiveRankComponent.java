/*
 * Inflates the rank guide layout and, when a positive top margin was passed in, pushes the
 * v_content view down by that many pixels.
 */
package com.dradenix.novice.component;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dradenix.novice.R;
import com.dradenix.novice.guide.Component;

/**
 * 排行榜新手引导
 */
public class NewLiveRankComponent implements Component {

    /**
     * View新手引导的区域的顶部距离
     */
    int topMargin;

    public NewLiveRankComponent(int topMargin) {
        this.topMargin = topMargin;
    }

    @Override
    public View createView(LayoutInflater inflater) {

        View rootView = inflater.inflate(R.layout.layout_rank, null);
        // Zero or negative keeps the layout's own margin. The cast requires v_content to sit
        // directly in a FrameLayout; for example, 120 sets its topMargin to 120.
        if (topMargin > 0) {
            View viewContent = rootView.findViewById(R.id.v_content);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewContent
                    .getLayoutParams();
            layoutParams.topMargin = topMargin;
            // Setting the params again makes the view request a new layout with the changed
            // margin.
            viewContent.setLayoutParams(layoutParams);
        }

        return rootView;
    }
}
