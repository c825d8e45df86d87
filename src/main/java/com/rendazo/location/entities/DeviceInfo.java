/*
 * Data holder for a phone's identifiers and system details, each a string with its own setter;
 * fields that are never set stay null.
 */
package com.rendazo.location.entities;

/**
 * 手机信息
 */
public class DeviceInfo {
    private String imei;
    private String andid;
    private String carrier;
    private String osv;
    private String device;

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setAndid(String andid) {
        this.andid = andid;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setOsv(String osv) {
        this.osv = osv;
    }

    public void setDevice(String device) {
        this.device = device;
    }
}
