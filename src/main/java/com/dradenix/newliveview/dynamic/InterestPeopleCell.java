/*
 * A list cell for one InterestPeople in the interest-area list, showing the avatar with its
 * certificate type, the official title, the nick and a follow button. A tap on the avatar or the
 * row opens that user's center through AccountProvider. A tap on the follow button calls
 * cancelAttention or addAttention, depending on is_concern, with the bind position read back from
 * the button's tag. The button gets the callback passed to the constructor, and InterestAreaCell
 * passes itself, so follow changes can reach its onAttentionStateChanged.
 */
package com.dradenix.newliveview.dynamic;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.http.snsforum.entity.InterestPeople;
import com.dradenix.imageview.CertificateRoundImageView;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.view.AttentionButton;
import com.dradenix.newliveview.dynamic.base.BaseCell;
import com.dradenix.newliveview.dynamic.base.CustomViewHolder;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.ImageUtils;
import com.dradenix.tool.Utils;

public class InterestPeopleCell extends BaseCell<InterestPeople> implements View.OnClickListener{

    private AttentionButton.AttentionButtonOnClickCallBack attentionCallback;

    public InterestPeopleCell(InterestPeople item, AttentionButton.AttentionButtonOnClickCallBack mCallBack){
        super(item);
        attentionCallback = mCallBack;
    }

    @Override
    public CustomViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new CustomViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.interest_people, parent, false));
    }

    @Override
    public void bindViewHolder(CustomViewHolder customViewHolder, int position) {
        CertificateRoundImageView head = customViewHolder.getView(R.id.iv_header);
        // default_user_face_male is passed to loadImage as its default drawable argument.
        ImageUtils.loadImage(customViewHolder.getContext(),data.face,head,R.drawable.default_user_face_male);
        head.setCertificateType(data.offica_type);

        TextView offica_title = customViewHolder.getView(R.id.official_title);
        offica_title.setText( data.offica_title);

        TextView nick = customViewHolder.getView(R.id.tv_nick);
        nick.setText(data.nick);

        AttentionButton attention = customViewHolder.getView(R.id.attention_btn);
        attention.setFollowState(data.is_concern, data.is_followed);
        attention.setOnClickListener(this);
        attention.setAttentionButtonOnClickCallBack(attentionCallback);
        // Stores the bind position so onClick can hand it to the follow calls, which index the
        // parent's people list with it.
        attention.setTag(position);

        head.setOnClickListener(this);
        (customViewHolder.getView(R.id.ll_layout)).setOnClickListener(this);
    }

    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public void onClick(View v) {
        if (!Utils.isFastClick()){
            return;
        }

        int id = v.getId();
        if (id == R.id.iv_header || id == R.id.ll_layout) {
            AccountProvider.getInstance().startUserCenter(v.getContext(), data.sns_id);
            EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_MOVES_INTEREST_HEAD_CLICK);
        } else if (id == R.id.attention_btn) {
            AttentionButton button = (AttentionButton)v;
            int position = (int)button.getTag();
            // is_concern picks the action: true unfollows and logs property "2", and false follows
            // and logs "1".
            if (data.is_concern){
                //点击了取关按钮
                button.cancelAttention(String.valueOf(data.sns_id), data.is_followed, position);
                EventManager.getInstance().onEventWithProperty(EVENT_TAG.NEWLIVEVIEW_MOVES_INTEREST_ATTENTION_CLICK,"2");
            }else {
                button.addAttention(String.valueOf(data.sns_id), data.is_followed, position);
                EventManager.getInstance().onEventWithProperty(EVENT_TAG.NEWLIVEVIEW_MOVES_INTEREST_ATTENTION_CLICK,"1");
            }
        }
    }
}
