/*
 * Fills a RecyclerView with 200 identical rows of item_picture_fragment. Binding does nothing, so
 * every row shows the layout exactly as inflated.
 */
package com.dradenix.user.homepage;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.newliveview.base.AbsRecyclerAdapter;
import com.dradenix.user.R;

public class PictureFragmentAdapter extends AbsRecyclerAdapter{


    protected PictureFragmentAdapter() {
        // Passes a null context to the base class. The constructor is protected, so only this
        // package or subclasses can create the adapter.
        super(null);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot false keeps the XML root's layout params.
        return new ItemHolder(inflater.inflate(R.layout.item_picture_fragment,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 200;
    }

    class ItemHolder extends RecyclerView.ViewHolder{

        public ItemHolder(View itemView) {
            super(itemView);

        }
    }
}
