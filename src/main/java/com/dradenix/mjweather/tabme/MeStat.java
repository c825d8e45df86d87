/*
 * Holds a source-retained annotation type with no members.
 */
package com.dradenix.mjweather.tabme;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MeStat {
    @Retention(RetentionPolicy.SOURCE)
    public @interface MeStatType {
    }
}
