/*
 * Shows one picture of a subject with its description, location and praise control, and handles
 * taps on the picture and on praise. Binding derives a display size from the screen width and
 * loads the image through Picasso with a watermark. It stores that size so getResizedUrl can build
 * the key passed to the detail transition. A picture tap opens the detail screen with a thumb list
 * built from the copied picture list. A praise tap asks for login, shows a tip if already praised,
 * or sends one request at a time, guarded by isPraising.
 */
package com.dradenix.newliveview.subject.cell;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.bus.Bus;
import com.dradenix.credit.CreditTaskHelper;
import com.dradenix.credit.CreditTaskType;
import com.dradenix.http.snsforum.ClickPraiseRequest;
import com.dradenix.http.snsforum.entity.ClickPraiseResult;
import com.dradenix.http.snsforum.entity.SubjectDetailResult;
import com.dradenix.http.snsforum.entity.ThumbPictureItem;
import com.dradenix.mjweather.ipc.view.WaterFallPraiseView;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.category.PraiseEvent;
import com.dradenix.newliveview.detail.PictureDetailActivity;
import com.dradenix.newliveview.dynamic.base.BaseCell;
import com.dradenix.newliveview.dynamic.base.CustomViewHolder;
import com.dradenix.newliveview.subject.ui.SubjectActivity;
import com.dradenix.prelollipop.ActivityTransitionLauncher;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

public class DetailPictureCell extends BaseCell<SubjectDetailResult.SubjectPicture> implements View.OnClickListener {
    /**
     * A copy of the caller's list, so later changes to that list do not affect the thumb list or
     * the index lookup.
     */
    private List<SubjectDetailResult.SubjectPicture> pictures = new ArrayList<SubjectDetailResult.SubjectPicture>();
    /**
     * True while a praise request is in flight; both callbacks clear it.
     */
    private boolean isPraising = false;
    /**
     * Set by bindViewHolder; getResizedUrl reads these, so it gives a meaningful size only after a
     * bind.
     */
    private int resizeWidth;
    private int resizeHeight;
    private SubjectDetailResult.SubjectDetail subjectDetail;

    public DetailPictureCell(SubjectDetailResult.SubjectPicture subjectPicture, SubjectDetailResult.SubjectDetail subjectDetail, List<SubjectDetailResult.SubjectPicture> pictures) {
        super(subjectPicture);
        this.subjectDetail = subjectDetail;
        this.pictures.addAll(pictures);
    }

    // Key of the resized, center-cropped picture, shared with the detail transition
    private String getResizedUrl() {
        StringBuilder builder = new StringBuilder(data.picture_url);

        // For a 990x660 size the result is the picture url followed by
        // "\nresize:990x660\ncenterCrop\n".
        return builder.append("\nresize:")
                .append(resizeWidth)
                .append("x")
                .append(resizeHeight)
                .append("\ncenterCrop\n")
                .toString();
    }

    /**
     * Builds one entry per picture in list order. The picture of this cell, matched by id, gets
     * the resized key as its url; the others keep their plain urls, and all widths and heights are
     * copied unchanged.
     */
    private ArrayList<ThumbPictureItem> buildThumbList() {
        ArrayList<ThumbPictureItem> list = new ArrayList<>();
        for (SubjectDetailResult.SubjectPicture temp : pictures) {
            ThumbPictureItem pictureItem = new ThumbPictureItem();
            pictureItem.id = temp.picture_id;
            if (data.picture_id == temp.picture_id) {
                pictureItem.url = getResizedUrl();
            } else {
                pictureItem.url = temp.picture_url;
            }

            pictureItem.width = temp.picture_width;
            pictureItem.height = temp.picture_height;

            list.add(pictureItem);
        }

        return list;
    }

    private Transformation createWatermarkTransformation() {
        final String userName;

        // An empty nick falls back to a fixed prefix followed by the sns_id.
        if (TextUtils.isEmpty(data.nick)) {
            userName = "\u58a8\u53cb" + data.sns_id;
        } else {
            userName = data.nick;
        }

        return new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                Bitmap newBitmap = ImageUtils.drawWatermark(
                        source,
                        DeviceTool.getBitmap(R.drawable.water_mark_moji_logo_v1),
                        userName
                );

                // If drawing the watermark fails, the source is returned untouched. Otherwise it
                // is recycled, as Picasso requires when a transformation returns a new bitmap.
                if (newBitmap == null) {
                    return source;
                }
                source.recycle();

                return newBitmap;
            }

            @Override
            public String key() {
                return "";
            }
        };
    }

    @Override
    public CustomViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new CustomViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_subject_detail_picture, parent, false));
    }

    @Override
    public void bindViewHolder(CustomViewHolder holder, int viewType) {
        Context context = holder.getContext();
        View rl_picture_layout = holder.findView(R.id.rl_picture_layout);
        ImageView picture = (ImageView) holder.findView(R.id.iv_picture);
        WaterFallPraiseView praiseView = (WaterFallPraiseView) holder.findView(R.id.view_praise);
        TextView contentTV = (TextView) holder.findView(R.id.tv_description);
        TextView tv_location = (TextView) holder.findView(R.id.tv_location);
        // Screen width minus 15 dp on each side; at 3x density a 1080 px screen gives 1080 - 45*2
        // = 990.
        resizeWidth = DeviceTool.getPortraitWidth() - DeviceTool
                .dpToPx(15.0f) * 2;
        resizeHeight = resizeWidth;
        // Keeps the picture's aspect ratio, with a square when the width is 0: a 1200x800 picture
        // gives 990*800/1200 = 660.
        if (data.picture_width != 0) {
            resizeHeight = resizeWidth * data.picture_height / data.picture_width;
        }
        // Edits the existing params in place; the cast requires the parent to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl_picture_layout.getLayoutParams();
        params.width = resizeWidth;
        params.height = resizeHeight;

        // The same default drawable is used for an empty url, for the placeholder and for load
        // errors.
        int defaultDrawableId = ImageUtils.getDefaultDrawableRes();
        if (TextUtils.isEmpty(data.picture_url)) {
            picture.setImageResource(defaultDrawableId);
        } else {
            RequestCreator creator = Picasso.with(context).load(data.picture_url);
            creator.resize(resizeWidth, resizeHeight);
            creator.centerCrop();
            creator.config(Bitmap.Config.RGB_565);
            creator.error(defaultDrawableId);
            creator.placeholder(defaultDrawableId);
            creator.transform(createWatermarkTransformation());
            creator.into(picture);
        }

        if (TextUtils.isEmpty(data.picture_description)) {
            contentTV.setVisibility(View.GONE);
        } else {
            contentTV.setText(data.picture_description);
            contentTV.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(data.location)) {
            tv_location.setVisibility(View.GONE);
        } else {
            tv_location.setText(data.location);
            tv_location.setVisibility(View.VISIBLE);
        }

        praiseView.setPraised(data.is_praise);
        praiseView.setPraiseNum(data.praise_num);
        // The cell is the listener for both views, and onClick dispatches by view id.
        praiseView.setOnClickListener(this);
        picture.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Taps are dropped whenever Utils.isFastClick() returns false.
        if (!Utils.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.iv_picture) {
            Context context = v.getContext();
            Intent intent = new Intent(context, PictureDetailActivity.class);
            Bundle bundle = new Bundle(5);
            bundle.putParcelableArrayList("extra_data_thumb_picture_list", buildThumbList());
            // Position of this picture in the copied list, or -1 if it is not there.
            bundle.putInt("extra_data_target_position", pictures.indexOf(data));
            intent.putExtras(bundle);
            // Uses the size from the last bind, matching the key given to the tapped picture in
            // the thumb list.
            String picUrl = getResizedUrl();
            // The tapped view's context must be an Activity for the transition launcher.
            ActivityTransitionLauncher launcher = ActivityTransitionLauncher.from((Activity) context);
            launcher.setSourceView(v);
            launcher.setImageUrl(picUrl);
            launcher.setLegacyMode();
            launcher.start(intent);
            if (subjectDetail != null) {
                EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_SUBJECT_CLICK, subjectDetail.id + "");
            }

        } else if (id == R.id.view_praise) {
            if (AccountProvider.getInstance().isLoggedIn()) {

                WaterFallPraiseView praiseView = (WaterFallPraiseView) v;
                boolean isPresentlyPraised = praiseView.isPraised();

                // An already praised picture only shows a tip; no request is sent.
                if (isPresentlyPraised) {
                    praiseView.showAlreadyPraisedTip();
                } else {
                    praise(praiseView);
                }
            } else {
                // Login is started from the hosting SubjectActivity with request code 101, and the
                // login-entrance event is logged.
                AccountProvider.getInstance().startLoginActivityForResult((SubjectActivity) v.getContext(), 101);
                EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_LOGIN_ENTRANCE_SHOW, "2");

            }

        }

    }

    /**
     * Returns early when a request is pending, data is null or there is no network, so at most one
     * request is in flight per cell.
     */
    private void praise(final WaterFallPraiseView praiseView) {
        if (isPraising) {
            return;
        }

        if (data == null) {
            return;
        }

        if (!DeviceTool.isNetworkAvailable()) {
            ToastTool.showStringRes(R.string.no_net_work);
            return;
        }

        isPraising = true;

        new ClickPraiseRequest(data.picture_id, 0L).execute(new MJBaseHttpCallback<ClickPraiseResult>() {
            @Override
            protected void onSuccess(ClickPraiseResult entity) {
                isPraising = false;
                // On an OK result the local data is marked praised so a rebind shows it, and the
                // server's count replaces the shown one. The picture id is then posted on the bus
                // and the daily praise credit task is completed.
                if (entity.OK()) {
                    DetailPictureCell.this.data.is_praise = true;
                    praiseView.playPraiseAnimation();
                    praiseView.setPraiseNum(entity.praise_num);

                    Bus.getInstance().post(new PraiseEvent(DetailPictureCell.this.data.picture_id));
                    CreditTaskHelper.completeTaskWithFlag(praiseView.getContext(), CreditTaskType.DAILY_PRAISE, null, false);
                    // subjectDetail may be null, as on the click path.
                    if (subjectDetail != null) {
                        EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_SUBJECT_PIC_PRAISE, subjectDetail.id + "");
                    }

                } else {
                    ToastTool.showMessage(entity.getDesc());
                    // Passing null makes onFailed only clear isPraising, since the server's
                    // message was already shown.
                    onFailed(null);
                }
            }

            @Override
            protected void onFailed(MJException e) {
                isPraising = false;
                if (e == null) {
                    return;
                }
                // Shows a network error when the connection is down; otherwise it shows the
                // exception's own message.
                if (!DeviceTool.isNetworkAvailable()) {
                    ToastTool.showStringRes(R.string.network_exception);
                } else {
                    ToastTool.showMessage(e.getMessage());
                }
            }
        });


    }

    @Override
    public int getViewType() {
        return 2;
    }
}
