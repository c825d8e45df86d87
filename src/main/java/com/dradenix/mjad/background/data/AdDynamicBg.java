/*
 * Record for a dynamic background that holds a frame list, checksum, deadline and two image paths;
 * build copies identity and statistics fields from an AdBg.
 */
package com.dradenix.mjad.background.data;

import com.dradenix.mjad.base.data.MojiRecordData;

import java.util.ArrayList;

public class AdDynamicBg extends MojiRecordData {

    public ArrayList<SurfaceBgAdElement> mFrameList;
    public String mFileMD5Value;
    public long mDeadLine;
    public String mClearPath;
    public String mBlurPath;

    public void build(AdBg ad) {
        // A null ad leaves every field unchanged; frame, checksum and path fields are never filled
        // here.
        if (ad == null) {
            return;
        }
        id = ad.id;
        position = ad.position;

        adShowParams = ad.adShowParams;
        adClickParams = ad.adClickParams;

        clickStaticsUrl = ad.clickStaticsUrl;
        showStaticsUrl = ad.showStaticsUrl;
        closeStaticsUrl = ad.closeStaticsUrl;
    }
}
