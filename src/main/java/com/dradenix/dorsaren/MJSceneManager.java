/*
 * A process-wide singleton that lets Android views drive the libGDX scene. Most commands first
 * check sceneActive. While it is false, images of the scene that MJSceneDataManager matches to the
 * current area's weather are loaded with Picasso into the views given to setImageViews. While it
 * is true, the command is posted through Gdx.app.postRunnable so that MJScreen is touched only on
 * the render thread. enableScene(true) creates the screen, and several posted tasks call it again
 * when the screen is missing. release() drops the screen and the views but leaves sceneActive as
 * it was.
 */
package com.dradenix.dorsaren;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.badlogic.gdx.Gdx;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.FilePathUtil;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.data.Detail;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;
import com.dradenix.dorsaren.adavatar.AdAvatarControl;
import com.dradenix.dorsaren.adavatar.AdAvatarControlImpl;
import com.dradenix.dorsaren.avatar.IClickEventHandler;
import com.dradenix.dorsaren.avatar.SceneAvatarSizeHelper;
import com.dradenix.dorsaren.data.SceneData;
import com.dradenix.dorsaren.framead.AdAnimationLayer;
import com.dradenix.dorsaren.framead.AdBgType;
import com.dradenix.dorsaren.framead.BgAdAnimationPlayListener;
import com.dradenix.dorsaren.sceneegg.EggData;
import com.dradenix.dorsaren.screen.MJScreen;
import com.dradenix.dorsaren.skeletonad.SkeletonAdBgBridge;
import com.dradenix.dorsaren.skeletonad.SkeletonAdBgBridgeImpl;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class MJSceneManager {

  /**
   * Built on first demand in getSkeletonAdBgBridge and never cleared, so it stays bound to the
   * screen that existed at that moment.
   */
  private SkeletonAdBgBridge skeletonAdBgBridge;
  // 代表场景是否激活状态
  private boolean sceneActive;
  // screen 场景渲染
  private MJScreen screen;
  // 场景数据管理
  private MJSceneDataManager sceneDataManager = MJSceneDataManager.Companion.getInstance();
  // 场景广告类，负责场景广告动画
  private AdAvatarControl adAvatarControl;
  // 保存上一次的滑动的距离
  private float lastOffset;

  private SceneData currentSceneData;

  private int sceneIndex = 0;

  /**
   * Kept so that release() can remove a preview load still queued on previewImageView.
   */
  private Runnable pendingSwitchTask;

  /**
   * Null until the first setScreenVisible call, so that call is never dropped as a repeat.
   */
  private Boolean lastVisible;

  /**
   * 目标图（bg）
   */
  private ImageView backgroundImageView;

  private ImageView previewImageView;

  public MJSceneManager() {
    new ProcessPrefer();
  }

  /**
   * The JVM initialises the holder class on first access, so the single instance is created lazily
   * and exactly once without locking.
   */
  public static MJSceneManager getInstance() {
    return MJSceneManagerHolder.instance;
  }

  /**
   * Both fields start null and are assigned together by setAdAnimationStatus, so lastFrame is
   * non-null whenever playing is true.
   */
  private Boolean lastFrame;
  private Boolean playing;

  public static class MJSceneManagerHolder {
    static final MJSceneManager instance = new MJSceneManager();
  }

  /**
   * The value is recorded before the active and screen checks. A value set while the scene is
   * inactive is therefore remembered: for example, false while inactive and then false again once
   * active never reaches the screen.
   */
  public void setScreenVisible(boolean visible) {
    if (lastVisible != null && lastVisible == visible) {
      return;
    }
    lastVisible = visible;
    if (!sceneActive) {
      return;
    }
    if (Gdx.app == null) {
      return;
    }
    if (screen == null) {
      return;
    }
    Gdx.app.postRunnable(new Runnable() {
      @Override public void run() {
        screen.setOverlayVisible(visible);
      }
    });
  }

  public void setAdAnimationStatus(boolean isPlaying, boolean isLastFrame) {
    lastFrame = isLastFrame;
    playing = isPlaying;
  }

  /**
   * 设置页面滑动的位置
   * @param offset
   */
  public void setPageOffset(final float offset) {
    // Inactive path: show the blurred picture of the weather-matched scene and fade it as the page
    // moves. For example, offset 0.25 gives alpha 0.75, and offset 1 makes it transparent.
    if (!sceneActive) {
      Weather weather = WeatherProvider.getInstance().getWeather(MJAreaManager.getCurrentArea());
      if (null != weather && null != weather.mDetail) {
        currentSceneData =
            sceneDataManager.findMatchScene(weather.mDetail.mCondition.mIcon, weather.mDetail.isDay());
        if (previewImageView != null) {
          Picasso.with(AppDelegate.getAppContext())
              .load(currentSceneData.getBlurUri())
              .into(backgroundImageView);
          backgroundImageView.setAlpha(1 - offset);
        }
      }
      return;
    }

    if (Gdx.app == null) {
      return;
    }
    // A repeated offset of zero or below is skipped only while rendering is on demand. Positive
    // offsets and continuous rendering always post, so 0 followed by 0 posts once under on-demand
    // rendering.
    if (offset == lastOffset && offset <= 0
        && !Gdx.graphics.isContinuousRendering()) {
      return;
    }
    lastOffset = offset;
    Gdx.app.postRunnable(new Runnable() {
      @Override public void run() {
        // The screen may have been released, so enableScene runs here on the render thread to
        // rebuild it before use.
        if (screen == null) {
          enableScene(true);
        }
        screen.setTransitionProgress(offset);
        // 重要，不然屏幕绘制不生效
        Gdx.graphics.requestRendering();
      }
    });
  }

  public void setScreenPaused(boolean paused) {
    if (!sceneActive) {
      return;
    }
    if (Gdx.app == null) {
      return;
    }
    if (screen == null) {
      return;
    }
    // Unlike most setters here, the flag is written at once from the caller's thread instead of
    // being posted.
    screen.autoSwitchEnabled = !paused;
  }

/**
   * 切换场景
   *
   * @param index
   * @param isDay
   */
  public void switchScreenDefault(final int index, final boolean isDay) {
    switchScreen(index, isDay, false);
  }

  /**
   * 切换场景
   *
   * @param index
   * @param isDay
   * @param isForce 是否是强制更新
   */
  public void switchScreen(final int index, final boolean isDay, final boolean isForce) {
    MJLogger.logDebug("MJSceneManager", "switchScreen: " + index);
    if (!sceneActive) {
      // Inactive path: the preview load is built as a task and posted on previewImageView so that
      // it runs on the UI thread. The task is kept for release() even when no view exists to post
      // it to.
      final SceneData data = sceneDataManager.findMatchScene(index, isDay);
      pendingSwitchTask = new Runnable() {
        @Override public void run() {
          if (previewImageView != null) {
            Picasso.with(AppDelegate.getAppContext())
                .load(data.getPreviewUri())
                .into(previewImageView);
          }
        }
      };
      if (previewImageView != null) {
        previewImageView.post(pendingSwitchTask);
      }
      return;
    }

    if (Gdx.app == null) {
      return;
    }
    Gdx.app.postRunnable(new Runnable() {
      @Override public void run() {
        if (screen == null) {
          enableScene(true);
        }
        // The screen receives the negation of isDay, whereas onViewPagerSettled passes isDay
        // unchanged to switchSceneIfChanged.
        screen.switchSceneOnUpdate(index, !isDay, isForce);
      }
    });
  }

  /**
   * Steps through a fixed list of fifteen (index, isDay) pairs, one per call, and wraps. With
   * sceneIndex 13 it switches to (45, true) and moves to 14. The next call uses the fallback (99,
   * true), and sceneIndex 15 resets to 0.
   */
  public void switchToNextScene() {
    if (sceneIndex == 0) {
      switchScreenDefault(0, true);
    } else if (sceneIndex == 1) {
      switchScreenDefault(0, false);
    } else if (sceneIndex == 2) {
      switchScreenDefault(1, true);
    } else if (sceneIndex == 3) {
      switchScreenDefault(1, false);
    } else if (sceneIndex == 4) {
      switchScreenDefault(2, true);
    } else if (sceneIndex == 5) {
      switchScreenDefault(9, true);
    } else if (sceneIndex == 6) {
      switchScreenDefault(9, false);
    } else if (sceneIndex == 7) {
      switchScreenDefault(15, true);
    } else if (sceneIndex == 8) {
      switchScreenDefault(15, false);
    } else if (sceneIndex == 9) {
      switchScreenDefault(18, true);
    } else if (sceneIndex == 10) {
      switchScreenDefault(18, false);
    } else if (sceneIndex == 11) {
      switchScreenDefault(20, true);
    } else if (sceneIndex == 12) {
      switchScreenDefault(4, true);
    } else if (sceneIndex == 13) {
      switchScreenDefault(45, true);
    } else {
      switchScreenDefault(99, true);
    }
    sceneIndex++;
    if (sceneIndex > 14) {
      sceneIndex = 0;
    }
  }

  /**
   * When the scene is inactive or has no screen, the listener still gets onPlayStart at once on
   * the caller's thread, though nothing plays.
   */
  public void playAdAnimation(final List<AdAnimationLayer> list,
      final BgAdAnimationPlayListener listener) {
    if (!sceneActive) {
      listener.onPlayStart();
      return;
    }
    if (screen != null) {
      Gdx.app.postRunnable(new Runnable() {
        @Override public void run() {
          screen.startAdAnimation(list, listener);
        }
      });
    } else {
      listener.onPlayStart();
    }
  }

  public void stopAdAnimation() {
    if (!sceneActive) {
      return;
    }
    if (screen != null) {
      Gdx.app.postRunnable(new Runnable() {
        @Override public void run() {
          screen.stopAdAnimation();
        }
      });
    }
  }

  /**
   * 启动场景
   */
  public void enableScene(boolean isEnable) {
    // Disabling only clears the flag and keeps the screen. Each enable reloads the scene data,
    // builds the screen only once, and replaces adAvatarControl with a new one bound to the
    // current screen.
    sceneActive = isEnable;
    if (sceneActive) {
      MJSceneDataManager.Companion.getInstance().reload(null);
      if (screen == null) {
        MJLogger.logDebug("chao", "initScene");
        screen = new MJScreen();
      }

      adAvatarControl = new AdAvatarControlImpl(screen);
    }
  }

  /**
   * Inactive: Picasso fetch warms its cache with both the preview and the blur image without
   * showing either. Active: the screen preloads the scene on the render thread and is created
   * first if missing.
   */
  public void preloadScene(final int index, final boolean isDay) {
    if (!sceneActive) {
      final SceneData data = sceneDataManager.findMatchScene(index, isDay);
      Picasso.with(AppDelegate.getAppContext())
          .load(data.getPreviewUri())
          .fetch();
      Picasso.with(AppDelegate.getAppContext())
          .load(data.getBlurUri())
          .fetch();
      return;
    }
    MJLogger.logDebug("chao", "loadAssetsAsync");
    if (Gdx.app == null) {
      return;
    }
    Gdx.app.postRunnable(new Runnable() {
      @Override public void run() {
        if (screen == null) {
          enableScene(true);
        }
        screen.preloadScene(index, isDay);
      }
    });
  }

  /**
   * Continuous rendering is turned off only when the screen has a current actor. restartRendering
   * turns it back on, and setPageOffset draws in between by calling requestRendering.
   */
  public void pause() {
    MJLogger.logDebug("chao", "pause");
    if (Gdx.graphics != null && screen != null && screen.hasCurrentActor()) {
      Gdx.graphics.setContinuousRendering(false);
    }
  }

  public void refreshScreen() {
    if (!sceneActive) {
      return;
    }
    if (Gdx.app == null) {
      return;
    }
    if (screen == null) {
      return;
    }
    Gdx.app.postRunnable(new Runnable() {
      @Override public void run() {
        screen.refreshAvatar(true);
      }
    });
  }

  /**
   * Callbacks are removed before previewImageView is cleared, because the queued task could not be
   * reached afterwards. Since sceneActive is unchanged, later posted calls that find no screen
   * rebuild it through enableScene.
   */
  public void release() {
    screen = null;
    if (previewImageView != null) {
      previewImageView.removeCallbacks(pendingSwitchTask);
    }
    previewImageView = null;
    backgroundImageView = null;
  }

  public void restartRendering() {
    MJLogger.logDebug("chao", "restart");
    if (Gdx.graphics != null) {
      Gdx.graphics.setContinuousRendering(true);
    }
  }

  /**
   * Both positions are saved before the render checks, so they persist even with no scene running.
   * The live avatars are resized only when a screen exists.
   */
  public void updateAvatarSize(final int[] avatarPosition, final int[] screenPosition) {
    new SceneAvatarSizeHelper(AppDelegate.getAppContext()).saveTabAvatarPosition(
        avatarPosition);
    new SceneAvatarSizeHelper(AppDelegate.getAppContext()).saveTabScreenPosition(screenPosition);
    if (Gdx.app == null) {
      return;
    }
    if (screen == null) {
      return;
    }
    Gdx.app.postRunnable(new Runnable() {
      @Override public void run() {
        screen.resizeAvatars(avatarPosition, screenPosition);
      }
    });
  }

  public void updateAvatarLayout(final int heightAvatar, final int heightScene,
      final float bottomAvatar, final int leftAvatar,
      final int rightAvatar, final int maxHeight) {
    new SceneAvatarSizeHelper(AppDelegate.getAppContext()).saveSize(heightAvatar,
        heightScene, bottomAvatar, leftAvatar, rightAvatar, maxHeight);
  }

  /**
   * The inactive path loads the preview on the caller's thread without keeping a task for
   * release(). The active path hands the index to switchSceneIfChanged on the render thread.
   */
  public void onViewPagerSettled(final int index, final boolean isDay) {
    if (!sceneActive) {
      SceneData data = sceneDataManager.findMatchScene(index, isDay);
      if (previewImageView != null) {
        Picasso.with(AppDelegate.getAppContext())
            .load(data.getPreviewUri())
            .into(previewImageView);
      }
      return;
    }
    MJLogger.logDebug("chao", "setViewPagerSettled");
    if (Gdx.app == null) {
      return;
    }
    Gdx.app.postRunnable(new Runnable() {
      @Override public void run() {
        if (screen == null) {
          enableScene(true);
        }
        screen.switchSceneIfChanged(index, isDay);
      }
    });
  }

  public @Nullable AdAvatarControl getAdAvatarControl() {
    return adAvatarControl;
  }

  /**
   * Example: after setAdAnimationStatus(true, false) the result is PLAYING_NOT_LAST_FRAME. Before
   * any call, or after (false, true), the result is NOT_PLAY.
   */
  public AdAnimationPlayStatus getAdAnimationPlayStatus() {
    if (playing != null && playing) {
      if (lastFrame) {
        return AdAnimationPlayStatus.PLAYING_LAST_FRAME;
      } else {
        return AdAnimationPlayStatus.PLAYING_NOT_LAST_FRAME;
      }
    } else {
      return AdAnimationPlayStatus.NOT_PLAY;
    }
  }

  /**
   * 截取场景中指定区域的图片，结果通过 listener 回调
   *
   * @param path
   * @param rect
   * @param outWidth 输出图片宽度
   */
  public void takeAvatarScreenShot(final String path, final Rect rect, final int outWidth,
      final AvatarScreenShotListener listener) {
    // The listener gets null only when rect is null. When the scene is inactive or there is no app
    // or screen, it is never called at all.
    if (listener == null) {
      return;
    }
    if (rect == null) {
      listener.onScreenShot(null);
      return;
    }
    if (!sceneActive) {
      return;
    }
    if (Gdx.app == null) {
      return;
    }
    if (screen == null) {
      return;
    }
    Gdx.app.postRunnable(new Runnable() {
      @Override public void run() {
        screen.saveAvatarScreenshot(path, rect, outWidth, listener);
      }
    });
  }

  /**
   * Inactive: the share URI of the weather-matched scene, else the bundled asset file. Active: the
   * screen's avatar URI, else the same asset file. A missing screen is created here on the
   * caller's thread, not the render thread.
   */
  public Uri getScenePreviewUri() {
    Uri defaultUri = Uri.fromFile(
        new File("//android_asset/gs0001/weather_cloudy_day/scene_preview.jpg"));
    if (!sceneActive) {

      Weather weather =
          WeatherProvider.getInstance().getWeather(MJAreaManager.getCurrentArea());

      if (null != weather && null != weather.mDetail) {
        Uri blur = sceneDataManager.findMatchScene(weather.mDetail.mCondition.mIcon,
            weather.mDetail.isDay()).getShareUri();
        if (blur != null) {
          return blur;
        }
      }
      return defaultUri;
    }
    if (screen == null) {
      enableScene(true);
    }
    Uri scenePreview = screen.getAvatarUri();
    if (scenePreview != null) {
      return scenePreview;
    }
    return defaultUri;
  }

  public String getShareImagePath() {
    return FilePathUtil.getImgCachePath() + "avatar_share.png";
  }

  /**
   * Same fallback order as getScenePreviewUri, using the matched scene's blur URI while inactive
   * and the screen's preview URI while active.
   */
  public Uri getBlurImageUri() {
    Uri defaultUri = Uri.fromFile(
        new File("//android_asset/gs0001/weather_cloudy_day/scene_blur.jpg"));
    if (!sceneActive) {

      Weather weather =
          WeatherProvider.getInstance().getWeather(MJAreaManager.getCurrentArea());

      if (null != weather && null != weather.mDetail) {
        Uri blur = sceneDataManager.findMatchScene(weather.mDetail.mCondition.mIcon,
            weather.mDetail.isDay()).getBlurUri();
        if (blur != null) {
          return blur;
        }
      }
      return defaultUri;
    }
    MJLogger.logDebug("chao", "getBlurPath");
    if (screen == null) {
      enableScene(true);
    }
    Uri scenePreview = screen.getPreviewUri();
    if (scenePreview != null) {
      return scenePreview;
    }
    return defaultUri;
  }

  /**
   * Called by SceneClickFrameLayout with raw screen coordinates. It returns null when no screen
   * exists.
   */
  @Nullable EggData findEggAt(float x, float y) {
    if (screen == null) {
      return null;
    }
    return screen.hitTestEgg(x, y);
  }

  public enum AdAnimationPlayStatus {
    PLAYING_NOT_LAST_FRAME,//正在播放且不是最后一帧
    PLAYING_LAST_FRAME,//正在播放且是最后一帧
    NOT_PLAY,//没有播放
  }

  public interface AvatarScreenShotListener {
    void onScreenShot(Bitmap bitmap);
  }

  public void setAdBackground(final Bitmap bitmap, final AdBgType type) {
    if (!sceneActive) {
      return;
    }
    if (Gdx.app == null) {
      return;
    }
    if (screen == null) {
      return;
    }
    Gdx.app.postRunnable(new Runnable() {
      @Override public void run() {
        screen.setStaticBackground(bitmap, type);
      }
    });
  }

  public @Nullable IClickEventHandler getClickEventHandler() {
    if (!sceneActive) {
      return null;
    }
    if (Gdx.app == null) {
      return null;
    }
    if (screen == null) {
      return null;
    }
    return screen.getClickHandler();
  }

  public MJScreen getScreen() {
    return screen;
  }

  /**
   * Synchronized so that concurrent first calls build only one bridge. It returns null until the
   * scene is active, libGDX is running and a screen exists.
   */
  public synchronized @Nullable SkeletonAdBgBridge getSkeletonAdBgBridge() {
    if (sceneActive && screen != null && Gdx.app != null && skeletonAdBgBridge == null) {
      skeletonAdBgBridge = new SkeletonAdBgBridgeImpl(screen);
    }
    return skeletonAdBgBridge;
  }

  /**
   * Must be called before the inactive paths can show images. release() clears both references.
   */
  public void setImageViews(ImageView backgroundImageView, ImageView previewImageView) {
    this.backgroundImageView = backgroundImageView;
    this.previewImageView = previewImageView;
  }

  /**
   * The scene picture that other screens draw behind their content and share: the current
   * scene's preview.
   */
  public Uri getSceneBackground() {
    return getScenePreviewUri();
  }

  /**
   * This getter and the three below delegate to getScenePreviewUri and share its fallbacks.
   */
  public Uri getCurrentBackground() {
    return getScenePreviewUri();
  }

  public Uri getCurrentScene() {
    return getScenePreviewUri();
  }

  public Uri getShareBackground() {
    return getScenePreviewUri();
  }

  public Uri getBackgroundPath() {
    return getScenePreviewUri();
  }

  public Uri getBlurBackground() {
    return getBlurImageUri();
  }

  /**
   * A background ad covers the scene's overlay while it shows.
   */
  public void setBgAdShowing(boolean showing) {
    // Goes through setScreenVisible, so repeating the same showing state does nothing.
    setScreenVisible(!showing);
  }
}
