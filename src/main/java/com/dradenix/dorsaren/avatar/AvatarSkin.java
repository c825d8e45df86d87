/*
 * Drives the avatar's Spine animations as a singleton that also listens to the animation state.
 * Each skeleton change is posted to the Gdx render thread, and each posted task re-reads the data,
 * skeleton and actor from AvatarResource and stops if one is missing. changeSkin takes the avatar
 * from the current area's weather and starts a group through playAvatarAnimations, which queues
 * the group on track 0 and registers this object as the listener. When the last queued entry ends,
 * end() starts a thread that waits the group delay and queues the group again. The one-time intro,
 * tap interactions and the ad animation each clear the track, play once and then hand back to
 * playAvatarAnimations, and groups are held off while the intro plays or has not yet been
 * requested.
 */
package com.dradenix.dorsaren.avatar;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationState.TrackEntry;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.SlotData;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.utils.SkeletonActor;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.data.Avatar;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AvatarSkin implements AnimationState.AnimationStateListener {
    private static AvatarSkin sInstance = new AvatarSkin();
    /**
     * Thread that waits between groups; changeSkin interrupts it if it is still alive, so the
     * pending wait does not start another group.
     */
    private Thread delayThread;

    /**
     * Holds show_kai_chang, which persists across launches once the intro has been requested.
     */
    private SharedPreferences prefs = AppDelegate.getAppContext().getSharedPreferences("avatar_animation", Context.MODE_PRIVATE);
    /**
     * Written on the render thread and read or reset from other threads, hence volatile.
     */
    private volatile boolean kaiChangPlaying = false;
    private volatile boolean dazhaohuPlayed = false;

    public void clearDazhaohuFlag() {
        dazhaohuPlayed = false;
    }

    public void playInterAction(String interAction) {
        // The tap is logged before checking whether the current weather has animations for it, so
        // it is counted even when nothing plays.
        EventManager.getInstance().onEvent(EVENT_TAG.MONA_USER_CLICK, interAction);
        Weather weather = WeatherProvider.getInstance().getWeather(MJAreaManager.getCurrentArea());
        final Avatar.AvatarInterActionAnimation animations;
        if (weather == null || weather.mDetail == null || weather.mDetail.mAvatar == null || weather.mDetail.mAvatar.mAvatarInterActionAnimations == null
                || (animations = weather.mDetail.mAvatar.mAvatarInterActionAnimations.get(interAction)) == null) {
            return;
        }
        // Gdx.app is null when no libGDX application is running, and the interaction is then
        // dropped.
        if (Gdx.app != null) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<String> animationList = animations.mAnimationName;
                        // Avoids repeating the previous interaction pick; an empty list makes get
                        // throw, and the catch below logs it.
                        int index = nextRandomIndex(animationList.size());
                        String animationName = animationList.get(index);
                        final SkeletonActor actor = AvatarResource.getInstance().getActor();
                        SkeletonData skeletonData = AvatarResource.getInstance().getSkeletonData();
                        // Before AvatarResource has loaded, the tap plays nothing.
                        if (actor == null || skeletonData == null) {
                            return;
                        }
                        actor.getAnimationState().clearTracks();
                        // Clearing all listeners also removes this AvatarSkin, so the interrupted
                        // group's end callback cannot schedule a repeat; playAvatarAnimations adds
                        // it back afterwards.
                        actor.getAnimationState().clearListeners();
                        Animation ani = skeletonData.findAnimation(animationName);
                        if (ani == null) {
                            return;
                        }
                        actor.getAnimationState().addAnimation(0, ani, false, 0);
                        // Resets bones and slots so the interaction starts from the setup pose
                        // rather than from the interrupted frame.
                        if (AvatarResource.getInstance().getSkeleton() != null) {
                            AvatarResource.getInstance().getSkeleton().setToSetupPose();
                        }
                        // Whichever of the two callbacks fires first removes this one-shot
                        // listener and resumes the regular animation group.
                        actor.getAnimationState().addListener(new AnimationState.AnimationStateAdapter() {
                            @Override
                            public void complete(AnimationState.TrackEntry entry) {
                                super.complete(entry);
                                actor.getAnimationState().removeListener(this);
                                playAvatarAnimations(avatar, false);
                            }

                            @Override
                            public void end(AnimationState.TrackEntry entry) {
                                super.end(entry);
                                actor.getAnimationState().removeListener(this);
                                playAvatarAnimations(avatar, false);
                            }
                        });
                    } catch (Exception e) {
                        MJLogger.e("AvatarSkin", e);
                    }
                }
            });
        }
    }

    public void playKaiChang() {
        MJLogger.info("avatarskin", "playKaiChang");
        if (!isKaiChangNeeded()) {
            MJLogger.debug("AvatarSkin", "no need play kaichang");
            return;
        }
        // The flag is saved before the Gdx check and before the animation is found, so after this
        // call isKaiChangNeeded returns false even if nothing plays.
        prefs.edit().putBoolean("show_kai_chang", true).apply();
        if (Gdx.app == null) {
            return;
        }
        // Set before posting so that playAvatarAnimations calls arriving in the meantime are
        // skipped; each early exit below clears it again so groups are not blocked.
        kaiChangPlaying = true;
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                SkeletonData skeletonData = AvatarResource.getInstance().getSkeletonData();
                if (skeletonData == null) {
                    kaiChangPlaying = false;
                    MJLogger.debug("AvatarSkin", "skeletonData null");
                    return;
                }
                // The intro always uses the 30-32 skin, whatever skin the avatar names.
                Skin skin = skeletonData.findSkin("30-32");
                Skeleton skeleton = AvatarResource.getInstance().getSkeleton();
                if (skeleton == null) {
                    MJLogger.debug("AvatarSkin", "skeleton null");

                    kaiChangPlaying = false;
                    return;
                }
                skeleton.setSkin(skin);
                SkeletonActor actor = AvatarResource.getInstance().getActor();
                if (actor == null) {
                    kaiChangPlaying = false;
                    return;
                }
                final AnimationState state = actor.getAnimationState();

                Animation kaichang = skeletonData.findAnimation("kaichang_chinese");
                if (kaichang == null) {
                    kaiChangPlaying = false;
                    return;
                }

                state.clearTracks();
                state.setAnimation(0, kaichang, false);
                // Both callbacks remove the listener and do the same work, so whichever fires
                // first clears the flag and resumes the group.
                state.addListener(new AnimationState.AnimationStateAdapter() {
                    @Override
                    public void complete(AnimationState.TrackEntry entry) {
                        super.complete(entry);
                        state.removeListener(this);
                        kaiChangPlaying = false;
                        playAvatarAnimations(avatar, false);
                        MJLogger.info("avatarskin", "complete");

                    }

                    @Override
                    public void end(AnimationState.TrackEntry entry) {
                        super.end(entry);
                        state.removeListener(this);
                        kaiChangPlaying = false;
                        playAvatarAnimations(avatar, false);
                        MJLogger.info("avatarskin", "complete");

                    }
                });
            }
        });
    }

    /**
     * @return 开场动画是否还需要播放
     */
    private boolean isKaiChangNeeded() {
        // Defaults to needed, so on a first run groups stay blocked until playKaiChang is called.
        return !prefs.getBoolean("show_kai_chang", false);
    }

    public void playAdAnimation() {
        if (Gdx.app == null) {
            return;
        }
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                SkeletonData skeletonData = AvatarResource.getInstance().getSkeletonData();
                if (skeletonData == null) {
                    return;
                }
                SkeletonActor actor = AvatarResource.getInstance().getActor();
                if (actor == null) {
                    return;
                }
                // The actor is shown before the ad animation plays, even if hide had hidden it.
                actor.setVisible(true);
                final AnimationState state = actor.getAnimationState();
                Animation ad = skeletonData.findAnimation("ad_tuijian");
                if (ad != null) {
                    state.clearTracks();
                    state.setAnimation(0, ad, false);
                    // Only the end callback is handled; when the entry ends, the listener removes
                    // itself and the group restarts.
                    state.addListener(new AnimationState.AnimationStateAdapter() {
                        @Override
                        public void end(AnimationState.TrackEntry entry) {
                            super.end(entry);
                            state.removeListener(this);
                            playAvatarAnimations(avatar, false);
                        }
                    });
                }
            }
        });
    }

    /**
     * 比较两个Avatar是否包含相同的小智动画
     *
     * @param avatar1 Avatar1
     * @param avatar2 Avatar2
     * @return true包含相同的小智动画
     */
    private boolean isSameAvatarAnimations(Avatar avatar1, Avatar avatar2) {
        // Any missing field, or slot overrides on either side, counts as different, so an avatar
        // with slots always causes a replay in changeSkin.
        if (avatar1 == null || avatar2 == null || avatar1.mDynamicAnimations == null
                || avatar2.mDynamicAnimations == null || avatar1.mSkinName == null || avatar2.mSkinName == null
                || (avatar1.mSlots != null && avatar1.mSlots.size() > 0)
                || (avatar2.mSlots != null && avatar2.mSlots.size() > 0)) {
            return false;
        }
        if (!avatar1.mSkinName.equals(avatar2.mSkinName) || avatar1.mDynamicAnimations.size() != avatar2.mDynamicAnimations.size()) {
            return false;
        }
        // The sizes already match, so comparing by index covers every entry; order matters, and
        // only names are compared, not the random, repeat or surprise flags.
        for (int i = 0; i < avatar1.mDynamicAnimations.size(); i++) {
            Avatar.DynamicAnimation animation1 = avatar1.mDynamicAnimations.get(i);
            Avatar.DynamicAnimation animation2 = avatar2.mDynamicAnimations.get(i);
            if (!animation1.animationName.equals(animation2.animationName)) {
                return false;
            }
        }
        return true;
    }

    @Nullable
    private Avatar avatar;
    /**
     * The last entry queued by playAvatarAnimations; end() repeats the group only when this entry
     * ends.
     */
    private TrackEntry trackEntry;
    /**
     * True after hide and until show; changeSkin always replays while it is set.
     */
    private boolean paused = false;

    private void setActorVisible(final boolean visible) {
        // paused changes at once on the caller's thread, while the actor's visibility changes on a
        // later render frame.
        paused = !visible;
        if (Gdx.app != null) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    Actor actor = AvatarResource.getInstance().getActor();
                    if (actor != null) {
                        actor.setVisible(visible);
                    }
                }
            });
        }
    }

    public static AvatarSkin getInstance() {
        return sInstance;
    }

    private String pickRandomAnimation(List<String> animations) {
        Random random = new Random();
        int index = random.nextInt(animations.size());
        // Removes the pick, so one pool never yields the same name twice within a build.
        return animations.remove(index);
    }

    private void playAvatarAnimations(final Avatar avatar, final boolean firstPlay) {
        // Groups wait until the intro has been requested and has finished; clearKaiChangFlag can
        // reset the playing flag from outside.
        if (avatar == null || kaiChangPlaying || isKaiChangNeeded()) {
            MJLogger.info("avatar_skin", "isPlayKaiChange " + kaiChangPlaying + " needPlayKaiChang" + isKaiChangNeeded() + "isplayCardAnimation" + kaiChangPlaying);
            return;
        }
        if (Gdx.app == null) {
            return;
        }
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                SkeletonData data = AvatarResource.getInstance().getSkeletonData();
                if (data == null) {
                    // When the data has not loaded yet, this calls itself again, which re-runs the
                    // checks above and posts a new task for a later frame.
                    playAvatarAnimations(avatar, false);
                    return;
                }
                // skinHolder is reused across calls, so earlier slot attachments are cleared
                // before this avatar's are added.
                skinHolder.clearAttachments();
                Skin skin;
                if (TextUtils.isEmpty(avatar.mSkinName) || (skin = data.findSkin(avatar.mSkinName)) == null) {
                    skin = null;
                }
                // An empty or unknown skin name falls back to the temperature skin; for example,
                // 10 degrees gives 16-18.
                skin = skin == null ? data.findSkin(getTemperatureSkinName()) : skin;
                skinHolder.skin = skin;
                List<Avatar.Slot> slotList = avatar.mSlots;
                // Each slot copies one named attachment from another skin into the holder; entries
                // with an unknown skin, slot or attachment are skipped.
                if (slotList != null && slotList.size() > 0) {
                    for (Avatar.Slot slot : avatar.mSlots) {
                        Skin slotSkin = data.findSkin(slot.skin);
                        if (slotSkin == null) {
                            continue;
                        }
                        SlotData slotData = data.findSlot(slot.slot);
                        if (slotData == null) {
                            continue;
                        }
                        Attachment attachment = slotSkin.getAttachment(slotData.getIndex(), slot.name);
                        if (attachment == null) {
                            continue;
                        }
                        skinHolder.addAttachment(slotData.getIndex(), slot.name, attachment);
                    }
                }
                Skeleton skeleton = AvatarResource.getInstance().getSkeleton();
                if (skeleton != null) {
                    skeleton.setSkin(skinHolder.skin);
                }
                final AnimationState state;
                SkeletonActor actor = AvatarResource.getInstance().getActor();
                if (actor != null) {
                    actor.setVisible(true);
                    state = actor.getAnimationState();
                } else {
                    state = null;
                }
                if (state == null) {
                    return;
                }
                // Clearing the track drops any queued entries from the previous group before the
                // new list is queued.
                state.clearTracks();
                List<String> animations = buildAnimationList(avatar.mDynamicAnimations, firstPlay);
                float playTime = 0f;
                for (int i = 0; i < animations.size(); i++) {
                    Animation animation = data.findAnimation(animations.get(i));
                    if (animation != null) {
                        // An animation named dazhaohu plays at most once until clearDazhaohuFlag
                        // resets the flag; when it is skipped, playTime is unchanged, so the next
                        // entry keeps the delay computed from the one before.
                        if ("dazhaohu".equals(animation.getName())) {
                            if (dazhaohuPlayed) {
                                continue;
                            } else {
                                dazhaohuPlayed = true;
                            }
                        }
                        // The first entry is queued with delay 0 on a cleared track, so it starts
                        // at once. Each later entry waits the previous duration plus its gap plus
                        // 1, with the gap read at position i of the built list; a 2.5 s animation
                        // with a gap of 3 gives 6.5. trackEntry ends up holding the last queued
                        // entry.
                        trackEntry = state.addAnimation(0, animation, false, playTime);
                        // 下一个动画的延迟：当前动画时长 + 配置的间隔 + 1秒
                        playTime = animation.getDuration() + avatar.mAnimationDelay.get(i) + 1;
                    }
                }
                AvatarResource.getInstance().getSkeleton().setToSetupPose();
                // Removing first keeps a single registration when this runs again on a state that
                // still holds the listener.
                state.removeListener(AvatarSkin.this);
                state.addListener(AvatarSkin.this);
            }
        });
    }

    /**
     * For example, entries A random, B plain, C random and D surprise yield A or C, then B, then
     * the other of A and C, and D is left out. With firstPlay, entries not marked repeat are
     * skipped, but they still feed the random pool.
     */
    private List<String> buildAnimationList(List<Avatar.DynamicAnimation> animations, boolean firstPlay) {
        List<String> randomAnimations = new ArrayList<>();
        List<String> avatarAnimations = new ArrayList<>();
        for (int i = 0; i < animations.size(); i++) {
            Avatar.DynamicAnimation animation = animations.get(i);
            if (animation.isRandom) {
                randomAnimations.add(animation.animationName);
            }
        }
        for (int j = 0; j < animations.size(); j++) {
            Avatar.DynamicAnimation dynamicAnimation = animations.get(j);
            if (firstPlay && !dynamicAnimation.isRepeat) {
                continue;
            }
            if (dynamicAnimation.isRandom) {
                avatarAnimations.add(pickRandomAnimation(randomAnimations));
            } else if (!dynamicAnimation.isSurprise) {
                avatarAnimations.add(dynamicAnimation.animationName);
            }
        }
        return avatarAnimations;
    }

    private int lastRandomIndex = -1;
    private Random random = new Random();

    /**
     * Redraws until the index differs from the previous one, so with size 3 after index 1 only 0
     * or 2 can come back. Sizes 0 and 1 return 0 and leave lastRandomIndex unchanged.
     */
    private int nextRandomIndex(int size) {
        if (size <= 1) {
            return 0;
        }
        int next = random.nextInt(size);
        while (next == lastRandomIndex) {
            next = random.nextInt(size);
        }
        lastRandomIndex = next;
        return next;
    }

    private SkinHolder skinHolder = new SkinHolder();

    /**
     * A temperature of 23 or more gives 30-32, below -5 gives -6, and anything else, or missing
     * weather, gives 16-18.
     */
    private String getTemperatureSkinName() {
        Weather weather = WeatherProvider.getInstance().getWeather(MJAreaManager.getCurrentArea());
        if (weather != null && weather.mDetail != null && weather.mDetail.mCondition != null) {
            int temp = weather.mDetail.mCondition.mTemperature;
            if (temp >= 23) {
                return "30-32";
            }
            if (temp < -5) {
                return "-6";
            }
        }
        return "16-18";
    }

    @Override
    public void start(TrackEntry entry) {

    }

    @Override
    public void end(TrackEntry entry) {
        // Only the end of the group's last entry counts; ends of earlier entries, and of intro,
        // interaction and ad entries, are ignored.
        if (entry.equals(trackEntry)) {
            delayThread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        if (avatar != null) {
                            // mGroupDelay is in seconds; with no avatar there is no wait, and an
                            // interrupt during the sleep ends the thread.
                            Thread.sleep(avatar.mGroupDelay * 1000);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                    if (isInterrupted()) {
                        return;
                    }
                    // Repeats pass firstPlay as true, so from the second round on only entries
                    // marked repeat are queued.
                    playAvatarAnimations(avatar, true);
                }
            };
            delayThread.start();

        }

    }

    @Override
    public void complete(TrackEntry entry) {

    }

    @Override
    public void dispose(TrackEntry entry) {

    }

    @Override
    public void event(TrackEntry entry, Event event) {

    }

    @Override
    public void interrupt(TrackEntry entry) {

    }

    /**
     * Without avatar data in the current area's weather nothing changes, and a running delay
     * thread is left alone.
     */
    public void changeSkin(boolean isForceUpdate) {
        Weather weather = WeatherProvider.getInstance().getWeather(MJAreaManager.getCurrentArea());
        if ((weather == null) || (weather.mDetail == null) || (weather.mDetail.mAvatar == null)) {
            return;
        }
        Avatar newAvatar = weather.mDetail.mAvatar;
        if (newAvatar.mDynamicAnimations != null) {
            for (Avatar.DynamicAnimation dynamicAnimation : newAvatar.mDynamicAnimations) {
                MJLogger.info("mona_animation", "changeAvatarSkin: " + dynamicAnimation.toString());
            }
        }
        //如果上次线程还在执行，而已经要切换下一次的了
        if (delayThread != null && delayThread.isAlive()) {
            delayThread.interrupt();
        }
        //复写策略
        if (paused || !isSameAvatarAnimations(newAvatar, avatar) || isForceUpdate) {
            avatar = newAvatar;
            playAvatarAnimations(avatar, false);
        } else {
            avatar = newAvatar;
        }
    }

    public void clearKaiChangFlag() {
        kaiChangPlaying = false;
    }

    public void show() {
        setActorVisible(true);
    }

    public void hide() {
        setActorVisible(false);
    }

    public void reset() {
        avatar = null;
        // Clearing avatar first means a pending delay thread on this instance skips the wait and
        // then queues nothing, because playAvatarAnimations returns on null.
        sInstance = new AvatarSkin();
    }
}
