/*
 * Sends a skin ID to the CDN's APK download-count path as a GET parameter named SkinID.
 */
package com.dradenix.http.cdn;

public class UploadAPKCountRequest extends CdnBaseRequest {

    private static String apkCountPath = "skin/UpdateAPKDownloadCount?";

    public UploadAPKCountRequest(String skinId) {
        super(apkCountPath);
        addKeyValue("SkinID", skinId);
    }
}
