/*
 * Callback whose onInit is called by APIManager.init for each non-null listener.
 */
package com.dradenix.api;

public interface APIManagerInitListener {
    void onInit();
}
