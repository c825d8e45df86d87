/*
 * The Gson-serialized form of a link, with ids and string properties, matching the JSON that
 * OpenNewPage.jumpToNewPage parses. @Keep preserves the field names used as JSON keys.
 */
package com.dradenix.open;

import androidx.annotation.Keep;

import com.google.gson.Gson;

import java.util.Map;

@Keep
public class OpenPageJson {
    public String ids;
    public Map<String, String> propertys;

    public OpenPageJson(String ids, Map<String, String> propertys) {
        this.ids = ids;
        this.propertys = propertys;
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);

    }
}
