/*
 * Binds constellation entries into a RecyclerView list of icon, name and date range, highlighting
 * the one whose id matches the selection stored as JSON in DailyDetailPrefer. Each bind re-reads
 * and parses that stored value, so the highlight follows the preference on the next rebind. Taps
 * pass the bound entity to an ItemOnClickListener.
 */
package com.dradenix.mjweather.dailydetail.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.dailydetail.entity.ConstellationEntity;
import com.dradenix.preferences.DailyDetailPrefer;
import com.dradenix.tool.drawable.MJStateDrawable;

import java.util.List;

public class ConstellationAddAdapter extends RecyclerView.Adapter<ConstellationAddAdapter.ConstellationViewHolder> {
    private List<ConstellationEntity> entities;
    private LayoutInflater inflater = null;
    private ItemOnClickListener itemClickListener;
    private DailyDetailPrefer dailyDetailPrefer;

    public ConstellationAddAdapter(Context context, List<ConstellationEntity> entities) {
        inflater = LayoutInflater.from(context);
        this.entities = entities;
        dailyDetailPrefer = new DailyDetailPrefer();
    }

    @Override
    public void onBindViewHolder(ConstellationViewHolder holder, int position) {
        // Indexes the list by adapter position; since the count is fixed at 12, the list must hold
        // at least 12 entries.
        final ConstellationEntity entity = entities.get(position);
        if (entity != null) {
            // Resets the background first, so a recycled holder does not keep a selected highlight
            // when no selection is stored or parsing yields null.
            holder.iconLayout.setBackgroundDrawable(new MJStateDrawable(R.drawable.constellation_icon_back));
            String jsonStr = dailyDetailPrefer.getConstellation();
            if(!TextUtils.isEmpty(jsonStr)){
                Gson gson = new Gson();
                ConstellationEntity constellationEntity = gson.fromJson(jsonStr, ConstellationEntity.class);
                if(constellationEntity != null){
                    // Only ids are compared, so a stored entity matches a row even if its name or
                    // dates differ.
                    if(constellationEntity.id == entity.id){
                        holder.iconLayout.setBackgroundResource(R.drawable.constellation_icon_selected_back);
                    }else{
                        holder.iconLayout.setBackgroundResource(R.drawable.constellation_icon_back);
                    }
                }
            }
            holder.iconView.setImageDrawable(new MJStateDrawable(entity.getIconID()));
            holder.nameView.setText(entity.name);
            // Shows the range as start-end, e.g. "03/21-04/19".
            holder.timeView.setText(entity.startDate + "-" + entity.endDate);
            // entity is final, so the listener keeps this row's entity. itemClickListener is read
            // at tap time, so setting it after binding still takes effect.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener != null){
                        itemClickListener.onItemClick(entity);
                    }
                }
            });
        }
    }

    @Override
    public ConstellationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.item_constellation_add, parent, false);
        return new ConstellationViewHolder(convertView);
    }

    @Override
    public int getItemCount() {
        // Fixed to the twelve signs regardless of the list's size.
        return 12;
    }

    class ConstellationViewHolder extends RecyclerView.ViewHolder {
        protected ImageView iconView;
        protected TextView nameView;
        protected TextView timeView;
        protected LinearLayout itemLayout;
        protected RelativeLayout iconLayout;

        /**
         * Looks views up once per holder so binding makes no findViewById calls.
         */
        public ConstellationViewHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.iv_constellation_icon);
            nameView = (TextView) view.findViewById(R.id.tv_constellation_name);
            timeView = (TextView) view.findViewById(R.id.tv_constellation_time);
            itemLayout = (LinearLayout) view.findViewById(R.id.ll_constellation_item);
            iconLayout = (RelativeLayout) view.findViewById(R.id.rl_constellation_icon);
        }
    }

    /**
     * 设置item的监听事件的接口
     */
    public void setOnItemClickListener(ItemOnClickListener listener) {
        this.itemClickListener = listener;
    }
}
