/*
 * Builds and shows a flat list of typed rows for the red-leaves subscription screen. The
 * subscribed spots come first, followed by an add-subscribe footer if there are fewer than five;
 * with no subscribed spots, an empty placeholder takes their place. A header and the recommended
 * spots follow. setSpots and onSubscribeEvent both change the two spot lists and call buildItems,
 * which rewrites items and the decorator's selected position before the RecyclerView is notified.
 * getItemViewType and onBindViewHolder read only items. Clicks on the add-subscribe text in either
 * placeholder row come back to onClick.
 */
package com.dradenix.redleaves.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.redleaves.entity.Spot;
import com.dradenix.member.MojiVipManage;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.redleaves.R;
import com.dradenix.redleaves.RedLeavesSceneSearchActivity;
import com.dradenix.redleaves.event.SubscribeEvent;
import com.dradenix.redleaves.view.SceneSubscribeDecorator;
import com.dradenix.redleaves.viewholder.SceneViewHolder;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @description 订阅 Adapter
 */
public class RedLeavesSubscribeListAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private String TAG = RedLeavesSubscribeListAdapter.class.getSimpleName();
    /**
     * Flattened rows read by getItemCount, getItemViewType and onBindViewHolder; only buildItems
     * rewrites them, so any change to the spot lists needs a rebuild before notifying the
     * RecyclerView.
     */
    private List<Item> items = new ArrayList<>();
    /**
     * Count wording picked in updateAddText by the number of free slots, 4 minus the subscribed
     * count.
     */
    private final String[] countTexts = DeviceTool.getStringArray(R.array.value);
    private List<Spot> recommendSpots;
    /**
     * Held by reference, not copied: onSubscribeEvent adds to and removes from these very lists,
     * so the lists passed to setSpots change as well.
     */
    private List<Spot> subscribedSpots;
    private SceneSubscribeDecorator decorator;
    private int cityId;
    private boolean isLocation;
    /**
     * Cached pixel height for the empty row when recommendations follow; 0 means not yet measured,
     * and it is computed once on the first such bind and then reused.
     */
    private int itemHeight;

    public RedLeavesSubscribeListAdapter(SceneSubscribeDecorator decorator, int cityId, boolean isLocation) {
        this.decorator = decorator;
        this.cityId = cityId;
        this.isLocation = isLocation;
    }

    /**
     * Types 1 (subscribed) and 5 (recommended) share one scene layout; 2 is the empty row, 3 the
     * recommend header, 4 the add-subscribe footer. Any other type yields a null holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1:
            case 5:
                holder = new SceneViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scene_item, parent, false), cityId, isLocation);
                break;
            case 2:
                holder = new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subscribe_empty, parent, false));
                break;
            case 3:
                holder = new RecommendHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend_header, parent, false));
                break;
            case 4:
                holder = new AddSubscribeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_subscribe, parent, false));
                break;
            default:
                break;
        }
        return holder;
    }

    /**
     * Example: three subscribed and two recommended spots give row types [1,1,1,4,3,5,5]; six
     * subscribed and none recommended give six type-1 rows only, with no footer and no empty row.
     */
    private void buildItems() {
        items.clear();
        if (subscribedSpots != null && subscribedSpots.size() > 0) {
            for (int i = 0; i < subscribedSpots.size(); i++) {
                items.add(new Item(1, subscribedSpots.get(i)));
            }
            if (subscribedSpots.size() < 5) {
                items.add(new Item(4));//footview
            }
        } else {
            items.add(new Item(2));//emptyview
        }
        if (recommendSpots != null && recommendSpots.size() > 0) {
            items.add(new Item(3));//recommend-header
            for (int i = 0; i < recommendSpots.size(); i++) {
                items.add(new Item(5, recommendSpots.get(i)));
            }
        }
        // 渲染selection
        if (decorator != null) {
            // For up to five subscriptions the chosen position equals the recommend header's
            // index: a null list puts the empty row at 0 and the header at 1; three spots fill
            // rows 0-2 with the footer at 3 and the header at 4, so 3+1; five spots leave no
            // footer, so the header sits at 5. More than five picks 0.
            if (subscribedSpots == null) {
                decorator.setSelectedPosition(1);
            } else if (subscribedSpots.size() < 5) {
                decorator.setSelectedPosition(subscribedSpots.size() + 1);
            } else if (subscribedSpots.size() == 5) {
                decorator.setSelectedPosition(subscribedSpots.size());
            } else {
                decorator.setSelectedPosition(0);
            }
        }
    }

    /**
     * A null or empty list shows the fixed five-slot text; sizes 1 to 4 pick countTexts[4 - size],
     * so two subscriptions use index 2. Five or more leaves the text unchanged.
     */
    private void updateAddText(TextView addText) {
        // 没有订阅，显示的文字
        if (subscribedSpots == null || subscribedSpots.size() == 0) {
            addText.setText(DeviceTool.getString(R.string.add_subscribe_scene_five));
        } else if (subscribedSpots.size() < 5) {
            addText.setText(DeviceTool.getStringFormatted(R.string.add_subscribe_scene,
                    countTexts[subscribedSpots == null ? 4 : 4 - subscribedSpots.size()]));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    /**
     * Replaces both lists and rebuilds all rows; a null list is treated the same as an empty one
     * when building.
     */
    public void setSpots(List<Spot> subscribedSpots, List<Spot> recommendSpots) {
        this.subscribedSpots = subscribedSpots;
        this.recommendSpots = recommendSpots;
        buildItems();
        notifyDataSetChanged();
    }

    /**
     * Subscribe events are applied only when recommendations are loaded; unsubscribe events are
     * applied to each list that exists. The adapter is notified in every case, even when nothing
     * matched.
     */
    public void onSubscribeEvent(SubscribeEvent event) {
        if (event.subscribed) {
            // 将事件中的 spot 添加到列表中
            if (recommendSpots != null) {
                // An event spot missing its name or best date is not shown as is; the recommended
                // spot with the same attraction_id is added instead, and nothing is added if none
                // matches.
                if (TextUtils.isEmpty(event.spot.attraction_name) || TextUtils.isEmpty(event.spot.best_date)) {
                    for (Spot recommendSpot : recommendSpots) {
                        if (recommendSpot.attraction_id == event.spot.attraction_id) {
                            // Here sub_state 0 marks a spot as subscribed and 1 as not subscribed,
                            // so the shared Spot object shows its new state wherever it is bound.
                            recommendSpot.sub_state = 0;
                            subscribedSpots.add(recommendSpot);//本地修改
                            break;
                        }
                    }
                } else {
                    event.spot.sub_state = 0;
                    subscribedSpots.add(event.spot);
                }
                buildItems();
            }
        } else {
            if (subscribedSpots != null) {
                // An explicit iterator lets the matching spot be removed while looping; only the
                // first spot with that attraction_id is removed.
                for (Iterator<Spot> iterator = subscribedSpots.iterator(); iterator.hasNext(); ) {
                    Spot spot = iterator.next();
                    if (spot.attraction_id == event.spot.attraction_id) {
                        spot.sub_state = 1;
                        iterator.remove();
                        break;
                    }
                }
                buildItems();
            }
            // 将事件中的 spot，修改 sub_state 为 1
            if (recommendSpots != null) {
                for (Spot recommendSpot : recommendSpots) {
                    if (recommendSpot.attraction_id == event.spot.attraction_id) {
                        recommendSpot.sub_state = 1;
                        break;
                    }
                }
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Scene rows are bound with mode 0 for subscribed spots and 3 for recommended ones; any
     * exception while binding is logged, and the row keeps whatever it showed before.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            if (holder instanceof SceneViewHolder) {
                ((SceneViewHolder) holder).bindData(items.get(position).spot, items.get(position).type == 1 ? 0 : 3);
            } else if (holder instanceof EmptyViewHolder) {
                updateAddText(((EmptyViewHolder) holder).emptyText);
                //订阅为空，且有推荐，将空view高度调为剩余可用高度
                if (recommendSpots != null && recommendSpots.size() > 0) {
                    // Height = screen height − 48dp − status bar (KitKat and later) − one measured
                    // scene row − 50dp − 1px. Example on a 1920px screen at 3x density, with a
                    // 75px status bar and a 300px row: 1920 − 144 − 75 − 300 − 151 = 1250px.
                    if (itemHeight == 0) {
                        itemHeight = DeviceTool.getScreenHeight() - DeviceTool.dpToPx(48.0F);//可用区域
                        if (DeviceTool.isKitKatOrLater()) {
                            itemHeight -= DeviceTool.getStatusBarHeight();//减去状态栏高度
                        }
                        // A detached scene row is inflated only to measure its natural height; it
                        // is never attached to the list.
                        View itemView = LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.item_scene_item, null);
                        int widthSpec = View.MeasureSpec.makeMeasureSpec(DeviceTool.getScreenHeight(), View.MeasureSpec.AT_MOST);
                        int heightSpec = View.MeasureSpec.makeMeasureSpec(DeviceTool.getScreenHeight(), View.MeasureSpec.AT_MOST);
                        itemView.measure(widthSpec, heightSpec);
                        int lineHeight = 1;//线的高度
                        itemHeight -= itemView.getMeasuredHeight();//减去item的高度
                        itemHeight -= (DeviceTool.dpToPx(50.0F) + lineHeight);//再减去50dp和线的高度
                    }
                    holder.itemView.getLayoutParams().height = itemHeight;
                } else {//订阅为空，且没有推荐，将空view高度设为MATCH_PARENT
                    // -1 is MATCH_PARENT, so the empty row fills the list when no recommendations
                    // follow.
                    holder.itemView.getLayoutParams().height = -1;
                }

            } else if (holder instanceof AddSubscribeViewHolder) {
                updateAddText(((AddSubscribeViewHolder) holder).addText);
            }
        } catch (Exception e) {
            MJLogger.e(TAG, e);
        }
    }

    /**
     * Both placeholder rows use the add_subscribe id with this listener. Logged-in VIP users go to
     * the scene search with this adapter's city id and location flag; everyone else is sent to the
     * VIP purchase flow.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_subscribe) {
            ProcessPrefer processPrefer = new ProcessPrefer();
            // 是否是vip
            if (processPrefer.isLogin() && processPrefer.isVip()) {
                Intent intent = new Intent(v.getContext(), RedLeavesSceneSearchActivity.class);
                intent.putExtra("city_id", cityId);
                intent.putExtra("is_location", isLocation);
                v.getContext().startActivity(intent);
            } else {
                MojiVipManage.openVip(v.getContext(), MojiVipManage.OpenVipFrom.READ_LEAF);
            }
        }
    }

    /**
     * One row: its view type, plus the spot for types 1 and 5; spot stays null for types 2, 3 and
     * 4.
     */
    private class Item {
        private int type;
        private Spot spot;

        public Item(int type) {
            this.type = type;
        }

        public Item(int type, Spot spot) {
            this.type = type;
            this.spot = spot;
        }
    }

    private class EmptyViewHolder extends RecyclerView.ViewHolder {

        private TextView emptyText;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            // Same id as the footer's text, so onClick handles both rows through a single id
            // check.
            emptyText = (TextView) itemView.findViewById(R.id.add_subscribe);
            emptyText.setOnClickListener(RedLeavesSubscribeListAdapter.this);
        }
    }

    private class RecommendHeaderViewHolder extends RecyclerView.ViewHolder {
        public RecommendHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class AddSubscribeViewHolder extends RecyclerView.ViewHolder {

        private TextView addText;

        public AddSubscribeViewHolder(View itemView) {
            super(itemView);
            addText = (TextView) itemView.findViewById(R.id.add_subscribe);
            addText.setOnClickListener(RedLeavesSubscribeListAdapter.this);
        }

    }
}
