/*
 * Sets up the header row of the forecast list at a fixed height. Its enter button sends clicks to
 * the listener passed in, which is the adapter. The button is shown only when there are more
 * forecasts than the three rows the adapter lists.
 */
package com.dradenix.rainbow.forecast

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradenix.http.rainbow.RainbowForecast
import com.dradenix.rainbow.R
import com.dradenix.tool.DeviceTool
import com.dradenix.tool.drawable.MJStateDrawable

internal class RainbowForecastTitleHolder(private val rootView: View, private val clickListener:View.OnClickListener) : RecyclerView.ViewHolder(rootView) {
    private val enterLayout:LinearLayout;
    private val enterIcon:ImageView;

    init {
        val iconView:ImageView = rootView.findViewById<ImageView>(R.id.rainbow_forecast_title_icon)!!;
        val descView:TextView = rootView.findViewById<TextView>(R.id.rainbow_forecast_title_desc)!!;
        enterLayout = rootView.findViewById<LinearLayout>(R.id.rainbow_forecast_title_enter)!!;
        enterIcon = rootView.findViewById<ImageView>(R.id.rainbow_forecast_title_enter_icon)!!;
        enterLayout.setOnClickListener(clickListener);
        enterIcon.setImageDrawable(MJStateDrawable(R.drawable.rainbow_more_forecast_enter, 0));
        // Replaces the inflated layout params with full width and a fixed height taken from the
        // title-height dimension.
        rootView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, DeviceTool.getDimension(R.dimen.rainbow_forecast_title_height).toInt());
    }

    fun updateEnterVisibility(forecasts:List<RainbowForecast.Rainbow>?) {
        // INVISIBLE keeps the button's space in the row. With three or fewer forecasts, every
        // forecast is already shown, so the button is hidden.
        if (forecasts == null || forecasts.isEmpty() || forecasts.size <= 3) {
            enterLayout.visibility = View.INVISIBLE;
        } else {
            enterLayout.visibility = View.VISIBLE;
        }
    }

}
