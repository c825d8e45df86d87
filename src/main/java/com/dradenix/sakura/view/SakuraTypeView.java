/*
 * Shows a row of tag labels: setText clears the layout and inflates one item view per non-empty
 * string, looking only at the first five list entries.
 */
package com.dradenix.sakura.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenix.sakura.R;

import java.util.List;

public class SakuraTypeView extends LinearLayout {
    private LayoutInflater inflater;

    public SakuraTypeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SakuraTypeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflater = LayoutInflater.from(context);
    }

    private void addTypeItem(String typeStr) {
        View item = inflater.inflate(R.layout.item_sakura_type, null);
        TextView tv = item.findViewById(R.id.tv_sakura_type);
        tv.setText(typeStr);
        addView(item);
    }

    public void setText(List<String> texts) {
        removeAllViews();
        if (texts == null || texts.isEmpty()) {
            return;
        }
        // The cap counts list positions, not labels shown, so for ["a", "", "b", "c", "d", "e"]
        // only a, b, c and d appear.
        int size = Math.min(texts.size(), 5);
        for (int i = 0; i < size; i++) {
            if (!TextUtils.isEmpty(texts.get(i))) {
                addTypeItem(texts.get(i));
            }
        }
        invalidate();
    }
}
