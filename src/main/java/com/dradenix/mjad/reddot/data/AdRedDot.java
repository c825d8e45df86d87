/*
 * Plain data holder for one red dot ad record, passed to and returned from RedDotDbManager.
 */
package com.dradenix.mjad.reddot.data;

public class AdRedDot {
    public int redDotId;
    public boolean reserved;
    public long endTime;
    public boolean clicked;
}
