/*
 * Small Android helpers that share the application context captured at class load. They cover
 * touch listeners that tint a view's drawable while it is pressed, a time-based click throttle,
 * the listing of this package's declared activities, resource lookups, a time-of-day range check,
 * and checks for empty strings, JSON text and mounted external storage. isFastClick, canClick and
 * isClickIntervalElapsed share one static timestamp, so an accepted tap anywhere holds back taps
 * everywhere for the interval. The other helpers keep no state.
 */
package com.dradenix.tool;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    private static Context context = AppDelegate.getAppContext();

    /**
     * Works only on views that already have a background. The new listener replaces any touch
     * listener set earlier.
     */
    public static void setPressEffect(final View target) {

        final Drawable background = target.getBackground();

        if (background == null) {

            return;
        }

        target.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 0x33000000 is black at alpha 0x33, about 20%, drawn over the
                        // background's own pixels.
                        background.setColorFilter(0x33000000, PorterDuff.Mode.SRC_ATOP);
                        target.invalidate();

                        MJLogger.debug("===", "button ACTION_DOWN ");
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // Non-clickable views get an explicit performClick on release. Clickable
                        // views click through their own touch handling, because this listener
                        // returns false.
                        if (event.getAction() == MotionEvent.ACTION_UP && !v.isClickable()) {
                            v.performClick();
                        }
                        background.clearColorFilter();
                        MJLogger.debug("===", "button ACTION_CANCEL ");
                        target.invalidate();
                        break;
                }

                // false lets the view's own touch handling run as well.
                return false;
            }
        });
    }

    /**
     * Time in epoch ms of the last accepted tap, shared by all callers and by all three throttle
     * methods. It starts at 0, so the first check passes.
     */
    private static long lastClickTime;

    /**
     * Returns true, meaning the tap should be handled, when more than 500 ms have passed since the
     * last accepted tap, and then records the current time. Rejected taps do not move the mark:
     * after a tap accepted at t, a tap at t+300 ms is rejected and one at t+700 ms is accepted.
     * Because of the absolute value, a clock set back by more than 500 ms also lets a tap through.
     */
    public static boolean isFastClick() {

        boolean isFast = false;

        if (Math.abs(System.currentTimeMillis() - lastClickTime) > 500) {

            lastClickTime = System.currentTimeMillis();
            isFast = true;
        }

        return isFast;
    }

    /**
     * The name most callers use for isFastClick: true when the tap is to be handled.
     */
    public static boolean canClick() {
        return isFastClick();
    }

    /**
     * Same rule as isFastClick, with the interval in ms given by the caller.
     */
    public static boolean isClickIntervalElapsed(long click_interval_elapsed) {
        boolean isFast = false;
        if (Math.abs(System.currentTimeMillis() - lastClickTime) > click_interval_elapsed) {
            lastClickTime = System.currentTimeMillis();
            isFast = true;
        }
        return isFast;
    }

    /**
     * Fully qualified class names of the activities this package declares, skipping null entries
     * and empty names. An unknown package name gives an empty immutable list.
     */
    public static List<String> getActivityNames(Context context) {

        try {

            PackageInfo mPackageInfo = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);

            List<ActivityInfo> activityInfos = new ArrayList<ActivityInfo>(Arrays.asList(mPackageInfo.activities));
            List<String> activityNames = new ArrayList<>();

            for (ActivityInfo activityInfo : activityInfos) {

                if (null == activityInfo) {

                    continue;
                }

                if (!TextUtils.isEmpty(activityInfo.name)) {

                    activityNames.add(activityInfo.name);
                }
            }
            return activityNames;
        } catch (PackageManager.NameNotFoundException e) {

            return Collections.emptyList();
        }
    }

    public static List<String> getActivityLabels(Context context) {

        try {

            PackageManager mPackageManager = context.getPackageManager();
            PackageInfo mPackageInfo = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);

            List<ActivityInfo> activityInfos = new ArrayList<ActivityInfo>(Arrays.asList(mPackageInfo.activities));
            List<String> activityLabels = new ArrayList<>();

            for (ActivityInfo activityInfo : activityInfos) {

                if (null == activityInfo) {

                    continue;
                }

                if (!TextUtils.isEmpty(activityInfo.name)) {

                    String activityName = activityInfo.name;
                    // Keeps the simple class name after the last dot. A name without a dot stays
                    // whole, since lastIndexOf returns -1.
                    activityName = activityName.substring(activityName.lastIndexOf(".") + 1);
                    CharSequence label = activityInfo.loadLabel(mPackageManager);
                    // Appends the label in parentheses unless it is empty or one of the two
                    // excluded labels. For example, com.x.MainActivity labelled Home becomes
                    // MainActivity(Home).
                    if (!TextUtils.isEmpty(label) && !"天气".equals(label) && !"Alpha版".equals(label))
                        activityName += "(" + label + ")";
                    activityLabels.add(activityName);
                }
            }
            return activityLabels;
        } catch (PackageManager.NameNotFoundException e) {

            return Collections.emptyList();
        }
    }

    /**
     * The colour, drawable and string lookups are resolved against the application context, not an
     * activity.
     */
    public final static int getColor(@ColorRes int colorId) {

        return ContextCompat.getColor(context, colorId);
    }

    public final static Drawable getDrawable(@DrawableRes int resId) {

        return ContextCompat.getDrawable(context, resId);
    }

    public static final String getString(@StringRes int resId) {

        return context.getString(resId);
    }

    /**
     * Checks whether the current time of day in tz lies strictly between the times of day of two
     * instants. The bounds are passed to setTimeInMillis, so they are read as epoch milliseconds.
     */
    public static boolean isInTimeRange(TimeZone tz, long timeRangeFromInSec, long timeRangeToInSec) {

        //这些日期不重要，只用时分
        try {

            Calendar cal = Calendar.getInstance(tz);
            cal.setTimeZone(tz);

            Calendar timeRangeFrom = Calendar.getInstance();
            timeRangeFrom.setTimeZone(tz);
            timeRangeFrom.setTimeInMillis(timeRangeFromInSec);

            Calendar timeRangeTo = Calendar.getInstance();
            timeRangeTo.setTimeZone(tz);
            timeRangeTo.setTimeInMillis(timeRangeToInSec);

            // All three calendars are moved to the same day of 2016, so only hours, minutes,
            // seconds and milliseconds differ. A range from 08:00 to 22:00 accepts 09:30, while a
            // range that wraps past midnight, such as 22:00 to 06:00, never matches.
            cal.set(Calendar.DAY_OF_YEAR, 0);
            cal.set(Calendar.YEAR, 2016);

            timeRangeFrom.set(Calendar.DAY_OF_YEAR, 0);
            timeRangeFrom.set(Calendar.YEAR, 2016);

            timeRangeTo.set(Calendar.DAY_OF_YEAR, 0);
            timeRangeTo.set(Calendar.YEAR, 2016);

            return (cal.after(timeRangeFrom) && cal.before(timeRangeTo));

        } catch (Exception e) {

            MJLogger.e("Detail", e);
            // Any failure counts as inside the range.
            return true;
        }
    }

    /**
     * The name some callers use for isEmptyOrNull.
     */
    public static boolean isEmpty(String txt) {
        return isEmptyOrNull(txt);
    }

    /**
     * Null, empty and the literal text "null" all count as empty.
     */
    public static boolean isEmptyOrNull(String txt) {

        return TextUtils.isEmpty(txt) || "null".equals(txt);
    }

    /**
     * True when the text parses as a JSON object or, failing that, as a JSON array; "{}" and "[1]"
     * pass, while "1" and "abc" do not.
     */
    public static boolean isJson(String jsonStr) {

        try {
            new JSONObject(jsonStr);
            return true;
        } catch (JSONException e) {
            try {
                new JSONArray(jsonStr);
            } catch (JSONException ignored) {
                return false;
            }
        }
        return true;
    }

    public static boolean isExternalStorageMounted() {

        // Only storage mounted for reading and writing counts; read-only mounting gives false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Tints a drawable with the given colour while an ImageView is pressed.
     */
    static class PressTintListener implements View.OnTouchListener {
        ImageView imageView;
        Drawable background;
        int color;

        PressTintListener(ImageView imageView, Drawable drawable, int color) {
            this.imageView = imageView;
            this.background = drawable;
            this.color = color;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    this.background.setColorFilter(this.color, PorterDuff.Mode.SRC_ATOP);
                    this.imageView.invalidate();
                    MJLogger.debug("===", "button ACTION_DOWN ");
                    // Returning false on press leaves the rest of the press to the view's own
                    // handling.
                    return false;
                }
                case MotionEvent.ACTION_UP: 
                case MotionEvent.ACTION_CANCEL: 
                    break;
                default: {
                    return false;
                }
            }
            // On release the listener performs the click itself and resets the pressed and
            // long-press state, then returns true so the view's own touch handling does not click
            // a second time. A cancel only clears the tint and returns false.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                view.performClick();
                view.cancelLongPress();
                view.setPressed(false);
            }
            this.background.clearColorFilter();
            MJLogger.debug("===", "button ACTION_CANCEL ");
            this.imageView.invalidate();
            return motionEvent.getAction() == MotionEvent.ACTION_UP;
        }
    }
}
