/*
 * Singleton that builds one Spine SkeletonActor from an atlas and a binary skeleton given as
 * absolute paths, then queues animations for it on track 0 for each play request. It listens to
 * its own AnimationState. event forwards Spine events to the stored PlayCallBack. When the last
 * queued entry ends, end reports completion and, for looping data, starts a thread that sleeps for
 * the interval and then posts a replay to the render thread. loadSkeleton must succeed before play
 * can show anything. The fields are shared between the render thread and that sleep thread.
 */
package com.dradenix.dorsaren.adavatar;

import androidx.annotation.Nullable;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.SlotData;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.utils.SkeletonActor;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.data.Avatar;
import com.dradenix.dorsaren.avatar.AvatarConfig;
import com.dradenix.dorsaren.avatar.SceneAvatarSizeHelper;
import com.dradenix.dorsaren.avatar.SkinHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AdAvatarResourceLoader implements AnimationState.AnimationStateListener {
    /**
     * reset swaps this reference, so getInstance returns a fresh loader afterwards while any
     * previously fetched object keeps its old state.
     */
    private static AdAvatarResourceLoader instance = new AdAvatarResourceLoader();

    /**
     * Rebuilt on every play from the requested base skin plus per-slot attachments taken from
     * other skins.
     */
    private SkinHolder skinHolder = new SkinHolder();

    @Nullable
    private SkeletonActor actor;

    private boolean paused = false;

    @Nullable
    private PlayCallBack callBack;

    /**
     * Entry of the last animation queued by play; end compares against it so that only finishing
     * the whole queue counts as completion.
     */
    private AnimationState.TrackEntry currentEntry;
    private PlayControlData controlData;

    private String skeletonPath;

    /**
     * Pending loop-delay thread; a new non-replay play or the next loop iteration interrupts it so
     * that only one replay is ever pending.
     */
    private Thread thread;


    public static AdAvatarResourceLoader getInstance() {
        return instance;
    }

    /**
     * Removes the picked name so each random position gets a different animation;
     * buildAnimationQueue draws at most once per random entry it pooled, so the list never runs
     * out.
     */
    private String removeRandom(List<String> data) {
        Random r = new Random();
        return data.remove(r.nextInt(data.size()));
    }

    /**
     * 动画序列创建
     */
    private List<String> buildAnimationQueue(List<Avatar.DynamicAnimation> animations, boolean withoutSurprise) {
        //随机动画集合
        List<String> randomData = new ArrayList<>();
        //动画队列
        List<String> resultData = new ArrayList<>();
        // First pass pools every random animation name, including entries the second pass may skip
        // on a replay.
        for (int i = 0; i < animations.size(); i++) {
            Avatar.DynamicAnimation animation = animations.get(i);
            if (animation.isRandom) {
                randomData.add(animation.animationName);
            }
        }
        //组装输出动画队列
        for (int i = 0; i < animations.size(); i++) {
            // Example: [A fixed, B random, C random, D surprise] yields A, then B or C at random,
            // then the other one, and D is dropped. On a replay, entries whose isRepeat is false
            // are removed first. isRandom is tested before isSurprise, so a random surprise entry
            // still draws from the pool.
            Avatar.DynamicAnimation animation = animations.get(i);
            //惊喜动画结束不重复播放
            if (withoutSurprise && !animation.isRepeat) {
                continue;
            }
            if (animation.isRandom) {
                resultData.add(removeRandom(randomData));
                //中奖动画不加入队列
            } else if (!animation.isSurprise) {
                resultData.add(animation.animationName);
            }
        }
        return resultData;
    }

    /**
     * 控制尺寸
     */
    private void updateActorSize(Viewport viewport) {
        // Positions come from the helper's tab layout and are applied to the actor against the
        // given viewport.
        SceneAvatarSizeHelper sceneAvatarSizeHelper = new SceneAvatarSizeHelper(AppDelegate.getAppContext());
        int[] avatarPosition = sceneAvatarSizeHelper.getTabAvatarPosition();
        int[] screenPosition = sceneAvatarSizeHelper.getTabScreenPosition();
        if (actor != null) {
            SceneAvatarSizeHelper.placeAvatar(actor, avatarPosition, screenPosition, viewport);
        }
    }

    @Override
    public void event(AnimationState.TrackEntry entry, Event event) {
        if (callBack != null) {
            callBack.onEventArrive(event);
        }
    }

    @Override
    public void complete(AnimationState.TrackEntry entry) {
    }

    @Override
    public void dispose(AnimationState.TrackEntry entry) {
    }

    @Override
    public void end(AnimationState.TrackEntry entry) {

        // Ends of earlier queued entries are ignored here.
        if (entry.equals(currentEntry)) {
            if (callBack != null) {
                callBack.onComplete();
            }
            if (controlData.isLoop()) {
                //线程循环
                if (thread != null && thread.isAlive()) {
                    thread.interrupt();
                }
                // Example: interval 3 sleeps 3000 ms, then replays on the render thread.
                thread = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            if (controlData != null) {
                                Thread.sleep(controlData.getInterval() * 1000);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                        // Catches an interrupt that arrives after sleep has returned but before
                        // the replay is posted.
                        if (isInterrupted()) {
                            return;
                        }
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                // Passes a null callback with replaying set, so the stored
                                // callback is kept, this thread is not interrupted by its own
                                // replay, and non-repeat animations are left out.
                                play(controlData, null, true);
                            }
                        });
                    }
                };
                thread.start();
            }
        }
    }

    @Override
    public void interrupt(AnimationState.TrackEntry entry) {
    }

    @Override
    public void start(AnimationState.TrackEntry entry) {
    }

    void clearActor() {
        this.actor = null;
    }

    @Nullable
    public SkeletonActor getActor() {
        return actor;
    }

    String getSkeletonPath() {
        return skeletonPath;
    }

    public boolean isActive() {
        return !paused;
    }

    /**
     * 加载骨骼动画
     *
     * @param renderer     render
     * @param skeletonPath 骨骼文件
     * @param atlasPath    图集文件
     * @param callback     回调
     */
    public void loadSkeleton(SkeletonRenderer renderer, final String skeletonPath, final String atlasPath, LoadAdMonaResourceCallback callback, Viewport viewport) {
        // Both files are read through Gdx.files.absolute, so the paths must be full filesystem
        // paths.
        TextureAtlas atlas = new TextureAtlas(Gdx.files.absolute(atlasPath));
        SkeletonBinary skeletonBinary = new SkeletonBinary(atlas);
        float py = AvatarConfig.getInstance().getPreviousIndex();
        float ca = AvatarConfig.getInstance().getCurrentIndex();
        // Example: current 400, previous 100, screen height 1800 gives 400 / 1600 * 0.63 = 0.1575;
        // a zero result falls back to 0.15.
        float sc = ca / (Gdx.graphics.getHeight() - 2 * py) * 0.63f;
        skeletonBinary.setScale(sc == 0 ? 0.15f : sc);
        final SkeletonData skeletonData;
        try {
            skeletonData = skeletonBinary.readSkeletonData(Gdx.files.absolute(skeletonPath));
        } catch (Throwable e) {
            MJLogger.e("AdAvatarResourceLoader", e);
            atlas.dispose();
            callback.onError();
            return;
        }
        Skeleton skeleton = new Skeleton(skeletonData);

        AnimationStateData stateData = new AnimationStateData(skeletonData);
        AnimationState state = new AnimationState(stateData);
        actor = new SkeletonActor(renderer, skeleton, state);
        // Kept hidden until play makes it visible.
        actor.setVisible(false);
        updateActorSize(viewport);
        // Set only after a successful read, so getSkeletonPath reflects the last skeleton that
        // loaded.
        this.skeletonPath = skeletonPath;
        callback.onLoaded(this.skeletonPath);
    }

    public void pause() {
        // Only isActive reads this flag.
        this.paused = true;
    }


    /**
     * @param playControlData 控制数据
     * @param callBack        回调
     */
    void play(final PlayControlData playControlData, @Nullable final PlayCallBack callBack, boolean replaying) {
        // A fresh request replaces the callback and cancels any pending loop replay; replays keep
        // the caller's original callback.
        if (!replaying) {
            this.callBack = callBack;
            if (thread != null && thread.isAlive()) {
                thread.interrupt();
            }
        }
        // This failure goes to the stored callback, while later failures use the parameter, which
        // is null on replays, so replay errors are not reported.
        if (actor == null) {
            if (this.callBack != null) {
                this.callBack.onError("actor null");
            }
            return;
        }
        // Stored before the skin check, so end's loop decision always follows the latest request.
        this.controlData = playControlData;
        SkeletonData sd = actor.getSkeleton().getData();
        Skin skin = sd.findSkin(playControlData.skinName);
        if (skin == null) {
            if (callBack != null) {
                callBack.onError("skin empty");
            }
            return;
        }
        skinHolder.clearAttachments();
        skinHolder.skin = skin;
        if (playControlData.getAnimations() != null) {
            AnimationState animationState = actor.getAnimationState();
            animationState.clearTracks();
            animationState.removeListener(this);
            animationState.addListener(this);
            if (playControlData.getSlots() != null && playControlData.getSlots().size() > 0) {
                // Overrides whose skin, slot or attachment is not found are skipped without an
                // error.
                for (Avatar.Slot slotData : playControlData.getSlots()) {
                    Skin sk = sd.findSkin(slotData.skin);
                    if (sk != null) {
                        SlotData sl = sd.findSlot(slotData.slot);
                        if (sl != null) {
                            Attachment attachment = sk.getAttachment(sl.getIndex(), slotData.name);
                            if (attachment != null) {
                                skinHolder.addAttachment(sl.getIndex(), slotData.name, attachment);
                            }
                        }
                    }
                }
            }
            actor.getSkeleton().setSkin(skinHolder.skin);
            float delay = 0;
            // Delays are read by queue position, so getDelays needs at least as many entries as
            // the built queue, which can be shorter than the animation list.
            List<String> ads = buildAnimationQueue(playControlData.getAnimations(), replaying);
            for (int i = 0; i < ads.size(); i++) {
                String action = ads.get(i);
                Animation animations = sd.findAnimation(action);
                if (animations != null) {
                    //添加动画队列
                    currentEntry = animationState.addAnimation(0, animations, false, delay);
                    // Each delay is counted from the previous entry's start, so the entries play one
                    // after another on track 0.
                    delay = animations.getDuration() + playControlData.getDelays().get(i);
                } else {
                    if (callBack != null) {
                        callBack.onError("animation empty ");
                    }
                    // Also removes the entries queued before the missing one.
                    animationState.clearTracks();
                    break;
                }
            }
        } else {
            if (callBack != null) {
                callBack.onError("animation null ");
            }
        }
        // Reached on every path past the skin check, including the animation errors above.
        this.actor.setVisible(true);
    }

    public void reset() {
        // Replaces only the static reference; this object's actor and pending thread are left
        // untouched.
        instance = new AdAvatarResourceLoader();
    }

    void resume() {
        this.paused = false;
    }
}
