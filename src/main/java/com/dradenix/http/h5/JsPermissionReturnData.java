/*
 * Response of PermisionRequest: result groups the allowed bridge method names, one list per bridge
 * object.
 */
package com.dradenix.http.h5;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

/**
 * Which JS bridge functions a web page's app id may call, one list of method names per group.
 */
public class JsPermissionReturnData extends MJBaseRespRc {

    /**
     * Holds the per-group lists; the page's calls are checked against them.
     */
    public JsPermissionData result;

    public static class JsPermissionData {
        /**
         * A group missing from the response stays null, so check for null before searching it.
         */
        public List<String> JsMojiBase;
        public List<String> JsGarveNia;
        public List<String> JsMojiLocation;
        public List<String> JsMojiShare;
        public List<String> JsMojiShowPage;
        public List<String> JsMojiPay;
        public List<String> JsMojiClearStorage;
        public List<String> JsMojiDownloadBase;
        public List<String> JsMojiBarStyle;
        public List<String> JsMojiTitlebar;
        /** methods that also get the signing secret */
        public List<String> JsMojiSecret;
    }
}
