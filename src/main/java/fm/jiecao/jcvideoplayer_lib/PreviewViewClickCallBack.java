/*
 * An abstract callback that JCVideoPlayerStandard calls in place of togglePlay when its preview
 * picture is clicked.
 */
package fm.jiecao.jcvideoplayer_lib;

/**
 * Subclass to receive clicks on the preview picture shown before playback.
 */
public abstract class PreviewViewClickCallBack {
    public abstract void onPreviewClick();
}
