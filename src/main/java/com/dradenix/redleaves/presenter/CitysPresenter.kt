package com.dradenix.redleaves.presenter

import android.content.Context
import com.dradenix.areamanagement.db.LocalCityDBHelper
import com.dradenix.base.MJPresenter
import com.dradenix.http.sunstroke.bean.SunstrokeCitysBean
import java.util.LinkedHashMap

/**
 * The province and city picker of the red-leaves page. It is the heatstroke screens' picker: the
 * same wheel dialog over the cities grouped by province; the chosen city goes to changeCity.
 */
class CitysPresenter private constructor(callback: MainCallback) : MJPresenter<CitysPresenter.MainCallback>(callback) {

    private var picker = newPicker()

    private fun newPicker() = com.dradenix.mjsunstroke.presenter.CitysPresenter(
            object : com.dradenix.mjsunstroke.presenter.CitysPresenter.MainCallback {
                override fun getCitysSuccess(cityMaps: LinkedHashMap<String, List<SunstrokeCitysBean.CityInfo>>?) {
                }

                override fun getCitysFail() {
                }

                override fun changeCity(cityBean: LocalCityDBHelper.CityInfo?) {
                    callback.changeCity(cityBean)
                }
            })

    /**
     * Does nothing without a context, such as after the fragment left its activity.
     */
    fun showCitys(context: Context?, cityMap: LinkedHashMap<String, MutableList<SunstrokeCitysBean.CityInfo>>) {
        if (context != null) {
            @Suppress("UNCHECKED_CAST")
            picker.showCityPicker(context, cityMap as LinkedHashMap<String, List<SunstrokeCitysBean.CityInfo>>)
        }
    }

    /**
     * Forgets the wheels' last positions, so the next picker opens at the first province.
     */
    fun refresh() {
        picker = newPicker()
    }

    interface MainCallback : MJPresenter.ICallback {
        fun changeCity(info: LocalCityDBHelper.CityInfo?)
    }

    companion object {
        @JvmStatic
        fun create(callback: MainCallback): CitysPresenter? = CitysPresenter(callback)
    }
}
