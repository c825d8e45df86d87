/*
 * Plays layered frame-by-frame ad animations as a scene2d actor. loadLayers loads every frame
 * image through its own asset manager, maps each layer's rectangle into a 720x1280 design space,
 * and builds one animation per layer. draw advances one shared clock and draws each layer's
 * current frame. Play-state changes go to MJSceneManager on the Android main thread.
 */
package com.dradenix.dorsaren.framead;

import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.dradenix.tool.DeviceTool;
import com.dradenix.dorsaren.MJSceneManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告帧动画.
 */
public class AdAnimationActor extends Actor implements Disposable {
    /**
     * One animation per loaded layer, in layer order; later layers are drawn over earlier ones.
     */
    private List<Animation<Image>> animations = new ArrayList<>();
    /**
     * Seconds since play started, shared by every layer so they stay in step; only
     * setEnabled(false) rewinds it.
     */
    private float elapsedTime = 0f;
    private boolean enabled = true;

    /**
     * Last state handed to the main thread; both start false, so a disabled draw before any play
     * posts nothing.
     */
    private boolean lastActive;
    private boolean lastFinished;

    private BackgroundAdAssertManager assetManager = new BackgroundAdAssertManager();
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Posts only when the state differs from the last one sent, so calling this every frame does
     * not flood the main looper.
     */
    private void dispatchPlayState(final boolean active, final boolean finished) {
        if (lastFinished != finished || active != lastActive) {
            lastFinished = finished;
            lastActive = active;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    MJSceneManager.getInstance().setAdAnimationStatus(active, finished);
                }
            });
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if (!enabled) {
            dispatchPlayState(false, false);
            return;
        }

        if (animations == null || animations.size() <= 0) {
            return;
        }

        elapsedTime += Gdx.graphics.getDeltaTime();
        batch.begin();

        boolean finished = false;

        // Each NORMAL-mode layer overwrites finished, so the value sent comes from the last such
        // layer in the list; with only looping layers it stays false.
        for (Animation<Image> animation : animations) {
            Image frame = animation.getKeyFrame(elapsedTime);
            // A non-looping animation clamps to its last key frame once time passes its end. For
            // example, 10 frames at 0.06 s show the last frame from about 0.54 s on, and that is
            // how the end is detected.
            if (Animation.PlayMode.NORMAL == animation.getPlayMode()) {
                Object[] objects = animation.getKeyFrames();
                finished = frame.equals(objects[objects.length - 1]);
            }
            frame.draw(batch, parentAlpha);
        }

        dispatchPlayState(true, finished);

        batch.end();
    }

    public void clearAnimations() {
        animations.clear();
    }

    /**
     * Blocks until every frame file is loaded, then builds the animations; if anything throws, it
     * prints the stack trace and returns false. The list is cleared first, so after a failure it
     * holds only layers built before the exception.
     */
    public boolean loadLayers(List<AdAnimationLayer> layers) {
        try {
            animations.clear();
            for (AdAnimationLayer layer : layers) {
                for (String filename : layer.framePaths) {
                    assetManager.load(filename, Texture.class);
                }
            }

            // Blocks this thread until all queued textures are ready, so each get below finds its
            // texture.
            assetManager.finishLoading();
            for (AdAnimationLayer layer : layers) {
                RectF rectF = layer.bounds;
                float designedWidth = 720;
                float designedHeight = 1280;

                // Maps device pixels to the 720x1280 design space in portrait: on a 1080x1920
                // screen both rates are 2/3, so a 540 px wide layer becomes 360 wide.
                float widthRate = designedWidth / DeviceTool.getScreenShortSide();
                float heightRate = designedHeight / DeviceTool.getScreenLongSide();

                float width = rectF.width() * widthRate;
                float height = rectF.height() * heightRate;
                float x = rectF.left * widthRate;
                // Android rects grow downward from the top while the stage origin is bottom-left,
                // so the bottom edge is flipped: bottom 1920 on that screen gives y = 1280 - 1280
                // = 0.
                float y = designedHeight - rectF.bottom * heightRate;

                Array<Image> keyFrames = new Array<>();
                for (String filename : layer.framePaths) {
                    Texture texture = assetManager.get(filename);
                    // All frames of a layer share its size and position; the textures stay owned
                    // by the asset manager.
                    Image image = new Image(texture);
                    image.setWidth(width);
                    image.setHeight(height);
                    image.setPosition(x, y);
                    keyFrames.add(image);
                }

                // Each frame lasts 0.06 s; looping layers cycle forever, others stop on their last
                // frame.
                Animation<Image> animation = new Animation<>(0.06f, keyFrames);
                animation.setPlayMode(layer.loop ? Animation.PlayMode.LOOP : Animation.PlayMode.NORMAL);
                animations.add(animation);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Rewinding here makes the next enable replay from the first frame.
        if (!enabled) elapsedTime = 0f;
    }

    @Override
    public void dispose() {
        // Releases the textures that the frame images draw from.
        assetManager.dispose();
    }
}
