/*
 * Plays a list of DynamicImage frames through a RedLeavesSeekBar and a play button. The seek bar
 * reports state changes back through onPaused, onPlaying and onReady, which update the playing
 * flag and the button icon or enabled state. pause and resume go the other way, only setting a
 * seek bar status. loadImages asks the image model for frames and hands cached frames to the seek
 * bar; on failure it shows a status-layout state whose retry listener calls loadImages again with
 * the same layout.
 */
package com.dradenix.redleaves.control;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.redleaves.R;
import com.dradenix.redleaves.data.DynamicImage;
import com.dradenix.redleaves.fragment.TrendMapFragment;
import com.dradenix.redleaves.view.RedLeavesSeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放控制
 */
public class RedLeavesRadarPlayer implements RedLeavesSeekBar.onStatusChangeListener {
    RedLeavesSeekBar seekBar;
    /**
     * True after the last load reported an error code, false after frames were cached.
     */
    boolean hasLoadError;
    private ImageView playButton;
    private List<DynamicImage> imageList = new ArrayList<>();
    private boolean playing = false;
    private RedLeavesImageModel imageModel;

    /**
     * Registers this object as the seek bar's status listener, so the seek bar's state callbacks
     * arrive here.
     */
    public RedLeavesRadarPlayer(Handler handler, RedLeavesSeekBar seekBar, ImageView playButton, RedLeavesImageModel model) {
        this.seekBar = seekBar;
        this.playButton = playButton;
        this.imageModel = model;
        seekBar.setHandler(handler);
        this.seekBar.setOnStatusChangeListener(this);
    }

    /**
     * 图片缓存完成后，设置给播放条
     */
    final void setImages(List<DynamicImage> images) {
        // Replaces the list before pushing, so a null or empty list leaves the seek bar's current
        // frames as they were.
        this.imageList = images;
        pushImagesToSeekBar();
    }


    @Override
    public void onPaused() {
        playing = false;
        playButton.setImageResource(R.drawable.map_play);
    }

    @Override
    public void onPlaying() {
        playing = true;
        playButton.setImageResource(R.drawable.short_time_map_pause);
    }

    @Override
    public void onReady() {
        playButton.setEnabled(true);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void pause() {
        // playing is not changed here; it changes only in onPaused and onPlaying.
        seekBar.setStatus(RedLeavesSeekBar.STATUS.PAUSE);
    }

    public void pushImagesToSeekBar() {
        if (imageList != null && imageList.size() > 0) {
            seekBar.setImageData(imageList);
        }
    }

    public void loadImages(final MJMultipleStatusLayout statusLayout) {
        if (statusLayout != null) {
            // A null statusLayout is allowed; then only the data is handled and no loading or
            // error view is shown.
            statusLayout.showLoadingView();
        }
        imageModel.loadImages(new TrendMapFragment.CacheListener() {

            @Override
            public void onImagesCached(List<DynamicImage> cachedImageList) {
                hasLoadError = false;
                setImages(cachedImageList);
                if (statusLayout != null) {
                    statusLayout.showContent();
                }
            }

            @Override
            public void onProgress(int errorCode) {
                // Any call to onProgress counts as a failure and sets hasLoadError, even without a
                // layout to show it.
                hasLoadError = true;
                if (statusLayout != null) {
                    // Codes 1001 and 1002 show the network-unavailable view, 600 and 602 the error
                    // view, 601 a no-data message, and any other code the no-network view; each
                    // view retries with the same layout.
                    switch (errorCode) {
                        case 1001:
                        case 1002:
                            statusLayout.showNetworkUnavailableListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadImages(statusLayout);
                                }
                            });
                            break;
                        case 600:
                        case 602:
                            statusLayout.showErrorListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadImages(statusLayout);
                                }
                            });
                            break;
                        case 601:
                            statusLayout.applyErrorState(seekBar.getContext().getResources().getString(R.string.red_leaves_no_data),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            loadImages(statusLayout);
                                        }
                                    }, 1);
                            break;
                        default:
                            statusLayout.showNoNetworkListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadImages(statusLayout);
                                }
                            });
                            break;
                    }
                }
            }
        });
    }


    public void resume() {
        // Resumes with RESUME_FROM_SEEK rather than any other status.
        seekBar.setStatus(RedLeavesSeekBar.STATUS.RESUME_FROM_SEEK);
    }
}
