/*
 * Lists a spot's live scene pictures in a RecyclerView and opens the full picture viewer on tap.
 * setItems copies each entry into both the item list and a parallel ThumbPictureItem list.
 * onBindViewHolder loads the image with Picasso and tags the view with its position, and onClick
 * routes the whole thumbnail list plus that position through MJRouter.
 */
package com.dradenix.sakura.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.sakura.entity.SakuraLiveResp;
import com.dradenix.http.snsforum.entity.ThumbPictureItem;
import com.dradenix.router.MJRouter;
import com.dradenix.router.Postcard;
import com.dradenix.sakura.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

public class SakuraDetailScenePicAdapter extends RecyclerView.Adapter<SakuraDetailScenePicAdapter.ImgViewHolder> implements View.OnClickListener {

    /**
     * Final and shared with the caller that passed it in; setItems clears and refills it in place
     * instead of replacing it.
     */
    private final List<SakuraLiveResp.SakuraLiveViewItem> items;

    /**
     * Kept index-aligned with items by setItems, so the tagged position picks the same picture in
     * the viewer.
     */
    private ArrayList<ThumbPictureItem> thumbItems;

    public SakuraDetailScenePicAdapter(List<SakuraLiveResp.SakuraLiveViewItem> items) {
        this.items = items;
        thumbItems = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A null argument leaves both lists empty; either way the whole adapter is then redrawn.
     */
    public void setItems(List<SakuraLiveResp.SakuraLiveViewItem> items) {
        this.items.clear();
        thumbItems.clear();
        if (null != items) {
            this.items.addAll(items);
            for (SakuraLiveResp.SakuraLiveViewItem item : items) {
                ThumbPictureItem picture = new ThumbPictureItem();
                picture.id = item.picture_id;
                picture.url = item.path;
                picture.height = item.height;
                picture.width = item.width;

                thumbItems.add(picture);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ImgViewHolder holder, int position) {
        // The placeholder drawable shows until Picasso finishes loading the item's path.
        RequestCreator request = Picasso.with(holder.itemView.getContext()).load(items.get(position).path);
        request.placeholder(R.drawable.zaker_ad_default_image);
        request.into(holder.sceneImage);
        // The position is stored at bind time, and onClick skips views that carry no tag.
        holder.sceneImage.setTag(position);
        holder.sceneImage.setOnClickListener(this);
    }

    @Override
    public ImgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.sakura_item_pic,
                parent, false);
        return new ImgViewHolder(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() != null) {
            int position = (int) v.getTag();
            // The capacity is only a sizing hint; two entries go in.
            Bundle bundle = new Bundle(5);
            bundle.putParcelableArrayList("extra_data_thumb_picture_list", thumbItems);
            bundle.putInt("extra_data_target_position", position);

            Postcard build = MJRouter.getInstance().build("newlive/pictureDetail");
            build.withBundle(bundle);
            build.start();
        }
    }

    public class ImgViewHolder extends RecyclerView.ViewHolder {
        private ImageView sceneImage;

        public ImgViewHolder(View itemView) {
            super(itemView);
            sceneImage = itemView.findViewById(R.id.scene_image);
        }
    }
}
