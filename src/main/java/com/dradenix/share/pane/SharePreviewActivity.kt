/*
 * Shows a shared image full screen and closes when it is tapped while not zoomed in. The companion
 * start method puts the file path into the intent, and onCreate reads it back under the same
 * "filePath" key. When the path is empty, a placeholder drawable is shown instead. Zero-duration
 * animations on entry and the activity_out animation on exit make the preview appear instantly and
 * leave with an animation.
 */
package com.dradenix.share.pane

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import com.dradenix.api.APIManager
import com.dradenix.base.MJActivity
import com.dradenix.imageview.TouchImageView
import com.dradenix.share.R
import com.dradenix.tool.ImageTool
import java.io.File

class SharePreviewActivity : MJActivity(), View.OnClickListener {
    private var imagePath: String = ""
    /**
     * Lazy lookup, so the view is first touched only after setContentView in onCreate; reading it
     * earlier would fail the non-null assertion.
     */
    private val mImageView by lazy { findViewById<TouchImageView>(R.id.mImageView)!! }
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Set before setContentView so the layout is laid out without a status bar.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.layout_share_preview)
        val intent = intent
        if (intent != null) {
            imagePath = intent.getStringExtra("filePath").toString()
        }
        if (!TextUtils.isEmpty(imagePath)) {
            ImageTool.loadFileWithPlaceholder(mImageView, File(imagePath), R.drawable.moji_cloud)
        } else {
            //TODO scope 待优化
            (APIManager.getAPIIfReady(ISharePreviewAPI::class.java) ?: "").apply {
                // In this branch the placeholder drawable is shown, whether or not the preview API
                // is ready.
                mImageView.setImageResource(R.drawable.moji_cloud)
            } ?: mImageView.setImageResource(R.drawable.moji_cloud)

        }
        mImageView.setOnClickListener(this)
    }


    override fun finish() {
        super.finish()
        // Runs after super.finish() so it replaces the default exit transition.
        overridePendingTransition(0, R.anim.activity_out)
    }

    companion object {
        /**
         * A null activity is silently ignored; the extra key must match the one read in onCreate.
         */
        fun start(activity: Activity?, filePath: String) {
            if (activity == null) return
            val startIntent = Intent(activity, SharePreviewActivity::class.java)
            startIntent.putExtra("filePath", filePath)
            activity.startActivity(startIntent)
            activity.overridePendingTransition(0, 0)
        }
    }

    override fun onClick(v: View) {
        if (v.id == R.id.mImageView) {
            // While zoomed in, a tap does not dismiss the preview, so the user can keep panning.
            if (!mImageView.isZoomed())
                finish()
        }
    }
}
