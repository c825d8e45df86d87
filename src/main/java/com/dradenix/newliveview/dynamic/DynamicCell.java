/*
 * Renders one picture post into a reusable list row and routes taps on that row to a host
 * callback. bindViewHolder fills the author header, post text, picture grid, city tab, praise and
 * comment counts, up to three comment previews and the delete and follow buttons, and stores the
 * context and praise views in fields. onClick, onItemClick, the hashtag span and
 * playPraiseAnimation then read those fields, so they only work after a bind. showAttentionButton
 * and hideDeleteButton only take effect on the next bind.
 */
package com.dradenix.newliveview.dynamic;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.http.snsforum.entity.DynamicComment;
import com.dradenix.http.snsforum.entity.IPicture;
import com.dradenix.http.snsforum.entity.PictureDynamic;
import com.dradenix.imageview.CertificateRoundImageView;
import com.dradenix.mjweather.ipc.utils.DateUtils;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.utils.GlobalUtils;
import com.dradenix.newliveview.base.view.AttentionButton;
import com.dradenix.newliveview.base.view.imagelayout.ImageLayoutView;
import com.dradenix.newliveview.dynamic.base.BaseCell;
import com.dradenix.newliveview.dynamic.base.CustomViewHolder;
import com.dradenix.newliveview.promotion.ui.PromotionActivity;
import com.dradenix.prelollipop.ActivityTransitionLauncher;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.drawable.MJStateDrawable;

import java.util.ArrayList;
import java.util.List;

public class DynamicCell extends BaseCell<PictureDynamic> implements View.OnClickListener, ImageLayoutView.OnItemClickListener, AttentionButton.AttentionButtonOnClickCallBack {

    /**
     * Receives every user action except picture preview and hashtag taps; while null, onClick does
     * nothing.
     */
    private CellClickCallBack callBack;
    /**
     * Only ever set to true by showAttentionButton; read during bind to decide whether the follow
     * button may appear.
     */
    private boolean isAttentionShown;
    /**
     * When true, bind hides the delete button and also skips wiring the look-more row and the root
     * row for clicks.
     */
    private boolean isDeleteHidden;
    /**
     * Captured on each bind so playPraiseAnimation and updatePraiseView can refresh the praise row
     * later; both do nothing while these are null.
     */
    private ImageView praiseIcon;
    private TextView praiseNumText;
    /**
     * Taken from the holder in bindViewHolder; the click handlers build intents with it, and
     * onItemClick casts it to Activity.
     */
    private Context context;
    /**
     * Sent as the label of the activity show and click events, which are only sent when this is
     * greater than zero, so a post at position 0 reports neither.
     */
    private int cellPosition;

    public DynamicCell(PictureDynamic data, CellClickCallBack callBack, int cellPosition) {
        super(data);
        this.callBack = callBack;
        this.cellPosition = cellPosition;
    }

    @Override
    public int getViewType() {
        // The view type this cell reports to its adapter; createViewHolder always inflates the
        // same post layout for it.
        return 1;
    }

    /**
     * Copies each image into a fresh Image for the preview screen, putting original_url into
     * picture_url so the viewer gets the full-size address, and stamping each copy with the author
     * nick (or a default derived from sns_id) and the watermark flag.
     */
    private ArrayList<PictureDynamic.Image> buildPictureList() {
        ArrayList<PictureDynamic.Image> data = new ArrayList<>();
        for (PictureDynamic.Image image : this.data.picture_list) {
            PictureDynamic.Image model = new PictureDynamic.Image();
            model.width = image.width;
            model.height = image.height;
            model.picture_id = image.picture_id;
            model.picture_url = image.original_url;
            model.nick = TextUtils.isEmpty(this.data.sns_nick) ? GlobalUtils.getDefaultNick(this.data.sns_id) : this.data.sns_nick;
            model.is_watermark_show = this.data.is_watermark_show;
            data.add(model);
        }
        return data;
    }

    @Override
    public CustomViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new CustomViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend_dynamic, parent, false));
    }

    @Override
    public void onItemClick(View view, ArrayList<IPicture> imageLists, ArrayList<Rect> imageSizes, float[] imageRatios, int position, boolean isPlayGif) {
        // Taps whose position falls outside the list of on-screen rects are ignored.
        if (position >= 0 && position < imageSizes.size()) {
            Intent intent = new Intent(context, PreViewImageActivity.class);
            Bundle bundle = new Bundle(5);
            ArrayList<PictureDynamic.Image> images = buildPictureList();
            bundle.putParcelableArrayList("extra_data_picture_list", images);
            bundle.putInt("extra_data_position", position);//当前图正在展示的图片
            intent.putExtras(bundle);
            // The launcher is given the tapped view, the tapped image URL, every image ratio and
            // every screen rect, so the preview can animate out of the grid cell that was tapped.
            ActivityTransitionLauncher launcher = ActivityTransitionLauncher.from((Activity) context);
            launcher.setSourceView(view);
            launcher.setImageUrl(imageLists.get(position).url());
            launcher.setRatioInfos(imageRatios);
            launcher.setMoveInfos(imageSizes, position);
            launcher.setLegacyMode();
            launcher.start(intent);
        }
    }

    @Override
    public void bindViewHolder(CustomViewHolder holder, int position) {
        // With no data the row is left showing whatever it last held.
        if (data == null) {
            return;
        }
        context = holder.getContext();
        CertificateRoundImageView civFace = (CertificateRoundImageView) holder.findView(R.id.face_default);
        civFace.setOnClickListener(this);
        ImageUtils.loadImage(holder.getContext(), data.face, civFace, R.drawable.default_user_face_male);
        //认证类型
        civFace.setCertificateType(data.offical_type);
        TextView tvNick = (TextView) holder.findView(R.id.tv_nick);
        tvNick.setOnClickListener(this);
        // A post with no nick and sns_id 0 is shown as the not-logged-in user; a post with only an
        // id gets a default nick derived from it.
        if (TextUtils.isEmpty(data.sns_nick) && data.sns_id == 0) {
            tvNick.setText(DeviceTool.getString(R.string.no_login_user));
        } else {
            tvNick.setText(TextUtils.isEmpty(data.sns_nick) ? GlobalUtils.getDefaultNick(data.sns_id) : data.sns_nick);
        }
        TextView tvTime = (TextView) holder.findView(R.id.tv_upload_time);
        // Local posts always show the "moment" string; server posts show a relative time only when
        // create_time is positive, and otherwise hide the time line.
        if (data.is_local == 1) { // 客户端本地数据
            tvTime.setText(R.string.moment);
            tvTime.setVisibility(View.VISIBLE);
        } else {
            if (data.create_time > 0) {
                tvTime.setText(DateUtils.formatTimeAgo(data.create_time));
                tvTime.setVisibility(View.VISIBLE);
            } else {
                tvTime.setText("");
                tvTime.setVisibility(View.GONE);
            }
        }
        TextView tvSign = (TextView) holder.findView(R.id.tv_sign);
        // An official title, when present, replaces the user's own sign.
        String sign = TextUtils.isEmpty(data.offical_title) ? data.sign : data.offical_title;
        tvSign.setText(sign);
        TextView tvUploadAddress = (TextView) holder.findView(R.id.tv_upload_address);
        // For local posts the address line, showing the check_dynamic string, takes the place of
        // the sign line.
        if (data.is_local == 1) {
            tvUploadAddress.setVisibility(View.VISIBLE);
            tvUploadAddress.setText(R.string.check_dynamic);
            tvSign.setVisibility(View.GONE);
        } else {
            tvUploadAddress.setVisibility(View.GONE);
            tvUploadAddress.setText("");
            tvSign.setVisibility(View.VISIBLE);
        }
        TextView tvDynamic = (TextView) holder.findView(R.id.tv_dynamic_content);
        if (TextUtils.isEmpty(data.group_message)) {
            tvDynamic.setVisibility(View.GONE);
        } else {
            tvDynamic.setVisibility(View.VISIBLE);
            // The search for '#' starts at index 1, so a leading '#' at index 0 is skipped and the
            // closing one is found; for "#Rain# now" index is 5 and the span covers 0 to 6, the
            // whole "#Rain#". The span always starts at 0, whatever text comes before that '#'.
            if (data.activity_id > 0) {
                int index = data.group_message.indexOf("#", 1);
                if (index != -1) {
                    SpannableString spanString = SpannableString.valueOf(data.group_message);
                    highNightTextClickAble clickableSpan = new highNightTextClickAble();
                    spanString.setSpan(clickableSpan, 0, index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#5295ED"));
                    spanString.setSpan(span, 0, index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvDynamic.setText(spanString);
                    // The show event is sent on every bind of a hashtag post, so rebinding the
                    // same row reports it again.
                    if (cellPosition > 0) {
                        EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_MOVES_ACTIVITY_SHOW, "" + cellPosition);
                    }
                } else {
                    tvDynamic.setText(data.group_message);
                }
            } else {
                tvDynamic.setText(data.group_message);
            }
            //设置点击方法
            tvDynamic.setMovementMethod(LinkMovementMethod.getInstance());
        }
        ImageLayoutView imgPic = (ImageLayoutView) holder.findView(R.id.image_layout_view);
        if (data.picture_list == null || data.picture_list.size() == 0) {
            imgPic.setVisibility(View.GONE);
        } else {
            imgPic.setVisibility(View.VISIBLE);
            imgPic.setPictures((List) data.picture_list);
        }
        // The listener is set even when the grid is hidden, so a reused row keeps working once
        // pictures appear.
        imgPic.setOnItemClickListener(this);
        LinearLayout tabLayout = (LinearLayout) holder.findView(R.id.ll_tabLayout);
        TextView tvTab1 = (TextView) holder.findView(R.id.tv_tab1);
        tvTab1.setVisibility(View.VISIBLE);
        // The city tab appears only when is_city_show is nonzero and city_name is not empty.
        if (data.is_city_show == 0) {
            tabLayout.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(data.city_name)) {
            tabLayout.setVisibility(View.GONE);
        } else {
            //显示地理位置 tab
            tvTab1.setText(data.city_name);
            tabLayout.setVisibility(View.VISIBLE);
        }
        RelativeLayout praiseAndCommentLayout = (RelativeLayout) holder.findView(R.id.praise_and_comment_layout);
        final LinearLayout ll_comment_container = (LinearLayout) holder.findView(R.id.ll_comment_container);
        LinearLayout ll_look_more = (LinearLayout) holder.findView(R.id.ll_look_more);
        TextView tv_look_more = (TextView) holder.findView(R.id.tv_look_more);
        final View line = holder.findView(R.id.line);
        View no_comment_divider = holder.findView(R.id.no_comment_divider);
        // Rows are reused, so these sections are made visible here and hidden again below where
        // the data calls for it.
        praiseAndCommentLayout.setVisibility(View.VISIBLE);
        ll_comment_container.setVisibility(View.VISIBLE);
        ll_look_more.setVisibility(View.VISIBLE);
        // The divider stands in for the tab row, so exactly one of the two is shown.
        if (tabLayout.getVisibility() == View.GONE) {
            no_comment_divider.setVisibility(View.VISIBLE);
        } else {
            no_comment_divider.setVisibility(View.GONE);
        }
        praiseIcon = (ImageView) holder.findView(R.id.iv_icon_praise);
        praiseNumText = (TextView) holder.findView(R.id.tv_praise_num);
        updatePraiseView();
        TextView tv_comment_num = (TextView) holder.findView(R.id.tv_comment_num);
        // A zero count shows the comment label string instead of "0".
        tv_comment_num.setText(data.comment_count == 0 ? DeviceTool
                .getString(R.string.dynamic_comment_num) : data.comment_count + "");

        TextView tv_delete_dynamic = (TextView) holder.findView(R.id.tv_delete_dynamic);
        tv_delete_dynamic.setOnClickListener(this);
        // Delete shows only when the logged-in account key matches the author's sns_id and
        // create_time is not -1; isDeleteHidden can still hide it further down.
        if (AccountProvider.getInstance().getAccountKey().equals(String.valueOf(data.sns_id)) && data.create_time != -1L) {
            //自己发布的动态可以删除
            tv_delete_dynamic.setVisibility(View.VISIBLE);
        } else {
            tv_delete_dynamic.setVisibility(View.GONE);
        }
        AttentionButton attentionButton = (AttentionButton) holder.findView(R.id.attention_btn);
        attentionButton.setFollowState(data.is_concern, data.is_followed);
        attentionButton.setOnClickListener(this);
        attentionButton.setAttentionButtonOnClickCallBack(this);
        // Follow is never offered on the viewer's own post, even when isAttentionShown is set.
        if (isAttentionShown && !AccountProvider.getInstance().getAccountKey().equals(String.valueOf(data.sns_id))) {
            attentionButton.setVisibility(View.VISIBLE);
        } else {
            attentionButton.setVisibility(View.GONE);
        }
        // Cleared first because the container belongs to a reused row; skipping this would stack
        // old comment previews above the new ones.
        ll_comment_container.removeAllViews();
        if (data.comment_list != null && data.comment_list.size() != 0) {
            ll_comment_container.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // At most the first three comments are previewed.
            int count = data.comment_list.size() > 3 ? 3 : data.comment_list.size();
            for (int i = 0; i < count; i++) {
                DynamicComment comment = data.comment_list.get(i);
                // The default nick is written back into the comment object itself, so later binds
                // and the reply screen see the same name.
                if (TextUtils.isEmpty(comment.nick)) {
                    comment.nick = GlobalUtils.getDefaultNick(comment.sns_id);
                }
                TextView textView = new TextView(holder.getContext());
                // Preview views have no id, so their taps fall into the last branch of onClick,
                // which reads the DynamicComment stored as the tag.
                textView.setOnClickListener(this);
                textView.setTextColor(DeviceTool.getColor(R.color.c_323232));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                textView.setLayoutParams(params);
                textView.setTag(comment);
                final SpannableString spanString = SpannableString.valueOf(comment.nick + ": " + comment.comment);
                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#586C94"));
                // The colour covers the nick and the following colon: for nick "Ann" the text is
                // "Ann: hi" and the span runs from 0 to 4, covering "Ann:".
                spanString.setSpan(span, 0, TextUtils.isEmpty(comment.nick) ? 1 : (1 + comment.nick.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(spanString);
                ll_comment_container.addView(textView);
            }
        } else {
            line.setVisibility(View.GONE);
            ll_comment_container.setVisibility(View.GONE);
        }
        // The bottom margin is 3dp when the look-more row follows the previews (three or more
        // listed and over three in total) and 15dp otherwise; when comment_list is null the margin
        // is not touched.
        LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) ll_comment_container.getLayoutParams();
        if (data.comment_list != null) {
            if (data.comment_list.size() >= 3 && data.comment_count > 3) {
                if (mParams != null) {
                    mParams.bottomMargin = DeviceTool.dpToPx(3);
                }
            } else {
                if (mParams != null) {
                    mParams.bottomMargin = DeviceTool.dpToPx(15);
                }
            }
        }
        // Look-more needs at least three listed comments and a total above three; its text shows
        // the total count.
        if (data.comment_list == null || data.comment_list.size() < 3 || data.comment_count <= 3) {
            ll_look_more.setVisibility(View.GONE);
        } else {
            ll_look_more.setVisibility(View.VISIBLE);
            tv_look_more.setText(DeviceTool.getStringFormatted(R.string.look_all_comment, data.comment_count));
        }
        holder.findView(R.id.ll_praise_layout).setOnClickListener(this);
        holder.findView(R.id.ll_comment_layout).setOnClickListener(this);
        // In delete-hidden mode the root row and look-more row get no listener or tag from this
        // cell, so tapping them does nothing here.
        if (isDeleteHidden) {
            tv_delete_dynamic.setVisibility(View.GONE);
        } else {
            holder.findView(R.id.ll_look_more).setOnClickListener(this);
            holder.findView(R.id.ll_root).setTag(data);
            holder.findView(R.id.ll_root).setBackgroundDrawable(new MJStateDrawable(R.color.white));
            holder.findView(R.id.ll_root).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Returns early whenever Utils.canClick() reports false, before any branch runs.
        if (!Utils.canClick()) {
            return;
        }

        final int viewId = v.getId();
        if (callBack == null) {
            return;
        }
        if ((viewId == R.id.face_default) || (viewId == R.id.tv_nick)) {
            callBack.onUserClick(data.sns_id);
        } else if (viewId == R.id.ll_praise_layout) {
            // There is no un-praise: an already praised post only shows a toast.
            if (data.is_praised) {
                ToastTool.showStringRes(R.string.click_praised);
            } else {
                callBack.onPraiseClick(DynamicCell.this);
            }
        } else if (viewId == R.id.ll_comment_layout) {
            // A comment with id -1 and the post's dynamic_id is passed on, and the tapped view
            // carries the post as its tag, for the host to read.
            DynamicComment comment = new DynamicComment();
            comment.dynamic_id = data.dynamic_id;
            comment.id = -1;
            v.setTag(data);
            callBack.onCommentClick(v, comment);
        } else if (viewId == R.id.ll_look_more) {
            // Look-more and the root row both open the comment screen for this post, with no
            // comment id.
            Intent intent = new Intent(context, DynamicCommentActivity.class);
            intent.putExtra("dynamic", data);
            callBack.launchIntent(intent);
        } else if (viewId == R.id.ll_root) {
            Intent intent = new Intent(context, DynamicCommentActivity.class);
            intent.putExtra("dynamic", data);
            callBack.launchIntent(intent);
        } else if (viewId == R.id.tv_delete_dynamic) {
            callBack.onDeleteClick(DynamicCell.this);
        } else if (viewId == R.id.attention_btn) {
            AttentionButton button = (AttentionButton) v;
            // Follow or unfollow is chosen from is_concern; the button reports the result through
            // onAttentionStateChanged, which updates is_concern. The event label is "1" for follow
            // and "2" for unfollow.
            if (AccountProvider.getInstance().isLoggedIn()) {
                if (!data.is_concern) {
                    //未关注，则添加关注
                    button.addAttention(String.valueOf(data.sns_id), data.is_followed, 0);
                    EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_MOVES_ATTENTION, "1");
                } else {
                    //取消关注
                    button.cancelAttention(String.valueOf(data.sns_id), data.is_followed, 0);
                    EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_MOVES_ATTENTION, "2");
                }
            } else {
                if (callBack != null) {
                    callBack.onLoginRequired();
                }
            }
        } else {//评论回复
            // Reached by the comment preview views; the comment screen opens with that comment's
            // id so the user can reply to it.
            DynamicComment comment = (DynamicComment) v.getTag();
            Intent intent = new Intent(context, DynamicCommentActivity.class);
            intent.putExtra("dynamic", data);
            intent.putExtra("comment_id", comment.getCommentId());
            callBack.launchIntent(intent);
        }
    }

    @Override
    public void onAttentionStateChanged(boolean isAttention, int position) {
        // Only updates the model flag; position is unused and the button redraws itself.
        if (isAttention) {
            data.is_concern = true;
        } else {
            data.is_concern = false;
        }
    }

    /**
     * Neither flag can be reset once set, so a cell keeps the mode for its lifetime.
     */
    public void showAttentionButton() {
        this.isAttentionShown = true;
    }

    public void hideDeleteButton() {
        this.isDeleteHidden = true;
    }

    /**
     * Refreshes the praise row from the current data first, then scales the icon 1.0 to 1.3 to
     * 0.86 and back to 1.0 over 600 ms.
     */
    public void playPraiseAnimation() {
        if (praiseIcon != null) {
            updatePraiseView();
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 1.3f, 0.86f, 1.0f);
            valueAnimator.setDuration(600L);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animatedValue = (Float) animation.getAnimatedValue();
                    praiseIcon.setScaleX(animatedValue);
                    praiseIcon.setScaleY(animatedValue);
                }
            });
            valueAnimator.start();
        }
    }

    private void updatePraiseView() {
        if ((data != null) && (praiseIcon != null) && (praiseNumText != null)) {
            if (data.is_praised) {
                praiseIcon.setImageResource(R.drawable.praise_pressed);
            } else {
                praiseIcon.setImageResource(R.drawable.no_praise);
            }
            // A zero praise count shows the praise label string instead of "0"; the text turns red
            // when praised and grey otherwise.
            praiseNumText.setText((data.praise_number == 0) ? DeviceTool.getString(R.string.dynameic_praise) : data.praise_number + "");
            if (data.is_praised) {
                praiseNumText.setTextColor(DeviceTool.getColor(R.color.c_ff5c5c));
            } else {
                praiseNumText.setTextColor(DeviceTool.getColor(R.color.c_999999));
            }
        }
    }

    /**
     * Implemented by the host list, which performs the network actions and screen launches that
     * this cell only requests.
     */
    public interface CellClickCallBack {
        void onUserClick(long uid);

        void onCommentClick(View view, DynamicComment comment);

        void onPraiseClick(DynamicCell data);

        void onDeleteClick(DynamicCell dynamicCell);

        void launchIntent(Intent intent);

        void onLoginRequired();
    }

    /**
     * Tapping the hashtag opens the promotion screen for data.activity_id directly through
     * context, not through the callback, and sends a click event when cellPosition is above zero.
     * The link colour comes from the separate ForegroundColorSpan, and updateDrawState turns off
     * the default underline.
     */
    class highNightTextClickAble extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(context, PromotionActivity.class);
            intent.putExtra("extra_data_activity_id", data.activity_id);
            context.startActivity(intent);
            if (cellPosition > 0) {
                EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_MOVES_ACTIVITY_CLICK, "" + cellPosition);
            }

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            //取消下划线
            ds.setUnderlineText(false);
        }
    }
}
