/*
 * Base for the link openers: holds the context, the router singleton and the Postcard that
 * subclasses build and navigate. loadPageConfig reads the package.json asset and keeps the entry
 * for one id in pageConfig for the subclass to inspect.
 */
package com.dradenix.open;

import android.content.Context;
import android.content.res.AssetManager;

import com.dradenix.router.MJRouter;
import com.dradenix.router.Postcard;
import com.dradenix.tool.log.MJLogger;

import java.io.InputStream;

import org.json.JSONObject;

public class BaseOpenPage {
    public static final String TAG = "BaseOpenPage";

    protected Postcard postcard;
    protected MJRouter router;
    protected JSONObject pageConfig;
    protected Context context;

    public BaseOpenPage(Context context) {
        this.context = context;
        router = MJRouter.getInstance();
    }

    protected void loadPageConfig(String idstr) {
        AssetManager manager = context.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = manager.open("package.json");
            int len = inputStream.available();
            byte[] buffer = new byte[len];
            inputStream.read(buffer);
            String config = new String(buffer, "utf-8");
            inputStream.close();
            JSONObject json = new JSONObject(config);
            // A missing key leaves pageConfig unchanged rather than cleared, so it stays null on a
            // fresh instance or keeps an earlier entry on a reused one.
            if (json.has(idstr)) {
                pageConfig = json.getJSONObject(idstr);
            }
        } catch (Exception e) {
            // Read or parse failures are only logged, and pageConfig keeps its previous value.
            MJLogger.logException(TAG, e);
        }
    }

}
