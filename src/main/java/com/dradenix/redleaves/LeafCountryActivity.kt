/*
 * Shows a paged list of leaf spots for one city and lets the user filter it by typing. The city id
 * and location flag come from the extras set by start, with 0 and true as defaults, and go to both
 * the adapter and the presenter before the first search. The presenter answers through Callback:
 * onDataReady appends a page, onSearchResult swaps in a temporary list, onSwitchList restores the
 * full list, and the status layout switches between its loading, content, empty, no-network and
 * error views. Retries and the scroll-to-end listener all call search with an empty string.
 */
package com.dradenix.redleaves

import android.widget.EditText
import android.widget.ImageView
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradenix.bus.Bus
import com.dradenix.redleaves.adapter.LeafSpotAdapter
import com.dradenix.redleaves.data.CountryData
import com.dradenix.redleaves.event.SubscribeEvent
import com.dradenix.redleaves.presenter.LeafCountryPresenter
import com.dradenix.tool.drawable.MJStateDrawable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LeafCountryActivity : LeafBaseActivity(), LeafCountryPresenter.Callback, TextWatcher {
    companion object {
        fun start(context: Context, cityId: Int, isLocation: Boolean) {
            val intent = Intent(context, LeafCountryActivity::class.java)
            intent.putExtra("city_id", cityId)
            intent.putExtra("is_location", isLocation)
            context.startActivity(intent)
        }
    }

    private var cityId: Int = 0
    private var isLocation: Boolean = false
    private lateinit var mPresenter: LeafCountryPresenter
    /**
     * Created lazily on first use, which happens in onCreate when the display options are set.
     */
    val mAdapter: LeafSpotAdapter by lazy { LeafSpotAdapter(this, 2) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leaf_country)
        Bus.getInstance().register(this)
        if (intent != null) {
            cityId = intent.getIntExtra("city_id", 0)
            // A missing flag defaults to true here, although the field itself starts as false.
            isLocation = intent.getBooleanExtra("is_location", true)
        }
        findViewById<ImageView>(R.id.mClearView)!!.setImageDrawable(MJStateDrawable(R.drawable.activity_upload_photo_search_clear))
        findViewById<ImageView>(R.id.mClearView)!!.setOnClickListener { findViewById<EditText>(R.id.mEditTextView)!!.setText("") }
        findViewById<EditText>(R.id.mEditTextView)!!.addTextChangedListener(this)
        mAdapter.setDisplayOptions(cityId, isLocation)
        findViewById<RecyclerView>(R.id.mRecyclerView)!!.adapter = mAdapter
        // load the next page once the last item is fully visible and scrolling has stopped
        findViewById<RecyclerView>(R.id.mRecyclerView)!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val position = layoutManager.findLastCompletelyVisibleItemPosition()
                // All three conditions must hold. For example, with 20 items the last fully
                // visible index must be 19, so 19 + 1 == 20 triggers a load, and only when the
                // adapter reports isLoadingMore and scrolling has stopped.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mAdapter.isLoadingMore && position + 1 == mAdapter.itemCount) {
                    mAdapter.setLoadState(1)
                    mPresenter.search("")
                }
            }
        })
        // Shows the loading view before the first search, and each callback below replaces it.
        findViewById<MJMultipleStatusLayout>(R.id.mStatusView)!!.showLoadingView()
        mPresenter = LeafCountryPresenter(this)
        mPresenter.setSearchParams(cityId, isLocation)
        mPresenter.search("")
    }

    override fun onDataEmpty() {
        findViewById<MJMultipleStatusLayout>(R.id.mStatusView)!!.showEmpty()
    }

    override fun onDataNoMore() {
        mAdapter.setNoMore()
    }

    override fun onDataReady(leafData: CountryData) {
        findViewById<MJMultipleStatusLayout>(R.id.mStatusView)!!.showContentView()
        mAdapter.appendCountrySpots(leafData)
    }

    override fun onDestroy() {
        super.onDestroy()
        Bus.getInstance().unregister(this)
    }

    override fun onNoNet() {
        findViewById<MJMultipleStatusLayout>(R.id.mStatusView)!!.showNoNetworkListener { mPresenter.search("") }
    }

    /**
     * The clear button is shown only while there is text, and the presenter gets the whole current
     * text after every edit.
     */
    override fun afterTextChanged(s: Editable?) {
        if (!TextUtils.isEmpty(s)) {
            findViewById<ImageView>(R.id.mClearView)!!.visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.mClearView)!!.visibility = View.GONE
        }
        mPresenter.onTextChanged(s.toString())
    }

    /**
     * Only afterTextChanged is used; these two are empty because TextWatcher requires them.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun onSearchEmpty() {
        findViewById<MJMultipleStatusLayout>(R.id.mStatusView)!!.showEmpty()
    }

    /**
     * Scrolls back to the top before the temporary results replace the visible list. spots must be
     * non-null here, or !! throws.
     */
    override fun onSearchResult(data: CountryData) {
        findViewById<MJMultipleStatusLayout>(R.id.mStatusView)!!.showContentView()
        findViewById<RecyclerView>(R.id.mRecyclerView)!!.scrollToPosition(0)
        val adapter = findViewById<RecyclerView>(R.id.mRecyclerView)!!.adapter as LeafSpotAdapter
        val list = data.spots!!
        adapter.showTemporarySpots(list)
    }

    override fun onServerError() {
        findViewById<MJMultipleStatusLayout>(R.id.mStatusView)!!.showErrorListener { mPresenter.search("") }
    }

    /**
     * Puts the full list back after a search, again starting from the top.
     */
    override fun onSwitchList() {
        findViewById<MJMultipleStatusLayout>(R.id.mStatusView)!!.showContentView()
        findViewById<RecyclerView>(R.id.mRecyclerView)!!.scrollToPosition(0)
        mAdapter.restoreSpots()
    }

    /**
     * Delivered on the main thread because it changes adapter state; it is received only between
     * the register call in onCreate and the unregister call in onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun subscribe(event: SubscribeEvent) {
        mAdapter.onSubscribeChanged(event)
    }
}
