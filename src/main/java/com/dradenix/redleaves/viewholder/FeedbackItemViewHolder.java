/*
 * Binds one selectable feedback option row. Its text comes from an array of string resource ids,
 * and its check icon and text colour come from a parallel boolean array; both are indexed by the
 * adapter position. A tap anywhere on the row reports the stored position to the listener.
 */
package com.dradenix.redleaves.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.redleaves.R;

public class FeedbackItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView descText;
    private ImageView checkIcon;
    private OnItemClickListener listener;
    private int position;

    public FeedbackItemViewHolder(View itemView, OnItemClickListener listener) {
        super(itemView);
        descText = (TextView) itemView.findViewById(R.id.red_leaves_feedback_desc);
        checkIcon = (ImageView) itemView.findViewById(R.id.red_leaves_feedback_check);
        this.listener = listener;
        itemView.setOnClickListener(this);
    }

    /**
     * Nothing changes when position lies outside resId, and the stored position then keeps its
     * value from the last bind. If checkState is shorter than resId, the text updates but the icon
     * and colour keep their earlier state.
     */
    public void bindItem(int[] resId, boolean[] checkState, int position) {
        if (position >= 0 && position < resId.length) {
            descText.setText(resId[position]);
            this.position = position;
            if (position >= checkState.length) {
                return;
            }
            // Checked rows show the icon with the highlight colour; unchecked rows hide it with
            // GONE and use black text.
            if (checkState[position]) {
                checkIcon.setVisibility(View.VISIBLE);
                descText.setTextColor(descText.getResources().getColor(R.color.red_leaves_span_text_color));
            } else {
                checkIcon.setVisibility(View.GONE);
                descText.setTextColor(descText.getResources().getColor(R.color.moji_text_color_black));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick(position);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
