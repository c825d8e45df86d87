/*
 * Binds one month of a user's photos to a row that has a heading with the year, month and count
 * and an ImageLayoutFixedView grid. A tap on the more area opens CurrentMorePictureActivity for
 * that month and user. A tap on a grid picture converts the grid's pictures to ThumbPictureItem
 * copies and opens PictureDetailActivity at the tapped position, unless that picture is marked
 * deleted.
 */
package com.dradenix.user.homepage.cell;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.http.snsforum.entity.IPicture;
import com.dradenix.http.snsforum.entity.ThumbPictureItem;
import com.dradenix.http.snsforum.entity.UserPhotoListResult;
import com.dradenix.newliveview.base.view.imagelayout.ImageLayoutFixedView;
import com.dradenix.newliveview.detail.PictureDetailActivity;
import com.dradenix.newliveview.dynamic.base.BaseCell;
import com.dradenix.newliveview.dynamic.base.CustomViewHolder;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.ToastTool;
import com.dradenix.user.R;
import com.dradenix.user.homepage.CurrentMorePictureActivity;

import java.util.ArrayList;
import java.util.List;

public class PhotoItemCell extends BaseCell<UserPhotoListResult.PerMonthItem> implements View.OnClickListener, ImageLayoutFixedView.OnItemClickListener {

    /**
     * Used as the context for both intents and for the transition override.
     */
    private Activity activity;
    /**
     * The owner of the photos, passed on to the more-pictures screen.
     */
    private long snsId;

    public PhotoItemCell(UserPhotoListResult.PerMonthItem item, Activity activity, long snsId) {
        super(item);
        this.activity = activity;
        this.snsId = snsId;
    }

    @Override public int getViewType() {
        return 1;
    }

    @Override public CustomViewHolder createViewHolder(ViewGroup viewGroup, int i) {
        return new CustomViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.item_user_photo, viewGroup, false));
    }

    @Override
    public void bindViewHolder(CustomViewHolder customViewHolder, int i) {
        TextView monthAndNum = (TextView) customViewHolder.findView(R.id.month_and_num);
        monthAndNum.setText(data.year + "年" + data.month + "月" + "  " + data.count + "张");
        ImageLayoutFixedView imageLayoutFixedView =
                (ImageLayoutFixedView) customViewHolder.findView(R.id.image_layout_view);
        imageLayoutFixedView.setPictures((List) data.picture_list);
        RelativeLayout rlMoreLayout = (RelativeLayout) customViewHolder.findView(R.id.rl_more_Layout);
        rlMoreLayout.setOnClickListener(this);
        // The cell itself is both click listeners, so every callback reads the data last bound to
        // this cell.
        imageLayoutFixedView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_more_Layout) {
            Intent intent = new Intent(activity, CurrentMorePictureActivity.class);
            intent.putExtra(CurrentMorePictureActivity.TITLE_NAME,
                    data.year + "年" + data.month + "月" + "照片");

            intent.putExtra(CurrentMorePictureActivity.YEAR_MONTH, data.year + data.month);
            intent.putExtra(CurrentMorePictureActivity.SNS_ID, snsId);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onItemClick(View view, ArrayList<IPicture> iPictures, ArrayList<Rect> rect,
            int selectedPos, boolean isFullSpan) {
        // A deleted picture only shows a toast and stops here, so the detail screen does not open
        // and the click event is not logged.
        if (iPictures.get(selectedPos).isDelete()) {
            ToastTool.showToast("照片已删除");
            return;
        }
        ArrayList<ThumbPictureItem> thumbPictureItems = toThumbItems(iPictures);
        openPictureDetail(selectedPos, thumbPictureItems);
        // The click event is logged with the value "2" only after the detail screen has been
        // started.
        EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_HOMEPAGE_PIC_CLICK, "2");
    }

    /**
     * Copies the id, url, width and height of each picture into a new ThumbPictureItem, keeping
     * the grid's order so that selectedPos still points at the tapped picture.
     */
    private ArrayList<ThumbPictureItem> toThumbItems(ArrayList<IPicture> iPictures) {
        ArrayList<ThumbPictureItem> thumbPictureItems = new ArrayList<>();
        for (IPicture iPicture : iPictures) {
            ThumbPictureItem item = new ThumbPictureItem();
            item.id = iPicture.id();
            item.url = iPicture.url();
            item.width = iPicture.width();
            item.height = iPicture.height();
            thumbPictureItems.add(item);
        }
        return thumbPictureItems;
    }

    private void openPictureDetail(int position, ArrayList<ThumbPictureItem> thumbPictures) {

        Intent intent = new Intent(activity, PictureDetailActivity.class);
        // The thumbnail list and the start position travel under fixed string keys, and the 5 is
        // only the Bundle's initial capacity.
        Bundle bundle = new Bundle(5);
        bundle.putParcelableArrayList("extra_data_thumb_picture_list",
                thumbPictures);
        bundle.putInt("extra_data_target_position", position);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        // Called after startActivity so that the right-in and right-out slide animations replace
        // the default transition.
        activity.overridePendingTransition(R.anim.activity_open_right_in, R.anim.activity_open_right_out);
    }
}
