/*
 * Maps the device screen to a ScreenResolution ordinal, which indexes the per-resolution size
 * tables below. detectResolution normalizes the screen to portrait and snaps it to one of seven
 * known sizes, caching the "w*h" string in a static field. getScreenResolutionOrdinal parses that
 * string and classifies it with toScreenResolution. Each table has 13 entries, one for each
 * ScreenResolution value before SR_END, in ordinal order.
 */
package com.dradenix.appwidget.skin;

import android.content.Context;
import android.text.TextUtils;

import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Resolution {

    /**
     * Indexed by ScreenResolution ordinal; for example, SR_480_800 is ordinal 2, so this table
     * gives 480. The entries for ordinals 4 (SR_360_640) and 6 (SR_OTHER) hold 0 in every table.
     */
    protected final static int[] iconSizeTable = new int[]{240, 320, 480, 480, 0, 240, 0, 640, 540, 800, 720, 720, 600};

    protected final static int[] textSizeTable = new int[]{130, 198, 324, 342, 0, 160, 0, 400, 337, 420, 400, 400, 320};

    protected final static int[] marginSizeTable = new int[]{73, 100, 150, 150, 0, 75, 0, 200, 169, 230, 230, 230, 150};

    protected final static int[] iconSizeTableAlt = new int[]{240, 320, 480, 480, 0, 240, 0, 640, 540, 800, 720, 720, 600};

    protected final static int[] textSizeTableAlt = new int[]{125, 194, 321, 342, 0, 160, 0, 350, 337, 420, 400, 400, 320};

    protected final static int[] marginSizeTableAlt = new int[]{60, 98, 150, 150, 0, 75, 0, 170, 150, 230, 230, 230, 150};


    protected final static int[] iconSizeTableB = new int[]{240, 320, 480, 480, 0, 240, 0, 640, 540, 800, 720, 720, 600};

    protected final static int[] textSizeTableB = new int[]{125, 194, 321, 342, 0, 160, 0, 350, 337, 400, 400, 400, 320};

    protected final static int[] marginSizeTableB = new int[]{60, 98, 150, 150, 0, 75, 0, 170, 150, 200, 230, 230, 150};

    protected final static int[] largeTextSizeTable = new int[]{125, 190, 280, 300, 0, 160, 0, 350, 305, 475, 390, 390, 320};

    protected final static int[] smallMarginTable = new int[]{65, 100, 130, 150, 0, 80, 0, 170, 135, 200, 180, 180, 150};

    protected final static int[] largeTextSizeTableB = new int[]{125, 190, 280, 300, 0, 160, 0, 350, 305, 400, 390, 390, 320};

    protected final static int[] smallMarginTableB = new int[]{65, 100, 130, 150, 0, 80, 0, 170, 135, 200, 180, 180, 150};

    /** Canvas sizes of the skin engines, by the same resolution index. */
    protected final static int[] widths4 = iconSizeTableAlt;
    protected final static int[] widths5 = iconSizeTableB;
    protected final static int[] heights4x1 = marginSizeTableAlt;
    protected final static int[] heights4x2 = textSizeTableAlt;
    protected final static int[] heights5x1 = smallMarginTable;
    protected final static int[] heights5x2 = largeTextSizeTable;
    /**
     * These names alias the arrays rather than copying them, so width4x, width5x and widths5 are
     * one array object.
     */
    protected final static int[] width4x = iconSizeTableB;
    protected final static int[] width5x = iconSizeTableB;
    protected final static int[] height4x1 = marginSizeTableB;
    protected final static int[] height4x2 = textSizeTableB;
    protected final static int[] height5x1 = smallMarginTableB;
    protected final static int[] height5x2 = largeTextSizeTableB;

    /**
     * Filled on the first detectResolution call and then reused by every instance for the life of
     * the process.
     */
    private static String cachedResolution;

    /**
     * Holds a size as its pixel count and its "w*h" string. Equality needs both fields, while
     * ordering uses the pixel count alone.
     */
    private static class WidthHeight implements Comparable<WidthHeight>,
            Serializable {
        int product;
        String resolution;

        WidthHeight(int width, int height) {
            this.product = width * height;
            this.resolution = "" + width + "*" + height;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof WidthHeight)) {
                return false;
            }
            WidthHeight another = (WidthHeight) other;
            return product == another.product && resolution.equals(another.resolution);
        }

        @Override
        public int hashCode() {
            int primeFactor = 37;
            // Combines both fields that equals compares, so equal objects get equal hashes.
            return (629 + resolution.hashCode()) * primeFactor + product;
        }

        @Override
        public int compareTo(WidthHeight another) {
            // Orders by pixel count, so two different sizes with the same product compare as 0 yet
            // are not equal.
            return product - another.product;
        }
    }

    public String detectResolution(Context context) {
        if (cachedResolution == null) {
            List<WidthHeight> whs = new ArrayList<>();
            // The seven known portrait sizes that this method can return.
            Collections.addAll(whs, new WidthHeight(800, 1280),
                    new WidthHeight(720, 1184),
                    new WidthHeight(720, 1280), new WidthHeight(640, 960),
                    new WidthHeight(540, 960), new WidthHeight(480, 854),
                    new WidthHeight(480, 800));
            int width = DeviceTool.getScreenWidth();
            int height = DeviceTool.getScreenHeight();
            MJLogger.i("Resolution", width + ":" + height);
            // Xor swap for landscape input: 1280×720 becomes width 720 and height 1280.
            if (width > height) {
                // swap so that width is the shorter side
                int temp = width ^ height;
                width = width ^ temp;
                height = height ^ temp;
            }
            WidthHeight self = new WidthHeight(width, height);
            MJLogger.i("Resolution", width + ":" + height);

            // An exact match is used as it stands.
            if (whs.contains(self)) {
                cachedResolution = self.resolution;

            } else {
                // Anything wider than 800 in portrait maps to the largest known size; for example,
                // 1080*1920 gives "800*1280".
                if (width > 800) {

                    cachedResolution = "800*1280";

                } else {
                    // pick the neighbouring known resolution by pixel count
                    whs.add(self);
                    Collections.sort(whs);
                    int idx = whs.indexOf(self);
                    if (whs.size() - 1 != idx) {
                        idx++;
                    } else {
                        idx--;
                    }
                    cachedResolution = whs.get(idx).resolution;
                }
            }
        }
        MJLogger.i("Resolution", cachedResolution);
        return cachedResolution;
    }

    /**
     * Because detectResolution returns only one of the seven listed strings, each of which
     * toScreenResolution recognizes, the result is the ordinal of that size; for example,
     * "480*854" gives 3.
     */
    public int getScreenResolutionOrdinal() {
        Context appContext = AppDelegate.getAppContext();
        String resolution = this.detectResolution(appContext);
        if (!TextUtils.isEmpty(resolution)) {
            String[] resolutionParts = resolution.split("\\*");
            ScreenResolution sr = toScreenResolution(
                    Integer.parseInt(resolutionParts[0]),
                    Integer.parseInt(resolutionParts[1]));
            return sr.ordinal();
        } else {
            return ScreenResolution.SR_OTHER.ordinal();
        }
    }

    /**
     * Matches either orientation. 1196×720 also counts as SR_720_1184, and any unlisted pair gives
     * SR_OTHER.
     */
    public ScreenResolution toScreenResolution(int width, int height) {
        ScreenResolution result = ScreenResolution.SR_OTHER;
        if ((width == 320 && height == 480) || (width == 480 && height == 320)) {
            result = ScreenResolution.SR_320_480;
        } else if ((width == 320 && height == 240)
                || (width == 240 && height == 320)) {
            result = ScreenResolution.SR_240_320;
        } else if ((width == 480 && height == 800)
                || (width == 800 && height == 480)) {
            result = ScreenResolution.SR_480_800;
        } else if ((width == 480 && height == 854)
                || (width == 854 && height == 480)) {
            result = ScreenResolution.SR_480_854;
        } else if ((width == 360 && height == 640)
                || (width == 640 && height == 360)) {
            result = ScreenResolution.SR_360_640;
        } else if ((width == 400 && height == 240)
                || (width == 240 && height == 400)) {
            result = ScreenResolution.SR_240_400;
        } else if ((width == 960 && height == 640)
                || (width == 640 && height == 960)) {
            result = ScreenResolution.SR_640_960;

        } else if ((width == 960 && height == 540)
                || (width == 540 && height == 960)) {
            result = ScreenResolution.SR_540_960;
        } else if ((width == 1280 && height == 800)
                || (width == 800 && height == 1280)) {
            result = ScreenResolution.SR_800_1280;
        } else if ((width == 1280 && height == 720)
                || (width == 720 && height == 1280)) {
            result = ScreenResolution.SR_720_1280;
        } else if ((width == 1184 && height == 720)
                || (width == 720 && height == 1184)
                || (width == 1196 && height == 720)
                || (width == 720 && height == 1196)) {
            result = ScreenResolution.SR_720_1184;
        } else if ((width == 1024 && height == 600)
                || (width == 600 && height == 1024)) {
            result = ScreenResolution.SR_600_1024;
        }
        return result;
    }

}
