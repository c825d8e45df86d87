/*
 * Maps an ad style to the image size in pixels requested for it: style 1 gives 690x388, 2 gives
 * 228x150 and 3 gives 690x286. Any other style returns null, which callers must handle.
 */
package com.dradenix.mjad.util;

/**
 * The image size, in pixels, that a third-party feed ad is asked for in each ad style.
 */
public class AdPositionDistributor {

    /**
     * {width, height} for the style, or null where the style names no size.
     */
    public static int[] getPositionSizes(int adStyle) {
        switch (adStyle) {
            case 1:
                return new int[]{690, 388};
            case 2:
                return new int[]{228, 150};
            case 3:
                return new int[]{690, 286};
            default:
                return null;
        }
    }
}
