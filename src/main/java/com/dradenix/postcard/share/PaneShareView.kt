/*
 * Shows a grid of the share channels available on the device and shares the given content through
 * the one the user taps. setupChannels has to run first, because it fills the lateinit event tag,
 * listener and source type that share reads. It also builds the channel list and attaches a
 * PaneShareAdapter whose click listener calls share and then OnShareClick.onShare. share builds a
 * new MJThirdShareManager on each call and keeps it, so setCancelable only reaches the manager of
 * the latest share and does nothing before the first one.
 */
package com.dradenix.postcard.share

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.TextView
import com.dradenix.postcard.R
import com.dradenix.share.MJThirdShareManager
import com.dradenix.share.StatusManager
import com.dradenix.share.entity.ShareChannelType
import com.dradenix.share.entity.ShareContentConfig
import com.dradenix.share.entity.ShareFromType
import com.dradenix.share.listener.ShareListenerImpl
import com.dradenix.share.view.SharePlatform
import com.dradenix.statistics.EVENT_TAG
import com.dradenix.statistics.EventManager
import com.dradenix.tool.DeviceTool
import com.dradenix.tool.Utils
import com.dradenix.tool.log.MJLogger
import org.json.JSONObject

class PaneShareView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Null until share runs, and replaced by a new instance on every share.
     */
    private var shareManager: MJThirdShareManager? = null
    private lateinit var shareClickListener: OnShareClick
    private val view = LayoutInflater.from(context).inflate(R.layout.layout_pane_share, this, true)
    private lateinit var shareFromType: ShareFromType
    private lateinit var keyTag: EVENT_TAG
    private lateinit var adapter: PaneShareAdapter
    /**
     * Created lazily by findCachedView; it maps view ids to views that have already been looked
     * up.
     */
    private var viewCache: HashMap<Int, View?>? = null
    fun share(activity: Activity, shareType: ShareChannelType, shareData: ShareContentConfig) {
        shareManager = MJThirdShareManager(activity, object : ShareListenerImpl() {
            override fun onSuccess(shareChannelType: ShareChannelType?) {
                super.onSuccess(shareChannelType)
            }

            fun getShareData(index: Int, type: ShareChannelType?): JSONObject? {
                return shareClickListener.getShareData(index.toString())
            }


        })
        // The content is prepared with the loading dialog shown, then shared.
        shareManager?.shareInternal(shareFromType, shareType, shareData, true, true)
        // 统计
        when (shareType) {
            // Each of the four channels logs its own value under keyTag; any other channel type is
            // only written to the log.
            ShareChannelType.QQ -> EventManager.getInstance().onEvent(keyTag, "3")
            ShareChannelType.WX_TIMELINE -> EventManager.getInstance().onEvent(keyTag, "2")
            ShareChannelType.WX_FRIEND -> EventManager.getInstance().onEvent(keyTag, "1")
            ShareChannelType.WB -> EventManager.getInstance().onEvent(keyTag, "4")
            else -> MJLogger.info("PaneShare", "no proper channel")
        }
    }

    /**
     * Channels are checked in a fixed order and each is added only when StatusManager reports it
     * available for this activity, so the grid follows this order.
     */
    fun setupChannels(activity: Activity, shareData: ShareContentConfig, listener: OnShareClick, keyTag: EVENT_TAG, shareFromType: ShareFromType) {
        val statusManager = StatusManager()
        val channels = ArrayList<SharePlatform.ShareType>()
        this.keyTag = keyTag
        this.shareClickListener = listener
        this.shareFromType = shareFromType
        if (statusManager.isShareChannelAvailable(ShareChannelType.WX_TIMELINE, activity)) {
            val item = SharePlatform.ShareType()
            item.iconRes = R.drawable.share_wxgroup
            item.label = DeviceTool.getString(R.string.weixin_friends_circle)
            item.channelType = ShareChannelType.WX_TIMELINE
            channels.add(item)
        }
        if (statusManager.isShareChannelAvailable(ShareChannelType.WX_FRIEND, activity)) {
            val item = SharePlatform.ShareType()
            item.iconRes = R.drawable.share_wxfriend
            item.label = "微信"
            item.channelType = ShareChannelType.WX_FRIEND
            channels.add(item)
        }
        if (statusManager.isShareChannelAvailable(ShareChannelType.QQ, activity)) {
            val item = SharePlatform.ShareType()
            item.iconRes = R.drawable.share_qq
            item.label = DeviceTool.getString(R.string.share_platform3)
            item.channelType = ShareChannelType.QQ
            channels.add(item)
        }
        if (statusManager.isShareChannelAvailable(ShareChannelType.WB, activity)) {
            val item = SharePlatform.ShareType()
            item.iconRes = R.drawable.share_sina
            item.label = "微博"
            item.channelType = ShareChannelType.WB
            channels.add(item)
        }
        // With no channels the empty message is shown and the grid is hidden, though an empty
        // adapter is still attached below.
        if (channels.isEmpty()) {
            val share_empty = view.findViewById<TextView>(R.id.share_empty)!!
            share_empty.visibility = View.VISIBLE
            val mGridView = findCachedView(R.id.mGridView) as GridView
            mGridView.setVisibility(View.GONE)
        } else {
            val share_empty = view.findViewById<TextView>(R.id.share_empty)!!
            share_empty.visibility = View.GONE
            val mGridView = findCachedView(R.id.mGridView) as GridView
            // One column per channel keeps all entries in a single row; for example, three
            // available channels give three columns.
            mGridView.numColumns = channels.size
        }
        adapter = PaneShareAdapter(channels, View.OnClickListener {
            // Taps that come before Utils.isClickIntervalElapsed(1000) reports the interval has
            // passed are dropped, so quick repeated taps start only one share.
            if (!Utils.isClickIntervalElapsed(1000)) {
                return@OnClickListener
            }
            // The adapter was given this same channels list, so the position tag read back here
            // indexes the tapped entry directly.
            val index = it.getTag(R.id.capture_type) as Int
            val shareType = channels[index]
            share(activity, shareType.channelType, shareData)
            listener.onShare()
        })
        val mGridView = view.findViewById<GridView>(R.id.mGridView) as GridView
        mGridView.adapter = adapter
    }

    fun setCancelable(cancelable: Boolean) {
        shareManager?.setCancelable(cancelable)
    }

    /**
     * Looks each id up once and reuses the result. A lookup that returns null is stored as null,
     * so it is repeated on the next call.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var cache = viewCache!![id]
        if (cache == null) {
            cache = findViewById<View>(id)
            viewCache!![id] = cache
        }
        return cache
    }
}
