/*
 * Copies every file in the avatarmona asset folder into targetPath, creating that directory first
 * and using one 8 KB buffer for all files. The first failure is logged and stops the copy of the
 * remaining files; files already written are kept.
 */
package com.dradenix.mjweather.weather.avatar;

import android.content.Context;
import android.content.res.AssetManager;

import com.dradenix.tool.log.MJLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The built-in avatar "mona": its part images and point csv ship in the assets folder
 * "avatarmona" and are copied out to the avatar root before the avatar images are built.
 */
public class Mona {

    private static final String ASSET_DIR = "avatarmona";

    public void extractResource(Context context, String targetPath) {
        AssetManager assets = context.getAssets();
        File dir = new File(targetPath);
        // If the directory is missing and cannot be created, the method returns without copying
        // anything.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        try {
            String[] names = assets.list(ASSET_DIR);
            if (names == null) {
                return;
            }
            byte[] buffer = new byte[8192];
            for (String name : names) {
                // Try-with-resources closes both streams for each file; an existing target file is
                // overwritten.
                try (InputStream in = assets.open(ASSET_DIR + "/" + name);
                     OutputStream out = new FileOutputStream(new File(dir, name))) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            }
        } catch (Exception e) {
            MJLogger.e("Mona", e);
        }
    }
}
