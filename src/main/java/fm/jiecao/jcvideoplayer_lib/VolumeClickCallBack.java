/*
 * Abstract callback notified with the new mute flag when volume is clicked.
 */
package fm.jiecao.jcvideoplayer_lib;

public abstract class VolumeClickCallBack {
    public abstract void onVolumeClick(boolean isMute);
}
