/*
 * Footer row for a scene list that shows the paging state as a spinner plus a line of text.
 * setLoadState picks the spinner's visibility and the text from a state code. A tap anywhere on
 * the row notifies the listener, whatever the current state is.
 */
package com.dradenix.redleaves.viewholder;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.redleaves.R;
import com.dradenix.tool.AppDelegate;

public class SceneLoadingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ProgressBar progressBar;
    private TextView loadText;
    private OnLoadingClickListener listener;

    public SceneLoadingViewHolder(View itemView, OnLoadingClickListener listener) {
        super(itemView);
        itemView.setOnClickListener(this);
        progressBar = (ProgressBar) itemView.findViewById(R.id.red_leaves_scene_load_pb);
        // The spinner gets the dark animated drawable once, here, so setLoadState only has to
        // toggle its visibility.
        progressBar.setIndeterminateDrawable(AppDelegate.getAppContext().getResources().getDrawable(R.drawable.loading_animated_dark));
        loadText = (TextView) itemView.findViewById(R.id.red_leaves_scene_load_text);
        this.listener = listener;
    }

    /**
     * Only state 3 shows the spinner. States 4 and 5 show their text alone, and any other value,
     * including unknown codes, falls back to the load-more prompt with the spinner hidden.
     */
    public void setLoadState(int loadState) {
        switch (loadState) {
            // 加载中
            case 3:
                progressBar.setVisibility(View.VISIBLE);
                loadText.setText(R.string.red_leaves_scene_load_loading);
                break;

            // 没有更多
            case 5:
                progressBar.setVisibility(View.GONE);
                loadText.setText(R.string.red_leaves_scene_load_no_more);
                break;

            // 加载失败
            case 4:
                progressBar.setVisibility(View.GONE);
                loadText.setText(R.string.red_leaves_scene_load_failed);
                break;

            default:
                progressBar.setVisibility(View.GONE);
                loadText.setText(R.string.red_leaves_scene_load_more);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The current state is not checked here, so the listener itself decides what a tap means
        // in each state.
        if (listener != null) {
            listener.onLoadingClick();
        }
    }

    public interface OnLoadingClickListener {
        void onLoadingClick();
    }
}
