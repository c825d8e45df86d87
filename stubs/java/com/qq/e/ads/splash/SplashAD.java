/* Stand-in for the GDT (com.qq.e) ad SDK, which no registry serves: only the members the app calls; it never fills an ad. */
package com.qq.e.ads.splash;

/**
 * Empty in this stub; the GDT SDK's SplashAD fetches and shows a splash ad.
 */
public class SplashAD {
}
