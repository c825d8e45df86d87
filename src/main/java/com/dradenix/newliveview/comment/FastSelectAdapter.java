/*
 * Shows an array of phrase strings as a list of text rows and reports the tapped row's text to one
 * listener. bindText stores each row's text in the TextView's tag, so a click sends the string
 * last bound to that recycled row instead of looking it up by position.
 */
package com.dradenix.newliveview.comment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.AbsRecyclerAdapter;

public class FastSelectAdapter extends AbsRecyclerAdapter {

    private String[] items;
    private OnTextItemClickListener itemClickListener;

    public FastSelectAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.length;
    }

    /**
     * Keeps the array reference as given; a null array shows an empty list. Every call redraws the
     * whole list.
     */
    public void setItems(String[] items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public interface OnTextItemClickListener {
        void onTextItemClick(String text);
    }

    public void setOnTextItemClickListener(OnTextItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((ItemHolder)holder).bindText(items[position]);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.rv_item_fast_select_comment,parent,false);
        return new ItemHolder(view);
    }


    class ItemHolder extends RecyclerView.ViewHolder {

        TextView textView;

        public ItemHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv_item);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the string that bindText stored in the tag. With no listener set, the
                    // tap is ignored.
                    String tag = (String) v.getTag();
                    if (itemClickListener != null) {
                        itemClickListener.onTextItemClick(tag);
                    }
                }
            });
        }

        public void bindText(String text) {
            textView.setText(text);
            textView.setTag(text);
        }
    }
}
