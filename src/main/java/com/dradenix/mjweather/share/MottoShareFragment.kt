/*
 * Builds a share picture of the current area's weather, a multi-line motto and a background image,
 * in two parallel layouts (portrait and landscape) of which only one is shown at a time.
 * onCreateView inflates the layout and picks the visible one from the system configuration.
 * onActivityCreated fills both layouts from the current area's Detail, then starts a background
 * image load and a 2-second fallback timer for each image view. The flags portraitImageDefault and
 * landscapeImageDefault are shared by the timer, the load callback and refreshShareImage:
 * whichever sets a flag first decides that view's image, and the others then leave it alone.
 * refreshShareImage captures the visible layout into shareBitmap, which the base class's opImage
 * saves.
 */
package com.dradenix.mjweather.share

import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateFormat
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dradenix.areamanagement.MJAreaManager
import com.dradenix.base.WeatherDrawable
import com.dradenix.mjweather.R
import com.dradenix.share.ShareImageManager
import com.dradenix.tool.DeviceTool
import com.dradenix.tool.log.MJLogger
import com.dradenix.weatherprovider.data.Detail
import com.dradenix.weatherprovider.provider.WeatherProvider
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class MottoShareFragment : ShareBaseFragment() {
    /**
     * Landscape image size in pixels, computed in onActivityCreated; both stay 0 when there is no
     * activity.
     */
    private var shareWidth: Int = 0
    private var shareHeight: Int = 0
    /**
     * Kept so onDestroyView can stop the background load before its callback touches views that no
     * longer exist.
     */
    private var mLoadDisposable: Disposable? = null
    /**
     * Each view property looks its view up again on every access and throws if the fragment has no
     * view or the id is missing; the `_l` properties belong to the landscape layout.
     */
    private val mImageView: ImageView get() = view!!.findViewById(R.id.mImageView)!!
    private val mImageView_l: ImageView get() = view!!.findViewById(R.id.mImageView_l)!!
    private val mTempView: TextView get() = view!!.findViewById(R.id.mTempView)!!
    private val mTempUnitView: TextView get() = view!!.findViewById(R.id.mTempUnitView)!!
    private val mTempView_l: TextView get() = view!!.findViewById(R.id.mTempView_l)!!
    private val mTempUnitView_l: TextView get() = view!!.findViewById(R.id.mTempUnitView_l)!!
    private val mAreaView: TextView get() = view!!.findViewById(R.id.mAreaView)!!
    private val mAreaView_l: TextView get() = view!!.findViewById(R.id.mAreaView_l)!!
    private val mTempDescView: TextView get() = view!!.findViewById(R.id.mTempDescView)!!
    private val mTempDescView_l: TextView get() = view!!.findViewById(R.id.mTempDescView_l)!!
    private val mDateView: TextView get() = view!!.findViewById(R.id.mDateView)!!
    private val mDateView_l: TextView get() = view!!.findViewById(R.id.mDateView_l)!!
    private val mTempIcon: ImageView get() = view!!.findViewById(R.id.mTempIcon)!!
    private val mTempIcon_l: ImageView get() = view!!.findViewById(R.id.mTempIcon_l)!!
    private val mAirView: TextView get() = view!!.findViewById(R.id.mAirView)!!
    private val mAirView_l: TextView get() = view!!.findViewById(R.id.mAirView_l)!!
    private val mMottoLayout: LinearLayout get() = view!!.findViewById(R.id.mMottoLayout)!!
    private val mMottoLayout_l: LinearLayout get() = view!!.findViewById(R.id.mMottoLayout_l)!!

    /**
     * Shows the landscape layout for ORIENTATION_LANDSCAPE and the portrait layout for any other
     * value, hiding the other one. The safe calls make this a no-op if the content views were not
     * found.
     */
    private fun applyOrientation(orientation: Int) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            portraitContent?.visibility = View.GONE
            landscapeContent?.visibility = View.VISIBLE
        } else {
            portraitContent?.visibility = View.VISIBLE
            landscapeContent?.visibility = View.GONE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_motto, container, false)
        portraitContent = view.findViewById(R.id.mShareContent)
        landscapeContent = view.findViewById(R.id.mShareContent_l)
        // Orientation is read from Resources.getSystem(), which gives the system-wide
        // configuration rather than this activity's resources.
        val configuration: Configuration = Resources.getSystem().configuration
        applyOrientation(configuration.orientation)
        return view
    }

    /**
     * Keeps the visible layout in step with the orientation, so refreshShareImage captures the
     * matching one.
     */
    override fun onOrientationChange(orientation: Int) {
        super.onOrientationChange(orientation)
        applyOrientation(orientation)
    }

    override fun onDestroyView() {
        // Disposing ends the subscription; without it, a late result would reach the view getters,
        // and they throw when there is no view.
        mLoadDisposable?.dispose()
        mLoadDisposable = null
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // With no weather detail for the current area, nothing is bound: no image load, no
        // fallback timers, no motto and no click listeners.
        val detail: Detail = WeatherProvider.getInstance().getWeather(MJAreaManager.getCurrentArea())?.mDetail ?: return
        var tf: Typeface? = null
        if (activity != null) {
            val width: Int = DeviceTool.getPortraitWidth()
            // The portrait width is used as the available height, minus the share bar, navigation
            // bar and action bar. Example: 1080 − 150 − 120 − 150 = 660, then shareWidth = 660 /
            // 1280 × 720 = 371.25, truncated to 371.
            shareHeight = (width - (activity as MainShareActivity).shareBarHeight - DeviceTool.getNavigationBarHeight() - DeviceTool.getActionBarHeight()).toInt()
            // keep the landscape image at a 720:1280 aspect ratio
            shareWidth = (shareHeight.toFloat()/1280*720).toInt()
            MJLogger.d("xyz", "$shareHeight:$shareWidth")
            mImageView_l.layoutParams.height = shareHeight
            mImageView_l.layoutParams.width = shareWidth
            // FIT_XY stretches the image to fill the computed box exactly; without an activity no
            // box is computed, and FIT_CENTER is used instead.
            mImageView_l.scaleType = ImageView.ScaleType.FIT_XY
        } else {
            mImageView_l.scaleType = ImageView.ScaleType.FIT_CENTER
        }
        // A missing or unreadable font asset is only logged, and the temperature views keep their
        // default typeface.
        try {
            tf = Typeface.createFromAsset(context?.assets, "fonts/mjnumber.otf")
        } catch (ignored: RuntimeException) {
            MJLogger.e("MottoShareFragment", ignored)
        }
        if (tf != null) {
            mTempView.typeface = tf
            mTempUnitView.typeface = tf
            mTempView_l.typeface = tf
            mTempUnitView_l.typeface = tf
        }

        mAreaView.text = detail.cityBriefName
        mAreaView_l.text = detail.cityBriefName


        // When the condition is null, the temperature, description, date and icon views in both
        // layouts keep their layout defaults.
        val condition = detail.mCondition
        if (null != condition) {
            mTempView.text = condition.mTemperature.toString()
            mTempDescView.text = condition.mCondition
            // The share_date string is the pattern that DateFormat.format applies to the update
            // time.
            mDateView.text = DateFormat.format(getString(R.string.share_date), condition.mUpdatetime)
            mTempIcon.setImageResource(WeatherDrawable.drawableIdOf(condition.mIcon, detail.isDay()))

            mTempView_l.text = condition.mTemperature.toString()
            mTempDescView_l.text = condition.mCondition
            // Reuses the text already formatted for the portrait date, so both layouts show the
            // same string.
            mDateView_l.text = mDateView.text
            mTempIcon_l.setImageResource(WeatherDrawable.drawableIdOf(condition.mIcon, detail.isDay()))
        }
        // Each layout gets its own alert/AQI line, which is hidden when the area has neither.
        bindShareAlertView(mAirView, detail)

        bindShareAlertView(mAirView_l, detail)
        // The activity's mText replaces the default motto only when it is non-empty.
        var motto = DeviceTool.getString(R.string.share_default_text)
        if (activity != null && !TextUtils.isEmpty((activity as MainShareActivity).mText)) {
            motto = (activity as MainShareActivity).mText
        }
        if (activity != null) {
            // A white placeholder fills both image views until the loaded image or the fallback
            // arrives.
            mImageView.setImageDrawable(ColorDrawable(Color.WHITE))
            mImageView_l.setImageDrawable(ColorDrawable(Color.WHITE))
            // fall back to the default image if the background takes too long to load
            mImageView.postDelayed({
                // Runs after 2000 ms, but only if the load has not already decided this view and
                // the view still exists. Setting the flag makes the consumer below ignore a late
                // result, and cancelling the Picasso request stops any pending request for this
                // view.
                if (!portraitImageDefault && view != null) {
                    MJLogger.d("MottoShareFragment", "timeout use default")
                    portraitImageDefault = true
                    if (mImageView != null) {
                        Picasso.with(context).cancelRequest(mImageView)
                        mImageView.setImageResource(R.drawable.share_default)
                    }
                }
            }, 2000)
            mImageView_l.postDelayed({
                // Same timeout for the landscape view, with its own flag, so each view falls back
                // on its own.
                if (!landscapeImageDefault && view != null) {
                    MJLogger.d("MottoShareFragment", "timeout use default")
                    landscapeImageDefault = true
                    if (mImageView_l != null) {
                        Picasso.with(context).cancelRequest(mImageView_l)
                        mImageView_l.setImageResource(R.drawable.share_default)
                    }
                }
            }, 2000)

            // Picasso's blocking get() runs on the io scheduler. An exception is only logged, and
            // a ShareImg with a null image is still emitted, so the main-thread consumer always
            // gets one item and can use share_default as the fallback.
            mLoadDisposable = Observable.create(ObservableOnSubscribe<ShareImg> { emitter ->
                val img = ShareImg(null)
                try {
                    val creator: RequestCreator = Picasso.with(context).load((activity as MainShareActivity).mBackground)
                    creator.error(R.drawable.share_default)
                    img.image = creator.get()
                } catch (e: Exception) {
                    MJLogger.e("MottoShareFragment", e)
                }
                emitter.onNext(img)
            }).subscribeOn(Schedulers.io())
                   .observeOn(AndroidSchedulers.mainThread())
                   .subscribe(Consumer { img ->
                if (!portraitImageDefault) {
                    // Setting the flag before binding means a later timeout or refreshShareImage
                    // leaves this image in place.
                    portraitImageDefault = true
                    if (mImageView != null) {
                        if (img.image != null) {
                            MJLogger.d("MottoShareFragment", "onSuccess")
                            mImageView.setImageBitmap(img.image)
                        } else {
                            MJLogger.d("MottoShareFragment", "onError")
                            mImageView.setImageResource(R.drawable.share_default)
                        }
                    }
                }
                // The landscape view reuses the same loaded bitmap, unless the timer or
                // refreshShareImage has already decided it.
                if (!landscapeImageDefault) {
                    landscapeImageDefault = true
                    if (mImageView_l != null) {
                        if (img.image != null) {
                            MJLogger.d("MottoShareFragment", "onSuccess")
                            mImageView_l.setImageBitmap(img.image)
                        } else {
                            MJLogger.d("MottoShareFragment", "onError")
                            mImageView_l.setImageResource(R.drawable.share_default)
                        }
                    }
                }
            })
        }
        // Each newline-separated piece becomes its own TextView one em wide, so the text wraps
        // about one character per row into a narrow column. Example: "ab\ncd" gives two columns of
        // two rows each, added in order with an 8 dp left margin.
        val texts = motto.split("\n")
        for (position in texts.indices) {
            val textView = TextView(context)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            textView.setTextColor(Color.WHITE)
            textView.setEms(1)
            textView.text = texts[position]
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            params.leftMargin = DeviceTool.dpToPx(8f)
            textView.layoutParams = params
            mMottoLayout.addView(textView)

            // A separate TextView is built for the landscape layout because a view can have only
            // one parent.
            val textView_l = TextView(context)
            textView_l.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            textView_l.setTextColor(Color.WHITE)
            textView_l.setEms(1)
            textView_l.text = texts[position]
            val params_l = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            params_l.leftMargin = DeviceTool.dpToPx(8f)
            textView_l.layoutParams = params_l
            mMottoLayout_l.addView(textView_l)
        }

        // Taps on either image go to the base class onClick, which opens the share preview.
        mImageView.setOnClickListener(this)
        mImageView_l.setOnClickListener(this)
    }

    /**
     * Becomes true once the portrait image is decided, by the timer, the load result or
     * refreshShareImage; this class never resets it.
     */
    var portraitImageDefault: Boolean = false

    /**
     * Landscape counterpart of portraitImageDefault, with the same rules.
     */
    var landscapeImageDefault: Boolean = false

    /**
     * Only the visible layout is handled. If its image is still loading, share_default is set
     * first so the capture never shows the white placeholder. The capture is taken only while
     * shareBitmap is null, so the first capture is kept on later calls.
     */
    override fun refreshShareImage() {
        if (portraitContent!!.visibility == View.VISIBLE) {
            if (!portraitImageDefault) {
                MJLogger.d("MottoShareFragment", "img not ready, use default")
                Picasso.with(context).cancelRequest(mImageView)
                mImageView.setImageResource(R.drawable.share_default)
                portraitImageDefault = true
            }
            if (shareBitmap == null) {
                // The capture uses the content view's current laid-out width and height.
                shareBitmap = ShareImageManager.captureView(portraitContent, portraitContent!!.width, portraitContent!!.height, true)
            }
        } else if (landscapeContent!!.visibility == View.VISIBLE) {
            if (!landscapeImageDefault) {
                MJLogger.d("MottoShareFragment", "img not ready, use default")
                Picasso.with(context).cancelRequest(mImageView_l)
                mImageView_l.setImageResource(R.drawable.share_default)
                landscapeImageDefault = true
            }
            if (shareBitmap == null) {
                shareBitmap = ShareImageManager.captureView(landscapeContent, landscapeContent!!.width, landscapeContent!!.height, true)
            }
        }
    }

    companion object {

    }
}
