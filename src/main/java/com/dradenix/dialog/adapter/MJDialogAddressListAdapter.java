/*
 * Lists address tags in a RecyclerView and keeps at most one selected. Each row's text and colours
 * follow the bean's isSelect flag; a click updates the flags and the remembered selectedBean,
 * refreshes the affected rows and reports the current selection through the callback. The bean
 * list is shared with the caller and changed in place.
 */
package com.dradenix.dialog.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.dialog.bean.AddressTagBean;
import com.dradenix.widget.R;

import java.util.ArrayList;
import java.util.List;

public class MJDialogAddressListAdapter extends RecyclerView.Adapter<MJDialogAddressListAdapter.MJAddressListViewHolder> {
    private LayoutInflater inflater;
    private List<AddressTagBean> beans;
    /**
     * Starts null, so a bean that arrives already marked isSelect is not known here and is not
     * cleared by the first click.
     */
    private AddressTagBean selectedBean;
    private OnItemCallback listener;

    public class MJAddressListViewHolder extends RecyclerView.ViewHolder {
        private TextView cityText;

        public MJAddressListViewHolder(View itemView) {
            super(itemView);
            this.cityText = (TextView) itemView.findViewById(R.id.tv_city);
        }
    }

    public MJDialogAddressListAdapter(Context context, List<AddressTagBean> beans, OnItemCallback listener) {
        this.inflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getItemCount returns 0 instead of throwing.
        if (beans == null) {
            this.beans = new ArrayList<>();
        } else {
            this.beans = beans;
        }
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final MJAddressListViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final AddressTagBean bean = beans.get(position);
        holder.cityText.setText(bean.cityName);
        // Both branches set colour and background, because recycled holders keep the look of the
        // previous row.
        if (bean.isSelect) {
            holder.cityText.setTextColor(Color.parseColor("#4294EA"));
            holder.cityText.setBackgroundResource(R.drawable.mj_bg_dialog_address_select_checked);
        } else {
            holder.cityText.setTextColor(Color.parseColor("#92929C"));
            holder.cityText.setBackgroundResource(R.drawable.mj_bg_dialog_address_select_normal);
        }
        holder.cityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position was captured when the row was bound and is used as is.
                AddressTagBean item = beans.get(position);
                if (selectedBean == null) {
                    // First selection: only the clicked row needs refreshing.
                    item.isSelect = true;
                    notifyItemChanged(position);
                    selectedBean = item;
                } else {
                    // Ids are compared instead of objects. The previous bean is looked up with its
                    // id as the list index, so each bean's id must equal its position.
                    if (selectedBean.id != item.id) {
                        beans.get(selectedBean.id).isSelect = false;
                        notifyItemChanged(selectedBean.id);
                        item.isSelect = true;
                        notifyItemChanged(position);
                        selectedBean = item;
                    }
                }
                // The callback fires on every click, also when the clicked row was already
                // selected.
                if (listener != null) {
                    listener.onItemSelected(selectedBean);
                }
            }
        });
    }

    @NonNull
    @Override
    public MJAddressListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MJAddressListViewHolder(inflater.inflate(R.layout.mj_item_address_select, parent, false));
    }

    public interface OnItemCallback {
        void onItemSelected(AddressTagBean bean);
    }
}
