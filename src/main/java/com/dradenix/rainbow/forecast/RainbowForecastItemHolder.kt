/*
 * Binds one rainbow forecast to a list row showing an area line and a direction-and-time line.
 * With showDot, the row also shows a dot coloured by the row index. The constructor caps the area
 * text width from screen-based limits computed once for the whole class. It subtracts the label's
 * natural width from that limit so the area text and the label fit on one line. bindData fills the
 * texts from string resources, using helpers that turn nulls, direction codes and yesterday flags
 * into display text.
 */
package com.dradenix.rainbow.forecast

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradenix.http.rainbow.RainbowForecast
import com.dradenix.rainbow.R
import com.dradenix.rainbow.view.RainbowDotView
import com.dradenix.tool.DateFormatTool
import com.dradenix.tool.DeviceTool

internal class RainbowForecastItemHolder(private val rootView: View, private val showDot: Boolean) : RecyclerView.ViewHolder(rootView) {
    private val dotView: RainbowDotView;
    private val contentView: TextView;
    
    companion object {
        // Maximum width of the area text, with and without the dot
        private val maxWidthWithDot:Float;
        private val maxWidthNoDot:Float;

        init {
            // Example: screen 1080, main_fore_side 40, fore_padding_side 20, area_dot_side 30 and
            // fore_dot 10 give 1080 − 80 − 40 − 30 − 10 = 920.
            maxWidthWithDot = DeviceTool.getScreenWidth() - DeviceTool.getDimension(R.dimen.main_fore_side) * 2 - DeviceTool.getDimension(R.dimen.fore_padding_side) * 2 - DeviceTool.getDimension(R.dimen.area_dot_side) - DeviceTool.getDimension(R.dimen.fore_dot);
            maxWidthNoDot = DeviceTool.getScreenWidth() - DeviceTool.getDimension(R.dimen.area_dot_side) * 2;
        }
    }

    init {
        dotView = rootView.findViewById<RainbowDotView>(R.id.rainbow_forecast_dot)!!;
        contentView = rootView.findViewById<TextView>(R.id.rainbow_forecast_content)!!;
        // Passing 0 for both specs measures the label as unspecified, so measuredWidth is its
        // natural width. The lines below subtract that width from the area limit.
        rootView.findViewById<TextView>(R.id.mLabelView)!!.measure(0, 0);
        if (!showDot) {
            dotView.visibility = View.GONE;
            rootView.findViewById<TextView>(R.id.mAreaView)!!.maxWidth =
                (maxWidthNoDot - rootView.findViewById<TextView>(R.id.mLabelView)!!.measuredWidth).toInt();
        } else {
            dotView.visibility = View.VISIBLE;
            rootView.findViewById<TextView>(R.id.mAreaView)!!.maxWidth =
                (maxWidthWithDot - rootView.findViewById<TextView>(R.id.mLabelView)!!.measuredWidth).toInt();
        }
    }

    /**
     * Takes the row index: 0 and 1 each get their own colour, and every later index shares a third
     * colour.
     */
    private fun getColorForLevel(level:Int):Int {
        return when (level) {
            0 -> Color.parseColor("#F15C50");
            1 -> Color.parseColor("#FFC225");
            else -> Color.parseColor("#46B7EA");
        }
    }

    private fun formatTime(forecast:RainbowForecast.Rainbow):String {
        val fcTime = DateFormatTool.formatTime(forecast.fcTime, "HH:mm");
        // A flag of 1 puts the yesterday text in front of the HH:mm time.
        if (forecast.isYesterday == 1) {
            return DeviceTool.getString(R.string.yesterday) + fcTime;
        }

        return fcTime;
    }

    private fun emptyIfNull(source:String?):String? {
        // Turns null into an empty string, so the format never prints the word null.
        return if (TextUtils.isEmpty(source)) "" else source;
    }

    private fun getDirectionText(direction:Int):String {
        // Only code 1 gives west. Code 0 and any unknown code give east.
        return when (direction) {
            0 -> DeviceTool.getString(R.string.rainbow_east);
            1 -> DeviceTool.getString(R.string.rainbow_west);
            else -> DeviceTool.getString(R.string.rainbow_east);
        }
    }

    fun bindData(data:RainbowForecast.Rainbow?, position:Int) {
        // A null item returns without touching the row, so a recycled view keeps its previous
        // texts.
        if (data == null) {
            return;
        }

        if (showDot) {
            dotView.setColor(getColorForLevel(position));
        }

        rootView.findViewById<TextView>(R.id.mAreaView)!!.text = DeviceTool.getStringFormatted(
            R.string.may_have_rainbow, emptyIfNull(data.province), emptyIfNull(data.cityName));
        contentView.text = DeviceTool.getStringFormatted(
            R.string.please_attention_rainbow, getDirectionText(data.direction), formatTime(data));
    }
}
