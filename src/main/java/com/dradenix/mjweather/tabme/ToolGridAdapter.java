/*
 * Fills a grid of "me" tab tool entrances and handles taps on them. Entries with adId > 0 are
 * matched by id to a CommonAdControl built from the ad list. A matched entry records an exposure
 * when shown, and a tap goes through its control, clearing the red dot for the dynamic menu
 * position. Other entries are wrapped in MeData and opened through Commerce, with the city id
 * chosen by grid type. updateDataWithCallback replaces or extends the list, drops old ad entries,
 * caps it at 8, rebuilds the controls and then refreshes the grid.
 */
package com.dradenix.mjweather.tabme;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenix.badge.BadgeEvent;
import com.dradenix.badge.BadgeView;
import com.dradenix.forum.base.WrapAdapter;
import com.dradenix.http.me.MeServiceEntity;
import com.dradenix.mjad.Commerce;
import com.dradenix.mjad.base.AbsAdDataControl;
import com.dradenix.mjad.common.control.CommonAdControl;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.enumdata.MojiAdPosition;
import com.dradenix.mjad.reddot.data.AdRedDot;
import com.dradenix.mjad.reddot.db.RedDotDbManager;
import com.dradenix.mjweather.R;
import com.dradenix.open.OpenNewPage;
import com.dradenix.redpoint.RedPointManager;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ToolGridAdapter extends WrapAdapter<MeServiceEntity.EntranceRegionResListBean.EntranceResListBean> {

    private TabMeFragment tabMeFragment;
    /**
     * One third of the screen width, computed once when the adapter is built.
     */
    private int columnWidth;
    /**
     * Keyed by the ad id cast to int; lookups from entries use the same cast so the keys match.
     */
    private Map<Integer, CommonAdControl> adControls;
    /**
     * Position of the last exposure recorded; -1 after each data update, so the first bound ad
     * always records.
     */
    private int lastExposedPosition = -1;
    /**
     * 12 makes taps use the fragment's cityId; any other value uses selectedCityId.
     */
    private int gridType;

    public ToolGridAdapter(TabMeFragment tabMeFragment, ArrayList<MeServiceEntity.EntranceRegionResListBean.EntranceResListBean> data,
                           List<AdCommon> adList, int gridType) {
        // The context and items fields used below are inherited from WrapAdapter.
        super(tabMeFragment.getContext(), data);
        this.gridType = gridType;
        this.tabMeFragment = tabMeFragment;
        buildAdControls(adList);
        initLayout();
    }

    private void initLayout() {
        Resources mContext = AppDelegate.getAppContext().getResources();
        columnWidth = (int) (DeviceTool.getScreenWidth() / 3f);
        int margin = (int) mContext.getDimension(R.dimen.me_margin);
    }

    /**
     * Clears the map and then builds one control per ad; a later ad with the same id replaces an
     * earlier one.
     */
    private void buildAdControls(List<AdCommon> entranceAds) {
        if (adControls == null) {
            adControls = new HashMap<>();
        }
        adControls.clear();
        if (entranceAds != null && entranceAds.size() > 0) {
            AbsAdDataControl adDataControl;
            AdCommon adCommon;
            for (int i = 0; i < entranceAds.size(); i++) {
                adCommon = entranceAds.get(i);
                adDataControl = new CommonAdControl(context);
                adDataControl.setAdInfo(adCommon);
                adControls.put((int) adCommon.id, (CommonAdControl) adDataControl);
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ToolGridAdapter.ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.me_grid_item, parent, false);
            viewHolder = new ToolGridAdapter.ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_tool);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_tool);
            BadgeView badgeView = new BadgeView(context);
            badgeView.setBadgeMargin(0, 0, 0, 0);
            badgeView.setBadgePosition(2);
            badgeView.setTargetView(viewHolder.icon);
            viewHolder.badge = badgeView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ToolGridAdapter.ViewHolder) convertView.getTag();
        }
        // A recycled cell may still show the previous entry's badge, so the badge is hidden before
        // each bind.
        viewHolder.badge.hide();
        MeServiceEntity.EntranceRegionResListBean.EntranceResListBean entranceListBean = items.get(position);
        viewHolder.nameText.setText(entranceListBean.entrance_name);

        // A second tag under the icon id holds the entry, kept apart from the ViewHolder tag.
        convertView.setTag(R.id.iv_tool, entranceListBean);
        viewHolder.icon.setVisibility(View.VISIBLE);
        // 广告入口曝光统计
        if (entranceListBean.adId > 0 && adControls != null) {
            CommonAdControl adControl = adControls.get((int) entranceListBean.adId);
            if (adControl != null && adControl.getAdInfo() != null) {
                // An exposure is skipped only when the same position is bound twice in a row; for
                // example, positions 3, 3 record once, while 3, 4, 3 record three times.
                if (lastExposedPosition != position) {
                    if (adControl.getAdInfo().position == MojiAdPosition.POS_MY_PAGE_DYNAMIC_MENU) {
                        viewHolder.badge.setBadgeType(BadgeEvent.TYPE.MESSAGE_NUM_AD);
                    }
                    lastExposedPosition = position;
                    adControl.recordShow(convertView);
                }
            }

        }

        // A new listener is set on each bind, so it captures this bind's position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position > items.size()) {
                    return;
                }
                // The position is checked against the current list, since items may have changed
                // after the cell was bound.
                if (position < items.size()) {
                    MeServiceEntity.EntranceRegionResListBean.EntranceResListBean bean = items.get(position);
                    // An ad entry with a control takes the ad path; one whose control has no
                    // adInfo opens its raw link_param; an ad entry with no control falls through
                    // to the MeData path.
                    if (bean.adId > 0 && adControls != null && adControls.containsKey((int) bean.adId)) {
                        CommonAdControl adControl = adControls.get((int) bean.adId);
                        if (adControl != null && adControl.getAdInfo() != null) {
                            MojiAdPosition mojiAdPosition = adControl.getAdInfo().position;
                            if (mojiAdPosition == MojiAdPosition.POS_MY_PAGE_DYNAMIC_MENU) {
                                // The red dot is marked clicked only if a record exists and is not
                                // yet clicked; the badge is updated either way.
                                RedDotDbManager redDotDbManager = new RedDotDbManager();
                                AdRedDot adRedDot = redDotDbManager.queryByPosition(mojiAdPosition.value);
                                if (adRedDot != null) {
                                    boolean isClick = adRedDot.clicked;
                                    if (!isClick) {
                                        new RedDotDbManager().markClickedByPosition(mojiAdPosition.value);
                                    }
                                }
                                RedPointManager.getInstance().updateAdBadge(false, BadgeEvent.TYPE.MESSAGE_NUM_AD);
                            }
                            adControl.setClick(v);
                        } else {
                            OpenNewPage openNewPage = new OpenNewPage(AppDelegate.getAppContext());
                            openNewPage.jumpToNewPage(bean.link_param);
                        }
                    } else {
                        // With no fragment the city id becomes "0".
                        MeData forumEntranceBean = new MeData(bean, String.valueOf(tabMeFragment != null ? gridType == 12 ?
                                tabMeFragment.cityId : tabMeFragment.selectedCityId : 0));
                        // Link type 0 opens nothing and sends no click event.
                        if (forumEntranceBean.getLinkType() == 0) {
                            return;
                        }
                        EventManager.getInstance().onEvent(EVENT_TAG.ME_CONTENT_CLICK, String.valueOf(forumEntranceBean.getId()));
                        Commerce commerce = new Commerce();
                        commerce.jump(tabMeFragment.getContext(), forumEntranceBean);
                    }
                }
            }
        });
        return convertView;
    }


    /**
     * Same update with no listener to notify.
     */
    public void updateData(List<MeServiceEntity.EntranceRegionResListBean.EntranceResListBean> forumEntranceList, List<AdCommon> entranceAds, boolean bNoMore) {
        updateDataWithCallback(forumEntranceList, entranceAds, bNoMore, null);
    }

    /**
     * 更新入口数据: 移除广告入口, 追加新数据并截取前8个, 重建广告控制.
     */
    public void updateDataWithCallback(List<MeServiceEntity.EntranceRegionResListBean.EntranceResListBean> forumEntranceList, List<AdCommon>
            entranceAds, boolean bNoMore, IUpdateTabView listener) {
        lastExposedPosition = -1;
        if (items == null) {
            items = new ArrayList<>();
        }
        // false replaces the list; true keeps the current non-ad entries and appends to them.
        if (!bNoMore) {
            items.clear();
        }
        // Example: with bNoMore true, 6 current entries (1 an ad) plus 4 new ones become 5 + 4 =
        // 9, and the loop below trims them to the first 8.
        if (items.size() > 0) {
            Iterator<MeServiceEntity.EntranceRegionResListBean.EntranceResListBean> it = items.iterator();
            while (it.hasNext()) {
                MeServiceEntity.EntranceRegionResListBean.EntranceResListBean entrance = it.next();
                if (entrance != null) {
                    if (entrance.adId > 0) {
                        it.remove();
                    }
                }

            }
        }
        if (forumEntranceList != null && forumEntranceList.size() > 0) {
            items.addAll(forumEntranceList);
        }
        // Removes from the end, so the earliest entries are kept.
        while (items != null && items.size() > 8) {
            items.remove(items.size() - 1);
        }

        if (adControls == null) {
            adControls = new HashMap<>();
        }
        // The old controls are dropped even when no ads are supplied, which leaves the map empty.
        adControls.clear();
        if (entranceAds != null && entranceAds.size() > 0) {
            AdCommon adCommon;
            for (Iterator iterator = entranceAds.iterator(); iterator.hasNext(); ) {
                adCommon = (AdCommon) iterator.next();
                AbsAdDataControl adDataControl = new CommonAdControl(context);
                adDataControl.setAdInfo(adCommon);
                adControls.put((int) adCommon.id, (CommonAdControl) adDataControl);
            }
        }

        if (listener != null) {
            // The listener receives the live items list itself, after trimming.
            listener.updateEntrances(items);
        }
        notifyDataSetChanged();
    }


    /**
     * Caches a cell's icon, name text and badge, and is stored as the cell's view tag.
     */
    public static class ViewHolder {

        public ImageView icon;
        TextView nameText;
        BadgeView badge;
    }

}
