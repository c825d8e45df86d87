/*
 * Feeds a RecyclerView with a city ranking: a header at position 0 for the current location's
 * rank, one row per CityRank, and a footer that shows load status. Callers fill data through
 * addRanks, setLocationRank and setLocationVisible, then must notify the adapter themselves, since
 * none of these trigger a redraw; setFooterState is the only mutator that does. The header's
 * question icon opens a tip dialog. A thumbnail tap opens a picture browser over that rank's
 * pictures, and a tap on the browse count opens a city waterfall screen; each of these logs a
 * statistics event.
 */
package com.dradenix.newliveview.rank.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.FooterView;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogCustomControl;
import com.dradenix.http.snsforum.entity.CityRankResult;
import com.dradenix.http.snsforum.entity.ThumbPictureItem;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.AbsRecyclerAdapter;
import com.dradenix.newliveview.base.utils.GlobalUtils;
import com.dradenix.newliveview.category.CityWaterFallActivity;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class CityRankAdapter extends AbsRecyclerAdapter {
    /**
     * Backing list, never reassigned; addRanks appends and clearRanks empties it. A rank row at
     * position p shows index p - 1, because the header takes position 0.
     */
    private List<CityRankResult.CityRank> cityRanks = new ArrayList<>();
    /**
     * Status code passed to FooterView.updateStatus; it starts at 1, the same value the footer
     * gets when built, and addRanks sets it to 3 or 4.
     */
    private int footerState = 1;
    /**
     * Square edge in pixels for thumbnails, computed on the first sizePictureView call and then
     * shared by every row.
     */
    private int pictureSize;
    /**
     * Both trend icons get their bounds in the constructor because setCompoundDrawables draws with
     * the bounds already set on the drawable.
     */
    private Drawable rankUpDrawable;
    private Drawable rankDownDrawable;
    /**
     * Null until setLocationRank; while it is null, bindLocationRank leaves the header views as
     * they were.
     */
    private CityRankResult.LocationRank locationRank;
    private boolean locationVisible;
    /**
     * One listener shared by every header holder; the id check ignores other views. Each click
     * inflates a new tip view and dialog, and that view's OK button dismisses it.
     */
    private View.OnClickListener questionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_question) {
                final MJDialogCustomControl.Builder builder = new MJDialogCustomControl.Builder(context);
                View view = LayoutInflater.from(context).inflate(R.layout.dialog_city_rank_tip, null);
                builder.setCustomView(view);
                builder.setThemeRes(com.dradenix.newliveview.R.style.MJ_Dialog_Transparent);
                final MJDialog dialog = builder.build();
                view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                EventManager.getInstance().logEvent(EVENT_TAG.NEWLIVEVIEW_CITYLIST_INDEX_QUESTION_CLICK);
            }
        }
    };


    public CityRankAdapter(Context context) {
        super(context);
        rankUpDrawable = DeviceTool.getDrawable(R.drawable.ic_rank_up);
        rankUpDrawable.setBounds(0, 0, rankUpDrawable.getMinimumWidth(), rankUpDrawable.getMinimumHeight());
        rankDownDrawable = DeviceTool.getDrawable(R.drawable.ic_rank_down);
        rankDownDrawable.setBounds(0, 0, rankDownDrawable.getMinimumWidth(), rankDownDrawable.getMinimumHeight());
    }

    /**
     * Drops both the rows and the location rank without notifying; getItemCount then returns 0, so
     * the header and footer also vanish once the view is refreshed.
     */
    public void clearRanks() {

        if (cityRanks != null) {
            cityRanks.clear();
        }
        locationRank = null;
    }

    public int getRankCount() {
        return cityRanks == null ? 0 : cityRanks.size();
    }

    /**
     * Redraws only the footer. Any rank makes the count at least 3 (header, row, footer), so the
     * guard fails only when the list is empty and nothing is shown.
     */
    public void setFooterState(int state) {
        this.footerState = state;
        if (getItemCount() > 1) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    public void setLocationRank(CityRankResult.LocationRank locationRank) {
        this.locationRank = locationRank;
    }

    public void setLocationVisible(boolean locationVisible) {
        this.locationVisible = locationVisible;
    }

    @Override
    public int getItemCount() {
        // Header and footer are added only when at least one rank exists: 0 ranks give 0 items
        // even if a location rank is set; 5 ranks give 7.
        return cityRanks.size() == 0 ? 0 : cityRanks.size() + 2;
    }

    @Override

    public int getItemViewType(int position) {
        // Type 2 is the header, type 1 the footer at ranks + 1, and type 0 a rank row. With 5
        // ranks, position 0 gives 2, positions 1 to 5 give 0, and position 6 gives 1.
        return position == 0 ? 2 : position == cityRanks.size() + 1 ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts hold because onCreateViewHolder maps the same type codes to these holder
        // classes.
        if (getItemViewType(position) == 1) {
            ((FooterViewHolder) holder).bindFooter();
        } else if (getItemViewType(position) == 0) {
            ((CityRankHolder) holder).bind(cityRanks.get(position - 1));
        } else if (getItemViewType(position) == 2) {
            ((LocationRankHolder) holder).bindLocationRank();
        }
    }

    @Override

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the root layout params in the layout files are not
        // resolved against the RecyclerView.
        return viewType == 1 ? new FooterViewHolder(inflater.inflate(R.layout.item_piclist_footer, null))
                : viewType == 0 ? new CityRankHolder(inflater.inflate(R.layout.rv_item_city_rank, null))
                : new LocationRankHolder(inflater.inflate(R.layout.item_city_rank_list_title, null));
    }

    /**
     * Appends a page without notifying, so the caller must refresh. A null page still changes the
     * footer status: 3 when isLoadMore is true, otherwise 4.
     */
    public void addRanks(List<CityRankResult.CityRank> cityRanks, boolean isLoadMore) {
        if (cityRanks != null) {
            this.cityRanks.addAll(cityRanks);
        }
        this.footerState = isLoadMore ? 3 : 4;
    }

    /**
     * Sets the footer's text color, size and message ids once at creation; each later bind only
     * pushes the current footerState.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        private final FooterView footerView;

        public FooterViewHolder(View view) {
            super(view);
            footerView = (FooterView) view.findViewById(R.id.v_footer);
            footerView.setTextColor(R.color.c_999999);
            footerView.setTextSize(14);
            footerView.updateStatus(1);
            footerView.setNoMoreId(R.string.city_rank_load_complete);
            footerView.setDoneId(R.string.scroll_up_load_more);
        }

        public void bindFooter() {
            footerView.updateStatus(footerState);
        }
    }

    /**
     * Header row showing the location's city name, an optional location icon, and either its rank
     * and score or a no-rank label.
     */
    class LocationRankHolder extends RecyclerView.ViewHolder {
        private TextView cityNameView;
        private TextView noRankView;
        private TextView rankView;
        private TextView scoreView;
        private View rankLayout;
        private View questionView;
        private View locationIcon;
        private ImageView bgImage;

        public LocationRankHolder(View itemView) {
            super(itemView);
            questionView = itemView.findViewById(R.id.iv_question);
            cityNameView = (TextView) itemView.findViewById(R.id.tv_city_name);
            noRankView = (TextView) itemView.findViewById(R.id.tv_no_rank);
            rankView = (TextView) itemView.findViewById(R.id.tv_rank);
            scoreView = (TextView) itemView.findViewById(R.id.tv_score);
            rankLayout = itemView.findViewById(R.id.ll_city_rank);
            locationIcon = itemView.findViewById(R.id.iv_location);
            bgImage = (ImageView) itemView.findViewById(R.id.iv_bg);

            questionView.setOnClickListener(questionClickListener);
        }

        private void bindLocationRank() {
            if (locationRank != null) {
                cityNameView.setText(locationRank.city_name);
                locationIcon.setVisibility(locationVisible ? View.VISIBLE : View.GONE);

                // Rank 0 counts as unranked: the no-rank label replaces the rank and score block.
                if (locationRank.rank == 0) {
                    noRankView.setVisibility(View.VISIBLE);
                    rankLayout.setVisibility(View.GONE);
                } else {
                    noRankView.setVisibility(View.GONE);
                    rankLayout.setVisibility(View.VISIBLE);
                    // Concatenating with an empty string turns the int into text; passing the int
                    // directly to setText would be read as a string resource id.
                    rankView.setText("" + locationRank.rank);
                    scoreView.setText(locationRank.score);
                }

                // Stretches the background image to the portrait screen width; the cast requires
                // the image's parent to be a FrameLayout.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bgImage.getLayoutParams();
                params.width = DeviceTool.getPortraitWidth();
                bgImage.setLayoutParams(params);
            }
        }
    }

    /**
     * One ranked city row: the rank number colored by position, name, score with a trend icon and
     * background, browse count, and up to three square thumbnails. It keeps the bound CityRank so
     * the click listener can read it.
     */
    class CityRankHolder extends RecyclerView.ViewHolder {
        private TextView rankText;
        private TextView cityText;
        private TextView scoreText;
        private TextView browseNumText;
        private ImageView picture1View;
        private ImageView picture2View;
        private ImageView picture3View;
        private CityRankResult.CityRank cityRank;
        /**
         * Branches on view id. The browse count opens CityWaterFallActivity with the city id and
         * name. The first thumbnail also logs the city event on top of the picture event that
         * onPictureClick logs.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.tv_num_browser) {
                    if (cityRank != null) {
                        Intent intent = new Intent(context, CityWaterFallActivity.class);
                        // The 3 is only a capacity hint; two extras are put.
                        Bundle bundle = new Bundle(3);
                        bundle.putLong("id_key", cityRank.id);
                        bundle.putString("id_title", cityRank.name);
                        intent.putExtras(bundle);
                        context.startActivity(intent);

                        EventManager.getInstance().logEventWithParams(EVENT_TAG.NEWLIVEVIEW_CITYLIST_INDEX_CITY, cityRank.id + "");
                    }
                } else if (id == R.id.iv1) {
                    onPictureClick(0, v);

                    EventManager.getInstance().logEventWithParams(EVENT_TAG.NEWLIVEVIEW_CITYLIST_INDEX_CITY, cityRank.id + "");
                } else if (id == R.id.iv2) {
                    onPictureClick(1, v);
                } else if (id == R.id.iv3) {
                    onPictureClick(2, v);
                }

            }
        };


        public CityRankHolder(View itemView) {
            super(itemView);
            rankText = (TextView) itemView.findViewById(R.id.tv_rank);
            cityText = (TextView) itemView.findViewById(R.id.tv_city);
            scoreText = (TextView) itemView.findViewById(R.id.tv_score);
            browseNumText = (TextView) itemView.findViewById(R.id.tv_num_browser);
            picture1View = (ImageView) itemView.findViewById(R.id.iv1);
            picture2View = (ImageView) itemView.findViewById(R.id.iv2);
            picture3View = (ImageView) itemView.findViewById(R.id.iv3);
            browseNumText.setOnClickListener(clickListener);
            picture1View.setOnClickListener(clickListener);
            picture2View.setOnClickListener(clickListener);
            picture3View.setOnClickListener(clickListener);
        }

        /**
         * Opens the browser over all of the rank's pictures at the tapped index, then logs the id
         * stored under R.id.id_tag by bind. The context must be an Activity, and the tag must be a
         * Long.
         */
        private void onPictureClick(int positoin, View view) {

            ArrayList<ThumbPictureItem> thumbPictureItems = toThumbItems(cityRank.picture_list);
            GlobalUtils.openPictureBrowser((Activity) context, positoin, thumbPictureItems);

            long pictureId = (Long) view.getTag(R.id.id_tag);
            EventManager.getInstance().logEventWithParams(EVENT_TAG.NEWLIVEVIEW_CITYLIST_INDEX_PIC_CLICK, pictureId + "");
        }

        private void sizePictureView(View view) {
            if (pictureSize == 0) {
                // The three thumbnails share the width left after two 15dp margins and two 4.5dp
                // gaps. With 15dp = 30px and 4.5dp = 9px on a 1080px screen: (1080 - 60 - 18) / 3
                // = 334px.
                pictureSize = (DeviceTool.getPortraitWidth() - DeviceTool.dpToPx(15) * 2 - DeviceTool.dpToPx(4.5f) * 2) / 3;
            }
            // The cast requires the thumbnails to sit in a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.width = pictureSize;
            params.height = pictureSize;
            view.setLayoutParams(params);
        }

        /**
         * Rebinds every view because holders are recycled; hiding all three thumbnails first stops
         * a row with fewer pictures from showing a previous row's images.
         */
        public void bind(CityRankResult.CityRank cityRank) {
            this.cityRank = cityRank;
            rankText.setText("" + cityRank.rank);
            rankText.setTextColor(rankColor(cityRank.rank));
            cityText.setText(cityRank.name);
            scoreText.setText(cityRank.score);
            // Trend 1 gets the up icon and a red background; any other value gets the down icon
            // and green.
            scoreText.setCompoundDrawables(null, null, cityRank.trend == 1 ? rankUpDrawable : rankDownDrawable, null);
            browseNumText.setText(cityRank.browse_num + DeviceTool.getString(R.string.reading_picture));
            browseNumText.setTag(cityRank);
            scoreText.setBackgroundResource(cityRank.trend == 1 ? R.drawable.bg_city_rank_rank_red : R.drawable.bg_city_rank_rank_green);

            List<CityRankResult.Picture> picture_list = cityRank.picture_list;
            picture1View.setVisibility(View.GONE);
            picture2View.setVisibility(View.GONE);
            picture3View.setVisibility(View.GONE);

            // With no pictures, return early and leave all three thumbnails hidden and unsized.
            if (picture_list == null || picture_list.size() <= 0) {
                return;
            }

            sizePictureView(picture1View);
            sizePictureView(picture2View);
            sizePictureView(picture3View);

            int size = picture_list.size();

            picture1View.setTag(0);
            // onPictureClick reads this picture id tag for its log event.
            picture1View.setTag(R.id.id_tag, picture_list.get(0).picture_id);
            picture1View.setVisibility(View.VISIBLE);

            ImageUtils.loadImageResizedWithPlaceholder(context, picture_list.get(0).url, picture1View, pictureSize, pictureSize , ImageUtils.randomWaterfallDefault());
            // Only the first three pictures get thumbnails; toThumbItems still passes the full
            // list to the browser.
            if (size > 1) {
                picture2View.setTag(1);
                picture2View.setTag(R.id.id_tag, picture_list.get(1).picture_id);
                ImageUtils.loadImageResizedWithPlaceholder(context, picture_list.get(1).url, picture2View, pictureSize, pictureSize , ImageUtils.randomWaterfallDefault());
                picture2View.setVisibility(View.VISIBLE);
            }
            if (size > 2) {
                picture3View.setTag(2);
                picture3View.setTag(R.id.id_tag, picture_list.get(2).picture_id);
                ImageUtils.loadImageResizedWithPlaceholder(context, picture_list.get(2).url, picture3View, pictureSize, pictureSize , ImageUtils.randomWaterfallDefault());
                picture3View.setVisibility(View.VISIBLE);
            }
        }


        /**
         * Copies each picture's id, url, width and height into browser items in the same order, so
         * thumbnail index i opens browser position i.
         */
        public ArrayList<ThumbPictureItem> toThumbItems(List<CityRankResult.Picture> itemList) {
            ArrayList<ThumbPictureItem> pictureItemList = new ArrayList<ThumbPictureItem>();

            for (CityRankResult.Picture item : itemList) {
                ThumbPictureItem pictureItem = new ThumbPictureItem();
                pictureItem.id = item.picture_id;
                pictureItem.url = item.url;

                pictureItem.width = item.width;
                pictureItem.height = item.height;
                pictureItemList.add(pictureItem);
            }
            return pictureItemList;
        }

        /**
         * Ranks 1 to 3 each get their own color; every other value, including 0 or a negative
         * number, gets the default.
         */
        private int rankColor(int rank) {
            int rankColor;
            switch (rank) {
                case 1:
                    rankColor = 0xFFFF716A;
                    break;
                case 2:
                    rankColor = 0xFFFFC107;
                    break;
                case 3:
                    rankColor = 0xFF339CFE;
                    break;
                default:
                    rankColor = 0xFFC8C8C8;
            }
            return rankColor;
        }
    }
}
