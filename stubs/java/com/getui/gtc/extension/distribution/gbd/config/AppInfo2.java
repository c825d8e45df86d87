package com.getui.gtc.extension.distribution.gbd.config;

/**
 * Stand-in for the Getui SDK's app info: the key its local data is enciphered with.
 */
public class AppInfo2 {
    public static String cryptKey = "gbd";
}
