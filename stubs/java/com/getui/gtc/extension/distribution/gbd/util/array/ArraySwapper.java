package com.getui.gtc.extension.distribution.gbd.util.array;

/**
 * Stand-in for the Getui SDK's array helper.
 */
public class ArraySwapper {
    public static void swap(int[] a, int i, int j) {
        int t = a[i];
        a[i] = a[j];
        a[j] = t;
    }
}
