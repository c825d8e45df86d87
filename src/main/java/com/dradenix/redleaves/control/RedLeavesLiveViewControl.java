/*
 * Shows one RecyclerView item with a promotion name and up to three live-view cover pictures, each
 * a third of the screen width. onBindViewData shows the item and asks the presenter for the
 * activity's pictures, and results come back through showPictures and showEmptyView, the callback
 * methods this class implements. Each cover stores its picture data as a view tag, and onClick
 * reads that tag to open a picture detail screen. The 'show more' text opens the promotion screen
 * for the bound activityId. Binding null data collapses the item to zero height.
 */
package com.dradenix.redleaves.control;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.snsforum.entity.WaterFallPicture;
import com.dradenix.redleaves.R;
import com.dradenix.redleaves.callback.RedLeavesLiveViewCallback;
import com.dradenix.redleaves.data.LiveViewData;
import com.dradenix.redleaves.presenter.RedLeavesLiveViewPresenter;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

/**
 * 红叶活动实景图的floatView
 *
 */
public class RedLeavesLiveViewControl extends RedLeavesViewControl<LiveViewData, RedLeavesLiveViewPresenter>
        implements RedLeavesLiveViewCallback, View.OnClickListener {

    private ImageView coverView1;
    private ImageView coverView2;
    private ImageView coverView3;
    private TextView promotionNameView;
    private TextView showMoreView;
    private int itemWidth, itemHeight;

    public RedLeavesLiveViewControl(Context context) {
        super(context, 6);
    }

    /**
     * Replaces the item's layout params. Height 0 hides the item inside the RecyclerView without
     * removing it; WRAP_CONTENT shows it at its content height.
     */
    private void setWrapHeight(boolean isWrap) {
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, isWrap ? RecyclerView.LayoutParams.WRAP_CONTENT : 0);
        getView().setLayoutParams(lp);
    }


    @Override
    protected int getResLayoutId() {
        return R.layout.layout_red_leaves_liveview;
    }

    @Override
    public void initView(View contentView) {
        coverView1 = contentView.findViewById(R.id.iv_item_cover1);
        coverView2 = contentView.findViewById(R.id.iv_item_cover2);
        coverView3 = contentView.findViewById(R.id.iv_item_cover3);
        promotionNameView = contentView.findViewById(R.id.tv_promotion_name);
        showMoreView = contentView.findViewById(R.id.tv_click_show_more);
        // The three covers share the screen width less 36 dp, at a 56.5:37.5 ratio. On a 1080 px
        // screen where dpToPx(36) is 108, width is (1080 - 108) / 3 = 324 and height is 324 * 37.5
        // / 56.5 = 215.
        itemWidth = (DeviceTool.getScreenWidth() - DeviceTool.dpToPx(36.0F)) / 3;
        itemHeight = (int) (itemWidth * 37.5f / 56.5f);
        // The sizes are written into each cover's existing params only when it has them; a cover
        // without params keeps its layout size.
        ViewGroup.LayoutParams layoutParams = coverView1.getLayoutParams();
        if (null != layoutParams) {
            layoutParams.width = itemWidth;
            layoutParams.height = itemHeight;
        }

        layoutParams = coverView2.getLayoutParams();
        if (null != layoutParams) {
            layoutParams.width = itemWidth;
            layoutParams.height = itemHeight;
        }
        layoutParams = coverView3.getLayoutParams();
        if (null != layoutParams) {
            layoutParams.width = itemWidth;
            layoutParams.height = itemHeight;
        }

        // All four click targets go through onClick, which picks the action by view id.
        showMoreView.setOnClickListener(this);
        coverView1.setOnClickListener(this);
        coverView2.setOnClickListener(this);
        coverView3.setOnClickListener(this);
    }

    @Override
    protected void onBindDataNull() {
        // Null data collapses the item instead of showing empty covers.
        setWrapHeight(false);
    }

    @Override
    protected void onBindViewData(LiveViewData liveViewEntity) {
        // An empty promotion name leaves whatever text the view already shows.
        if (TextUtils.isEmpty(liveViewEntity.promotionName)) {
        } else {
            promotionNameView.setText(liveViewEntity.promotionName);
        }
        setWrapHeight(true);
        // Pictures are requested every time data is bound, and the results arrive through the
        // callback methods below.
        getPresenter().requestPictures(liveViewEntity.activityId);
    }

    @Override
    protected void onCreatedView(View contentView) {

    }


    @Override
    public void onClick(View v) {
        // A click goes on only when Utils.isFastClick returns true.
        if (!Utils.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.iv_item_cover1) {
            openDetail(coverView1);
        } else if (id == R.id.iv_item_cover2) {
            openDetail(coverView2);
        } else if (id == R.id.iv_item_cover3) {
            openDetail(coverView3);
        } else if (id == R.id.tv_click_show_more) {
            LiveViewData liveViewEntity = getData();
            // An activityId of 0 is treated as missing, so no promotion screen opens.
            if (liveViewEntity != null && 0 != liveViewEntity.activityId) {
                Intent intent = new Intent();
                // The target activity is named by a class string, so it is resolved only when the
                // intent starts. The activity id travels as extra_data_activity_id.
                intent.setComponent(new ComponentName(getContext(),
                        "com.dradenix.newliveview.promotion.ui.PromotionActivity"));
                intent.putExtra("extra_data_activity_id", liveViewEntity.activityId);
                getContext().startActivity(intent);
            }
        }
    }

    @Override
    public RedLeavesLiveViewPresenter createPresenter() {
        return new RedLeavesLiveViewPresenter(this);
    }

    @Override
    public LiveViewData getData() {
        return getPresenter().getLiveViewData();
    }

    private void openDetail(ImageView coverView) {
        // Only a tag holding LiveViewData opens the detail screen, and showPictures sets the tag
        // only for pictures that have a URL.
        Object data = coverView.getTag();
        if (null != data && data instanceof LiveViewData) {
            LiveViewData viewEntity = (LiveViewData) data;
            Intent intent = new Intent();
            Bundle bundle = new Bundle(5);
            intent.setComponent(new ComponentName(getContext(),
                    "com.dradenix.newliveview.detail.PictureDetailActivity"));
            // The detail screen gets the picture's id, URL and original size from the tagged data.
            bundle.putLong("extra_data_picture_id", viewEntity.pictureId);
            bundle.putString("extra_data_picture_url", viewEntity.pictureUrl);
            bundle.putInt("extra_data_picture_width", viewEntity.width);
            bundle.putInt("extra_data_picture_height", viewEntity.height);
            intent.putExtras(bundle);
            getContext().startActivity(intent);
        }
    }

    @Override
    public void showPictures(List<WaterFallPicture> pictureList) {
        // Slots fill in list order: the first picture goes to cover 1, the second to cover 2 and
        // the third to cover 3. Extra pictures are ignored, and a shorter list leaves the
        // remaining covers unchanged.
        WaterFallPicture lifePicData;
        LiveViewData liveViewEntity;
        if (pictureList.size() > 0) {
            lifePicData = pictureList.get(0);

            liveViewEntity = new LiveViewData();
            liveViewEntity.pictureId = lifePicData.id;
            liveViewEntity.pictureUrl = lifePicData.path;
            liveViewEntity.width = lifePicData.width;
            liveViewEntity.height = lifePicData.height;
            // Each slot has its own placeholder, shown when the URL is empty, while the image
            // loads and on a load error.
            int holderId = R.drawable.random_default_f2d6d2;
            if (TextUtils.isEmpty(liveViewEntity.pictureUrl)) {
                coverView1.setImageResource(holderId);
            } else {
                // Picasso loads the image at exactly the cover size, center-cropped, as RGB_565,
                // which uses 2 bytes per pixel instead of 4.
                RequestCreator builder = Picasso.with(getContext()).load(liveViewEntity.pictureUrl);
                builder.resize(itemWidth, itemHeight);
                builder.centerCrop();
                builder.config(Bitmap.Config.RGB_565);
                builder.placeholder(holderId);
                builder.error(holderId);
                builder.into(coverView1);
                // openDetail reads this tag when the cover is clicked.
                coverView1.setTag(liveViewEntity);
            }

        }
        if (pictureList.size() > 1) {
            lifePicData = pictureList.get(1);

            liveViewEntity = new LiveViewData();
            liveViewEntity.pictureId = lifePicData.id;
            liveViewEntity.pictureUrl = lifePicData.path;
            liveViewEntity.width = lifePicData.width;
            liveViewEntity.height = lifePicData.height;
            int holderId = R.drawable.random_default_cedeed;
            if (TextUtils.isEmpty(liveViewEntity.pictureUrl)) {
                coverView2.setImageResource(holderId);
            } else {
                RequestCreator builder = Picasso.with(getContext()).load(liveViewEntity.pictureUrl);
                builder.resize(itemWidth, itemHeight);
                builder.centerCrop();
                builder.config(Bitmap.Config.RGB_565);
                builder.placeholder(holderId);
                builder.error(holderId);
                builder.into(coverView2);
                coverView2.setTag(liveViewEntity);
            }

        }
        if (pictureList.size() > 2) {
            lifePicData = pictureList.get(2);

            liveViewEntity = new LiveViewData();
            liveViewEntity.pictureId = lifePicData.id;
            liveViewEntity.pictureUrl = lifePicData.path;
            liveViewEntity.width = lifePicData.width;
            liveViewEntity.height = lifePicData.height;
            int holderId = R.drawable.random_default_d1ecd5;
            if (TextUtils.isEmpty(liveViewEntity.pictureUrl)) {
                coverView3.setImageResource(holderId);
            } else {
                RequestCreator builder = Picasso.with(getContext()).load(liveViewEntity.pictureUrl);
                builder.resize(itemWidth, itemHeight);
                builder.centerCrop();
                builder.config(Bitmap.Config.RGB_565);
                builder.placeholder(holderId);
                builder.error(holderId);
                builder.into(coverView3);
                coverView3.setTag(liveViewEntity);
            }

        }
    }

    @Override
    public void showEmptyView() {
        // Resets all three covers to the same slot placeholders that showPictures uses.
        coverView1.setImageResource(R.drawable.random_default_f2d6d2);
        coverView2.setImageResource(R.drawable.random_default_cedeed);
        coverView3.setImageResource(R.drawable.random_default_d1ecd5);
    }
}
