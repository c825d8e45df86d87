/*
 * Handles a click on an index item by sending its link type, sub-type and parameter to
 * EventJumpTool. With no window data or a link type of 0, it calls onFallbackClick instead. When a
 * statistics tag was built and the parameter is non-empty, the tag is attached first. For link
 * type 2 it goes into the parameter's JSON properties object, and for link type 1 with sub-type 1
 * it is appended to the parameter text.
 */
package com.dradenix.index.jump;

import android.text.TextUtils;
import android.view.View;

import com.dradenix.http.show.IWindowData;
import com.dradenix.webview.EventJumpTool;

import org.json.JSONObject;

/**
 * 已实现通用的做跳转逻辑
 */

public class IndexClickListener implements View.OnClickListener {

    private String statIndex;
    protected IWindowData windowData;

    private String propertyKey = "propertys";

    public IndexClickListener(IWindowData windowData) {
        this(windowData, null, null, -1);

    }

    public IndexClickListener(IWindowData windowData, String statPage, String statField, int position) {
        this.windowData = windowData;
        // With the default position of -1 no tag is built, so statIndex stays null and onClick
        // sends the parameter unchanged. Example: page "run", field "list" and position 3 give
        // "run-list-3".
        if (position != -1) {
            this.statIndex = statPage + "-" + statField + "-" + position;
        }
    }

    @Override
    public void onClick(View view) {

        if (windowData == null || windowData.getLinkType() == 0) {
            onFallbackClick(view);
            return;
        }

        int linkType = windowData.getLinkType();
        String linkParam = windowData.getLinkParam();

        if (!TextUtils.isEmpty(statIndex) && !TextUtils.isEmpty(linkParam)) {
            JSONObject jsonObject = null;
            if (linkType == 2) {
                try {
                    jsonObject = new JSONObject(linkParam);
                    JSONObject object = jsonObject.optJSONObject(propertyKey);
                    if (object != null) {
                        object.put("stat_index", statIndex);
                    }
                } catch (Exception e) {

                }
                // If the parameter was not valid JSON, jsonObject stays null and the original text
                // is dispatched.
                if (jsonObject != null) {
                    linkParam = jsonObject.toString();
                }
            } else if (linkType == 1) {
                //link_sub_type
                if (windowData.getLinkSubType() == 1) {
                    // The tag is joined to the raw parameter with the literal "stat_mj_index"
                    // between them, with no further encoding.
                    linkParam = windowData.getLinkParam() + "stat_mj_index" + statIndex;
                }
            }
        }

        EventJumpTool.dispatchEvent(linkType, windowData.getLinkSubType(), linkParam);
    }

    /**
     * Subclasses override this to handle clicks that carry no jump; the default does nothing.
     */
    public void onFallbackClick(View view) {
    }
}
