/*
 * Lists five fixed feedback states in a RecyclerView and keeps at most one of them checked. Each
 * bound row stores its position as its view tag. This adapter is every row's click listener: it
 * reads that tag back, toggles the checked flags and rebinds all rows. The presenter reads the
 * selection through getCheckedPosition and getStateLabels.
 */
package com.dradenix.sakura.feedback;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.sakura.R;

public class SakuraFeedbackAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private static final int[] stateLabels = new int[]{
            R.string.sakura_state_first,
            R.string.sakura_state_second,
            R.string.sakura_state_third,
            R.string.sakura_state_fourth,
            R.string.sakura_state_fifth};

    /**
     * One flag per label, parallel to stateLabels. The instance initializer below selects the
     * first state, so a new adapter starts with position 0 checked.
     */
    private boolean[] checked = new boolean[stateLabels.length];

    {
        checked[0] = true;
    }

    @Override
    public int getItemCount() {
        return stateLabels.length;
    }

    /**
     * Returns the first checked index, or -1 when the user has unchecked everything.
     */
    public int getCheckedPosition() {
        for (int i = 0; i < checked.length; i++) {
            if (checked[i]) return i;
        }
        return -1;
    }

    public int[] getStateLabels() {
        // Hands out the shared static array itself.
        return stateLabels;
    }

    public void reset() {
        checked = new boolean[stateLabels.length];
        checked[0] = true;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FeedbackItemViewHolder) {
            FeedbackItemViewHolder feedbackItemViewHolder = (FeedbackItemViewHolder) holder;
            feedbackItemViewHolder.bind(stateLabels, checked, position);
        }
    }

    @Override
    public void onClick(View v) {
        // Rows get an Integer tag only in bind, so a click on a view without one is ignored.
        Object tag = v.getTag();
        if (tag == null || !(tag instanceof Integer)) {
            return;
        }

        // Clears every other flag and flips the tapped one. With only 0 checked, tapping 2 leaves
        // only 2 checked, and tapping 2 again leaves none checked.
        for (int i = 0; i < checked.length; i++) {
            if (i != (int) tag) {
                checked[i] = false;
            } else {
                checked[i] = !checked[i];
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_sakura_feedback_item, parent, false);
        itemView.setOnClickListener(this);
        return new FeedbackItemViewHolder(itemView);
    }

    class FeedbackItemViewHolder extends RecyclerView.ViewHolder {

        private TextView descText;
        private ImageView checkIcon;

        public FeedbackItemViewHolder(View itemView) {
            super(itemView);
            descText = itemView.findViewById(R.id.red_leaves_feedback_desc);
            checkIcon = itemView.findViewById(R.id.red_leaves_feedback_check);
        }

        public void bind(int[] stateLabels, boolean[] checked, int position) {
            if (position >= 0 && position < stateLabels.length) {
                descText.setText(stateLabels[position]);
                itemView.setTag(position);
                // The checked array is guarded separately, so a row beyond it still shows its
                // label but keeps its previous icon and colour.
                if (position >= checked.length) {
                    return;
                }

                if (checked[position]) {
                    checkIcon.setVisibility(View.VISIBLE);
                    descText.setTextColor(descText.getResources().getColor(R.color.distance_color));
                } else {
                    checkIcon.setVisibility(View.GONE);
                    descText.setTextColor(descText.getResources().getColor(R.color.moji_text_color_black));
                }
            }
        }
    }
}
