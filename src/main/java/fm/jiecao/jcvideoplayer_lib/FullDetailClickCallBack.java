/*
 * Implementations supply the action run when the detail button is clicked.
 */
package fm.jiecao.jcvideoplayer_lib;

/**
 * Subclass to receive clicks on the detail button of the player.
 */
public abstract class FullDetailClickCallBack {
    public abstract void onDetailClick();
}
