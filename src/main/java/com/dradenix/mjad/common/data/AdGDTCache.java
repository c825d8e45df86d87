/*
 * Pairs a GDT native ad with the millisecond time it was cached.
 */
package com.dradenix.mjad.common.data;

import com.qq.e.ads.nativ.NativeUnifiedADData;

/**
 * @description: 广点通对象池实体
 */


public class AdGDTCache {

    public NativeUnifiedADData adData;
    public long cacheTime;


}
