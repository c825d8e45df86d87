/*
 * Binds one collected picture to a square grid tile with the author's avatar and nickname beneath
 * it, and sends clicks back through CollectionCallback. The callback also supplies the edit mode
 * and the select-all state, which decide on each bind whether the checkbox and the shade show. In
 * edit mode a picture tap reports a selection, and otherwise it reports an open. Binding does
 * nothing when no callback was given.
 */
package com.dradenix.user.homepage.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.http.snsforum.entity.CollectionListResult;
import com.dradenix.imageview.CertificateRoundImageView;
import com.dradenix.newliveview.dynamic.base.BaseCell;
import com.dradenix.newliveview.dynamic.base.CustomViewHolder;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;
import com.dradenix.tool.Utils;
import com.dradenix.user.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class CollectionItemCell extends BaseCell<CollectionListResult.CollectionItem> implements View.OnClickListener{

    private CollectionCallback callback;

    /**
     * Implemented by the host list. The cell keeps no edit or select-all state of its own and
     * reads both from this interface during bind and click.
     */
    public interface CollectionCallback {
         void onClickPic(View view,CollectionListResult.CollectionItem item);
         void onClickSelect(View view,CollectionListResult.CollectionItem item);
         void onClickHead(View view,CollectionListResult.CollectionItem item);
         boolean getEditStatus();
         boolean getSelectAllStatus();
    }

    public CollectionItemCell(CollectionListResult.CollectionItem item, CollectionCallback callback) {
        super(item);
        this.callback = callback;
    }

    @Override public int getViewType() {
        return 1;
    }

    @Override public CustomViewHolder createViewHolder(ViewGroup viewGroup, int i) {
        return new CustomViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.item_collection, viewGroup, false));
    }

    @Override
    public void bindViewHolder(CustomViewHolder customViewHolder, int i) {
        if (callback == null) return;
        Context context = customViewHolder.getContext();
        // Each tile side is half of the screen width less 40dp. With a 1080px screen and
        // dpToPx(40) at 120px, (1080 - 120) / 2 gives 480px, which is used for the picture, the
        // shade and the header row width.
        int screenWidth = (DeviceTool.getScreenWidth() - DeviceTool.dpToPx(40)) / 2;
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
        ImageView collectionPic = (ImageView) customViewHolder.findView(R.id.collection_pic);
        RequestCreator collectionCreator = Picasso.with(context).load(data.url);
        collectionCreator.placeholder(ImageUtils.getDefaultImage());
        collectionCreator.fit();
        collectionCreator.centerCrop();
        collectionCreator.into(collectionPic);
        collectionPic.setLayoutParams(layout);
        View collectionShade = customViewHolder.findView(R.id.collection_shade);
        collectionShade.setLayoutParams(layout);
        CheckBox cbCheck = (CheckBox) customViewHolder.findView(R.id.cb_check);
        if (callback.getEditStatus()) {
            cbCheck.setVisibility(View.VISIBLE);
        } else {
            cbCheck.setVisibility(View.GONE);
        }
        // Select-all only sets isCheck and never clears it, so after select-all is turned off the
        // checkbox and the shade still follow the stored isCheck.
        if (callback.getSelectAllStatus()) {
            data.isCheck = true;
        }
        cbCheck.setChecked(data.isCheck);
        // The shade shows exactly when the item is checked, which marks the selection over the
        // picture.
        if (data.isCheck) {
            collectionShade.setVisibility(View.VISIBLE);
        } else {
            collectionShade.setVisibility(View.GONE);

        }
        collectionPic.setOnClickListener(this);
        LinearLayout headLayout = (LinearLayout) customViewHolder.findView(R.id.ll_layout);
        LinearLayout.LayoutParams headLayoutParams =
                new LinearLayout.LayoutParams(screenWidth, DeviceTool.dpToPx(41));
        // The header row gets the same width as the tile, a 5dp left margin and a 41dp height.
        headLayoutParams.leftMargin = DeviceTool.dpToPx(5);
        headLayout.setLayoutParams(headLayoutParams);
        headLayout.setOnClickListener(this);
        CertificateRoundImageView headPic = (CertificateRoundImageView) customViewHolder.findView(R.id.iv_head);
        headPic.setCertificateType(data.offical_type);
        ImageUtils.loadImage(context,data.face,headPic,R.drawable.default_user_face_male);
        TextView picName = (TextView) customViewHolder.findView(R.id.tv_nick);
        picName.setText(data.nick);
    }


    @Override
    public void onClick(View v) {
        if (!Utils.isFastClick()) return;
        int id = v.getId();
        if (id == R.id.collection_pic) {
            // In edit mode a picture tap reports a selection instead of opening the picture.
            if (callback.getEditStatus()) {
                callback.onClickSelect(v,data);
            } else {
                callback.onClickPic(v,data);
            }
        } else if (id == R.id.ll_layout) {
            // Header taps are ignored while editing, so only picture taps act in edit mode.
            if (!callback.getEditStatus()) {
                callback.onClickHead(v,data);
            }
        }
    }
}
