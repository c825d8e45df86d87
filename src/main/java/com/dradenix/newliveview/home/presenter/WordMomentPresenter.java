/*
 * Drives the world-moment section: header, picture rows and a footer, which all open
 * WordMomentActivity. Picture rows are HomePictureHolder instances bound to the presenter's list.
 * A PraiseEvent updates that list and asks the owner to redraw only the picture rows. Their
 * position is worked out from the total count, which assumes they come right before the last two
 * rows.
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
import com.dradenix.newliveview.category.PraiseEvent;
import com.dradenix.newliveview.category.WordMomentActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The "world moments" rows at the end of the home list: a header, the pictures of the moment in
 * two columns, and a row that opens the whole list.
 */
public class WordMomentPresenter extends AbsHomePresenter<WordMomentPresenter.WordMomentCallBack> implements HomePictureHolder.LoginRequiredListener {

    /**
     * Never null, since setPictureList turns null into an empty list.
     */
    private List<WaterFallPicture> pictures = new ArrayList<WaterFallPicture>();
    /**
     * Counts onGetItemCount calls; praise redraws happen only once it is above zero.
     */
    private int itemCountSeen;

    public WordMomentPresenter(Context context, WordMomentCallBack callBack) {
        super(context, callBack);
    }

    public void setPictureList(List<WaterFallPicture> pictures) {
        this.pictures = pictures == null ? new ArrayList<WaterFallPicture>() : pictures;
    }

    /**
     * Counts the layouts of the list; the pictures' rows are refreshed from the second one on.
     */
    public void onGetItemCount() {
        itemCountSeen++;
    }

    private final View.OnClickListener openWordMoment = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            context.startActivity(new Intent(context, WordMomentActivity.class));
        }
    };

    public RecyclerView.ViewHolder createHeaderViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // The header's "more" link and the footer both open the full list through the same
        // listener.
        return SectionHolder.create(inflater, parent, R.string.home_world_title, openWordMoment);
    }

    public void bindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        markLoaded();
    }

    public RecyclerView.ViewHolder createItemViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new HomePictureHolder(inflater.inflate(R.layout.item_waterfall_new, parent, false), this);
    }

    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int index) {
        ((HomePictureHolder) holder).bind(pictures, index);
    }

    public RecyclerView.ViewHolder createFooterViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // The "more" link is hidden because the listener is null; the whole footer row takes the
        // tap instead.
        SectionHolder holder = SectionHolder.create(inflater, parent, R.string.home_section_more, null);
        holder.itemView.setOnClickListener(openWordMoment);
        return holder;
    }

    public void bindFooterViewHolder(RecyclerView.ViewHolder holder) {
    }

    @Override
    public void onLoginRequired() {
        if (callback != null) {
            callback.onLoginRequired();
        }
    }

    /**
     * The pictures sit just before the info row and the footer at the end of the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshPraiseEvent(PraiseEvent event) {
        // Also needs the owner to have asked for the item count at least once, so no redraw is
        // requested before then.
        if (HomePictureHolder.applyPraise(pictures, event) && callback != null && itemCountSeen > 0) {
            // For 30 rows and 10 pictures, end is 28 and the range starts at 18; with 5 rows and
            // 10 pictures, Math.max keeps the start at 0.
            int end = callback.getTotalCount() - 2;
            // The second argument is the number of pictures.
            callback.notifyItemRange(Math.max(0, end - pictures.size()), pictures.size());
        }
    }

    public interface WordMomentCallBack {
        void notifyItemRange(int start, int end);

        void onLoginRequired();

        int getTotalCount();
    }
}
