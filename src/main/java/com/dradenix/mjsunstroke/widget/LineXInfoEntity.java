/*
 * Carries one total value from Hour24View to Today24HourView.
 */
package com.dradenix.mjsunstroke.widget;

public class LineXInfoEntity {
    public int total;

    LineXInfoEntity(int total, int major) {
        this.total = total;
        int secondMajor = total / major;
    }
}
