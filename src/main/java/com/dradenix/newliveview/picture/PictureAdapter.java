/*
 * Staggered-grid adapter that lists WaterFallPicture items followed by one footer row. Callers
 * append pages with addPictures and empty them with clearPictures. bind sizes each card from the
 * picture's aspect ratio through getItemLayoutParams, which caches the image height per position.
 * It then fills in the text, the praise state and a Picasso image load. Clicks on a card or its
 * praise view reach onClick, which reads the tags set in bind and forwards them to the
 * OnItemHandleListener.
 */
package com.dradenix.newliveview.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dradenix.FooterView;
import com.dradenix.http.snsforum.entity.WaterFallPicture;
import com.dradenix.mjweather.ipc.utils.DateUtils;
import com.dradenix.mjweather.ipc.view.WaterFallPraiseView;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.AbsExceptionAdapter;
import com.dradenix.newliveview.base.utils.GlobalUtils;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PictureAdapter extends AbsExceptionAdapter implements View.OnClickListener {

    /**
     * onItemClick receives the card's image view and its position. onPraiseClick receives the
     * praise view and its picture.
     */
    public interface OnItemHandleListener {

        void onItemClick(View v, int position);

        void onPraiseClick(WaterFallPraiseView praiseView, WaterFallPicture picture);
    }

    /**
     * imageWidth and itemWidth are computed once, on the first getItemLayoutParams call, and
     * reused afterwards.
     */
    private int imageWidth;
    private int itemWidth;
    private List<WaterFallPicture> pictures;
    private StaggeredGridLayoutManager.LayoutParams itemLayoutParams;
    private int displayMode;
    /**
     * Footer status handed to FooterView. 3 is the state set by setLoadingFooter(true) and 4 the
     * state set by setLoadingFooter(false).
     */
    private int footerState = 3;
    /**
     * Image height in pixels per adapter position. It is filled by getItemLayoutParams and emptied
     * only by clearPictures.
     */
    private Map<Integer, Integer> heightCache = new HashMap<>();

    private float textHeight =
            DeviceTool.getDimension(R.dimen.waterfall_item_text_content_height);
    private float paddingBottom =
            DeviceTool.getDimension(R.dimen.waterfall_item_padding_bottom);

    private OnItemHandleListener itemListener;

    public PictureAdapter(Context context) {
        super(context);
    }

    /**
     * Appends without notifying the RecyclerView, so the caller must trigger the refresh. The list
     * is created on first use, and until then getDataCount is 0.
     */
    public void addPictures(List<WaterFallPicture> pictures) {
        if (this.pictures == null) {
            this.pictures = new ArrayList<>();
        }
        this.pictures.addAll(pictures);
    }

    public void clearPictures() {
        if (pictures != null) {
            pictures.clear();
        }
        heightCache.clear();
    }

    public List<WaterFallPicture> getPictures() {
        return pictures;
    }

    public StaggeredGridLayoutManager.LayoutParams getItemLayoutParams(View root, int pictureWidth, int pictureHeight, int position) {
        itemLayoutParams = (StaggeredGridLayoutManager.LayoutParams) root.getLayoutParams();
        if (itemLayoutParams == null) {
            itemLayoutParams = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Each column gets half the portrait width, and the image is that width minus the start
        // and end padding from GlobalUtils.
        if (imageWidth == 0 || itemWidth == 0) {
            itemWidth = DeviceTool.getPortraitWidth() / 2;
            imageWidth = itemWidth - GlobalUtils.waterfallPaddingStart - GlobalUtils.waterfallPaddingEnd;
        }
        // image height per position, from the picture's aspect ratio (square when unknown)
        int imageHeight;
        if (heightCache.containsKey(position)) {
            imageHeight = heightCache.get(position);
        } else {
            // Ratio is width over height. For a 1200x800 picture and a 500px image width, the
            // ratio is 1.5 and the height is (int)(500 / 1.5) = 333. The first height computed for
            // a position is kept until clearPictures.
            float ratio = pictureWidth != 0 && pictureHeight != 0 ? pictureWidth * 1.0f / pictureHeight : 1.0f;
            imageHeight = (int) (imageWidth / ratio);
            heightCache.put(position, imageHeight);
        }

        itemLayoutParams.width = itemWidth;
        // Card height adds the text area and bottom padding to the image height, and the float sum
        // is truncated to int.
        itemLayoutParams.height = (int) (imageHeight + textHeight + paddingBottom);
        return itemLayoutParams;
    }

    public boolean hasItems() {
        return getItemCount() > 0;
    }

    public void setLoadingFooter(boolean enabled) {
        setFooterState(enabled ? 3 : 4);
    }

    public void setFooterState(int footerState) {
        this.footerState = footerState;
        // Only the last row, where the footer sits, is refreshed, and only when more than one item
        // is present.
        if (getItemCount() > 1) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    public void setOnItemHandleListener(OnItemHandleListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
    }

    @Override
    protected int getDataCount() {
        // Adds one slot for the footer. A created but empty list yields 1 (the footer alone), and
        // a null list yields 0.
        return pictures == null ? 0 : pictures.size() + 1;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.root) {
            // Card clicks are dropped when Utils.isFastClick() returns false. The image view and
            // position come from the tags that bind puts on the root.
            if (!Utils.isFastClick()) {
                return;
            }
            if (itemListener != null) {
                itemListener.onItemClick((View) v.getTag(R.id.id_tag), (int) v.getTag());
            }
        } else if (id == R.id.view_praise) {
            // Praise taps less than 300 ms apart are ignored. Without a network connection, a
            // toast is shown and the tap is not forwarded.
            if (!Utils.isClickIntervalElapsed(300L)) {
                return;
            }
            if (itemListener != null) {
                if (!DeviceTool.isNetworkAvailable()) {
                    ToastTool.showStringRes(R.string.no_net_work);
                    return;
                }
                WaterFallPraiseView praiseView = (WaterFallPraiseView) v;
                WaterFallPicture picture = (WaterFallPicture) v.getTag();
                itemListener.onPraiseClick(praiseView, picture);
            }
        }
    }

    @Override
    public int getDataViewType(int position) {
        // The footer is the row right after the last picture, at index pictures.size(). This reads
        // pictures, so it relies on the list having been created.
        return position == pictures.size() ? 11 : 10;
    }

    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case 10:
                PicViewHolder picViewHolder = (PicViewHolder) holder;
                picViewHolder.bind(position);
                break;
            case 11:
                FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                // State 3 shows the loading-more text, and any other state is passed to
                // updateStatus as is.
                if (footerState == 3) {
                    footerViewHolder.footerView.updateStatusWithText(3, R.string.pull_up_loading_more);
                } else {
                    footerViewHolder.footerView.updateStatus(footerState);
                }
                break;
        }
    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated with a null parent, so an item view can lack layout params until
        // getItemLayoutParams creates them in bind.
        return viewType == 11 ?
                new FooterViewHolder(inflater.inflate(R.layout.item_piclist_footer, null)) :
                new PicViewHolder(inflater.inflate(R.layout.item_waterfall_new, null));
    }

    @Override
    public void onDataViewAttached(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        if (params == null) {
            return;
        }
        int viewType = getItemViewType(position);
        // The footer spans every column of the staggered grid instead of sitting in one.
        if (viewType == 11) {
            params.setFullSpan(true);
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        private final FooterView footerView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            footerView = itemView.findViewById(R.id.v_footer);
            // The initial text is the same loading-more message that state 3 shows in
            // bindDataViewHolder.
            footerView.setLoadMoreIconEnabled(false);
            footerView.setTextColor(R.color.c_999999);
            footerView.setTextSize(14);
            footerView.updateStatusWithText(3, R.string.pull_up_loading_more);
        }
    }

    class PicViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView addressView;
        public ImageView picImage;
        public TextView timeView;
        public WaterFallPraiseView praiseView;

        public PicViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root);
            addressView = itemView.findViewById(R.id.tv_address);
            picImage = itemView.findViewById(R.id.iv_waterfall_item_new);
            timeView = itemView.findViewById(R.id.tv_time);
            praiseView = itemView.findViewById(R.id.view_praise);
            praiseView.setOnClickListener(PictureAdapter.this);
            rootView.setOnClickListener(PictureAdapter.this);
        }

        public void bind(int position) {
            WaterFallPicture picture = pictures.get(position);
            itemView.setLayoutParams(getItemLayoutParams(itemView, picture.width, picture.height, position));
            // getItemLayoutParams on the line above has just stored this position's height, so
            // this lookup finds a value.
            int height = heightCache.get(position);
            setImageSize(imageWidth, height);

            // Mode 0 gives the address two lines and hides the time. Any other mode shows one
            // address line plus the time.
            if (displayMode == 0) {
                addressView.setMaxLines(2);
                timeView.setVisibility(View.GONE);
            } else {
                addressView.setMaxLines(1);
                timeView.setVisibility(View.VISIBLE);
                // A time of 0 or less clears the text, so a recycled view keeps no old time.
                // time_type 1 or 2 appends an upload or photo-taken suffix, and other values
                // append nothing.
                if (picture.create_time > 0) {
                    String typeText = "";
                    if (picture.time_type == 1) {
                        typeText = DeviceTool.getString(R.string.time_upload);
                    } else if (picture.time_type == 2) {
                        typeText = DeviceTool.getString(R.string.time_take_photo);
                    }
                    timeView.setText(DateUtils.formatTimeAgoWithYear(picture.create_time) + typeText);
                } else {
                    timeView.setText("");
                }
            }
            addressView.setText(picture.location);
            praiseView.setPraised(picture.is_praise);
            praiseView.setPraiseNum(picture.praise_num);
            // onClick reads this tag back as the praised picture.
            praiseView.setTag(picture);
            // set image
            int resId = ImageUtils.randomWaterfallDefault();
            // A random default drawable serves as both placeholder and error image. RGB_565 uses
            // two bytes per pixel.
            RequestCreator creator = Picasso.with(context).load(picture.path);
            creator.config(Bitmap.Config.RGB_565);
            creator.error(resId);
            creator.placeholder(resId);
            creator.into(picImage);
            rootView.setOnClickListener(PictureAdapter.this);
            // onClick reads the position from the plain tag and the image view from the id_tag
            // key.
            rootView.setTag(position);
            rootView.setTag(R.id.id_tag, picImage);
        }

        public void setImageSize(int width, int height) {
            // Writes the computed width and height into the image view's layout params.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) picImage.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            layoutParams.width = width;
            layoutParams.height = height;
        }

    }

}
