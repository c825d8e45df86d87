/*
 * A single hot-list row showing a spot image and its name. The constructor inflates the row's own
 * layout into this view, and onFinishInflate then looks up the two children.
 */
package com.dradenix.sakura.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.http.sakura.entity.SakuraListContentInfo;
import com.dradenix.sakura.R;

public class MainHotItemView extends RelativeLayout {
    private SakuraMainHotImage image;
    private TextView text;

    public MainHotItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainHotItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as root attaches the children directly, so the lookups in
        // onFinishInflate can find them.
        LayoutInflater.from(context).inflate(R.layout.sakura_main_hot_item, this);
    }

    private void initViews() {
        image = findViewById(R.id.item_image);
        text = findViewById(R.id.item_text);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * Needs onFinishInflate to have run, or image and text are still null; passes the whole entry
     * to the image view.
     */
    public void setData(SakuraListContentInfo data) {
        image.setData(data);
        text.setText(data.spot_name);
    }
}
