/*
 * Wraps one arbitrary object, given at construction, as public data.
 */
package com.dradenix.skinshop.entiy;

public class SkinShopHeaderData {
    public Object data;

    public SkinShopHeaderData(Object data) {
        this.data = data;
    }
}
