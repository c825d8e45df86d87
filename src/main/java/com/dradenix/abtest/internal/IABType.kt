package com.dradenix.abtest.internal

/**
 *ABTest类型接口
 */
interface IABType {
}
