/*
 * White card that inflates a forecast layout holding a list, a label, titles and a banner image.
 * The first bindRainbowData creates the adapter from the combined data's rainbows. Later binds and
 * updateForecast pass a forecast list to that same adapter. Before the first bind no adapter
 * exists, so updateForecast does nothing.
 */
package com.dradenix.rainbow.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradenix.http.rainbow.RainbowForecast
import com.dradenix.rainbow.R
import com.dradenix.rainbow.data.RainbowCombinedData
import com.dradenix.rainbow.forecast.RainbowForecastAdapter
import com.dradenix.tool.ImageTool

class RainbowForecastView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {
    private lateinit var recyclerView: RecyclerView

    /**
     * Null until the first bindRainbowData.
     */
    private var adapter: RainbowForecastAdapter? = null

    init {
        setBackgroundColor(Color.WHITE)

        val view = LayoutInflater.from(context).inflate(R.layout.layout_rainbow_forecast, this, true)
        // The !! throws if the inflated layout lacks this id.
        recyclerView = view.findViewById<RecyclerView>(R.id.rainbow_forecast_recycler)!!
        recyclerView.run {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            addItemDecoration(RainbowForecastDecorator())
        }
    }

    fun updateForecast(forecast: List<RainbowForecast.Rainbow>?, isYesterday: Boolean) {
        adapter?.setForecasts(forecast, isYesterday)
    }

    fun bindRainbowData(isYesterday: Boolean, rainbowData: RainbowCombinedData, forecast: List<RainbowForecast.Rainbow>?) {
        if (adapter == null) {
            // The first bind builds from rainbowData.rainbows and ignores the forecast argument;
            // later binds pass forecast with true as the flag.
            adapter = RainbowForecastAdapter(rainbowData.rainbows, true)
            recyclerView.adapter = adapter
        } else {
            adapter?.setForecasts(forecast, true)
        }
        // The label shows only for yesterday's data, and null drafts leave both titles empty.
        findViewById<TextView>(R.id.mLabelView)!!.visibility = if (isYesterday) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.mTitleView)!!.text = rainbowData.drafts?.headTitle ?: ""
        findViewById<TextView>(R.id.mSubTitleView)!!.text = rainbowData.drafts?.subTitle ?: ""

        val images = rainbowData.images
        // A null or empty image list leaves the banner as it was.
        if (images != null && images.isNotEmpty()) {
            val imageView = findViewById<ImageView>(R.id.mBannerView)
            // The clock picks the banner. For example, a time ending in 1234 ms with 3 images
            // gives 1234 % 3 = 1, so the second image is used; repeated binds can show different
            // images.
            val index = (System.currentTimeMillis() % images.size).toInt()
            val imgUrl = images[index]
            ImageTool.loadUrlWithPlaceholder(imageView, imgUrl, R.drawable.zaker_ad_default_image)
        }
    }
}
