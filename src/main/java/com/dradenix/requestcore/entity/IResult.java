/*
 * Common contract for a response status: success flag, numeric code and text; formatDesc renders
 * desc "no rc" with code 601 as "no rc(601)" when needCode is true.
 */
package com.dradenix.requestcore.entity;

public abstract class IResult {
    public abstract boolean isOk();

    public abstract int getCode();

    public abstract String getDesc();

    String formatDesc(boolean needCode) {
        return getDesc() + (needCode ? ("(" + getCode() + ")") : "");
    }

    @Override
    public String toString() {
        return "isOK:" + isOk() + ", code:" + getCode() + ", desc:" + getDesc();
    }
}
