/*
 * A horizontal row of three equally wide tags, each inflated from the same item layout, with this
 * view as their click listener. onClick keeps at most one tag chosen. After every tap the callback
 * receives whether a tag is chosen and its text, which getChoose also returns.
 */
package com.dradenix.mjweather.thunderstorm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dradenix.mjweather.R;

/**
 * A row of three tags of which one at most is chosen; a tap on the chosen one clears it.
 */
public class PhotoTagChooseLayout extends LinearLayout implements View.OnClickListener {

    public interface onSelectedCallback {
        void onTagSelected(PhotoTagChooseLayout view, boolean selected, String text);
    }

    private final TsTagLayout[] tags = new TsTagLayout[3];
    private TsTagLayout chosen;
    private onSelectedCallback callback;

    public PhotoTagChooseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < tags.length; i++) {
            tags[i] = (TsTagLayout) inflate(context, R.layout.ts_tag_item, null);
            tags[i].setOnClickListener(this);
            // A zero width with weight 1 splits the row into equal thirds.
            addView(tags[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setText(CharSequence first, CharSequence second, CharSequence third) {
        tags[0].setText(first);
        tags[1].setText(second);
        tags[2].setText(third);
    }

    public void setOnSelectedCallback(onSelectedCallback callback) {
        this.callback = callback;
    }

    /**
     * The chosen tag's text, or an empty string when none is chosen.
     */
    public String getChoose() {
        // Any tag with no text set yields an empty string here.
        return chosen == null ? "" : chosen.getText().toString();
    }

    @Override
    public void onClick(View v) {
        // Example: tapping A gives (true, "A"); tapping B clears A and gives (true, "B"); tapping
        // B again gives (false, "").
        TsTagLayout tag = (TsTagLayout) v;
        if (chosen == tag) {
            tag.setSelected(false);
            chosen = null;
        } else {
            if (chosen != null) {
                // The old tag is cleared without animation, so only the newly chosen tag animates.
                chosen.setSelectedWithOutAnimation(false);
            }
            tag.setSelected(true);
            chosen = tag;
        }
        if (callback != null) {
            callback.onTagSelected(this, chosen != null, getChoose());
        }
    }
}
