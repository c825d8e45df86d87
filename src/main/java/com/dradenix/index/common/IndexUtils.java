/*
 * Maps a run grade to its display assets: a pair of gradient colors, a gradient drawable in one of
 * three shapes, a figure drawable and a level description string. Grades 1 to 4 are valid.
 * getGradientColors gives any other grade a fixed fallback pair with both colors equal. The
 * drawable and description lookups clamp out-of-range grades to the nearest end instead.
 */
package com.dradenix.index.common;

import android.graphics.drawable.GradientDrawable;

import androidx.annotation.DrawableRes;

import com.dradenix.index.R;
import com.dradenix.tool.DeviceTool;

public class IndexUtils {

    /**
     * Mode values for createGradientBackground. MODE_NORMAL is private, so outside callers pass
     * its value 0 directly, as RunActivity does.
     */
    public static final int MODE_CIRCLE = 1;
    public static final int MODE_RECTANGLE = 2;
    private static final int MODE_NORMAL = 0;

    public static GradientDrawable createGradientBackground(int mode, int grade) {
        int[] colors = getGradientColors(grade);
        GradientDrawable gradientDrawable;

        // Every branch uses the same top-left to bottom-right gradient. Any mode other than 0 and
        // MODE_CIRCLE, including MODE_RECTANGLE, gets a rectangle with 4dp rounded corners.
        if (mode == MODE_NORMAL) {
            gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
        } else if (mode == MODE_CIRCLE) {
            gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
            gradientDrawable.setShape(GradientDrawable.OVAL);
        } else {
            gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
            gradientDrawable.setCornerRadius(DeviceTool.dpToPx(4f));
        }
        return gradientDrawable;
    }

    @DrawableRes
    public static int getManDrawable(int level) {

        // Levels 1 and below share the first drawable, and 2 and 3 share the second. Level 4 and
        // above use the third.
        if (level <= 1) {
            return R.drawable.run_man1;
        } else if (level <= 3) {
            return R.drawable.run_man2_3;
        } else {
            return R.drawable.run_man3;
        }

    }

    public static String getLevelDesc(int grade) {
        String levelDesc;
        // Out-of-range grades are clamped here: 0 or less maps to the first description and 5 or
        // more to the fourth.
        if (grade <= 1) {
            levelDesc = DeviceTool.getString(R.string.run_level1);
        } else if (grade <= 2) {
            levelDesc = DeviceTool.getString(R.string.run_level2);
        } else if (grade <= 3) {
            levelDesc = DeviceTool.getString(R.string.run_level3);
        } else {
            levelDesc = DeviceTool.getString(R.string.run_level4);
        }
        return levelDesc;
    }

    public static int[] getGradientColors(int level) {

        // Returns a new two-color array on each call, holding the start and end of the gradient.
        // Any level outside 1 to 4, including 0, gets the fallback pair.
        int[] colors = new int[2];
        if (level == 1) {
            colors[0] = 0xFF34BA21;
            colors[1] = 0xFF56D344;
        } else if (level == 2) {
            colors[0] = 0xFF83CD32;
            colors[1] = 0xFF92DC42;
        } else if (level == 3) {
            colors[0] = 0xFFFC6800;
            colors[1] = 0xFFFD933A;
        } else if (level == 4) {
            colors[0] = 0xFFF44540;
            colors[1] = 0xFFFF6B57;
        } else {
            colors[0] = 0xFF999999;
            colors[1] = 0xFF999999;
        }
        return colors;
    }

    /**
     * Valid grades are 1 through 4 inclusive, matching the levels that have their own gradient
     * colors.
     */
    public static boolean isValidGrade(int grade) {
        return grade > 0 && grade < 5;
    }
}
