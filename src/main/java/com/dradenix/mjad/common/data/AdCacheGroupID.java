/*
 * Numbered groups for the GDT ad cache; AdGDTCacheManager maps ad positions onto them and keys its
 * pools by value.
 */
package com.dradenix.mjad.common.data;

/**
 * @description:  GDT对象池缓存分组ID
 */

public enum AdCacheGroupID {
    /**
     * 默认
     */
    GROUP_DEFAULT(0),
    /**
     * 一组
     */
    GROUP_1(1),
    /**
     * 两组
     */
    GROUP_2(2),
    /**
     * 三组
     */
    GROUP_3(3);

    public int value;

    AdCacheGroupID(int id) {
        value = id;
    }
}
