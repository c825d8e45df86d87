/*
 * Replaces LabelWindow's show tracking with one event for each child view that is not GONE and
 * whose tag is a Label. Each event name is eventValue with the label's index appended, so a label
 * at index 2 adds "2". Any exception while walking the children is logged and does not propagate.
 */
package com.dradenix.mjweather.weather.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.statistics.EventParams;
import com.dradenix.tool.log.MJLogger;

public class DressWindow extends LabelWindow {
    @Override
    protected void trackShow(int showState) {
        try {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = getChildAt(i);

                if (view.getVisibility() != View.GONE && view.getTag() != null
                        && view.getTag() instanceof Label) {
                    Label label = (Label) view.getTag();

                    EventManager.getInstance().onEvent(EVENT_TAG.AVATAR_WINDOWS_SHOW, eventValue
                            + label.getLabelIndex(), EventParams.getProperty(eventType,
                            null == windowData ? -1L : windowData.getId(), showState));
                }
            }
        } catch (Exception ex) {
            MJLogger.e("DressWindow", ex);
        }
    }

    public DressWindow(Context context) {
        super(context);
    }

    public DressWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DressWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
