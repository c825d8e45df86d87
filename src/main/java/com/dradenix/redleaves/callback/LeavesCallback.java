package com.dradenix.redleaves.callback;

/**
 * @description 实拍红叶接口
 */
public abstract interface LeavesCallback {
}
