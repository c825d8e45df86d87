/*
 * Shows a praise icon, a briefly shown praise label and a count. The icon's selected state is the
 * only record of whether praise was given: isPraised reads it, while setPraised and animatePraise
 * set it. animatePraise also shows the label for 500 ms.
 */
package com.dradenix.praise;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenix.widget.R;

public class PraiseView extends LinearLayout {
    private ImageView praiseIcon;
    private TextView praiseText;
    private TextView praiseNumText;

    public PraiseView(Context context,AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_praise, this);
        praiseIcon = (ImageView) findViewById(R.id.iv_praise);
        praiseText = (TextView) findViewById(R.id.tv_praise);
        // The label starts invisible rather than gone, so its space stays reserved and the row
        // does not shift when it shows.
        praiseText.setVisibility(INVISIBLE);
        praiseNumText = (TextView) findViewById(R.id.tv_praise_num);
    }

    public boolean isPraised() {
        return praiseIcon.isSelected();
    }

    public void animatePraise() {
        praiseIcon.setSelected(true);
        praiseText.setVisibility(VISIBLE);
        // The hide runs on the UI thread 500 ms later. Repeated calls each post their own hide, so
        // the label disappears 500 ms after the first of them.
        postDelayed(new Runnable() {
            @Override public void run() {
                praiseText.setVisibility(INVISIBLE);
            }
        }, 500);
    }

    public void setPraiseNum(int praiseNum) {
        // The int overload appends the people unit, so 12 shows as 12 人. The String overload shows
        // its text as given.
        this.praiseNumText.setText(praiseNum + " 人");
    }

    public void setPraised(boolean selected) {
        praiseIcon.setSelected(selected);
    }

    public void setPraiseNum(String praiseNum) {
        this.praiseNumText.setText(praiseNum);
    }
}
