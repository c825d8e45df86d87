/*
 * Shows today's heat-stroke level detail for the group picked on the main screen, and lets the
 * user share it as an image or open the subscription screens. onCreate reads static state left on
 * SunStrokeMainActivity (type, the level for that type, draft text and the grade description map)
 * to fill the text, icon and background, then writes today's date. The share action draws a title
 * band above a snapshot of the on-screen layout, writes the result to a fixed file on an IO thread
 * and reports the outcome to the share manager. The activity is also the presenter's callback, and
 * only the subscription result leads anywhere.
 */
package com.dradenix.mjsunstroke;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.dradenix.base.MJActivity;
import com.dradenix.http.sunstroke.bean.SunstrokeArticleBean;
import com.dradenix.http.sunstroke.bean.SunstrokeMainBean;
import com.dradenix.http.sunstroke.bean.SunstrokeSubscribeBean;
import com.dradenix.mjsunstroke.presenter.SunstrokeMainPresenter;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.share.MJThirdShareManager;
import com.dradenix.share.ShareImageManager;
import com.dradenix.share.entity.ShareChannelType;
import com.dradenix.share.entity.ShareContentConfig;
import com.dradenix.share.entity.ShareContentType;
import com.dradenix.share.entity.ShareFromType;
import com.dradenix.share.image.ShareImageControl;
import com.dradenix.share.listener.ShareListener;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.MJThreadManager;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.wrapper.MJRunnable;

import java.io.File;
import java.util.Calendar;

public class SunStrokeTodayDetailActivity extends MJActivity implements ShareListener, SunstrokeMainPresenter.MainCallback {
    private MJTitleBar titleBar;
    /**
     * Content area captured into the share image; its current width and height set the size of the
     * share bitmap.
     */
    private FrameLayout shareLayout;
    private ProcessPrefer prefer;
    private SunstrokeMainPresenter presenter;

    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_detail);
        // The show event carries the current type as text, e.g. "2" for the outdoor work group.
        EventManager.getInstance().onEvent(EVENT_TAG.HOT1_TODAYDETAIL_SHOW, SunStrokeMainActivity.type + "");
        titleBar = findViewById(R.id.today_detail_title_bar);
        // The title is the type name followed by the fixed title suffix string.
        String typeText = SunStrokeHelper.getTypeName(SunStrokeMainActivity.type);
        typeText += getString(R.string.today_detail_title);
        titleBar.setTitleText(typeText);
        shareLayout = findViewById(R.id.share_layout);
        titleBar.addAction(new MJTitleBar.ActionIcon(R.drawable.share_black) {
            @Override
            public void onClick(View v) {
                shareImage();
            }
        });
        prefer = new ProcessPrefer();
        presenter = new SunstrokeMainPresenter(this);

        //加入自定义播报按钮
        TextView addSubscribe = findViewById(R.id.today_detail_add_subscribe);
        // Non-VIP users go straight to the list screen with no data; VIP users first load their
        // subscriptions, and the result arrives in onGetSubscribesSuccess.
        addSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventManager.getInstance().onEvent(EVENT_TAG.HOT1_VIP_CLICK, "1");
                if (!prefer.isVip()) {
                    Intent intent = new Intent(SunStrokeTodayDetailActivity.this, SubscribeListActivity.class);
                    startActivity(intent);
                } else {
                    presenter.loadSubscribes();
                }
            }
        });

        //详细页面文案渲染
        RelativeLayout textLayout = findViewById(R.id.text_layout);
        TextView tvGrade = findViewById(R.id.today_level_text);
        TextView tvDraft = findViewById(R.id.today_level_warn_des);
        TextView tvDate = findViewById(R.id.today_level_date);
        ImageView ivPeopleIcon = findViewById(R.id.iv_current_people);
        //没有数据不渲染页面
        if (null != SunStrokeMainActivity.sGradeRelationDesMap && SunStrokeMainActivity.sGradeRelationDesMap.size() > 4) {
            // Each branch picks the level for the type (0 adult, 1 senior and child, 2 outdoor,
            // any other value pet) and uses it both as the key for the description and to choose
            // the background.
            if (SunStrokeMainActivity.type == 0) {//成人等级
                SunstrokeMainBean.gradeRelation gradeRelation = SunStrokeMainActivity.sGradeRelationDesMap.get(SunStrokeMainActivity.adultLevel);
                // A missing entry or an empty desc leaves the grade text empty instead of showing
                // null.
                String des = "";
                if (gradeRelation != null && !TextUtils.isEmpty(gradeRelation.desc)) {
                    des = gradeRelation.desc;
                }
                tvGrade.setText(des);
                tvDraft.setText(SunStrokeMainActivity.draft);
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.icon_adult);
                ivPeopleIcon.setImageDrawable(drawable);

                //中暑指数背景色改变
                int backgroundColor = SunStrokeHelper.getLevelBackground(SunStrokeMainActivity.adultLevel);
                // getLevelBackground returns a resource id, which is applied as the background of
                // the text block.
                textLayout.setBackgroundResource(backgroundColor);
            } else if (SunStrokeMainActivity.type == 1) {//老人儿童等级
                SunstrokeMainBean.gradeRelation gradeRelation = SunStrokeMainActivity.sGradeRelationDesMap.get(SunStrokeMainActivity.seniorChildLevel);
                String des = "";
                if (gradeRelation != null && !TextUtils.isEmpty(gradeRelation.desc)) {
                    des = gradeRelation.desc;
                }
                tvGrade.setText(des);
                tvDraft.setText(SunStrokeMainActivity.draft);
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.icon_senior_child);
                ivPeopleIcon.setImageDrawable(drawable);

                //中暑指数背景色改变
                int backgroundColor = SunStrokeHelper.getLevelBackground(SunStrokeMainActivity.seniorChildLevel);
                textLayout.setBackgroundResource(backgroundColor);
            } else if (SunStrokeMainActivity.type == 2) {//户外作业等级
                SunstrokeMainBean.gradeRelation gradeRelation = SunStrokeMainActivity.sGradeRelationDesMap.get(SunStrokeMainActivity.outdoorLevel);
                String des = "";
                if (gradeRelation != null && !TextUtils.isEmpty(gradeRelation.desc)) {
                    des = gradeRelation.desc;
                }
                tvGrade.setText(des);
                tvDraft.setText(SunStrokeMainActivity.draft);
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.icon_outdoor);
                ivPeopleIcon.setImageDrawable(drawable);

                //中暑指数背景色改变
                int backgroundColor = SunStrokeHelper.getLevelBackground(SunStrokeMainActivity.outdoorLevel);
                textLayout.setBackgroundResource(backgroundColor);
            } else {//宠物等级
                SunstrokeMainBean.gradeRelation gradeRelation = SunStrokeMainActivity.sGradeRelationDesMap.get(SunStrokeMainActivity.petLevel);
                String des = "";
                if (gradeRelation != null && !TextUtils.isEmpty(gradeRelation.desc)) {
                    des = gradeRelation.desc;
                }
                tvGrade.setText(des);
                tvDraft.setText(SunStrokeMainActivity.draft);
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.icon_pet);
                ivPeopleIcon.setImageDrawable(drawable);

                //中暑指数背景色改变
                int backgroundColor = SunStrokeHelper.getLevelBackground(SunStrokeMainActivity.petLevel);
                textLayout.setBackgroundResource(backgroundColor);
            }
        }

        Calendar ca = Calendar.getInstance();    //获取当前时间
        // Calendar months are zero-based, so one is added: January is 0 and becomes 1.
        int month = ca.get(Calendar.MONTH) + 1;    //获取月份
        String convertMonth = "";
        //月份补0
        if (month < 10) {
            convertMonth = "0" + month;
        } else {
            convertMonth = month + "";
        }
        // Year, padded month and day are joined with Chinese date suffixes; the day of month is
        // used as is, so the 5th appears as 5.
        tvDate.setText(ca.get(Calendar.YEAR) + "年" + convertMonth + "月" + ca.get(Calendar.DAY_OF_MONTH) + "日");
    }

    private void shareImage() {
        // The click is logged per type with "0"; onSuccess logs the same tag with "1" once a share
        // completes.
        if (SunStrokeMainActivity.type == 0) {//成人等级
            EventManager.getInstance().onEvent(EVENT_TAG.HOT1_TODAYDETAIL_MEN_SHARE_CLICK, "0");
        } else if (SunStrokeMainActivity.type == 1) {//老人儿童等级
            EventManager.getInstance().onEvent(EVENT_TAG.HOT1_TODAYDETAIL_OLDMEN_SHARE_CLICK, "0");
        } else if (SunStrokeMainActivity.type == 2) {//户外作业等级
            EventManager.getInstance().onEvent(EVENT_TAG.HOT1_TODAYDETAIL_OUTSIDE_SHARE_CLICK, "0");
        } else {//宠物等级
            EventManager.getInstance().onEvent(EVENT_TAG.HOT1_TODAYDETAIL_PET_SHARE_CLICK, "0");
        }
        try {
            // The activity is passed in as the share listener, so results come back through
            // onSuccess, onCancel and onError.
            final MJThirdShareManager mjThirdShareManager = new MJThirdShareManager(this, this);
            // The same path under the app's share files directory is used for every share, and the
            // background task below writes the image there.
            String shareImagePath = FileTool.getFilesDirOrDefault(AppDelegate.getAppContext(), "share").getAbsolutePath()
                    + File.separator + "SunStrokeIntrodude.png";
            ShareContentConfig.Builder builder = new ShareContentConfig.Builder("中暑等级说明",
                    "中暑等级说明");
            builder.localImagePath(shareImagePath);
            // The four listed channels share a picture, and the MESSAGE channel is removed from
            // the choices.
            builder.putShareType(ShareChannelType.WX_TIMELINE, ShareContentType.PIC);

            builder.putShareType(ShareChannelType.QQ, ShareContentType.PIC);
            builder.putShareType(ShareChannelType.WB, ShareContentType.PIC);
            builder.putShareType(ShareChannelType.WX_FRIEND, ShareContentType.PIC);
            builder.removeShareType(ShareChannelType.MESSAGE);
            // doShare is called before the image file exists; the outcome of writing it is passed
            // later through prepareSuccess from the IO thread.
            final ShareContentConfig shareContentConfig = builder.build();
            //显示
            mjThirdShareManager.doShare(ShareFromType.SunStrokeDetail, shareContentConfig, true);
            //创建分享图片
            int topHeight = titleBar.getTitleBarHeight() + titleBar.getStatusBarHeight();
            // Captures the layout at its current size. The final bitmap is taller by topHeight,
            // the status bar plus title bar height, to hold the title band: 24 + 48 px gives a 72
            // px band.
            Bitmap shareBitmap = ShareImageManager.loadBitmapFromView(shareLayout, shareLayout.getWidth(),
                    shareLayout.getHeight(), true);
            // RGB_565 has no alpha channel, so the canvas is filled with white before anything is
            // drawn.
            Bitmap showBitmap = Bitmap.createBitmap(shareBitmap.getWidth(), shareBitmap.getHeight()
                    + topHeight, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(showBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG); // 创建画笔
            canvas.drawColor(Color.WHITE);
            paint.setColor(DeviceTool.getColorById(R.color.setting_titiebar_color));
            paint.setTextSize(DeviceTool.dp2px(16));
            paint.setTextAlign(Paint.Align.CENTER);
            // The title is centred horizontally, and its baseline sits half a title bar above the
            // bottom of the band: with a 72 px band and a 48 px bar, y = 72 - 24 = 48.
            canvas.drawText(titleBar.getTitleText(), shareLayout.getWidth() / 2, topHeight - titleBar.getTitleBarHeight() / 2, paint);
            canvas.drawBitmap(shareBitmap, 0, topHeight, paint);
            // The snapshot can be recycled straight away because its pixels have already been
            // drawn into showBitmap.
            shareBitmap.recycle();
            final Bitmap finalCreateBitmap = showBitmap;
            MJThreadManager.getInstance().execute(new MJRunnable(ThreadPriority.NORMAL) {
                @Override
                public void run() {
                    boolean success;
                    // Reports failure without saving if the composed bitmap was recycled before
                    // this task ran.
                    if (finalCreateBitmap.isRecycled()) {
                        success = false;
                    } else {
                        ShareImageControl shareImageControl = new ShareImageControl(finalCreateBitmap,
                                R.color.white, null, true, shareImagePath);
                        success = ShareImageManager.saveShareImage(SunStrokeTodayDetailActivity.this, shareImageControl);
                    }
                    // Called for both outcomes, so the share manager learns whether the image file
                    // was written.
                    mjThirdShareManager.prepareSuccess(success);
                }
            }, ThreadType.IO_THREAD);
        } catch (Exception | OutOfMemoryError e) {
            // Bitmap allocation can throw OutOfMemoryError, and the catch covers that as well; in
            // every case the error is logged and a failure toast is shown.
            MJLogger.e("SunStrokeTodayDetailActivity", e);
            Toast.makeText(this, R.string.share_content_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Logs a completed share under the same per-type tag as the click, with "1" instead of "0";
     * the channel argument is not used.
     */
    @Override
    public void onSuccess(ShareChannelType type) {
        if (SunStrokeMainActivity.type == 0) {//成人等级
            EventManager.getInstance().onEvent(EVENT_TAG.HOT1_TODAYDETAIL_MEN_SHARE_CLICK, "1");
        } else if (SunStrokeMainActivity.type == 1) {//老人儿童等级
            EventManager.getInstance().onEvent(EVENT_TAG.HOT1_TODAYDETAIL_OLDMEN_SHARE_CLICK, "1");
        } else if (SunStrokeMainActivity.type == 2) {//户外作业等级
            EventManager.getInstance().onEvent(EVENT_TAG.HOT1_TODAYDETAIL_OUTSIDE_SHARE_CLICK, "1");
        } else {//宠物等级
            EventManager.getInstance().onEvent(EVENT_TAG.HOT1_TODAYDETAIL_PET_SHARE_CLICK, "1");
        }
    }

    @Override
    public void onFail() {

    }

    @Override
    public void onSuccess(SunstrokeMainBean bean) {

    }

    @Override
    public void getArticleSuccess(SunstrokeArticleBean bean) {

    }

    @Override
    public void getArticleFail() {

    }

    /**
     * Result of presenter.loadSubscribes from the VIP branch. With at least one subscription, the
     * list screen gets the bean as the "SunstrokeSubscribeBean" extra; a null or empty list opens
     * the create screen instead.
     */
    @Override
    public void onGetSubscribesSuccess(SunstrokeSubscribeBean sunstrokeSubscribeBean) {
        if (sunstrokeSubscribeBean.mSubInfoList != null && sunstrokeSubscribeBean.mSubInfoList.size() > 0) {
            Intent intent = new Intent(SunStrokeTodayDetailActivity.this, SubscribeListActivity.class);
            intent.putExtra("SunstrokeSubscribeBean", sunstrokeSubscribeBean);
            startActivity(intent);
        } else {
            Intent intent = new Intent(SunStrokeTodayDetailActivity.this, SunstrokeSubscribeActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onGetSubscribesFail() {

    }

    @Override
    public void onCancel(ShareChannelType type) {

    }

    @Override
    public void onError(ShareChannelType type) {

    }
}
