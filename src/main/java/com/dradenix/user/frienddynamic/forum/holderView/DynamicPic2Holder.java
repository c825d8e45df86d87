/*
 * Row holder for feed entries with two images. After the base binding, it sizes both image views
 * to the half-width square and loads the first two list paths. The list must hold at least two
 * entries. The base class leaves imageView1 alone for such lists, so this loading is what fills
 * it; each view's tag caches its last path so an unchanged path is not reloaded.
 */
package com.dradenix.user.frienddynamic.forum.holderView;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dradenix.http.ugc.bean.DynamicBean;
import com.dradenix.tool.AppDelegate;
import com.dradenix.user.R;
import com.dradenix.user.frienddynamic.forum.ForumDynamicFragment;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class DynamicPic2Holder extends DynamicHolder {
    private ImageView imageView2;

    public DynamicPic2Holder(View itemView, ForumDynamicFragment fragment) {
        super(itemView, fragment);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // This lookup runs during the base constructor, through its initViews call, after the base
        // views are found.
        imageView2 = itemView.findViewById(R.id.iv_image_2);
    }

    @Override
    public void bindDynamic(DynamicBean item) {
        super.bindDynamic(item);
        // Sizes are reapplied on every bind, for example 486px squares on a 1080px screen at
        // density 3.
        setImageSize(imageView1, smallImageSize, smallImageSize);
        setImageSize(imageView2, smallImageSize, smallImageSize);
        //显示2张图
        if (imageView1.getTag() == null || !(imageView1.getTag()).equals(item.getImageList().get(0).path)) {
            if (!TextUtils.isEmpty(item.getImageList().get(0).path)) {
                RequestCreator imageCreator = Picasso.with(AppDelegate.getAppContext()).load(item.getImageList().get(0).path);
                imageCreator.fit();
                imageCreator.centerCrop();
                imageCreator.into(imageView1);
            }
            imageView1.setTag(item.getImageList().get(0).path);
        }
        if (imageView2.getTag() == null || !(imageView2.getTag()).equals(item.getImageList().get(1).path)) {
            if (!TextUtils.isEmpty(item.getImageList().get(1).path)) {
                RequestCreator imageCreator = Picasso.with(AppDelegate.getAppContext()).load(item.getImageList().get(1).path);
                imageCreator.fit();
                imageCreator.centerCrop();
                imageCreator.into(imageView2);
            }
            imageView2.setTag(item.getImageList().get(1).path);
        }
    }
}
