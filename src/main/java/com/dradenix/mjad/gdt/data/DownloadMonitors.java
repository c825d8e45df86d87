/*
 * Serializable group of three URL and parameter string pairs, for download start, download finish
 * and install finish. Each value is a public field and also has a plain setter that only assigns
 * it, with no checks. All six fields default to null, so a reader must handle any pair left unset.
 */
package com.dradenix.mjad.gdt.data;

import java.io.Serializable;

public class DownloadMonitors implements Serializable {

    public static final long serialVersionUID = 1L;

    /**
     * Each Url field pairs with the Params field declared after it.
     */
    public String adStatDownStartUrl;

    public String adStatDownStartParams;

    public String adStatDownFinishUrl;

    public String adStatDownFinishParams;

    public String adStatInstallFinishUrl;

    public String adStatInstallFinishParams;

    public void setAdStatDownFinishParams(String adStatDownFinishParams) {
        this.adStatDownFinishParams = adStatDownFinishParams;
    }

    public void setAdStatDownFinishUrl(String adStatDownFinishUrl) {
        this.adStatDownFinishUrl = adStatDownFinishUrl;
    }

    public void setAdStatDownStartParams(String adStatDownStartParams) {
        this.adStatDownStartParams = adStatDownStartParams;
    }

    public void setAdStatDownStartUrl(String adStatDownStartUrl) {
        this.adStatDownStartUrl = adStatDownStartUrl;
    }

    public void setAdStatInstallFinishParams(String adStatInstallFinishParams) {
        this.adStatInstallFinishParams = adStatInstallFinishParams;
    }

    public void setAdStatInstallFinishUrl(String adStatInstallFinishUrl) {
        this.adStatInstallFinishUrl = adStatInstallFinishUrl;
    }
}
