/*
 * Shows the subject's cover image with its title and description at the top of the list. Binding
 * sizes the row to the portrait screen width, with a height that keeps the cover's aspect ratio.
 * Picasso then fits the image into those bounds.
 */
package com.dradenix.newliveview.subject.cell;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenix.http.snsforum.entity.SubjectDetailResult;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.dynamic.base.BaseCell;
import com.dradenix.newliveview.dynamic.base.CustomViewHolder;
import com.dradenix.tool.DeviceTool;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class DetailCoverCell extends BaseCell<SubjectDetailResult.SubjectDetail> {

    public DetailCoverCell(SubjectDetailResult.SubjectDetail subjectDetail) {
        super(subjectDetail);
    }

    @Override
    public CustomViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new CustomViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_subject_detail_cover, parent, false));
    }

    @Override
    public void bindViewHolder(CustomViewHolder holder, int viewType) {
        Context context = holder.getContext();
        int cover_width = DeviceTool.getPortraitWidth();
        // Falls back to a square when the cover width is 0, which also avoids dividing by zero.
        int cover_height = cover_width;
        if (data.cover_width != 0) {
            // Multiplies before dividing in int math, so the ratio is not truncated early: a 1080
            // px screen and a 1200x800 cover give 800*1080/1200 = 720.
            cover_height = data.cover_height * cover_width / data.cover_width;
        }

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(cover_width, cover_height);
        holder.getItemView().setLayoutParams(params);

        ImageView coverIV = (ImageView) holder.findView(R.id.iv_cover);
        TextView titleTV = (TextView) holder.findView(R.id.tv_title_name);
        TextView detailTV = (TextView) holder.findView(R.id.tv_document);

        // With an empty url the image view is left as it was; title and description are still set.
        if (!TextUtils.isEmpty(data.cover_url)) {
            RequestCreator creator = Picasso.with(context).load(data.cover_url);
            // fit() defers the load until the view is measured, and RGB_565 uses two bytes per
            // pixel instead of four, at the cost of transparency.
            creator.fit();
            creator.centerCrop();
            creator.config(Bitmap.Config.RGB_565);
            creator.into(coverIV);
        }
        titleTV.setText(data.title);
        detailTV.setText(data.subject_description);

    }


    @Override
    public int getViewType() {
        return 1;
    }
}
