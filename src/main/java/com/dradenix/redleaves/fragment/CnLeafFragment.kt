/*
 * Shows leaf data for one area in a RecyclerView inside a multi-status layout, and lets the user
 * pick photos to post. The area is chosen once the activity is created and handed to
 * RedLeavesPresenter, which answers through the RedLeavesCallback methods below; these switch the
 * status layout between loading, content, empty, no-network and error views. City changes reported
 * by the adapter store the new area, reload it and update the host activity. The photo button
 * opens a picker whose result goes to EditLableActivity with the id and title from the last loaded
 * data. Views come from an id cache that is cleared when the view is destroyed.
 */
package com.dradenix.redleaves.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradenix.areamanagement.MJAreaManager
import com.dradenix.base.ISwitchFrontAndBack
import com.dradenix.bus.Bus
import com.dradenix.camera.PhotoActivity
import com.dradenix.camera.model.CropOptions
import com.dradenix.camera.model.GalleryOptions
import com.dradenix.common.area.AreaInfo
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout
import com.dradenix.newliveview.base.LiveViewPrefer
import com.dradenix.newliveview.camera.activity.EditLableActivity
import com.dradenix.redleaves.LeafTool
import com.dradenix.redleaves.R
import com.dradenix.redleaves.RedLeavesActivity
import com.dradenix.redleaves.adapter.CnLeafAdapter
import com.dradenix.redleaves.adapter.LeafStateHolder
import com.dradenix.redleaves.callback.RedLeavesCallback
import com.dradenix.redleaves.data.LeafData
import com.dradenix.redleaves.event.SubscribeEvent
import com.dradenix.redleaves.presenter.RedLeavesPresenter
import com.dradenix.redleaves.view.LeafTypeDecoration
import com.dradenix.statistics.EVENT_TAG
import com.dradenix.statistics.EventManager
import com.dradenix.tool.DeviceTool
import com.dradenix.weatherprovider.provider.WeatherProvider
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CnLeafFragment : LeafFragment(), RedLeavesCallback, View.OnClickListener, LeafStateHolder.OnCityChangeListener, ISwitchFrontAndBack {
    /**
     * Area and name last set by the adapter's city change; the retry listeners reload this same
     * area.
     */
    private var areaInfo: AreaInfo? = null
    private var areaName: String? = null
    /**
     * Guards the host activity's sub and share actions so they are set only on the first load
     * after creation, empty data or no network.
     */
    private var actionsSet = false
    private lateinit var mPresenter: RedLeavesPresenter
    /**
     * The inflated root view is itself the status layout, so the cast holds only while
     * fragment_cn_leaf keeps that root.
     */
    private val statusLayout by lazy { view as MJMultipleStatusLayout }
    /**
     * Overwritten with the loaded data's timestamp and title, then sent to EditLableActivity with
     * the chosen photos.
     */
    private var activityId: Long = 115
    private var activityName = ""
    private lateinit var mActivity: RedLeavesActivity

    private val leafAdapter by lazy { CnLeafAdapter(this, this) }

    private val mRecyclerView: RecyclerView
        get() = getCachedView(R.id.mRecyclerView) as RecyclerView
    private val mPhotoView: View?
        get() = getCachedView(R.id.mPhotoView)

    /**
     * Picks the area by priority: the "area_info" argument, then the location area, then the
     * current area. If the current area's weather detail has isSpot == 1, it is swapped for a new
     * AreaInfo built from the parent city id and name.
     */
    private fun resolveAreaInfo(arguments: Bundle?): AreaInfo {
        if (arguments != null) {
            val intentAreaInfo = arguments.getParcelable<AreaInfo>("area_info")
            if (intentAreaInfo != null) {
                return intentAreaInfo
            }
        }
        if (MJAreaManager.hasLocationArea()) {
            val locationAreaInfo = MJAreaManager.getLocationArea()
            if (locationAreaInfo != null) {
                return locationAreaInfo
            }
        }
        var currentAreaInfo = MJAreaManager.getCurrentArea()
        WeatherProvider.getInstance().getWeather(currentAreaInfo)?.let {
            if (it.mDetail != null && it.mDetail.isSpot == 1) {
                currentAreaInfo = AreaInfo()
                currentAreaInfo.cityId = it.mDetail.pCityId.toInt()
                currentAreaInfo.cityName = it.mDetail.pCityName
            }
        }
        return currentAreaInfo;
    }

    private fun  openPhotoPicker(){
        // A stored limit of 0 falls back to 3 photos; a stored 5 stays 5.
        val num: Int = LiveViewPrefer.getInstance().getPhotoSelectLimit()
        val galleryOptions = GalleryOptions.Builder()
                .single(false)
                .limit(if (num == 0) 3 else num)
                .useGallery(false)   //是否使用Gallery2 图库
                .build()
            val cropOptions = CropOptions.Builder()
                .aspectX(0)
                .aspectY(0)
                .outputX(0)
                .outputY(0)
                .build()
            // Request code 123 is the one onActivityResult matches to forward the selection.
            PhotoActivity.takePhoto(this@CnLeafFragment, DeviceTool.getString(R.string.please_select), galleryOptions, cropOptions, 123, null)

    }

    override fun onDataLoaded(leafData: LeafData) {
        // Presenter results can arrive after the fragment has left its activity, so they are
        // dropped then.
        if (!isAdded || isDetached || getActivity() == null) {
            return
        }
        statusLayout.showContentView()
        if (!actionsSet) {
            mActivity!!.setSubAction(leafData.tips)
            mActivity!!.setShareAction(leafData.address)
            actionsSet = true
        }
        leafAdapter.updateData(leafData, areaInfo, areaName)
        // The RecyclerView is set up only on the first load; adding the divider again on later
        // loads would stack one more decoration each time, so later loads only refresh the
        // adapter.
        if ((mRecyclerView.adapter) == null) {
            val divider: LeafTypeDecoration = LeafTypeDecoration(
                    DeviceTool.getDimension(R.dimen.leaf_type_divider).toInt(), true)
            mRecyclerView.addItemDecoration(divider)
            mRecyclerView.layoutManager = LinearLayoutManager(getContext(),
                    LinearLayoutManager.VERTICAL, false)
            mRecyclerView.adapter = leafAdapter
        } else {
            leafAdapter.refreshMap()
        }
        activityId = leafData.timestamp;
        activityName = leafData.title ?: "";
    }

    /**
     * Called by the adapter when a city is picked; the stored values are what later retries
     * reload.
     */
    override fun onCityChanged(areaInfo: AreaInfo, areaName: String) {
        if (!isAdded || isDetached || getActivity() == null) {
            return
        }
        this.areaInfo = areaInfo
        this.areaName = areaName
        mPresenter!!.loadData(areaInfo)
        mActivity!!.updateCity(areaInfo)
    }

    override fun onLoading() {
        statusLayout!!.showLoadingView()
    }

    override fun hideLoading() {
        statusLayout.showContentView()
    }

    /**
     * The order matters: the host activity is cast and kept before the presenter starts loading,
     * since the callbacks use mActivity, and the presenter is built before loadData is called on
     * it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Registering here lets subscribe receive SubscribeEvent; onDestroy unregisters.
        Bus.getInstance().register(this)
        mActivity = getActivity() as RedLeavesActivity
        areaInfo = resolveAreaInfo(arguments)
        mPresenter =  RedLeavesPresenter(this)
        mPresenter!!.loadData(areaInfo)
        mPhotoView!!.setOnClickListener(this)
        mActivity!!.setFronBackListener(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful pick sends the media list from "result_extra_data" on to EditLableActivity
        // as "extra_data", with the stored activity id and name.
        if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            var listMediaData = data?.getParcelableArrayListExtra<Parcelable?>("result_extra_data")
            var intent: Intent = Intent(getActivity(), EditLableActivity::class.java)
            intent.putParcelableArrayListExtra("extra_data", listMediaData as java.util.ArrayList<out Parcelable>?)
            intent.putExtra("extra_data_activity_id", activityId)
            intent.putExtra("extra_data_activity_name", activityName)
            startActivity(intent)
        } else if (requestCode == 3125){
            leafAdapter.pauseState()
        }
    }

    override fun onClick(v: View?) {
        if (v == null) {
            return;
        }
        when (v) {
            // mPhotoView comes from the cache, so it is the same instance the listener was set on
            // in onActivityCreated.
            mPhotoView -> {
                EventManager.getInstance().onEvent(EVENT_TAG.LEAF_PHOTOGRAPHY_BUTTON_CLICK)
                openPhotoPicker()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_cn_leaf, container, false)
    }

    override fun onDataEmpty() {
        if (!isAdded || isDetached || getActivity() == null) {
            return
        }
        mActivity!!.removeAllActions()
        actionsSet = false
        statusLayout!!.showEmpty()
    }

    override fun onDestroy() {
        super.onDestroy()
        Bus.getInstance().unregister(this)
        leafAdapter.refreshState()
    }

    override fun onNoNet() {
        mActivity!!.removeAllActions()
        actionsSet = false
        // Retrying reloads the stored areaInfo, so a city change made earlier is kept.
        statusLayout.showNetworkUnavailableListener(View.OnClickListener { v->mPresenter.loadData(areaInfo) })
    }

    override fun onResume() {
        super.onResume()
        // The presenter's resume work runs only when LeafTool.enabled is set.
        if (LeafTool.enabled) {
            mPresenter!!.onResume(getActivity())
        }
    }

    override fun onServerError() {
        statusLayout.showErrorListener(View.OnClickListener { v->mPresenter.loadData(areaInfo) })
    }

    /**
     * Runs on the main thread, so the adapter may touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun subscribe(event: SubscribeEvent?) {
        leafAdapter.onSubscribeChanged(event)
    }

    private var viewCache5: HashMap<Int, View?>? = null
    override fun clearCache() {
        viewCache5?.clear()
    }
    /**
     * Looks up each id once and keeps the result; a null lookup is stored as null and is retried
     * on the next call. The map holds views of the current view tree only, so it must be cleared
     * when that tree is destroyed.
     */
    fun getCachedView(id: Int): View? {
        var cacheView = viewCache5
        if (cacheView == null) {
            cacheView = HashMap<Int, View?>()
            viewCache5 = cacheView
        }
        var resultView = cacheView[id]
        if (resultView == null) {
            resultView = view?.findViewById<View?>(id)
            cacheView[id] = resultView
        }
        return resultView
    }

    override fun onForeToBackground() {

    }

    override fun onBackToForeground() {

    }

    override fun onDestroyView() {
        // The base onDestroyView already calls clearCache, which dispatches to this override.
        super<LeafFragment>.onDestroyView()
        clearCache()
    }
}
