/*
 * Snapshot of a view's current translation and scale, passed to exitToState so the exit animation
 * starts from it.
 */
package com.dradenix.prelollipop;

import android.view.View;

public class ViewState {

    public float translationX;
    public float translationY;
    public float scaleX;
    public float scaleY;

    public ViewState(View view) {
        translationX = view.getTranslationX();
        translationY = view.getTranslationY();
        scaleX = view.getScaleX();
        scaleY = view.getScaleY();

    }


}
