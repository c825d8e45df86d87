/*
 * Shows the nearby-attractions section as a vertical RecyclerView under a titled header, or a
 * status message when there is nothing to show. For a non-empty list, bindData sizes the
 * RecyclerView to hold every row, sets up the header, hides the status view and attaches a new
 * adapter. Taps on a row open the detail screen. For a null or empty list it shows one of two
 * status messages, chosen by whether a location area exists, and clears the header's right text.
 * The header's "more" click uses the tab type stored on the non-empty path.
 */
package com.dradenix.sakura.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.http.sakura.entity.SakuraListContentInfo;
import com.dradenix.router.MJRouter;
import com.dradenix.router.Postcard;
import com.dradenix.sakura.R;
import com.dradenix.sakura.adapter.SakuraListAdapter;
import com.dradenix.sakura.detail.SakuraDetailActivity;
import com.dradenix.sakura.main.data.MainDataSource;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;

import java.util.List;

public class NearbyAttractionsLayout extends LinearLayout implements SakuraMainAdapter.IItemView<List<SakuraListContentInfo>>, View.OnClickListener {
    private SakuraViewDivider titleDivider;
    private RecyclerView recyclerView;
    private SimpleSakuraStatusLayout statusLayout;
    /**
     * Set only when bindData receives data, and read by onClick when building the route.
     */
    private MainDataSource.SAKURA_TAB_TYPE spotType;


    public NearbyAttractionsLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NearbyAttractionsLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bindData(SakuraMainAdapter.DataHolder<List<SakuraListContentInfo>> data, MainDataSource.SAKURA_TAB_TYPE tabType) {
        // Read before the branch but used only on the empty path, to choose between the empty
        // message and the no-city message.
        boolean hasArea = MJAreaManager.hasLocationArea();
        if (data.data != null && !data.data.isEmpty()) {
            // Fixes the height at 135dp per entry. For example, 3 entries give 3 × dpToPx(135), so
            // every row fits without the list scrolling on its own.
            int height = DeviceTool.dpToPx(135.0F) * data.data.size();
            ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
            params.height = height;
            recyclerView.setLayoutParams(params);
            spotType = tabType;
            titleDivider.setTitle(getResources().getString(R.string.sakura_nearby_attractions));
            // The listener is attached only when there is data, so the empty state has no working
            // "more" link.
            titleDivider.setRightOnLickListener(this);
            statusLayout.hideStatus();
            // A new adapter is made on every bind. The false argument is passed as-is to
            // SakuraListAdapter.
            SakuraListAdapter adapter = new SakuraListAdapter(data.data, false);
            adapter.setOnItemClickListener(new SakuraListAdapter.SakuraListClickListener() {
                @Override
                public void onClick(SakuraListContentInfo content) {
                    // Opens the detail screen with the tapped spot's id and type, then logs the
                    // click.
                    SakuraDetailActivity.startSakuraDetailActivity(content.spot_id, content.spot_type, getContext());
                    EventManager.getInstance().onEvent(EVENT_TAG.SAKURA_NEARBY_LIST_CLICK);
                }
            });
            recyclerView.setAdapter(adapter);
        } else {
            if (hasArea) {
                statusLayout.showEmpty();
            } else {
                statusLayout.showNoCity();
            }
            // The empty path also clears the header's right-side text.
            titleDivider.setRightText("");
        }
    }

    @Override
    public void onClick(View v) {
        EventManager.getInstance().onEvent(EVENT_TAG.SAKURA_NEARBY_MORE_CLICK);
        Postcard postcard = MJRouter.getInstance().build("moji/sakura_list");
        // The value 0 here marks the nearby list, where the hot section sends 1.
        postcard.withInt("sakura_type", 0);
        postcard.withInt("spot_type", spotType.ordinal());
        postcard.start(getContext());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleDivider = findViewById(R.id.nearby_attractions_title);
        recyclerView = findViewById(R.id.sakura_main_near_by_list);
        // The layout manager is set once here, so bindData only has to swap adapters.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        statusLayout = findViewById(R.id.sakura_nearby_status_layout);
        // Keeps the RecyclerView from taking focus when it is laid out.
        recyclerView.setFocusable(false);
    }
}
