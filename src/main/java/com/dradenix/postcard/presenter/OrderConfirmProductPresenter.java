/*
 * Shows the product part of an order confirmation: the template name and thumbnails of the
 * postcard front and back, loaded with Picasso from the item's Uris. initViews must run before
 * bindItem and bindClickListeners, since both use the views it finds. Tapping a thumbnail points
 * the item's url at that side and opens a full-screen preview activity with a transition from the
 * tapped view.
 */
package com.dradenix.postcard.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenix.base.MJPresenter;
import com.dradenix.newliveview.dynamic.PreViewImageActivity;
import com.dradenix.postcard.R;
import com.dradenix.postcard.domian.PostCardItem;
import com.dradenix.prelollipop.ActivityTransitionLauncher;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class OrderConfirmProductPresenter extends MJPresenter {
    private Context context;
    private TextView templateText;
    private ImageView frontImageView;
    private ImageView backImageView;

    public OrderConfirmProductPresenter(Context context, ICallback callback) {
        super(callback);
        this.context = context;
    }

    public void initViews(View view) {
        templateText = (TextView) view.findViewById(R.id.tv_template);
        frontImageView = (ImageView) view.findViewById(R.id.iv_imageview_front);
        backImageView = (ImageView) view.findViewById(R.id.iv_imageview_back);
    }

    public void bindItem(PostCardItem item) {
        // The template label is a resource prefix followed by the template name.
        templateText.setText(DeviceTool.getString(R.string.mj_postcard_color) + item.postcard_template_name);
        // Both thumbnails are resized to 126 by 83 dp, converted to pixels for the current
        // density.
        int width = DeviceTool.dpToPx(126.0F);
        int height = DeviceTool.dpToPx(83.0F);
        RequestCreator creator = Picasso.with(context)
                .load(item.cropUri);
        creator.resize(width, height);
        creator.placeholder(R.drawable.waterfall_item_default_1);
        creator.error(R.drawable.waterfall_item_default_1);
        creator.into(frontImageView);


        // The back shows the default template drawable at once, and the same drawable stays while
        // loading or on error.
        backImageView.setImageResource(R.drawable.mjpostcard_background_template_1);
        RequestCreator creator2 = Picasso.with(context)
                .load(item.backPictureUri);
        creator2.resize(width, height);
        creator2.placeholder(R.drawable.mjpostcard_background_template_1);
        creator2.error(R.drawable.mjpostcard_background_template_1);
        creator2.into(backImageView);
    }

    public void bindClickListeners(final PostCardItem item) {
        frontImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPreview(item, false);
            }
        });
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPreview(item, true);

            }
        });
    }

    /**
     * Does nothing when the chosen side has no Uri. Otherwise it overwrites item.url with that
     * Uri's string, which url() then exposes to the preview, and makes the item the only entry of
     * the picture list, opened at position 0.
     */
    private void openPreview(PostCardItem item, boolean isBack) {
        ArrayList<PostCardItem> postCardItems = new ArrayList<>();
        if (isBack) {
            if (null == item.backPictureUri) {
                return;
            }
            item.url = item.backPictureUri.toString();
        } else {
            if (null == item.cropUri) {
                return;
            }
            item.url = item.cropUri.toString();
        }
        postCardItems.add(item);
        Intent intent = new Intent(context, PreViewImageActivity.class);
        Bundle bundle = new Bundle(5);
        bundle.putParcelableArrayList("extra_data_picture_list", postCardItems);
        bundle.putInt("extra_data_position", 0);
        intent.putExtras(bundle);
        // Casts the context, so this presenter needs an Activity as its context.
        ActivityTransitionLauncher activitySettings = ActivityTransitionLauncher.from((Activity) context);
        activitySettings.setSourceView(isBack ? backImageView : frontImageView);
        activitySettings.setImageUrl(item.url);
        activitySettings.setFullscreen();
        activitySettings.setLegacyMode();
        activitySettings.start(intent);
        EventManager.getInstance().logEvent(EVENT_TAG.NEWLIVEVIEW_POSTCARD_ORDER_BIG_CLICK);
    }
}
