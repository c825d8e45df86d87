/*
 * Recycler adapter that renders index content items as video cards. The base RecyclerAdapter gets
 * its layout and holders from the two factory overrides. bindHolder fills each row with the title
 * and the first picture, loaded with a fallback drawable. It also toggles head and tail filler
 * views that show only on the first and last rows.
 */
package com.dradenix.index;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenix.http.index.IndexResp;
import com.dradenix.recyclerview.RecyclerAdapter;
import com.dradenix.recyclerview.RecyclerHolder;
import com.dradenix.tool.ImageTool;

import java.util.List;

public class VideoAdapter extends RecyclerAdapter<IndexResp.IndexRegionListBean.IndexContentListBean,
        VideoAdapter.VideoHolder> {
    public VideoAdapter(List<IndexResp.IndexRegionListBean.IndexContentListBean> list) {
        super(list);
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.item_video;
    }

    @Override
    protected VideoHolder createHolder(View view, int viewType) {
        return new VideoHolder(view, this);
    }

    @Override
    protected void bindHolder(VideoHolder holder, int position, IndexResp.IndexRegionListBean.IndexContentListBean data) {
        holder.title.setText(data.content_name);
        List<String> pictures = data.picture_path_list;
        // With no pictures the image view is not set here.
        if (pictures != null && !pictures.isEmpty()) {
            ImageTool.loadUrlWithFallback(holder.image, pictures.get(0), R.drawable.zaker_ad_default_image);
        }
        // For example, with three items row 0 shows the head filler and row 2 the tail filler; a
        // single item shows both.
        holder.headFill.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        holder.tailFill.setVisibility(position == getItemCount() - 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Looks up the four views once per holder so binding does no view searches.
     */
    public static class VideoHolder extends RecyclerHolder {
        final TextView title;
        final ImageView image;
        final View headFill;
        final View tailFill;

        /**
         * The view and adapter are handed to the base holder before the lookups.
         */
        public VideoHolder(View view, RecyclerAdapter adapter) {
            super(view, adapter);
            title = view.findViewById(R.id.title);
            image = view.findViewById(R.id.image);
            headFill = view.findViewById(R.id.fill_head);
            tailFill = view.findViewById(R.id.fill_tail);
        }
    }

}
