/*
 * Shows a pollution warning screen with the reminder text from the intent over the current scene
 * background, or a solid dark colour if that image fails to load. When opened from alert "w3" with
 * show_aqi set to 1, the back button first opens the current area's AQI page if its weather detail
 * has AQI data, and then finishes. Sharing builds a config that points at a PNG path, then starts
 * ShareImageTask. The task snapshots the title bar and root layout on the UI thread, composes and
 * saves the image on an IO thread, and then calls shareManager.prepareSuccess.
 */
package com.dradenix.mjweather.aqi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.AqiValueProvider;
import com.dradenix.base.MJActivity;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.mjweather.NavigationManager;
import com.dradenix.mjweather.R;
import com.dradenix.router.annotation.Router;
import com.dradenix.share.MJThirdShareManager;
import com.dradenix.share.ShareImageManager;
import com.dradenix.share.entity.ShareChannelType;
import com.dradenix.share.entity.ShareContentConfig;
import com.dradenix.share.entity.ShareContentType;
import com.dradenix.share.entity.ShareFromType;
import com.dradenix.share.image.ShareImageControl;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.ImageTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;
import com.dradenix.weatherprovider.provider.WeatherProvider;
import com.dradenix.dorsaren.MJSceneManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

@Router
public class AqiWarnActivity extends MJActivity {
    private ImageView bgView;
    private String remindText = "";
    private MJThirdShareManager shareManager;

    private MJTitleBar    titleBar;
    private RelativeLayout rootLayout;
    public static final String AQI_FROM_WARN = "aqi_warn";

    private String shareTitle;

    /**
     * Alert id matched against the "ids" extra; calling equals on this constant also handles a
     * missing extra, giving false.
     */
    private String alertId = "w3";
    private boolean fromAlert = false;
    private boolean showAqi = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aqi_warn);
        bgView = findViewById(R.id.bg);
        rootLayout = findViewById(R.id.aqi_root);

        Intent intent = getIntent();
        if (null != intent) {
            // Becomes null when the extra is absent; the description view is only set when the
            // text is non-empty.
            remindText = intent.getStringExtra("pollution_remind");
            if (!TextUtils.isEmpty(remindText)) {
                TextView desView = findViewById(R.id.desc);
                desView.setText(remindText);
            }

            if (alertId.equals(intent.getStringExtra("ids"))) {
                fromAlert = true;
                // Records the click-through from alert "w3" with the value "2".
                EventManager.getInstance().onEvent(EVENT_TAG.FEEDBACK_ALERT_CLICK, "2");
            }

            // The extra defaults to 0, so only an explicit 1 enables the AQI page on back.
            if (1 == intent.getIntExtra("show_aqi", 0)) {
                showAqi = true;
            }
        }
        ImageTool.loadUri(MJSceneManager.getInstance().getCurrentBackground(),
                new ImageTool.EmptyTarget() {
                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        bgView.setImageDrawable(new ColorDrawable(0xFF011834));
                    }

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        bgView.setImageBitmap(bitmap);
                    }
                });
        titleBar = findViewById(R.id.title);
        // The assignment also stores the localised title in shareTitle, which buildShareConfig
        // uses as the share title.
        titleBar.setTitleText(shareTitle = AqiValueProvider.getZhTwString(R.string.air_report));
        titleBar.addAction(new MJTitleBar.ActionIcon(R.drawable.share_selector) {
            @Override
            public void onClick(View moreIconView) {
                shareAqiWarn();
            }
        });
        titleBar.setOnClickBackListener(new MJTitleBar.OnClickBack() {
            @Override
            public void onClick(View backView) {
                if (fromAlert && showAqi) {
                    AreaInfo areaInfo = MJAreaManager.getCurrentArea();
                    // Each step of the weather chain is checked for null before navigating; finish
                    // runs in every case.
                    if (areaInfo != null && WeatherProvider.getInstance().getWeather(areaInfo) != null &&
                            WeatherProvider.getInstance().getWeather(areaInfo).mDetail != null &&
                            WeatherProvider.getInstance().getWeather(areaInfo).mDetail.mAqi != null) {
                        NavigationManager.gotoAqiPage(AqiWarnActivity.this, areaInfo, WeatherProvider.getInstance().getWeather(areaInfo).mDetail.mAqi, AQI_FROM_WARN);
                    }
                }
                finish();
            }
        });
        ((TextView) findViewById(R.id.label)).setText(AqiValueProvider.getZhTwString(R.string.air_report));
        ((TextView) findViewById(R.id.from)).setText(AqiValueProvider.getZhTwString(R.string.aqi_warn_from));
        shareManager = new MJThirdShareManager(this, null);
    }

    private void shareAqiWarn() {
        ShareContentConfig contentConfig = buildShareConfig();
        // Recreates the manager if it is missing before sharing.
        if (shareManager == null) {
            shareManager = new MJThirdShareManager(this, null);
        }
        if (contentConfig != null) {
            shareManager.doShare(ShareFromType.AQIWarn,
                    contentConfig, true);
        }
    }


    private ShareContentConfig buildShareConfig() {
        ShareContentConfig.Builder builder;
        String shareFrom = DeviceTool.getString(R.string.aqi_warn);
        // Fixed name in the app's "share" files directory, so each share overwrites the previous
        // image.
        String filePath = FileTool.getFilesDirOrDefault(getApplicationContext(), "share").getAbsolutePath() + "/aqi_warn.png";
        StringBuilder desc = new StringBuilder(DeviceTool.getString(R.string.mojitalk)).append(shareFrom);

        // The image is written asynchronously while the config is returned at once with the same
        // path. prepareSuccess in the task's onPostExecute marks the file as ready.
        new ShareImageTask(filePath).execute(ThreadType.IO_THREAD);
        // The builder takes the short description; the reminder text is appended afterwards, and
        // only the full description is set through shareDescription.
        builder = new ShareContentConfig.Builder(shareTitle, desc.toString());
        builder.localImagePath(filePath);
        // The WeChat friend channel shares the picture rather than link content.
        builder.putShareType(ShareChannelType.WX_FRIEND, ShareContentType.PIC);
        desc.append("：").append(remindText);
        builder.shareDescription(desc.toString());
        return builder.build();
    }


    private class ShareImageTask extends MJAsyncTask<Void, Void, Void> {
        Bitmap titleBitmap;
        Bitmap contentBitmap;

        String imagePath;

        public ShareImageTask(String file) {
            super(ThreadPriority.REAL_TIME);
            imagePath = file;
        }

        /**
         * Runs on the UI thread. It hides the title bar's actions and back icon so the snapshot
         * leaves them out, captures both views, and restores the icons in finally even if capture
         * throws.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            titleBar.hideActions();
            titleBar.hideBackIcon();

            try {
                titleBar.buildDrawingCache();
                Bitmap cache = titleBar.getDrawingCache();
                // Copies the drawing cache because the view keeps ownership of it, and
                // onPostExecute destroys it.
                titleBitmap = cache != null ? cache.copy(Bitmap.Config.ARGB_8888, false) : null;

                // createBitmap throws for a zero width or height, for example before layout; the
                // catch below logs it and leaves contentBitmap null.
                contentBitmap = Bitmap.createBitmap(rootLayout.getWidth(), rootLayout.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(contentBitmap);
                rootLayout.draw(c);
            } catch (Throwable e) {
                MJLogger.e("AqiWanrActivity", e);
            } finally {
                titleBar.showActions();
                titleBar.showBackIcon();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Composes only the captures that exist and are not recycled, title first, then
            // content.
            List<ShareImageManager.BitmapCompose> bitmapComposes = new ArrayList<>();
            if (null != titleBitmap && !titleBitmap.isRecycled()) {
                bitmapComposes.add(ShareImageManager.BitmapCompose.createWithMargins(titleBitmap,
                        DeviceTool.isKitKatOrLater() ? -(DeviceTool.getStatusBarHeightLegacy() >> 1) : DeviceTool.getStatusBarHeightLegacy() >> 2, 0));
            }
            if (null != contentBitmap && !contentBitmap.isRecycled()) {
                bitmapComposes.add(ShareImageManager.BitmapCompose.create(contentBitmap));
            }
            Bitmap newBitmap = ShareImageManager.composeBitmaps(bitmapComposes);
            ShareImageControl control = new ShareImageControl(newBitmap, R.color.black_60p, null, false, imagePath);
            ShareImageManager.saveShareImage(AppDelegate.getAppContext(), control);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (null != shareManager) {
                shareManager.prepareSuccess(true);
            }
            titleBar.showActions();
            titleBar.showBackIcon();

            // Releases the title bar's drawing cache; titleBitmap is this task's own copy of it.
            titleBar.destroyDrawingCache();
        }
    }

    /**
     * An empty reminder falls back to the default tips text. No "ids" or "show_aqi" extras are
     * set, so the back button only finishes.
     */
    public static void start(Context context, String pollutionRemind) {
        if (TextUtils.isEmpty(pollutionRemind)) {
            pollutionRemind = DeviceTool.getString(R.string.aqi_warn_tips);
        }
        Intent intent = new Intent(context, AqiWarnActivity.class);
        intent.putExtra("pollution_remind", pollutionRemind);
        context.startActivity(intent);
    }
}
