/*
 * Runs one RecyclerView row that shows a city's red-leaf status: the area name, a best-viewing
 * period and a level indicator, plus a city-change button, a tip icon and an open-membership link.
 * bindData caches the city map and the result's cityinfo, then draws either an error state (level
 * -1) or the period text and level. The period itself is visible only to logged-in VIP users, as
 * decided in updatePeriodVisibility. The holder registers itself on the Bus in init, so
 * onVipLoginEvent redraws from the cached cityinfo after a VIP login; unregister must be called to
 * detach it. A city picked through CitysPresenter comes back through changeCity and is forwarded
 * as an AreaInfo to OnCityChangeListener.
 */
package com.dradenix.redleaves.adapter

import android.graphics.Rect
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.dradenix.account.data.event.VipUserLoginEvent
import com.dradenix.areamanagement.db.LocalCityDBHelper
import com.dradenix.bus.Bus
import com.dradenix.common.area.AreaInfo
import com.dradenix.http.redleaves.entity.LeafResult
import com.dradenix.http.sunstroke.bean.SunstrokeCitysBean
import com.dradenix.member.MojiVipManage
import com.dradenix.novice.guide.GuideShowManager
import com.dradenix.preferences.ProcessPrefer
import com.dradenix.redleaves.R
import com.dradenix.redleaves.presenter.CitysPresenter
import com.dradenix.redleaves.view.RedLeavesStatusView
import com.dradenix.statistics.EVENT_TAG
import com.dradenix.statistics.EventManager
import com.dradenix.tool.DeviceTool
import com.dradenix.tool.drawable.MJStateDrawable
import com.dradenix.weatherprovider.provider.WeatherProvider

import java.util.LinkedHashMap

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 状态 holder
 */
class LeafStateHolder(view: View?, private val mFragment: Fragment, private val mCityChangeListener: OnCityChangeListener) : RecyclerView.ViewHolder(view!!), View.OnClickListener, CitysPresenter.MainCallback {
    /**
     * The presenter gets this holder as its MainCallback, so its city choice arrives in
     * changeCity; the !! makes construction throw if create returns null.
     */
    private var presenter: CitysPresenter = CitysPresenter.create(this)!!
    private val processPrefer: ProcessPrefer = ProcessPrefer()
    /**
     * Kept from the last bindData so onClick can decide whether the city picker has anything to
     * show.
     */
    private var cityMap: LinkedHashMap<String, MutableList<SunstrokeCitysBean.CityInfo>>? = null
    /**
     * Cached so onVipLoginEvent can redraw the row without a fresh result.
     */
    private var cityInfo: LeafResult.CityinfoBean? = null

    init {
        itemView.findViewById<TextView>(R.id.changeCity)?.apply {
            setOnClickListener(this@LeafStateHolder)
        }
        itemView.findViewById<ImageView>(R.id.mPeriodTip)?.setOnClickListener(this)
        itemView.findViewById<ImageView>(R.id.mPeriodTip)?.setImageDrawable(MJStateDrawable(R.drawable.leaf_tip))
        itemView.findViewById<TextView>(R.id.leavesOpenVip)?.setOnClickListener(this)
        val openVipText: String = itemView.resources.getString(R.string.leaves_detail_open_vip)
        val sp = SpannableString(openVipText)
        val underlineSpan = UnderlineSpan()
        // The underline covers the whole link text, from 0 to its full length.
        sp.setSpan(underlineSpan, 0, openVipText.length, (Spanned.SPAN_INCLUSIVE_EXCLUSIVE))
        itemView.findViewById<TextView>(R.id.leavesOpenVip)?.text = sp

        itemView.findViewById<RedLeavesStatusView>(R.id.mleavesStatusView)?.setRoundBottom(true)
        itemView.findViewById<RedLeavesStatusView>(R.id.mleavesStatusView)?.setRoundTop(true)
        // Registration happens on construction, so every holder created stays subscribed until
        // unregister is called.
        Bus.getInstance().register(this)
    }

    /**
     * Picks the label in priority order: a non-empty areaName, then the weather city name for
     * cityId/isLocation, then result.cityinfo.city_name. The literal string "null" counts as
     * empty.
     */
    private fun updateAreaName(result: LeafResult?, cityId: Int, isLocation: Boolean, areaName: String?) {

        itemView?.let { itemView ->
            if (itemView.findViewById<TextView>(R.id.mAreaView) != null) {
                if (!TextUtils.isEmpty(areaName)) {
                    itemView.findViewById<TextView>(R.id.mAreaView)!!.text = areaName
                } else {
                    val info = AreaInfo()
                    info.cityId = cityId
                    info.isLocation = isLocation
                    val weather = WeatherProvider.getInstance().getWeather(info)
                    val area: String? = weather?.mDetail?.mCityName
                    var cityName: String? = null
                    if (TextUtils.isEmpty(area) || "null" == area) {
                        if (result?.cityinfo != null && !TextUtils.isEmpty(result.cityinfo.city_name)) {
                            cityName = result.cityinfo.city_name
                        } else {
                            // With no usable name anywhere, the view keeps whatever text it had
                            // before.
                            return
                        }
                    } else {
                        cityName = area
                    }
                    val cityRemark: String? = null
                    if (TextUtils.isEmpty(cityRemark) || "null" == cityRemark) {
                        itemView.findViewById<TextView>(R.id.mAreaView)?.text = cityName
                    } else {
                        itemView.findViewById<TextView>(R.id.mAreaView)?.text = "$cityName $cityRemark"
                    }

                }

            }

        }


    }

    fun unregister() {
        Bus.getInstance().unregister(this)
    }

    /**
     * info!! throws on a null city. With remark equal to cityName "X" the label is "X市"; with
     * remark "R" it becomes "R X市".
     */
    override fun changeCity(info: LocalCityDBHelper.CityInfo?) {
        info!!
        val cityName = if (TextUtils.equals(info.remark, info.cityName)) {
            "${info.cityName}市"
        } else {
            "${info.remark} ${info.cityName}市"
        }
        // isLocation is false because a picked city is never treated as the located one.
        val areaInfo = AreaInfo().apply {
            cityId = info.cityId
            this.cityName = info.cityName
            isLocation = false
        }
        mCityChangeListener.onCityChanged(areaInfo, cityName)
    }

    fun bindData(result: LeafResult?, cityMap: LinkedHashMap<String, MutableList<SunstrokeCitysBean.CityInfo>>?, cityId: Int, isLocation: Boolean, areaName: String?) {
        // With no alternative cities the button is dimmed to 40% and made unclickable; otherwise
        // full opacity and clickable again, since rows are reused.
        if (cityMap == null || cityMap.isEmpty()) {
            itemView.findViewById<TextView>(R.id.changeCity)!!.apply {
                alpha = 0.4f
                isClickable = false
            }
        } else {
            itemView.findViewById<TextView>(R.id.changeCity)!!.apply {
                alpha = 1.0f
                isClickable = true
            }
        }
        this.cityMap = cityMap
        this.cityInfo = result?.cityinfo
        // A missing cityinfo or empty best_date gives the error state: link, period and tip
        // hidden, error notice shown, level -1. Control then falls through to updateAreaName at
        // the end.
        if ((result?.cityinfo == null || TextUtils.isEmpty(result.cityinfo.best_date))) {
            itemView.findViewById<TextView>(R.id.leavesOpenVip)!!.visibility = View.INVISIBLE
            itemView.findViewById<TextView>(R.id.mPeriodView)!!.visibility = View.INVISIBLE
            itemView.findViewById<ImageView>(R.id.mPeriodTip)!!.visibility = View.INVISIBLE
            itemView.findViewById<TextView>(R.id.mErrorNotice)!!.visibility = View.VISIBLE
            itemView.findViewById<RedLeavesStatusView>(R.id.mleavesStatusView)!!.setRedLeavesLevel(-1)
        } else {
            //数据有效情况
            updateAreaName(result, cityId, isLocation, areaName)
            // Visibility is set before the text, and both of its branches hide the error notice
            // that an earlier error bind may have shown.
            updatePeriodVisibility()
            // The description string and best_date are joined with no separator.
            itemView.findViewById<TextView>(R.id.mPeriodView)!!.text = "${itemView.findViewById<TextView>(R.id.mPeriodView)!!.resources.getString(R.string.red_leaves_scene_item_description)}${result!!.cityinfo.best_date}"
            itemView.findViewById<RedLeavesStatusView>(R.id.mleavesStatusView)!!.setRedLeavesLevel(result.cityinfo.city_attraction_state)
            // Returning here avoids calling updateAreaName a second time below.
            return
        }
        updateAreaName(result, cityId, isLocation, areaName)
    }


    /**
     * Uses INVISIBLE for the period, tip and link so they keep their layout space, and GONE only
     * for the error notice.
     */
    fun updatePeriodVisibility() {
        if (processPrefer.isLogin && processPrefer.isVip) {
            itemView.findViewById<TextView>(R.id.leavesOpenVip)!!.visibility = View.INVISIBLE
            itemView.findViewById<TextView>(R.id.mErrorNotice)!!.visibility = View.GONE
            itemView.findViewById<TextView>(R.id.mPeriodView)!!.visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.mPeriodTip)!!.visibility = View.VISIBLE
        } else {
            itemView.findViewById<TextView>(R.id.leavesOpenVip)!!.visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.mErrorNotice)!!.visibility = View.GONE
            itemView.findViewById<TextView>(R.id.mPeriodView)!!.visibility = View.INVISIBLE
            itemView.findViewById<ImageView>(R.id.mPeriodTip)!!.visibility = View.INVISIBLE
        }
    }

    /**
     * Each branch compares v with a view looked up again by id, so the first match wins.
     */
    override fun onClick(v: View?) {
        when (v) {
            itemView.findViewById<TextView>(R.id.changeCity) -> {
                // Repeats the emptiness check from bindData, so a click that still arrives never
                // opens an empty picker.
                if (cityMap != null && !cityMap!!.isEmpty()) {
                    presenter.showCitys(mFragment.activity, cityMap!!)
                }
            }
            itemView.findViewById<ImageView>(R.id.mPeriodTip) -> {
                // getLocationInWindow writes the window x and y into the array. Example: icon at
                // (100, 200), size 40x40, dpToPx(1)=3, dpToPx(5)=15 gives Rect(103, 185, 143,
                // 225).
                val rect = IntArray(2)
                itemView.findViewById<ImageView>(R.id.mPeriodTip)!!.getLocationInWindow(rect)
                val startX = rect[0] + DeviceTool.dpToPx(1F)
                val startY = rect[1] - DeviceTool.dpToPx(5F)
                val endX = itemView.findViewById<ImageView>(R.id.mPeriodTip)!!.measuredWidth + rect[0] + DeviceTool.dpToPx(1F)
                val endY = itemView.findViewById<ImageView>(R.id.mPeriodTip)!!.measuredHeight + rect[1] - DeviceTool.dpToPx(5F)
                val infoRect = Rect(startX, startY, endX, endY)
                // The guide receives the icon rectangle and the row's measured width.
                GuideShowManager.showRedLeavesCityTipGuide(infoRect, itemView.measuredWidth, mFragment)
            }
            itemView.findViewById<TextView>(R.id.leavesOpenVip) -> {
                // Membership opening and its click statistic fire only when the user is not logged
                // in or not a VIP.
                if (!processPrefer.isLogin || !processPrefer.isVip) {
                    MojiVipManage.openVipFromFragment(mFragment, MojiVipManage.OpenVipFrom.READ_LEAF)
                    EventManager.getInstance().onEvent(EVENT_TAG.LEAF_OPEN_MEMBER_CLICK)
                }
            }

        }

    }


    /**
     * MAIN delivery keeps the view changes on the UI thread. This repeats bindData's two branches
     * from the cached cityinfo but leaves the area name as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVipLoginEvent(vipUserLoginEvent: VipUserLoginEvent) {
        if (cityInfo == null || TextUtils.isEmpty(cityInfo?.best_date)) {
            itemView.findViewById<TextView>(R.id.leavesOpenVip)!!.visibility = View.INVISIBLE
            itemView.findViewById<TextView>(R.id.mPeriodView)!!.visibility = View.INVISIBLE
            itemView.findViewById<ImageView>(R.id.mPeriodTip)!!.visibility = View.INVISIBLE
            itemView.findViewById<TextView>(R.id.mErrorNotice)!!.visibility = View.VISIBLE
            itemView.findViewById<RedLeavesStatusView>(R.id.mleavesStatusView)!!.setRedLeavesLevel(-1)
        } else {
            updatePeriodVisibility()
            itemView.findViewById<TextView>(R.id.mPeriodView)!!.text = "${itemView.findViewById<TextView>(R.id.mPeriodView)!!.resources.getString(R.string.red_leaves_scene_item_description)}${cityInfo!!.best_date}"
            itemView.findViewById<RedLeavesStatusView>(R.id.mleavesStatusView)!!.setRedLeavesLevel(cityInfo!!.city_attraction_state)
            return
        }
    }

    /**
     * Implemented by the owner of the list, which gets the chosen area and its display label.
     */
    interface OnCityChangeListener {
        fun onCityChanged(areaInfo: AreaInfo, cityName: String)
    }

    /**
     * Delegates straight to the presenter; this holder does not redraw itself here.
     */
    fun refresh() {
        presenter.refresh()
    }
}
