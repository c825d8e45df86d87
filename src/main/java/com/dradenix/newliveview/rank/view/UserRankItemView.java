/*
 * Shows one row of the user contribution ranking: a level badge, an avatar, a nickname, a
 * "contribution" line and a follow button. bindData fills the row from a UserRankResult.UserRank.
 * It stores the rank as the tag of both the row and the button and makes this view the click
 * handler for both. onClick tells the two sources apart and calls the OnUserRankItemListener with
 * the user's sns_id or with the button and its rank.
 */
package com.dradenix.newliveview.rank.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.http.snsforum.entity.UserRankResult;
import com.dradenix.imageview.CertificateRoundImageView;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.utils.GlobalUtils;
import com.dradenix.newliveview.base.view.AttentionButton;
import com.dradenix.newliveview.base.view.LevelView;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;
import com.dradenix.tool.Utils;

/**
 * 用户排行
 *
 */
public class UserRankItemView extends RelativeLayout implements View.OnClickListener{
    private LevelView levelView;
    private CertificateRoundImageView faceView;
    private TextView nameView;
    private TextView valueView;
    private int faceWidth;
    private Context context;
    private OnUserRankItemListener listener;
    private AttentionButton attentionButton;

    public UserRankItemView(Context context) {
        super(context);
        init(context);
    }


    private void init(Context context) {
        this.context = context;
        inflate(context, R.layout.view_user_rank_item, this);
        setClickable(true);
        setBackgroundResource(R.drawable.base_item_white_click_black_selector);
        levelView = (LevelView) this.findViewById(R.id.v_level);
        faceView = (CertificateRoundImageView) this.findViewById(R.id.riv_face);
        nameView = (TextView) findViewById(R.id.tv_name);
        valueView = (TextView) findViewById(R.id.tv_value);
        valueView.getPaint().setFakeBoldText(true);
        faceWidth = DeviceTool.getResources().getDimensionPixelOffset(R.dimen.rank_new_person_face_width);
        attentionButton=(AttentionButton)this.findViewById(R.id.view_attention);
    }

    public void bindData(UserRankResult.UserRank rank) {
        levelView.setLevel(rank.rank);
        String name=rank.nick;
        String displayName = TextUtils.isEmpty(name) ? GlobalUtils.defaultNickName(rank.sns_id) : name;
        nameView.setText(displayName);
        // The contribution figure follows the localized label with no separator added.
        valueView.setText(DeviceTool.getString(R.string.contribution) + rank.contribution);
        // Ranks 1 to 3, and any value of 3 or less, get colour c_ff9700; all other ranks get
        // c_999999.
        if(rank.rank<=3){
             valueView.setTextColor(DeviceTool.getColor(R.color.c_ff9700));
        } else valueView.setTextColor(DeviceTool.getColor(R.color.c_999999));
        ImageUtils.loadImage(context, rank.face, faceView, faceWidth, faceWidth, R.drawable.default_user_face_male);
        faceView.setCertificateType(rank.offical_type);
        // The listener and tags are set again on every bind. This keeps a reused row in step with
        // its latest rank, because onClick relies only on the tags.
        setOnClickListener(this);
        setTag(rank);
        attentionButton.setFollowState(rank.is_concern,rank.is_followed);
        attentionButton.setOnClickListener(this);
        attentionButton.setTag(rank);
    }


    public UserRankItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UserRankItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    public void onClick(View v) {
        // The tap is ignored unless Utils.isFastClick() returns true.
        if(!Utils.isFastClick()){
            return;
        }
        if(listener!=null){
            // Compares against the row itself and the follow button; taps from any other view do
            // nothing. A missing tag is skipped rather than cast to null data.
            if(v.equals(UserRankItemView.this)){
                UserRankResult.UserRank rank=(UserRankResult.UserRank)v.getTag();
                if(rank != null){
                    listener.onUserClick(rank.sns_id);
                }
            }else  if(v.equals(attentionButton)){
                UserRankResult.UserRank rank=(UserRankResult.UserRank)v.getTag();
                if(rank!=null){
                    listener.onAttentionClick((AttentionButton)v,rank);
                }
            }
        }
    }

    public void setOnUserHandlerListener(OnUserRankItemListener listener) {
        this.listener = listener;
    }

    public interface OnUserRankItemListener {
        void onUserClick(long snsId);
        void onAttentionClick(AttentionButton attentionButton,UserRankResult.UserRank rank);
    }
}
