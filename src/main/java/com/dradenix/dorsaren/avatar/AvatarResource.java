/*
 * Singleton that owns the Spine skeleton resources for the avatar. load builds the texture atlas
 * on the calling thread, hands skeleton parsing to a task on the IO thread, and keeps the
 * renderer, avatar and viewport for later. The task reports back through onLoaded, which creates
 * the skeleton, picks a skin, builds the actor and lays it out. The loading flag is true from load
 * until onLoaded or dispose. resetPending makes onLoaded post a reset event once loading finishes.
 */
package com.dradenix.dorsaren.avatar;

import androidx.annotation.Nullable;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.utils.SkeletonActor;
import com.dradenix.tool.thread.MJThreadManager;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.wrapper.MJThread;
import com.dradenix.weatherprovider.data.Avatar;
import com.dradenix.dorsaren.AvatarResetEvent;
import com.dradenix.dorsaren.assets.InterExterAssetsManager;

import org.greenrobot.eventbus.EventBus;

/**
 * 小智框架资源
 */
public class AvatarResource extends BaseAvatarLoader implements Disposable, BaseAvatarLoader.LoaderCallBack {
	private static AvatarResource sInstance = new AvatarResource();
	private TextureAtlas atlas;
	private SkeletonData skeletonData;
	private Skeleton skeleton;

	private SkeletonActor actor;
	private Viewport viewport;

	private MJThread loadThread;
	private SkeletonRenderer renderer;
	private AvatarUpdate updater = new AvatarUpdate();
    /**
     * Set by other code; read here only at the end of onLoaded.
     */
    public boolean resetPending = false;
    public boolean loading = false;
	private Avatar avatar;

	private AvatarResource() {
	}

	public static AvatarResource getInstance() {
		return sInstance;
	}

	@Nullable
	public SkeletonActor getActor() {
		return actor;
	}

	@Nullable
	SkeletonData getSkeletonData() {
		return skeletonData;
	}

	@Nullable
	Skeleton getSkeleton() {
		return skeleton;
	}


	public void load(SkeletonRenderer renderer, Avatar avatar, Viewport viewport, InterExterAssetsManager assetManager) {
        loading = true;
        AvatarUpdate.AvatarResource r = updater.loadAvatarResource();
		atlas = new TextureAtlas(r.atlas);
		// This resource is passed as the LoaderCallBack, so the parsed skeleton data arrives in
		// onLoaded.
		loadThread = new LoadSkeletonDataTask(r.skeleton, atlas, this);
		MJThreadManager.getInstance().execute(loadThread, ThreadType.IO_THREAD);
		this.renderer = renderer;
		this.avatar = avatar;
		this.viewport = viewport;
	}

	public void refresh() {
		// Until onLoaded has run there is no actor, so refresh does nothing.
		if (actor != null && viewport != null) {
			layoutActor(actor, viewport);
		}
	}

	public void reset() {
        loading = false;
		// Replaces the singleton with a fresh empty instance; anything still holding the old
		// instance keeps its fields.
		sInstance = new AvatarResource();
	}

	@Override
	public void dispose() {
        loading = false;
        atlas.dispose();
		loadThread.interrupt();
	}

	@Override
	public void onLoaded(SkeletonData data) {
		skeletonData = data;
		skeleton = new Skeleton(skeletonData);
		Skin skin = null;
		if (avatar != null && avatar.mSkinName != null) {
			skin = skeletonData.findSkin(avatar.mSkinName);
		}
		// Falls back to the skin named 30-32 when there is no avatar, no skin name, or no matching
		// skin.
		skin = skin == null ? skeletonData.findSkin("30-32") : skin;
		skeleton.setSkin(skin);
		AnimationStateData data1 = new AnimationStateData(skeletonData);
		AnimationState state = new AnimationState(data1);
		actor = new SkeletonActor(renderer, skeleton, state);
		layoutActor(actor, viewport);
		actor.setAnimationState(state);
		// With no avatar the actor is still built but hidden, so later code can show it.
		if (avatar == null) {
			actor.setVisible(false);
		}
        loading = false;
        // A reset requested while loading is deferred until here and then announced on the event
        // bus.
        if (resetPending) {
            EventBus.getDefault().post(new AvatarResetEvent());
		}
	}
}
