/*
 * Builds the list of nearby monitoring points on the AQI screen. onBindViewData inflates one row
 * per point with a divider after each, keeps the rows in pointViews in list order, and wires each
 * row's tap to highlight it and move the host's map to that point. The highlight lives in
 * selectedIndex, which both selectPoint and selectByName update. selectByName searches getData(),
 * so it relies on a prior bind. The context is cast to both AQIActivity and IAqiView, so the host
 * must be both, and setShowDistance only affects rows built by later binds.
 */
package com.dradenix.mjweather.aqi.control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.dradenix.http.weather.entity.AqiDetailEntity;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.aqi.AQIActivity;
import com.dradenix.mjweather.aqi.DrawableUtils;
import com.dradenix.mjweather.aqi.view.IAqiView;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.Utils;
import com.dradenix.viewcontrol.MJViewControl;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * <p/>
 * <p>
 * 空气质量_附近监测点
 */

public class AQINearViewControl extends MJViewControl<List<AqiDetailEntity.ResultBean.PointListBean>> {
    /**
     * Rows in the same order as the bound list, so a list index picks its row directly.
     */
    private LinearLayout container;
    private List<View> pointViews = new ArrayList<>();
    /**
     * Index of the highlighted row, or -1 when no row is highlighted.
     */
    private int selectedIndex = -1;
    /**
     * Read only while rows are created, so a change takes effect on the next bind.
     */
    private boolean showDistance;

    public AQINearViewControl(Context context) {
        super(context);
    }

    @Override
    protected int getResLayoutId() {
        return R.layout.aqi_near_layout;
    }

    @Override
    protected void onCreatedView(View view) {
        container = view.findViewById(R.id.ll_container);
    }

    /**
     * The last row is followed by the shadow-gap layout instead of a plain line, closing off the
     * list.
     */
    private View makeDivider(boolean isLast) {
        return getInflater().inflate(isLast ? R.layout.aqi_shadow_gap : R.layout.aqi_line, null);
    }

    private View createPointView(AqiDetailEntity.ResultBean.PointListBean bean, boolean showDistance) {
        View pointView = getInflater().inflate(R.layout.module_aqi_point_info, null);
        TextView tvName = pointView.findViewById(R.id.tv_name);
        TextView tvDistance = pointView.findViewById(R.id.tv_distance);
        ImageView ivDistance = pointView.findViewById(R.id.iv_distance);
        TextView tvAqi = pointView.findViewById(R.id.tv_aqi);
        TextView tvLevel = pointView.findViewById(R.id.tv_level);
        tvName.setText(bean.name);
        if (!TextUtils.isEmpty(bean.distance)) {
            tvDistance.setText(bean.distance);
        } else {
            tvDistance.setText("--");
        }
        AqiDetailEntity.ResultBean.CityAqiBean cityAqiBean = ((AQIActivity) getContext()).getFirstAqiBean();
        // This is a substring check: the icon shows when the city's nearby text contains this
        // point's name anywhere inside it.
        if (cityAqiBean != null && !TextUtils.isEmpty(cityAqiBean.nearby) && cityAqiBean.nearby.contains(bean.name)) {
            ivDistance.setVisibility(View.VISIBLE);
            // 127 is the same alpha setItemHighlighted uses for an unselected row, so a fresh row
            // starts out looking unselected.
            ivDistance.setAlpha(127);
        } else {
            ivDistance.setVisibility(View.GONE);
        }
        // The distance text is filled in either way, but it stays hidden unless showDistance was
        // set before this bind.
        tvDistance.setVisibility(showDistance ? View.VISIBLE : View.GONE);
        tvAqi.setText(bean.value + "");
        tvLevel.setText(bean.level);
        // The level badge takes its background colour from colour_level through DrawableUtils.
        Drawable bg = DrawableUtils.createLevelDrawable(bean.colour_level);
        tvLevel.setBackgroundDrawable(bg);
        return pointView;
    }

    /**
     * The new row is highlighted before the previous one is dimmed, and then the index is
     * recorded. The index must lie within pointViews.
     */
    private void selectPoint(int index) {
        setItemHighlighted(pointViews.get(index), true);
        if (selectedIndex >= 0) {
            setItemHighlighted(pointViews.get(selectedIndex), false);
        }
        selectedIndex = index;
    }


    /**
     * A highlighted row gets the darker background, white text and a fully opaque icon. Otherwise
     * the row goes back to the selector background, half-white text and alpha 127.
     */
    private void setItemHighlighted(View itemView, boolean highlight) {
        TextView tvName = itemView.findViewById(R.id.tv_name);
        TextView tvDistance = itemView.findViewById(R.id.tv_distance);
        TextView tvAqi = itemView.findViewById(R.id.tv_aqi);
        ImageView ivDistance=itemView.findViewById(R.id.iv_distance);
        if (highlight) {
            itemView.setBackgroundResource(R.color.black_10p);
            tvName.setTextColor(Utils.getColor(R.color.white));
            tvDistance.setTextColor(Utils.getColor(R.color.white));
            tvAqi.setTextColor(Utils.getColor(R.color.white));
            ivDistance.setAlpha(255);
        } else {
            itemView.setBackgroundResource(R.drawable.selector_aqi_item);
            tvName.setTextColor(Utils.getColor(R.color.white_half));
            tvDistance.setTextColor(Utils.getColor(R.color.white_half));
            tvAqi.setTextColor(Utils.getColor(R.color.white_half));
            ivDistance.setAlpha(127);
        }
    }


    @Override
    public void onBindViewData(List<AqiDetailEntity.ResultBean.PointListBean> data) {
        // A null list hides the whole block. An empty list shows the block with no rows.
        if (data == null) {
            hideView();
            return;
        } else {
            showView();
        }
        EventManager.getInstance().onEvent(EVENT_TAG.AQI_STATION_NEARBY_SHOW);
        // Each row is 49dp high, converted to pixels for the current screen.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceTool.dpToPx(49));
        layoutParams.gravity = Gravity.CENTER;
        int size = data.size();
        // The container, pointViews and the selection are all cleared here, so indexes always
        // refer to rows from this bind.
        container.removeAllViews();
        pointViews.clear();
        selectedIndex = -1;
        for (int i = 0; i < size; i++) {
            final AqiDetailEntity.ResultBean.PointListBean point = data.get(i);
            final View view = createPointView(point, showDistance);
            pointViews.add(view);
            container.addView(view, layoutParams);
            final View line = makeDivider(i == size - 1);
            // Each divider spans the full width and is one pixel high.
            container.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
            // Copied into a final local so that each listener keeps its own row position.
            final int index = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row that is already selected does nothing, so the map move and
                    // the click event are not repeated.
                    if (selectedIndex == index) {
                        return;
                    }
                    // Highlights the row and then asks the host view to move to the point's
                    // latitude and longitude.
                    selectPoint(index);
                    ((IAqiView) getContext()).movePosition(new LatLng(point.lat, point.lng), 9);
                    EventManager.getInstance().onEvent(EVENT_TAG.AQI_STATION_CLICK);
                }
            });
        }
        container.requestLayout();
    }


    /**
     * Highlights the first point whose name matches exactly. Empty names, or no match, leave the
     * selection unchanged. Unlike a tap, it neither moves the map nor logs an event.
     */
    public void selectByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        int index = -1;
        List<AqiDetailEntity.ResultBean.PointListBean> data = getData();
        // getData() holds the list from the last bind, which is the same order as pointViews.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).name.equals(name)) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            selectPoint(index);
        }
    }

    public void setShowDistance(boolean showDistance) {
        this.showDistance = showDistance;
    }

}
