/*
 * Static shortcuts that read colors, dimensions, screen density, drawables and strings from the
 * resources of ForumUtil.appContext, which must be set before any call.
 */
package com.dradenix.forum.common;

import android.graphics.drawable.Drawable;

public class ResUtil {
	
    public static int getColor(int resourceId) {
        return ForumUtil.appContext.getResources().getColor(resourceId);
    }
    
    /**
     * Returns the dimension converted to pixels as a float.
     */
    public static float getDimension(int resourceId) {
        return ForumUtil.appContext.getResources().getDimension(resourceId);
    }
    
    public static float getDensity() {
        return ForumUtil.appContext.getResources().getDisplayMetrics().density;
    }

    
    public static Drawable getDrawable(int resourceId) {
        return ForumUtil.appContext.getResources().getDrawable(resourceId);
    }   
    
    public static String getString(int resourceId) {
        return ForumUtil.appContext.getResources().getString(resourceId);
    }

}
