/*
 * Shows leaf spots near one city, with the city id and location flag read from the extras set by
 * start. onCreate builds the adapter, attaches the adapter's own scroll listener, shows the
 * loading view and asks the presenter for page 1. The presenter answers through Callback:
 * onDataInner fills the inner spot list, while onOuterData and onNoOuterData feed the outer part.
 * requestOuter asks for page 2. Retries from the no-network and error views always reload page 1.
 */
package com.dradenix.redleaves

import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout
import androidx.recyclerview.widget.RecyclerView
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dradenix.bus.Bus
import com.dradenix.http.redleaves.entity.Spot
import com.dradenix.redleaves.adapter.LeafNearbyAdapter
import com.dradenix.redleaves.data.NearbyData
import com.dradenix.redleaves.event.SubscribeEvent
import com.dradenix.redleaves.presenter.LeafNearbyPresenter
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LeafNearbyActivity : LeafBaseActivity(), LeafNearbyPresenter.Callback {
    companion object {
        fun start(context: Context, cityId: Int, isLocation: Boolean) {
            val intent = Intent(context, LeafNearbyActivity::class.java)
            intent.putExtra("city_id", cityId)
            intent.putExtra("is_location", isLocation)
            context.startActivity(intent)
        }
    }

    private var cityId: Int = 0
    private var isLocation: Boolean = false
    private lateinit var mAdapter: LeafNearbyAdapter
    private lateinit var mPresenter: LeafNearbyPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leaf_nearby)
        Bus.getInstance().register(this)
        if (intent != null) {
            cityId = intent.getIntExtra("city_id", 0)
            // A missing flag defaults to true, although the field itself starts as false.
            isLocation = intent.getBooleanExtra("is_location", true)
        }
        mAdapter = LeafNearbyAdapter(this, cityId, isLocation)
        // The scroll listener comes from the adapter, so the adapter decides when to load more
        // while scrolling.
        findViewById<RecyclerView>(R.id.mRecyclerView)!!.addOnScrollListener(mAdapter.getScrollListener())
        findViewById<RecyclerView>(R.id.mRecyclerView)!!.adapter = mAdapter
        findViewById<MJMultipleStatusLayout>(R.id.mStatusView)!!.showLoadingView()
        mPresenter = LeafNearbyPresenter(this)
        mPresenter.setNearbyParams(cityId, isLocation)
        mPresenter.loadNearbyPage(1)
    }

    override fun onDataEmpty() {
        findViewById<MJMultipleStatusLayout>(R.id.mStatusView)!!.showEmpty()
    }

    override fun onDataInner(leafData: List<Spot>) {
        findViewById<MJMultipleStatusLayout>(R.id.mStatusView)!!.showContentView()
        mAdapter.setInnerSpots(leafData)
    }

    override fun onDestroy() {
        super.onDestroy()
        Bus.getInstance().unregister(this)
    }

    override fun onNoNet() {
        findViewById<MJMultipleStatusLayout>(R.id.mStatusView)!!.showNoNetworkListener { mPresenter.loadNearbyPage(1) }
    }

    override fun onNoOuterData() {
        mAdapter.setNoOuterData()
    }

    override fun onOuterData(spots: NearbyData) {
        // Leaves the loading view only if it is still showing; when inner data has already
        // switched to content, the outer data is just added to the adapter.
        if (findViewById<MJMultipleStatusLayout>(R.id.mStatusView)!!.isLoading()) {
            findViewById<MJMultipleStatusLayout>(R.id.mStatusView)!!.showContentView()
        }
        mAdapter.setOuterData(spots)
    }

    override fun onServerError() {
        findViewById<MJMultipleStatusLayout>(R.id.mStatusView)!!.showErrorListener { mPresenter.loadNearbyPage(1) }
    }

    /**
     * Public so code outside this activity can ask the presenter for page 2 of the nearby query.
     */
    fun requestOuter() {
        mPresenter.loadNearbyPage(2)
    }

    /**
     * Runs on the main thread between the register call in onCreate and the unregister call in
     * onDestroy, and passes the subscription change to the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun subscribe(event: SubscribeEvent) {
        mAdapter.onSubscribeChanged(event)
    }

    fun onDataMore(leafData: List<Spot>) {
    }
}
