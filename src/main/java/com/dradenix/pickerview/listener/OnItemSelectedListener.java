/*
 * Callback interface that receives the index of the item just selected.
 */
package com.dradenix.pickerview.listener;

/**
 * 选择中的监听接口
 */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
