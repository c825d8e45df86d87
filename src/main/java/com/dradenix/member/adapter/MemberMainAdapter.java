/*
 * Shows entrance entries in a RecyclerView, each row with an icon, a name and an optional corner
 * image loaded through Picasso. The adapter is the click listener of every row view: bind stores
 * the entry in the row's tag, and onClick reads it back and hands it to the listener given to
 * setClickListener. The list is kept by reference, so changes to it appear only after the caller
 * notifies the adapter.
 */
package com.dradenix.member.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.me.MeServiceEntity;
import com.dradenix.member.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class MemberMainAdapter extends RecyclerView.Adapter<MemberMainAdapter.MainViewHolder> implements View.OnClickListener {

    /**
     * Used as given; a null list yields zero rows.
     */
    private List<MeServiceEntity.EntranceRegionResListBean.EntranceResListBean> entries;
    private Context context;
    private MemberMainClickListener clickListener;

    public MemberMainAdapter(Context context, List<MeServiceEntity.EntranceRegionResListBean.EntranceResListBean> entries) {
        this.entries = entries;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        if (this.entries == null) {
            return 0;
        }
        return this.entries.size();
    }

    @Override
    public void onBindViewHolder(final MainViewHolder holder, int position) {
        // A null entry is skipped, so the row keeps the views and tag from its previous bind.
        MeServiceEntity.EntranceRegionResListBean.EntranceResListBean bean = entries.get(position);
        if (bean == null) {
            return;
        }
        holder.bind(bean);
    }

    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_member_main, parent, false);
        // One listener serves every row; the row is told apart by its tag, not by position.
        itemView.setOnClickListener(this);
        // Passes the context given to the constructor, which Picasso uses in bind.
        return new MainViewHolder(context, itemView);
    }

    public void setClickListener(MemberMainClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Rows never bound have no tag and are ignored, as are clicks while no listener is set.
        if (this.clickListener != null && tag != null && tag instanceof MeServiceEntity.EntranceRegionResListBean.EntranceResListBean) {
            MeServiceEntity.EntranceRegionResListBean.EntranceResListBean entity = (MeServiceEntity.EntranceRegionResListBean.EntranceResListBean) v.getTag();
            clickListener.onclick(entity);
        }

    }

    class MainViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView nameText;
        private ImageView rightArrow;
        private Context context;

        public MainViewHolder(Context context, View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.ri_member_icon);
            nameText = itemView.findViewById(R.id.tv_member_name);
            rightArrow = itemView.findViewById(R.id.iv_member_right);
            this.context = context;
        }

        public void bind(MeServiceEntity.EntranceRegionResListBean.EntranceResListBean bean) {
            // Set first so a click reports the entry now bound to this recycled view.
            itemView.setTag(bean);
            if (!TextUtils.isEmpty(bean.picture_path)) {
                RequestCreator creator = Picasso.with(context).load(bean.picture_path);
                creator.fit();
                creator.into(icon);
            } else {
                // Cancelling stops a slower load from an earlier bind from filling the icon after
                // it is cleared.
                Picasso.with(context).cancelRequest(icon);
                icon.setImageDrawable(null);
            }
            // An empty name clears the text left from an earlier bind on a recycled row.
            if (!TextUtils.isEmpty(bean.entrance_name)) {
                nameText.setText(bean.entrance_name);
            } else {
                nameText.setText("");
            }
            // Visibility is set in both branches because a recycled row keeps the visibility from
            // its last bind.
            if (!TextUtils.isEmpty(bean.corner_picture_path)) {
                rightArrow.setVisibility(View.VISIBLE);
                RequestCreator creator = Picasso.with(context).load(bean.corner_picture_path);
                creator.fit();
                creator.into(rightArrow);
            } else {
                rightArrow.setVisibility(View.GONE);
            }
        }
    }
}
