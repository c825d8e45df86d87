/*
 * Footer row for the feed that shows a loading spinner, a no-more-items text or a network-error
 * text, according to the state passed to showState. It never assigns the fragment field, so the
 * inherited navigation methods would fail if called from it.
 */
package com.dradenix.user.frienddynamic.forum.holderView;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dradenix.tool.DeviceTool;
import com.dradenix.user.R;

public class FooterHolder extends BaseViewHolder<Object> {
    /**
     * State codes for showState, with values 1 to 3.
     */
    public static int STATE_LOADING = 1;
    public static int STATE_NO_MORE = 2;
    public static int STATE_ERROR = 3;

    private LinearLayout loadingLayout;
    private ProgressBar progressBar;
    private TextView loadingText;

    public FooterHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initViews() {
        super.initViews();
        loadingLayout = itemView.findViewById(R.id.liveview_loading_more);
        progressBar = itemView.findViewById(R.id.pb);
        loadingText = itemView.findViewById(R.id.loadingTv);
        // The loading layout gets new full-width, 50dp-high params and a transparent background.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceTool.dp2px(50f));
        loadingLayout.setLayoutParams(layoutParams);
        loadingLayout.setBackgroundResource(R.color.transparent);
    }

    public void showState(int state) {
        // Any state other than the three constants leaves the footer as it was.
        if (state == STATE_NO_MORE) {
            progressBar.setVisibility(View.GONE);
            loadingText.setText(R.string.no_more);
        } else if (state == STATE_LOADING) {
            progressBar.setVisibility(View.VISIBLE);
            loadingText.setText(R.string.skin_loading);
        } else if (state == STATE_ERROR) {
            progressBar.setVisibility(View.GONE);
            loadingText.setText(R.string.dynamic_network_exception);
        }
    }
}
