/*
 * Opens an in-app page from a query-style string such as "ids=x&key=value". The first pass finds
 * ids and loads its package.json entry. Names listed under "must" are then checked against the
 * whole link text. A second pass builds the postcard from the entry's "ids" route and adds each
 * configured parameter converted by its declared type, then navigates. Exceptions are logged and
 * stop the open.
 */
package com.dradenix.open;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.dradenix.tool.log.MJLogger;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpenPageFromOut extends BaseOpenPage {

    public OpenPageFromOut(Context context) {
        super(context);
    }


    public void openPage(String linkUrl) {
        // A substring test: "ids" anywhere in the text, even inside a value, gets past this check.
        if (!linkUrl.contains("ids")) return;
        String[] urls = linkUrl.split("&");
        Boolean isMiss = false;
        try {
            for (int i = 0; i < urls.length; i++) {
                // Only split[1] is used, so "a=b=c" yields the value "b". "a=" splits to one
                // element and is skipped.
                String[] split = urls[i].split("=");
                if (split.length < 2) {
                    continue;
                }
                if (split[0].equals("ids") && !TextUtils.isEmpty(split[1])) {
                    // If ids appears more than once, each loads in turn and the last one found
                    // wins.
                    loadPageConfig(split[1]);
                }
            }
            if (pageConfig.has("must")) {
                JSONArray requires = pageConfig.getJSONArray("must");
                for (int i = 0; i < requires.length(); i++) {
                    // A required name counts as present if it appears anywhere in the link text,
                    // for example inside another key or in a value.
                    if (!linkUrl.contains(requires.getString(i))) {
                        isMiss = true;
                    }
                }
                if (isMiss) {
                    Toast.makeText(context, R.string.open_page_fail, Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            for (int i = 0; i < urls.length; i++) {

                String[] split = urls[i].split("=");
                if (split.length < 2) {
                    continue;
                }
                // Parameters are added to whatever postcard exists at that point, so the ids pair
                // must come before them in the link.
                if (pageConfig.has("ids") && split[0].equals("ids") && !TextUtils.isEmpty(split[1])) {
                    postcard = router.build(pageConfig.getString("ids"));
                } else {
                    if (pageConfig.has(split[0])) {
                        JSONObject jsObject = pageConfig.getJSONObject(split[0]);
                        String name = jsObject.getString("name");
                        if (jsObject.getString("type").equals("boolean")) {

                            // Only the exact text "true" or "false" is accepted; anything else
                            // adds no extra.
                            if (split[1].equals("true")) {
                                postcard.withBoolean(name, true);
                            } else if (split[1].equals("false")) {
                                MJLogger.logDebug("jun", "false");
                                postcard.withBoolean(name, false);
                            }
                        } else {
                            // All-digit values feed int, long or string types; "007" as int
                            // becomes 7. A value too large for the type throws
                            // NumberFormatException, which is logged below. Other types, such as
                            // double, add nothing here.
                            if (isAllDigits(split[1])) {
                                if (jsObject.getString("type").equals("int")) {
                                    postcard.withInt(name, Integer.valueOf(split[1]));
                                } else if (jsObject.getString("type").equals("long")) {
                                    postcard.withLong(name, Long.valueOf(split[1]));
                                } else if (jsObject.getString("type").equals("string")) {
                                    postcard.withString(name, split[1]);
                                }
                            } else {
                                // A value starting with a quote splits into an empty first
                                // element, which passes isAllDigits, so the text between the first
                                // pair of quotes is used: "\"abc\"" gives abc. Other non-digit
                                // values are added as strings whatever the declared type.
                                if (split[1].startsWith("\"") && isAllDigits(split[1].split("\"")[0])) {
                                    postcard.withString(name, split[1].split("\"")[1]);
                                } else if (split[1].startsWith("'") && isAllDigits(split[1].split("'")[0])) {
                                    postcard.withString(name, split[1].split("'")[1]);
                                } else {
                                    postcard.withString(name, split[1]);
                                }
                            }

                        }
                    }
                }

            }

        } catch (Exception e) {
            MJLogger.logException(TAG, e);
            return;
        }
        // This is reached only when no exception occurred.
        postcard.navigate();

    }


    /**
     * This returns true for an empty string, and Character.isDigit also accepts non-ASCII digits.
     */
    private boolean isAllDigits(String string) {
        char[] charArray = string.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            if (!Character.isDigit(charArray[i])) {
                return false;
            }
        }
        return true;
    }
}
