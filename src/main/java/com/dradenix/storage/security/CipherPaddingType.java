/*
 * Maps each padding constant to its transformation string. A separate name field is needed because
 * hyphens are not legal in Java identifiers.
 */
package com.dradenix.storage.security;

/** 填充方式; toString gives the name that javax.crypto.Cipher expects. */
public enum CipherPaddingType {
    NoPadding("NoPadding"),
    PKCS1Padding("PKCS1Padding"),
    PKCS5Padding("PKCS5Padding"),
    /**
     * The underscores in this constant become hyphens in the string that Cipher receives.
     */
    OAEPWithSHA_1AndMGF1Padding("OAEPWithSHA-1AndMGF1Padding"),
    OAEPWithSHA_256AndMGF1Padding("OAEPWithSHA-256AndMGF1Padding");

    private final String mName;

    CipherPaddingType(String name) {
        this.mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
