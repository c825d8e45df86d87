/*
 * Holds one chart entry as a value object: a fill color, a progress value, a text color and an
 * isFloat flag. The constructor sets all four fields, and the class only reads them afterwards.
 */
package com.dradenix.mjallergy.view;

public class ChartData {

    private int color;
    /**
     * Progress is stored exactly as given, and no range is checked here.
     */
    private float progress;
    private int textColor;
    private boolean isFloat;

    public ChartData(int color, float progress, int textColor, boolean isFloat) {
        super();
        this.color = color;
        this.progress = progress;
        this.textColor = textColor;
        this.isFloat = isFloat;
    }

    public int getColor() {
        return color;
    }

    public float getProgress() {
        return progress;
    }

    public int getTextColor() {
        return textColor;
    }

    public boolean isFloat() {
        return isFloat;
    }


    @Override
    public String toString() {
        return "ChartData [color=" + color + ", progress=" + progress + ", textColor=" + textColor + ", isFloat="
                + isFloat + "]";
    }

}
