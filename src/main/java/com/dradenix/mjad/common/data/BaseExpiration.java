/*
 * A plain holder with public fields; AdVedioExpiration extends it and adds nothing.
 */
package com.dradenix.mjad.common.data;

/**
 * One stored expiry: the key of a cached ad file and the end time (seconds) after which it is
 * deleted.
 */
public class BaseExpiration {
    public String mdPsw;
    public long lastEndTime;
}
