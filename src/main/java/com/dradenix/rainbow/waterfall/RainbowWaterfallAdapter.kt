/*
 * Feeds a RecyclerView laid out by a StaggeredGridLayoutManager with one full-width forecast
 * header, a two-column run of rainbow pictures and one full-width loading footer. The first page
 * arrives through bindCombinedData and later pages through appendPictures. Those pages are
 * requested by scrollListener, which passes the saved cursor to the presenter once scrolling stops
 * at the end of the list. Picture taps open a detail screen with the whole thumbnail list. Praise
 * taps either send a praise request or, when logged out, open login and remember the view and
 * picture so resumePendingPraise can finish the praise afterwards. loadState and hasMore are
 * shared by the paging logic and the footer binding.
 */
package com.dradenix.rainbow.waterfall

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.dradenix.account.data.AccountProvider
import com.dradenix.bus.Bus
import com.dradenix.credit.CreditTaskHelper
import com.dradenix.credit.CreditTaskType
import com.dradenix.http.rainbow.RainbowForecast
import com.dradenix.http.snsforum.ClickPraiseRequest
import com.dradenix.http.snsforum.entity.ClickPraiseResult
import com.dradenix.http.snsforum.entity.RainbowPicList
import com.dradenix.http.snsforum.entity.ThumbPictureItem
import com.dradenix.mjweather.ipc.view.WaterFallPraiseView
import com.dradenix.newliveview.base.utils.GlobalUtils
import com.dradenix.newliveview.category.PraiseEvent
import com.dradenix.newliveview.detail.PictureDetailActivity
import com.dradenix.prelollipop.ActivityTransitionLauncher
import com.dradenix.requestcore.MJBaseHttpCallback
import com.dradenix.requestcore.MJException
import com.dradenix.rainbow.R
import com.dradenix.rainbow.data.RainbowCombinedData
import com.dradenix.rainbow.data.RainbowForeData
import com.dradenix.rainbow.presenter.RainbowPresenter
import com.dradenix.rainbow.view.RainbowForecastView
import com.dradenix.statistics.EVENT_TAG
import com.dradenix.statistics.EventManager
import com.dradenix.tool.DeviceTool
import com.dradenix.tool.ToastTool
import com.dradenix.tool.Utils

class RainbowWaterfallAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {

    /**
     * Null until the first data arrives; each picture's adapter position is its index plus one
     * because of the header, so pictures[0] sits at position 1.
     */
    var pictures: MutableList<RainbowPicList.RainbowPic>? = null

    /**
     * Cursor for the next page, taken from the latest response; when it is null or empty, no
     * further page is requested.
     */
    private var pageCursor: String? = null

    private lateinit var mRainbowData: RainbowCombinedData

    private var presenter: RainbowPresenter? = null
    private var forecastView: RainbowForecastView? = null
    private var rainbows: List<RainbowForecast.Rainbow>? = null
    private var shares: List<RainbowForecast.Share>? = null
    private var praiseView: WaterFallPraiseView? = null
    /**
     * The last tapped praise view and its picture, kept so a praise interrupted by login can be
     * retried by resumePendingPraise.
     */
    private var praisedPic: RainbowPicList.RainbowPic? = null
    /**
     * One of the LOAD_ constants; LOAD_LOADING blocks repeat page requests until applyHasMore
     * resets it when the next page arrives.
     */
    private var loadState = LOAD_NORMAL
    private var hasMore = true
    // start the 2 column waterfall flow to calculate
    private val itemWidth: Int = DeviceTool.getPortraitWidth() / 2
    /**
     * Width left for an item's content after the margin and spacing; for example, a 1080 px
     * portrait width gives itemWidth 540, and a margin of 8 with spacing of 4 gives 528.
     */
    private val contentWidth: Int = itemWidth - GlobalUtils.waterfallItemMargin - GlobalUtils.waterfallItemSpacing
    private val textContentHeight: Float = DeviceTool.getDimension(R.dimen.waterfall_item_text_content_height)
    private val paddingBottom: Float = DeviceTool.getDimension(R.dimen.waterfall_item_padding_bottom)

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // After the roll stops, if the last position is visible, then judge that you have slipped to the bottom
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Reacts only for a staggered grid and only after setPresenter has been called.
                if (recyclerView.layoutManager != null && presenter != null && recyclerView.layoutManager is StaggeredGridLayoutManager) {
                    val staggeredGridLayoutManager = recyclerView.layoutManager as StaggeredGridLayoutManager
                    // One slot per column; findLastCompletelyVisibleItemPositions fills in each
                    // span's last fully visible position, and the larger of the two is the
                    // furthest point reached.
                    val arrayValue = IntArray(2)
                    staggeredGridLayoutManager.findLastCompletelyVisibleItemPositions(arrayValue)
                    val position = Math.max(arrayValue[0], arrayValue[1])
                    // With 20 pictures itemCount is 22, so the footer at position 21 must be fully
                    // visible; a request also needs more pages and no load already in progress.
                    if (position >= itemCount - 1 && hasMore && loadState != LOAD_LOADING) {
                        if (!TextUtils.isEmpty(pageCursor)) {
                            // Switching to loading before the request stops the next idle scroll
                            // event from sending a duplicate request.
                            setLoadState(LOAD_LOADING)
                            presenter!!.requestData(pageCursor!!)
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies id, path and size of each non-null picture into the list the detail screen pages
     * through; pictures must already be non-null.
     */
    private fun buildThumbList(): ArrayList<ThumbPictureItem> {
        val list = ArrayList<ThumbPictureItem>()
        for (detailPictureItem in pictures!!) {
            if (detailPictureItem == null) {
                continue
            }
            val item = ThumbPictureItem()
            item.id = detailPictureItem.picture_id
            item.url = detailPictureItem.path
            item.width = detailPictureItem.width
            item.height = detailPictureItem.height
            list.add(item)
        }
        return list
    }

    /**
     * Out-of-range positions are ignored; the list and target index go in the intent extras, and
     * the launcher animates from the tapped image using its url; the view's context must be an
     * Activity.
     */
    private fun openPictureDetail(view: View, targetPosition: Int, picList: ArrayList<ThumbPictureItem>) {
        if (targetPosition >= 0 && targetPosition < picList.size) {
            val intent = Intent(view.context, PictureDetailActivity::class.java)
            val bundle = Bundle(5)
            bundle.putParcelableArrayList("extra_data_thumb_picture_list", picList)
            bundle.putInt("extra_data_target_position", targetPosition)
            intent.putExtras(bundle)

            val curThumbPic = picList[targetPosition].url
            //PreLolipop
            val launcher = ActivityTransitionLauncher.from(view.context as Activity)
            launcher.setSourceView(view)
            launcher.setImageUrl(curThumbPic)
            launcher.setCaptureImage(true)
            launcher.start(intent)
        }

    }

    /**
     * Rebinds only the last row, the footer, so it shows the new state.
     */
    private fun setLoadState(loadState: Int) {
        this.loadState = loadState
        if (itemCount > 1) notifyItemChanged(itemCount - 1)
    }

    private fun applyHasMore(more: Boolean) {
        setLoadState(if (more) LOAD_NORMAL else LOAD_NO_MORE)
    }

    /**
     * The header and footer are always counted, so no pictures gives 2.
     */
    override fun getItemCount(): Int {
        return if (pictures != null) 2 + pictures!!.size else 2
    }

    /**
     * Position 0 is the header, the last position is the footer, and every position in between is
     * a picture.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return VIEW_TYPE_HEADER
        } else if (position == itemCount - 1) {
            return VIEW_TYPE_FOOTER
        } else {
            return VIEW_TYPE_ITEM
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        when (viewType) {
            VIEW_TYPE_HEADER -> {
                // Keeps the bound forecast view so setForecastData can update it later;
                // mRainbowData is lateinit, so bindCombinedData must run before the header binds.
                forecastView = (holder as RainbowHeaderHolder).view.findViewById(R.id.mForecastView)
                forecastView?.bindRainbowData(pictures != null && !pictures!!.isEmpty(), mRainbowData, rainbows)
            }
            // Subtracting one removes the header offset to get the picture index.
            VIEW_TYPE_ITEM -> (holder as RainbowWaterfallViewHolder).bind(pictures!![position - 1], position - 1)
            VIEW_TYPE_FOOTER -> {
                val footerHolder = holder as RainbowWaterfallFooterHolder
                // Two rows means no pictures, so the footer is hidden.
                if (itemCount == 2) {
                    footerHolder.view.visibility = View.GONE
                } else {
                    footerHolder.view.visibility = View.VISIBLE
                    // loading prompt is displayed
                    if (loadState == LOAD_NORMAL) {
                        // The normal state shows the pull-up text; every other state is passed to
                        // the FooterView as is.
                        footerHolder.footerView.updateStatusWithText(LOAD_NORMAL, R.string.pull_up_loading_more)
                    } else
                        footerHolder.footerView.updateStatus(loadState)
                }
            }
        }
    }

    override fun onClick(view: View?) {
        if (view == null) return
        if (view.id === com.dradenix.newliveview.R.id.root) {
            if (!Utils.isFastClick()) {
                return
            }
            var pics = buildThumbList()
            // The tapped row's tag is read as the picture index that the detail screen opens on.
            openPictureDetail(view.findViewById<View>(R.id.iv_waterfall_item_new)!!, view.tag as Int, pics)
        } else if (view.id === com.dradenix.newliveview.R.id.view_praise) {
            if (!Utils.isClickIntervalElapsed(300)) return
            if (!DeviceTool.isNetworkAvailable()) {
                ToastTool.showStringRes(R.string.no_net_work)
                return
            }
            // Saved before the login check so resumePendingPraise can reuse them after login.
            praiseView = view as WaterFallPraiseView
            val tag = view.getTag()
            praisedPic = tag as RainbowPicList.RainbowPic
            if (AccountProvider.getInstance().isLoggedIn()) {//had logged in
                // An already praised view only shows a tip and sends no request.
                if (praiseView!!.isPraised) {
                    praiseView!!.showAlreadyPraisedTip()
                    return
                }
                requestPraise(praiseView!!, praisedPic)
            } else
            // no login
            {
                // The login result returns to the hosting Activity under REQ_CODE_LOGIN.
                AccountProvider.getInstance().startLoginActivityForResult(praiseView!!.context as Activity, REQ_CODE_LOGIN)
                EventManager.getInstance().notifyEvent(EVENT_TAG.NEWLIVEVIEW_LOGIN_ENTRANCE_SHOW, "2")
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        when (viewType) {
            VIEW_TYPE_HEADER -> holder = RainbowHeaderHolder(inflater.inflate(R.layout.item_rainbow_header, parent, false))
            // Each item holder gets this adapter as its click listener plus the precomputed widths
            // and heights.
            VIEW_TYPE_ITEM -> holder = RainbowWaterfallViewHolder(inflater.inflate(R.layout.item_waterfall_new, parent, false), this, contentWidth, itemWidth, textContentHeight, paddingBottom)
            VIEW_TYPE_FOOTER -> {
                holder = RainbowWaterfallFooterHolder(inflater.inflate(R.layout.item_piclist_footer, parent, false))
            }
            else -> holder = RainbowWaterfallViewHolder(inflater.inflate(R.layout.item_waterfall_new, parent, false), this, contentWidth, itemWidth, textContentHeight, paddingBottom)
        }
        return holder
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        val params = holder.itemView.layoutParams
        // Header and footer span both columns, while pictures take one column each.
        if (params != null && params is StaggeredGridLayoutManager.LayoutParams) {
            params.isFullSpan = holder.itemViewType == VIEW_TYPE_HEADER || holder.itemViewType == VIEW_TYPE_FOOTER
        }
    }

    fun requestPraise(
        view: WaterFallPraiseView,
        pic: RainbowPicList.RainbowPic?
    ) {
        // Without a picture there is nothing to praise, so no request is sent.
        if (pic == null) return

        ClickPraiseRequest(pic.picture_id, 0L).execute(object : MJBaseHttpCallback<ClickPraiseResult>() {
            override fun onSuccess(result: ClickPraiseResult?) {
                if (result != null) {
                    if (result.OK()) {
                        // On an OK result the local count and flag are updated together with the
                        // view, a PraiseEvent is posted on the bus and the daily praise credit
                        // task is completed; otherwise the result's description is shown, or a
                        // fallback string when it is empty.
                        pic.praise_num++
                        view.setPraiseNum(pic.praise_num)
                        pic.is_praise = true
                        view.playPraiseAnimation()
                        Bus.getInstance().post(PraiseEvent(pic.picture_id))
                        CreditTaskHelper.completeTaskWithFlag(view.context, CreditTaskType.DAILY_PRAISE, null, false)
                    } else {
                        if (TextUtils.isEmpty(result.getDesc())) {
                            ToastTool.showStringRes(com.dradenix.newliveview.R.string.sns_id_null)
                        } else ToastTool.showMessage(result.getDesc())
                    }
                }
            }

            override fun onFailed(exception: MJException) {

            }
        })
    }

    /**
     * Checks the login again; if a praise view is remembered it retries the praise unless that
     * view is already praised, and it sends the login success event even when no praise is
     * pending.
     */
    fun resumePendingPraise() {
        if (AccountProvider.getInstance().isLoggedIn) {
            if (praiseView != null) {
                if (praiseView!!.isPraised) {
                    praiseView!!.showAlreadyPraisedTip()
                } else {
                    requestPraise(praiseView!!, praisedPic)
                }
            }
            EventManager.getInstance().notifyEvent(EVENT_TAG.NEWLIVEVIEW_LOGIN_ENTRANCE_SUCCESS, "2")
        }
    }

    /**
     * Stores the rainbow forecast and passes it to the header view if it is bound.
     */
    fun setForecastData(data: RainbowForeData?) {
        // Stored even when the header is not bound yet, so the next header bind uses the new list.
        rainbows = data?.rainbows
        if (forecastView != null) {
            forecastView!!.updateForecast(rainbows, data?.isSubscribe ?: false)
        }
    }

    /**
     * Appends a page of pictures and updates the paging cursor and footer state.
     */
    fun appendPictures(list: List<RainbowPicList.RainbowPic?>?, cursor: String?, isMore: Int?) {
        pageCursor = cursor
        // Only isMore == 1 means more pages; null or any other value ends paging and sets the
        // footer to no more.
        hasMore = isMore != null && 1 == isMore
        applyHasMore(hasMore)
        if (list != null && !list.isEmpty()) {
            // Adapter position of the first new row; with 10 existing pictures it is 11.
            var pStart = 1 + if (pictures == null) 0 else pictures!!.size
            var pCount = 0
            if (pictures == null) {
                pictures = ArrayList()
            }
            for (item in list) {
                if (item == null) continue
                pictures!!.add(item)
                // Counts only the non-null items actually added, so the inserted range matches the
                // list.
                pCount++
            }
            notifyItemRangeInserted(pStart, pCount)
        }
    }

    /**
     * Sets up the first page and the header data; mRainbowData must be set here before the header
     * is bound.
     */
    fun bindCombinedData(data: RainbowCombinedData) {
        this.mRainbowData = data
        val list = data.pictures
        if (list != null && !list.isEmpty()) {
            if (pictures == null) {
                pictures = ArrayList()
            }
            pictures!!.addAll(list)
        }
        pageCursor = data.pageCursor
        // Same rule as appendPictures: only 1 means more pages.
        hasMore = data.isMore != null && 1 == data.isMore
        applyHasMore(hasMore)
        rainbows = data.rainbows
        shares = data.shares
    }

    fun setPresenter(presenter: RainbowPresenter) {
        this.presenter = presenter
    }

    /**
     * LOAD_NORMAL is 3, the value the footer holder starts with.
     */
    companion object {
        private val VIEW_TYPE_ITEM = 10
        private val VIEW_TYPE_FOOTER = 11
        private val VIEW_TYPE_HEADER = 12
        private val LOAD_LOADING = 1
        private val LOAD_NORMAL = 3
        private val LOAD_NO_MORE = 4
        private val REQ_CODE_LOGIN = 100
    }
}
