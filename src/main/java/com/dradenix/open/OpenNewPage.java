/*
 * Opens an in-app page from a JSON link of the form {"ids":..., "propertys":{...}}. One literal
 * ids/id pattern is sent straight to the hot-recommend route with a title. Otherwise the link's
 * ids selects a package.json entry whose own "ids" names the route. The link must supply every
 * property listed under "must", and each property is copied into the postcard, typed by its config
 * entry or passed as a string under its own key, before navigating. Any JSON error abandons the
 * link without a message.
 */
package com.dradenix.open;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.dradenix.router.Postcard;
import com.dradenix.tool.log.MJLogger;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenNewPage extends BaseOpenPage {

    public OpenNewPage(Context context) {
        super(context);
    }

    public void jumpToNewPage(String link) {
        MJLogger.logDebug("tide", "tide jumpToNewPage data:" + link);
        // The special case navigates by itself and returns true, so nothing below runs.
        if (handleHotRecommend(link)) {
            return;
        }

        try {
            JSONObject initJson = new JSONObject(link);
            if (!initJson.has("ids")) {
                return;
            }

            String ids = initJson.getString("ids");
            if (TextUtils.isEmpty(ids)) {
                return;
            }
            // loadPageConfig never clears pageConfig, so the null check only catches a config that
            // was never loaded.
            loadPageConfig(ids);
            if (pageConfig == null) return;
            String realIds = pageConfig.getString("ids");
            if (TextUtils.isEmpty(realIds)) return;
            // The postcard is built before the required-property checks, but every failure returns
            // before navigate.
            postcard = router.build(realIds);
            // A config with required properties rejects a link that has no propertys object at
            // all.
            if (pageConfig.has("must") && !initJson.has("propertys")) {
                Toast.makeText(context, R.string.open_page_fail, Toast.LENGTH_SHORT).show();
                return;
            }

            if (initJson.has("propertys")) {
                JSONObject propertys = initJson.getJSONObject("propertys");

                if (pageConfig.has("must")) {
                    JSONArray requires = pageConfig.getJSONArray("must");
                    boolean isMiss = false;
                    // The loop keeps going after a miss, and any one absent name fails the link.
                    // For example, must ["a","b"] with propertys {"a":1} shows the toast.
                    for (int i = 0; i < requires.length(); i++) {
                        if (!propertys.has(requires.getString(i))) {
                            isMiss = true;
                        }
                    }
                    if (isMiss) {
                        Toast.makeText(context, R.string.open_page_fail, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                Iterator<String> iterator = propertys.keys();
                String key;
                if (postcard != null) {
                    while (iterator.hasNext()) {
                        key = iterator.next();
                        // Config entries map a link key to a postcard name and type. For example,
                        // "cityId": {"type":"int","name":"city_id"} with the property
                        // "cityId":"12" adds the int 12 as city_id, because getInt accepts numeric
                        // strings.
                        if (pageConfig.has(key)) {
                            JSONObject parameterJson = pageConfig.getJSONObject(key);
                            if (parameterJson.has("type")) {
                                propertys.get(key);
                                // For typed entries, empty-string values are skipped; entries
                                // without "type" are ignored altogether.
                                if (propertys.get(key).equals("")) {
                                    continue;
                                }
                                String name = parameterJson.getString("name");
                                // An unknown type adds nothing. A value that cannot convert throws
                                // JSONException, which ends the whole link at the catch below
                                // without navigating.
                                if (parameterJson.getString("type").equals("boolean")) {
                                    postcard.withBoolean(name, propertys.getBoolean(key));
                                } else if (parameterJson.getString("type").equals("string")) {
                                    postcard.withString(name, propertys.getString(key));
                                } else if (parameterJson.getString("type").equals("int")) {
                                    postcard.withInt(name, propertys.getInt(key));
                                } else if (parameterJson.getString("type").equals("long")) {
                                    postcard.withLong(name, propertys.getLong(key));
                                } else if (parameterJson.getString("type").equals("double")) {
                                    postcard.withDouble(name, propertys.getDouble(key));
                                }
                            }
                        } else if (!TextUtils.isEmpty(propertys.optString(key))) {
                            postcard.withString(key, propertys.getString(key));
                        }
                    }
                }
            }
        } catch (Exception ignored) {
            // Returns silently, with no toast, so the postcard built above is never used.
            return;
        }
        if (postcard != null) {
            postcard.navigate();
        }
    }

    private boolean handleHotRecommend(String data) {
        if (data == null) {
            return false;
        }
        // This is a literal substring test on the raw text, so the check only matches when there
        // is no whitespace around the colons.
        if (!data.contains("\"ids\":\"l8\"")) {
            return false;
        }

        if (!data.contains("\"id\":\"-1\"")) {
            return false;
        }

        // title stays empty when propertys is absent or unparsable; navigation still happens with
        // the empty title.
        String title = "";
        try {
            JSONObject object = new JSONObject(data);
            if (object.has("propertys")){
                JSONObject jsonObject = object.getJSONObject("propertys");
                title = jsonObject.getString("title");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Bundle bundle = new Bundle(5);
        bundle.putLong("id_key", -1L);
        bundle.putString("id_title", title);
        // The id and title go into the bundle under "id_key" and "id_title", and the route is
        // fixed.
        Postcard build = router.build("newlive/hotRecommend");
        build.withExtras(bundle);
        build.navigate();
        return true;

    }
}
