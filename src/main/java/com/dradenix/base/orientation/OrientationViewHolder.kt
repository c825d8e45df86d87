/*
 * Forces each item's root view to the portrait width, so items keep phone width even when the list
 * is wider. Roots without layout params are left unchanged.
 */
package com.dradenix.base.orientation

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dradenix.tool.DeviceTool

/**
 * 统一适配屏幕单个item的viewholder.一层布局时用此类适配，多布局要各个处理
 *Adapter适配用这个类的时候，itemview的根布局需要是一样的类型，如果根布局不是固定类型的需要自己重写本类
 */
open class OrientationViewHolder(root: View) : RecyclerView.ViewHolder(root) {
    init {
        val layoutParams = root.layoutParams
        layoutParams?.width = DeviceTool.getPortraitWidth()
        layoutParams?.let { root.layoutParams = it }
    }
}
