/*
 * Models a theme's JSON manifest, parsed with Gson, so field names must match the JSON keys, and
 * @Keep stops shrinkers from renaming them. ThemeConfigFactory.fromFile is the entry point: it
 * reads the whole file as UTF-8 and returns null for a missing path, a directory, any read or
 * parse error, or content Gson maps to null.
 */
package com.dradenix.dorsaren.data;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.dradenix.tool.log.MJLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okio.BufferedSource;
import okio.Okio;

@Keep
public class ThemeConfig implements Serializable {
    public String themeid;
    public String base_url;
    /**
     * Gson creates the object through the no-arg constructor, so these collections start empty
     * when a key is absent, but an explicit JSON null sets the field to null.
     */
    public ArrayList<String> file_arr = new ArrayList<>();
    public HashMap<String, String> match_arr = new HashMap<>();
    public HashMap<String, String> file_size = new HashMap<>();

    public HashMap<String, String> static_match_arr = new HashMap<>();
    public List<String> static_file_arr = new ArrayList<>();

    /**
     * Leaves out file_size and both static collections.
     */
    @Override
    public String toString() {
        return "ThemeConfig{" +
                "themeid='" + themeid + '\'' +
                ", base_url='" + base_url + '\'' +
                ", file_arr=" + file_arr +
                ", match_arr=" + match_arr +
                '}';
    }

    public static class ThemeConfigFactory {
        @Nullable
        public static ThemeConfig fromFile(String filePath) {
            final String tag = "ThemeConfigFactory";
            BufferedSource source = null;
            try {
                File configFile = new File(filePath);
                if (!configFile.exists() || !configFile.isFile()) {
                    return null;
                }
                source = Okio.buffer(Okio.source(configFile));
                // Gson returns null for empty content, and that null passes straight to the
                // caller.
                return new Gson().fromJson(source.readUtf8(), ThemeConfig.class);
            } catch (FileNotFoundException e) {
                MJLogger.logException(tag, e);
                return null;
            } catch (IOException e) {
                MJLogger.logException(tag, e);
                return null;
            } catch (Exception e) {
                MJLogger.logException(tag, e);
                return null;
            } finally {
                // Runs on every path, including the early return before the source is opened,
                // hence the null check; a close failure is only printed.
                if (source != null) {
                    try {
                        source.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
