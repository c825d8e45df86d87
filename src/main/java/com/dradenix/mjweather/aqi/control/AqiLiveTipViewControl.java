/*
 * Lists life tips under the AQI data, one row per service entrance entry. Each row shows an icon
 * loaded with Picasso and the entry's name, and linked entries also get an arrow and a pressable
 * background. onBindViewData clears and rebuilds every row and logs a show event for each one. A
 * tap sends the entry's link to EventJumpTool and logs the row's 1-based position. onCreatedView
 * hides the block at first.
 */
package com.dradenix.mjweather.aqi.control;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dradenix.http.me.MeServiceEntity;
import com.dradenix.mjweather.R;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.viewcontrol.MJViewControl;
import com.dradenix.webview.EventJumpTool;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

/**
 * <p>
 * <p/>
 * <p>
 * 空气质量_生活提示
 */

public class AqiLiveTipViewControl extends MJViewControl<List<MeServiceEntity.EntranceRegionResListBean.EntranceResListBean>> {
    private LinearLayout tipContainer;

    public AqiLiveTipViewControl(Context context) {
        super(context);
    }

    @Override
    protected int getResLayoutId() {
        return R.layout.aqi_live_tip;
    }

    private View createTipView(MeServiceEntity.EntranceRegionResListBean.EntranceResListBean tipData) {
        // Inflated without a parent; the layout params are supplied when onBindViewData adds the
        // row.
        View tipView = getInflater().inflate(R.layout.item_live_tip, null);
        ImageView tipIcon = tipView.findViewById(R.id.iv_tip_icon);
        TextView tipText = tipView.findViewById(R.id.tv_tip_content);
        TextView tvArrow=tipView.findViewById(R.id.tv_arrow);
        // Only entries with a positive link_type get the arrow and the pressed-state background.
        // Other rows get no arrow and a transparent background, yet the click listener is set on
        // every row.
        if(tipData.link_type>0){
            tvArrow.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.setting_arrow,0);
            tipView.setBackgroundResource(R.drawable.selector_aqi_item);
        }else{
            tvArrow.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            tipView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        }
        final RequestCreator rc = Picasso.with(getContext()).load(tipData.picture_path);
        // The local tip icon is shown until the remote picture has loaded.
        rc.placeholder(R.drawable.icon_live_tip);
        rc.into(tipIcon);
        tipText.setText(tipData.entrance_name);
        return tipView;
    }

    @Override
    protected void onBindViewData(final List<MeServiceEntity.EntranceRegionResListBean.EntranceResListBean> tips) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        // Old rows are removed first, so a rebind replaces the list instead of adding to it.
        tipContainer.removeAllViews();
        int index = 0;
        int size = tips.size();
        while (index < size) {
            final MeServiceEntity.EntranceRegionResListBean.EntranceResListBean entrance = tips.get(index);
            // The pre-increment advances the loop and gives a 1-based position, so the entry at
            // index 0 is reported as "1".
            final int position = ++index;
            final View view = createTipView(entrance);
            // Every bind logs one show event per tip, including when the same list is bound again.
            EventManager.getInstance().onEventWithValue(EVENT_TAG.AQI_SUGGESTION_SHOW,position+"");
            tipContainer.addView(view, layoutParams);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventJumpTool.dispatchEvent(entrance.link_type, entrance.link_sub_type, entrance.link_param);
                    // Uses the same 1-based position as the show event, so the show and click
                    // events for a row carry the same value.
                    EventManager.getInstance().onEventWithValue(EVENT_TAG.AQI_SUGGESTION_CLICK,position+"");
                }
            });
        }
    }

    @Override
    protected void onCreatedView(View view) {
        LinearLayout container = view.findViewById(R.id.ll_container);
        tipContainer = view.findViewById(R.id.ll_container_live_tips);
        // The block starts out hidden.
        hideView();
    }

}
