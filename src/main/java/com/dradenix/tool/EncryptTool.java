/*
 * Delegates to MD5Util.md5 and returns its result unchanged.
 */
package com.dradenix.tool;

/**
 * One-way digest of a secret, such as a salted password, before it is sent.
 */
public class EncryptTool {

    public static String encrypt(String text) {
        return MD5Util.md5(text);
    }
}
