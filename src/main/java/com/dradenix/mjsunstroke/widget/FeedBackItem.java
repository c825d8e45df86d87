/*
 * Selectable row that shows its icon only while selected and passes the selected state on to its
 * label. icon and label are looked up in onFinishInflate, so setSelected and setText work only
 * after inflation has finished.
 */
package com.dradenix.mjsunstroke.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dradenix.mjsunstroke.R;

public class FeedBackItem extends ConstraintLayout {

    private ImageView icon;
    private TextView label;

    public FeedBackItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedBackItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        icon = findViewById(R.id.sunstorke_item_image);
        label = findViewById(R.id.sunstorke_item_text);
    }

    /**
     * Selecting the row shows the icon; deselecting hides it with GONE, so it takes no space in
     * the layout.
     */
    @Override
    public void setSelected(boolean isSeleted) {
        super.setSelected(isSeleted);
        label.setSelected(isSeleted);
        if(isSeleted){
            icon.setVisibility(VISIBLE);
        }else{
            icon.setVisibility(GONE);
        }
    }

    public void setText(@StringRes int id){
        label.setText(id);
    }
}
