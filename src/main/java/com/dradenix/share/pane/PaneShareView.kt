/*
 * Pane that lists the share channels available on the device in a single-row grid and starts a
 * third-party share when one is tapped. setupShareChannels must run first, because it stores the
 * event key, the callbacks and the source type in lateinit fields that the click handler,
 * reportClick and share read. A tap is throttled, logged as an analytics event and checked for
 * network. It is then handed to share, which builds a new MJThirdShareManager whose listener asks
 * the callbacks for channel params and tells them about success. applyShareOption passes a switch
 * value to the latest manager, if there is one.
 */
package com.dradenix.share.pane

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.TextView
import com.dradenix.share.MJThirdShareManager
import com.dradenix.share.R
import com.dradenix.share.StatusManager
import com.dradenix.share.entity.ShareChannelType
import com.dradenix.share.entity.ShareContentConfig
import com.dradenix.share.entity.ShareFromType
import com.dradenix.share.listener.ShareListenerImpl
import com.dradenix.share.view.SharePlatform
import com.dradenix.statistics.EVENT_TAG
import com.dradenix.statistics.EventManager
import com.dradenix.tool.DeviceTool
import com.dradenix.tool.ToastTool
import com.dradenix.tool.Utils
import com.dradenix.tool.log.MJLogger
import org.json.JSONObject

class PaneShareView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr : Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Root of the inflated layout; the empty-state text and the grid are looked up through it.
     */
    private val view: View
    private lateinit var mAdapter: PaneShareAdapter
    /**
     * Replaced on every share call and null until the first one, so applyShareOption does nothing
     * before any share.
     */
    private var shareManager: MJThirdShareManager? = null
    private lateinit var mChannelClickKey : EVENT_TAG
    private lateinit var mShareMutual : OnPaneShareMutual
    private lateinit var mFromType: ShareFromType

    init {
        view = LayoutInflater.from(context).inflate(R.layout.layout_pane_share, this, true)
    }

    /**
     * Logs the click under the stored event key and adds the JSON params only when the callbacks
     * supply them.
     */
    private fun reportClick(element: String, params: JSONObject?){
        if (params == null){
            EventManager.getInstance().logEventWithParams(mChannelClickKey, element)
        } else {
            EventManager.getInstance().logEventWithJson(mChannelClickKey, element, params)
        }
    }

    /**
     * Each call replaces shareManager with a new one bound to this activity. Its listener turns
     * the integer it receives into a string to fetch channel params from mShareMutual, and passes
     * success on to mShareMutual after the base handling.
     */
    fun share(activity: Activity, shareType: ShareChannelType, shareData: ShareContentConfig) {

        shareManager = MJThirdShareManager(activity, object : ShareListenerImpl() {
            override fun createResult(i: Int, type: ShareChannelType?): JSONObject? {
                return mShareMutual.getChannelParams(i.toString())
            }

            override fun onSuccess(type: ShareChannelType?) {
                super.onSuccess(type)
                mShareMutual.onShareSuccess()
            }
        })

        shareManager?.shareInternal(mFromType, shareType, shareData, true, true)

    }

    /**
     * Channels are checked in a fixed order: WeChat timeline, WeChat friend, then Weibo. With all
     * three available, the grid shows them in that order; with none, the empty text is shown and
     * the grid is hidden.
     */
    fun setupShareChannels(activity: Activity, data: ShareContentConfig, listener: OnPaneShareMutual,
                           channelClickKey: EVENT_TAG, shareFromType: ShareFromType) {
        val mStatus: StatusManager = StatusManager()
        val list = ArrayList<SharePlatform.ShareType>()
        this.mChannelClickKey = channelClickKey
        this.mShareMutual = listener
        this.mFromType = shareFromType
        if (mStatus.isShareChannelAvailable(ShareChannelType.WX_TIMELINE, activity)) {
            val item1 = SharePlatform.ShareType()
            item1.iconRes = R.drawable.share_wxgroup
            item1.label = DeviceTool.getString(R.string.weixin_friends_circle)
            item1.channelType = ShareChannelType.WX_TIMELINE
            list.add(item1)
        }
        if (mStatus.isShareChannelAvailable(ShareChannelType.WX_FRIEND, activity)) {
            val item0 = SharePlatform.ShareType()
            item0.iconRes = R.drawable.share_wxfriend
            item0.label = DeviceTool.getString(R.string.pane_wx)
            item0.channelType = ShareChannelType.WX_FRIEND
            list.add(item0)
        }
        if (mStatus.isShareChannelAvailable(ShareChannelType.WB, activity)) {
            val item3 = SharePlatform.ShareType()
            item3.iconRes = R.drawable.share_sina
            item3.label = DeviceTool.getString(R.string.pane_wb)
            item3.channelType = ShareChannelType.WB
            list.add(item3)
        }
        // numColumns equals the channel count, so every item fits in one row; for example, two
        // available channels give two columns.
        if (list.isEmpty()){
            view.findViewById<TextView>(R.id.share_empty)!!.visibility = View.VISIBLE
            findViewById<GridView>(R.id.mGridView)!!.visibility = View.GONE
        } else {
            view.findViewById<TextView>(R.id.share_empty)!!.visibility = View.GONE
            findViewById<GridView>(R.id.mGridView)!!.numColumns = list.size
        }

        // The adapter is created and set even when the list is empty; in that case the grid is
        // just hidden.
        mAdapter = PaneShareAdapter(list, object : OnClickListener {
            override fun onClick(v: View) {
                // Taps that come sooner than the 1000 ms interval checked by
                // Utils.isClickIntervalElapsed are ignored.
                if (!Utils.isClickIntervalElapsed(1000L)) {
                    return
                }

                // Reads back the position the adapter stored on the icon and uses it to pick the
                // channel from the same list the adapter shows.
                val idx = v.getTag(R.id.capture_type) as Int
                val shareType = list[idx]
                val params = mShareMutual.getShareParams()
                // The click is logged before the network check, so it is recorded even when
                // sharing is then refused offline.
                when(shareType.channelType){
                    ShareChannelType.WX_TIMELINE -> {
                        reportClick("pengyouquan", params)
                    }
                    ShareChannelType.WX_FRIEND -> {
                        reportClick("weixin", params)
                    }
                    ShareChannelType.WB -> {
                        reportClick("weibo", params)
                    }
                    ShareChannelType.QQ -> {
                        reportClick("QQ", params)
                    }
                    else -> MJLogger.logInfo("PaneShare", "no proper channel")
                }

                if (!DeviceTool.isNetworkAvailable()) {
                    ToastTool.showStringRes(R.string.network_exception)
                    return
                }
                // share runs before listener.onShareClick, so the callback fires after
                // shareInternal has been called on the new manager.
                share(activity, shareType.channelType, data)
                listener.onShareClick()
            }
        })
        var mGridView: GridView = view.findViewById<GridView>(R.id.mGridView)!!
        mGridView.adapter = mAdapter
    }

    /**
     * Reaches only the manager from the latest share call; before any share it has no effect.
     */
    fun applyShareOption(isSwitchOn: Boolean) {
        shareManager?.onDataPrepared(isSwitchOn)
    }



}
