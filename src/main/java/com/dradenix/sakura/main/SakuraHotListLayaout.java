/*
 * Holds three fixed hot-list rows. The constructor inflates them, onFinishInflate finds them, and
 * setData fills them from list indices 1 to 3.
 */
package com.dradenix.sakura.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dradenix.http.sakura.entity.SakuraListContentInfo;
import com.dradenix.sakura.R;

import java.util.List;

/**
 * @Desc 热门景点列表
 */
public class SakuraHotListLayaout extends LinearLayout {
    /**
     * Exactly three rows, matched to the three ids in sakura_hot_list_layout.
     */
    private MainHotItemView item1, item2, item3;

    public SakuraHotListLayaout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SakuraHotListLayaout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.sakura_hot_list_layout, this);
    }

    private void initItems() {
        item1 = findViewById(R.id.hot_item01);
        item2 = findViewById(R.id.hot_item02);
        item3 = findViewById(R.id.hot_item03);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initItems();
    }

    /**
     * Index 0 is skipped because HotAttractionsLayout shows it in the card. A list with fewer than
     * four entries throws IndexOutOfBoundsException.
     */
    public void setData(List<SakuraListContentInfo> data) {
        item1.setData(data.get(1));
        item2.setData(data.get(2));
        item3.setData(data.get(3));
    }
}
