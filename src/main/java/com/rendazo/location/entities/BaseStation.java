/*
 * Data holder for one cell tower reading. Which identifier fields matter depends on type, and
 * fields that are not set for a type keep their default of 0. Only mcc can be read back through a
 * getter.
 */
package com.rendazo.location.entities;

/**
 * 基站信息：type 1 GSM，2 CDMA，3 WCDMA，4 LTE
 */
public class BaseStation {
    private int type;
    private int mcc;
    private int mnc;
    private int lac;
    private int cid;
    private int tac;
    private int ci;
    private int pci;
    private int psc;
    private int nid;
    private int bid;
    private int sid;
    private int asuLevel;
    private int level;
    /**
     * Signal strength is kept three ways, as an ASU level, a level value and dBm, each with its
     * own setter.
     */
    private int dBm;

    public int getMcc() {
        return mcc;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setMcc(int mcc) {
        this.mcc = mcc;
    }

    public void setMnc(int mnc) {
        this.mnc = mnc;
    }

    public void setLac(int lac) {
        this.lac = lac;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setTac(int tac) {
        this.tac = tac;
    }

    public void setCi(int ci) {
        this.ci = ci;
    }

    public void setPci(int pci) {
        this.pci = pci;
    }

    public void setPsc(int psc) {
        this.psc = psc;
    }

    public void setNid(int nid) {
        this.nid = nid;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public void setAsuLevel(int asuLevel) {
        this.asuLevel = asuLevel;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setdBm(int dBm) {
        this.dBm = dBm;
    }
}
