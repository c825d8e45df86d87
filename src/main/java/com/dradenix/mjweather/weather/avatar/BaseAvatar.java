/*
 * Builds the weather avatar image and the optional prop ("assist") shown with it. Static fields
 * size the avatar once per process from screen and resource dimensions. loadAvatarBitmap reloads
 * part coordinates from a CSV into pointsByKey and has subclasses draw each layer of the Avatar
 * from createAvatar onto a 500×600 canvas. cropBitmap then records the content rectangle as
 * avatarRect. refreshAssist needs that avatarRect: it turns an AvatarProperty into scaled display
 * and click areas and creates front and back ImageViews whose tags carry their layout rectangle.
 */
package com.dradenix.mjweather.weather.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dradenix.mjad.avatar.data.AvatarProperty;
import com.dradenix.mjad.base.view.gifview.LoadGifDrawable;
import com.dradenix.mjad.statistics.AdStatistics;
import com.dradenix.mjweather.R;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.data.Avatar;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.dorsaren.avatar.AvatarConfig;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;

public abstract class BaseAvatar {
    /**
     * Computed once at class init, and the other sizes derive from it in declaration order. A
     * height of 900 gives scale 1.5, width 750 and small height (int)(750 × 0.446) = 334.
     */
    public static final int avatarHeight = calcAvatarHeight();
    public static final float avatarScale = (float) avatarHeight * 1f / 600f;
    public static final int avatarWidth = (int) (500f * avatarScale);
    public static final int avatarSmallHeight = (int) (avatarWidth * 0.446);

    static {
        // Runs after the static fields above, so the config receives the final height.
        AvatarConfig.getInstance().setCurrentIndex(avatarHeight);
        MJLogger.debug("BaseAvatar", "avatar height " + avatarHeight);
    }

    /**
     * 小人code
     */
    final String avatarCode;
    /**
     * 根据天气状况构造的小人数据
     */
    Avatar avatar;
    /**
     * 从本地csv文件读取的各部件坐标
     */
    final Map<String, Point> pointsByKey;
    /**
     * 按视图尺寸缩放后的小人矩形
     */
    private AdRect scaledRect;
    /**
     * 当前小人所在的矩形
     */
    private AdRect avatarRect;

    private final Context context;
    /**
     * 道具数据
     */
    private AssistDataEntity assistData;

    private AvatarProperty property;

    /**
     * createAvatar runs inside this constructor, before pointsByKey is assigned and before any
     * subclass field initializers, so an override sees the map as null.
     */
    public BaseAvatar(Context context, Weather weather) {
        this.context = context;
        avatarCode =  new DefaultPrefer().getAvatarName();
        avatar = createAvatar(weather);
        MJLogger.debug("tonglei", "BaseAvatar: " + avatar);
        pointsByKey = new HashMap<>();
    }

    /**
     * 为道具创建前景和背景ImageView
     */
    private void createAssistViews(AssistDataEntity thisAssistData) {
        // Without a display rect there is nothing to size the views from, so no views are created
        // and frontView and backView stay unset.
        if (thisAssistData == null || thisAssistData.viewRect == null) {
            return;
        }
        final ImageView frontImageView = new ImageView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(thisAssistData.viewRect.width(), thisAssistData.viewRect.height());
        frontImageView.setLayoutParams(layoutParams);
        try {
            // Statistics bracket the load: the start is recorded first, the end on success, and
            // setShowTypeFive when the load yields nothing. An exception skips the closing call
            // and is only logged.
            AdStatistics.getInstance().startImgRequest(thisAssistData.property.sessionId, 208, System.currentTimeMillis());
            // URLs ending in "gif" go through LoadGifDrawable and are started so they animate. All
            // others are fetched with Picasso's synchronous get(), which blocks the calling
            // thread.
            if (thisAssistData.property.imageInfo.imageUrl.endsWith("gif")) {
                LoadGifDrawable loadGifDrawable = new LoadGifDrawable();
                GifDrawable drawable = loadGifDrawable.loadGifDrawable(thisAssistData.property.imageInfo.imageUrl, thisAssistData.property.imageInfo.imageId);
                if (drawable != null) {
                    drawable.start();
                    frontImageView.setImageDrawable(drawable);
                    AdStatistics.getInstance().endImgRequest(thisAssistData.property.sessionId, 208, System.currentTimeMillis());
                } else {
                    AdStatistics.getInstance().setShowTypeFive(thisAssistData.property.sessionId, 208);
                }
            } else {
                Bitmap bitmap = Picasso.with(context).load(thisAssistData.property.imageInfo.imageUrl).get();
                if (bitmap != null) {
                    AdStatistics.getInstance().endImgRequest(thisAssistData.property.sessionId, 208, System.currentTimeMillis());
                    frontImageView.setImageBitmap(bitmap);
                } else {
                    AdStatistics.getInstance().setShowTypeFive(thisAssistData.property.sessionId, 208);
                }
            }
        } catch (Exception e) {
            MJLogger.e("BaseAvatar", e);
        }
        // BaseAvatarView.onLayout places the child by this tag. The view is kept even when its
        // image failed to load.
        frontImageView.setTag(thisAssistData.viewRect);
        thisAssistData.frontView = frontImageView;

        // The back view gets no image here, only the same size, the same tag and adjustViewBounds.
        ImageView backImageView = new ImageView(context);
        backImageView.setLayoutParams(layoutParams);
        backImageView.setAdjustViewBounds(true);
        backImageView.setTag(thisAssistData.viewRect);
        thisAssistData.backView = backImageView;
    }

    /**
     * 此方法将字节数组转换成十六进制字符串
     */
    private String toHex(byte[] bytes) {
        // Each byte becomes two hex digits. Masking with 0xff turns -1 into 255 ("ff"), and single
        // digits are zero-padded, so 0x0A gives "0a". The whole string is upper-cased at the end
        // ("FF", "0A").
        StringBuilder sb = new StringBuilder("");
        for (byte b : bytes) {
            int dd = b & 0xff;
            String hex = Integer.toHexString(dd);
            if (hex.length() == 1) {
                sb.append("0").append(hex);
            } else {
                sb.append(hex);
            }
        }
        return sb.toString().toUpperCase();
    }

    /**
     * 根据道具属性生成道具的显示区域和点击区域
     */
    private void buildAssistData(AvatarProperty adProperty) {
        // Returns without touching assistData, which refreshAssist has already cleared.
        if (avatarRect == null) {
            return;
        }
        if (hasImage(adProperty)) {
            AssistDataEntity entity = new AssistDataEntity(adProperty);
            // The area built here from clickX, clickY, clickW and clickH is replaced below by the
            // scaled display area.
            entity.clickRect = new AdRect(adProperty.clickX, adProperty.clickY, adProperty.clickX
                    + adProperty.clickW, adProperty.clickY + adProperty.clickH);
            int drawableId = adProperty.imageLayer.getmId();
            // Layer coordinates are in the 500×600 design space and are scaled by avatarScale.
            // With scale 1.5, layerX 100 and image width 80, left is 150 and right is 150 + 120 =
            // 270. Each cast truncates separately.
            int left = (int) (adProperty.layerX * avatarScale);
            int top = (int) (adProperty.layerY * avatarScale);
            int width = (int) (adProperty.imageInfo.width * avatarScale);
            int height = (int) (adProperty.imageInfo.height * avatarScale);
            int right = left + width;
            int bottom = top + height;
            entity.viewRect = new AdRect(left, top, right, bottom);
            entity.clickRect = new AdRect(left, top, right, bottom);
            MJLogger.info("BaseAvatar", " Assist layerX = " + adProperty.layerX + " , layerY = " + adProperty.layerY + " , width = " + adProperty.imageInfo.width + " , height = " + adProperty.imageInfo.height);
            // The image layer id travels with the display rect in its up field.
            entity.viewRect.up = drawableId;
            assistData = entity;
        }
    }

    /**
     * 获取小人的Point配置文件
     */
    private String getAvatarFilePath() {
        // For example, code "3" gives rootPath + "avatar3/avatar_3.csv" when the separator is "/".
        return AvatarImageUtil.rootPath + "avatar" + avatarCode + File.separator + "avatar_" + avatarCode + ".csv";
    }

    /**
     * 判断是否含有图片
     */
    private boolean hasImage(AvatarProperty adProperty) {
        return adProperty != null && adProperty.imageInfo != null
                && !TextUtils.isEmpty(adProperty.imageInfo.imageUrl);
    }

    /**
     * 获取小人高度
     */
    private static int calcAvatarHeight() {
        // Non-low-res devices use 1.3 times the vertical space left after the status bar, title
        // bar, tab bar, pressure row, two-day forecast and a 55dp footer. Low-res devices use a
        // third of the long screen side. The result is then capped and may be reduced for the
        // navigation bar.
        int avatarHeightNew;

        int statusHeight = DeviceTool.getStatusBarHeightLegacy();
        int titleBarHeight = (int) DeviceTool.getDimension(R.dimen.main_title_bar_height);
        int tabHeight = (int) DeviceTool.getDimension(R.dimen.main_fragment_tab_height);
        int screenHeight = DeviceTool.getScreenLongSide() - statusHeight - titleBarHeight - tabHeight;
        int pressureHeight = AppDelegate.getAppContext().getResources().getDimensionPixelSize(R.dimen.main_condition_press);
        int bottomForecastHeight = AppDelegate.getAppContext().getResources().getDimensionPixelSize(R.dimen.homepage_bottom_two_day_height);
        int footerHeight = DeviceTool.dpToPx(55.0F);
        int defaultHeight = DeviceTool.getScreenLongSide() / 3;
        float density = DeviceTool.getScreenDensity();

        if (!DeviceTool.isLowResDevice()) {
            avatarHeightNew = (int) ((screenHeight - pressureHeight - bottomForecastHeight - footerHeight) * 1.3);
        } else {
            avatarHeightNew = defaultHeight;
        }
        int num = AppDelegate.getAppContext().getResources().getDimensionPixelSize(R.dimen.avatar_height);

        //密度小于2且高度不超过300时放大
        if (density < 2f && num <= 300) {
            // Compound assignment truncates back to int, so 250 becomes 375.
            num *= 1.5;
        }
        // Caps the height at the avatar_height dimension, which may already have been enlarged
        // above.
        avatarHeightNew = avatarHeightNew > num ? num : avatarHeightNew;

        // 带导航栏的高密度小屏设备减去部分导航栏高度
        if (DeviceTool.getScreenLongSide() <= 1920 && density >= 3f && DeviceTool.hasNavigationBar()) {
            // For example, a 126px navigation bar takes off 84px.
            avatarHeightNew -= DeviceTool.getNavigationBarHeight() * 2 / 3;
        }

        MJLogger.verbose("syfBaseAvatar", "finalheight" + avatarHeightNew);

        return avatarHeightNew;
    }

    private void loadPointsFromFile(String filePath) {
        File pFile = new File(filePath);
        // Clearing first means a missing or unreadable file leaves no stale points from an earlier
        // avatar.
        pointsByKey.clear();
        if (!pFile.exists()) {
            return;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(pFile);
            InputStreamReader reader = new InputStreamReader(in, Charset.forName("UTF-8"));
            BufferedReader bufReader = new BufferedReader(reader);
            String line = "";
            while (null != (line = bufReader.readLine())) {
                Point point = new Point();
                // Each line is "key,x,y", so "head, 120, 45" stores key "head" with Point(120,
                // 45). Only x and y are trimmed. A malformed line throws out of the loop, so it
                // and every later line are skipped while earlier points stay.
                String[] params = line.split(",");
                point.x = Integer.parseInt(params[1].trim());
                point.y = Integer.parseInt(params[2].trim());
                pointsByKey.put(params[0], point);
            }
        } catch (Exception e) {
            //解析失败时忽略
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                MJLogger.e("BaseAvatar", e);
            }
        }
    }

    void refreshAssist(AvatarProperty adProperty) {
        // Cleared first so that an image-less property or a missing avatarRect leaves no prop.
        // createAssistViews then returns at once on null.
        assistData = null;
        if (avatarRect != null) {
            buildAssistData(adProperty);
        }
        createAssistViews(assistData);
    }

    /**
     * Releases both images and drops both views, but keeps assistData and its rectangles.
     */
    void clearAssistImages() {
        try {
            if (assistData != null && assistData.frontView != null) {
                assistData.frontView.setImageBitmap(null);
                assistData.frontView = null;
            }
            if (assistData != null && assistData.backView != null) {
                assistData.backView.setImageBitmap(null);
                assistData.backView = null;
            }
        } catch (Exception e) {
            MJLogger.e("BaseAvatar", e);
        }
    }

    /**
     * @param layerId     部件name
     * @param canvas      绘制画布
     * @param contentRect 填充区域
     */
    protected abstract boolean drawLayer(String layerId, Canvas canvas, Rect contentRect);

    /**
     * Called from the constructor. Its layer list sets the drawing order in composeBitmap.
     */
    protected abstract Avatar createAvatar(Weather weatherData);

    public abstract String resolveKey(String itemId);

    /**
     * 根据配置信息生成bitmap
     *
     * @return bitmap
     */
    protected Bitmap composeBitmap() {
        try {
            if (null == avatar || null == avatar.mLayer || avatar.mLayer.isEmpty()) {
                MJLogger.info("BaseAvatar", "mAvatarInfo 数据异常");
                return null;
            }
            // The canvas is the 500×600 design size on which avatarScale (height / 600) and
            // avatarWidth are based.
            Bitmap bitmap = Bitmap.createBitmap(500, 600, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // drawLayer receives this rect on each call, and cropBitmap records whatever it holds
            // at the end as avatarRect.
            Rect contentRect = new Rect();
            for (Avatar.Layer layer : avatar.mLayer) {
                //如果画某一个部件有一个失败，则停止绘制
                if (!drawLayer(layer.mCode, canvas, contentRect)) {
                    return null;
                }
            }
            Bitmap cropBitmap = cropBitmap(bitmap, contentRect);
            // The full canvas is recycled only after the copy has been made.
            bitmap.recycle();
            return cropBitmap;
        } catch (Exception e) {
            MJLogger.e("BaseAvatar", e);
        } catch (OutOfMemoryError osm) {
            //OutOfMemoryError 不属于 Exception，需要单独捕获
            MJLogger.e("BaseAvatar", osm);
        }
        return null;
    }

    /**
     * 计算字符串的MD5并转换为十六进制字符串
     */
    protected String md5(String prefix) {
        byte[] digest;
        try {
            // Hashing the UTF-8 bytes with MD5 gives 16 bytes, which toHex turns into 32
            // characters.
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(prefix.getBytes(Charset.forName("UTF-8")));
            digest = md5.digest();
        } catch (Exception e) {
            MJLogger.e("BaseAvatar", e);
            digest = null;
        }
        return toHex(digest);
    }

    AssistDataEntity getAssistData() {
        return assistData;
    }

    Bitmap loadAvatarBitmap() {
        //小人ID与当前设置不一致时不绘制
        if (avatar == null || avatar.mAvatarId == new DefaultPrefer().getAvatarId()) {
            Bitmap avatarBitmap;
            // Reloading the points and composing run together under the shared
            // AvatarImageUtil.lock, so other holders of that lock cannot interleave between them.
            synchronized (AvatarImageUtil.lock) {
                loadPointsFromFile(getAvatarFilePath());
                avatarBitmap = composeBitmap();
            }
            // Turns a failed or already-recycled bitmap into null.
            return avatarBitmap == null || avatarBitmap.isRecycled() ? null : avatarBitmap;
        }
        return null;
    }

    public AvatarProperty getProperty() {
        return property;
    }

    AdRect getAvatarRect() {
        return avatarRect;
    }

    void setAssistVisibility(boolean visible) {
        if (assistData == null || assistData.frontView == null || assistData.backView == null) {
            return;
        }
        // INVISIBLE hides the views but keeps their space. Nothing changes unless both views
        // exist.
        assistData.frontView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        assistData.backView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Fits rect into the avatarWidth × avatarHeight view using one uniform factor, the smaller of
     * the two ratios, and stores the result in the reused scaledRect. A null rect leaves
     * scaledRect unchanged.
     */
    void scaleRect(AdRect rect) {
        if (rect != null) {
            if (scaledRect == null) {
                scaledRect = new AdRect();
            }
            scaledRect.set(rect);
            int viewHeight = BaseAvatar.avatarHeight;
            int viewWidth = BaseAvatar.avatarWidth;
            float scaleHeight = (float) viewHeight / (float) rect.height();
            float scaleWidth = (float) viewWidth / (float) rect.width();
            float scale = Math.min(scaleHeight, scaleWidth);
            // For rect (100, 50, 400, 650) in a 750×900 view, the ratios are 1.5 and 2.5, so the
            // scale is 1.5. The offset is (-100, (int)(900 / 1.5 − 650)) = (-100, −50), which
            // moves the rect to (0, 0, 300, 600) before scaleRoundIn applies 1.5.
            scaledRect.offset(-rect.left, (int) (viewHeight / scale - rect.bottom));
            scaledRect.scaleRoundIn(scale);
        }
    }

    public void setProperty(AvatarProperty property) {
        this.property = property;
    }

    void setAvatarRect(AdRect avatarRect) {
        this.avatarRect = avatarRect;
    }

    Bitmap cropBitmap(Bitmap bitmap, Rect cutRect) {
        //保存当前实际的小人窗口
        avatarRect = new AdRect(cutRect.left, cutRect.top, cutRect.right, cutRect.bottom);
        // The copy spans the whole source bitmap from (0, 0) at full width and height; cutRect
        // only sets avatarRect.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }
}
