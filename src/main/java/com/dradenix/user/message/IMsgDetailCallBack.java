/*
 * Receives cell clicks as a type code plus data, and long clicks as the cell.
 */
package com.dradenix.user.message;

import com.dradenix.newliveview.dynamic.base.BaseCell;

/**
 * cell中自定义的回调事件
 */
public interface IMsgDetailCallBack<E> {

    void onItemClick(int type, E e);

    void onItemLongClick(BaseCell cell);

}
