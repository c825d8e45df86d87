/*
 * Row holder for entries with three images. After the base binding, the first image is sized as
 * the wide square and the other two as thumbnail squares, then each view loads its list path. The
 * list must have at least three entries. loadImage skips empty paths, and each view's tag records
 * its last path so identical rebinds skip Picasso.
 */
package com.dradenix.user.frienddynamic.forum.holderView;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dradenix.http.ugc.bean.DynamicBean;
import com.dradenix.tool.AppDelegate;
import com.dradenix.user.R;
import com.dradenix.user.frienddynamic.forum.ForumDynamicFragment;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class DynamicPic3Holder extends DynamicHolder {
    private ImageView imageView2;
    private ImageView imageView3;

    public DynamicPic3Holder(View itemView, ForumDynamicFragment fragment) {
        super(itemView, fragment);
    }

    @Override
    protected void initViews() {
        super.initViews();
        imageView2 = itemView.findViewById(R.id.iv_image_2);
        imageView3 = itemView.findViewById(R.id.iv_image_3);
    }

    @Override
    public void bindDynamic(DynamicBean item) {
        super.bindDynamic(item);

        // On a 1080px screen at density 3, the first image is 652px and the other two are 320px,
        // so the wide one equals two thumbs plus a 4dp gap.
        setImageSize(imageView1, wideImageSize, wideImageSize);
        setImageSize(imageView2, thumbSize, thumbSize);
        setImageSize(imageView3, thumbSize, thumbSize);

        if (imageView1.getTag() == null || !(imageView1.getTag()).equals(item.getImageList().get(0).path)) {
            loadImage(AppDelegate.getAppContext(), imageView1, item.getImageList().get(0).path);
            // The tag is set after the load call even when loadImage skipped an empty path.
            imageView1.setTag(item.getImageList().get(0).path);
        }

        if (imageView2.getTag() == null || !(imageView2.getTag()).equals(item.getImageList().get(1).path)) {
            loadImage(AppDelegate.getAppContext(), imageView2, item.getImageList().get(1).path);
            imageView2.setTag(item.getImageList().get(1).path);
        }
        if (imageView3.getTag() == null || !(imageView3.getTag()).equals(item.getImageList().get(2).path)) {
            loadImage(AppDelegate.getAppContext(), imageView3, item.getImageList().get(2).path);
            imageView3.setTag(item.getImageList().get(2).path);
        }
    }

    private void loadImage(Context context, ImageView imageView, String url) {
        // An empty URL is skipped, and the view keeps showing whatever it had before.
        if (!TextUtils.isEmpty(url)) {
            RequestCreator imageCreator = Picasso.with(context).load(url);
            imageCreator.fit();
            imageCreator.centerCrop();
            imageCreator.into(imageView);
        }
    }
}
