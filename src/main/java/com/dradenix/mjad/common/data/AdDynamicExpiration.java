/*
 * BaseExpiration data plus an expireKey string.
 */
package com.dradenix.mjad.common.data;

public class AdDynamicExpiration extends BaseExpiration {
    public String expireKey;
}
