/*
 * Feeds a RecyclerView with rainbow forecasts as an optional title row followed by forecast rows.
 * With a title and no forecasts, it shows the title plus one empty-message row. withTitle decides
 * both whether the title row appears and whether rows are capped at three. setForecasts swaps the
 * list contents in place and refreshes everything. The title holder routes its enter-button clicks
 * back to this adapter, whose onClick records an event and opens the more-forecast screen. With a
 * title, every forecast row is shifted down by one position.
 */
package com.dradenix.rainbow.forecast

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.dradenix.http.rainbow.RainbowForecast.Rainbow
import com.dradenix.rainbow.R
import com.dradenix.rainbow.RainbowMoreForecastActivity
import com.dradenix.statistics.EVENT_TAG
import com.dradenix.statistics.EventManager
import java.util.ArrayList

class RainbowForecastAdapter(forecasts: MutableList<Rainbow>?, private val withTitle: Boolean) : RecyclerView.Adapter<ViewHolder>(), OnClickListener {
    private var forecasts: MutableList<Rainbow>? = null;
    private var noRainbow = true;

    init {
        // A null or empty list passed to the constructor leaves the field null. setForecasts
        // creates the list later.
        if (forecasts != null && !forecasts!!.isEmpty()) {
            this.forecasts = ArrayList(forecasts!!);
        }

        // Starts true, so the empty row shows the no-rainbow text until setForecasts says
        // otherwise.
        noRainbow = true;
    }

    /**
     * The empty state exists only with a title row. Without one, an empty list simply yields zero
     * rows.
     */
    private val isEmptyState: Boolean
        get() {
            if (withTitle) {
                return forecasts == null || forecasts!!.isEmpty();
            }

            return false;
        }

    override fun getItemCount(): Int {
        if (isEmptyState) {
            return 2;
        } else if (forecasts == null || forecasts!!.isEmpty()) {
            return 0;
        }

        val list = forecasts!!;
        // With a title row at most three forecasts are shown
        return if (withTitle) {
            if (list.size >= 3) 4 else list.size + 1
        } else {
            list.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (isEmptyState) {
            if (position == 0) {
                RAINBOW_FORECAST_TITLE
            } else {
                EMPTY_TYPE
            }
        } else if (withTitle && position == 0) {
            RAINBOW_FORECAST_TITLE;
        } else {
            RAINBOW_FORECAST_ITEM;
        }
    }

    /**
     * The existing list object is cleared and refilled rather than replaced. A null or empty input
     * leaves it empty, which puts a titled list into its two-row empty state.
     */
    fun setForecasts(forecasts:List<Rainbow>?, noRainbow:Boolean) {
        var list = this.forecasts;
        if (list == null) {
            list = ArrayList();
            this.forecasts = list;
        }

        this.noRainbow = noRainbow;
        list.clear();
        if (forecasts == null || forecasts.isEmpty()) {
            notifyDataSetChanged();
        } else {
            list.addAll(forecasts);
            notifyDataSetChanged();
        }
    }

    override fun onBindViewHolder(holder:ViewHolder, position:Int) {
        when (getItemViewType(position)) {
            RAINBOW_FORECAST_TITLE -> if (holder is RainbowForecastTitleHolder) {
                holder.updateEnterVisibility(forecasts);
            }
            EMPTY_TYPE -> {
                val emptyHolder = holder as ForecastEmptyHolder;
                emptyHolder.setEmptyMessage(noRainbow);
            }
            else -> {
                // Removes the title row from the count, so position 1 maps to forecast 0. Items
                // are also coloured by this index.
                var pos = position;
                if (withTitle) {
                    pos--;
                }

                // Skips binding when there is nothing to show or the index falls outside the list.
                if (forecasts == null || forecasts!!.isEmpty() || pos < 0 || pos >= forecasts!!.size) {
                    return;
                }

                if (holder is RainbowForecastItemHolder) {
                    holder.bindData(forecasts!!.get(pos), pos);
                }
            }
        }
    }

    override fun onClick(v:View?) {
        // Does nothing when there is no clicked view or no forecasts.
        if (v == null) {
            return;
        } else if (forecasts == null || forecasts!!.isEmpty()) {
            return;
        }

        val intent = Intent(v.context, RainbowMoreForecastActivity::class.java);
        val forecastIntent = ArrayList<Rainbow?>();
        for (forecast in forecasts!!) {
            if (forecast == null) {
                continue;
            }

            forecastIntent.add(forecast);
        }

        // Records the click event before starting the more-forecast activity.
        EventManager.getInstance().onEvent(EVENT_TAG.RAINBOW_24H_MORE_CLICK);
        v.context.startActivity(intent);
    }

    override fun onCreateViewHolder(parent:ViewGroup, viewType:Int):ViewHolder {
        return when (viewType) {
            RAINBOW_FORECAST_TITLE -> {
                val titleView =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_rainbow_forecast_title, parent, false);
                RainbowForecastTitleHolder(titleView, this);
            }
            EMPTY_TYPE -> {
                val emptyView = LayoutInflater.from(parent.context).inflate(R.layout.item_no_forecast, parent, false);
                ForecastEmptyHolder(emptyView);
            }
            else -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_rainbow_forecast, parent, false);
                // withTitle is passed on as the item's showDot, so the coloured dots appear only
                // in the titled list.
                RainbowForecastItemHolder(itemView, withTitle);
            }
        }
    }

    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder.
     */
    companion object {
        private const val RAINBOW_FORECAST_TITLE = 1;
        private const val RAINBOW_FORECAST_ITEM = 2;
        private const val EMPTY_TYPE = 3;
    }

}
