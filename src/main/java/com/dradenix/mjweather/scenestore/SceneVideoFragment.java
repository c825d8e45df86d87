/*
 * Plays a scene's preview video in a detail page. initPlayer sets the player up with the URL and
 * cover, hides the fullscreen button, title and auto-rotation, and starts playback after one
 * second only on Wi-Fi. scaleDown pauses a playing video, and onDestroy pauses it and releases the
 * player's videos. A posted runnable applies the inherited page scale with the pivot at the root's
 * bottom edge.
 */
package com.dradenix.mjweather.scenestore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradenix.mjweather.R;
import com.dradenix.tool.DeviceTool;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

public class SceneVideoFragment extends DetailPageFragment {
    private JCVideoPlayerStandard videoPlayer;
    private String url;
    private String coverUrl;

    public static SceneVideoFragment newInstance(String url, String coverUrl) {
        SceneVideoFragment fragment = new SceneVideoFragment();
        Bundle args = new Bundle();
        args.putString("param1", url);
        args.putString("param2", coverUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void scaleDown() {
        super.scaleDown();
        if (videoPlayer.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING) {
            videoPlayer.togglePlay();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString("param1");
            coverUrl = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initPlayer must run before scaleDown or onDestroy, because both read videoPlayer.
        View view = inflater.inflate(R.layout.fragment_scene_video, container, false);
        initPlayer(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoPlayer.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING) {
            videoPlayer.togglePlay();
            JCVideoPlayer.releaseAllVideos();
        }
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    private void initPlayer(final View root) {
        videoPlayer = (JCVideoPlayerStandard) root.findViewById(R.id.video_scene);
        videoPlayer.setPreviewImage(coverUrl);
        videoPlayer.setFullscreenButtonShown(false);
        videoPlayer.setAutoRotate(false);
        videoPlayer.setTitleShown(false);
        videoPlayer.setUp(url, 0);
        // Autoplay is limited to Wi-Fi; on other networks nothing here starts playback.
        if (DeviceTool.isWifiConnected()) {
            videoPlayer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    videoPlayer.togglePlay();
                }
            }, 1000);
        }

        root.post(new Runnable() {
            @Override
            public void run() {
                // The measured height is read after posting, so the whole root scales with its
                // bottom edge held in place.
                root.setPivotY(root.getMeasuredHeight());
                root.setScaleX(scaleX);
                root.setScaleY(scaleY);
            }
        });
    }
}
