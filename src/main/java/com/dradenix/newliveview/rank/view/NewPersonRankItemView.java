/*
 * Shows one row of the new-person ranking, filled from a RankNew by bindData: a level badge, a
 * round avatar with a certificate mark, a nickname and a bold value. Every constructor runs init,
 * which inflates the layout and finds the child views, so bindData works only on a constructed
 * view. Taps on the avatar and on the whole row go to a CustomClickListener. That listener is read
 * at tap time, so it may be set before or after binding.
 */
package com.dradenix.newliveview.rank.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.http.snsforum.entity.RankNew;
import com.dradenix.imageview.CertificateRoundImageView;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.utils.GlobalUtils;
import com.dradenix.newliveview.base.view.LevelView;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;

/**
 * 新人排行
 *
 */
public class NewPersonRankItemView extends RelativeLayout {

    private LevelView levelView;
    private CertificateRoundImageView faceView;
    private TextView nameView;
    private TextView valueView;
    /**
     * Avatar size in pixels, read from a dimension resource and used as both width and height when
     * the face image is loaded.
     */
    private int faceWidth;
    private Context context;
    private CustomClickListener clickListener;


    public NewPersonRankItemView(Context context) {
        super(context);
        init(context);
    }


    private void init(Context context) {
        this.context = context;
        inflate(context, R.layout.view_rank_new_person, this);
        setClickable(true);
        setBackgroundResource(R.drawable.base_item_click_black_effect_selector);
        levelView = (LevelView) this.findViewById(R.id.v_level);
        faceView = (CertificateRoundImageView) this.findViewById(R.id.riv_face);
        nameView = (TextView) findViewById(R.id.tv_name);
        valueView = (TextView) findViewById(R.id.tv_value);
        valueView.getPaint().setFakeBoldText(true);
        faceWidth = DeviceTool.getResources().getDimensionPixelOffset(R.dimen.rank_new_person_face_width);
    }

    public void bindData(final RankNew rank) {
        levelView.setLevel(rank.rank);

        final String name = rank.nick;
        // A null or empty nickname falls back to the default name that GlobalUtils builds from
        // sns_id.
        String displayName = TextUtils.isEmpty(name) ? GlobalUtils.defaultNickName(rank.sns_id) : name;
        nameView.setText(displayName);
        // Appending "" yields a String, so the CharSequence overload of setText is used even for a
        // numeric value, which the int overload would treat as a resource id.
        valueView.setText(rank.contri + "");
        ImageUtils.loadImage(context, rank.face, faceView, faceWidth, faceWidth, R.drawable.default_user_face_male);
        faceView.setCertificateType(rank.offical_type);
        // Each bind installs fresh listeners that capture this rank and replace the earlier ones,
        // so a reused view reports the sns_id of the last bound rank.
        faceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onFaceClick(context, rank.sns_id);
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick();
                }
            }
        });
    }


    public NewPersonRankItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NewPersonRankItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setCustomClickListener(CustomClickListener listener) {
        this.clickListener = listener;
    }

    public interface CustomClickListener {
        void onItemClick();

        void onFaceClick(Context context, long snsId);
    }
}
