/*
 * Shows the full rainbow forecast in a vertical list. The activity observes the LiveData from
 * RainbowForeViewModel and asks the model for a forecast on create and on each retry. onChanged
 * turns each result into the content, empty or error state of the status layout.
 */
package com.dradenix.rainbow

import com.dradenix.titlebar.MJTitleBar
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradenix.rainbow.data.RainbowForeData
import com.dradenix.rainbow.data.RainbowForeViewModel
import com.dradenix.rainbow.forecast.RainbowForecastAdapter
import com.dradenix.rainbow.view.RainbowForecastMoreDecorator
import com.dradenix.tool.DeviceTool

class RainbowMoreForecastActivity : RainbowBaseActivity(), Observer<RainbowForeData> {

    /**
     * Resolved lazily through ViewModelProviders, scoped to this activity, on first use in
     * onCreate.
     */
    private val viewModelLazy = lazy {
        ViewModelProviders.of(this).get(RainbowForeViewModel::class.java)
    }

    private val viewModel: RainbowForeViewModel
        get() = viewModelLazy.value

    private var forecastAdapter: RainbowForecastAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rainbow_more_forecast)
        window.setBackgroundDrawableResource(R.drawable.white)
        initView()
        // Observing before the first request lets the reply reach onChanged; updates stop when
        // this activity's lifecycle ends.
        viewModel.getForeData().observe(this, this)
        // When offline, the network-unavailable view gets a retry that requests again; the loading
        // view and request below run whether or not the device is connected.
        if (!DeviceTool.isConnected()) {
            findViewById<MJMultipleStatusLayout>(R.id.mStatusView)!!.showNetworkUnavailableListener {
                viewModel.requestForecast()
            }
        }
        findViewById<MJMultipleStatusLayout>(R.id.mStatusView)!!.showLoadingView()
        viewModel.requestForecast()
    }

    /**
     * A null or unsuccessful result shows the error view with retry. The rainbowList check holds
     * only for a non-null, non-empty list; null or empty shows the empty view. Each non-empty
     * result builds a fresh adapter and adds one more decorator.
     */
    override fun onChanged(foreData: RainbowForeData?) {
        if (foreData != null && foreData.success) {
            if (foreData.rainbowList?.isEmpty() == false) {
                findViewById<MJMultipleStatusLayout>(R.id.mStatusView)!!.showContentView()
                forecastAdapter = RainbowForecastAdapter(foreData.rainbowList, false)
                findViewById<RecyclerView>(R.id.mForecastRecycler)!!.adapter = forecastAdapter
                findViewById<RecyclerView>(R.id.mForecastRecycler)!!.addItemDecoration(RainbowForecastMoreDecorator())
            } else {
                findViewById<MJMultipleStatusLayout>(R.id.mStatusView)!!.showEmpty()
            }
        } else {
            findViewById<MJMultipleStatusLayout>(R.id.mStatusView)!!.showErrorListener(View.OnClickListener {
                viewModel.requestForecast()
            })
        }
    }

    /**
     * Sets the title and a vertical linear layout manager once, before any data, so onChanged only
     * has to supply the adapter.
     */
    fun initView() {
        findViewById<MJTitleBar>(R.id.mForecastTitleBar)!!.setTitleText(R.string.more_forecast_rainbow_title)
        findViewById<RecyclerView>(R.id.mForecastRecycler)!!.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
    }
}
