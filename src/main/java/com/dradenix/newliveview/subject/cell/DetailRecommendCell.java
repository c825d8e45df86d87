/*
 * Shows up to two recommended subjects side by side, each with a cover image and a title, plus a
 * link to the full subject list. createViewHolder logs an exposure event and sizes both covers to
 * half the portrait width at a fixed 168:87 ratio. bindViewHolder fills the two slots from the
 * first two entries and tags each cover and title with its item. onClick reads that tag to open
 * the chosen subject, or opens the list from the more link, and logs a statistics event either
 * way.
 */
package com.dradenix.newliveview.subject.cell;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenix.http.snsforum.entity.SubjectDetailResult;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.dynamic.base.BaseCell;
import com.dradenix.newliveview.dynamic.base.CustomViewHolder;
import com.dradenix.newliveview.subject.ui.SubjectActivity;
import com.dradenix.newliveview.subject.ui.SubjectListActivity;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;
import com.dradenix.tool.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

/**
 * 推荐内容 CELL
 */

public class DetailRecommendCell extends BaseCell<List<SubjectDetailResult.SubjectRecommend>> implements View.OnClickListener {
    private TextView moreView;
    private ImageView cover1;
    private ImageView cover2;
    private TextView title1;
    private TextView title2;
    /**
     * The subject currently shown; its id, not the recommended item's, is sent with every
     * statistics event in this cell.
     */
    private SubjectDetailResult.SubjectDetail subjectDetail;

    public DetailRecommendCell(SubjectDetailResult.SubjectDetail subjectDetail, List<SubjectDetailResult.SubjectRecommend> result) {
        super(result);
        this.subjectDetail = subjectDetail;

    }

    @Override
    public CustomViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // The recommend event is logged each time a holder is created, not on each bind.
        EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_SUBJECT_RECOMMEND, "" + subjectDetail.id);
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subject_detail_recommend, parent, false);
        cover1 = itemView.findViewById(R.id.iv_item_cover1);
        cover2 = itemView.findViewById(R.id.iv_item_cover2);

        // Each cover is half the portrait width minus 15dp and 5dp, and its height keeps a 168:87
        // ratio. For example, a 1080px width at 3x density gives 540 − 45 − 15 = 480px wide and
        // 480·87/168 = 248px high after integer division.
        int width = (DeviceTool.getPortraitWidth() / 2) - DeviceTool.dpToPx(15) - DeviceTool.dpToPx(5);
        int height = width * 87 / 168;

        ViewGroup.LayoutParams params = cover1.getLayoutParams();
        // Sizes are written into the inflated layout params only when those params exist.
        if (params != null) {
            params.width = width;
            params.height = height;
        }
        params = cover2.getLayoutParams();
        if (params != null) {
            params.width = width;
            params.height = height;
        }
        return new CustomViewHolder(itemView);
    }

    @Override
    public void bindViewHolder(CustomViewHolder holder, int position) {
        // Views are looked up again on every bind, so the fields track the holder being shown.
        moreView = (TextView) holder.getView(R.id.tv_recommend_more);
        moreView.setOnClickListener(this);
        cover1 = (ImageView) holder.getView(R.id.iv_item_cover1);
        cover2 = (ImageView) holder.getView(R.id.iv_item_cover2);
        title1 = (TextView) holder.getView(R.id.tv_item_title1);
        title2 = (TextView) holder.getView(R.id.tv_item_title2);
        if (data != null) {
            int errorId = ImageUtils.getDefaultImageRes();
            // Only entries 0 and 1 are used; any further entries are ignored.
            if (data.size() > 0) {
                SubjectDetailResult.SubjectRecommend item = data.get(0);
                // With no banner URL the default image is set directly. Otherwise Picasso fits the
                // image into the view, centered inside, using the same default as both placeholder
                // and error image.
                if (TextUtils.isEmpty(item.banner_url)) {
                    cover1.setImageResource(errorId);
                } else {
                    RequestCreator creator = Picasso.with(holder.getContext()).load(item.banner_url);
                    creator.fit();
                    creator.centerInside();
                    creator.placeholder(errorId);
                    creator.error(errorId);
                    creator.into(cover1);
                }

                title1.setText(item.title);
                // Cover and title both carry the item as tag, so either one opens the same subject
                // in onClick.
                cover1.setTag(item);
                title1.setTag(item);
                cover1.setOnClickListener(this);
                title1.setOnClickListener(this);

            }
            if (data.size() > 1) {
                SubjectDetailResult.SubjectRecommend item = data.get(1);
                if (TextUtils.isEmpty(item.banner_url)) {
                    cover2.setImageResource(errorId);
                } else {
                    RequestCreator creator = Picasso.with(holder.getContext()).load(item.banner_url);
                    creator.fit();
                    creator.centerInside();
                    creator.placeholder(errorId);
                    creator.error(errorId);
                    creator.into(cover2);
                }

                title2.setText(item.title);
                cover2.setTag(item);
                title2.setTag(item);
                cover2.setOnClickListener(this);
                title2.setOnClickListener(this);
            }
        }
    }

    /**
     * Continues only when Utils.isFastClick() returns true.
     */
    @Override
    public void onClick(View v) {
        if (!Utils.isFastClick()) {
            return;
        }
        int id = v.getId();
        Context context = v.getContext();
        Object tag = v.getTag();
        // The more link opens the subject list. A cover or title opens SubjectActivity for the
        // tagged item's id, and the click is ignored if its tag is not a SubjectRecommend.
        if (id == R.id.tv_recommend_more) {
            Intent intent = new Intent(context, SubjectListActivity.class);
            context.startActivity(intent);
            EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_SUBJECT_MORE_CLICK, "" + subjectDetail.id);
        } else if ((id == R.id.iv_item_cover1 || id == R.id.tv_item_title1 ||
                id == R.id.iv_item_cover2 || id == R.id.tv_item_title2) && tag instanceof SubjectDetailResult.SubjectRecommend) {
            SubjectDetailResult.SubjectRecommend item = (SubjectDetailResult.SubjectRecommend) tag;
            Intent intent = new Intent(context, SubjectActivity.class);
            intent.putExtra("extra_data_subject_id", item.id);
            context.startActivity(intent);
            EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_SUBJECT_RECOMMEND_CLICK, "" + subjectDetail.id);

        }
    }

    @Override
    public int getViewType() {
        return 5;
    }


}
