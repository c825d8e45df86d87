/*
 * List cell that binds one praise entry to the item_praise_friend layout: an avatar with a
 * certification badge, a nickname and a title line. Tapping the avatar or the nickname opens that
 * user's center through AccountProvider, using the context passed to the constructor.
 */
package com.dradenix.newliveview.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.http.mqn.entity.PraiseItemListResp;
import com.dradenix.imageview.CertificateRoundImageView;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.dynamic.base.BaseCell;
import com.dradenix.newliveview.dynamic.base.CustomViewHolder;
import com.dradenix.tool.ImageUtils;

public class PraiseFriendCell extends BaseCell<PraiseItemListResp.PraiseItem> implements View.OnClickListener{
    private Context context;

    public PraiseFriendCell(PraiseItemListResp.PraiseItem data, Context context) {
        super(data);
        this.context = context;
    }

    @Override
    public int getViewType() {
        // Fixed view type shared by every cell of this class.
        return 1;
    }

    @Override
    public CustomViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new CustomViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_praise_friend, parent, false));
    }

    @Override
    public void bindViewHolder(CustomViewHolder customViewHolder, int position) {
        // Image loading uses the holder's context, while opening the user center uses the
        // constructor's context field.
        Context context = customViewHolder.getContext();
        CertificateRoundImageView face = (CertificateRoundImageView) customViewHolder.getViewById(R.id.face);
        ImageUtils.loadImageWithPlaceholder(context,data.face,face,R.drawable.default_user_face_male);
        face.setCertificateType(data.offical_type);
        ImageView level = (ImageView) customViewHolder.getViewById(R.id.level_logo);
        TextView nick = (TextView) customViewHolder.getViewById(R.id.tv_nick);
        // An empty nickname falls back to a fixed prefix followed by the user's sns_id.
        nick.setText(TextUtils.isEmpty(data.nick) ? "墨友" + data.sns_id : data.nick);
        TextView sign = (TextView) customViewHolder.getViewById(R.id.tv_sign);
        // The official title takes priority over the personal sign; an empty sign sets empty text,
        // which also clears text left in a recycled view.
        if (!TextUtils.isEmpty(data.offical_title)){
            sign.setText(data.offical_title);
        }else {
            sign.setText(TextUtils.isEmpty(data.sign) ? "" : data.sign);
        }
        face.setOnClickListener(this);
        nick.setOnClickListener(this);
        // Row taps also reach onClick but fall through its id check, which only handles the avatar
        // and the nickname.
        customViewHolder.getItemView().setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.face || id == R.id.tv_nick){
            AccountProvider.getInstance().startUserCenter(context,data.sns_id);
        }
    }
}
