/*
 * Lists the CBC and ECB cipher modes, each storing its own name for getAlgorithmName().
 */
package com.dradenix.storage.security;

/** 加密模式 */
public enum CipherModeType {
    CBC("CBC"),
    ECB("ECB");

    CipherModeType(String name) {
        this.mName = name;
    }

    public String getAlgorithmName() {
        return mName;
    }

    private String mName;
}
