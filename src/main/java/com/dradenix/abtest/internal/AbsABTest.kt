/*
 * Base for an A/B experiment: subclasses supply the name, id, layer id and the array of test
 * groups typed by IABType, and toString joins these four values into one labelled line.
 */
package com.dradenix.abtest.internal

/**
 *ABTest抽象类
 */
abstract class AbsABTest<T : IABType> {
    /**
     * 实验名称
     */
    abstract fun getExperimentName(): String

    /**
     * 实验id
     */
    abstract fun getExperimentId(): String


    /**
     * 实验层id
     */
    abstract fun getExperimentLayerId(): String

    /**
     * 获取不同的测试组
     */
    abstract fun getExperimentTypes(): Array<out T>

    override fun toString(): String {
        return "experimentName:" + getExperimentName() + ", " + "experimentID:" + getExperimentId() +
                ", " + "experimentLayerID:" + getExperimentLayerId() + ", " + "experimentTypes:" + getExperimentTypes().toString()
    }

    companion object

}
