/*
 * Feeds a RecyclerView with sakura spot rows and picks one of four row layouts per position: an
 * optional trailing footer, an add-subscription prompt, and two spot layouts chosen by spot_type.
 * The adapter keeps the list reference given to its constructors and the showSubscribe and
 * rankMode flags, which are set only there and are read by each spot holder when it is created.
 * Spot holders store the bound item as the row's tag, and their click handlers read it back, so a
 * callback reports whatever item the recycled row shows now. Listeners are registered through
 * setters and may be null, and each click handler checks for null before calling.
 */
package com.dradenix.sakura.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.FooterView;
import com.dradenix.http.sakura.entity.SakuraListContentInfo;
import com.dradenix.sakura.R;
import com.dradenix.sakura.view.SakuraTypeView;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class SakuraListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * 是否显示关注按钮（关注列表不显示footer）
     */
    private boolean showSubscribe;
    /**
     * When true, spot rows hide the distance text and show a medal icon for the first three
     * positions.
     */
    private boolean rankMode;
    /**
     * Held by reference, not copied. A null or empty list yields no rows at all, not even the
     * footer.
     */
    private List<SakuraListContentInfo> contentList;
    private SakuraListClickListener itemClickListener;
    private SakuraLoadMoreClickListener loadMoreClickListener;
    private SakuraAddSubscribeClickListener addSubscribeClickListener;
    private SakuraSubscribeClickListener subscribeClickListener;

    /**
     * 样式类型
     */
    private static final int TYPE_FOOTER = 4;
    /**
     * These values are returned by getItemViewType and switched on in onCreateViewHolder; the
     * value 4 of TYPE_FOOTER is also used by AddSubscribeHolder.bindPosition as the base of its
     * text index.
     */
    private static final int TYPE_ADD_SUBSCRIBE = 2;
    private static final int TYPE_CONTENT = 1;
    private static final int TYPE_OVER_SEAS = 5;

    /**
     * 当前footer状态
     */
    private int footerStatus = 4;

    /**
     * rankMode stays false, so rows show distance and no rank icon.
     */
    public SakuraListAdapter(List<SakuraListContentInfo> data, boolean showSubscribe) {
        this.contentList = data;
        this.showSubscribe = showSubscribe;
    }

    public SakuraListAdapter(List<SakuraListContentInfo> data, boolean showSubscribe, boolean isRank) {
        this.contentList = data;
        this.showSubscribe = showSubscribe;
        this.rankMode = isRank;
    }


    /**
     * A position equal to the list size is the footer slot, which getItemCount includes only when
     * showSubscribe is false. For example, with three items and showSubscribe false, positions 0
     * to 2 are item rows and position 3 is TYPE_FOOTER. A null item falls back to TYPE_CONTENT,
     * and any spot_type other than the string "0", including null, selects the overseas layout.
     */
    @Override
    public int getItemViewType(int position) {
        //footer样式
        if (position == contentList.size()) return TYPE_FOOTER;
        SakuraListContentInfo contentInfo = contentList.get(position);
        //数据为空时使用普通样式
        if (contentInfo == null) return TYPE_CONTENT;
        //赏樱的Item样式
        if (contentInfo.data_show_type == 2) return TYPE_ADD_SUBSCRIBE;
        //区分国内外
        if ("0".equals(contentInfo.spot_type)) return TYPE_CONTENT; //国内
        else return TYPE_OVER_SEAS; //日本
    }

    @Override
    public int getItemCount() {
        // An empty list reports zero rows, so the footer goes away together with the content.
        if (contentList == null || contentList.isEmpty()) return 0;
        //是否为赏樱的关注列表
        if (showSubscribe) return contentList.size();
        else return contentList.size() + 1;

    }

    public void setFooterStatus(int status) {
        this.footerStatus = status;
        // Stores the status for the next bind and redraws the last adapter position; with
        // showSubscribe false, that position is the footer.
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * Each of the four types from getItemViewType is handled. TYPE_CONTENT and TYPE_OVER_SEAS
     * share SakuraListViewHolder and differ only in the layout and the showType flag passed to it.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_CONTENT:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sakura_list, parent, false);
                holder = new SakuraListViewHolder(view, false);
                break;
            case TYPE_FOOTER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sakura_footer, parent, false);
                holder = new FooterHolder(view);
                break;
            case TYPE_ADD_SUBSCRIBE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_subcribe, parent, false);
                holder = new AddSubscribeHolder(view);
                break;
            case TYPE_OVER_SEAS:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sakura_list_japan, parent, false);
                holder = new SakuraListViewHolder(view, true);
                break;
            default:
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Dispatches on the holder's class rather than on the view type; spot rows are bound only
        // for non-null items, and the footer is redrawn from the adapter's current footerStatus.
        if (viewHolder == null) return;
        if (viewHolder instanceof SakuraListViewHolder) {
            if (contentList == null || contentList.isEmpty()) return;
            SakuraListContentInfo contentInfo = contentList.get(position);
            if (contentInfo != null)
                ((SakuraListViewHolder) viewHolder).bind(contentInfo, position);
        } else if (viewHolder instanceof AddSubscribeHolder) {
            ((AddSubscribeHolder) viewHolder).bindPosition(position);
        } else if (viewHolder instanceof FooterHolder) {
            ((FooterHolder) viewHolder).updateStatus(footerStatus);
        }
    }

    public interface SakuraListClickListener {
        /**
         * Receives the item stored as the tapped row's tag.
         */
        public void onClick(SakuraListContentInfo info);
    }

    public interface SakuraSubscribeClickListener {
        /**
         * Fired from a spot row's subscribe text, which is visible only when showSubscribe is
         * true.
         */
        public void onCancleSubscribeClick(SakuraListContentInfo info);
    }

    public void setOnItemClickListener(SakuraListClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setLoadMoreClickListener(SakuraLoadMoreClickListener listener) {
        this.loadMoreClickListener = listener;
    }

    public void setAddSubscribeClickListener(SakuraAddSubscribeClickListener listener) {
        this.addSubscribeClickListener = listener;
    }

    public void setSubscribeClickListener(SakuraSubscribeClickListener listener) {
        this.subscribeClickListener = listener;
    }

    public interface SakuraLoadMoreClickListener {
        void onLoadMoreClick();
    }

    public interface SakuraAddSubscribeClickListener {
        void onAddSubscribeClick();
    }

    /**
     * 赏樱Footer对应的逻辑
     */
    class FooterHolder extends RecyclerView.ViewHolder {

        private FooterView footerView;

        public FooterHolder(View itemView) {
            super(itemView);
            footerView = (FooterView) itemView.findViewById(R.id.sakura_footer);
            // The footer starts at status 1 until onBindViewHolder applies the adapter's
            // footerStatus.
            footerView.updateStatus(1);
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Load-more is requested only while the footer reports status 2, 3 or 5; taps
                    // in any other status are ignored.
                    if (loadMoreClickListener != null && (footerView.getStatus() == 2 || footerView.getStatus() == 5 || footerView.getStatus() == 3))
                        loadMoreClickListener.onLoadMoreClick();
                }
            });
        }

        public void updateStatus(int status) {
            footerView.updateStatus(status);
        }

    }

    /**
     * 在赏樱列表中添加订阅的Item
     */
    class AddSubscribeHolder extends RecyclerView.ViewHolder {
        private TextView subscribeText;

        private String[] countTexts;

        public AddSubscribeHolder(View view) {
            super(view);
            subscribeText = (TextView) view.findViewById(R.id.tv_add_subscribe);
            // The count texts are read once per holder from the application context's resources.
            countTexts = AppDelegate.getAppContext().getResources().getStringArray(R.array.sakura_subscribe_count);
        }

        public void bindPosition(int position) {
            // The index counts down from TYPE_FOOTER: position 1 gives index 3 and position 4
            // gives index 0. A negative index or one past the array's end skips setText and leaves
            // the earlier text in place.
            int index = TYPE_FOOTER - position;
            if (index > -1 && countTexts != null && index < countTexts.length)
                subscribeText.setText(AppDelegate.getAppContext().getString(R.string.sakura_subscribe_count, countTexts[index]));

            // A new listener replaces the old one on each bind; it reads the adapter's listener at
            // click time, so a listener set later still takes effect.
            subscribeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (addSubscribeClickListener != null)
                        addSubscribeClickListener.onAddSubscribeClick();
                }
            });
        }
    }

    /**
     * Serves both spot layouts. showType is true for the overseas layout, where the variety view
     * is never looked up and stays null.
     */
    class SakuraListViewHolder extends RecyclerView.ViewHolder {

        private TextView descText;
        private TextView nameText;
        private ImageView picView;
        private TextView timeText;
        private TextView subscribeText;
        private View divider;
        private SakuraTypeView typeView;
        private boolean showType;
        private ImageView rankIcon;
        private TextView distanceText;

        public SakuraListViewHolder(View view, boolean showType) {
            super(view);
            this.showType = showType;
            bindViews(view);
            // Runs after bindViews because it uses the looked-up views; it runs once per holder
            // because it depends only on adapter flags that are set in the constructors.
            setupListeners();
        }

        private void bindViews(View containerView) {
            picView = (ImageView) containerView.findViewById(R.id.sakura_list_pic);
            nameText = (TextView) containerView.findViewById(R.id.sakura_list_name);
            descText = (TextView) containerView.findViewById(R.id.sakura_list_des);
            timeText = (TextView) containerView.findViewById(R.id.sakura_list_time);
            rankIcon = (ImageView) containerView.findViewById(R.id.iv_sakura_rank);
            subscribeText = (TextView) containerView.findViewById(R.id.sakura_subscribe);
            distanceText = (TextView) containerView.findViewById(R.id.sakura_distance);
            divider = containerView.findViewById(R.id.sakura_list_line);
            if (!showType)
                typeView = (SakuraTypeView) containerView.findViewById(R.id.sak_type);
        }

        /**
         * Positions 0, 1 and 2 get the first, second and third medal. The icon is made visible
         * first, so a holder recycled from a later position, where it was hidden, shows it again;
         * any other position hides it.
         */
        private void updateRankIcon(int position) {
            rankIcon.setVisibility(View.VISIBLE);
            switch (position) {
                case 0:
                    rankIcon.setImageResource(R.drawable.sakura_hot_first);
                    break;
                case 1:
                    rankIcon.setImageResource(R.drawable.sakura_hot_second);
                    break;
                case 2:
                    rankIcon.setImageResource(R.drawable.sakura_hot_third);
                    break;
                default:
                    rankIcon.setVisibility(View.GONE);
                    break;
            }
        }

        private String emptyIfNull(String text) {
            // Returns an empty string for null as well as for empty input, so setText and string
            // formatting never receive null.
            return TextUtils.isEmpty(text) ? "" : text;
        }

        /**
         * 设置控件显示状态和点击事件监听器
         */
        private void setupListeners() {
            //是否需要显示关注推送
            if (showSubscribe) {
                subscribeText.setVisibility(View.VISIBLE);
            } else {
                subscribeText.setVisibility(View.GONE);
            }

            //是否需要显示距离信息
            if (rankMode) {
                distanceText.setVisibility(View.GONE);
            } else {
                distanceText.setVisibility(View.VISIBLE);
            }

            //关注点击事件
            subscribeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag is set in bind, so the click reports the item bound most recently,
                    // not the one the holder was created for; an untagged row is ignored.
                    Object contentTag = itemView.getTag();
                    if (subscribeClickListener != null && contentTag != null && contentTag instanceof SakuraListContentInfo) {
                        subscribeClickListener.onCancleSubscribeClick((SakuraListContentInfo) contentTag);
                    }
                }
            });

            //条目点击事件
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Object contentTag = itemView.getTag();
                    if (itemClickListener != null && contentTag != null && contentTag instanceof SakuraListContentInfo) {
                        itemClickListener.onClick((SakuraListContentInfo) contentTag);
                    }
                }
            });
        }

        public void bind(SakuraListContentInfo content, int position) {
            Context context = AppDelegate.getAppContext();
            // Tagging first ties the click handlers from setupListeners to this item.
            itemView.setTag(content);
            //绑定文案信息
            descText.setText(context.getString(R.string.sakura_now_status, emptyIfNull(content.getNowSpotState())));
            //绑定花名
            nameText.setText(emptyIfNull(content.spot_name));
            nameText.getPaint().setFakeBoldText(true);
            // Missing parts become empty strings, so the text keeps the single space between them
            // but never shows "null".
            String state = emptyIfNull(content.getNextSpotState()) + " " + emptyIfNull(content.getNextStateTime());
            timeText.setText(context.getString(R.string.sakura_next_status, state));
            //加载图片
            RequestCreator creator = Picasso.with(context).load(content.spot_pic_url);
            // fit scales the image to the view's size, and the placeholder shows until loading
            // finishes.
            creator.fit();
            creator.placeholder(R.drawable.zaker_ad_default_image);
            creator.into(picView);
            //设置排行榜对应的数据
            if (rankMode) {
                // Only rank lists touch the icon; in other lists it keeps the state the layout
                // gives it.
                updateRankIcon(position);
            }
            //显示距离
            String diatance = content.getDiatance();
            // An empty or "0" distance clears the text, so a recycled row does not keep the
            // distance of an earlier item.
            if (!TextUtils.isEmpty(diatance) && !"0".equals(diatance)) {
                try {
                    // A formatting error in the distance string is logged and leaves the previous
                    // text.
                    distanceText.setText(context.getString(R.string.spot_distance, diatance));
                } catch (Exception e) {
                    MJLogger.e("DecimalFormat", e);
                }
            } else {
                distanceText.setText("");
            }
            //绑定分割线
            if (position == 0) {
                // Row 0 hides its divider and every other row shows it, which resets recycled
                // holders either way.
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
            //如果不是海外赏樱的页面就绑定
            if (!showType && typeView != null)
                typeView.setText(content.spot_sakura_variety);
        }

    }

}
