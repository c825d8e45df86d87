/*
 * Response entity whose OK check passes only when ret is 0. It carries an inner data object
 * holding a destination link and a click id, both empty by default.
 */
package com.dradenix.mjad.gdt.data;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.io.Serializable;

public class GdtAdAppDownloadData extends MJBaseRespRc {

    private int ret;

    public AdDownloadData data;

    @Override
    public String toString() {
        // A missing data object prints as data:null rather than throwing.
        return "ret:" + ret + (data != null ? "；data:dstlink" + data.dstlink + "；data:clickid" + data.clickid : "；data:null");
    }


    @Override
    public boolean OK() {
        return ret == 0;
    }


    public class AdDownloadData implements Serializable {
        public String dstlink = "";
        public String clickid = "";
    }
}
