/*
 * Base for the share pages: it holds the portrait and landscape content views that subclasses
 * fill, and the captured shareBitmap. Subclasses set shareBitmap in refreshShareImage, and opImage
 * then saves it twice, once to path and once to wXPath with a QR code resource added. It also
 * provides the alert/AQI line, the AQI colour background, and a click handler that opens the share
 * preview.
 */
package com.dradenix.mjweather.share

import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import com.dradenix.api.APIManager
import com.dradenix.base.MJFragment
import com.dradenix.mjweather.R
import com.dradenix.share.ShareImageManager
import com.dradenix.share.image.ShareImageControl
import com.dradenix.share.pane.ISharePreviewAPI
import com.dradenix.share.pane.SharePreviewActivity
import com.dradenix.share.pane.SharePreviewApi
import com.dradenix.tool.DeviceTool
import com.dradenix.tool.ToastTool
import com.dradenix.weatherprovider.data.Detail

abstract class ShareBaseFragment : MJFragment(), View.OnClickListener {
    protected var portraitContent: View? = null
    protected var landscapeContent: View? = null
    /**
     * True only after both saves succeed; after that, opImage returns without saving again.
     */
    protected var imageSaved: Boolean = false
    /**
     * Set by the subclass's refreshShareImage. opImage passes it on as it is, so the capture must
     * happen first.
     */
    protected var shareBitmap: Bitmap? = null

    abstract fun refreshShareImage()

    open fun opImage(path: String, wXPath: String) {
        // Both content views are null until a subclass's onCreateView sets them. The toast is
        // posted through the view, so nothing is shown if there is no view.
        if (portraitContent == null && landscapeContent == null) {
            view?.post { ToastTool.showStringRes(R.string.unknow_exception) }
            return
        }
        if (imageSaved) {
            return
        }
        var controlBuilder: ShareImageControl = ShareImageControl(
                shareBitmap, R.color.background,
                null,
                true,
                path)
        var wxControlBuilder: ShareImageControl = ShareImageControl(
                shareBitmap,
                R.color.background,
                null,
                true,
                wXPath)
        val commonSuccess = ShareImageManager.saveMainShareImage(controlBuilder)
        wxControlBuilder.setQrCodeRes(R.drawable.main_share_wechat_qr_dark)
        // `and` does not short-circuit, so the second save runs even if the first fails. If either
        // fails, imageSaved stays false and a later call saves both again.
        imageSaved = commonSuccess and ShareImageManager.saveMainShareImage(wxControlBuilder)
    }

    /**
     * Shows the first weather alert's name on the share picture, else the air quality; hidden
     * when the area has neither.
     */
    protected fun bindShareAlertView(view: TextView?, detail: Detail) {
        if (view == null) {
            return
        }
        val alerts = detail.mAlertList?.mAlert
        val text = if (alerts != null && alerts.isNotEmpty()) {
            alerts[0].mName
        } else if (detail.mAqi != null && !detail.mAqi.isEmpty() && detail.mAqi.mValue > 0) {
            "${detail.mAqi.mDescription} ${detail.mAqi.mValue}"
        } else {
            null
        }
        view.text = text
        // An empty alert name counts as absent. Example: no alerts, AQI description "Good" and
        // value 42 give "Good 42"; an AQI value of 0 hides the view.
        view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Rounded background in the colour of an air quality level (1 best ... 6 worst).
     */
    protected fun createAqiWarnDrawable(level: Int): GradientDrawable {
        // Any level outside 1..6, such as 0 or 7, uses aqi_main_other.
        val colorRes = when (level) {
            1 -> R.color.aqi_main_best
            2 -> R.color.aqi_main_good
            3 -> R.color.aqi_main_mild
            4 -> R.color.aqi_main_moderate
            5 -> R.color.aqi_main_severe
            6 -> R.color.aqi_main_bad
            else -> R.color.aqi_main_other
        }
        val drawable = GradientDrawable()
        drawable.setColor(DeviceTool.getColorById(colorRes))
        // Corners are rounded by 2 dp, converted to pixels.
        drawable.cornerRadius = DeviceTool.dpToPx(2f).toFloat()
        return drawable
    }

    /**
     * Wrapper that lets a null bitmap pass through an Observable, because RxJava 2 does not allow
     * null emissions.
     */
    class ShareImg(var image: Bitmap?)

    override fun onClick(v: View) {
        when (v.id) {
            // These ids come from com.dradenix.pad.R, not the app's own R.
            com.dradenix.pad.R.id.mImageView, com.dradenix.pad.R.id.mImageView_l ->
                    if (this is GraphShareFragment) {
                        // A graph page previews the file at GraphShareFragment's path instead of
                        // going through the registered API.
                        SharePreviewActivity.start(activity, GraphShareFragment.getPath())
                    } else {
                        // 预览分享图
                        APIManager.register(ISharePreviewAPI::class.java, SharePreviewApi(view))
                        // The preview API is registered with this fragment's view before the
                        // preview starts, and onDestroy unregisters it.
                        SharePreviewActivity.start(activity, "")
                    }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters on every destroy, whether or not a preview was opened.
        APIManager.unregister(ISharePreviewAPI::class.java)
    }

    companion object {
    }
}
