/*
 * Builds a share screen for rainbow content and writes it to an image file only when the user asks
 * to share. onCreate lays out the motto text and image and builds the share configuration, then
 * hands it to the share panel. A share click renders the share content view to a PNG on an IO
 * thread, then tells the panel on the main thread to go ahead with that file. Tapping the image
 * registers a preview API bound to the share area view and opens the preview screen; onDestroy
 * removes that registration. The companion start method opens this screen, passing optional lists
 * and an order string as intent extras.
 */
package com.dradenix.rainbow

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.dradenix.api.APIManager
import com.dradenix.share.ShareImageManager
import com.dradenix.share.entity.ShareChannelType
import com.dradenix.share.entity.ShareContentConfig
import com.dradenix.share.entity.ShareContentType
import com.dradenix.share.entity.ShareFromType
import com.dradenix.share.image.ShareImageControl
import com.dradenix.share.pane.ISharePreviewAPI
import com.dradenix.share.pane.OnPaneShareMutual
import com.dradenix.share.pane.PaneShareView
import com.dradenix.share.pane.SharePreviewActivity
import com.dradenix.share.pane.SharePreviewApi
import com.dradenix.statistics.EVENT_TAG
import com.dradenix.tool.AppDelegate
import com.dradenix.tool.DeviceTool
import com.dradenix.tool.FileTool

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File

class RainbowShareActivity : RainbowBaseActivity(), View.OnClickListener {
    /**
     * Fixed target file "rainbow.png" under the "share" files subdirectory, resolved once per
     * instance from the application context. The same path goes into the share config and into
     * opImage, so the channel shares exactly the file this screen writes.
     */
    private val imagePath = FileTool.getFilesDirOrDefault(AppDelegate.getAppContext(), "share").absolutePath + File.separator + "rainbow.png"

    /**
     * Holds the result of the last save; once true, opImage returns at once and later share clicks
     * reuse the existing file. A failed save leaves it false, so the next click renders and saves
     * again.
     */
    private var imageSaved = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rainbow_share)
        findViewById<ImageView>(R.id.mImageView)!!.setOnClickListener(this)
        val shareConfig = buildShareConfig()
        findViewById<PaneShareView>(R.id.mShareView)!!.setupShareChannels(this, shareConfig, object  : OnPaneShareMutual() {
            @Override
            override fun onShareClick() {
                // The emitted empty string is only a completion signal: rendering and saving run
                // on Schedulers.io, and applyShareOption(true) runs on the main thread only after
                // opImage has returned.
                Observable.create(ObservableOnSubscribe<String> { emitter ->
                    opImage(imagePath)
                    emitter.onNext("")
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer { string -> findViewById<PaneShareView>(R.id.mShareView)!!.applyShareOption(true) })
            }
        }, EVENT_TAG.RAINBOW_SHARE_CLICK, ShareFromType.Rainbow);

    }

    private fun buildShareConfig() : ShareContentConfig {

        // The motto resource is split on newlines and each piece gets its own TextView. For
        // example "A\nB" adds two views, each with an 8dp left margin.
        val mottoStr = DeviceTool.getString(R.string.rainbow_share_content)
        val lines = mottoStr.split("\n")
        for (line in lines) {
            val textView = TextView(this)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            textView.setTextColor(Color.WHITE)
            // One em of width narrows each TextView, so its text wraps into a narrow strip instead
            // of a single wide row.
            textView.setEms(1)
            textView.text = line
            val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            layoutParams.leftMargin = DeviceTool.dpToPx(8f)
            textView.layoutParams = layoutParams
            findViewById<LinearLayout>(R.id.mMottoLayout)!!.addView(textView)
        }

        // The picture is set here so it is already in the share content layout when that layout is
        // captured later.
        findViewById<ImageView>(R.id.mImageView)!!.setImageResource(R.drawable.rainbow_share)

        // The title and the full, unsplit motto string form the text content; the local image path
        // may not exist yet because the file is written only on the first share click.
        val shareConfigBuilder = ShareContentConfig.Builder(DeviceTool.getString(R.string.rainbow_title), mottoStr)
        shareConfigBuilder.localImagePath(imagePath)
        // Only the WX_FRIEND channel is mapped, and it is mapped to picture content, which uses
        // the file at imagePath.
        shareConfigBuilder.putShareType(ShareChannelType.WX_FRIEND, ShareContentType.PIC)
        return shareConfigBuilder.build()
    }

    override fun onClick(v: View) {

        if (v.id == R.id.mImageView) {
            // The preview screen reaches the share area view through APIManager, so registration
            // has to happen before SharePreviewActivity starts; onDestroy undoes it.
            APIManager.register(ISharePreviewAPI::class.java, SharePreviewApi(findViewById(R.id.mShareAreaView)))
            SharePreviewActivity.start(this, "")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        APIManager.unregister(ISharePreviewAPI::class.java)
    }

    /**
     * Renders the share content layout into the image file, only until it has been saved once.
     */
    fun opImage(imagePath: String) {
        if (imageSaved) {
            return
        }
        // Uses the current laid-out width and height of mShareContent, so this must run after
        // layout; it is reached only from a share click on a screen that is already showing.
        val bitmap = ShareImageManager.loadBitmapFromView(findViewById(R.id.mShareContent), findViewById<RelativeLayout>(R.id.mShareContent)!!.getWidth(), findViewById<RelativeLayout>(R.id.mShareContent)!!.getHeight(), true)

        imageSaved = ShareImageManager.saveShareImage(this, ShareImageControl(bitmap, R.color.background, null, true, imagePath))

    }

    companion object {

        const val TAG = "RainbowShareActivity"

        fun start(
                context: Context, images: List<String>?, drafts: List<String>?
                , titles: List<String>?, order: String?
        ) {
            val intent = Intent(context, RainbowShareActivity::class.java)
            if (images != null) {
                // Each list that is not null becomes a String array extra under its own key; a
                // null argument leaves that extra absent rather than empty.
                intent.putExtra("images", images!!.toTypedArray())
            }
            if (drafts != null) {
                intent.putExtra("drafts", drafts!!.toTypedArray())
            }
            if (titles != null) {
                intent.putExtra("titles", titles!!.toTypedArray())
            }
            if (order != null) {
                intent.putExtra("order", order)
            }
            context.startActivity(intent)
        }
    }
}
