/*
 * Base for message list cells that hold one data item and a callback, and act as their own click
 * and long-click listeners to forward events.
 */
package com.dradenix.user.message;

import android.view.View;

import com.dradenix.newliveview.dynamic.base.BaseCell;

/**
 * 消息Cell的基类，同时处理点击与长按事件
 */
public abstract class BaseMsgCell<M> extends BaseCell<M> implements View.OnLongClickListener, View.OnClickListener {

    /**
     * cell中点击、长按事件的回调接口
     */
    protected IMsgDetailCallBack<M> callback;

    public BaseMsgCell(M data, IMsgDetailCallBack<M> callback) {
        super(data);
        this.callback = callback;
    }

}
