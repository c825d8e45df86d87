/*
 * Shows a module icon with either a red dot or a short corner text over it. bind loads the icon,
 * stores the text and module id, and then updateVisibility asks RedPointManager whether this
 * module is flagged. The view listens on the event bus only while attached, so red-point events
 * sent while it is detached do not reach it; the next bind recomputes the state.
 */
package com.dradenix.newliveview.home.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dradenix.bus.Bus;
import com.dradenix.http.message.bean.NewMessageCount;
import com.dradenix.newliveview.R;
import com.dradenix.redpoint.NewLiveModuleEvent;
import com.dradenix.redpoint.RedPointManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;
import com.dradenix.tool.log.MJLogger;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PointImageView extends FrameLayout {
    private ImageView pointImage;
    private TextView pointText;
    private View redPointView;
    private Context context;
    private String text;
    private long moduleId;
    private int imageSize;

    public PointImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PointImageView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflate(context, R.layout.view_point_image, this);
        pointImage = (ImageView) findViewById(R.id.iv_point_image);
        pointText = (TextView) findViewById(R.id.tv_red_point);
        redPointView = findViewById(R.id.iv_red_point);
        imageSize = DeviceTool.dp2px(43);
    }

    /**
     * The red dot wins over the text. With the flag set, the text is hidden and the dot is shown;
     * with no flag, the text shows if present, and otherwise both are hidden.
     */
    private void updateVisibility() {
        boolean redPointsStatus = getRedPointsStatus();

        if (TextUtils.isEmpty(text)) {
            pointText.setVisibility(View.GONE);
            redPointView.setVisibility(!redPointsStatus ? View.GONE : View.VISIBLE);
        } else {
            if (redPointsStatus) {
                pointText.setVisibility(View.GONE);
                redPointView.setVisibility(View.VISIBLE);
            } else {
                pointText.setVisibility(View.VISIBLE);
                pointText.setText(text);
                redPointView.setVisibility(View.GONE);
            }
        }
    }

    // The last entry matching this module decides the status.
    private boolean getRedPointsStatus() {
        boolean pointStatus = false;
        List<NewMessageCount.ModuleRedPoint> redPoints = RedPointManager.getInstance().getModuleRedPoints();
        if (redPoints != null) {
            for (NewMessageCount.ModuleRedPoint redPoint : redPoints) {
                // The subtraction tests for equal ids. A flag of exactly 1 means a red point, and
                // any other value clears it.
                if (redPoint.module_id - moduleId == 0) {
                    pointStatus = (redPoint.flag - 1) == 0;
                }
            }
        }
        return pointStatus;
    }

    public void bind(String imageUrl, String text, long moduleId) {
        // The icon is loaded as a 43dp square.
        ImageUtils.loadImage(context, imageUrl, pointImage, imageSize, imageSize,ImageUtils.getIconImageReqType());
        this.text = text;
        this.moduleId = moduleId;
        updateVisibility();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MJLogger.debug("PointImageView","------------------  onAttachedToWindow");
        // Registering here and unregistering on detach means events are delivered only while the
        // view is in a window.
        Bus.getInstance().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MJLogger.debug("PointImageView","------------------ onDetachedFromWindow");
        Bus.getInstance().unregister(this);
    }

    /**
     * A positive id names one module whose point was cleared: the matching view hides its dot, and
     * its text stays hidden until the next recompute. A zero or negative id makes every attached
     * view recompute from RedPointManager, on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateRedPoint(NewLiveModuleEvent event) {
        MJLogger.debug("PointImageView","------------------ updateRedPoint");
        long id = event.moduleId;
        if (id > 0) {
            if (moduleId - id == 0) {
                redPointView.setVisibility(View.GONE);
                MJLogger.debug("PointImageView","------------------ 2222-----updateRedPoint");
            }
        } else {
            updateVisibility();
        }
    }
}
