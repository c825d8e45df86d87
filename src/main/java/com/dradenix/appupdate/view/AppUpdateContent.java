/*
 * Vertical LinearLayout that shows update notes as one TextView per line. Text color, spacing and
 * size come from the update_text_* XML attributes, with fallbacks. setText splits the notes on
 * newlines and appends one styled view for each line.
 */
package com.dradenix.appupdate.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenix.appupdate.R;
import com.dradenix.tool.DeviceTool;

public class AppUpdateContent extends LinearLayout {
    private Context context;
    private int textColor;
    private float textMargin;
    private float textSize;

    public AppUpdateContent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppUpdateContent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Attributes absent from the XML keep the fallback values assigned before the loop.
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AppUpdateContent, defStyleAttr, 0);
        textColor = Color.parseColor("#666666");
        // Both the fallbacks and the XML dimensions go through DeviceTool.pxToDp, so either source
        // gets the same conversion.
        textMargin = DeviceTool.pxToDp(10);
        textSize = DeviceTool.pxToDp(11);
        // Only the attributes actually set in XML are visited, so the getDimension defaults below
        // never take effect.
        int n = array.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = array.getIndex(i);
            if (attr == R.styleable.AppUpdateContent_update_text_color) {
                textColor = array.getColor(attr, Color.parseColor("#666666"));
            } else if (attr == R.styleable.AppUpdateContent_update_text_margin) {
                textMargin = DeviceTool.pxToDp(array.getDimension(attr, 10));
            } else if (attr == R.styleable.AppUpdateContent_update_text_size) {
                textSize = DeviceTool.pxToDp(array.getDimension(attr, 11));
            }
        }
        // TypedArray instances must be recycled once read.
        array.recycle();
    }

    private TextView createTextView(int positon, String text) {
        TextView textView = new TextView(context);
        // The first line gets no layout params and no top margin; each later line is pushed down
        // by textMargin, with any fraction cut off by the int cast.
        if (positon != 0) {
            LinearLayout.LayoutParams lp = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, (int) textMargin, 0, 0);
            textView.setLayoutParams(lp);
        }
        textView.setTextColor(textColor);
        // TextView interprets a bare float size as scaled pixels.
        textView.setTextSize(textSize);
        textView.setText(text);
        return textView;
    }

    private String[] splitLines(String text) {
        if (!TextUtils.isEmpty(text)) {
            // Example: "A\nB" gives two lines, a trailing "\n" adds no empty line, and "\n\nA"
            // gives two empty lines followed by "A".
            if (text.contains("\n")) {
                return text.split("\n");
            } else {
                return new String[]{text};
            }
        }
        // Null or empty text gives null, and setText then adds nothing.
        return null;
    }

    public void setText(String updateAlert) {
        setOrientation(VERTICAL);
        String[] updateArray = splitLines(updateAlert);
        if (updateArray != null && updateArray.length > 0) {
            for (int i = 0; i < updateArray.length; i++) {
                // Views are appended, so a second call keeps the lines added by the first.
                addView(createTextView(i, updateArray[i]));
            }
            invalidate();
        }
    }
}
