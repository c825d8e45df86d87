/*
 * Binds a single user entry from a DynamicBean into a row with avatar, nickname, remark and follow
 * button, using the same view ids and styling as the rows of RecommendUserAdapter. Instead of
 * setting listeners on each bind, the holder registers itself once as click listener and keeps the
 * data that clicks need in view tags: the sns id on the avatar and the whole bean on the follow
 * button. onClick reads those tags back and calls openPersonalDetail or addAttention.
 */
package com.dradenix.user.frienddynamic.forum.holderView;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dradenix.http.ugc.bean.DynamicBean;
import com.dradenix.imageview.RoundCornerImageView;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.user.R;
import com.dradenix.user.frienddynamic.forum.ForumDynamicFragment;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class RecommendUserHolder extends BaseViewHolder<DynamicBean> {
    private RoundCornerImageView avatarView;
    private TextView nameView;
    private TextView markView;
    private TextView attentionView;//关注按钮

    public RecommendUserHolder(View itemView, ForumDynamicFragment fragment) {
        super(itemView);
        this.fragment = fragment;
    }

    @Override
    protected void initViews() {
        super.initViews();
        avatarView = (RoundCornerImageView) itemView.findViewById(R.id.riv_item_face);
        nameView = (TextView) itemView.findViewById(R.id.tv_user_name);
        markView = (TextView) itemView.findViewById(R.id.tv_mark);
        attentionView = (TextView) itemView.findViewById(R.id.tv_add_attention);

        // Registered once here; the user a click refers to comes from the tags bindData sets, so
        // rebinding needs no new listeners.
        avatarView.setOnClickListener(this);
        attentionView.setOnClickListener(this);
    }

    /**
     * Same slash wrapping as the adapter's formatRemark: abc becomes /abc/, empty or null becomes
     * an empty string.
     */
    public String formatRemark(String remark) {
        if (TextUtils.isEmpty(remark)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("/").append(remark).append("/");
        return sb.toString();
    }

    public void bindData(DynamicBean userBean) {
        super.bindItem(userBean);
        // A null bean updates nothing, so views and tags keep whatever the previous bind left.
        if (userBean != null) {

            // An empty face URL shows the default image directly; otherwise Picasso loads it with
            // the default face as placeholder, cropped to fill the view.
            if (!TextUtils.isEmpty(userBean.face)) {
                if (!TextUtils.isEmpty(userBean.face)) {
                    RequestCreator create = Picasso.with(itemView.getContext()).load(userBean.face);
                    create.placeholder(R.drawable.default_user_face_male);
                    create.fit();
                    create.centerCrop();
                    create.into(avatarView);
                } else {
                    RequestCreator create = Picasso.with(itemView.getContext()).load(R.drawable.default_user_face_male);
                    create.fit();
                    create.centerCrop();
                    create.into(avatarView);
                }
            } else {
                avatarView.setImageResource(R.drawable.default_user_face_male);
            }
            // onClick casts this tag back to String before passing it to openPersonalDetail.
            avatarView.setTag(userBean.getSnsId());
            nameView.setText(userBean.nick);
            markView.setText(formatRemark(userBean.remark));

            if (userBean.is_following) {
                attentionView.setBackgroundResource(R.drawable.rectangle_white);
                attentionView.setText(R.string.added_attention);
                attentionView.setTextColor(DeviceTool.getColorById(R.color.recomend_text_color_50));
            } else {
                attentionView.setBackgroundResource(R.drawable.rectangle_blue);
                attentionView.setText(R.string.follow_add);
                attentionView.setTextColor(DeviceTool.getColorById(R.color.white));
            }
            // The whole bean is stored so onClick can read both the id and the current following
            // flag at click time.
            attentionView.setTag(userBean);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == avatarView) {
            openPersonalDetail((String) v.getTag());
        } else if (v == attentionView) {
            // The tag is null until a non-null bean has been bound, which the check below covers.
            DynamicBean user = (DynamicBean) v.getTag();
            if (user != null) {
                //点击关注
                EventManager.getInstance().onEvent(EVENT_TAG.ME_FRIENDS_FOCUS_CLICK, "2");
                addAttention(user.getSnsId(), user.is_following);
            }
        }
    }
}
