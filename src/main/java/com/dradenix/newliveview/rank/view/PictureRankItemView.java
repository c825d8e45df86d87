/*
 * Shows one entry of the picture ranking: avatar, nickname, a title or signature line, a follow
 * button and a fixed grid of pictures. init inflates the layout and registers this view as the
 * click handler for the picture grid, the avatar and the follow button. bindData then stores the
 * Rank as the tag of the avatar and the follow button, and onClick reads that tag back to tell the
 * CustomClickListener which entry was tapped. A tapped picture is turned into ThumbPictureItem
 * copies before it is passed on.
 */
package com.dradenix.newliveview.rank.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.http.snsforum.entity.IPicture;
import com.dradenix.http.snsforum.entity.Rank;
import com.dradenix.http.snsforum.entity.ThumbPictureItem;
import com.dradenix.imageview.CertificateRoundImageView;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.utils.GlobalUtils;
import com.dradenix.newliveview.base.view.AttentionButton;
import com.dradenix.newliveview.base.view.LevelView;
import com.dradenix.newliveview.base.view.imagelayout.ImageLayoutFixedView;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;
import com.dradenix.tool.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片排行
 *
 */
public class PictureRankItemView extends LinearLayout implements ImageLayoutFixedView.OnItemClickListener, View.OnClickListener {
    private ImageLayoutFixedView imageLayout;
    private LevelView levelView;
    private CertificateRoundImageView faceView;
    private TextView nameView;
    private TextView officialView;
    private AttentionButton attentionButton;
    private View spaceView;
    private Context context;
    private int faceWidth;
    private CustomClickListener clickListener;


    public PictureRankItemView(Context context) {
        super(context);
        init(context);
    }


    /**
     * Copies id, url, width and height of each picture into a new ThumbPictureItem, keeping list
     * order; an empty list gives an empty result.
     */
    private ArrayList<ThumbPictureItem> toThumbItems(ArrayList<IPicture> list) {
        ArrayList<ThumbPictureItem> thumbItems = new ArrayList<>();
        for (IPicture picture : list) {
            ThumbPictureItem item = new ThumbPictureItem();
            item.id = picture.id();
            item.url = picture.url();
            item.width = picture.width();
            item.height = picture.height();
            thumbItems.add(item);
        }
        return thumbItems;
    }

    private void init(Context context) {
        this.context = context;
        inflate(context, R.layout.view_rank_picture, this);
        levelView = (LevelView) this.findViewById(R.id.v_level);
        faceView = (CertificateRoundImageView) this.findViewById(R.id.riv_face);
        nameView = (TextView) findViewById(R.id.tv_name);
        officialView = (TextView) this.findViewById(R.id.tv_official);
        attentionButton = (AttentionButton) this.findViewById(R.id.v_attention);
        imageLayout = (ImageLayoutFixedView) this.findViewById(R.id.ilv);
        spaceView = findViewById(R.id.v_space);
        faceWidth = DeviceTool.getResources().getDimensionPixelOffset(R.dimen.rank_new_person_face_width);
        imageLayout.setOnItemClickListener(this);
        faceView.setOnClickListener(this);
        attentionButton.setOnClickListener(this);
    }

    public void bindData(Rank rank) {
        // This list never shows the level badge, so it is removed from the layout on every bind.
        levelView.setVisibility(GONE);
        String name = rank.nick;
        String displayName = TextUtils.isEmpty(name) ? GlobalUtils.defaultNickName(rank.sns_id) : name;
        nameView.setText(displayName);
        // 优先显示官方称号，没有的话，显示个性签名
        if (TextUtils.isEmpty(rank.offical_title)) {
            officialView.setText(rank.sign);
        } else {
            officialView.setText(rank.offical_title);
        }

        List pictures = rank.picture_list;
        imageLayout.setPictures(pictures);

        // onClick reads the Rank back from this tag, so the tag has to be set before the avatar
        // can be tapped.
        faceView.setTag(rank);
        // When the ranked user's sns_id, as a string, equals the current account key, the entry is
        // the user's own and gets no follow button.
        if (!TextUtils.isEmpty(String.valueOf(rank.sns_id)) && String.valueOf(rank.sns_id).equals(AccountProvider.getInstance().getAccountKey())) {
            // INVISIBLE rather than GONE keeps the button's space, so rows stay aligned whether or
            // not the button shows.
            attentionButton.setVisibility(View.INVISIBLE);
        } else {
            attentionButton.setVisibility(View.VISIBLE);
            attentionButton.setTag(rank);
            attentionButton.setFollowState(rank.is_concern,rank.is_followed);
        }
        ImageUtils.loadImage(context, rank.face, faceView, faceWidth, faceWidth, R.drawable.default_user_face_male);
        faceView.setCertificateType(rank.offical_type);
    }


    @Override
    public void onItemClick(View v, ArrayList<IPicture> pictures, ArrayList<Rect> locations, int id, boolean isFullScreen) {
        // Only the tapped id and the converted pictures reach the listener; the view, the
        // on-screen rectangles and the full-screen flag are not passed on.
        ArrayList<ThumbPictureItem> thumbItems = toThumbItems(pictures);
        if (clickListener != null) {
            clickListener.onPictureClick(id, thumbItems);
        }
    }

    public void setSpaceVisible(boolean isVisible) {
        // GONE removes the spacer from the layout entirely, so hiding it also removes its height.
        spaceView.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setEmphasis(boolean b) {
    }




    @Override
    public void onClick(View v) {
        // The tap is dropped unless Utils.isFastClick() returns true; this check runs before the
        // listener null check.
        if (!Utils.isFastClick()) {
            return;
        }
        int id = v.getId();
        // Taps are told apart by view id. Both branches cast the view's tag to Rank, which
        // bindData must have set.
        if (id == R.id.riv_face) {
            Rank rank = (Rank) v.getTag();
            if (clickListener != null) {
                clickListener.onFaceClick(rank);
            }
        } else if (id == R.id.v_attention) {
            Rank rank = (Rank) v.getTag();
            AttentionButton button = (AttentionButton) v;
            if (clickListener != null) {
                clickListener.onAttentionClick(button, rank);
            }
        }
    }

    public PictureRankItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PictureRankItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    public void setCustomClickListener(CustomClickListener listener) {
        this.clickListener = listener;
    }


    public interface CustomClickListener {
        //点击关注
        void onAttentionClick(AttentionButton attentionButton, Rank rank);

        //点击图片
        void onPictureClick(int position, ArrayList<ThumbPictureItem> thumbItems);
        //点击头像
        void onFaceClick(Rank rank);

    }
}
