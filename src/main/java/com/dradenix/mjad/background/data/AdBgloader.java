/*
 * Serializable holder of an ad id, checksum, URL and deadline, with no accessors.
 */
package com.dradenix.mjad.background.data;

import java.io.Serializable;

public class AdBgloader implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mAdId;
    private String mMD5;
    private String mUrl;
    private long mDeadLine;
}
