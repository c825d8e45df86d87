/*
 * Runs the rainbow home page: it shows a loading state, asks RainbowPresenter for data, and the
 * presenter answers through the IRainbowView callbacks. Those callbacks switch the status layout
 * and feed RainbowWaterfallAdapter, which is shown in a two-column staggered grid. Every resume
 * after the first asks the presenter to clear its cache, guarded by a flag that only onRefreshFore
 * resets. Praise events from the bus, received between onCreate and onDestroy, update the
 * adapter's pictures in place, while lifecycle and touch hooks log statistics.
 */
package com.dradenix.rainbow

import androidx.recyclerview.widget.RecyclerView
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.dradenix.bus.Bus
import com.dradenix.newliveview.base.view.WaterFallItemDecoration
import com.dradenix.newliveview.camera.activity.EditLableActivity
import com.dradenix.newliveview.category.PraiseEvent
import com.dradenix.rainbow.data.RainbowCombinedData
import com.dradenix.rainbow.data.RainbowForeData
import com.dradenix.rainbow.presenter.IRainbowView
import com.dradenix.rainbow.presenter.RainbowPresenter
import com.dradenix.rainbow.waterfall.RainbowWaterfallAdapter
import com.dradenix.router.annotation.Router
import com.dradenix.statistics.EVENT_TAG
import com.dradenix.statistics.EventManager
import com.dradenix.titlebar.MJTitleBar
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.max

/**
 * 看见彩虹首页
 */
@Router
class RainbowActivity : RainbowBaseActivity(), IRainbowView {

    companion object {
        const val TAG = "RainbowActivity"
    }

    /**
     * Built on first access and given this activity as its view, so presenter callbacks land in
     * the IRainbowView methods below.
     */
    private val presenterLazy = lazy { RainbowPresenter(this) }
    private val presenter: RainbowPresenter
        get() = presenterLazy.value
    /**
     * Created lazily; initView is its first user, registering the adapter's scrollListener before
     * any data arrives.
     */
    private val waterfallAdapterLazy = lazy { RainbowWaterfallAdapter(this) }
    private val waterfallAdapter: RainbowWaterfallAdapter
        get() = waterfallAdapterLazy.value
    /**
     * Created once and added to the title bar in onDataReady; a click routes to onShareClick.
     */
    private val shareActionLazy = lazy {
        object : MJTitleBar.ActionIcon(R.drawable.share_black) {
            override fun onClick(view: View?) {
                onShareClick()
            }
        }
    }
    private val shareAction: MJTitleBar.ActionIcon
        get() = shareActionLazy.value

    /**
     * True until the first onResume, which follows onCreate's own request, so that resume does not
     * also clear the cache.
     */
    private var skipNextResume = true
    /**
     * Set when a resume clears the presenter cache and reset only in onRefreshFore; while it is
     * true, later resumes skip the clear.
     */
    private var forecastLoading = false
    /**
     * Picture count from the latest data callback; onDestroy logs it only when above zero.
     */
    private var pictureNumber = 0
    /**
     * Gesture state for the touch listener: whether the first MOVE of the current gesture has been
     * seen, and its Y.
     */
    private var touchStarted = false
    private var touchStartY = 0f

    /**
     * Switches to content, adds the share icon, binds the data, then attaches adapter, decoration
     * and a vertical staggered grid of two spans; onStop's IntArray(2) relies on that span count.
     */
    override fun onDataReady(data: RainbowCombinedData) {
        findViewById<MJMultipleStatusLayout>(R.id.mStatusLayout)!!.showContentView()
        findViewById<MJTitleBar>(R.id.mRainbowTitle)!!.addAction(shareAction)
        pictureNumber = data.picCount
        waterfallAdapter.bindCombinedData(data)
        findViewById<RecyclerView>(R.id.mRecyclerView)!!.adapter = waterfallAdapter
        findViewById<RecyclerView>(R.id.mRecyclerView)!!.addItemDecoration(WaterFallItemDecoration())
        findViewById<RecyclerView>(R.id.mRecyclerView)!!.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        waterfallAdapter.setPresenter(presenter)
    }

    /**
     * Appends the next page; picCount replaces the stored count rather than adding to it.
     */
    override fun onMorePictureData(data: RainbowCombinedData) {
        pictureNumber = data.picCount
        waterfallAdapter.appendPictures(data.pictures, data.pageCursor, data.isMore)
    }

    /**
     * Closes the loading window opened in onResume so the next resume can clear the cache again; a
     * null forecast goes to the adapter as is.
     */
    override fun onRefreshFore(data: RainbowForeData?) {
        forecastLoading = false
        waterfallAdapter.setForecastData(data)
    }

    override fun onNoNet() {
        // Retry shows the loading view and requests with null, as onCreate does; onNoData retries
        // with an empty string instead.
        findViewById<MJMultipleStatusLayout>(R.id.mStatusLayout)!!.showNetworkUnavailableListener(View.OnClickListener {
            findViewById<MJMultipleStatusLayout>(R.id.mStatusLayout)!!.showLoadingView()
            presenter.requestData(null)
        })
    }

    override fun onNoData() {
        findViewById<MJMultipleStatusLayout>(R.id.mStatusLayout)!!.showErrorListener(View.OnClickListener {
            findViewById<MJMultipleStatusLayout>(R.id.mStatusLayout)!!.showLoadingView()
            presenter.requestData("")
        })
        // Removes title actions so the share icon added in onDataReady does not stay on the error
        // page.
        findViewById<MJTitleBar>(R.id.mRainbowTitle)!!.clearActions()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rainbow)
        // Registering here and unregistering in onDestroy bound the time in which
        // refreshPraiseEvent can be called.
        Bus.getInstance().register(this)
        initView()
        presenter.requestData(null)
    }


    @Suppress("OverridingDeprecatedMember", "DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For request 123 with RESULT_OK, the parcelable list under result_extra_data is forwarded
        // to EditLableActivity with extra_type 7; a null data intent forwards a null list. Request
        // 100 makes the adapter resume its pending praise whatever the result code.
        if (requestCode == 123) {
            if (resultCode == Activity.RESULT_OK) {
                val uriList = data?.getParcelableArrayListExtra<Parcelable>("result_extra_data")
                val intent = Intent(this, EditLableActivity::class.java)
                intent.putParcelableArrayListExtra("extra_data", uriList)
                intent.putExtra("extra_type", 7)
                startActivity(intent)
            }
        } else if (requestCode == 100) {
            waterfallAdapter.resumePendingPraise()
        }
    }

    override fun onStop() {
        super.onStop()
        // super.onStop has already logged the stay time from startTime; this logs the same elapsed
        // milliseconds under a second tag.
        EventManager.getInstance()
                .logEventWithParams(EVENT_TAG.RAINBOW_DETAIL_SHOW, (System.currentTimeMillis() - startTime).toString())
        val layoutManager = findViewById<RecyclerView>(R.id.mRecyclerView)!!.layoutManager
        // The layout manager is set only in onDataReady, so stopping before data arrives skips
        // this check.
        if (layoutManager != null) {
            val manager = layoutManager as StaggeredGridLayoutManager
            val positions = IntArray(2)
            manager.findLastVisibleItemPositions(positions)
            // Largest last visible position across both spans; for example [2, 5] gives 5, which
            // is at least 3 and logs the event.
            val lastPosition = max(positions[0], positions[1])
            if (lastPosition >= 3) {
                EventManager.getInstance()
                        .logEvent(EVENT_TAG.RAINBOW_MOSTBEAUTIFUL_SHOW)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Bus.getInstance().unregister(this)
        if (pictureNumber > 0) {
            EventManager.getInstance().logEventWithParams(EVENT_TAG.RAINBOW_MOSTBEAUTIFUL_PICTURE_NUMBER, pictureNumber.toString())
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initView() {
        findViewById<RecyclerView>(R.id.mRecyclerView)!!.addOnScrollListener(waterfallAdapter.scrollListener)
        // Records Y at the first MOVE of a gesture; on UP a smaller Y means the finger went up,
        // e.g. start 800 and end 500 gives -300, counted as one upward swipe.
        findViewById<RecyclerView>(R.id.mRecyclerView)!!.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_MOVE -> if (!touchStarted) {
                    touchStartY = event.y
                    touchStarted = true
                }
                MotionEvent.ACTION_UP -> {
                    touchStarted = false
                    if (event.y - touchStartY < 0) {
                        EventManager.getInstance().logEvent(EVENT_TAG.RAINBOW_DETAIL_UP_TIMES)
                    }
                }
                else -> {
                }
            }
            // Returning false leaves the event to RecyclerView, so scrolling still works.
            false
        }
        findViewById<MJMultipleStatusLayout>(R.id.mStatusLayout)!!.showLoadingView()
    }


    /**
     * Takes a View so it can serve as a click handler; the view is not read.
     */
    @Suppress("UNUSED_PARAMETER")
    fun onPhotoClick(view: View) {
        EventManager.getInstance().logEvent(EVENT_TAG.RAINBOW_PHOTO_CLICK)
        presenter.pickPhoto()
    }

    fun onShareClick() {
        EventManager.getInstance().logEvent(EVENT_TAG.RAINBOW_SHARE_BT_CLICK)
        presenter.shareRainbow()
    }

    override fun onResume() {
        super.onResume()
        // The first resume only clears the flag; later ones clear the cache unless a clear is
        // still waiting for onRefreshFore.
        if (skipNextResume) {
            skipNextResume = false
        } else if (!forecastLoading) {
            forecastLoading = true
            presenter.clearCache()
        }
    }

    /**
     * Runs on the main thread, so the in-place changes and notifyDataSetChanged happen on the UI
     * thread. Every non-null picture whose picture_id matches gains one praise and is marked
     * praised, then the whole list is redrawn; a null list does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshPraiseEvent(praiseEvent: PraiseEvent) {
        val pictures = waterfallAdapter.pictures
        if (pictures != null) {
            for (rainbowPic in pictures) {
                if (rainbowPic != null && rainbowPic.picture_id == praiseEvent.praiseId) {
                    rainbowPic.praise_num += 1
                    rainbowPic.is_praise = true
                }
            }
            waterfallAdapter.notifyDataSetChanged()
        }
    }

}
