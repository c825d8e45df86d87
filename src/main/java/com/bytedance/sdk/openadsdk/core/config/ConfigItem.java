/*
 * Holds a name paired with a minimum and a maximum count.
 */
package com.bytedance.sdk.openadsdk.core.config;

public class ConfigItem {
    public String name;
    /**
     * Both counts stay 1 only with the no-argument constructor; the three-argument constructor
     * overwrites them without checking that min is at most max.
     */
    public int minCount = 1;
    public int maxCount = 1;

    public ConfigItem(String name, int minCount, int maxCount) {
        this.name = name;
        this.minCount = minCount;
        this.maxCount = maxCount;
    }

    public ConfigItem() {
    }
}
