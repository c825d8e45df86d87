// Stand-in for the JieCao video player library (no registry serves it): only the members the
// project calls. It plays nothing; it tracks the player that is playing so a release stops it.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class JCVideoPlayer extends FrameLayout {

    private static JCVideoPlayer sCurrent;

    protected boolean playing;

    public JCVideoPlayer(Context context) {
        super(context);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Marks this player as the one playing; a previous one is stopped. */
    protected void startPlay() {
        if (sCurrent != null && sCurrent != this) {
            sCurrent.playing = false;
        }
        sCurrent = this;
        playing = true;
    }

    /** Stops the player that is playing, if any. */
    public static void releaseAllVideos() {
        if (sCurrent != null) {
            sCurrent.playing = false;
            sCurrent = null;
        }
    }

    /** @return true when a playing video was stopped by the back key */
    public static boolean backPress() {
        boolean had = sCurrent != null && sCurrent.playing;
        releaseAllVideos();
        return had;
    }
}
