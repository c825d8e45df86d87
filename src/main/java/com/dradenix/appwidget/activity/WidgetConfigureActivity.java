/*
 * Lets the user pick a skin for a home-screen weather widget and apply it, showing the choices in
 * a cover-flow strip synced with a paged large preview. onCreate reads the launch extras and
 * builds the views, then initData builds the ordered skin list, sizes the layout, shows one quick
 * preview and starts AsyncGetWidgetPreview to fill the rest. That task decodes cached PNGs, draws
 * bundled previews for "org" skins, and has others rendered by MJWidgetManager, waiting on a
 * one-slot queue until onConfigChanged delivers each picture. skinSettings, imageList and
 * selectedIndex share indices, and the flags active, stopped and skinApplied end the loader early.
 */
package com.dradenix.appwidget.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dradenix.appwidget.R;
import com.dradenix.appwidget.SettingRepeater;
import com.dradenix.appwidget.WeatherRepeater;
import com.dradenix.appwidget.core.AWPrefer;
import com.dradenix.appwidget.core.ELayer;
import com.dradenix.appwidget.core.EWidgetSize;
import com.dradenix.appwidget.core.MJAppWidgetProvider;
import com.dradenix.appwidget.core.MJWidgetManager;
import com.dradenix.appwidget.skin.DozeUtil;
import com.dradenix.appwidget.skin.Resolution;
import com.dradenix.appwidget.skin.SkinInfoSqliteManager;
import com.dradenix.appwidget.view.MyViewPager;
import com.dradenix.fancycoverflow.FancyCoverFlow;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.MJActivity;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.permission.EasyPermissions;
import com.dradenix.tool.preferences.core.BaseProcessSafePreference;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.update.Result;
import com.dradenix.weatherprovider.update.WeatherUpdateListener;
import com.dradenix.weatherprovider.update.WeatherUpdater;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The activity is its own listener for both buttons, the cover flow's clicks and selection, and
 * the pager's page changes, so these callbacks keep selectedIndex, the flow and the pager in step.
 */
public class WidgetConfigureActivity extends MJActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener {
    /**
     * Placed between the skin id and the size suffix in cached preview names, e.g. "sky" + this +
     * ".4x2.png".
     */
    public static final String TRANS_WIDGET_PREIVEW = "trans_widget_preview";
    /**
     * Per-size files in the app files dir that onConfigChanged copies into the preview cache after
     * a skin has been rendered.
     */
    public static final String TIME_FILE_NAME_41 = "face_41.png";
    public static final String TIME_FILE_NAME_42 = "face_42.png";
    public static final String TIME_FILE_NAME_51 = "face_51.png";
    public static final String TIME_FILE_NAME_52 = "face_52.png";
    private MyViewPager previewPager;
    private FancyCoverFlow coverFlow;
    private Button moreButton;
    private Button applyButton;
    private LinearLayout loadingLayout;
    private int widgetId;
    private EWidgetSize widgetSize;
    /**
     * Backs both the pager adapter and the flow adapter; position i is meant to show skinSettings
     * entry i.
     */
    private List<WidgetConfigImageInfo> imageList;
    /**
     * Points at the newest preview task's own list (set in its constructor) and is copied into
     * imageList when previews are ready.
     */
    private List<WidgetConfigImageInfo> loadedImages;
    /**
     * Ordered skin choices; the entry at selectedIndex is what the apply button hands to
     * applySkin.
     */
    private List<WidgetUpdateSetting> skinSettings;
    private Resolution resolution;
    private SkinInfoSqliteManager skinInfoManager;
    WidgetConfigPagerAdapter pagerAdapter;
    WidgetConfigFlowAdapter flowAdapter;
    private int itemWidth;
    private int itemHeight;
    private int contentWidth;
    private int contentHeight;
    /**
     * Height-to-width ratio of one preview; calculateLayoutSize sets it per widget size, and
     * loadPreviewBitmap pads bundled images to it.
     */
    private double scaleRatio = 0.5;
    /**
     * -1 means nothing selected yet; onPageSelected moves the flow only when it has a previous
     * index.
     */
    private int selectedIndex = -1;
    /**
     * Set in onCreate so the first onResume does not query the skin count again right after
     * initData loaded it.
     */
    private boolean skipNextResume = false;
    /**
     * Mirrors setScrollEnabled; while false the flow and pager callbacks ignore selection changes,
     * so rebuilding adapters cannot move selectedIndex.
     */
    private boolean scrollEnabled = true;
    private boolean selfInvoked = false;
    /**
     * Read by the background loader, hence volatile; onDestroy clears it so the loop stops and
     * onConfigChanged does nothing.
     */
    private volatile boolean active = false;
    /**
     * Skin count at the last load; onResume reloads everything when the current count differs.
     */
    private int lastSkinCount = 0;
    /**
     * Set on the UI thread before SetSkinThread starts; it ends the preview loop and skips
     * restoring the earlier skin, so the loop's temporary skin switches cannot overwrite the one
     * the user applied.
     */
    private volatile boolean skinApplied = false;
    /**
     * The current loader; loadPreviewData marks the previous one stopped so its late callbacks are
     * ignored.
     */
    private AsyncGetWidgetPreview previewTask;

    /**
     * 将壳id列表转换为预览设置列表，列表为空时返回null
     */
    private List<WidgetUpdateSetting> buildSkinSettings(List<String> skinInfoStrList) {
        //初始化 skinSettings
        if (skinSettings == null) {
            // Both branches start a fresh list, so every call rebuilds the choices from scratch.
            skinSettings = new ArrayList<>();
        }else{
            skinSettings = new ArrayList<>();
        }
        // Two ORG entries always lead, plus ORG_WHITE and ORG_BLACK on API 17 and up, so two or
        // four fixed entries come before downloaded skins.
        skinSettings.add(new WidgetUpdateSetting("ORG", false)); //默认org3主题
        skinSettings.add(new WidgetUpdateSetting("ORG", true)); //默认org3主题，带背景

        //默认黑色或者白色文字主题
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {
            skinSettings.add(new WidgetUpdateSetting("ORG_WHITE", false));
            skinSettings.add(new WidgetUpdateSetting("ORG_BLACK", false));
        }
        MJLogger.info("WidgetConfigureActivity","convertSkinInfoStrList2SkinSettingList:"+(skinInfoStrList==null));
        if(skinInfoStrList!=null && !skinInfoStrList.isEmpty()) {
            for (String skinId : skinInfoStrList) {
                MJLogger.info("WidgetConfigureActivity","convertSkinInfoStrList2SkinSettingList:"+skinId);
                // Ids containing ORG in any case are skipped because the fixed entries already
                // stand for them; for the names [org3, sky, ""] only sky is added.
                if (!TextUtils.isEmpty(skinId) && !skinId.toUpperCase().contains("ORG")) {
                    skinSettings.add(new WidgetUpdateSetting(skinId, false));
                }
            }
            // The return value only says whether names were given; the field is filled either way,
            // and the callers shown ignore the result.
            return skinSettings;
        }
        return null;
    }

    /**
     * decode a default preview and pad it to the preview ratio
     */
    private Bitmap loadPreviewBitmap(int resId) {
        // Decodes a bundled drawable and draws it centered on a transparent ARGB canvas whose
        // height/width equals scaleRatio; returns null when decoding fails or memory runs out.
        Bitmap result = null;
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), resId);
            if (bmp != null) {
                double _width = bmp.getWidth();
                // With a 400x200 image and scaleRatio 0.54166 the canvas is 400x216 and the image
                // sits at y = 8.
                double _height = _width*scaleRatio; //按缩放比例计算高度
                int x = 0;
                int y = (int)((_height - bmp.getHeight())/2);
                // Taller images widen the canvas instead: 400x250 with scaleRatio 0.25 gives a
                // 1000x250 canvas with the image at x = 300.
                if(_height < bmp.getHeight()){
                    _height = bmp.getHeight();
                    _width = _height/scaleRatio;
                    x = (int)((_width - bmp.getWidth())/2);
                    y = 0;
                }
                result = Bitmap.createBitmap((int)_width, (int)_height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                canvas.drawBitmap(bmp, x, y, null);
                // The source is recycled once drawn; only the padded copy is returned.
                if(!bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
        }catch (OutOfMemoryError error){
            MJLogger.e("WidgetConfigureActivity",error);
            System.gc();
        }catch (Exception e){
            MJLogger.e("WidgetConfigureActivity",e);
        }
        return result;
    }

    /**
     * 获取现在的壳的预览图位置
     */
    private String getPreviewPath(WidgetUpdateSetting setting) {
        // Returns null for a null setting or an empty skin id; otherwise a path in the
        // "widget_preview" files folder, e.g. ".../widget_preview/skytrans_widget_preview.4x2.png"
        // for sky at 4x2 without background.
        String filePath = null;
        if (setting != null && !TextUtils.isEmpty(setting.skinId)) {
            File fastChangeListDir = FileTool.getFilesDirOrDefault(this, "widget_preview");
            String fastChangePath = fastChangeListDir.getAbsolutePath();
            try {
                // A failed mkdirs is only logged, so the path is still returned and a later write
                // to it can fail.
                if (!fastChangeListDir.exists()) {
                    if (!fastChangeListDir.mkdirs()) {
                        MJLogger.warn("WidgetConfigureActivity", "file not exists and mkdirs failed");
                    }
                }
            } catch (Exception e) {
                MJLogger.e("WidgetConfigureActivity",e);
            }
            // The size part comes from the activity's widgetSize field, so the same setting maps
            // to a different file for each widget size.
            filePath = fastChangePath + '/' + setting.skinId + TRANS_WIDGET_PREIVEW + getPreviewFileSuffix(setting.withBackground);
        }
        return filePath;
    }

    /**
     * 根据appWidgetId获取壳的类型大小
     */
    private EWidgetSize getWidgetSizeById(int widgetId) {
        String widgetInfo;
        try {
            // Reads the size tag from the widget provider's component name; a missing provider or
            // any error falls back to ST_4x2.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(widgetId);
            if (appWidgetInfo != null) {
                widgetInfo = appWidgetInfo.provider.toString();
                return parseWidgetSize(widgetInfo);
            }
        } catch (Exception e) {
            MJLogger.e("WidgetConfigureActivity",e);
        }
        return EWidgetSize.ST_4x2; //默认4x2
    }

    /**
     * Tags are tested in this order by substring, and text with none of 4x1, 4x2 or 5x1 is taken
     * as ST_5x2.
     */
    private EWidgetSize parseWidgetSize(String strInfo) {
        if (strInfo.contains("4x1")) {
            return EWidgetSize.ST_4x1;
        } else if (strInfo.contains("4x2")) {
            return EWidgetSize.ST_4x2;
        } else if (strInfo.contains("5x1")) {
            return EWidgetSize.ST_5x1;
        } else {
            return EWidgetSize.ST_5x2;
        }
    }

    /**
     * Builds ".<size>[.bkg].png"; ST_5x1 with background gives ".5x1.bkg.png".
     */
    private String getPreviewFileSuffix(boolean withBackground) {
        String suffix;
        switch (widgetSize) {
            case ST_4x1:
                suffix = ".4x1";
                break;
            case ST_4x2:
                suffix = ".4x2";
                break;
            case ST_5x1:
                suffix = ".5x1";
                break;
            case ST_5x2:
                suffix = ".5x2";
                break;
            default:
                suffix = "";
                break;
        }
        if (withBackground) {
            suffix += ".bkg";
        }
        suffix += ".png";
        return suffix;
    }


    /**
     * Rebuilds both adapters over imageList with the current item sizes; with no images it returns
     * at once and the views keep their old adapters.
     */
    private void refreshPreviewViews(boolean initiallySelected) {
        if (imageList == null || imageList.isEmpty()) {
            return;// 什么都不做
        }
        flowAdapter = new WidgetConfigFlowAdapter(getApplicationContext(), imageList, itemWidth, itemHeight, widgetSize, scaleRatio);
        // Flat strip: no rotation, and side items are dimmed, grayed out and shrunk to 40% so the
        // centered skin stands out.
        coverFlow.setMaxRotation(0);
        coverFlow.setUnselectedAlpha(0.5f);
        coverFlow.setUnselectedSaturation(0.0f);
        coverFlow.setUnselectedScale(0.4f);
        int screenWidth = DeviceTool.getScreenWidth();
        boolean isLowResolution = screenWidth <= 720;
        //4*2 的小布局，控制间距大一点
        switch (widgetSize) {
            case ST_4x1:
            case ST_5x1:
                coverFlow.setSpacing((int) -(itemHeight * 0.33));
                break;
            case ST_4x2:
                double ratio = 0.23;
                if (isLowResolution) {
                    ratio *= 0.8;
                }
                coverFlow.setSpacing((int) -(itemHeight * ratio));
                break;
            case ST_5x2:
                coverFlow.setSpacing((int) -(itemHeight * 0.27));
                break;
        }
        coverFlow.setScaleDownGravity(0.5f);
        pagerAdapter = new WidgetConfigPagerAdapter(getApplicationContext(), contentWidth, widgetSize , imageList);
        // Old page views are dropped before the new adapter is attached so pages from the previous
        // list are not reused.
        previewPager.removeAllViews();
        previewPager.setAdapter(pagerAdapter);
        coverFlow.setAdapter(flowAdapter);
        // true jumps to the first skin; callers passing false restore their own selection
        // afterwards.
        if (initiallySelected) {
            selectedIndex = 0;
            coverFlow.setSelection(0, false);
            previewPager.setCurrentItem(selectedIndex, false);
        }
    }

    /**
     * 缓存是否存在，只解析头部，不占内存
     */
    private boolean isLocalPreviewValid(WidgetUpdateSetting setting) {
        // Decodes only the header, so a cached file counts only if it exists and reports a
        // positive width and height; any error counts as missing.
        String filePath = getPreviewPath(setting);
        boolean exists = false;
        try {
            if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options);
                exists = (!options.mCancel) && options.outHeight > 0 && options.outWidth > 0;
            }
        } catch (Exception e) {
            MJLogger.e("WidgetConfigureActivity", e);
        }
        return exists;
    }

    private void openAppSettings() {
        try {
            // Opens this app's system details page so the user can grant permissions; a device
            // without that screen only logs the error.
            Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            localIntent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(localIntent);
        } catch (ActivityNotFoundException e) {
            MJLogger.e("WidgetConfigureActivity", e);
        }
    }

    private void notifyAdapters() {
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
        if (flowAdapter != null) {
            flowAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Picks the bundled preview for ORG, ORG_BLACK or ORG_WHITE at the given size; only ORG
     * honours withBackground, and any other id leaves drawableId at 0 and returns null.
     */
    private Bitmap loadDefaultPreview(EWidgetSize size, WidgetUpdateSetting setting) {
        int drawableId = 0;
        Bitmap result = null;
        if ("ORG".equalsIgnoreCase(setting.skinId)) {
            switch (size) {
                case ST_4x1:
                    drawableId = setting.withBackground ? R.drawable.org3_widget_4x1_bg_preview : R.drawable.org3_widget_4x1_preview;
                    break;
                case ST_5x1:
                    drawableId = setting.withBackground ? R.drawable.org3_widget_5x1_bg_preview : R.drawable.org3_widget_5x1_preview;
                    break;
                case ST_4x2:
                    drawableId = setting.withBackground ? R.drawable.org3_widget_4x2_bg_preview : R.drawable.org3_widget_4x2_preview;
                    break;
                case ST_5x2:
                    drawableId = setting.withBackground ? R.drawable.org3_widget_5x2_bg_preview : R.drawable.org3_widget_5x2_preview;
                    break;
                default:
                    drawableId = setting.withBackground ? R.drawable.org3_widget_4x2_bg_preview : R.drawable.org3_widget_4x2_preview;
                    break;
            }
        } else if ("ORG_BLACK".equalsIgnoreCase(setting.skinId)) {
            switch (size) {
                case ST_4x1:
                    drawableId = R.drawable.org3_widget_4x1_preview_black;
                    break;
                case ST_5x1:
                    drawableId = R.drawable.org3_widget_5x1_preview_black;
                    break;
                case ST_4x2:
                    drawableId = R.drawable.org3_widget_4x2_preview_black;
                    break;
                case ST_5x2:
                    drawableId = R.drawable.org3_widget_5x2_preview_black;
                    break;
                default:
                    drawableId = R.drawable.org3_widget_4x2_preview_black;
                    break;
            }
        } else if ("ORG_WHITE".equalsIgnoreCase(setting.skinId)) {
            switch (size) {
                case ST_4x1:
                    drawableId = R.drawable.org3_widget_4x1_preview_white;
                    break;
                case ST_5x1:
                    drawableId = R.drawable.org3_widget_5x1_preview_white;
                    break;
                case ST_4x2:
                    drawableId = R.drawable.org3_widget_4x2_preview_white;
                    break;
                case ST_5x2:
                    drawableId = R.drawable.org3_widget_5x2_preview_white;
                    break;
                default:
                    drawableId = R.drawable.org3_widget_4x2_preview_white;
                    break;
            }
        }
        // A usable bitmap is also written to the cache path, so isLocalPreviewValid finds it on
        // the next load.
        if (drawableId > 0) {
            result = loadPreviewBitmap(drawableId);
            if (result != null && !result.isRecycled() && result.getWidth() > 0) {
                saveBitmapToFile(getPreviewPath(setting), result);
            } else {
                result = null;
            }
        }
        return result;
    }

    /**
     * Disables the controls and shows the loading overlay before starting the full loader; the
     * task's callbacks take them down again.
     */
    private void loadPreviewData() {
        setLoading("preparePreviewData",true);
        // The constructor already repoints loadedImages at this new task's list, before the old
        // task is marked stopped below.
        AsyncGetWidgetPreview task = new AsyncGetWidgetPreview(widgetSize, new WidgetPreviewListener() {
            @Override
            public void onPreviewReady() {
                // ReInitData is posted to the UI thread because this callback is reached from the
                // loader's background work.
                runOnUiThread(new ReInitData());
            }

            @Override
            public void onPreviewsLoaded() {
                // Called from the task's onPostExecute; scrolling stays off while imageList and
                // both adapters are rebuilt, so selection callbacks fired by the rebuild do not
                // change selectedIndex.
                int selectedTem = selectedIndex;
                setScrollEnabled(false);
                imageList.clear();
                imageList.addAll(loadedImages);
                notifyAdapters();
                refreshPreviewViews(false);
                setScrollEnabled(true);
                // The old selection is clamped into the new list: index 7 with 5 images becomes 4,
                // and -1 becomes 0.
                if (null != imageList && selectedTem >= imageList.size()) {
                    selectedTem = imageList.size() - 1;
                }
                if (selectedTem < 0) {
                    selectedTem = 0;
                }
                //保证选中项在有效范围内
                selectedIndex = selectedTem;
                if (null != imageList && !imageList.isEmpty()) {
                    coverFlow.setSelection(selectedTem, false);
                    previewPager.setCurrentItem(selectedTem, false);
                }
            }
        });
        // The older task skips its callbacks and leaves its loop at the next flag check.
        if (previewTask != null) {
            previewTask.stopped = true;
        }
        previewTask = task;
        task.execute(ThreadType.CPU_THREAD);
    }

    /**
     * Writes the bitmap as PNG (the quality value has no effect on PNG); an empty path does
     * nothing, and write or close errors are only logged.
     */
    private void saveBitmapToFile(final String filePath, final Bitmap bitmap) {
        if (!TextUtils.isEmpty(filePath)) {
            FileOutputStream outStream = null;
            try {
                outStream = new FileOutputStream(filePath);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                outStream.flush();
            } catch (Exception e) {
                MJLogger.e("WidgetConfigureActivity",e);
            } finally {
                if (null != outStream) {
                    try {
                        outStream.close();
                    } catch (Exception e) {
                        MJLogger.e("WidgetConfigureActivity",e);
                    }
                }
            }
        }
    }
    /**
     * Swiping, both buttons and the callback gate move together, so nothing can be selected or
     * applied while the lists are changing.
     */
    private void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
        coverFlow.setCanScroll(enabled);
        previewPager.setCanScroll(enabled);
        moreButton.setEnabled(enabled);
        applyButton.setEnabled(enabled);

    }

    /**
     * 先加载第一张
     */
    private void loadFirstPreview() {
        // Shows the plain ORG preview quickly, from the cache or the bundled drawable, while the
        // full loader runs in parallel; the loader's callbacks later replace imageList entirely.
        MJAsyncTask<Void, Void, Void> asyncTask = new MJAsyncTask<Void, Void, Void>(ThreadPriority.HIGH) {
            private List<WidgetConfigImageInfo> images;
            @Override
            protected void onPreExecute() {
                images = new ArrayList<>();
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    WidgetUpdateSetting setting = new WidgetUpdateSetting("ORG", false);
                    Bitmap bitmap = null;
                    if (isLocalPreviewValid(setting)) {
                        bitmap = BitmapFactory.decodeFile(getPreviewPath(setting));
                    }else{
                        bitmap = loadDefaultPreview(widgetSize, setting);
                    }
                    if (bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0) {
                        images.add(new WidgetConfigImageInfo(bitmap));
                        MJLogger.info("WidgetConfigureActivity","setFirstPreview:" + images.size());
                    }
                } catch (Exception e) {
                    MJLogger.e("WidgetConfigureActivity", e);
                }catch (OutOfMemoryError e) {
                    MJLogger.e("WidgetConfigureActivity", e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void result) {
                // imageList must already exist here; initData creates it before calling this
                // method.
                imageList.addAll(images);
                notifyAdapters();
                refreshPreviewViews(false);
                super.onPostExecute(result);
            }
        };
        asyncTask.execute(ThreadType.CPU_THREAD);
    }

    /**
     * onPreviewReady fires when the third slot (index 2) gets a freshly made preview;
     * onPreviewsLoaded fires when the task finishes without being stopped.
     */
    private interface WidgetPreviewListener {
        void onPreviewReady();

        void onPreviewsLoaded();
    }

    /**
     * "from" is only logged; turning loading on also disables scrolling and both buttons, and
     * turning it off enables them again.
     */
    private void setLoading(String from,boolean isLoading) {
        MJLogger.info("WidgetConfigureActivity", "setLoading:" + from + isLoading);
        setScrollEnabled(!isLoading);
        if(isLoading){
            loadingLayout.setVisibility(View.VISIBLE);
        }else{
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The host only keeps the widget on RESULT_OK carrying its id; the finish override also
     * redraws the widget layers.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * For ORG, withBackground true is stored as 0 and false as 1 through setWidgetUseBackOrg; any
     * other skin stores 0 through setWidgetUseBack.
     */
    private void savePreferenceForSetting(WidgetUpdateSetting setting) {
        AWPrefer awPreference = new AWPrefer(this);
        if ("ORG".equalsIgnoreCase(setting.skinId)) {
            awPreference.setWidgetUseBackOrg(setting.withBackground ? 0 : 1);
        } else {
            awPreference.setWidgetUseBack(0);
        }
    }

    @SuppressLint("WrongConstant")
    private void requestLocationUpdate() {
        // Both the location pair and the widget permission set must be granted; if either is
        // missing the app is relaunched through its launch intent in a new task instead of asking
        // here.
        boolean hasLocationPermission = EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean hasWidgetPermission = EasyPermissions.hasPermissions(this, MJWidgetManager.permissions);
        if (!hasLocationPermission||!hasWidgetPermission) {//权限不一致，重启app
            Intent intent=AppDelegate.getAppContext().getPackageManager().getLaunchIntentForPackage(AppDelegate.getAppContext().getPackageName());
            intent.setFlags( Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |  Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }else if(hasLocationPermission && hasWidgetPermission ){
            AreaInfo areaInfo=new AreaInfo();
            areaInfo.isLocation=true;
            // Requests a weather update for the located area; location and failure callbacks are
            // left empty.
            new WeatherUpdater().updateWeather(areaInfo, new WeatherUpdateListener() {
                @Override
                public void onLocationUpdated(AreaInfo areaInfo, MJLocation mjLocation) {

                }

                @Override
                public void onWeatherUpdated(AreaInfo areaInfo, Weather weather) {
                    // Only a result with a positive city id and a non-empty city name is stored,
                    // as a located area inserted at the front of the area list.
                    if(weather!=null&&weather.mDetail!=null&& weather.mDetail.mCityId>0&&!TextUtils.isEmpty(weather.mDetail.mCityName)){
                        //定位成功，插入定位库
                        AreaInfo newAreaInfo=new AreaInfo();
                        newAreaInfo.isLocation=true;
                        newAreaInfo.isFootStep=false;//过滤脚印
                        newAreaInfo.cityId=(int)weather.mDetail.mCityId;
                        newAreaInfo.cityName=weather.mDetail.mCityName;
                        newAreaInfo.streetName=weather.mDetail.mStreetName;
                        newAreaInfo.city_index=0;//插入首位
                        newAreaInfo.timestamp=String.valueOf(System.currentTimeMillis());
                        MJAreaManager.addAreaAndSave(newAreaInfo);
                    }
                }

                @Override
                public void onUpdateFailed(AreaInfo areaInfo, Result result) {

                }
            });
        }
    }

    /**
     * skinApplied is set before the thread starts so a running preview loop stops; the activity
     * finishes with RESULT_OK even when setting is null.
     */
    private void applySkin(WidgetUpdateSetting setting) {
        Thread thread = null;
        if (setting != null) {
            thread = new SetSkinThread(setting);
        }
        if (thread != null) {
            skinApplied = true;
            thread.start();
            Toast.makeText(this, R.string.skin_switch, Toast.LENGTH_SHORT).show();
        }
        finishWithResult();
    }

    /**
     * customized preview setting
     */
    private class WidgetUpdateSetting {
        /**
         * Matched case-insensitively against ORG, ORG_BLACK and ORG_WHITE; any other id is a
         * downloaded skin that has to be rendered.
         */
        public String skinId;
        /**
         * Only changes the bundled ORG preview and its preference, plus ".bkg" in the cache file
         * name.
         */
        public boolean withBackground;

        public WidgetUpdateSetting(String id, boolean bgSetting) {
            skinId = id;
            withBackground = bgSetting;
        }

    }

    /**
     * widget preview async loader
     */
    private class AsyncGetWidgetPreview extends MJAsyncTask<Void, Void, Void> implements WidgetConfigListener {
        /**
         * Capacity 1 makes it a gate: the loop puts before each render and onConfigChanged takes
         * after it, so one render runs at a time.
         */
        private LinkedBlockingQueue<Integer> queue;
        /**
         * Which setting and slot the pending render belongs to; onConfigChanged reads both.
         */
        private WidgetUpdateSetting currentSetting = null;
        private EWidgetSize size = null;
        private WidgetPreviewListener listener = null;
        /**
         * Lets the loop capture, before its first skin switch, which skin was active so it can be
         * restored at the end.
         */
        private boolean firstRun;
        /**
         * True until onPreviewReady fires; after that ReInitData hides the overlay, so
         * onPostExecute leaves it alone.
         */
        private boolean showLoading;
        private int previewIndex = 0;
        private String fallbackSkinId = null;
        /**
         * Set from the UI thread by loadPreviewData and read by the loop and callbacks, hence
         * volatile.
         */
        private volatile boolean stopped = false;
        private final List<WidgetConfigImageInfo> images;

        public AsyncGetWidgetPreview(EWidgetSize widgetSize, WidgetPreviewListener listener) {
            super(ThreadPriority.HIGH);
            this.listener = listener;
            this.size = widgetSize;
            queue = new LinkedBlockingQueue<>(1);
            previewIndex = 0;
            images = new ArrayList<>();
            // Sharing the list through the outer field lets the UI callbacks copy whatever has
            // been filled so far.
            loadedImages = images;
        }


        /**
         * Reads the bounds first, then decodes with a sample size fitted to the content area;
         * failures, out-of-memory included, are logged and the slot keeps its placeholder.
         */
        private void decodeAndAddPreview(final String filePath, int index, boolean showDirectly) {
            try {
                if (!TextUtils.isEmpty(filePath)) {
                    // parse bitmap
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(filePath, options);
                    if (!options.mCancel && options.outHeight > 0 && options.outWidth > 0) {
                        options.inSampleSize = calculateSampleSize(options, contentWidth, contentHeight);
                        options.inJustDecodeBounds = false;
                        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
                        addPreviewBitmap(bitmap, index, showDirectly);
                    }
                }
            } catch (Exception e) {
                MJLogger.e("WidgetConfigureActivity", e);
            }catch (OutOfMemoryError e) {
                MJLogger.e("WidgetConfigureActivity", e);
            }
        }

        /**
         * Only ids containing "org" in any case get a bundled preview, added with showDirectly
         * false so it can trigger onPreviewReady.
         */
        private void addDefaultPreview(EWidgetSize size, WidgetUpdateSetting setting, int index) {
            //默认壳，初始化默认图
            if (setting.skinId.toLowerCase().contains("org")) {
                Bitmap bitmap = loadDefaultPreview(size, setting);
                if (bitmap != null && !bitmap.isRecycled()) {
                    addPreviewBitmap(bitmap, index, false);
                }
            }
        }

        /**
         * Replaces the placeholder at index, so index must be below the number of placeholders
         * added at the start of doInBackground.
         */
        private void addPreviewBitmap(final Bitmap bitmap, int index, boolean showDirectly) {
            try {
                // add to preview list
                if (bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0) {
                    images.set(index, new WidgetConfigImageInfo(bitmap));
                    // Only a freshly made preview landing in slot 2 triggers the early refresh;
                    // cached previews pass showDirectly true and never do, so a fully cached list
                    // is shown only by onPreviewsLoaded.
                    if (!stopped && !showDirectly && index == 2 && listener != null
                            && skinSettings.size() != 1) {
                        showLoading=false;
                        listener.onPreviewReady();
                    }
                }
            } catch (Exception e) {
                MJLogger.e("WidgetConfigureActivity", e);
            }
        }

        /**
         * initData has normally filled skinSettings already; names are read again only when the
         * list is null or empty.
         */
        private void ensureSettingsLoaded() {
            if (skinSettings == null || skinSettings.isEmpty()) {
                List<String> settings = skinInfoManager.getWidgetNames(resolution.detectResolution(WidgetConfigureActivity.this), widgetSize);
                if (settings == null) {
                    lastSkinCount = 0;
                } else {
                    lastSkinCount = settings.size();
                }
                buildSkinSettings( settings);
            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (size != null) {
                    ensureSettingsLoaded();
                    // Reads the field once, so the count and entries stay those of the list at
                    // loop start.
                    List<WidgetUpdateSetting> settings = skinSettings;
                    int count = settings.size();
                    // Each setting keeps its place, a placeholder until its preview is in, so the
                    // page picked applies the skin it shows even when a preview fails.
                    for (int i = 0; i < count; ++i) {
                        images.add(new WidgetConfigImageInfo(null));
                    }
                    MJLogger.info("WidgetConfigureActivity","AsyncGetWidgetPreview:"+count);
                    WidgetUpdateSetting setting;
                    String skinId, previewPath;
                    // Process-wide preference that the widget manager reads to know which skin is
                    // current.
                    BaseProcessSafePreference processSettings = new ProcessPrefer();
                    for (int i = 0; i < count; ++i) {
                        // Checked before each slot so destroy, replacement or an applied skin ends
                        // the walk early.
                        if (!active || stopped || skinApplied) {
                            break;
                        }
                        setting = settings.get(i);
                        if (setting != null && !TextUtils.isEmpty(setting.skinId)) {
                            skinId = setting.skinId;
                            MJLogger.info("WidgetConfigureActivity","AsyncGetWidgetPreview:for "+skinId);
                            // Cached previews are decoded straight away and never start a render.
                            if (isLocalPreviewValid(setting)) {
                                MJLogger.info("WidgetConfigureActivity","AsyncGetWidgetPreview:for isLocalPreviewValid");
                                previewPath = getPreviewPath(setting);
                                decodeAndAddPreview(previewPath, i, true);
                            } else {
                                MJLogger.info("WidgetConfigureActivity","AsyncGetWidgetPreview:for no isLocalPreviewValid");
                                if (skinId.toLowerCase().contains("org")) {
                                    MJLogger.info("WidgetConfigureActivity","AsyncGetWidgetPreview:for isLocalPreviewValid org");
                                    addDefaultPreview(size, setting, i);
                                } else {
                                    MJLogger.info("WidgetConfigureActivity","AsyncGetWidgetPreview:for isLocalPreviewValid !org");
                                    // The first put passes at once; a later put blocks until
                                    // onConfigChanged for the previous render has taken its token.
                                    queue.put(1);
                                    // Re-checked after waking, since the activity may have been
                                    // destroyed or a skin applied while blocked.
                                    if (!active || stopped || skinApplied) {
                                        break;
                                    }
                                    // Records the skin active before the first temporary switch,
                                    // once per task.
                                    if (firstRun) {
                                        fallbackSkinId = new SettingRepeater().getSkinId();
                                        firstRun = false;
                                    }
                                    currentSetting = setting;
                                    previewIndex = i;
                                    // Temporarily makes this skin current in preferences and the
                                    // process setting so the widget manager renders it, with this
                                    // task as the listener for onConfigChanged.
                                    savePreferenceForSetting(setting);
                                    processSettings.setString(ProcessPrefer.KeyConstant.SKIN_ID, setting.skinId);
                                    MJWidgetManager.getInstance().refreshConfig(getApplicationContext(), skinId, this, size);
                                    // For the last setting a second put waits for that render's
                                    // onConfigChanged before the loop ends, so the restore below
                                    // does not overlap it.
                                    if (count - 1 == i) {
                                        queue.put(1);
                                    }
                                    MJLogger.info("WidgetConfigureActivity","AsyncGetWidgetPreview:for end");
                                }
                            }

                        }
                    }// end for
                    // Unless the user applied a skin, puts back the skin recorded at the start and
                    // refreshes every widget size without a listener.
                    if (!skinApplied && !TextUtils.isEmpty(fallbackSkinId)) {
                        processSettings.setString(ProcessPrefer.KeyConstant.SKIN_ID, fallbackSkinId);
                        MJWidgetManager.getInstance().refreshConfig(getApplicationContext(), fallbackSkinId, null, MJAppWidgetProvider.getWidgetSizes());
                    }
                    // A destroyed activity gets no images; the shared list is emptied.
                    if (!active) {
                        loadedImages.clear();
                        return null;
                    }

                }
            } catch (Exception e) {
                MJLogger.e("WidgetConfigureActivity", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (listener != null && !stopped) {
                listener.onPreviewsLoaded();
            }
            if(showLoading && !stopped){
                setLoading("AsyncGetWidgetPreview",false);
            }
        }

        @Override
        public void onConfigChanged(boolean success) {
            try {
                if (success && active) {
                    String skinId;
                    skinId = currentSetting.skinId;
                    String previewPath = getPreviewPath(currentSetting);
                    if (!"ORG".equalsIgnoreCase(skinId)) {//非org3更新预览图
                        String timeFileName = null;
                        switch (widgetSize) {
                            case ST_4x1:
                                timeFileName = TIME_FILE_NAME_41;
                                break;
                            case ST_4x2:
                                timeFileName = TIME_FILE_NAME_42;
                                break;
                            case ST_5x1:
                                timeFileName = TIME_FILE_NAME_51;
                                break;
                            case ST_5x2:
                                timeFileName = TIME_FILE_NAME_52;
                                break;
                            default:
                                break;
                        }
                        // The rendered face for the current size is copied to this skin's cache
                        // path, decoded into previewIndex, and the source deleted so it cannot be
                        // reused for the next skin.
                        if(!TextUtils.isEmpty(timeFileName)) {
                            File file = new File(AppDelegate.getAppContext().getFilesDir(),timeFileName);
                            if (file.exists()) {
                                MJLogger.info("WidgetConfigureActivity", "widgetConfigured:file exists" + file.getName());
                                final String imagePath = file.getAbsolutePath();
                                FileTool.copyFile(imagePath, previewPath);
                                decodeAndAddPreview(previewPath, previewIndex, false);
                                FileTool.deleteFile(imagePath);
                            } else {
                                MJLogger.info("WidgetConfigureActivity", "widgetConfigured:file not exists" + file.getName());
                            }
                        }else{
                            MJLogger.info("WidgetConfigureActivity", "widgetConfigured:file null" );
                        }
                    }
                }
                // release call
                queue.take();
            } catch (Exception e) {
                MJLogger.e("WidgetConfigureActivity", e);
            }
        }

        @Override
        protected void onPreExecute() {
            showLoading=true;
            firstRun = true;
        }
    }

    /**
     * 用已加载的预览图重新填充列表并选中第一页
     */
    private class ReInitData extends Thread {

        public ReInitData() {

        }

        @Override
        public void run() {
            imageList.clear();
            imageList.addAll(loadedImages);
            // Adds one empty page after the loaded images, so imageList is one longer than
            // skinSettings until onPreviewsLoaded replaces it.
            imageList.add(new WidgetConfigImageInfo(null));
            notifyAdapters();
            refreshPreviewViews(true);
            setLoading("ReInitData",false);
        }
    }

    /**
     * Runs on its own thread so saving preferences and refreshing every widget size does not block
     * the finishing activity.
     */
    private class SetSkinThread extends Thread {
        private WidgetUpdateSetting setting = null;
        /**
         * Filled only when the setting has a non-empty id; otherwise run() does nothing.
         */
        private String skinId = null;

        public SetSkinThread(WidgetUpdateSetting setting) {
            this.setting = setting;
        }

        @Override
        public void run() {
            if (setting != null && !TextUtils.isEmpty(setting.skinId)) {
                skinId = setting.skinId;
                savePreferenceForSetting(setting);
            }

            if (!TextUtils.isEmpty(skinId)) {
                new ProcessPrefer().setString(ProcessPrefer.KeyConstant.SKIN_ID, skinId);
                MJWidgetManager.getInstance().refreshConfig(WidgetConfigureActivity.this, skinId, null, MJAppWidgetProvider.getWidgetSizes());
            }
        }
    }

    /**
     * 获取属于自己的大小
     */
    private int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Stays 1 unless the image exceeds the request; otherwise the smaller rounded ratio is
        // used, so 2160x1170 against 1050x568 gives round(2.06) = 2 and round(2.06) = 2, so 2. A
        // zero request counts as ratio 1.
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = reqHeight != 0 ? Math.round((float) height / (float) reqHeight) : 1;
            final int widthRatio = reqWidth != 0 ? Math.round((float) width / (float) reqWidth) : 1;
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Sizes everything from the shorter screen side minus 30 dp; if that side is 1080 px and 30 dp
     * is 90 px, contentWidth is 990.
     */
    private void calculateLayoutSize() {
        int screenWidth=DeviceTool.getScreenWidth();
        int screenHeight=DeviceTool.getScreenHeight();
        if (screenHeight > screenWidth) {
            contentWidth = (screenWidth - DeviceTool.dpToPx(30.0f));
        } else {
            contentWidth = (screenHeight- DeviceTool.dpToPx(30.0f));
        }

        // Item sizes take this share of the content box; wide single-row sizes use 0.8 instead.
        double widthScale = 0.6;
        //一个item显示尽量的完整
        if (widgetSize == null) {
            contentHeight = (int) (contentWidth * 0.5);
            itemWidth = (int) (contentHeight * widthScale);
            itemHeight = (int) (contentWidth * widthScale);
            scaleRatio = 0.5;
            return;
        } else {
            switch (widgetSize) {
                case ST_4x1:
                case ST_5x1:
                    scaleRatio = 0.25;
                    contentHeight = (int) (contentWidth * scaleRatio);
                    widthScale = 0.8;
                    break;
                // With contentWidth 990 a 4x2 widget gets contentHeight 536, itemWidth 321 (from
                // the height) and itemHeight 594 (from the width); 4x1 gives 247, 197 and 792.
                case ST_4x2:
                    scaleRatio = 0.54166;
                    contentHeight = (int) (contentWidth * scaleRatio);
                    break;
                case ST_5x2:
                    scaleRatio = 0.5;
                    contentHeight = (int) (contentWidth * scaleRatio);
                    break;
                default:
                    scaleRatio = 0.5;
                    contentHeight = (int) (contentWidth * scaleRatio);
                    break;
            }
            itemWidth = (int) (contentHeight * widthScale);
            itemHeight = (int) (contentWidth * widthScale);
        }
        MJLogger.info("WidgetConfigureActivity","calculateWidthHeight:"+itemWidth+":"+itemHeight);
    }


    /**
     * A self-invoked launch has no widget id and reads the size from the "widgetSize" string
     * extra; a host launch reads the id and looks up the size from the provider.
     */
    protected void readIntentExtras() {
        Intent intent = getIntent();
        Bundle extras;
        if (intent != null) {
            selfInvoked = intent.getBooleanExtra("isSelfInvoke", false);
            if (selfInvoked) {
                widgetId = 0;
                widgetSize = parseWidgetSize(intent.getStringExtra("widgetSize"));
            } else {
                extras = intent.getExtras();
                if (extras != null) {
                    widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                    widgetSize = getWidgetSizeById(widgetId);
                    Intent resultValue = new Intent();
                    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                    // RESULT_OK is set up front, so leaving with back also reports success to the
                    // host.
                    this.setResult(Activity.RESULT_OK, resultValue);
                }
            }
        }

    }

    /**
     * The activity handles every event itself; views must exist, so initView has to run first.
     */
    protected void bindListeners() {
        moreButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        coverFlow.setOnItemClickListener(this);
        coverFlow.setOnItemSelectedListener(this);
        previewPager.addOnPageChangeListener(this);
    }

    protected void setUpContentView() {
        setContentView(R.layout.activity_widget_configure);
    }

    @Override
    public void finish() {
        if (widgetSize != null) {
            MJWidgetManager.getInstance().updateLayer(this, ELayer.CONTENT, widgetSize);
            MJWidgetManager.getInstance().updateLayer(this, ELayer.CONFIG, widgetSize);
        }
        super.finish();
    }

    /**
     * Runs from onCreate and again from onResume when the skin count changed, rebuilding skins,
     * sizes and previews from scratch.
     */
    protected void initData() {
        resolution = new Resolution();
        //获取可用的壳列表
        List<String> list = skinInfoManager.getWidgetNames(resolution.detectResolution(this), widgetSize);
        if (list == null) {
            lastSkinCount = 0;
        } else {
            lastSkinCount = list.size();
        }
        //转换skinSetting
        buildSkinSettings(list);

        //计算规格
        calculateLayoutSize();
        // Must exist before loadFirstPreview, whose onPostExecute appends to it.
        imageList = new ArrayList<>();
        //先加载第一张临时图
        loadFirstPreview();
        // Starts the full loader, which also stops any loader from an earlier call.
        loadPreviewData();
    }

    protected void initView() {
        ImageView bgView=(ImageView)findViewById(R.id.iv_widget_config_bg);
        previewPager = (MyViewPager) findViewById(R.id.vp_widget_preview);
        coverFlow = (FancyCoverFlow) findViewById(R.id.fcf_widget_choose);
        moreButton = (Button)findViewById(R.id.btn_widget_more);
        applyButton = (Button) findViewById(R.id.btn_widget_apply);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_widget_preview_loading);
    }

    @Override
    public void onClick(View view) {
        // Without the widget permissions both buttons do the same thing: with no saved areas they
        // start a location update, otherwise they open the app settings page.
        if (moreButton == view) {
            if (!EasyPermissions.hasPermissions(this, MJWidgetManager.permissions)) {
                int widgetPermissionRationCount=new WeatherRepeater().getAreaCount();
                if(widgetPermissionRationCount==0){
                    requestLocationUpdate();
                }else{
                    openAppSettings();
                }
            } else {
                // Opens the skin shop by class name inside this package.
                ComponentName component = new ComponentName(getPackageName(), "com.dradenix.skinshop.SkinSelectorActivity");
                Intent intent = new Intent();
                intent.setComponent(component);
                startActivity(intent);
            }
        } else if (applyButton == view) {
            if (!EasyPermissions.hasPermissions(this, MJWidgetManager.permissions)) {
                int widgetPermissionRationCount=new WeatherRepeater().getAreaCount();
                if(widgetPermissionRationCount==0){
                    requestLocationUpdate();
                }else{
                    openAppSettings();
                }
            } else {

                // The index is checked against skinSettings, not imageList, since imageList can
                // hold an extra empty page.
                if(selectedIndex>=0&&skinSettings!=null&& selectedIndex<skinSettings.size() ) {

                    // Some skins need an exemption from battery optimization; the dialog is shown
                    // first and the skin applied when it closes, using the selectedIndex current
                    // at that moment.
                    if (DozeUtil.needsBatteryOptimizationExemption(this, skinSettings.get(selectedIndex).skinId)) {
                        DozeUtil.showDozeSettingDialog(this, new DozeUtil.UserSettingListener() {
                            @Override
                            public void onDialogDismissed() {
                                applySkin(skinSettings.get(selectedIndex));
                            }
                        });
                    } else {
                        applySkin(skinSettings.get(selectedIndex));
                    }
                }
                // Runs whether or not a skin was applied, so with no saved areas a weather update
                // still starts.
                int widgetPermissionRationCount=new WeatherRepeater().getAreaCount();
                if(widgetPermissionRationCount==0){
                    //检查权限，点击应用更新下天气
                    requestLocationUpdate();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras come first so widgetSize is known before initData and finish use it.
        readIntentExtras();

        // The dialog cannot be cancelled; the positive button opens app settings, and setup below
        // continues either way.
        if (!EasyPermissions.hasPermissions(this, MJWidgetManager.permissions)) {
            final String bottomTip = getResources().getString(R.string.skin_fast_change_no_perm);
            LayoutInflater inflater = LayoutInflater.from(this);
            View permissionDialog = inflater.inflate(R.layout.layout_permission_setting, null);
            TextView titleTextView = (TextView) permissionDialog.findViewById(R.id.rational_text_title);
            TextView contentTextView = (TextView) permissionDialog.findViewById(R.id.rational_text_content);
            final TextView buttonPostive = (TextView) permissionDialog.findViewById(R.id.rational_positive);
            TextView buttonNegative = (TextView) permissionDialog.findViewById(R.id.rational_negative);
            titleTextView.setText(R.string.widget_permiss_title);
            contentTextView.setText(bottomTip);
            buttonPostive.setText(R.string.widget_permiss_sure);
            buttonNegative.setText(R.string.widget_permiss_no);
            MJDialog mjDialog=new MJDialogDefaultControl.Builder(this).build();
            mjDialog.setContentView(permissionDialog);
            mjDialog.setCancelable(false);
            mjDialog.setCanceledOnTouchOutside(false);
            buttonPostive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mjDialog.dismiss();
                    SystemClock.sleep(100);
                    openAppSettings();
                }
            });
            buttonNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mjDialog.dismiss();
                }
            });
            SystemClock.sleep(100);
            mjDialog.show();
        }

        // Must be set before initData, because the loader's loop stops at once while active is
        // false.
        active = true; // set active
        skipNextResume = true;
        // The skin database is needed by initData, and the views must exist before listeners are
        // bound.
        skinInfoManager = SkinInfoSqliteManager.getInstance();
        setUpContentView();
        initView();
        bindListeners();
        initData();
    }

    @Override
    protected void onDestroy() {
        // The loader sees this at its next check, skips further work and empties the shared image
        // list.
        active = false;
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only moves the pager; onPageSelected then steps the flow.
        if(scrollEnabled) {
            previewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A new flow position updates the index first, so the pager's onPageSelected sees no
        // change and does not move the flow back.
        if(scrollEnabled) {
            if (selectedIndex != position) {
                selectedIndex = position;
                previewPager.setCurrentItem(position);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Steps the flow one item with a d-pad key in the direction of the page change, e.g. from
        // 2 to 3 sends RIGHT; from -1 no key is sent and only the index is stored.
        if(scrollEnabled) {
            int tempPrevious = selectedIndex;
            if (tempPrevious != position) {
                if (tempPrevious != -1 && position > tempPrevious) {
                    selectedIndex = position;
                    coverFlow.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,null);
                } else if (position < tempPrevious) {
                    selectedIndex = position;
                    coverFlow.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT,null);
                }
                selectedIndex = position;
            }
        }
    }

    @Override
    protected void onResume() {
        // Skipped just after onCreate; later resumes, such as returning from the skin shop, reload
        // everything when the skin count changed, e.g. 5 becomes 6 after a download.
        if (!skipNextResume) {
            //处理重新resume的情况，壳数量变化时重新加载
            List<String> list = skinInfoManager.getWidgetNames(resolution.detectResolution(this), widgetSize);
            int count = 0;
            if (list != null) {
                count =list.size();
            }
            if (lastSkinCount != count) {
                lastSkinCount = count;
                initData();
            }
        }
        skipNextResume = false;
        super.onResume();
    }

}
