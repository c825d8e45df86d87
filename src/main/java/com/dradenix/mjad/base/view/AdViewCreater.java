/*
 * Contract for turning an ad object and an id into its View.
 */
package com.dradenix.mjad.base.view;

import android.view.View;

/**
 * 创建广告view的creater
 */
public interface AdViewCreater<T> {

    View createView(T t, String id);
}
