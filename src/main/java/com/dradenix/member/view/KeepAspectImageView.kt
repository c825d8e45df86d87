/*
 * Sets the view's height from its drawable's aspect ratio and the current measured width. It
 * rewrites the layout params after every measure pass and again whenever a new drawable is set.
 */
package com.dradenix.member.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView

class KeepAspectImageView : ImageView {
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(context, attributeSet, defStyle)

    private fun updateAspectHeight(drawable: Drawable?) {
        if (drawable != null) {
            val layoutParams = this.layoutParams ?: return
            // Height over width: a 400x200 drawable gives 0.5, so a 300px measured width yields a
            // height of 150px.
            val aspectHeight = drawable.intrinsicHeight.toFloat() / drawable.intrinsicWidth.toFloat()
            layoutParams.height = (aspectHeight * this.measuredWidth).toInt()
            // Assigning layout params requests a new layout, which leads back into onMeasure.
            this.layoutParams = layoutParams
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        updateAspectHeight(drawable)
    }

    override fun setImageDrawable(drawable: Drawable?) {
        // This runs before super, so measuredWidth is still the last measured value, which is 0
        // before the first measure pass.
        updateAspectHeight(drawable)
        super.setImageDrawable(drawable)
    }
}
