/*
 * Shared base for avatar loaders: it places a Spine actor at the saved tab position and reads
 * skeleton data on a separate thread. LoadSkeletonDataTask builds a SkeletonBinary from a given
 * atlas and derives a scale from AvatarConfig and the graphics height. It then reads the skeleton
 * with retries and hands the result to a LoaderCallBack on the libGDX thread.
 */
package com.dradenix.dorsaren.avatar;

import android.os.SystemClock;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.utils.SkeletonActor;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.wrapper.MJThread;

abstract class BaseAvatarLoader {
    /**
     * Reads the saved tab avatar and tab screen positions and lets placeAvatar convert them to
     * world coordinates. A null actor is skipped, but only after the reads.
     */
    void layoutActor(SkeletonActor actor,Viewport viewport) {
        SceneAvatarSizeHelper helper=new SceneAvatarSizeHelper(AppDelegate.getAppContext());
        int[] tab_avatar;
        int[] tab_screen;
        tab_avatar=helper.getTabAvatarPosition();
        tab_screen=helper.getTabScreenPosition();
        if (actor != null) {
            SceneAvatarSizeHelper.placeAvatar(actor, tab_avatar, tab_screen,viewport);
        }
    }

    public interface LoaderCallBack {
        void onLoaded(SkeletonData skeletonData);
    }
    protected static class LoadSkeletonDataTask extends MJThread {
        FileHandle file;
        TextureAtlas atlas;
        LoaderCallBack callback;
        /**
         * Set when the task is constructed, so the logged total time includes any wait before the
         * thread runs.
         */
        long startTime=SystemClock.uptimeMillis();
        LoadSkeletonDataTask(FileHandle file, TextureAtlas atlas, LoaderCallBack callback){
            super(ThreadPriority.HIGH);
            this.file=file;
            this.atlas=atlas;
            this.callback=callback;
        }
        @Override
        public void run() {
            // This class-wide lock lets only one such task run at a time.
            synchronized (BaseAvatarLoader.class) {
                super.run();
                SkeletonData data;
                synchronized (LoadSkeletonDataTask.class) {
                    SkeletonBinary binary=new SkeletonBinary(atlas);

                    //fix scale issue
                    float previousIndex = AvatarConfig.getInstance().getPreviousIndex();
                    int backBufferHeight = Gdx.graphics.getHeight();
                    int screenHeight = Gdx.graphics.getDisplayMode().height;
                    // When no previous index is known yet and the back buffer is shorter than the
                    // display, the task waits 200 ms once and reads previousIndex again, even if
                    // the sleep is interrupted.
                    if (previousIndex == 0 && backBufferHeight < screenHeight) {
                        try {
                            Thread.sleep(200L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            previousIndex = AvatarConfig.getInstance().getPreviousIndex();
                        }
                    }

                    // For example, currentIndex 500, height 1000 and previousIndex 100 give 500 /
                    // 800 * 0.63 = 0.39375. A result of exactly 0 is replaced by 0.15 below.
                    float scale = AvatarConfig.getInstance().getCurrentIndex() / (Gdx.graphics.getHeight() - 2 * previousIndex) * 0.63f;

                    MJLogger.info("syfLoadSkeletonDataTask", "fixScaleY"
                            + scale+"screenY"+previousIndex+"Gdx.graphics.getBackBufferHeight()"+Gdx.graphics.getHeight());
                    binary.setScale(scale == 0 ? 0.15f : scale);

                    data=binary.readSkeletonData(file);
                    int retry = 0;
                    // Up to five more reads, 500 ms apart, while the result is null. Exceptions in
                    // these retries are logged and reported, not thrown.
                    while (data == null && retry < 5) {
                        retry++;
                        try {
                            SystemClock.sleep(500);
                            data=binary.readSkeletonData(file);
                        } catch (Exception e) {
                            MJLogger.logException("LoadSkeletonDataTask", e);
                            MJLogger.error("LoadSkeletonDataTask", "load binary error: " + e + "  retry " + retry);
                            MJLogger.reportException(e);
                        }
                    }
                    MJLogger.info("LoadSkeletonDataTask", "total time is : " + (SystemClock.uptimeMillis() - startTime));
                }
                // When every read returns null, the callback is never invoked.
                if(data!=null){
                    //libGdx callback needs gdx thread
                    //万万没想到这里的callback回运行在了gdx线程
                    final SkeletonData loadedData = data;
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoaded(loadedData);
                        }
                    });
                }
            }

        }
    }
}
