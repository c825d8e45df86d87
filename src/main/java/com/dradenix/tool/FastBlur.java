/*
 * blurScaled shrinks the source, makes sure it holds a mutable ARGB_8888 bitmap, copies the pixels
 * into an int array, and runs three horizontal-then-vertical rounds of boxBlur. The rounds
 * alternate between two arrays before the pixels are written back. boxBlur keeps running channel
 * sums over a sliding window; clamp repeats the edge pixels and index maps a line and position
 * into the row-major array.
 */
package com.dradenix.tool;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap by shrinking it and running three box-blur passes, which come close to a
 * gaussian blur.
 */
public class FastBlur {

    /**
     * @param radius            blur radius in pixels of the shrunk bitmap
     * @param scale             how many times smaller the blurred bitmap is
     * @param canReuseInBitmap  true to let the source be recycled when a shrunk copy was made
     */
    public static Bitmap blurScaled(Bitmap source, int radius, float scale, boolean canReuseInBitmap) {
        // Returns null rather than throwing for a missing or recycled source, or for a radius
        // below 1.
        if (source == null || source.isRecycled() || radius < 1) {
            return null;
        }
        // A scale below 1 is treated as 1, so the bitmap never grows and each side is at least 1.
        // Example: 1080 wide at scale 8 gives 135.
        int width = Math.max(1, Math.round(source.getWidth() / Math.max(1f, scale)));
        int height = Math.max(1, Math.round(source.getHeight() / Math.max(1f, scale)));
        Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, true);
        // createScaledBitmap returns the source itself when the size is unchanged, so a copy is
        // made to leave the caller's bitmap untouched. An immutable or non-ARGB_8888 result is
        // converted too, because setPixels needs a mutable bitmap.
        if (bitmap == source || bitmap.getConfig() != Bitmap.Config.ARGB_8888 || !bitmap.isMutable()) {
            Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            if (bitmap != source) {
                bitmap.recycle();
            }
            bitmap = copy;
        }
        // The source is recycled only once a separate bitmap exists, so the returned bitmap is
        // never the recycled one.
        if (canReuseInBitmap && bitmap != source) {
            source.recycle();
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The radius is spread over three rounds. Example: radius 10 gives a box radius of 3, and
        // radius 1 or 2 still gives 1.
        int boxRadius = Math.max(1, radius / 3);
        int[] buffer = new int[pixels.length];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, width, height, boxRadius, true);
            // The horizontal pass writes into buffer and the vertical pass writes back into
            // pixels, so each round ends with its result in pixels.
            boxBlur(buffer, pixels, width, height, boxRadius, false);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * One box-blur pass along rows (horizontal) or columns, from in to out.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            // Each line starts with sums over the window centred on position 0, with the edges
            // repeated through clamp; count ends at 2 * radius + 1.
            int a = 0, r = 0, g = 0, b = 0;
            int count = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[index(line, clamp(i, length), width, horizontal)];
                a += p >>> 24; r += (p >> 16) & 0xFF; g += (p >> 8) & 0xFF; b += p & 0xFF;
                count++;
            }
            for (int i = 0; i < length; i++) {
                // Writes the per-channel average. Alpha is read with >>>, so it stays within 0 to
                // 255 and is not sign-extended.
                out[index(line, i, width, horizontal)] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
                // Slides the window one step: the pixel at i - radius leaves and the pixel at i +
                // radius + 1 enters, so each step costs constant time.
                int oldP = in[index(line, clamp(i - radius, length), width, horizontal)];
                int newP = in[index(line, clamp(i + radius + 1, length), width, horizontal)];
                a += (newP >>> 24) - (oldP >>> 24);
                r += ((newP >> 16) & 0xFF) - ((oldP >> 16) & 0xFF);
                g += ((newP >> 8) & 0xFF) - ((oldP >> 8) & 0xFF);
                b += (newP & 0xFF) - (oldP & 0xFF);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    private static int index(int line, int i, int width, boolean horizontal) {
        // In row-major order, a horizontal line is a row; otherwise the line is a column stepped
        // by width.
        return horizontal ? line * width + i : i * width + line;
    }
}
