/*
 * Shows scene pictures loaded with Picasso and opens a picture detail route when one is tapped.
 * setPics fills both the picture list and a parallel list of ThumbPictureItem entries. Each bound
 * image stores its position as a view tag, and the adapter itself handles clicks by passing the
 * whole thumbnail list and that position to the router.
 */
package com.dradenix.redleaves.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.redleaves.entity.RLDetailResponse;
import com.dradenix.http.snsforum.entity.ThumbPictureItem;
import com.dradenix.redleaves.R;
import com.dradenix.router.MJRouter;
import com.dradenix.router.Postcard;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

public class RedLeavesScenePicAdapter extends RecyclerView.Adapter<RedLeavesScenePicAdapter.ImgViewHolder>
        implements View.OnClickListener{

    /**
     * Kept in the same order as pics but built only in setPics, so pictures supplied through the
     * constructor have no thumbnail entries until setPics runs.
     */
    private ArrayList<ThumbPictureItem> thumbItems;
    /**
     * Final reference to the list from the constructor; setPics clears and refills that same list.
     */
    private final List<RLDetailResponse.ScenePic> pics;

    public RedLeavesScenePicAdapter(List<RLDetailResponse.ScenePic> pics) {
        this.pics = pics;
        thumbItems = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return pics.size();
    }

    public void setPics(List<RLDetailResponse.ScenePic> pics) {
        this.pics.clear();
        thumbItems.clear();
        // A null argument leaves both lists empty and still redraws.
        if (pics != null) {
            this.pics.addAll(pics);
            for (RLDetailResponse.ScenePic pic : pics) {
                ThumbPictureItem thumbPictureItem = new ThumbPictureItem();
                // attraction_pic_id must hold a decimal long; otherwise parseLong throws and the
                // method stops before notifying.
                thumbPictureItem.id = Long.parseLong(pic.attraction_pic_id);
                thumbPictureItem.url = pic.attraction_pic_url;
                thumbPictureItem.height = pic.height;
                thumbPictureItem.width = pic.width;
                thumbItems.add(thumbPictureItem);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ImgViewHolder holder, int position) {
        // The placeholder shows until Picasso delivers the image into the holder's view.
        RequestCreator creator = Picasso.with(holder.itemView.getContext()).load(pics.get(position).attraction_pic_url);
        creator.placeholder(R.drawable.zaker_ad_default_image);
        creator.into(holder.imageView);
        // One listener serves every image, so the tag carries the adapter position to onClick.
        holder.imageView.setTag(position);
        holder.imageView.setOnClickListener(this);
    }

    @Override
    public ImgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_scene_pic, parent, false);
        return new ImgViewHolder(itemView);
    }

    @Override
    public void onClick(View v) {
        //show detail
        if (v.getTag() != null) {
            // The tag is used as an index into thumbItems, so the detail screen opens at the
            // tapped picture.
            int position = (int) v.getTag();
            Bundle bundle = new Bundle(5);
            bundle.putParcelableArrayList("extra_data_thumb_picture_list", thumbItems);
            bundle.putInt("extra_data_target_position", position);
            Postcard postcard = MJRouter.getInstance().build("newlive/pictureDetail");
            postcard.withBundle(bundle);
            postcard.start();
        }

    }

    public class ImgViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        public ImgViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.scene_image);
        }
    }
}
