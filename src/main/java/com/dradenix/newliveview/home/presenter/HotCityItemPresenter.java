/*
 * Builds the hot city row: a section whose "more" link becomes a "change" button above a
 * HomeImageLayout of city tiles. createViewHolder keeps the layout in the item view's tag id_tag_2
 * so a recycled holder can find it. bind fills it from the stored cities. updateCityList refreshes
 * a view that already exists at once, while setCityList only stores the data for the next bind.
 */
package com.dradenix.newliveview.home.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.snsforum.entity.City;
import com.dradenix.http.snsforum.entity.ITextPicture;
import com.dradenix.mjad.common.control.CommonAdControl;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.view.imagelayout.HomeImageLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The hot city row: city tiles that open each city's pictures, and "change" for another batch.
 */
public class HotCityItemPresenter extends AbsHomePresenter<HotCityItemPresenter.HotCityCallBack> {

    private List<City> cities;
    private Map<Integer, CommonAdControl> adControlMap;
    /**
     * The layout most recently created or bound; bind and updateCityList draw into it.
     */
    private HomeImageLayout imageLayout;

    public HotCityItemPresenter(Context context, HotCityCallBack callBack) {
        super(context, callBack);
    }

    public void setCityList(List<City> cities, Map<Integer, CommonAdControl> adControlMap) {
        this.cities = cities;
        this.adControlMap = adControlMap;
    }

    public void updateCityList(List<City> cities, Map<Integer, CommonAdControl> adControlMap) {
        // Stores first, so a later bindViewHolder shows the same data even when there is no view
        // yet.
        setCityList(cities, adControlMap);
        if (imageLayout != null) {
            bind();
        }
    }

    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        SectionHolder holder = SectionHolder.create(inflater, parent, R.string.home_hot_city_title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCategoryChangeClick();
                }
            }
        });
        holder.moreView.setText(R.string.home_hot_city_change);
        imageLayout = (HomeImageLayout) inflater.inflate(R.layout.item_home_image_layout, holder.contentLayout, false);
        // Tile taps go to the same callback, which as an ITextPictureCallback gets
        // onTextPictureClick.
        imageLayout.setCallback(callback);
        holder.contentLayout.addView(imageLayout);
        // Kept as a tag because the holder is a plain SectionHolder with no field for this layout.
        holder.itemView.setTag(R.id.id_tag_2, imageLayout);
        return holder;
    }

    public void bindViewHolder(RecyclerView.ViewHolder holder) {
        imageLayout = (HomeImageLayout) holder.itemView.getTag(R.id.id_tag_2);
        bind();
        markLoaded();
    }

    private void bind() {
        // Copies into a list of ITextPicture; a null city list gives an empty list, so the layout
        // shows no tiles.
        imageLayout.setPictures(cities == null ? new ArrayList<ITextPicture>() : new ArrayList<ITextPicture>(cities), adControlMap);
    }

    public interface HotCityCallBack extends ITextPictureCallback {
        void onCategoryChangeClick();
    }
}
