/*
 * Drives the weather-correction screen. It exposes icon and description options from
 * WeatherCorrectModel, submits a user correction over HTTP, and shares an image of the page.
 * Submission shows a loading state, then in each outcome waits for it to hide before reporting to
 * the view; on success it also caches a feedback record and posts it on EventBus. Sharing captures
 * three views as bitmaps on the calling thread and composes and saves two images on an IO thread.
 * The resulting config goes to a lazily created share manager, which the background task then
 * notifies through prepareSuccess.
 */
package com.dradenix.mjweather.weathercorrect;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.dradenix.http.rdimg.ShortFeedResp;
import com.dradenix.http.wcr.WCRWeatherCorrectResp;
import com.dradenix.http.wcr.WeatherCorrectRequest;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.weathercorrect.model.WeatherCorrectModel;
import com.dradenix.mjweather.weathercorrect.ui.ItemAdapter;
import com.dradenix.mjweather.weathercorrect.ui.WeatherCorrectActivity;
import com.dradenix.mjweather.weathercorrect.ui.WeatherIconGridViewItemClickListener;
import com.dradenix.mvpframe.BasePresenter;
import com.dradenix.mvpframe.DefaultApi;
import com.dradenix.mvpframe.delegate.ILoadingCallback;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.preferences.units.SettingCenter;
import com.dradenix.preferences.units.UNIT_TEMP;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.entity.IResult;
import com.dradenix.share.MJThirdShareManager;
import com.dradenix.share.ShareImageManager;
import com.dradenix.share.entity.ShareChannelType;
import com.dradenix.share.entity.ShareContentConfig;
import com.dradenix.share.entity.ShareContentType;
import com.dradenix.share.entity.ShareFromType;
import com.dradenix.share.image.ShareImageControl;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.FilePathUtil;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.MJThreadManager;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.wrapper.MJRunnable;
import com.dradenix.dorsaren.MJSceneManager;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 实况纠错页面
 */

public class WeatherCorrectPresenter extends BasePresenter<DefaultApi, IWeatherCorrectView> {
    /**
     * Supplies option icons and weather codes, records the last correction time, and stores the
     * feedback cache.
     */
    WeatherCorrectModel model;
    private Context context;
    /**
     * Created on the first share and reused afterwards; composeAndShare's background task reports
     * image readiness to it.
     */
    private MJThirdShareManager shareManager;

    /**
     * The context is kept for string resources, image saving and the adapter, and is also given to
     * the model.
     */
    public WeatherCorrectPresenter(IWeatherCorrectView view, Context context) {
        super(view);
        model = new WeatherCorrectModel(context);
        this.context = context;
    }

    /**
     * Reads the shown description and temperature, snapshots three views into bitmaps and starts
     * composing the share images. If anything throws, builder stays null and null is returned.
     */
    private ShareContentConfig buildShareConfig(View view) {
        ShareContentConfig.Builder builder = null;
        try {
            String weatherDesc;
            // Reads texts already formatted on screen. The unit suffix is appended here: "°F"
            // under Fahrenheit, otherwise "°".
            weatherDesc = String.valueOf(((TextView) view.findViewById(R.id.wc_weather_desc)).getText());
            String tmpTmp = String.valueOf(((TextView) view.findViewById(R.id.wc_weather_tmp)).getText());
            if (SettingCenter.getInstance().getUnitTemp() == UNIT_TEMP.FAHENHEIT) {
                tmpTmp += "°F";
            } else {
                tmpTmp += "°";
            }

            String sharedContent;

            // The template takes the description and then the temperature. The plain text goes to
            // shareContent, and the variant with the web address appended becomes the builder's
            // second argument.
            sharedContent = context.getString(R.string.wc_share_template, weatherDesc, tmpTmp);
            String shareContentWithLink = sharedContent + "http://m.weather.example";

            // Both file names carry the current time in milliseconds, so each share writes new
            // files rather than overwriting earlier ones.
            String shareBottomPic = FilePathUtil.getShareDir() + System.currentTimeMillis() + "_correct_share.jpg";
            String weChatFriendPic = FilePathUtil.getShareDir() + System.currentTimeMillis() + "wechat_correct_share.jpg";

            View v = view.findViewById(R.id.wc_title_bar);
            MJTitleBar titleBar = (MJTitleBar) v;
            // The back icon and actions are hidden only while the title bar's bitmap is captured,
            // then restored right after.
            titleBar.hideBackIcon();
            titleBar.hideActions();
            // Turning the drawing cache off and on again discards any earlier cache, so
            // buildDrawingCache captures the current content.
            titleBar.setDrawingCacheEnabled(false);
            titleBar.setDrawingCacheEnabled(true);
            titleBar.buildDrawingCache();
            Bitmap titleBarBitmap = titleBar.getDrawingCache();
            titleBar.showBackIcon();
            titleBar.showActions();

            // The weather block and the percent section are captured the same way; the three
            // bitmaps are passed on in title, weather, percent order.
            View wcWeatherView = view.findViewById(R.id.wc_weather);
            wcWeatherView.setDrawingCacheEnabled(false);
            wcWeatherView.setDrawingCacheEnabled(true);
            wcWeatherView.buildDrawingCache();
            Bitmap wcWeatherBitmap = wcWeatherView.getDrawingCache();

            View wcRoot = view.findViewById(R.id.wc_percent_root);
            wcRoot.setDrawingCacheEnabled(false);
            wcRoot.setDrawingCacheEnabled(true);
            wcRoot.buildDrawingCache();
            Bitmap wcPercentBitmap = wcRoot.getDrawingCache();
            // Composition runs asynchronously, so the builder receives the file paths before the
            // images are written.
            composeAndShare(titleBarBitmap, wcWeatherBitmap, wcPercentBitmap, shareBottomPic, weChatFriendPic);
            builder = new ShareContentConfig.Builder("", shareContentWithLink);
            builder.shareContent(sharedContent);
            builder.localImagePath(shareBottomPic);
            builder.wxFriendImagePath(weChatFriendPic);
            // WeChat friend shares go out as a picture, using the image saved with the QR-code
            // drawable.
            builder.putShareType(ShareChannelType.WX_FRIEND, ShareContentType.PIC);
        } catch (Exception e) {
            MJLogger.e(TAG, e);
        }
        return builder == null ? null : builder.build();
    }

    /**
     * On an IO thread, merges the three bitmaps into one and saves it twice with the scene
     * background: once to shareBottomPic, and once to weChatPic with the WeChat QR drawable.
     */
    private void composeAndShare(final Bitmap titleBitmap, final Bitmap wcWeatherBitmap, final Bitmap wcPercentBitmap, final String shareBottomPic, final String weChatPic) {
        MJThreadManager.getInstance().execute(new MJRunnable(ThreadPriority.NORMAL) {
            @Override
            public void run() {
                List<ShareImageManager.BitmapCompose> bitmaps = new ArrayList<>();
                bitmaps.add(ShareImageManager.BitmapCompose.create(titleBitmap));
                bitmaps.add(ShareImageManager.BitmapCompose.create(wcWeatherBitmap));
                bitmaps.add(ShareImageManager.BitmapCompose.create(wcPercentBitmap));
                Bitmap bitmap = ShareImageManager.composeBitmaps(bitmaps);
                ShareImageControl shareImageControl = new ShareImageControl(bitmap, MJSceneManager.getInstance().getSceneBackground(), false, shareBottomPic);
                ShareImageControl shareImageControlWeChat = new ShareImageControl(bitmap, MJSceneManager.getInstance().getSceneBackground(), false, weChatPic);
                shareImageControlWeChat.setQrCodeRes(R.drawable.correct_wechat_qr_code);
                boolean result = ShareImageManager.saveShareImage(context, shareImageControl);
                boolean weChatResult = ShareImageManager.saveShareImage(context, shareImageControlWeChat);
                // Readiness is reported as true only if both saves succeeded.
                shareManager.prepareSuccess(result && weChatResult);
            }
        }, ThreadType.IO_THREAD);
    }

    public int getIconResource(int position) {
        return model.getIconTextRes(position);
    }

    /**
     * Returns the weather code the model holds at that option position.
     */
    public int getDescResource(int position) {
        return model.getWeatherCodeAt(position);
    }

    @Override
    protected DefaultApi createApi() {
        return new DefaultApi();
    }

    public void reset() {
        model.saveLastCorrectTime();
    }

    /**
     * Captures from the activity's wc_root_view. If building the config throws at any step,
     * buildShareConfig returns null and no share is started.
     */
    public void shareWeatherCorrect(WeatherCorrectActivity weatherCorrectActivity) {
        View root = weatherCorrectActivity.findViewById(R.id.wc_root_view);

        if (shareManager == null) {
            shareManager = new MJThirdShareManager(weatherCorrectActivity, null);
        }
        ShareContentConfig config = buildShareConfig(root);
        if (config != null) {
            shareManager.doShare(ShareFromType.WEATHER_CORRECT, config, false);
        }
    }

    /**
     * Shows a loading message (with 1000 as its second argument), then sends the correction.
     * imageUrl, uploadTime and emailAddress go only into the request, not into the cached record
     * built on success.
     */
    public void submitCorrect(final int sourceType, final int sourceIcon, final String
            sourceDesc, final int correctIcon, final String correctDesc, final String imageUrl, final double
                                      latitude, final double longitude, final long uploadTime, final String emailAddress) {

        mView.showLoading(getContext().getString(R.string.weather_feedback_wait),
                1000);
        new WeatherCorrectRequest(sourceType, sourceIcon, sourceDesc, correctIcon, correctDesc, imageUrl, latitude, longitude, uploadTime, emailAddress)
                .execute(new MJHttpCallback<WCRWeatherCorrectResp>() {
                    @Override
                    protected void onResultFailure(IResult result) {
                        // Server-reported failure: the base handling runs first, then onFeedFail
                        // is called once loading has hidden.
                        super.onResultFailure(result);
                        mView.hideLoading(new ILoadingCallback() {
                            @Override
                            public void onLoadingHidden() {
                                mView.onFeedFail();
                            }
                        });
                    }

                    @Override
                    protected void onSuccess(final WCRWeatherCorrectResp value) {
                        mView.hideLoading(new ILoadingCallback() {
                            @Override
                            public void onLoadingHidden() {
                                // The view gets the server's id first. A local record is then
                                // built from the submitted arguments plus the current time and
                                // user id, marked as the user's own with correctType 2, saved to
                                // the model cache, and posted so EventBus subscribers for
                                // ShortFeedResp.Data receive it.
                                mView.onFeedSuccess(value.id);
                                ShortFeedResp.Data data = new ShortFeedResp.Data();
                                data.correctDesc = correctDesc;
                                data.correctIcon = correctIcon;
                                data.correctType = 2;
                                data.correctTime = System.currentTimeMillis();
                                data.latitude = latitude;
                                data.longitude = longitude;
                                data.sourceDesc = sourceDesc;
                                data.sourceIcon = sourceIcon;
                                data.correctUserId = new ProcessPrefer().getUserId();
                                data.isMyFeedBackData = true;
                                data.correctId = value.id;
                                model.saveFeedCache(data);
                                EventBus.getDefault().post(data);
                            }
                        });
                    }

                    @Override
                    protected void onFailed(final MJException e) {
                        mView.hideLoading(new ILoadingCallback() {
                            @Override
                            public void onLoadingHidden() {
                                mView.showToast(e);
                            }
                        });
                    }
                });
    }

    public int getOptionName(int pos) {
        return model.indexOfWeatherCode(pos);
    }

    /**
     * The adapter's items come from the model, with the click listener wired into each icon model.
     */
    public ItemAdapter createAdapter(WeatherIconGridViewItemClickListener onIconClickListener) {
        return new ItemAdapter(context, model.getIconModels(onIconClickListener));
    }

    /**
     * Log tag used when building the share config fails.
     */
    private static final String TAG = "WeatherCorrectPresenter";
}
