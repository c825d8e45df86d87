/*
 * Drives the interactive parts of a video watch page for a host that implements
 * VideoWatchCallBack: praise requests and their animations, download prompts for an external app,
 * and dialogs about mobile data and sound. Entry points that touch the UI first check that the
 * presenter is alive through resolveContext or isHostReady, and asynchronous callbacks check again
 * before reaching the host. Dialogs coordinate through VideoManager's shared autoPlay flag, which
 * is set while one dialog is open so that a second prompt only pauses the player. VideoManager's
 * index and enabled values remember the user's earlier answers.
 */
package com.dradenix.tab.video.presenter;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.control.MJDialogSceneControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.http.videotab.VideoDetailRequest;
import com.dradenix.http.videotab.VideoPraiseRequest;
import com.dradenix.http.videotab.entity.VideoListResult;
import com.dradenix.http.videotab.entity.VideoPraiseResult;
import com.dradenix.lottie.LottieAnimationView;
import com.dradenix.newliveview.base.BasePresenter;
import com.dradenix.requestcore.MJSimpleCallback;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tab.video.R;
import com.dradenix.tab.video.VideoManager;
import com.dradenix.tab.video.VideoPlayer;
import com.dradenix.tab.video.event.TabVideoPrefer;
import com.dradenix.tab.video.ui.DownloadAppActivity;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;

public class VideoWatchPresenter extends BasePresenter<VideoWatchPresenter.VideoWatchCallBack> {

  /**
   * True while a praise request is in flight. Both response paths clear it before the destroyed
   * check, so a response that arrives after teardown still unblocks later calls.
   */
  private boolean isRequesting;

  public VideoWatchPresenter(VideoWatchCallBack callBack) {
    super(callBack);
  }

  /**
   * Returns null once the presenter is destroyed; the dialog and animation methods treat null as
   * their signal to do nothing.
   */
  private Context resolveContext() {
    return isDestroyed() ? null : callback.getHostContext();
  }

  /**
   * Unlike resolveContext, this also requires the host page to report itself active, so deferred
   * actions such as resuming playback are skipped when the user has left the page.
   */
  private boolean isHostReady() {
    return !isDestroyed() && callback.isPageActive();
  }

  /**
   * Logs a calling event only when some installed app can handle the view URI, then always
   * launches DownloadAppActivity with the item's download URL and a fixed file name. The data
   * argument is dereferenced without a null check.
   */
  public void openDownloadApp(final VideoListResult.VideoItem data) {
    Context context = resolveContext();
    if (context == null) {
      return;
    }

    Intent wsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("weishi://main?goto=recommend"));
    // resolveActivity returns null when no installed activity matches the intent, which detects
    // whether the app is installed without launching anything.
    ComponentName cp = wsIntent.resolveActivity(context.getPackageManager());
    if (cp != null) { // 手机上有安装微视
      EventManager.getInstance().logEventWithParams(EVENT_TAG.SMALL_VIDEO_DETAIL_DOWNLOAD_CLICK_CALLING, "com.tencent.weishi");
    }
    Intent intent = new Intent(context, DownloadAppActivity.class);
    intent.putExtra("extra_data_download_url", data.download_url);
    intent.putExtra("extra_data_download_name", "微视.apk");
    context.startActivity(intent);
  }

  public void requestVideoDetail(VideoListResult.VideoItem data) {
    if (data == null) {
      return;
    }
    VideoDetailRequest request = new VideoDetailRequest(data.video_id);
    request.execute(new MJSimpleCallback<MJBaseRespRc>() {
      @Override
      protected void onSuccess(MJBaseRespRc o) {

      }

      @Override
      protected void onError(int errorCode, @NonNull String errorDesc) {

      }
    });
  }

  /**
   * @param id    视频id
   * @param rawX  点赞的屏幕位置x
   * @param rawY  点赞的屏幕位置y
   */
  public void praiseVideo(long id, final float rawX, final float rawY) {
    // Drops taps while a request is pending, so rapid double taps send only one request. The tap
    // position is passed through unchanged to onPraiseSuccess.
    if (isRequesting) {
      return;
    }
    isRequesting = true;
    new VideoPraiseRequest(id).execute(new MJSimpleCallback<VideoPraiseResult>() {
      @Override
      protected void onSuccess(VideoPraiseResult data) {
        isRequesting = false;
        if (isDestroyed()) {
          return;
        }
        callback.onPraiseSuccess(data, rawX, rawY);
      }

      @Override
      protected void onError(int errorCode, @NonNull String errorDesc) {
        isRequesting = false;
        if (isDestroyed()) {
          return;
        }
        callback.onPraiseFailed(errorCode, errorDesc);
      }
    });
  }

  /**
   * Once the user has accepted this dialog, the stored flag makes later calls skip it and go
   * straight to openDownloadApp. Any other choice leaves the flag false, so the prompt appears
   * again on the next call.
   */
  public void showDownloadDialog(final VideoListResult.VideoItem data) {
    Context context = resolveContext();
    if (context == null) {
      return;
    }
    if (TabVideoPrefer.getInstance().isNickDownloadDialogShown()) {
      openDownloadApp(data);
      return;
    }
    // Marks a dialog as showing so the other dialogs pause playback instead of stacking; cleared
    // whenever the dialog closes.
    VideoManager.getInstance().setAutoPlay(true);
    // Calls resolveContext again, which yields the same context checked above unless the presenter
    // was destroyed in between.
    final MJDialogSceneControl.Builder builder = new MJDialogSceneControl.Builder(resolveContext());
    builder.setOutTimeWarn("下载微视短视频,观看该作者的更多作品~");
    builder.setOpenMembershipText("下载");
    builder.setNoThanksText("取消");
    builder.setCloseIconRes(R.drawable.dialog_close);
    builder.setLogoRes(R.drawable.mjvideotab_download_weishi_logo);
    builder.setNeutralCallback(new MJDialogDefaultControl.SingleButtonCallback() {
      @Override
      public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
        dialog.dismiss();
        // Only the POSITIVE action opens the download and records the shown flag; every other
        // action is logged with "1" instead of "0".
        if (ETypeAction.POSITIVE == which) {
          openDownloadApp(data);
          TabVideoPrefer.getInstance().setNickDownloadDialogShown(true);
          EventManager.getInstance().logEventWithParams(EVENT_TAG.SMALL_VIDEO_DETAIL_AUTHOR_CLICK_BLOCKING, "0");
        } else {
          EventManager.getInstance().logEventWithParams(EVENT_TAG.SMALL_VIDEO_DETAIL_AUTHOR_CLICK_BLOCKING, "1");
        }
        VideoManager.getInstance().setAutoPlay(false);
      }
    });
    builder.setThemeRes(R.style.MJ_Dialog_Transparent);
    builder.setContentLayoutParams(new ViewGroup.LayoutParams(DeviceTool.dpToPx(225.0F), ViewGroup.LayoutParams.WRAP_CONTENT));
    MJDialog downloadDialog = builder.build();
    // Clears autoPlay on any dismissal, including closes that never reach the button callback, so
    // a later prompt is not left only pausing the player.
    downloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        VideoManager.getInstance().setAutoPlay(false);
      }
    });
    downloadDialog.show();
  }

  /**
   * The index records the user's mobile data answer: 1 after the positive button and 2 after the
   * negative one. Only 1 suppresses the prompt, so after a refusal the next call asks again.
   */
  public void showNotWifiDialog(final VideoPlayer player, final VideoListResult.VideoItem data) {
    if (VideoManager.getInstance().getIndex() == 1) {
      return;  // 用户已确认在非wifi下播放时，不再提示网络。
    }
    Context context = resolveContext();
    if (context == null) {
      return;
    }
    if (player == null) {
      return;
    }
    // Another dialog already holds the flag, so this call only pauses the player instead of
    // stacking a second dialog on top.
    if (VideoManager.getInstance().isAutoPlay()) {
      player.pause();
      return;
    }
    player.pause();
    // Set before the dialog shows, so prompts raised while it is open take the pause-only branch
    // above.
    VideoManager.getInstance().setAutoPlay(true);
    String message = DeviceTool.getString(R.string.no_wifi_tip);
    final MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(context);
    builder.setMessage("\n" + message + "\n");
    builder.setPositiveTextRes(R.string.not_wifi_confirm);
    builder.setNegativeTextRes(R.string.not_wifi_cancel);
    // Neither back press nor an outside touch closes it, so the dialog ends only through one of
    // the two buttons, each of which clears autoPlay.
    builder.setCancelable(false);
    builder.setCanceledOnTouchOutside(false);
    builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
      @Override
      public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
        dialog.dismiss();
        VideoManager.getInstance().setIndex(1);
        VideoManager.getInstance().setAutoPlay(false);
        ToastTool.showStringRes(R.string.wifi_dialog_4g);
        // Plays again only if the page is still active, since the user may have left while the
        // dialog was open.
        if (isHostReady()) {
          player.play();
        }
        if (data != null) {
          EventManager.getInstance().logEventWithDuration(EVENT_TAG.SMALL_VIDEO_DETAIL_WINDOW_CLICK, "0", data.video_id);
        }
      }
    });
    builder.setNegativeCallback(new MJDialogDefaultControl.SingleButtonCallback() {
      @Override
      public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
        dialog.dismiss();
        VideoManager.getInstance().setIndex(2);
        VideoManager.getInstance().setAutoPlay(false);
        if (data != null) {
          EventManager.getInstance().logEventWithDuration(EVENT_TAG.SMALL_VIDEO_DETAIL_WINDOW_CLICK, "1", data.video_id);
        }
      }
    });
    builder.show();
    EventManager.getInstance().onEvent(EVENT_TAG.SMALL_VIDEO_SELECTED_FRAME_4G_SHOW); // 4g给用户提示框展示次数
  }

  /**
   * The enabled flag is set only when the user confirms, so the sound tip keeps appearing until it
   * is acknowledged once, then stops for as long as VideoManager keeps that value.
   */
  public void showVoiceDialog(final VideoPlayer player, VideoListResult.VideoItem data) {
    if (VideoManager.getInstance().isEnabled()) {
      return;
    }
    Context context = resolveContext();
    if (context == null) {
      return;
    }
    if (player == null) {
      return;
    }
    if (VideoManager.getInstance().isAutoPlay()) {
      player.pause();
      return;
    }
    player.pause();
    VideoManager.getInstance().setAutoPlay(true);
    final MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(context);
    builder.setCanceledOnTouchOutside(false);
    builder.setCancelable(false);
    builder.setTitleRes(R.string.tips);
    builder.setMessageRes(R.string.voice_dialog_content);
    builder.setPositiveTextRes(R.string.i_know);
    builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
      @Override
      public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
        dialog.dismiss();
        VideoManager.getInstance().setAutoPlay(false);
        VideoManager.getInstance().setEnabled(true);
        // Resumes playback only if the host page is still active when the user taps the button.
        if (isHostReady()) {
          player.play();
        }
        EventManager.getInstance().onEvent(EVENT_TAG.SMALL_VIDEO_SELECTED_FRAME_TIPS_CLICK);
      }
    });
    builder.show();
    EventManager.getInstance().onEvent(EVENT_TAG.SMALL_VIDEO_SELECTED_FRAME_TIPS_SHOW);
  }

  /**
   * 点赞动画
   */
  public void showPraiseAnimation(final ViewGroup container, final float rawX, final float rawY) {
    if (resolveContext() == null) {
      return;
    }
    if (container == null) {
      return;
    }
    // Each call adds a fresh view, so overlapping taps animate independently and each view removes
    // itself when done.
    final LottieAnimationView animationView = new LottieAnimationView(resolveContext());
    final int animWidth = DeviceTool.dpToPx(130.0F);
    container.addView(animationView, animWidth, animWidth);
    final int halfAnimWidth = animWidth / 2;
    // Puts the square's center on the tap and clamps the left edge to be non-negative. For
    // example, with a 390 px square (half 195), a tap at x 100 gives min(-95, width - 195) = -95,
    // which is raised to 0. A tap at x 900 on a 1080 px screen gives min(705, 885) = 705.
    float offsetX = Math.max(Math.min(rawX - halfAnimWidth, DeviceTool.getScreenWidth() - halfAnimWidth), 0);
    float offsetY = Math.max(Math.min(rawY - halfAnimWidth, DeviceTool.getScreenHeight() - halfAnimWidth), 0);
    animationView.setX(offsetX);
    animationView.setY(offsetY);
    animationView.setAnimation("tab_video_praise.json");
    animationView.loop(false);
    animationView.playAnimation();
    // Removing the view on both end and cancel keeps finished animations from piling up in the
    // container. The listener also unregisters itself before the view is detached.
    animationView.addAnimatorListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {

      }

      @Override
      public void onAnimationEnd(Animator animation) {
        animationView.removeAnimatorListener(this);
        container.removeView(animationView);
      }

      @Override
      public void onAnimationCancel(Animator animation) {
        animationView.removeAnimatorListener(this);
        container.removeView(animationView);
      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });
  }

  /**
   * 延迟播放动画
   */
  public void playDelayedAnimation(final LottieAnimationView animationView) {
    // Waits 500 ms and then checks the host again, because the page may have become inactive
    // during the delay; in that case the animation never plays.
    animationView.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (isHostReady()) {
          animationView.playAnimation();
        }
      }
    }, 500);

  }

  /**
   * 居中的点赞动画
   */
  public void showCenterPraiseAnimation(final ViewGroup container) {
    if (resolveContext() == null) {
      return;
    }
    if (container == null) {
      return;
    }
    final LottieAnimationView animationView = new LottieAnimationView(resolveContext());
    final int animWidth = DeviceTool.dpToPx(150.0F);
    // CENTER_IN_PARENT only centers the view when container is a RelativeLayout; other parents do
    // not apply the rule.
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(animWidth, animWidth);
    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    container.addView(animationView, layoutParams);
    animationView.setAnimation("new_live_view_picture_detail_fragment_praise.json");
    animationView.loop(false);
    animationView.playAnimation();
    animationView.addAnimatorListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {

      }

      @Override
      public void onAnimationEnd(Animator animation) {
        animationView.removeAnimatorListener(this);
        container.removeView(animationView);
      }

      @Override
      public void onAnimationCancel(Animator animation) {
        animationView.removeAnimatorListener(this);
        container.removeView(animationView);
      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });
  }

  public void animateBackgroundColor(View view) {
    String propertyName = "backgroundColor";
    // ObjectAnimator sets the view's backgroundColor property on every frame, moving between the
    // two ARGB values over 3000 ms.
    ValueAnimator anim = ObjectAnimator.ofInt(view, propertyName, 0x4D000000, 0xFF4294EA);
    anim.setDuration(3000);
    // ArgbEvaluator blends each color channel separately. Without it, the two ints would be
    // interpolated as plain numbers and produce unrelated colors midway.
    anim.setEvaluator(new ArgbEvaluator());
    anim.start();
  }

  /**
   * Host contract: it receives praise outcomes, supplies the Context for dialogs and views, and
   * reports whether the page is active for the deferred playback and animation checks.
   */
  public interface VideoWatchCallBack extends ICallback {
    void onPraiseSuccess(VideoPraiseResult data, float rawX, float rawY);

    void onPraiseFailed(int errorCode, @NonNull String errorDesc);

    Context getHostContext();

    boolean isPageActive();
  }
}
