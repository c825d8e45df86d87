/*
 * Holds four int counts, a total and three per-source values, each with a plain getter and setter.
 * Nothing keeps them related: the total is stored on its own, not summed from the other three. No
 * setter checks its input, so zero or negative values are kept as given, and every field reads
 * zero until it is set.
 */
package com.dradenix.mjad.base.data;

/**
 * 广告屏蔽频率控制
 */
public class AdBlockingFrequencyInfo {
    /**
     * 总频率
     */
    private int totalFrequency;
    /**
     * 厂商频率
     */
    private int brandFrequency;
    /**
     * api频率
     */
    private int apiFrequency;
    /**
     * sdk频率
     */
    private int sdkFrequency;

    public int getApiFrequency() {
        return apiFrequency;
    }

    public int getBrandFrequency() {
        return brandFrequency;
    }

    public int getSdkFrequency() {
        return sdkFrequency;
    }

    public int getTotalFrequency() {
        return totalFrequency;
    }

    public void setApiFrequency(int api_frequency) {
        this.apiFrequency = api_frequency;
    }

    public void setBrandFrequency(int brand_frequency) {
        this.brandFrequency = brand_frequency;
    }

    public void setSdkFrequency(int sdk_frequency) {
        this.sdkFrequency = sdk_frequency;
    }

    public void setTotalFrequency(int total_frequency) {
        this.totalFrequency = total_frequency;
    }

    @Override
    public String toString() {
        // The labels are snake_case names, not the field names. Values are read through the
        // getters, so a subclass that overrides a getter changes what is printed.
        return "AdBlockingFrequencyInfo{" +
                "total_frequency = " + getTotalFrequency() +
                "  brand_frequency = " + getBrandFrequency() +
                "  api_frequency = " + getApiFrequency() +
                "  sdk_frequency = " + getSdkFrequency() +
                '}';
    }
}
