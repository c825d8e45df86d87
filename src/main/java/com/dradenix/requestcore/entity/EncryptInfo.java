/*
 * Holds one query-parameter name and value, as produced by IEncryptParams.encrypt and appended to
 * the URL by POST_JSON.
 */
package com.dradenix.requestcore.entity;

import java.io.Serializable;

public class EncryptInfo implements Serializable {
    public String key;
    public String value;

    public EncryptInfo(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
