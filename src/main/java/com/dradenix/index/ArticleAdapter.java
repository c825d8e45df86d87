/*
 * Adapts index content items into article rows of two kinds: items with at least three picture
 * URLs use a three-image layout, and all others use a single-image layout. getItemViewType picks
 * the kind and createHolder builds the matching holder. The shared base holder sets up the title,
 * source, comment count, tag and divider before each subclass loads its pictures. Image sizes come
 * from the portrait screen width, computed once in the constructor.
 */
package com.dradenix.index;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.http.index.IndexResp;
import com.dradenix.index.common.BaseHolder;
import com.dradenix.index.common.BasedAdapter;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageTool;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ArticleAdapter extends BasedAdapter<IndexResp.IndexRegionListBean.IndexContentListBean> {
    private final int titleColor = Color.parseColor("#1a1a1a");
    /**
     * Same RGB as titleColor with an alpha of 0x55, so secondary text is a faded version of the
     * title colour.
     */
    private final int secondaryColor = Color.parseColor("#551a1a1a");
    private final int dividerColor = 436207616;
    private final int imageWidth;
    private Context context = AppDelegate.getAppContext();

    public ArticleAdapter(int gravity) {
        super(gravity);
        int gap = (int) context.getResources().getDimension(R.dimen.article_image_gap);
        // Width of one of three images sharing the row after 20 dp of padding and two gaps. For
        // example, with a 1080 px width, dpToPx(20) returning 60 and a 15 px gap, this is (1080 -
        // 60 - 30) / 3 = 330 px.
        imageWidth = (DeviceTool.getPortraitWidth() - DeviceTool.dpToPx(20) - gap * 2) / 3;
    }

    @Override
    public int getItemViewType(int position) {
        // A null list, or one with fewer than three URLs, falls back to type 0; only type 1 gets
        // the three-image holder.
        List<String> imageUrls = items.get(position).picture_path_list;
        if (null != imageUrls && imageUrls.size() >= 3) {
            return 1;
        }
        return 0;
    }

    @Override
    protected BaseHolder createHolder(int viewType) {
        return viewType == 1 ? new ArticleThreeHolder() : new ArticleOneHolder();
    }

    abstract class NormalHolder extends BaseHolder<IndexResp.IndexRegionListBean.IndexContentListBean> {

        protected TextView titleView;
        protected TextView sourceView;
        protected TextView commentView;
        protected TextView tagView;
        private RelativeLayout contentLayout;
        private View dividerView;

        @Override
        public void initViews(View view) {
            view.setBackgroundResource(R.drawable.base_item_click_black_effect_selector);

            contentLayout = (RelativeLayout) view.findViewById(R.id.content_layout);
            ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
            // The existing params object is changed in place, so the content area is laid out at
            // the portrait screen width rather than at the row's own width.
            params.width = DeviceTool.getPortraitWidth();

            titleView = (TextView) view.findViewById(R.id.title);
            titleView.setTextColor(titleColor);
            sourceView = (TextView) view.findViewById(R.id.source);
            commentView = (TextView) view.findViewById(R.id.comment);
            sourceView.setTextColor(secondaryColor);
            commentView.setTextColor(secondaryColor);

            tagView = (TextView) view.findViewById(R.id.tag);

            dividerView = view.findViewById(R.id.divider);
            dividerView.setBackgroundColor(dividerColor);
            ViewGroup.LayoutParams dividerParams = dividerView.getLayoutParams();
            dividerParams.height = DeviceTool.dpToPx(0.5f);
            dividerView.setLayoutParams(dividerParams);
        }

        @Override
        public void bindData(IndexResp.IndexRegionListBean.IndexContentListBean item, int position) {
            titleView.setText(item.content_name);
            sourceView.setText(item.source);
            // A count of zero or less hides the comment text with INVISIBLE, which keeps its
            // space, while an empty or null tag uses GONE and gives its space up.
            if (item.comment_num > 0) {
                commentView.setVisibility(View.VISIBLE);
                commentView.setText(context.getString(R.string.comments_num, item.comment_num));
            } else {
                commentView.setVisibility(View.INVISIBLE);
            }
            if (TextUtils.isEmpty(item.tag)) {
                tagView.setVisibility(View.GONE);
            } else {
                tagView.setVisibility(View.VISIBLE);
                tagView.setText(item.tag);
            }
        }
    }

    private class ArticleOneHolder extends NormalHolder {
        private ImageView imageView;

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.article_item;
        }

        @Override
        public void initViews(View view) {
            super.initViews(view);
            imageView = (ImageView) view.findViewById(R.id.image);
        }

        @Override
        public void bindData(IndexResp.IndexRegionListBean.IndexContentListBean item, int position) {
            super.bindData(item, position);
            List<String> imageUrls = item.picture_path_list;
            // With no URLs no load starts, and the image view shows the default image.
            if (null != imageUrls && !imageUrls.isEmpty()) {
                ImageTool.loadUrlWithPlaceholder(imageView, imageUrls.get(0), R.drawable.zaker_default_image);
            } else {
                // Cancelling first stops a Picasso load still pending for this recycled view from
                // replacing the default image after it is set.
                Picasso.with(imageView.getContext()).cancelRequest(imageView);
                imageView.setImageResource(R.drawable.zaker_default_image);
            }
        }
    }

    private class ArticleThreeHolder extends NormalHolder {

        private LinearLayout imageContainer;

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.article_item_3;
        }

        @Override
        public void initViews(View view) {
            super.initViews(view);
            imageContainer = (LinearLayout) view.findViewById(R.id.image_container);
        }

        @Override
        public void bindData(IndexResp.IndexRegionListBean.IndexContentListBean item, int position) {
            super.bindData(item, position);
            List<String> imageUrls = item.picture_path_list;
            if (null != imageUrls && !imageUrls.isEmpty()) {
                // Fills at most three children, one per URL in order; imageContainer needs at
                // least that many ImageView children, or the cast or setLayoutParams call fails.
                for (int i = 0; i < item.picture_path_list.size() && i < 3; i++) {
                    ImageView childImage = (ImageView) imageContainer.getChildAt(i);
                    // Each image gets the computed width, a MATCH_PARENT (-1) height and a 5 dp
                    // right margin, and these params are rebuilt on every bind.
                    ViewGroup.LayoutParams lpImage = new LinearLayout.LayoutParams(imageWidth, -1);
                    ((LinearLayout.LayoutParams) lpImage).setMargins(0, 0, DeviceTool.dpToPx(5), 0);
                    childImage.setLayoutParams(lpImage);

                    ImageTool.loadUrlWithPlaceholder(childImage, item.picture_path_list.get(i), R.drawable.zaker_default_image);
                }
            }
        }
    }
}
