/*
 * Binds one entry of a fans or follow list to a row with an avatar, a nickname, a signature and a
 * follow button, and routes clicks. The button follows or unfollows through AttentionButton, or
 * opens login through the given fragment when the user is logged out. The avatar and the nickname
 * open that user's center. The button reports back through onAttentionStateChanged, which updates
 * the item's following flag so that later clicks and binds read the new state.
 */
package com.dradenix.user.homepage.cell;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.http.mqn.entity.FansList;
import com.dradenix.imageview.CertificateRoundImageView;
import com.dradenix.newliveview.base.view.AttentionButton;
import com.dradenix.newliveview.dynamic.base.BaseCell;
import com.dradenix.newliveview.dynamic.base.CustomViewHolder;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.ImageUtils;
import com.dradenix.tool.Utils;
import com.dradenix.user.R;

public class AttentionFriendCell extends BaseCell<FansList.Item> implements View.OnClickListener,AttentionButton.AttentionButtonOnClickCallBack{

    private Fragment fragment;

    public AttentionFriendCell(FansList.Item item, Fragment fragment) {
        super(item);
        this.fragment = fragment;
    }

    @Override public int getViewType() {
        return 1;
    }

    @Override public CustomViewHolder createViewHolder(ViewGroup viewGroup, int i) {
        return new CustomViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.item_attention_friend, viewGroup, false));
    }

    @Override
    public void bindViewHolder(CustomViewHolder customViewHolder, int i) {
        final Context context = customViewHolder.getContext();
        CertificateRoundImageView face = (CertificateRoundImageView)customViewHolder.findView(R.id.face);
        ImageUtils.loadImage(context,data.faceUrl,face,R.drawable.default_user_face_male);
        ImageView level = (ImageView)customViewHolder.findView(R.id.level_logo);
        TextView tvName = (TextView)customViewHolder.findView(R.id.tv_nick);
        // An empty nickname falls back to a fixed prefix followed by the user's snsId.
        tvName.setText(TextUtils.isEmpty(data.nickName) ? ("墨友" + data.snsId) : data.nickName);
        TextView tSign = (TextView)customViewHolder.findView(R.id.tv_sign);
        tSign.setText(TextUtils.isEmpty(data.sign) ? "" : data.sign);
        AttentionButton attentionBtn = (AttentionButton) customViewHolder.findView(R.id.attention_btn);
        // The follow button is hidden when the row is the logged-in account itself.
        if (AccountProvider.getInstance().getAccountKey().equals(String.valueOf(data.snsId))) {
            attentionBtn.setVisibility(View.GONE);
        } else {
            attentionBtn.setVisibility(View.VISIBLE);
        }
        attentionBtn.setOnClickListener(this);
        attentionBtn.setAttentionButtonOnClickCallBack(this);
        // The bound position is stored as the tag and read back in onClick, which passes it to
        // addAttention or cancelAttention.
        attentionBtn.setTag(i);
        attentionBtn.setFollowState(data.isFollewing, data.isFollewed);
        face.setOnClickListener(this);
        tvName.setOnClickListener(this);
        customViewHolder.getItemView().setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        // The click is dropped unless Utils.isFastClick() returns true, and this gate runs before
        // every branch.
        if (!Utils.isFastClick()) return;
        int i = v.getId();
        if (i == R.id.attention_btn) {
            int position = (int) v.getTag();
            AttentionButton attentionButton = (AttentionButton) v;
            if (AccountProvider.getInstance().isLoggedIn()) {
                // The current isFollewing flag picks the action: following leads to
                // cancelAttention and not following leads to addAttention, and both receive the
                // reverse-follow flag and the position.
                if (data.isFollewing) {
                    attentionButton.cancelAttention(data.snsId, data.isFollewed, position);
                } else {
                    attentionButton.addAttention(data.snsId, data.isFollewed, position);
                }
            } else {
                // Logged-out users are sent to login with request code 100, and the login entrance
                // event is logged with the value "4".
                AccountProvider.getInstance().startLoginActivityForResultFromFragment(fragment, 100);
                EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_LOGIN_ENTRANCE_SHOW, "4");
            }
        } else if (i == R.id.face || i == R.id.tv_nick) {
            AccountProvider.getInstance().startUserCenterFromString(fragment.getContext(), data.snsId);
        }
    }

    /**
     * isDeleteA is copied into isFollewing: true sets it and false clears it.
     */
    @Override public void onAttentionStateChanged(boolean isDeleteA, int position) {
        if (isDeleteA) {
            data.isFollewing = true;
        } else {
            data.isFollewing = false;
        }
    }
}
