/*
 * Binds one picture of a shared list and handles its taps. bind records the list and the index
 * that the click handlers read later. A praise goes to the server, and on success the picture
 * object is updated in place and a PraiseEvent is posted. applyPraise lets a presenter apply such
 * an event to its own list; a picture already marked praised is skipped, so a praise is never
 * counted twice.
 */
package com.dradenix.newliveview.home.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.bus.Bus;
import com.dradenix.http.snsforum.ClickPraiseRequest;
import com.dradenix.http.snsforum.entity.ClickPraiseResult;
import com.dradenix.http.snsforum.entity.ThumbPictureItem;
import com.dradenix.http.snsforum.entity.WaterFallPicture;
import com.dradenix.mjweather.ipc.view.WaterFallPraiseView;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.category.PraiseEvent;
import com.dradenix.newliveview.detail.PictureDetailActivity;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.tool.ImageUtils;
import com.dradenix.tool.ToastTool;

import java.util.ArrayList;
import java.util.List;

/**
 * One picture cell of the home list (item_waterfall_new): the picture, its place and its praise.
 * A tap opens the picture pages on that cell's list; a praise is sent once and posts a PraiseEvent.
 */
public class HomePictureHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Implemented by the presenters that own these holders, which pass the request on to their own
     * callbacks.
     */
    interface LoginRequiredListener {
        void onLoginRequired();
    }

    private final ImageView pictureView;
    private final TextView addressView;
    private final WaterFallPraiseView praiseView;
    private final LoginRequiredListener loginListener;
    /**
     * The presenter's list itself, not a copy, so updates made here are seen by that presenter.
     */
    private List<WaterFallPicture> pictures;
    private int index;

    HomePictureHolder(View itemView, LoginRequiredListener loginListener) {
        super(itemView);
        this.loginListener = loginListener;
        pictureView = itemView.findViewById(R.id.iv_waterfall_item_new);
        addressView = itemView.findViewById(R.id.tv_address);
        praiseView = itemView.findViewById(R.id.view_praise);
        pictureView.setOnClickListener(this);
        praiseView.setOnClickListener(this);
    }

    void bind(List<WaterFallPicture> pictures, int index) {
        // Stored before the range check, so clicks always see the latest bind, even one that hid
        // the row.
        this.pictures = pictures;
        this.index = index;
        // An index outside the list hides the row instead of throwing; e.g. index 5 on a list of 5
        // hides it.
        if (pictures == null || index < 0 || index >= pictures.size()) {
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);
        WaterFallPicture picture = pictures.get(index);
        ImageUtils.loadImage(itemView.getContext(), picture.path, pictureView);
        addressView.setText(picture.location);
        praiseView.setPraiseNum(picture.praise_num);
        praiseView.setPraised(picture.is_praise);
    }

    @Override
    public void onClick(View v) {
        // Guards against a list that shrank after bind.
        if (pictures == null || index >= pictures.size()) {
            return;
        }
        if (v == praiseView) {
            praise(pictures.get(index));
        } else {
            openDetail(v.getContext());
        }
    }

    private void praise(final WaterFallPicture picture) {
        // An already praised picture only shows a tip and sends no request.
        if (picture.is_praise) {
            praiseView.showAlreadyPraisedTip();
            return;
        }
        // Without login no request is sent; the owner is asked to start login instead.
        if (!AccountProvider.getInstance().isLoggedIn()) {
            if (loginListener != null) {
                loginListener.onLoginRequired();
            }
            return;
        }
        new ClickPraiseRequest(picture.id, 0).execute(new MJBaseHttpCallback<ClickPraiseResult>() {
            @Override
            protected void onSuccess(ClickPraiseResult result) {
                // A reply that is not OK shows its own description; a null reply shows a toast
                // with null text.
                if (result == null || !result.OK()) {
                    ToastTool.showMessage(result == null ? null : result.getDesc());
                    return;
                }
                // Changes the shared object, so any other row bound to the same picture shows the
                // new count on its next bind.
                picture.is_praise = true;
                // Takes the server's count rather than adding one to the local count.
                picture.praise_num = result.praise_num;
                praiseView.setPraiseNum(picture.praise_num);
                praiseView.setPraised(true);
                praiseView.playPraiseAnimation();
                // Other lists holding this picture id catch up through applyPraise; in this list
                // the picture is already praised, so the event changes nothing.
                Bus.getInstance().post(new PraiseEvent(picture.id));
            }

            @Override
            protected void onFailed(MJException e) {
                ToastTool.showStringRes(R.string.network_exception);
            }
        });
    }

    private void openDetail(Context context) {
        // Passes the whole list, not just the tapped picture, so the detail screen can page
        // through it starting at index.
        ArrayList<ThumbPictureItem> items = new ArrayList<ThumbPictureItem>();
        for (WaterFallPicture picture : pictures) {
            ThumbPictureItem item = new ThumbPictureItem();
            item.id = picture.id;
            item.url = picture.path;
            item.width = picture.width;
            item.height = picture.height;
            items.add(item);
        }
        Intent intent = new Intent(context, PictureDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("extra_data_thumb_picture_list", items);
        bundle.putInt("extra_data_target_position", index);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Applies a praise made elsewhere to the list; true when a picture of it changed.
     */
    static boolean applyPraise(List<WaterFallPicture> pictures, PraiseEvent event) {
        if (pictures == null || event == null) {
            return false;
        }
        // Stops at the first unpraised match and adds one to the local count; e.g. count 7 becomes
        // 8 without asking the server.
        for (WaterFallPicture picture : pictures) {
            if (picture.id == event.praiseId && !picture.is_praise) {
                picture.is_praise = true;
                picture.praise_num++;
                return true;
            }
        }
        return false;
    }

    /**
     * Thin wrapper around TextUtils.isEmpty, so null counts as empty too.
     */
    static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }
}
