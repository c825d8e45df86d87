/*
 * Drives three kinds of row from one list of nearby pictures. The header and the cover row both
 * open NearLiveActivity through one shared listener. Each picture row is a HomePictureHolder bound
 * to the presenter's own list, with the presenter as its login listener. A PraiseEvent is applied
 * to that same list, and the owner is told to redraw from index 0.
 */
package com.dradenix.newliveview.home.presenter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.snsforum.entity.WaterFallPicture;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.category.NearLiveActivity;
import com.dradenix.newliveview.category.PraiseEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The "near me" rows of the home list: a header, the nearby pictures and a cover row that opens
 * the nearby screen.
 */
public class NearLivePresenter extends AbsHomePresenter<NearLivePresenter.NearLiveCallBack> implements HomePictureHolder.LoginRequiredListener {

    /**
     * Never null: both the initial value and setNearbyList replace null with an empty list, so
     * item binds and applyPraise can read it directly.
     */
    private List<WaterFallPicture> pictures = new ArrayList<WaterFallPicture>();
    private String h5Url;

    public NearLivePresenter(Context context, NearLiveCallBack callBack) {
        super(context, callBack);
    }

    public void setNearbyList(List<WaterFallPicture> pictures, String h5Url) {
        this.pictures = pictures == null ? new ArrayList<WaterFallPicture>() : pictures;
        this.h5Url = h5Url;
    }

    private final View.OnClickListener openNearLive = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            context.startActivity(new Intent(context, NearLiveActivity.class));
        }
    };

    public RecyclerView.ViewHolder createHeaderViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // The header's "more" link opens the nearby screen.
        return SectionHolder.create(inflater, parent, R.string.home_nearby_title, openNearLive);
    }

    public void bindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        // Only the header marks the section loaded; item binds do not.
        markLoaded();
    }

    public RecyclerView.ViewHolder createItemViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // Passes this presenter as the login listener, so a praise without login reaches the
        // callback through onLoginRequired.
        return new HomePictureHolder(inflater.inflate(R.layout.item_waterfall_new, parent, false), this);
    }

    /**
     * Out-of-range indexes are handled by the holder, which hides the row.
     */
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int index) {
        ((HomePictureHolder) holder).bind(pictures, index);
    }

    public RecyclerView.ViewHolder createCoverViewHolder(LayoutInflater inflater, ViewGroup parent) {
        SectionHolder holder = SectionHolder.create(inflater, parent, R.string.home_nearby_cover, null);
        // The whole cover row is clickable; it has no "more" link because the listener given to
        // create is null.
        holder.itemView.setOnClickListener(openNearLive);
        return holder;
    }

    @Override
    public void onLoginRequired() {
        if (callback != null) {
            callback.onLoginRequired();
        }
    }

    /**
     * Runs on the main thread, as the annotation asks, because it changes data that bound rows
     * read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshPraiseEvent(PraiseEvent event) {
        // Only a real change reaches the callback; when a row of this list sent the praise itself,
        // the picture is already marked and nothing is redrawn.
        if (HomePictureHolder.applyPraise(pictures, event) && callback != null) {
            callback.onDataChanged(0);
        }
    }

    public interface NearLiveCallBack {
        void onDataChanged(int startIndex);

        void onLoginRequired();
    }
}
