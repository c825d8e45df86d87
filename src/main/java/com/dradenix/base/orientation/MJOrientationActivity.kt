/*
 * Base activity that tracks whether it is in portrait or landscape and calls onOrientationChange
 * only when that state flips. onCreate seeds the cached orientation, and onConfigurationChanged
 * compares each new configuration against it. The orientation property lets subclasses read or
 * overwrite the cache.
 */
package com.dradenix.base.orientation

import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.dradenix.tool.DeviceTool
import com.dradenix.tool.log.MJLogger

/**
 * 有旋转功能的Activity,统一由父类做了能够兼容旋转的处理
 */
open class MJOrientationActivity : FragmentActivity() {

    private var currentOrientation = Configuration.ORIENTATION_PORTRAIT

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Screen sizes are refreshed first, so the subclass hook called below runs after the
        // refresh.
        DeviceTool.refreshScreenSize(newConfig.orientation)

        super.onConfigurationChanged(newConfig)
        val newOrientation = newConfig.orientation
        // Only a real portrait/landscape flip fires the hook. A repeat of the cached value, or any
        // other orientation value, leaves both the cache and the hook alone.
        if (newOrientation == Configuration.ORIENTATION_LANDSCAPE && currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            currentOrientation = Configuration.ORIENTATION_LANDSCAPE
            onOrientationChange(Configuration.ORIENTATION_LANDSCAPE)
        } else if (newOrientation == Configuration.ORIENTATION_PORTRAIT && currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            currentOrientation = Configuration.ORIENTATION_PORTRAIT
            onOrientationChange(Configuration.ORIENTATION_PORTRAIT)

        }

    }

    /**
     * 显示更改的时候调用
     */
    open fun onOrientationChange(orientation: Int) {
    }

    /**
     * 给当前Activity增加横竖屏判断
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //获取当前手机的横竖屏状态,作为缓存
        currentOrientation = Resources.getSystem().configuration.orientation
        // The activity's own resources win over the system-wide value, which is kept only when
        // they are null.
        currentOrientation = resources?.configuration?.orientation ?: currentOrientation
        MJLogger.d("syfMJActivity","方向"+(if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) "横向" else "竖向"))
    }

    var orientation: Int
        get() = currentOrientation
        set(value) {currentOrientation = value}

}
