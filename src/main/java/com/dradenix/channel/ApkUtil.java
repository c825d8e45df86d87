/*
 * Final package-private class whose private constructor blocks creating instances outside it.
 */
package com.dradenix.channel;

final class ApkUtil {
    private ApkUtil() {
    }
}
