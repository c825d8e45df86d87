/*
 * A plain data holder with public fields only. It does no work itself, so the code that fills and
 * reads it fixes the meaning and units of each value.
 */
package com.dradenix.prelollipop;

import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;

/**
 * Geometry of one enter/exit move: the view, its source size and place relative to its laid-out
 * place, and the rects of the neighbouring items it may exit to.
 */
public class MoveData {
    public View view;
    public int duration;
    public int moveIndex;
    public ArrayList<Rect> moveInfos;
    public boolean equalRatio;
    public boolean fullscreen;
    public int originWidth;
    public int originHeight;
    public int fullWidth;
    public int fullHeight;
    public int deltaX;
    public int deltaY;
    public float scaleX;
    public float scaleY;
    public ViewState viewState;
}
