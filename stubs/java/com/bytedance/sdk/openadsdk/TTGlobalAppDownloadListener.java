/* Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk) beyond the classes the app holds, which no registry serves: only the members the app calls; it never fills an ad. */
package com.bytedance.sdk.openadsdk;

public interface TTGlobalAppDownloadListener {
    void onDownloadActive(TTAppDownloadInfo downloadInfo);

    void onDownloadPaused(TTAppDownloadInfo downloadInfo);

    void onDownloadFinished(TTAppDownloadInfo downloadInfo);

    void onDownloadFailed(TTAppDownloadInfo downloadInfo);

    void onInstalled(String fileName, String appName, long id, int action);
}
