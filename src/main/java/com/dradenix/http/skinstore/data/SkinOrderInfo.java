/*
 * Plain holder of an order's state, payment and balance fields, with no logic.
 */
package com.dradenix.http.skinstore.data;

/**
 * An order of a paid skin as the order answers give it.
 */
public class SkinOrderInfo {
    public int reqCode;
    public String rcp;
    public int state;
    public String exorderno;
    public int isPay;
    public int isBindMobile;
    public int payMoney;
    public int banlance;
}
