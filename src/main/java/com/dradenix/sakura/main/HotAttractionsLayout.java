/*
 * Shows the hot-attractions section of the main page, with a titled header, one large card and a
 * short list below it. bindData sends entry 0 of the list to the card and the whole list to the
 * hot list, which reads entries 1 to 3, so the list needs at least four entries. bindData also
 * stores the tab type, and the header's right-side click reads it later. Clicks therefore need
 * bindData to have run first. The click opens the list screen through the router and logs an
 * event.
 */
package com.dradenix.sakura.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dradenix.http.sakura.entity.SakuraListContentInfo;
import com.dradenix.router.MJRouter;
import com.dradenix.router.Postcard;
import com.dradenix.sakura.R;
import com.dradenix.sakura.main.data.MainDataSource;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;

import java.util.List;

public class HotAttractionsLayout extends LinearLayout implements SakuraMainAdapter.IItemView<List<SakuraListContentInfo>>, View.OnClickListener {
    private SakuraViewDivider titleDivider;
    private SakuraMainHotCardLyaout cardLayout;
    private SakuraHotListLayaout hotList;
    /**
     * Tab type saved by bindData; onClick sends its ordinal to the list screen, so reordering the
     * enum changes the value passed.
     */
    private MainDataSource.SAKURA_TAB_TYPE spotType;

    public HotAttractionsLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HotAttractionsLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bindData(SakuraMainAdapter.DataHolder<List<SakuraListContentInfo>> data, MainDataSource.SAKURA_TAB_TYPE tabType) {
        titleDivider.setTitle(getResources().getString(R.string.sakura_hot_attractions));
        // Only the first entry goes to the big card, wrapped in a new holder tagged
        // HOT_ATTRACTIONS.
        SakuraMainAdapter.DataHolder<SakuraListContentInfo> cardData = new SakuraMainAdapter.DataHolder<>(SakuraMainAdapter.ItemType.HOT_ATTRACTIONS, data.data.get(0));
        cardLayout.bindData(cardData, tabType);
        // Gets the full list, but SakuraHotListLayaout skips index 0 because the card above
        // already shows it.
        hotList.setData(data.data);
        this.spotType = tabType;
    }

    @Override
    public void onClick(View v) {
        Postcard card = MJRouter.getInstance().build("moji/sakura_list");
        // The value 1 here marks the hot list, where the nearby section sends 0 for the same key.
        card.withInt("sakura_type", 1);
        card.withInt("spot_type", spotType.ordinal());
        card.start(getContext());
        EventManager.getInstance().onEvent(EVENT_TAG.SAKURA_HOT_MORE_CLICK);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleDivider = findViewById(R.id.sakura_hot_title);
        cardLayout = findViewById(R.id.sakura_hot_card);
        hotList = findViewById(R.id.sakura_main_hot_list);
        // Registered once after inflation, so each bindData call only has to refresh spotType.
        titleDivider.setRightOnLickListener(this);
    }
}
