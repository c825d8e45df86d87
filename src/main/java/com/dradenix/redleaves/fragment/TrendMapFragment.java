/*
 * Plays a sequence of map images with a play button and a seek bar. onCreateView builds a
 * RedLeavesImageModel and a RedLeavesRadarPlayer, giving the player a PlayHandler, the seek bar
 * and the button, and then asks it to load images into the status layout. The player drives
 * display by sending messages to PlayHandler: what 1 decodes and shows a frame through the model,
 * and what 2 clears the image. resumePlay records whether the user paused, so onResume restarts
 * play only if they did not.
 */
package com.dradenix.redleaves.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.dradenix.base.MJFragment;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.redleaves.R;
import com.dradenix.redleaves.control.RedLeavesImageModel;
import com.dradenix.redleaves.control.RedLeavesRadarPlayer;
import com.dradenix.redleaves.data.DynamicImage;
import com.dradenix.redleaves.view.RedLeavesSeekBar;
import com.dradenix.tool.handler.NoLeakHandler;

import java.util.List;

public class TrendMapFragment extends MJFragment implements View.OnClickListener {
    private ImageView imageView;
    private RedLeavesRadarPlayer radarPlayer;
    private ImageView playButton;
    private MJMultipleStatusLayout statusLayout;
    private RedLeavesImageModel imageModel;
    /**
     * Cleared when the user pauses with the button, so returning to the screen does not restart
     * play against their choice.
     */
    private boolean resumePlay = true;
    private RedLeavesSeekBar seekBar;

    private void startPlay() {
        if (radarPlayer != null) {
            radarPlayer.resume();
        }
    }

    private void pausePlay() {
        if (radarPlayer != null) {
            radarPlayer.pause();
        }
    }

    private void clearImage() {
        if (imageView != null) {
            imageView.setImageBitmap(null);
        }
    }

    private void showBitmap(Bitmap bitmap, int index) {
        if (bitmap == null) {
            // A null decode leaves the previous frame on screen.
            return;
        }
        imageView.setImageBitmap(bitmap);
    }

    private void showFrame(DynamicImage frame, int index) {
        Bitmap bitmap = imageModel.decodeBitmap(frame.imageUrl);
        showBitmap(bitmap, index);
    }

    /**
     * Flips play state and records the choice in resumePlay for onResume.
     */
    private void togglePlay() {
        if (radarPlayer == null) {
            return;
        }
        if (radarPlayer.isPlaying()) {
            resumePlay = false;
            pausePlay();
        } else {
            resumePlay = true;
            startPlay();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == playButton) {
            togglePlay();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        statusLayout = (MJMultipleStatusLayout) inflater.inflate(R.layout.layout_trend_map, container, false);
        imageView = statusLayout.findViewById(R.id.red_leaves_maps_image);

        playButton = statusLayout.findViewById(R.id.iv_play_control);
        playButton.setOnClickListener(this);
        // Starts disabled; the button is handed to the player below.
        playButton.setEnabled(false);

        seekBar = statusLayout.findViewById(R.id.pb_radar_progress);

        PlayHandler handler = new PlayHandler(this);
        imageModel = new RedLeavesImageModel();
        radarPlayer = new RedLeavesRadarPlayer(handler, seekBar, playButton, imageModel);
        radarPlayer.loadImages(statusLayout);

        return statusLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the model's work when the fragment is destroyed.
        imageModel.cancel();
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlay();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (resumePlay) {
            startPlay();
        }
    }

    /**
     * Maps player messages to view updates; processMessage is given the fragment, which may be
     * null, in which case the message is ignored.
     */
    private static class PlayHandler extends NoLeakHandler<TrendMapFragment> {

        PlayHandler(TrendMapFragment fragment) {
            super(fragment);
        }

        @Override
        public void processMessage(Message msg, TrendMapFragment fragment) {
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                // show the next frame
                case 1:
                    // obj carries the frame and arg1 its index.
                    fragment.showFrame((DynamicImage) msg.obj, msg.arg1);
                    break;
                // clear the image
                case 2: {
                    fragment.clearImage();
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Callback for image caching: a progress count, then the cached frame list.
     */
    public interface CacheListener {
        void onProgress(int count);

        void onImagesCached(List<DynamicImage> frames);
    }
}
