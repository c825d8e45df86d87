/*
 * Builds a share card showing the current area's weather now and one upcoming day, with a portrait
 * pane and a landscape pane that hold the same data; only the pane matching the orientation is
 * visible. onCreateView picks the visible pane, and onActivityCreated fills both panes from
 * WeatherProvider, sizes the landscape image and loads a background image on an IO thread. The two
 * fallback flags are shared by the background download, a two-second timer and refreshShareImage:
 * whichever reaches a pane first sets its image and flag, and the later paths leave that pane
 * alone.
 */
package com.dradenix.mjweather.share

import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dradenix.areamanagement.MJAreaManager
import com.dradenix.base.WeatherDrawable
import com.dradenix.mjweather.R
import com.dradenix.share.ShareImageManager
import com.dradenix.tool.DateFormatTool
import com.dradenix.tool.DeviceTool
import com.dradenix.tool.log.MJLogger
import com.dradenix.weatherprovider.data.ForecastDayList
import com.dradenix.weatherprovider.provider.WeatherProvider
import com.squareup.picasso.Picasso
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.Date

class DaysShareFragment : ShareBaseFragment() {
    /**
     * Landscape image size in pixels, set in onActivityCreated only when an activity is attached;
     * otherwise both stay 0.
     */
    private var mImageHeight: Int = 0
    private var mImageWidth: Int = 0
    /**
     * Set once the portrait image is final (downloaded bitmap, default image or timeout default);
     * once set, it is never cleared in this class.
     */
    var portraitFallbackShown: Boolean = false
    /**
     * Landscape counterpart of portraitFallbackShown, for mImageView_l.
     */
    var landscapeFallbackShown: Boolean = false

    /**
     * Builds "prefix date weekday condition" for one forecast day; the prefix is added only when
     * the caller has matched the day to tomorrow in the area's time zone.
     */
    private fun formatForecastDay(day: ForecastDayList.ForecastDay, isTomorrow: Boolean): String {
        val prefix = if (isTomorrow) "明天 " else ""
        val date = DateFormat.format(DeviceTool.getString(R.string.share_date), day.mPredictDate)
        // The weekday index from getWeekdayOf selects an entry in day_week_format1, so that array
        // needs an entry for every index it can return.
        val week = DeviceTool.getStringArray(R.array.day_week_format1)[DateFormatTool.getWeekdayOf(day.mPredictDate)]
        // A day that keeps one condition shows it once; if day and night differ, both are passed
        // to to_format, for example day "Sunny" and night "Rain".
        val condition = if (day.mConditionDay == day.mConditionNight) {
            day.mConditionDay
        } else {
            DeviceTool.getStringFormatted(R.string.to_format, day.mConditionDay, day.mConditionNight)
        }
        return "$prefix$date $week $condition"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_days, container, false)
        portraitContent = view.findViewById(R.id.mShareContent)
        landscapeContent = view.findViewById(R.id.mShareContent_l)
        // Reads the orientation from the system Resources configuration rather than from this
        // fragment's own resources.
        val orientation = Resources.getSystem().configuration.orientation
        applyOrientation(orientation)
        return view
    }
    /**
     * Called by the base class on rotation; it only swaps which pane is visible, and both panes
     * keep their content.
     */
    override fun onOrientationChange(orientation: Int) {
        super.onOrientationChange(orientation)
        applyOrientation(orientation)
    }

    /**
     * Exactly one pane is visible afterwards; any value other than landscape, including undefined,
     * shows the portrait pane.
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

    /**
     * Portrait is checked first; if neither pane is visible, nothing happens. A pane that has not
     * settled yet has its pending Picasso request cancelled and gets the default image before the
     * capture, so the shared bitmap never shows an image that is still loading.
     */
    override fun refreshShareImage() {
        // Both branches of refreshShareImage follow one rule: once a pane's flag is set, that
        // pane's image is never replaced, so a late download, the two-second timer and this method
        // cannot overwrite one another. The bitmap is captured only when shareBitmap is null, so
        // the first orientation captured is the one that gets shared.
        if (portraitContent!!.visibility == View.VISIBLE) {
            if (!portraitFallbackShown) {
                MJLogger.debug("DaysShareFragment", "img not ready, use default")
                Picasso.with(context).cancelRequest(view!!.findViewById<ImageView>(R.id.mImageView)!!)
                (view!!.findViewById<ImageView>(R.id.mImageView)!!).setImageResource(R.drawable.share_default)
                portraitFallbackShown = true
            }
            if (shareBitmap == null) {
                shareBitmap = ShareImageManager.captureView(portraitContent, portraitContent!!.width, portraitContent!!.height, true)
            }
        } else if (landscapeContent!!.visibility == View.VISIBLE) {
            if (!landscapeFallbackShown) {
                MJLogger.debug("DaysShareFragment", "img not ready, use default")
                Picasso.with(context).cancelRequest(view!!.findViewById<ImageView>(R.id.mImageView_l)!!)
                (view!!.findViewById<ImageView>(R.id.mImageView_l)!!).setImageResource(R.drawable.share_default)
                landscapeFallbackShown = true
            }
            if (shareBitmap == null) {
                shareBitmap = ShareImageManager.captureView(landscapeContent, landscapeContent!!.width, landscapeContent!!.height, true)
            }
        }
    }

    /**
     * If there is no weather or no detail for the current area, this returns before any text,
     * image loading or click listener is set up, and the layout stays as inflated.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val area = MJAreaManager.getCurrentArea()
        val weather = WeatherProvider.getInstance().getWeather(area) ?: return
        val detail = weather.mDetail ?: return
        val activity = activity
        if (activity != null) {
            // 横屏图片高度：屏幕高度减去分享栏、导航栏和标题栏高度，宽度按 720:1280 比例计算
            mImageHeight = (DeviceTool.getPortraitWidth() - (activity as MainShareActivity).shareBarHeight - DeviceTool.getNavigationBarHeight() - DeviceTool.getActionBarHeight()).toInt()
            // Width keeps a 720:1280 ratio to the height: a height of 1000 gives 1000 / 1280 * 720
            // = 562.5, truncated to 562.
            mImageWidth = (mImageHeight.toFloat() / 1280 * 720).toInt()
            MJLogger.debug("jdoe", "$mImageHeight:$mImageWidth")
            view!!.findViewById<ImageView>(R.id.mImageView_l)!!.layoutParams.height = mImageHeight
            view!!.findViewById<ImageView>(R.id.mImageView_l)!!.layoutParams.width = mImageWidth
            view!!.findViewById<ImageView>(R.id.mImageView_l)!!.scaleType = ImageView.ScaleType.FIT_XY
            view!!.findViewById<RelativeLayout>(R.id.mContent_l)!!.layoutParams.height = mImageHeight
            view!!.findViewById<RelativeLayout>(R.id.mContent_l)!!.layoutParams.width = mImageWidth
        } else {
            // Without an activity the landscape image keeps its layout size and is only scaled to
            // fit inside it.
            view!!.findViewById<ImageView>(R.id.mImageView_l)!!.scaleType = ImageView.ScaleType.FIT_CENTER
        }
        val condition = detail.mCondition
        if (condition != null) {
            (view!!.findViewById<ImageView>(R.id.mTempIcon)!!).setImageResource(WeatherDrawable.drawableIdOf(condition.mIcon, detail.isDay()))
            (view!!.findViewById<TextView>(R.id.mTempView)!!).text = DeviceTool.getStringFormatted(R.string.run_unit_temp, condition.mTemperature)
            view!!.findViewById<ImageView>(R.id.mTempIcon_l)!!.setImageResource(WeatherDrawable.drawableIdOf(condition.mIcon, detail.isDay()))
            // Copies the text already set on the portrait view, so the portrait text must be set
            // first.
            view!!.findViewById<TextView>(R.id.mTempView_l)!!.text = view!!.findViewById<TextView>(R.id.mTempView)!!.text
            // The "today" prefix is added only when the update time falls on the current day in
            // the area's time zone; otherwise the date stands alone.
            val isToday = DateFormatTool.isSameDay(Date(condition.mUpdatetime), detail.timeZone)
            val format = if (isToday) "今天 " else ""
            val time = DateFormat.format(DeviceTool.getString(R.string.share_date), condition.mUpdatetime)
            val week = DeviceTool.getStringArray(R.array.day_week_format1)[DateFormatTool.getWeekdayOf(condition.mUpdatetime)]
            val realCondition = condition.mCondition
            (view!!.findViewById<TextView>(R.id.mOutLineView)!!).text = "$format$time $week $realCondition"
            view!!.findViewById<TextView>(R.id.mOutLineView_l)!!.text = "$format$time $week $realCondition"
        }
        bindShareAlertView(view!!.findViewById<TextView>(R.id.mAirView)!!, detail)
        bindShareAlertView(view!!.findViewById<TextView>(R.id.mAirView_l)!!, detail)
        if (getActivity() != null) {
            // White placeholders show while the background image loads.
            view!!.findViewById<ImageView>(R.id.mImageView)!!.setImageDrawable(ColorDrawable(Color.WHITE))
            view!!.findViewById<ImageView>(R.id.mImageView_l)!!.setImageDrawable(ColorDrawable(Color.WHITE))
            // 加载超时则兜底默认图
            view!!.findViewById<ImageView>(R.id.mImageView)!!.postDelayed({
                if (!portraitFallbackShown) {
                    MJLogger.debug("DaysShareFragment", "timeout use default")
                    portraitFallbackShown = true
                    if (view?.findViewById<ImageView>(R.id.mImageView) != null) {
                        Picasso.with(context).cancelRequest(view!!.findViewById<ImageView>(R.id.mImageView)!!)
                        (view!!.findViewById<ImageView>(R.id.mImageView)!!).setImageResource(R.drawable.share_default)
                    }
                }
            }, 2000)
            view!!.findViewById<ImageView>(R.id.mImageView_l)!!.postDelayed({
                if (!landscapeFallbackShown) {
                    MJLogger.debug("DaysShareFragment", "timeout use default")
                    landscapeFallbackShown = true
                    if (view?.findViewById<ImageView>(R.id.mImageView_l) != null) {
                        Picasso.with(context).cancelRequest(view!!.findViewById<ImageView>(R.id.mImageView_l)!!)
                        (view!!.findViewById<ImageView>(R.id.mImageView_l)!!).setImageResource(R.drawable.share_default)
                    }
                }
            }, 2000)
            // Emits exactly one ShareImg; a failed load is logged and leaves image null, and the
            // subscriber then shows the default image.
            Observable.create<ShareImg> { e ->
                val shareImg = ShareImg(null)
                try {
                    // mBackgroundDays is read on the IO thread, and getActivity() must still be a
                    // MainShareActivity at that time.
                    val requestCreator = Picasso.with(context).load((getActivity() as MainShareActivity).mBackgroundDays)
                    requestCreator.error(R.drawable.share_default)
                    shareImg.image = requestCreator.get()
                } catch (ex: Exception) {
                    MJLogger.e("DaysShareFragment", ex)
                }
                e.onNext(shareImg)
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<ShareImg> {
                override fun accept(shareImg: ShareImg) {
                    if (!portraitFallbackShown) {
                        portraitFallbackShown = true
                        if (view?.findViewById<ImageView>(R.id.mImageView) != null) {
                            if (shareImg.image != null) {
                                MJLogger.debug("DaysShareFragment", "onSuccess")
                                (view!!.findViewById<ImageView>(R.id.mImageView)!!).setImageBitmap(shareImg.image)
                            } else {
                                MJLogger.debug("DaysShareFragment", "onError")
                                (view!!.findViewById<ImageView>(R.id.mImageView)!!).setImageResource(R.drawable.share_default)
                            }
                        }
                    }
                    if (!landscapeFallbackShown) {
                        landscapeFallbackShown = true
                        if (view?.findViewById<ImageView>(R.id.mImageView_l) != null) {
                            if (shareImg.image != null) {
                                MJLogger.debug("DaysShareFragment", "onSuccess")
                                (view!!.findViewById<ImageView>(R.id.mImageView_l)!!).setImageBitmap(shareImg.image)
                            } else {
                                MJLogger.debug("DaysShareFragment", "onError")
                                (view!!.findViewById<ImageView>(R.id.mImageView_l)!!).setImageResource(R.drawable.share_default)
                            }
                        }
                    }
                }
            })
        }

        val forecastDayList = detail.mForecastDayList
        // The forecast row is filled only when the list has at least three entries; otherwise its
        // views keep their layout defaults.
        if (forecastDayList != null && forecastDayList.mForecastDay != null && forecastDayList.mForecastDay.size > 2) {
            // 优先取明天的预报，找不到时使用列表第二项
            var foreCast = detail.mForecastDayList.mForecastDay[1]
            var isTomorrow = false
            for (forecastDay in detail.mForecastDayList.mForecastDay) {
                if (DateFormatTool.isTomorrowInZone(Date(forecastDay.mPredictDate), detail.timeZone)) {
                    foreCast = forecastDay
                    isTomorrow = true
                    break
                }
            }
            (view!!.findViewById<TextView>(R.id.mOutLineView2)!!).text = formatForecastDay(foreCast, isTomorrow)
            view!!.findViewById<TextView>(R.id.mOutLineView2_l)!!.text = (view!!.findViewById<TextView>(R.id.mOutLineView2)!!).text
            // INVISIBLE rather than GONE, so the empty air-quality badge still takes its space and
            // the row layout does not shift.
            if (TextUtils.isEmpty(foreCast.mAqiBriefDescription)) {
                view!!.findViewById<TextView>(R.id.mAirView2)!!.visibility = View.INVISIBLE
                view!!.findViewById<TextView>(R.id.mAirView2_l)!!.visibility = View.INVISIBLE
            } else {
                (view!!.findViewById<TextView>(R.id.mAirView2)!!).text = DeviceTool.getStringFormatted(R.string.share_air_quality, foreCast.mAqiBriefDescription)
                view!!.findViewById<TextView>(R.id.mAirView2_l)!!.text = (view!!.findViewById<TextView>(R.id.mAirView2)!!).text
                // One drawable, built from the forecast AQI level, serves as the background of
                // both panes' badges.
                val bg = createAqiWarnDrawable(foreCast.mAqiLevel)
                DeviceTool.setBackgroundCompat(view!!.findViewById(R.id.mAirView2), bg)
                DeviceTool.setBackgroundCompat(view!!.findViewById(R.id.mAirView2_l), bg)
            }
            (view!!.findViewById<ImageView>(R.id.mTempIcon2)!!).setImageResource(WeatherDrawable.drawableIdOf(foreCast.mIconDay, detail.isDay()))
            view!!.findViewById<ImageView>(R.id.mTempIcon2_l)!!.setImageResource(WeatherDrawable.drawableIdOf(foreCast.mIconDay, detail.isDay()))
            (view!!.findViewById<TextView>(R.id.mTempView2)!!).text = DeviceTool.getStringFormatted(R.string.share_tomorrow_temp, foreCast.mTemperatureLow, foreCast.mTemperatureHigh)
            view!!.findViewById<TextView>(R.id.mTempView2_l)!!.text = (view!!.findViewById<TextView>(R.id.mTempView2)!!).text
        }
        // The fragment itself handles clicks on both images; these listeners are attached only
        // when weather data was found above.
        view!!.findViewById<ImageView>(R.id.mImageView)!!.setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.mImageView_l)!!.setOnClickListener(this)
    }

    /**
     * Only delegates. Pending timer callbacks are not removed here, which is why they check for a
     * null view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
