/* Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk) beyond the classes the app holds, which no registry serves: only the members the app calls; it never fills an ad. */
package com.bytedance.sdk.openadsdk;

/** No download runs through the stand-in, so there is no task to change or remove. */
public class TTGlobalAppDownloadController {
    public void changeDownloadStatus(int status, long id) {
    }

    public void removeDownloadTask(long id) {
    }
}
