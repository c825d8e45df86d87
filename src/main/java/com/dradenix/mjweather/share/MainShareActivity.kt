/*
 * Shows a pager of share cards and a share panel, and writes the selected card to an image file
 * before sharing it. onCreate checks for the config extra and requests share data, then stores a
 * randomly picked text and backgrounds. It calls initData with the page order from the response,
 * or with "0-1-2" if loading fails. initData builds the pages and connects the panel callbacks. On
 * a share click, the current page writes its images on the IO scheduler, and the panel applies the
 * share back on the main thread.
 */
package com.dradenix.mjweather.share

import android.content.Intent
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.dradenix.base.MJActivity
import com.dradenix.credit.CreditTaskHelper
import com.dradenix.credit.CreditTaskType
import com.dradenix.http.weather.entity.MainShare
import com.dradenix.mjweather.R
import com.dradenix.mjweather.TabWeatherFragment
import com.dradenix.share.entity.ShareContentConfig
import com.dradenix.share.entity.ShareFromType
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout
import com.dradenix.share.pane.OnPaneShareMutual
import com.dradenix.share.pane.PaneShareView
import com.dradenix.viewpagerindicator.CirclePageIndicator
import com.dradenix.statistics.EVENT_TAG
import com.dradenix.statistics.EventManager
import com.dradenix.tool.AppDelegate
import com.dradenix.tool.DeviceTool
import com.dradenix.tool.FileTool
import com.dradenix.tool.ToastTool
import com.dradenix.tool.log.MJLogger
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import org.json.JSONObject

class MainShareActivity : MJActivity() {
    /**
     * Index of the page being shared, set in onShareClick and read again inside the background
     * task.
     */
    private var curPosition = 0
    /**
     * Stays "empty" until onShareLoaded picks an image from a non-empty image list.
     */
    var mBackground = "empty"
    var mBackgroundDays = "empty"
    /**
     * Null unless the response has at least one draft.
     */
    var mText: String? = null
    /**
     * Zero until a share succeeds, then holds the panel's height.
     */
    var shareBarHeight = 0
    /**
     * Each lazy view is found on first access, so it must not be touched before setContentView in
     * onCreate.
     */
    private val mViewPager by lazy { findViewById<ViewPager>(R.id.mViewPager)!! }
    private val mIndicator by lazy { findViewById<CirclePageIndicator>(R.id.mIndicator)!! }
    private val mShareView by lazy { findViewById<PaneShareView>(R.id.mShareView)!! }
    private val mStatusLayout by lazy { findViewById<MJMultipleStatusLayout>(R.id.mStatusLayout)!! }

    /**
     * Splits the order, for example "2-0" gives a graph page followed by a motto page. An empty
     * string yields no pages.
     */
    fun initData(order: String) {
        val orders = order.split("-")

        val mShareViews = arrayListOf<ShareBaseFragment>()
        orders.forEach {
            // Tokens other than "0", "1" and "2" are dropped. A repeated token adds a second page
            // of the same kind.
            if (it == "0" || it == "1" || it == "2") {
                mShareViews.add(createFragment(it))
            }
        }
        mViewPager.adapter = SharePagerAdapter(supportFragmentManager, mShareViews)
        mIndicator.setViewPager(mViewPager)

        val config = intent.getSerializableExtra(KEY_CONFIG) as ShareContentConfig
        intent.getStringExtra(GRAPH_PATH)

        mShareView.setupShareChannels(this, config, object : OnPaneShareMutual() {
            override fun getChannelParams(pro1: String): JSONObject? {
                var jsonObject: JSONObject? = null
                try {
                    jsonObject = JSONObject()
                    jsonObject.put("property1", pro1)
                    // Reports the page as a 1-based number, so the first page is "1".
                    jsonObject.put("property2", (mViewPager.currentItem + 1).toString())
                } catch (e: Exception) {
                    MJLogger.e("PaneShareView", e)
                }

                return jsonObject
            }

            override fun getShareParams(): JSONObject? {
                var jsonObject: JSONObject? = null
                try {
                    jsonObject = JSONObject()
                    jsonObject.put("property1", (mViewPager.currentItem + 1).toString())
                } catch (e: Exception) {
                    MJLogger.e("PaneShareView", e)
                }

                return jsonObject
            }

            override fun onShareClick() {
                // Refreshes the current page's image on the main thread before the file writing
                // starts.
                curPosition = mViewPager.currentItem
                mShareViews[this@MainShareActivity.curPosition].refreshShareImage()

                Observable.create(ObservableOnSubscribe<String> { e ->
                    val fragment = mShareViews[this@MainShareActivity.curPosition]
                    // The page type picks the pair of fixed file paths that the config will share.
                    // The page then writes its images to those paths.
                    when (fragment) {
                        is MottoShareFragment -> {
                            config.setLocalImagePath(MOTTO_PATH)
                            config.setWXLocalImagePath(MOTTO_WX_PATH)
                            fragment.opImage(MOTTO_PATH, MOTTO_WX_PATH)
                        }
                        is DaysShareFragment -> {
                            config.setLocalImagePath(DAYS_PATH)
                            config.setWXLocalImagePath(DAYS_WX_PATH)
                            fragment.opImage(DAYS_PATH, DAYS_WX_PATH)
                        }
                        is GraphShareFragment -> {
                            config.setLocalImagePath(GRAPH_PATH)
                            config.setWXLocalImagePath(GRAPH_WX_PATH)
                            // Passes an empty first path, while the config's local path still
                            // points to GRAPH_PATH.
                            fragment.opImage("", GRAPH_WX_PATH)
                        }
                    }
                    // Emits once, so the panel's applyShareOption runs on the main thread after
                    // the files are written.
                    e.onNext("")
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe { s -> mShareView.applyShareOption(true) }
            }

            override fun onShareSuccess() {
                shareBarHeight = mShareView.height
                // Any view the credit helper produces is added on top of this activity's window
                // content.
                CreditTaskHelper.completeTask(this@MainShareActivity, CreditTaskType.SHARE_WEATHER,
                        ToastTool.AddViewListener { view, param -> window.addContentView(view, param) })
            }

        }, EVENT_TAG.WEATHER_INDIVIDUATION_SHARE_CLICK, ShareFromType.WeatherMainAct)
    }

    /**
     * The else branch maps any other token to a graph page, but initData only passes "0", "1" or
     * "2".
     */
    private fun createFragment(order: String): ShareBaseFragment {
        return when (order) {
            "0" -> MottoShareFragment()
            "1" -> DaysShareFragment()
            "2" -> GraphShareFragment()
            else -> GraphShareFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_share)
        EventManager.getInstance().onEvent(EVENT_TAG.WEATHER_INDIVIDUATION_SHARE_SHOW)

        mStatusLayout.showLoadingView()

        // Keeps two pages on each side alive, so with at most three page kinds all fragments stay
        // created.
        mViewPager.offscreenPageLimit = 2

        // Without a config the activity shows a toast and returns. The loading view stays up, and
        // initData never runs.
        if (intent?.getSerializableExtra(KEY_CONFIG) == null) {
            ToastTool.showMessage(DeviceTool.getString(R.string.share_content_error))
            return
        }

        SharePresenter(object : SharePresenter.Callback {
            override fun onShareLoaded(resp: MainShare) {
                mStatusLayout.showContent()
                if (resp.drafts != null && resp.drafts.size != 0) {
                    // Picks a draft by clock modulo count. For example, 3 drafts at a time ending
                    // in 1234 gives 1234 % 3 = 1, the second draft.
                    mText = resp.drafts[(System.currentTimeMillis() % resp.drafts.size).toInt()]
                }

                if (resp.images != null && resp.images.size != 0) {
                    val size = resp.images.size
                    val temp = (System.currentTimeMillis() % size).toInt()
                    mBackground = resp.images[temp]
                    // With more than one image, the chosen image is removed from the response list
                    // first, so the days background differs from mBackground. For example, from 4
                    // images with index 2 removed, the pick is made among the remaining 3.
                    mBackgroundDays = if (size == 1) mBackground else {
                        resp.images.removeAt(temp)
                        resp.images[(System.currentTimeMillis() % resp.images.size).toInt()]
                    }
                }

                initData(resp.order)
            }

            override fun onShareFailed() {
                mStatusLayout.showContent()
                initData("0-1-2")
            }
        }).loadShareData()
    }

    companion object {
        /**
         * Starts this activity for a result from the weather fragment, putting the config under
         * KEY_CONFIG along with the image path.
         */
        fun launch(context: TabWeatherFragment, data: ShareContentConfig, requestCode: Int, mShareImgPath: String) {
            context.startActivityForResult(Intent(context.context, MainShareActivity::class.java).apply {
                this.putExtra(KEY_CONFIG, data)
                putExtra(GRAPH_PATH, mShareImgPath)
            }, requestCode)
        }

        /**
         * onCreate checks this extra before loading, and initData casts it to ShareContentConfig.
         */
        const val KEY_CONFIG = "share_config"

        /**保存口令分享图*/
        var MOTTO_PATH =
                FileTool.getFilesDirOrDefault(AppDelegate.getAppContext(), "share").absolutePath +
                        File.separator + "share_motto.png"

        /**保存口令微信分享图*/
        var MOTTO_WX_PATH =
                FileTool.getFilesDirOrDefault(AppDelegate.getAppContext(), "share").absolutePath +
                        File.separator + "share_wx_motto.png"

        /**保存多日分享图*/
        var DAYS_PATH =
                FileTool.getFilesDirOrDefault(AppDelegate.getAppContext(), "share").absolutePath +
                        File.separator + "share_days.png"
        /**保存多日微信分享图*/
        var DAYS_WX_PATH =
                FileTool.getFilesDirOrDefault(AppDelegate.getAppContext(), "share").absolutePath +
                        File.separator + "share_wx_days.png"


        /**
         * Every file path sits in the "share" directory returned by FileTool.getFilesDirOrDefault.
         * The directory is resolved once, when the companion is initialised.
         */
        var GRAPH_WX_PATH =
                FileTool.getFilesDirOrDefault(AppDelegate.getAppContext(), "share").absolutePath +
                        File.separator + "graph_wx.png"

        /**
         * Set as the config's local path for graph pages, and also used as the extra name under
         * which launch stores its image path.
         */
        var GRAPH_PATH =
                FileTool.getFilesDirOrDefault(AppDelegate.getAppContext(), "share").absolutePath +
                        File.separator + "graph_path.png"
    }
}
