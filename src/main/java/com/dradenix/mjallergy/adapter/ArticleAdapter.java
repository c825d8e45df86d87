/*
 * Fills an AdapterView list with allergy articles. getView inflates a row only when no recycled
 * view is given and keeps its child views in an ArticleViewHolder stored as the row's tag. On
 * every call it rebinds the title, source, comment count, label and picture. Tapping a row logs
 * its position and opens the article's feed detail page through MJRouter.
 */
package com.dradenix.mjallergy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenix.http.allergy.bean.AllergyArticleBean;
import com.dradenix.router.MJRouter;
import com.dradenix.router.Postcard;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import pad.aqi.cnemc.com.mjallergymodule.R;

public class ArticleAdapter extends BaseAdapter {

    /**
     * The list is used as given; getCount needs it to be non-null.
     */
    private ArrayList<AllergyArticleBean.Article> articles;
    private Context context;

    public ArticleAdapter(Context context, ArrayList<AllergyArticleBean.Article> articles) {
        this.articles = articles;
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.articles.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The item id is just the row position.
        return position;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ArticleViewHolder viewHolder;
        // A recycled row skips inflation and gets its holder back from the tag set here.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_allergy_main_knowledge, parent, false);
            viewHolder = new ArticleViewHolder();
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.feed_stream_title);
            viewHolder.sourceView = (TextView) convertView.findViewById(R.id.feed_stream_source);
            viewHolder.commentView = (TextView) convertView.findViewById(R.id.feed_stream_comment);
            viewHolder.labelView = (TextView) convertView.findViewById(R.id.feed_stream_label);
            viewHolder.picView = (ImageView) convertView.findViewById(R.id.feed_stream_pic1);
            viewHolder.dividerView = convertView.findViewById(R.id.view_divider);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ArticleViewHolder) convertView.getTag();
        }

        final AllergyArticleBean.Article article = articles.get(position);

        viewHolder.titleView.setText(article.title);
        viewHolder.sourceView.setText(article.source);
        // The count is followed by the comment-count string, so 12 comments shows "12" followed by
        // that text.
        viewHolder.commentView.setText(String.format("%d%s", article.comment_num, AppDelegate.getAppContext().getString(R.string.commend_count)));

        // Views are recycled, so the label is hidden again for a row without a label.
        if (!TextUtils.isEmpty(article.label)) {
            viewHolder.labelView.setVisibility(View.VISIBLE);
            viewHolder.labelView.setText(article.label);
        } else {
            viewHolder.labelView.setVisibility(View.GONE);
        }

        //加载图片
        Picasso.with(AppDelegate.getAppContext()).load(article.url).into(viewHolder.picView);

        // A new listener is set on each bind, so it refers to this row's article and index, not
        // those of the view's previous row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //过敏指数 内容点击
                EventManager.getInstance().onEventWithValue(EVENT_TAG.ALLERGY_ARTICLE_CLICK, "" + position);
                // The detail page receives the article id, a fixed title string and from-type 2 in
                // the bundle.
                Bundle bundle = new Bundle();
                bundle.putLong("feeddetail_feed_id", article.id);
                bundle.putString("feeddetail_title", AppDelegate.getAppContext().getString(R.string.allergy_feed));
                bundle.putInt("feeddetail_from_type", 2);
                Postcard postcard = MJRouter.getInstance().build("feed/zakerDetail");
                postcard.withBundle(bundle);
                postcard.start();
            }
        });

        // The last row's divider is INVISIBLE, which hides it but keeps its space; every other row
        // makes it visible again, because rows are recycled.
        if (position == articles.size() - 1) {
            viewHolder.dividerView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.dividerView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private class ArticleViewHolder {
        private TextView titleView;
        private TextView sourceView;
        private TextView commentView;
        private TextView labelView;
        private ImageView picView;
        private View dividerView;
    }
}
