/*
 * Parses four arrays of settings into four lists while holding the manager's lock, one list after
 * another. Each list is cleared before it is refilled, so a null or wholly unparsable array leaves
 * that list empty rather than keeping older entries.
 */
package com.dradenix.callup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dradenix.callup.entity.BlackDevice;
import com.dradenix.callup.entity.CallUpConfig;
import com.dradenix.callup.entity.CallUpSource;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the call-up settings of the dynamic config: the apps to call up, the devices that must not
 * call up, the sources that may call this app up and their signatures. Each update replaces them.
 */
public class MJCallUpManager {
    private static final String TAG = "MJCallUpManager";
    private static final MJCallUpManager INSTANCE = new MJCallUpManager();

    private final List<CallUpConfig> configs = new ArrayList<>();
    private final List<BlackDevice> blackDevices = new ArrayList<>();
    private final List<CallUpSource> sources = new ArrayList<>();
    private final List<String> signs = new ArrayList<>();

    private MJCallUpManager() {
    }

    public static MJCallUpManager getInstance() {
        return INSTANCE;
    }

    /**
     * Each array holds one JSON object per entry; an entry that doesn't parse is skipped.
     */
    public synchronized void updateConfig(String[] callUp, String[] callUpBlkD, String[] srcCfg, String[] sign) {
        long now = System.currentTimeMillis();
        // Call-up entries are read with only their @Expose fields, so any other CallUpConfig field
        // keeps its default; the other three kinds are read with every field.
        Gson exposed = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        Gson gson = new Gson();
        configs.clear();
        for (CallUpConfig config : parse(exposed, callUp, CallUpConfig.class)) {
            // Every entry of one update gets the same timestamp.
            config.updateTime = now;
            configs.add(config);
        }
        blackDevices.clear();
        blackDevices.addAll(parse(gson, callUpBlkD, BlackDevice.class));
        sources.clear();
        sources.addAll(parse(gson, srcCfg, CallUpSource.class));
        signs.clear();
        if (sign != null) {
            // Null signatures are dropped; duplicates are kept.
            for (String s : sign) {
                if (s != null) {
                    signs.add(s);
                }
            }
        }
    }

    private static <T> List<T> parse(Gson gson, String[] jsons, Class<T> type) {
        List<T> list = new ArrayList<>();
        if (jsons == null) {
            return list;
        }
        for (String json : jsons) {
            try {
                // A null JSON string makes Gson return null, and such an item is skipped rather
                // than added.
                T item = gson.fromJson(json, type);
                if (item != null) {
                    list.add(item);
                }
            } catch (JsonSyntaxException e) {
                // Only malformed JSON is caught; it is logged and the loop goes on with the next
                // entry.
                MJLogger.e(TAG, e);
            }
        }
        return list;
    }
}
