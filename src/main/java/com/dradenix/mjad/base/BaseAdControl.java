/*
 * Base for ad controllers that keeps the Context passed at construction in mContext.
 */
package com.dradenix.mjad.base;

import android.content.Context;

import java.io.Serializable;

/**
 * 管理的基类
 */

public abstract class BaseAdControl implements Serializable {
    protected Context mContext;
    public BaseAdControl(Context context){
        this.mContext = context;
    }
}
