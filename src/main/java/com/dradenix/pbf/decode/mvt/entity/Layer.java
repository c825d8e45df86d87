/*
 * Holds one decoded layer: a version, key and value lists, features, and maps from keys and values
 * to integers, all starting empty. Because Value does not override equals or hashCode, valueIndex
 * matches Value keys by object identity, not by content.
 */
package com.dradenix.pbf.decode.mvt.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Layer {

    /**
     * 版本 -> 版本号
     */
    public long version = 0;

    /**
     * key -> 数据，为数据结构单元名字
     */
    public List<String> keys = new ArrayList<>();
    /**
     * values -> 数据，为结构单元的值
     */
    public List<Value> values = new ArrayList<>();
    /**
     * features -> 要素数据
     */
    public List<Feature> features = new ArrayList<>();
    /**
     * 键值数据索引
     */
    public Map<String, Integer> keyIndex = new HashMap<>();
    /**
     * 值数据索引
     */
    public Map<Value, Integer> valueIndex = new HashMap<>();

    public Layer() {

    }
}
