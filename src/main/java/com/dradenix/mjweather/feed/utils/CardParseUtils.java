/*
 * Holds only a private list of objects, created empty with each instance.
 */
package com.dradenix.mjweather.feed.utils;

import java.util.ArrayList;
import java.util.List;

public class CardParseUtils {
    private List<Object> mParseResult = new ArrayList<>();

}
