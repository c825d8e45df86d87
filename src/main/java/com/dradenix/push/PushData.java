/*
 * Field-for-field target of the push JSON, filled by Gson through reflection. @Keep keeps the
 * field names through shrinking so they still match the JSON keys.
 */
package com.dradenix.push;

import androidx.annotation.Keep;

/**
 * One push message as the push service delivers it (a JSON object with these fields).
 */
@Keep
public class PushData {
    public String name;
    public String title;
    public String alert;
    public String cityid;
    public String icon;
    public String file;
    public String pid;
    public String native_param;
    public String topicid;
    public String feedid;
    public String recommendtitle;

    /**
     * Linear search over all PushType values that returns the first one whose tag equals the
     * argument, or null if none does.
     */
    public PushType getPushTypeByTag(String tag) {
        for (PushType type : PushType.values()) {
            if (type.getTag().equals(tag)) {
                return type;
            }
        }
        return null;
    }
}
