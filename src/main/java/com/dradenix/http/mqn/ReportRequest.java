/*
 * Submits a report built from the caller's map entries; only the base result fields come back.
 */
package com.dradenix.http.mqn;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.HashMap;

public class ReportRequest extends ForumBaseRequest<MJBaseRespRc> {

    public ReportRequest(HashMap<String, String> paramsMap) {
        super("report/json/new_report", paramsMap);
    }
}
