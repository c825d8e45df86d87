/*
 * Renders an animated weather scene as a libGDX application and layers ad content and an avatar on
 * top of it. Outside callers queue a scene through prepareScene, and each render, through
 * updateFrame, builds a stage for it once its assets are ready. A 0.5 s fade then blends the old
 * stage out over the new one before swapping them. The same frame also draws an ad background or
 * static overlay, then the avatar, then one foreground layer, all on one PolygonSpriteBatch.
 * create must run first, because it builds the camera, viewport, batch, alpha actions, static
 * layer and ad worker that the other methods read. The value from setTransitionProgress, stored
 * inverted as progress, drives the overlay and foreground alpha.
 */
package com.dradenix.dorsaren.screen;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.GLFrameBuffer;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.utils.SkeletonActor;
import com.dradenix.MJRender;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.Log;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.MJThreadManager;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.wrapper.MJThread;
import com.dradenix.weatherprovider.data.Avatar;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;
import com.dradenix.dorsaren.MJSceneDataManager;
import com.dradenix.dorsaren.MJSceneManager;
import com.dradenix.dorsaren.SceneLoadSuccessEvent;
import com.dradenix.dorsaren.SceneTheme;
import com.dradenix.dorsaren.actor.GravityActor;
import com.dradenix.dorsaren.actor.IGravityActor;
import com.dradenix.dorsaren.actor.ImageActor;
import com.dradenix.dorsaren.actor.ParticleActor;
import com.dradenix.dorsaren.adavatar.AdAvatarResourceLoader;
import com.dradenix.dorsaren.adavatar.LoadAdMonaResourceCallback;
import com.dradenix.dorsaren.assets.InterExterAssetsManager;
import com.dradenix.dorsaren.avatar.AvatarConfig;
import com.dradenix.dorsaren.avatar.AvatarResource;
import com.dradenix.dorsaren.avatar.AvatarSkin;
import com.dradenix.dorsaren.avatar.ClickEventHandler;
import com.dradenix.dorsaren.avatar.IClickEventHandler;
import com.dradenix.dorsaren.avatar.SceneAvatarSizeHelper;
import com.dradenix.dorsaren.coordinates.ActorPositionHelper;
import com.dradenix.dorsaren.data.GravityConfig;
import com.dradenix.dorsaren.data.GravitySkeleton;
import com.dradenix.dorsaren.data.SceneData;
import com.dradenix.dorsaren.data.WeatherScenePreference;
import com.dradenix.dorsaren.framead.AdAnimationActor;
import com.dradenix.dorsaren.framead.AdAnimationLayer;
import com.dradenix.dorsaren.framead.AdBgType;
import com.dradenix.dorsaren.framead.AdStaticLayer;
import com.dradenix.dorsaren.framead.BgAdAnimationPlayListener;
import com.dradenix.dorsaren.sceneegg.EggData;
import com.dradenix.dorsaren.skeletonad.OnSkeletonAdBgClickListener;
import com.dradenix.dorsaren.skeletonad.SkeletonAdBgWorker;
import com.dradenix.dorsaren.stage.MJStage;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

public class MJScreen implements ApplicationListener {
    /**
     * Backs the 720x1280 FillViewport; render shifts it up 360 units in landscape while it still
     * sits at lastCameraY.
     */
    OrthographicCamera camera;
    /**
     * Holds 1 minus the value given to setTransitionProgress, clamped to 0..1, so
     * setTransitionProgress(0.25) stores 0.75; overlay and foreground actors use it as their
     * alpha.
     */
    private float progress = 0;

    private MJSceneDataManager sceneDataManager = MJSceneDataManager.Companion.getInstance();
    /**
     * Scene queued by prepareScene; updateFrame builds a stage from it when its assets report
     * ready, and createStage or a failed builder resets it to null so it is built only once.
     */
    private SceneData pendingScene;
    private SceneData currentScene;
    private InterExterAssetsManager assetsManager = new InterExterAssetsManager();

    /**
     * True from beginTransition until the fade alpha reaches 0, while nextStage is fading in under
     * currentStage.
     */
    private boolean transitioning;
    /**
     * Alpha of the outgoing stage, copied from fadeAction each frame during a transition and reset
     * to 1 when the swap completes.
     */
    private float alpha = 1.0f;
    private AlphaAction fadeAction;
    private MJStage nextStage;
    private MJStage currentStage;
    private PolygonSpriteBatch spriteBatch;

    /**
     * Last surface size seen by resize, compared there to decide whether the avatar must be reset.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    private AvatarResource avatarResource;
    SkeletonRenderer skeletonRenderer;

    private Avatar avatar;
    private AdStaticLayer staticLayer;
    private AdAnimationActor animationActor;
    private Weather weather;
    private Uri previewUri;
    private Uri fallbackUri;
    private FillViewport viewport;
    private String resourceId;
    private String resourceDir;
    private LoadAdMonaResourceCallback adResourceCallback;
    /**
     * Size from the previous resize call; isLandscape also reads it to treat a wide surface under
     * a portrait configuration as landscape.
     */
    private int width;
    private int height;
    private boolean adAnimating = false;
    private AlphaAction overlayShowAction;
    private AlphaAction overlayHideAction;
    private AlphaAction bgAction;
    private Uri avatarUri;
    private float actorScale;
    /**
     * Set in create to 640, the camera centre y that setToOrtho(720, 1280) produces; a camera
     * still at that y has not yet received the 360-unit landscape shift.
     */
    private float lastCameraY = 0;
    public boolean autoSwitchEnabled = true;

    private boolean overlayActive = false;
    /**
     * One-shot flag: the first updateFrame posts SceneLoadSuccessEvent and clears it.
     */
    private boolean sceneLoadPending = true;
    @Nullable
    private SkeletonAdBgWorker adBgWorker;
    private boolean disposed = false;
    /**
     * Scratch array refilled each frame from SensorHolder.filteredValues and passed to gravity
     * actors.
     */
    private float[] sensorGravity = new float[2];
    private IClickEventHandler clickHandler;
    /**
     * When set, the next avatar draw uses parent alpha 0 and clears the flag; resetAvatar sets it
     * again.
     */
    private boolean needsInitialDraw = true;

    /**
     * Only warms the asset cache for the matching scene; it does not queue the scene, so no
     * transition starts.
     */
    public void preloadScene(int weatherType, boolean isNight) {
        SceneData preloadData = sceneDataManager.findMatchScene(weatherType, isNight);
        if (!preloadData.loaded) {
            preloadData.preloadScene(assetsManager);
        }
    }

    /**
     * The colour alpha is forced back to 1 before restart so each 0.5 s fade runs from fully
     * opaque to 0, whatever the previous fade left behind.
     */
    private void beginTransition() {
        alpha = 1.0f;
        transitioning = true;
        fadeAction.getColor().a = 1.0f;
        fadeAction.restart();
    }

    /**
     * Example: with the system in portrait but a stored size of 1920x1080, width > height makes
     * this return true.
     */
    private boolean isLandscape() {
        return Resources.getSystem().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE
                || (Resources.getSystem().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT && width > height);
    }


    /**
     * Without weather data it falls back to findMatchScene(99, true) and leaves avatar unchanged.
     */
    private void loadWeatherScene() {
        this.weather = WeatherProvider.getInstance().getWeather(MJAreaManager.getCurrentArea());
        if (weather != null) {
            currentScene = MJSceneDataManager.Companion.getInstance().findMatchScene(weather.mDetail.mCondition.mIcon, weather.mDetail.isDay());

            this.avatar = weather.mDetail.mAvatar;
        } else {
            currentScene = MJSceneDataManager.Companion.getInstance().findMatchScene(99, true);
        }
    }


    /**
     * The overlay stays visible while active, and also during a hide fade until its alpha reaches
     * 0; with no staticLayer it is never visible.
     */
    private boolean isOverlayVisible() {
        return (overlayActive || overlayHideAction.getColor().a != 0) && staticLayer != null;
    }

    private boolean hasAdBackground() {
        return adBgWorker != null && adBgWorker.getMainGroup() != null;
    }

    /**
     * Loading runs synchronously on the caller's thread when the scene is not loaded yet; the
     * scene becomes pending only when setPendingScene is true, and the elapsed milliseconds are
     * logged.
     */
    private void prepareScene(SceneData targetScene, boolean setPendingScene) {

        long now = System.currentTimeMillis();
        if (!targetScene.loaded) {
            MJLogger.debug("MJScreen", "loadCache:");
            targetScene.preloadScene(assetsManager);
        }
        if (setPendingScene) {
            MJLogger.debug("MJScreen", "loadRecord:");
            pendingScene = targetScene;
        }
        MJLogger.debug("MJScreen", "switchScreen1:" + (System.currentTimeMillis() - now));
    }


    /**
     * Builds the stage for a scene and returns null when a downloadable build fails, so
     * updateFrame starts no transition. In download mode the builder is chosen by gravityMode,
     * then previewOnly, then a Spine skeleton; otherwise only the preview image is used. Every
     * returned stage also gets a placeholder overlay actor that starts transparent. The preview
     * and blur images are fetched into the Picasso cache.
     */
    @Nullable
    private MJStage createStage(SceneData sceneData) {
        sceneData.loadAssets(assetsManager);
        boolean downloadableTheme = sceneDataManager.isDownloadEnabled();
        sceneData.setDownloadTheme(downloadableTheme);
        MJStage newStage = new MJStage(sceneData, viewport, spriteBatch, true);
        if (downloadableTheme) {
            if (sceneData.gravityMode) {
                if (!buildGravityStage(sceneData, newStage)) return null;
            } else if (sceneData.previewOnly) {
                if (!buildImageStage(sceneData, newStage)) return null;
            } else {
                if (!buildSpineStage(sceneData, newStage)) return null;
            }
        } else {
            // Non-download themes show only the preview texture, placed and scaled like the long
            // or short image variant.
            Texture nightTexture = sceneData.getPreviewTexture(assetsManager);
            TextureRegion testRegion = new TextureRegion(nightTexture);
            ImageActor bgActor = new ImageActor(testRegion);
            Vector2 p = ActorPositionHelper.INSTANCE.getTopPosition(sceneData.isLongImage());
            bgActor.setScale(ActorPositionHelper.INSTANCE.getScale(sceneData.isLongImage()));
            bgActor.setPosition(p.x, p.y);
            newStage.addActor(bgActor);

            newStage.imageActor = bgActor;
        }
        previewUri = sceneData.getPreviewUri();
        fallbackUri = sceneData.getBlurUri();
        avatarUri = sceneData.getShareUri();
        Picasso.with(AppDelegate.getAppContext()).load(previewUri).fetch();
        Picasso.with(AppDelegate.getAppContext()).load(fallbackUri).fetch();


        Texture img = sceneData.getPreviewTexture(assetsManager);

        TextureRegion textureRegion = new TextureRegion(img);

        ImageActor placeHolderActor = new ImageActor(textureRegion);
        Vector2 p = ActorPositionHelper.INSTANCE.getTopPosition(sceneData.isLongImage());
        placeHolderActor.setScale(ActorPositionHelper.INSTANCE.getScale(sceneData.isLongImage()));
        placeHolderActor.setPosition(p.x, p.y);
        // Starts invisible; updateFrame raises it from progress during a transition.
        placeHolderActor.getColor().a = 0.0f;
        //非下载版的主题只使用占位图的高宽定位到正确位置
        if (!sceneData.isLongImage()) {
            // Short images are sized to 750x1334 no matter what size the texture has.
            placeHolderActor.setWidth(750.0f);
            placeHolderActor.setHeight(1334.0f);
        }
        newStage.overlayActor = placeHolderActor;
        // Cleared here so the next updateFrame does not build the same scene again.
        pendingScene = null;

        Gdx.graphics.requestRendering();
        // Applies the same landscape camera shift as render right away, so the new stage's first
        // frame is already offset.
        if (camera.position.y == lastCameraY && isLandscape()) {
            camera.translate(0, 360.0f, 0);
        }
        return newStage;
    }

    /**
     * Loads the skeleton at the long or short image scale; a null skeleton clears pendingScene and
     * returns false. Track 0 loops the animation named "animation" when the skeleton has one.
     */
    private boolean buildSpineStage(SceneData sceneData, MJStage newStage) {
        float scale = ActorPositionHelper.INSTANCE.getScale(sceneData.isLongImage());
        Log.logDebug("huli", "scale is " + scale);
        SkeletonData skeletonData = sceneData.loadSkeleton(assetsManager, scale);
        if (skeletonData == null) {
            pendingScene = null;
            return false;
        }

        Skeleton s = new Skeleton(skeletonData);
        AnimationStateData stateData = new AnimationStateData(skeletonData);

        AnimationState state = new AnimationState(stateData);
        Animation animation = skeletonData.findAnimation("animation");
        if (animation != null) {
            state.setAnimation(0, animation, true);
        }
        SkeletonActor skeletonActor = new SkeletonActor(skeletonRenderer, s, state);
        Vector2 p = ActorPositionHelper.INSTANCE.getTopPosition(sceneData.isLongImage());
        // Long images are placed at y = scale * 1334; short ones at the top position's y plus
        // 1334.
        if (sceneData.isLongImage()) {
            skeletonActor.setPosition(p.x, scale * 1334.0f);
        } else {
            skeletonActor.setPosition(p.x, p.y + 1334.0f);
        }

        newStage.animationStates.add(state);
        newStage.skeletons.add(s);
        newStage.addActor(skeletonActor);
        // A scene's particle effect is wrapped in an actor and kept in particleActor so
        // updateFrame can fade it separately from the stage.
        ParticleEffect effect = sceneData.particleEffect;
        if (effect != null) {
            newStage.particleActor = new ParticleActor(effect);
            newStage.addActor(newStage.particleActor);
        }
        return true;
    }

    /**
     * Chooses long-image placement from the texture itself, not from sceneData: a 1800 px tall
     * texture exceeds 1700 and gets the long position and scale. It always succeeds.
     */
    private boolean buildImageStage(SceneData sceneData, MJStage newStage) {
        Texture nightTexture = sceneData.getPreviewTexture(assetsManager);
        TextureRegion testRegion = new TextureRegion(nightTexture);
        ImageActor bgActor = new ImageActor(testRegion);
        boolean isLongBitMap = nightTexture.getHeight() > 1700;
        Vector2 p = ActorPositionHelper.INSTANCE.getTopPosition(isLongBitMap);
        bgActor.setScale(ActorPositionHelper.INSTANCE.getScale(isLongBitMap));
        bgActor.setPosition(p.x, p.y);
        newStage.addActor(bgActor);
        newStage.imageActor = bgActor;
        return true;
    }

    /**
     * Every layer uses the long-image position and scale. Each GravitySkeleton becomes one
     * GravityActor that gets its layer's left, right, top and bottom bounds and the actorScale
     * computed in create. A null or empty list clears pendingScene and returns false.
     */
    private boolean buildGravityStage(SceneData sceneData, MJStage stage) {
        sceneData.preloadGravityAssets(assetsManager);
        ArrayList<GravitySkeleton> gravitySkeletons = sceneData.getGravitySkeletons(assetsManager, ActorPositionHelper.INSTANCE.getScale(true));
        if (gravitySkeletons == null || gravitySkeletons.isEmpty()) {
            pendingScene = null;
            return false;
        }
        Vector2 p = ActorPositionHelper.INSTANCE.getTopPosition(true);
        float scale = ActorPositionHelper.INSTANCE.getScale(true);
        for (GravitySkeleton gravitySkeleton : gravitySkeletons) {
            SkeletonData data = gravitySkeleton.skeletonData;
            GravityConfig.ActorLayer actorLayer = gravitySkeleton.actorLayer;
            Skeleton skeleton = new Skeleton(data);
            AnimationStateData stateData = new AnimationStateData(data);
            AnimationState state = new AnimationState(stateData);
            Animation idle = data.findAnimation("animation");
            if (idle != null) {
                state.setAnimation(0, idle, true);
            }
            GravityActor actor = new GravityActor(skeletonRenderer, skeleton, state,
                    actorLayer.left, actorLayer.right,
                    actorLayer.top, actorLayer.bottom, actorScale);
            actor.setPosition(p.x, scale * 1334.0f);
            stage.animationStates.add(state);
            stage.skeletons.add(skeleton);
            stage.addActor(actor);
        }
        return true;
    }

    private void loadAvatar(SkeletonRenderer skeletonRenderer) {
        avatarResource = AvatarResource.getInstance();
        avatarResource.load(skeletonRenderer, avatar, viewport, assetsManager);
    }


    /**
     * The isDrawing checks let nested draw helpers call begin and end freely; libGDX batches throw
     * when begun twice or ended while not drawing.
     */
    private void beginBatch() {
        if (spriteBatch != null && (!spriteBatch.isDrawing())) {

            spriteBatch.begin();
        }
    }

    private void endBatch() {
        if (spriteBatch != null && (spriteBatch.isDrawing())) {
            spriteBatch.end();
        }
    }


    /**
     * Uses 1 - progress as parent alpha, so the animation layer fades out as overlay layers using
     * progress fade in.
     */
    private void drawAnimationLayer() {
        animationActor.draw(spriteBatch, 1 - progress);
    }

    /**
     * Draws the ad avatar only when AvatarConfig allows it for the current area, and advances its
     * animation only while the ad loader is active.
     */
    private void drawAvatar(SkeletonActor adAvatar) {
        if (!AvatarConfig.getInstance().shouldShow(MJAreaManager.getCurrentArea())) {
            return;
        }

        beginBatch();
        if (AdAvatarResourceLoader.getInstance().isActive()) {
            adAvatar.act(Gdx.graphics.getDeltaTime());
        }
        if (needsInitialDraw) {
            adAvatar.draw(spriteBatch, 0.0f);
            needsInitialDraw = false;
        } else {
            adAvatar.draw(spriteBatch, 1f);
        }
        endBatch();
    }

    /**
     * Uses the hide-action alpha while it is non-zero and otherwise the show-action alpha. During
     * a hide at 0.6 the layers draw at 0.6; after the hide ends at 0 the show alpha is used. The
     * ad animation is drawn on top only in portrait while an ad animation is running.
     */
    private void drawStaticLayer() {
        if (isOverlayVisible()) {
            float alpha = overlayHideAction.getColor().a != 0 ? overlayHideAction.getColor().a :
                    overlayShowAction.getColor().a;
            staticLayer.drawLayers(spriteBatch, 1 - progress, alpha);
            if (!isLandscape() && adAnimating) {
                drawAnimationLayer();
            }
        }
    }

    /**
     * While bgAction is still fading in (alpha below 1), the previous group kept as the sub group
     * is drawn fully opaque beneath the new main group. Once the alpha reaches 1 the sub group is
     * dropped, which completes the cross-fade started in bindAdActor.
     */
    private void drawAdBackground() {
        Actor adActor = adBgWorker != null ? adBgWorker.getMainGroup() : null;
        if (adActor != null) {
            beginBatch();
            float mainAlpha = bgAction.getColor().a;
            if (mainAlpha != 1f) {
                Actor subGroup = adBgWorker.getSubGroup();
                if (subGroup != null) {
                    subGroup.act(Gdx.graphics.getDeltaTime());
                    subGroup.draw(spriteBatch, 1f);
                }
            } else {
                adBgWorker.setSubGroup(null);
            }
            adActor.act(Gdx.graphics.getDeltaTime());
            adActor.draw(spriteBatch, mainAlpha);
            endBatch();
        }
    }

    /**
     * If the config hides the avatar it still draws once at alpha 0 when needsInitialDraw is set,
     * which consumes the flag. Nothing is drawn while the avatar is loading or invisible.
     */
    private void drawSkeletonAvatar() {
        if (!AvatarConfig.getInstance().shouldShow(MJAreaManager.getCurrentArea())) {
            if (!needsInitialDraw) {
                return;
            }
        }
        SkeletonActor clickActor = avatarResource.getActor();
        if (clickActor != null && clickActor.isVisible() && !avatarResource.loading) {
            beginBatch();

            clickActor.act(Gdx.graphics.getDeltaTime());
            if (needsInitialDraw) {
                clickActor.draw(spriteBatch, 0.0f);
                needsInitialDraw = false;
            } else {
                clickActor.draw(spriteBatch, 1f);
            }
            endBatch();
        }
    }

    /**
     * Draws exactly one foreground layer, by precedence: the ad click actor, then the static blur
     * and mask layers at progress alpha, then the incoming stage's overlay during a transition,
     * then the current stage's overlay.
     */
    private void renderStages() {
        beginBatch();
        // 前景层
        if (hasAdBackground()) {
            // drawAdForeground calls beginBatch again; that is a no-op because the batch is
            // already drawing, and endBatch below closes it.
            drawAdForeground(spriteBatch);
        }
        //前景预选
        else if (isOverlayVisible()) {
            Actor preselectLayer = staticLayer.getBlurBackground();
            if (preselectLayer != null) {
                preselectLayer.draw(spriteBatch, progress);
            }
            Actor upLayer = staticLayer.getMaskBackground();
            if (upLayer != null) {
                upLayer.draw(spriteBatch, progress);
            }

        }
        //转场瞬间不显示跳过前景层的底图
        else if (transitioning) {
            if (nextStage != null && nextStage.overlayActor != null) {
                nextStage.overlayActor.draw(spriteBatch, 1.0f);
            }
        } else if (currentStage != null && currentStage.overlayActor != null) {
            currentStage.overlayActor.draw(spriteBatch, 1f);
        }
        endBatch();
    }

    /**
     * Runs once per render. It starts a transition when a pending scene is ready: full scene
     * assets in download mode, only the preview otherwise. It then advances the fade and promotes
     * the next stage. It draws the next stage first and the outgoing stage after it, so the old
     * scene fades away on top of the new one.
     */
    private void updateFrame() {
        assetsManager.isFinished();
        if (sceneDataManager.isDownloadEnabled()) {
            if (pendingScene != null && assetsManager.isSceneReady(pendingScene)) {
                nextStage = createStage(pendingScene);
                if (nextStage != null) {
                    beginTransition();
                }
            }
        } else {
            if (pendingScene != null && assetsManager.isPreviewReady(pendingScene)) {
                nextStage = createStage(pendingScene);
                if (nextStage != null) {
                    beginTransition();
                }
            }
        }

        sensorGravity[0] = SensorHolder.filteredValues[0];
        sensorGravity[1] = SensorHolder.filteredValues[1];
        if (transitioning) {
            alpha = fadeAction.getColor().a;
        }
        alpha = clampAlpha(alpha);
        MJLogger.debug("scenelog", "alpha = " + alpha);
        // The fade has ended, so the new stage becomes current, the transition ends and alpha
        // returns to 1 for the next one.
        if (alpha <= 0) {
            alpha = 1;
            transitioning = false;

            currentStage = nextStage;
            nextStage = null;
        } else if (progress >= 1.0f && transitioning) {
            currentStage = nextStage;
        }

        if (nextStage != null && nextStage.enabled) {
            if (nextStage.overlayActor != null) {
                //只有预选层（顶部层）出现才展示底部图层并且出现的时候绘制这一帧
                if (transitioning) {
                    // During a transition the incoming overlay tracks progress, capped at 1;
                    // otherwise it is kept hidden.
                    nextStage.overlayActor.getColor().a = progress >= 1.0f ? 1.0f : progress;
                } else {
                    nextStage.overlayActor.getColor().a = 0;
                }
            }


            // Gravity actors get the sensor tilt only after SensorHolder reports ready.
            if (SensorHolder.ready) {
                for (Actor actor : nextStage.getActors()) {
                    if (actor instanceof IGravityActor) {
                        ((IGravityActor) actor).updateTilt(sensorGravity[0], sensorGravity[1]);
                    }
                }
            }
            nextStage.act();
            nextStage.draw();
        }

        if (currentStage != nextStage && currentStage != null) {

            if (currentStage.enabled) {
                ParticleActor particleActor = currentStage.particleActor;
                if (transitioning) {
                    if (currentStage.sceneData.isDownloadTheme) {
                        // Download themes fade both skeleton speed and actor alpha together; image
                        // themes fade only their image actor.
                        currentStage.setSkeletonSpeed(alpha);
                        currentStage.setActorAlpha(alpha);
                    } else if (currentStage.imageActor != null) {
                        currentStage.imageActor.getColor().a = alpha;
                    }

                    if (particleActor != null) {
                        // Particles keep full emission alpha until the stage alpha falls below
                        // 1/3: alpha 0.5 gives 1.5, clamped to 1, and alpha 0.2 gives 0.6.
                        float particleEffectAlpha = alpha * 3.0f;
                        if (particleEffectAlpha > 1.0f) {
                            particleEffectAlpha = 1.0f;
                        }
                        if (particleEffectAlpha < 0) {
                            particleEffectAlpha = 0;
                        }
                        particleActor.setParticleFade(alpha, particleEffectAlpha);
                    }
                } else {
                    if (particleActor != null) {
                        particleActor.setParticleFade(1.0f, 1.0f);
                    }
                }
                if (currentStage.overlayActor != null) {
                    // When the scrub is complete during a transition the outgoing overlay is
                    // pinned at 1; otherwise it follows progress.
                    if (transitioning && progress >= 1.0f) {
                        currentStage.overlayActor.getColor().a = 1.0f;
                    } else {
                        currentStage.overlayActor.getColor().a = progress;
                    }
                }
                if (SensorHolder.ready) {
                    for (Actor actor : currentStage.getActors()) {
                        if (actor instanceof IGravityActor) {
                            ((IGravityActor) actor).updateTilt(sensorGravity[0], sensorGravity[1]);
                        }
                    }
                }
                currentStage.act();
                currentStage.draw();
            }
        }

        if (sceneLoadPending) {
            EventBus.getDefault().post(new SceneLoadSuccessEvent());
            sceneLoadPending = false;
        }
    }

    private float clampAlpha(float value) {
        if (value > 1.0f) {
            return 1.0f;
        }
        if (value < 0.0f) {
            return 0.0f;
        }
        return value;
    }


    /**
     * Sets the click actor's alpha to progress and leaves the batch open; renderStages ends it.
     */
    private void drawAdForeground(PolygonSpriteBatch spriteBatch) {
        Actor foreground = adBgWorker != null ? adBgWorker.getClickActor() : null;
        if (foreground != null) {
            foreground.getColor().a = progress;
            beginBatch();
            foreground.draw(spriteBatch, 1f);
        }

    }

    /**
     * Needs the renderer and viewport from create and a stored callback, and stops after dispose.
     * On a cold launch (previousIndex still 0 and the surface wider than tall) it sleeps 300 ms on
     * an IO thread and then retries on the GL thread through postRunnable. The retries repeat
     * until resetAvatar has stored a non-zero width or the surface is no longer landscape.
     */
    private void loadAdResource() {
        if (skeletonRenderer == null || viewport == null) {
            return;
        }
        if (disposed || adResourceCallback == null) {
            return;
        }

        float previousIndex = AvatarConfig.getInstance().getPreviousIndex();
        boolean isLandscape = Gdx.graphics.getHeight() < Gdx.graphics.getWidth();
        boolean isColdLaunch = previousIndex == 0 && isLandscape;
        if (isColdLaunch) {
            MJThread mjThread = new MJThread(ThreadPriority.HIGH) {
                @Override
                public void run() {
                    super.run();
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                loadAdResource();
                            }
                        });
                    }
                }
            };
            MJThreadManager.getInstance().execute(mjThread, ThreadType.IO_THREAD);
        } else {
            AdAvatarResourceLoader.getInstance().loadSkeleton(skeletonRenderer,
                    resourceId, resourceDir, adResourceCallback, viewport);
        }
    }

    /**
     * Builds the 40% black mask from a tinted 1x1 texture stretched to the 720x1280 virtual size;
     * renderStages draws it at progress alpha.
     */
    private void addMaskLayer() {
        Texture pixelTexture = new Texture(1, 1, Pixmap.Format.RGB888);
        Image maskImage = new Image(pixelTexture);
        maskImage.setColor(0, 0, 0, 0.4f);
        maskImage.setWidth(720.0f);
        maskImage.setHeight(1280.0f);
        maskImage.setPosition(0, 0);
        staticLayer.setBackground(AdBgType.MASK_BACKGROUND, maskImage);
    }

    private void reloadAvatar(boolean recycle) {
        // Marks resetPending on the instance held so far before fetching the singleton again and
        // reloading it with the current avatar and viewport.
        avatarResource.resetPending = recycle;
        avatarResource = AvatarResource.getInstance();
        avatarResource.load(skeletonRenderer, avatar, viewport, assetsManager);
    }

    private void emptyHook() {
    }

    /* ----------------------------------为广告部分代码对外提供的方法start----------------------------------------------*/

    public boolean hasCurrentActor() {
        return currentStage != null && currentStage.overlayActor != null;
    }

    /**
     * 预热对应id的广告交互资源
     */
    public void setAdResource(String id, String resDir, LoadAdMonaResourceCallback callback) {
        this.resourceId = id;
        this.resourceDir = resDir;
        this.adResourceCallback = callback;
        loadAdResource();
    }

    /**
     * 重置头像
     */
    public void resetAvatar(boolean isLoadPendingAvatar) {
        int currentWidth = viewport.getScreenWidth();
        AvatarConfig.getInstance().setPreviousIndex(currentWidth);

        if (isLoadPendingAvatar) {
            avatarResource.refresh();
        }
        needsInitialDraw = true;
    }

    /**
     * 头像尺寸矫正
     */
    public void resizeAvatars(int[] avatarPoint, int[] screenSize) {
        SkeletonActor adActor = AdAvatarResourceLoader.getInstance().getActor();
        if (adActor != null) {
            SceneAvatarSizeHelper.placeAvatar(adActor, avatarPoint, screenSize, viewport);
        }
        SkeletonActor weatherActor = avatarResource.getActor();
        if (weatherActor != null) {
            SceneAvatarSizeHelper.placeAvatar(weatherActor, avatarPoint, screenSize, viewport);
        }
    }


    public void resumeAdBackground() {
        if (adBgWorker != null) {
            adBgWorker.clearMainGroup();
        }
    }


    public void pauseAdBackground() {
        if (adBgWorker != null) {
            adBgWorker.peekMainGroupSecondChild();
        }
    }

    public void setAdClickListener(OnSkeletonAdBgClickListener listener) {
        if (adBgWorker != null) {
            adBgWorker.setOnSkeletonAdBgClickListener(listener);
        }
    }


    /**
     * 设置进度转场进度
     */
    public void setTransitionProgress(float value) {
        progress = value;
        progress=1-progress;
        if (progress > 1.0f) {
            progress = 1.0f;
        } else if (progress < 0) {
            progress = 0;
        }
    }


    /**
     * 设置前景预选图层，底部预选拖动
     */
    public void setOverlayVisible(boolean show) {
        if (overlayActive == show) {
            return;
        }
        if (show) {
            overlayShowAction.getColor().a = 0.0f;
            overlayShowAction.restart();
            overlayActive = true;
        } else {
            overlayHideAction.getColor().a = 1;
            overlayHideAction.restart();
            overlayActive = false;
        }
    }

    public void switchSceneOnUpdate(int type, boolean isNight, boolean useWeather) {
        // && binds tighter than ||, so this runs when no transition is pending or running, or
        // whenever useWeather is set. The day flag passed to findMatchScene is !isNight.
        if (nextStage == null && !transitioning || useWeather) {
            SceneData nextScene = sceneDataManager.findMatchScene(type, !isNight);
            // Needs currentStage to be set. It switches when the folder differs, when the current
            // stage is the default stage from create, or when useWeather forces it.
            if (!currentStage.sceneData.folderName.equals(nextScene.folderName) || currentStage.isDefault || useWeather) {
                MJLogger.debug("MJScreen", "UpdateSwitch" + type);
                prepareScene(nextScene, true);
            }
        }
    }


    /**
     * Ignored while a stage is pending or fading. isAutoSwitch forces a rebuild even when the
     * folder name is unchanged.
     */
    public void switchSceneAuto(SceneData sceneData, boolean isAutoSwitch) {
        MJLogger.debug("chao", "switchScneAuto：");
        if (nextStage != null || transitioning) {
            return;
        }
        MJLogger.debug("chao", "switchScneAuto2：");
        MJLogger.debug("MJScreen", "OnResumeSwitch");
        if (!currentStage.sceneData.folderName.equals(sceneData.folderName) || isAutoSwitch) {
            prepareScene(sceneData, true);
        }
    }

    /**
     * Requires create to have built staticLayer.
     */
    public void setStaticBackground(Bitmap bitmap, AdBgType type) {
        Actor staticActor = staticLayer.createLayerImage(type, bitmap);
        staticLayer.setBackground(type, staticActor);
    }


    /**
     * Switches only when the matched scene's folder differs from the current one; isNight is
     * passed to findMatchScene as given.
     */
    public void switchSceneIfChanged(int type, boolean isNight) {
        if (currentStage == null) {
            return;
        }
        SceneData nextScene = sceneDataManager.findMatchScene(type, isNight);
        if (currentStage.sceneData.folderName.equals(nextScene.folderName)) {
            return;
        }
        prepareScene(nextScene, true);
    }


    /**
     * Restarts bgAction from 0 even when no worker exists. The old main group becomes the sub
     * group, and drawAdBackground draws it under the new group as that group fades in over 0.3 s.
     * If the new group has exactly two children, the second is cast to SkeletonActor, its
     * visibility follows useExternalElements, and its skeleton is handed to the worker.
     */
    public void bindAdActor(@NotNull Actor mainGroup, Long eggId, Actor actor, boolean
            useExternalElements) {
        bgAction.getColor().a = 0;
        bgAction.restart();

        if (adBgWorker == null) {
            return;
        }
        Group oldMainGroup = adBgWorker.getMainGroup();
        if (oldMainGroup != null) {
            adBgWorker.setSubGroup(oldMainGroup);
        }
        adBgWorker.setMainGroup((Group) mainGroup);
        if (((Group) mainGroup).getChildren().size == 2) {
            SkeletonActor skeletonActor = (SkeletonActor) ((Group) mainGroup).getChildren().get(1);
            //设置前景层是否开启外投素材
            skeletonActor.setVisible(useExternalElements);
            adBgWorker.setSkeleton(skeletonActor.getSkeleton());
        }


        adBgWorker.setClickActor(actor);
        adBgWorker.setEggId(eggId);
    }

    /**
     * The listener hears onPlayStart when loadLayers succeeds and onPlayEnd at once when it fails.
     */
    public void startAdAnimation(List<AdAnimationLayer> layers,
                                 BgAdAnimationPlayListener listener) {
        adAnimating = true;
        boolean setSuccess = animationActor.loadLayers(layers);
        if (setSuccess) {
            animationActor.setEnabled(true);
            listener.onPlayStart();
        } else {
            listener.onPlayEnd();
        }
    }

    public void stopAdAnimation() {
        adAnimating = false;
        animationActor.setEnabled(false);
        animationActor.clearAnimations();
    }
    /* ----------------------------------为广告部分代码对外提供外的方法end-----------------------------------------*/

    @Override
    public void create() {
        disposed = false;
        //加载天气场景
        loadWeatherScene();
        //加载重力数据
        WeatherScenePreference preference = new WeatherScenePreference();
        // Debug-only step: it looks up a helper class by reflection and invokes it; any failure is
        // only printed.
        if (preference.isSceneDebugInfo()) {
            try {
                Class debugHelperClazz = Class.forName(
                        "com.example.scenedebugmodule.GravityConfigFileHelper");
                Method method = debugHelperClazz.getMethod("copyAssert", String.class);
                Object result = method.invoke(null, SceneTheme.testGravityPath);
                System.out.println(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        AvatarSkin.getInstance().reset();
        AvatarResource.getInstance().reset();
        AdAvatarResourceLoader.getInstance().reset();

        camera = new OrthographicCamera();
        MJLogger.debug("syf", "create");
        spriteBatch = new PolygonSpriteBatch();

        skeletonRenderer = new MJRender();
        skeletonRenderer.setPremultipliedAlpha(false);
        viewport = new FillViewport(720.0f, 1280.0f, camera);
        lastCameraY = 640.0f;
        // Marked isDefault so switchSceneOnUpdate replaces it even when the matched scene has the
        // same folder.
        currentStage = new MJStage(currentScene, viewport, spriteBatch, true);

        Texture img = null;
        if (currentScene.external) {
            img = new Texture(Gdx.files.external(currentScene.getPreviewPath()));
        } else {
            img = new Texture(Gdx.files.internal(currentScene
                    .getPreviewPath()));
        }
        TextureRegion textureRegion = new TextureRegion(img);

        ImageActor bgActor = new ImageActor(textureRegion);
        String libljf = "libljf";
        ActorPositionHelper.INSTANCE.resetDefaultPosition();

        ActorPositionHelper.INSTANCE.updateViewport(viewport);
        MJLogger.debug(libljf, "create22 " + Gdx.graphics.getWidth() + ":" + Gdx.graphics.getHeight());
        // A preview taller than 1700 counts as a long image. The resulting scale is kept in
        // actorScale, which buildGravityStage later passes to each GravityActor.
        Vector2 p = ActorPositionHelper.INSTANCE.getTopPosition(bgActor.getHeight() > 1700.0f);
        actorScale = ActorPositionHelper.INSTANCE.getScale(bgActor.getHeight() > 1700.0f);
        bgActor.setScale(actorScale);
        bgActor.setPosition(p.x, p.y);
        currentStage.addActor(bgActor);
        currentStage.isDefault = true;
        camera.update();
        staticLayer = new AdStaticLayer();
        animationActor = new AdAnimationActor();
        // Must follow the staticLayer construction, since the mask is installed on it.
        addMaskLayer();
        overlayShowAction = new AlphaAction();
        overlayShowAction.setAlpha(1);
        overlayShowAction.setDuration(0.3f);
        overlayShowAction.setColor(new Color(Color.WHITE));

        fadeAction = new AlphaAction();
        fadeAction.setAlpha(0);
        fadeAction.setDuration(0.5f);
        fadeAction.setColor(new Color(Color.WHITE));

        bgAction = new AlphaAction();
        bgAction.setAlpha(1);
        bgAction.setDuration(0.3f);
        bgAction.setColor(new Color(Color.WHITE));

        overlayHideAction = new AlphaAction();
        overlayHideAction.setAlpha(0);
        overlayHideAction.setDuration(0.3f);
        // Starting CLEAR keeps the hide alpha at 0, so isOverlayVisible stays false until an
        // overlay is shown.
        overlayHideAction.setColor(new Color(Color.CLEAR));

        camera.setToOrtho(false, 720.0f, 1280.0f);
        emptyHook();


        clickHandler = new ClickEventHandler();
        // Created last; before this the ad methods that check adBgWorker do nothing.
        adBgWorker = new SkeletonAdBgWorker();
        loadAvatar(skeletonRenderer);
    }

    @Override
    public void resize(int width, int height) {

        if (this.height == width && this.height == height) {
            return;
        }
        // Updating with centerCamera true recentres the camera, so the landscape shift below is
        // applied again after each resize.
        viewport.update(width, height, true);
        this.camera.update();
        if (camera.position.y == lastCameraY && width > height) {
            camera.translate(0, 360.0f, 0);
        }
        MJLogger.debug("syf", "resize" + width + ":" + height);
        // A surface change resets the avatar. It passes true when one dimension is kept: 1080x1920
        // to 1080x1700 keeps the width, so the pending avatar is reloaded.
        if (surfaceWidth != width || surfaceHeight != height) {
            resetAvatar(surfaceWidth == width || surfaceHeight == height);
            surfaceWidth = width;
            surfaceHeight = height;
        }
        ActorPositionHelper.INSTANCE.updateViewport(viewport);
        if (this.width == 0 || this.height == 0) {
            this.width = width;
            this.height = height;
            MJLogger.debug("syf", "lastresize" + width + ":" + height);
        }
        // When both dimensions change, as in rotating 1080x1920 to 1920x1080, the avatar is
        // rebuilt with recycling unless autoSwitchEnabled is off.
        if (this.width != width && this.height != height && autoSwitchEnabled) {
            refreshAvatar(true);
        }
        this.width = width;
        this.height = height;
    }

    /**
     * Without the ad avatar showing, only the weather avatar reloads, with the given recycle flag.
     * With it showing, the weather avatar reloads without recycling and the ad resource is loaded
     * again.
     */
    public void refreshAvatar(boolean recycle) {
        if (skeletonRenderer == null) {
            return;
        }
        Actor adActor = AdAvatarResourceLoader.getInstance().getActor();

        if (adActor == null || !adActor.isVisible()) {
            reloadAvatar(recycle);
        } else {
            reloadAvatar(false);
            loadAdResource();
        }
    }

    /**
     * Runs once per frame in this order: clear, camera and projection update, closing any open
     * batch, advancing the four alpha actions, updateFrame for the stages, the ad background
     * (portrait only) or static layer, the ad or weather avatar, and the foreground layer.
     */
    @Override
    public void render() {
        Gdx.gl.glClearColor(0.9f, 0.9f, 0.9f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        this.camera.update();
        if (camera.position.y == lastCameraY && isLandscape()) {
            camera.translate(0, 360.0f, 0);
        }
        spriteBatch.getProjectionMatrix().set(camera.combined);
        endBatch();
        overlayHideAction.act(Gdx.graphics.getDeltaTime());
        overlayShowAction.act(Gdx.graphics.getDeltaTime());
        bgAction.act(Gdx.graphics.getDeltaTime());
        fadeAction.act(Gdx.graphics.getDeltaTime());
        updateFrame();
        if (hasAdBackground() && !isLandscape()) {
            drawAdBackground();
        } else if (isOverlayVisible()) {
            drawStaticLayer();
        }
        SkeletonActor adAvatar = AdAvatarResourceLoader.getInstance().getActor();
        if (adAvatar == null || !adAvatar.isVisible()) {
            drawSkeletonAvatar();
        } else {
            drawAvatar(adAvatar);
        }

        renderStages();
        // 限制帧率在 30fps 以内
        float deltaTime = Gdx.graphics.getDeltaTime();
        // Caps the frame rate near 30 fps: a 0.02 s frame sleeps (0.0333 - 0.02) * 1000, about 13
        // ms.
        if (deltaTime < 1 / 30f) {
            long dif = (long) ((1 / 30f - deltaTime) * 1000);
            if (dif > 0 && dif < 1000) {
                SystemClock.sleep(dif);
            }
        }
    }

    @Override
    public void pause() {
        MJLogger.debug("syf", "pause");
        MJLogger.debug("MJScreen", "pause:");
    }

    /**
     * If download mode changed since the current stage was built, it recycles the theme and marks
     * the scene unloaded. It then forces a switch to that same scene so the stage is rebuilt under
     * the new mode.
     */
    @Override
    public void resume() {
        if (currentStage == null) {
            return;
        }
        SceneData sceneData = currentStage.sceneData;
        MJLogger.debug("syf", "resume:" + sceneDataManager.isDownloadEnabled() + ":" + sceneData.isDownloadTheme);
        if (sceneDataManager.isDownloadEnabled() != sceneData.isDownloadTheme) {
            sceneDataManager.recycleTheme();
            sceneData.loaded = false;
            switchSceneAuto(sceneData, true);
        }
    }

    public void resetAdBackground() {
        if (adBgWorker != null) {
            adBgWorker.clearMainGroup();
        }
    }


    @Override
    public void dispose() {
        // Set first so a pending cold-launch retry in loadAdResource stops once it runs.
        disposed = true;
        if (spriteBatch != null) {
            spriteBatch.dispose();
        }
        if (currentStage != null) {
            currentStage.dispose();
        }
        if (nextStage != null) {
            nextStage.dispose();
        }
        MJLogger.debug("MJScreen", "dispose:");
        if (assetsManager != null) {
            assetsManager.dispose();
        }

        if (avatarResource != null) {
            avatarResource.dispose();
        }
    }

    /**
     * 将场景底图渲染到帧缓冲中，并把头像区域保存到指定文件
     */
    public void saveAvatarScreenshot(String savePath, Rect avatarRect, int paddingTop,
                                     MJSceneManager.AvatarScreenShotListener listener) {
        if (listener == null) {
            return;
        }
        if (avatarRect == null) {
            listener.onScreenShot(null);
        }
        if (TextUtils.isEmpty(savePath)) {
            listener.onScreenShot(null);
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                final SkeletonActor clickActor = avatarResource.getActor();
                if (clickActor == null) {
                    return;
                }
                int height = (int) (((float) Gdx.graphics.getHeight() / (float) Gdx.graphics.getWidth()) *
                        720);
                MJLogger.debug("syf", "framebufferheight" + height);
                GLFrameBuffer fbo = new FrameBuffer(Pixmap.Format.RGB888, 720, height,
                        false) {
                    @Override
                    protected Texture createTexture(GLFrameBuffer.FrameBufferTextureAttachmentSpec spec) {
                        PixmapTextureData data = new PixmapTextureData(new
                                Pixmap(getWidth(), getHeight(),
                                Pixmap.Format.RGB888), Pixmap.Format.RGB888, false, false);
                        MJLogger.debug("syf", "width" + getWidth() + "height" + getHeight());
                        Texture texture = new Texture(data);
                        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                        texture.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap
                                .ClampToEdge);
                        return texture;
                    }
                };
                Texture texture = null;
                SceneData sceneData = currentStage.sceneData;
                // External scenes load the share image from avatarUri, and that texture is
                // disposed right after drawing; internal scenes reuse the preview texture, which
                // is not disposed here.
                boolean isOnline = sceneData.external;
                if (isOnline) {
                    texture = new Texture(Gdx.files.absolute(avatarUri.getPath()));
                } else {
                    texture = sceneData.getPreviewTexture(assetsManager);
                }
                TextureRegion textureRegion = new TextureRegion(texture);
                ImageActor bgActor = new ImageActor(textureRegion);

                boolean isLongBitmap = bgActor.getHeight() > 1700.0f;
                Vector2 p = ActorPositionHelper.INSTANCE.getBottomPosition(isLongBitmap,
                        isLandscape());
                bgActor.setScale(!isLandscape() ? ActorPositionHelper.INSTANCE.getScale(isLongBitmap) : 1);
                bgActor.setPosition(p.x, p.y);

                // The avatar's visibility is saved here and restored after rendering. An opening
                // animation whose name starts with "kaichang" is cleared from track 0; any other
                // animation restarts without looping.
                boolean loadFinished = clickActor.isVisible();
                AnimationState.TrackEntry current = clickActor.getAnimationState().getCurrent(0);
                if (current != null) {
                    Animation animation = current.getAnimation();
                    String name = animation.getName();
                    if (name.startsWith("kaichang")) {
                        clickActor.getAnimationState().setEmptyAnimation(0, 0);
                    } else {
                        clickActor.getAnimationState().setAnimation(0, name, false);
                    }
                }
                clickActor.setVisible(true);
                clickActor.getX();
                clickActor.getY();
                int startX = 0;
                // In landscape the viewport passed to fbo.end is widened by 420 units.
                if (isLandscape()) {
                    startX = 420;
                }
                fbo.begin();
                Gdx.gl.glClearColor(0, 0, 0, 0);
                Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
                beginBatch();
                bgActor.draw(spriteBatch, 1.0f);
                endBatch();
                if (isOnline) {
                    texture.dispose();
                }
                MJLogger.debug("syf", viewport.getScreenWidth() + ":" + viewport.getScreenHeight());
                fbo.end(viewport.getScreenX(), viewport.getScreenWidth() + startX, viewport.getScreenY(),
                        viewport.getScreenHeight() + viewport.getScreenWidth() + startX);
                clickActor.setVisible(loadFinished);
                // 36008: GL_READ_FRAMEBUFFER
                Gdx.gl.glBindFramebuffer(36008, fbo.getFramebufferHandle());
                // Turns the top padding, measured in screen pixels from the top, into a world y
                // through camera.unproject; landscape uses a fixed y of 180.
                int top = Gdx.graphics.getHeight() - paddingTop;
                Vector3 originAxisY = new Vector3(0, top, 0);
                camera.unproject(originAxisY);
                int y;
                if (isLandscape()) {
                    y = 180;
                } else {
                    y = (int) originAxisY.y;
                }
                MJLogger.debug("syf", top + "p:y" + y);
                Vector2 position = ActorPositionHelper.INSTANCE.getTopPosition(true);
                Vector2 size = new Vector2(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
                viewport.unproject(size);
                // The crop spans from the background's top-position x to the viewport's right
                // edge, and from y up to the framebuffer's top; the rows are flipped on read.
                int x = Math.round(position.x);
                int width = Math.round(size.x - x);
                int height2 = fbo.getHeight() - y;
                MJLogger.debug("syf", fbo.getHeight() + ":" + Gdx.graphics.getHeight());
                byte[] pixels = ScreenUtils.getFrameBufferPixels(x, y, width, height2, true);
                Gdx.gl.glBindFramebuffer(36008, 0);
                fbo.dispose();
                Pixmap pixmap = new Pixmap(width, height2, Pixmap.Format.RGBA8888);
                BufferUtils.copy(pixels, 0, pixmap.getPixels(), pixels.length);
                PixmapIO.writePNG(Gdx.files.absolute(savePath), pixmap);
                listener.onScreenShot(null);
            }
        } catch (Exception e) {
            MJLogger.e("MJScreen", e);
            listener.onScreenShot(null);
        }
    }


    /* ----------------------------------与界面交互共用状态start----------------------------------*/
    public Uri getPreviewUri() {
        return previewUri;
    }

    /**
     * Each call rewires the handler with the camera and the current avatar skeleton when both
     * exist; otherwise it returns the handler with its earlier state.
     */
    public IClickEventHandler getClickHandler() {
        if (avatarResource != null && avatarResource.getActor() != null && camera != null) {
            clickHandler.setCamera(camera);
            clickHandler.setSkeleton(avatarResource.getActor().getSkeleton());
        }
        return clickHandler;
    }

    @NotNull
    public SkeletonRenderer getSkeletonRenderer() {
        return skeletonRenderer;
    }

    public Uri getAvatarUri() {
        return avatarUri;
    }

    public EggData hitTestEgg(float pointX, float pointY) {
        // Returns null when no ad worker exists; otherwise hit-testing is done by the worker with
        // this camera.
        return adBgWorker != null ? adBgWorker.hitTestEgg(pointX, pointY, camera) : null;
    }

    @Nullable
    public SkeletonAdBgWorker getAdBgWorker() {
        return adBgWorker;
    }

    /* ----------------------------------与界面交互共用状态end-----------------------------------*/
}
