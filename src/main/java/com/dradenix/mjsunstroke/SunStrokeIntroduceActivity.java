/*
 * Displays the explanation of the five sunstroke levels and shares it as an image. On creation it
 * sizes and loads the level chart, then fills five description and note pairs from the grade map
 * held in SunStrokeMainActivity. Sharing starts the share flow first and then renders the content
 * area, under a drawn title strip, into one bitmap. That bitmap is saved to a file on an IO
 * thread, and the share manager is told whether the image is ready. Share outcomes come back
 * through the ShareListener callbacks at the end.
 */
package com.dradenix.mjsunstroke;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenix.base.MJActivity;
import com.dradenix.http.sunstroke.bean.SunstrokeMainBean;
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
import com.squareup.picasso.Picasso;

import java.io.File;

public class SunStrokeIntroduceActivity extends MJActivity implements ShareListener {
    private LinearLayout contentLayout;
    private MJTitleBar titleBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sunstroke_introduce);
        EventManager.getInstance().onEvent(EVENT_TAG.HOT1_LEVELDETAIL_SHOW);
        titleBar = (MJTitleBar) findViewById(R.id.introduce_title_bar);
        titleBar.setTitleText(R.string.sunstroke_level_introduce);
        titleBar.addAction(new MJTitleBar.ActionIcon(R.drawable.share_black) {
            @Override
            public void onClick(View v) {
                shareIntroduction();
            }
        });
        contentLayout = (LinearLayout) findViewById(R.id.ll_content_layout);
        ImageView levelImage = (ImageView) findViewById(R.id.iv_sunstroke_level);
        // The chart spans the screen width minus 32dp and keeps a fixed aspect ratio; a
        // 1000px-wide image, for example, gets a height of 736px.
        int imageWidth = DeviceTool.getScreenWidth() - DeviceTool.dpToPx(32);
        int imageHeight = (int) (imageWidth * 0.73652697F);
        levelImage.getLayoutParams().height = imageHeight;

        TextView lightGreenDes = (TextView) findViewById(R.id.light_green_des);
        TextView lightGreenNote = (TextView) findViewById(R.id.light_green_note);

        TextView greenDes = (TextView) findViewById(R.id.green_des);
        TextView greenNote = (TextView) findViewById(R.id.green_note);

        TextView yellowDes = (TextView) findViewById(R.id.yellow_des);
        TextView yellowNote = (TextView) findViewById(R.id.yellow_note);

        TextView orangeDes = (TextView) findViewById(R.id.orange_des);
        TextView orangeNote = (TextView) findViewById(R.id.orange_note);

        TextView redDes = (TextView) findViewById(R.id.red_des);
        TextView redNote = (TextView) findViewById(R.id.red_note);
        Picasso.with(AppDelegate.getAppContext()).load(SunStrokeHelper.LEVEL_IMAGE).into(levelImage);
        // Filled only when the map has more than four entries. Keys 1 to 5 map in order to the
        // light green, green, yellow, orange and red rows, and a grade with an empty desc or note
        // leaves its row as laid out.
        if(SunStrokeMainActivity.sGradeRelationDesMap != null && SunStrokeMainActivity.sGradeRelationDesMap.size() > 4){
            SunstrokeMainBean.gradeRelation gradeItem1 = SunStrokeMainActivity.sGradeRelationDesMap.get(1);
            if (gradeItem1 != null && !TextUtils.isEmpty(gradeItem1.desc) && !TextUtils.isEmpty(gradeItem1.note)) {
                lightGreenDes.setText(gradeItem1.desc);
                lightGreenNote.setText(gradeItem1.note);
            }
            SunstrokeMainBean.gradeRelation gradeItem2 = SunStrokeMainActivity.sGradeRelationDesMap.get(2);
            if (gradeItem2 != null && !TextUtils.isEmpty(gradeItem2.desc) && !TextUtils.isEmpty(gradeItem2.note)) {
                greenDes.setText(gradeItem2.desc);
                greenNote.setText(gradeItem2.note);
            }
            SunstrokeMainBean.gradeRelation gradeItem3 = SunStrokeMainActivity.sGradeRelationDesMap.get(3);
            if (gradeItem3 != null && !TextUtils.isEmpty(gradeItem3.desc) && !TextUtils.isEmpty(gradeItem3.note)) {
                yellowDes.setText(gradeItem3.desc);
                yellowNote.setText(gradeItem3.note);
            }
            SunstrokeMainBean.gradeRelation gradeItem4 = SunStrokeMainActivity.sGradeRelationDesMap.get(4);
            if (gradeItem4 != null && !TextUtils.isEmpty(gradeItem4.desc) && !TextUtils.isEmpty(gradeItem4.note)) {
                orangeDes.setText(gradeItem4.desc);
                orangeNote.setText(gradeItem4.note);
            }
            SunstrokeMainBean.gradeRelation gradeItem5 = SunStrokeMainActivity.sGradeRelationDesMap.get(5);
            if (gradeItem5 != null && !TextUtils.isEmpty(gradeItem5.desc) && !TextUtils.isEmpty(gradeItem5.note)) {
                redDes.setText(gradeItem5.desc);
                redNote.setText(gradeItem5.note);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void shareIntroduction() {
        EventManager.getInstance().onEventWithValue(EVENT_TAG.HOT1_LEVELDETAIL_SHARE_CLICK, "0");
        Bitmap resultBitmap = null;
        try {
            // This activity is both the share context and the listener, so share outcomes return
            // to onSuccess, onCancel and onError.
            MJThirdShareManager shareManager = new MJThirdShareManager(this, this);
            String sharePath = FileTool.getFilesDirOrDefault(AppDelegate.getAppContext(), "share").getAbsolutePath() + File.separator + "SunStrokeIntrodude.png";

            ShareContentConfig.Builder builder = new ShareContentConfig.Builder("中暑等级说明", "中暑等级说明");
            builder.localImagePath(sharePath);
            builder.putChannelType(ShareChannelType.WX_TIMELINE, ShareContentType.PIC);
            builder.putChannelType(ShareChannelType.QQ, ShareContentType.PIC);
            builder.putChannelType(ShareChannelType.WB, ShareContentType.PIC);
            builder.putChannelType(ShareChannelType.WX_FRIEND, ShareContentType.PIC);
            builder.putChannel(ShareChannelType.MESSAGE);
            ShareContentConfig config = builder.build();
            // doShare is started before the image exists; prepareSuccess later reports whether the
            // file at sharePath was written.
            shareManager.doShare(ShareFromType.SunStrokeIntroduce, config, true);
            int titleBarHeight = titleBar.getTitleBarHeight();
            int statusBarHeight = titleBar.getStatusBarHeight();
            // Reserves a strip as tall as the status bar plus the title bar above the content,
            // where the title text is drawn.
            int totalHeight = titleBarHeight + statusBarHeight;
            Bitmap contentView = ShareImageManager.loadBitmapFromView(contentLayout, contentLayout.getWidth(), contentLayout.getHeight(), true);
            // RGB_565 has no alpha channel, and the canvas is filled with white first, so the
            // strip behind the title is white.
            resultBitmap = Bitmap.createBitmap(contentView.getWidth(), contentView.getHeight() + totalHeight, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(resultBitmap);
            Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            canvas.drawColor(Color.WHITE);
            mPaint.setColor(DeviceTool.getColorById(R.color.setting_titiebar_color));
            mPaint.setTextSize(DeviceTool.dpToPx(16f));
            mPaint.setTextAlign(Paint.Align.CENTER);
            // The text is centered horizontally, with its baseline half a title bar above the
            // content top. For example, a 60px status bar and a 120px title bar give totalHeight
            // 180, a baseline at y 120 and content drawn from y 180.
            canvas.drawText(titleBar.getTitleText(), contentLayout.getWidth() / 2, totalHeight - titleBarHeight / 2, mPaint);
            canvas.drawBitmap(contentView, 0, totalHeight, mPaint);
            // The content bitmap is recycled once it has been copied onto the result, which is
            // kept for the background save.
            contentView.recycle();
            final Bitmap finalResultBitmap = resultBitmap;
            final String finalSharePath = sharePath;
            MJThreadManager.getInstance().execute(new MJRunnable(ThreadPriority.NORMAL) {
                @Override
                public void run() {
                    boolean result = false;
                    // If the result was recycled by the time this runs, the share manager is told
                    // preparation failed instead of saving.
                    if (finalResultBitmap.isRecycled()) {
                        result = false;
                        shareManager.prepareSuccess(result);
                    } else {
                        ShareImageControl shareImageControl = new ShareImageControl(finalResultBitmap, R.color.white, null, true, finalSharePath);
                        result = ShareImageManager.saveShareImage(SunStrokeIntroduceActivity.this, shareImageControl);
                        shareManager.prepareSuccess(result);
                    }
                }
            }, ThreadType.IO_THREAD);

        } catch (Exception | OutOfMemoryError e) {
            // Any exception or out-of-memory error while building the config or the bitmap is
            // logged, and the user sees a share-failed toast.
            MJLogger.e("SunStrokeIntroduceActivity", e);
            Toast.makeText(this, R.string.share_content_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSuccess(ShareChannelType channelType) {
        // Value "1" records a completed share, paired with the "0" sent when the share button is
        // tapped.
        EventManager.getInstance().onEventWithValue(EVENT_TAG.HOT1_LEVELDETAIL_SHARE_CLICK, "1");
    }

    @Override
    public void onCancel(ShareChannelType channelType) {
    }

    @Override
    public void onError(ShareChannelType channelType) {
    }
}
