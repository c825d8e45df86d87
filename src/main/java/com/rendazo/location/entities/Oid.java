/*
 * Pairs an identifier with its type code, and both are set only by the constructor.
 */
package com.rendazo.location.entities;

/**
 * 设备标识及其类型：1 IMEI，2 Android id，3 MAC
 */
public class Oid {
    private String id;
    private String type;

    public Oid(String id, String type) {
        this.id = id;
        this.type = type;
    }
}
