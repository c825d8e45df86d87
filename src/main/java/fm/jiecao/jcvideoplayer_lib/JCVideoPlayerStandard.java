/*
 * A video player view that stacks its own controls over the player it extends: a cropped preview
 * picture, a title, a start button, a detail button, a volume button and a full screen button. The
 * constructor builds every child once and wires its clicks, and each click either reaches a
 * callback the host set or falls back to the player's own togglePlay or setMute. onStateShown is
 * the single place where the player state decides what shows: the preview picture and the start
 * button's glyph follow the state. The controlsShown flag decides, together with that state,
 * whether the start button shows at all. The setters change only these children and the callback
 * fields.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * Player with a preview picture, a start button, a title, a detail button, a volume button and a
 * full screen button over the video.
 */
public class JCVideoPlayerStandard extends JCVideoPlayer {

    /**
     * Covers the whole view and shows the picture loaded by setPreviewImage; onStateShown hides it
     * once the state is neither normal, preparing nor error.
     */
    private final ImageView previewView;
    private final TextView startButton;
    private final TextView titleView;
    private final TextView detailButton;
    private final TextView volumeButton;
    private final TextView fullscreenButton;
    /**
     * Read by onStateShown on every state change, so that a call to setControlsShown(false) keeps
     * the start button hidden through later states.
     */
    private boolean controlsShown = true;
    /**
     * Each callback may stay null: the preview click then falls back to togglePlay, and the detail
     * and volume clicks skip the call.
     */
    private PreviewViewClickCallBack previewClickCallBack;
    private FullDetailClickCallBack detailClickCallBack;
    private VolumeClickCallBack volumeClickCallBack;

    public JCVideoPlayerStandard(Context context) {
        this(context, null);
    }

    /**
     * Children are added in this order, and a ViewGroup draws later children over earlier ones, so
     * every text control lies over the preview picture.
     */
    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        previewView = new ImageView(context);
        previewView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(previewView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        titleView = addText(context, "", Gravity.TOP | Gravity.START);
        startButton = addText(context, "\u25B6", Gravity.CENTER);
        detailButton = addText(context, "", Gravity.BOTTOM | Gravity.START);
        // Hidden until setDetailText gets non-empty text.
        detailButton.setVisibility(GONE);
        volumeButton = addText(context, "\uD83D\uDD0A", Gravity.BOTTOM | Gravity.END);
        fullscreenButton = addText(context, "\u26F6", Gravity.TOP | Gravity.END);
        // A preview callback replaces togglePlay entirely rather than running beside it.
        previewView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (previewClickCallBack != null) {
                    previewClickCallBack.onPreviewClick();
                } else {
                    togglePlay();
                }
            }
        });
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
        detailButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detailClickCallBack != null) {
                    detailClickCallBack.onDetailClick();
                }
            }
        });
        volumeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon and the callback both read mute after setMute has run, so they follow
                // whatever value setMute left there.
                setMute(!mute);
                volumeButton.setText(mute ? "\uD83D\uDD07" : "\uD83D\uDD0A");
                if (volumeClickCallBack != null) {
                    volumeClickCallBack.onVolumeClick(mute);
                }
            }
        });
    }

    /**
     * Builds one white text control, sized to its text and placed by gravity, and adds it over the
     * video.
     */
    private TextView addText(Context context, String text, int gravity) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        // setPadding takes raw pixels, so this margin is 12 px at every screen density.
        view.setPadding(12, 12, 12, 12);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return view;
    }

    /**
     * For example, in the playing state the preview picture is gone and the start button shows the
     * two-bar glyph; in the error state the preview stays and the button shows the error glyph;
     * every other state shows the first glyph.
     */
    @Override
    protected void onStateShown(int state) {
        previewView.setVisibility(state == CURRENT_STATE_NORMAL || state == CURRENT_STATE_PREPARING
                || state == CURRENT_STATE_ERROR ? VISIBLE : GONE);
        startButton.setText(state == CURRENT_STATE_PLAYING ? "\u275A\u275A" : state == CURRENT_STATE_ERROR ? "\u21BB" : "\u25B6");
        // While preparing, the start button is gone even with the controls shown.
        startButton.setVisibility(controlsShown && state != CURRENT_STATE_PREPARING ? VISIBLE : GONE);
    }

    /**
     * A null or empty url leaves the current preview picture unchanged.
     */
    public void setPreviewImage(String url) {
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(getContext()).load(url).into(previewView);
        }
    }

    /** Title over the video. */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** Text of the detail button; shows the button. */
    public void setDetailText(String detail) {
        detailButton.setText(detail);
        // Passing null or empty text hides the button again.
        detailButton.setVisibility(TextUtils.isEmpty(detail) ? GONE : VISIBLE);
    }

    /** Shows or hides the start button and the other controls. */
    public void setControlsShown(boolean shown) {
        // The flag is stored as well as applied, since onStateShown sets the start button's
        // visibility again on each state change.
        controlsShown = shown;
        int visibility = shown ? VISIBLE : GONE;
        startButton.setVisibility(visibility);
        titleView.setVisibility(visibility);
    }

    /** Shows the full screen button. */
    public void setFullscreenButtonShown(boolean shown) {
        fullscreenButton.setVisibility(shown ? VISIBLE : GONE);
    }

    /** Shows the title. */
    public void setTitleShown(boolean shown) {
        titleView.setVisibility(shown ? VISIBLE : GONE);
    }

    /** Shows the volume button. */
    public void setVolumeButtonShown(boolean shown) {
        volumeButton.setVisibility(shown ? VISIBLE : GONE);
    }

    /** Shows the detail button. */
    public void setDetailButtonShown(boolean shown) {
        if (!shown) {
            detailButton.setVisibility(GONE);
        }
    }

    public void setPreviewClickCallBack(PreviewViewClickCallBack callBack) {
        previewClickCallBack = callBack;
    }

    public void setDetailClickCallBack(FullDetailClickCallBack callBack) {
        detailClickCallBack = callBack;
    }

    public void setVolumeClickCallBack(VolumeClickCallBack callBack) {
        volumeClickCallBack = callBack;
    }
}
