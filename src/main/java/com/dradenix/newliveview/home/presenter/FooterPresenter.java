/*
 * Builds the footer row of links. It reuses the section layout with the title hidden and adds one
 * TextView per BottomData entry. A tap opens BrowserActivity with that entry's title and address.
 */
package com.dradenix.newliveview.home.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.snsforum.entity.HomePageInfo;
import com.dradenix.newliveview.R;
import com.dradenix.webview.BrowserActivity;

import java.util.List;

/**
 * The last row of the home list: the links the server lists at the bottom, each opening its page.
 */
public class FooterPresenter extends AbsHomePresenter<Object> {

    private List<HomePageInfo.BottomData> bottomList;

    public FooterPresenter(Context context, Object callback) {
        super(context, callback);
    }

    public void setBottomList(List<HomePageInfo.BottomData> bottomList) {
        this.bottomList = bottomList;
    }

    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // The section layout comes with a title, which bindViewHolder hides, and no "more" link.
        return SectionHolder.create(inflater, parent, R.string.home_section_more, null);
    }

    public void bindViewHolder(RecyclerView.ViewHolder holder) {
        SectionHolder section = (SectionHolder) holder;
        section.titleView.setVisibility(View.GONE);
        // The holder is reused, so links from an earlier bind are cleared before adding, or they
        // would be repeated.
        section.contentLayout.removeAllViews();
        // With no list set the row stays empty but is still shown.
        if (bottomList == null) {
            return;
        }
        for (final HomePageInfo.BottomData data : bottomList) {
            TextView link = new TextView(context);
            link.setText(data.title);
            // Raw pixel padding: 12 px above and below, none at the sides.
            link.setPadding(0, 12, 0, 12);
            link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Prefers h5_url and falls back to url, e.g. empty h5_url with url "x" opens
                    // "x"; when both are empty the tap does nothing.
                    String url = TextUtils.isEmpty(data.h5_url) ? data.url : data.h5_url;
                    if (TextUtils.isEmpty(url)) {
                        return;
                    }
                    Intent intent = new Intent(context, BrowserActivity.class);
                    intent.putExtra("title", data.title);
                    intent.putExtra("target_url", url);
                    context.startActivity(intent);
                }
            });
            section.contentLayout.addView(link);
        }
    }
}
