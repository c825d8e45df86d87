/*
 * Builds the sixth native ad window style around an AdVideoPlayer. bindCard inflates the layout,
 * binds the text, button and icon, then configures the player from the card's video fields. show()
 * resumes playback, hide() and stop() pause it, and an AppIntoBackground event pauses or resumes
 * it the same way. The window is the player's callback, so reported play time becomes a statistics
 * event built on the card's adShowParams JSON. A detail click inside the player is treated as a
 * click on the window.
 */
package com.dradenix.mjweather.weather.window;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.base.event.AppIntoBackground;
import com.dradenix.mjad.avatar.data.AvatarCard;
import com.dradenix.mjad.base.data.AdVideoPlayerParam;
import com.dradenix.mjad.base.view.videoview.AdVideoPlayer;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.weather.view.PicassoButton;
import com.dradenix.mjweather.weather.view.PicassoLinearLayout;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class AdWindowSix extends AdWindowNative implements AdVideoPlayer.IAdVideoCustomCallback{

    /**
     * Stays null until initViews finds it in the layout, and every user checks it for null.
     */
    private AdVideoPlayer videoPlayer;

    public AdWindowSix(Context context, ViewGroup parentGroup, AvatarCard avatarCard) {
        super(context, parentGroup, avatarCard);
    }

    @Override
    public void bindCard(AvatarCard avatarCard) {
        // No icon image is loaded here, unlike AdWindowFour. setVideoParams must follow initViews
        // because that is where the player is created.
        this.avatarCard = avatarCard;
        this.adControl.setAdInfo(avatarCard);
        initViews();
        bindWords();
        bindButton();
        bindIcon();
        setVideoParams();
        bindClick();
    }

    @Override
    public void show() {
        // Runs the base show first, then lets the player resume.
        super.show();
        MJLogger.info("zdxnative","  show  ");
        if (videoPlayer != null) {
            videoPlayer.updatePlayState(true);
        }
    }

    @Override
    public void hide() {
        super.hide();
        MJLogger.info("zdxnative","  hide --  ");
        if (videoPlayer != null) {
            videoPlayer.updatePlayState(false);
        }
    }

    @Override
    public void stop() {
        super.stop();
        MJLogger.info("zdxnative","  stop --  ");
        if (videoPlayer != null) {
            videoPlayer.updatePlayState(false);
        }
    }

    @Override
    public View getTransView() {
        // Returns null if no card has been bound yet.
        return videoPlayer;
    }
    @Override
    protected void initViews() {
        rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_ad_window_style_six, parent,
                false);
        buttonView = (PicassoButton) rootView.findViewById(R.id.big_window_button);
        videoPlayer = (AdVideoPlayer) rootView.findViewById(R.id.advideo);
        // The same player flags are set again in setVideoParams, so rebinding a avatarCard resets them.
        videoPlayer.setLoop(false);//循环播放
        videoPlayer.setMuted(true);//默认静音
        videoPlayer.setAutoRotate(false);//是否显示静音按钮
        videoPlayer.setControlsShown(false);//是否显示视频icon
        wordsView = (TextView) rootView.findViewById(R.id.big_window_text);
        rootView.setVisibility(View.GONE);
        textLayout = (PicassoLinearLayout) rootView.findViewById(R.id.ll_big_window_text);
        showType = SHOW_TYPE.AUTO;
        // Registers this window for the player's callbacks, such as onPlayTimeReport and
        // onDetailClick.
        videoPlayer.setIAdVideoCustomCallback(this);
    }

    @Override
    public void bindButton() {
        if (buttonView != null) {
            if (avatarCard != null && !TextUtils.isEmpty(avatarCard.buttonContent)) {
                buttonView.setVisibility(View.VISIBLE);
                buttonView.setText(avatarCard.buttonContent);

                // Records whether the color background was applied, so the fallback selector below
                // does not replace it.
                boolean colorSet = false;
                if (!TextUtils.isEmpty(avatarCard.buttonColor) && avatarCard.buttonColor.startsWith("#")) {
                    try {
                        MJLogger.debug("tonglei", "setButton: " + avatarCard.buttonColor);
                        int color = Color.parseColor(avatarCard.buttonColor);

                        GradientDrawable drawable = new GradientDrawable();
                        drawable.setColor(color);
                        // 也可以在xml中进行设置
                        drawable.setCornerRadius(DeviceTool.dpToPx(4f));

                        GradientDrawable drawablePress = new GradientDrawable();
                        drawablePress.setColor(Color.argb(255,
                                Color.red(color) - 50 > 0 ? Color.red(color) - 50 : 0,
                                Color.green(color) - 50 > 0 ? Color.green(color) - 50 : 0,
                                Color.blue(color) - 50 > 0 ? Color.blue(color) - 50 : 0));
                        // 也可以在xml中进行设置
                        drawablePress.setCornerRadius(DeviceTool.dpToPx(4f));

                        StateListDrawable bg = new StateListDrawable();
                        bg.addState(new int[]{android.R.attr.state_pressed}, drawablePress);
                        bg.addState(new int[]{}, drawable);

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            buttonView.setBackgroundDrawable(bg);
                        }else {
                            buttonView.setBackground(bg);
                        }
                        colorSet = true;
                    } catch (Exception e) {
                        MJLogger.e("AdWindowFour", e);
                    }
                }

                // This runs after the color step; a button image replaces the colored background
                // set above, and the default selector is used only when neither is there.
                if (avatarCard.buttonImg != null && !TextUtils.isEmpty(avatarCard.buttonImg.imageUrl)) {
                    Picasso.with(context).load(avatarCard.buttonImg.imageUrl).into(buttonView);
                }else if (!colorSet) {
                    buttonView.setBackgroundResource(R.drawable.big_window_button_selector);
                }
            } else {
                buttonView.setVisibility(View.GONE);
            }
        }
    }

    private void setVideoParams() {
        MJLogger.info("zdxnative","  native  set six ad window video ");
        // Guards against being called before initViews has created the player.
        if (videoPlayer == null) {
            return;
        }
        videoPlayer.setLoop(false);//循环播放
        videoPlayer.setMuted(true);//默认静音
        videoPlayer.setAutoRotate(false);//是否显示静音按钮
        videoPlayer.setControlsShown(false);//是否显示视频icon
        // With no video URL, setUp("", 1, 0) is called on the player instead of setting parameters.
        if (avatarCard != null && avatarCard.videoUrl != null && !TextUtils.isEmpty(avatarCard.videoUrl.imageUrl)) {
            AdVideoPlayerParam param = new AdVideoPlayerParam();
            param.videoUrl = avatarCard.videoUrl.imageUrl;
            // Without a cover, coverImageInfo keeps its default value in the param object.
            if (avatarCard.videoCover != null) {
                param.coverImageInfo = avatarCard.videoCover;
            }
            // The avatarCard's playValidTime is handed to the player and comes back as validTime in
            // onPlayTimeReport.
            param.isAutoPlay = avatarCard.isAutoPlay;
            param.playValidTime = avatarCard.playValidTime;
            param.videoLength = avatarCard.duration;
            // isCyclePlay is always true here, even though setLoop(false) was called above.
            param.isCyclePlay = true;
            try {
                videoPlayer.setAdVideoPlayerParam(param);
            }catch (Exception e){
                // A failure while setting the parameters is only logged. The player keeps the
                // flags set above and gets no video.
                if (!TextUtils.isEmpty(e.toString())){
                    MJLogger.info("zdxnative","  native exception --- " +e.toString());
                }
            }
        } else {
            videoPlayer.setUp("", 1, 0);
        }
    }

    /**
     * Called by changeVideo. true resumes playback and false pauses it, and nothing happens if
     * there is no player.
     */
    public void setVideoPlaying(boolean isPlaying) {
        if (videoPlayer != null) {
            videoPlayer.updatePlayState(isPlaying);
        }
    }

    @Override
    public void onVolumeClick(boolean isCurrentVolumeOn) {

    }

    @Override
    public void onPlayTimeReport(long playTime, int validTime) {
        try {
            if (avatarCard != null) {
                MJLogger.info("zdxnative","  sendVideoPlayTimeStatistics  playValidTime--- " +validTime+ "      playTime--- "+playTime);
                // adShowParams must hold a JSON object. If it does not parse, the JSONException is
                // caught at the end and no event is sent.
                String params = avatarCard.adShowParams;
                JSONObject object = new JSONObject(params);
                String adValidity = "0";
                // Play counts as valid ("1") once playTime reaches the avatarCard's playValidTime. For
                // example, with a threshold of 5000 a playTime of 5000 gives "1" and 4999 gives
                // "0". The validTime argument is only logged.
                if (playTime >= avatarCard.playValidTime) {
                    adValidity = "1";
                }
                // Both keys are added to the card's show parameters. validTime carries the actual
                // playTime, not the threshold.
                object.put("adValidity", adValidity);
                object.put("validTime", playTime);
                // The event payload is the card's show parameters with these two keys added,
                // turned into a string.
                EventManager.getInstance().onEvent(EVENT_TAG.NEW_AD_VIDEO_PLAY_DU, object.toString());
            }
        } catch (JSONException e) {
            MJLogger.e("AdWindowFour", e);
        }
    }

    @Override
    public void onCyclePlayChanged(boolean isCycle) {

    }

    @Override
    public boolean shouldInterceptPlay() {
        // Always answers false.
        return false;
    }

    @Override
    public void onPlayIntercepted() {

    }

    /**
     * Runs on the main thread, where the player's play state is changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeVideo(AppIntoBackground event) {
        if (event != null) {
            // Going to the background pauses the video, and coming back resumes it. For example,
            // inBackground=true leads to updatePlayState(false).
            setVideoPlaying(!event.inBackground);
        }
    }

    @Override
    public void onDetailClick(String theUrl, View v) {
        // Goes through AdWindowNative.onClick, so the click reaches adControl together with this
        // window's intent extras.
        super.onClick(v);
    }
}
