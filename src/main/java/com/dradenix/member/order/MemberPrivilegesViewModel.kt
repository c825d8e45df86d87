/*
 * Holds the member-order privilege entries as LiveData and fills them from a nested listener when
 * the operation-event configuration update succeeds. Both lateinit fields of the listener must be
 * assigned before onSuccess runs. The listener looks up the privilege region for the area's city
 * on the member-order page and publishes its entry list only if that list is non-empty.
 */
package com.dradenix.member.order

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.dradenix.common.area.AreaInfo
import com.dradenix.http.me.MeServiceEntity
import com.dradenix.opevent.OperationEventManager
import com.dradenix.opevent.OperationEventPosition
import com.dradenix.opevent.OperationEventUpdateListener
import com.dradenix.opevent.model.OperationEventPage
import com.dradenix.opevent.model.OperationEventRegion

class MemberPrivilegesViewModel(application: Application) : AndroidViewModel(application){

    /**
     * Has no value until the listener publishes one, so observers receive nothing before the first
     * successful non-empty lookup.
     */
    val privileges = MutableLiveData<ArrayList<MeServiceEntity.EntranceRegionResListBean.EntranceResListBean>>()

    class MemberPrivilegesLoadListener : OperationEventUpdateListener {

        lateinit var viewModel: MemberPrivilegesViewModel
        lateinit var areaInfo: AreaInfo

        override fun onSuccess() {
            val entranceRegionResListBean = OperationEventManager.getInstance().findRegionBean(OperationEventPosition(areaInfo.cityId, OperationEventPage.P_MEMBER_ORDER, OperationEventRegion.R_VIP_MEMBER_ORDER_PRIVILEGE))
            //查找到配置数据，更新界面
            if(entranceRegionResListBean?.entrance_res_list != null && entranceRegionResListBean.entrance_res_list.isNotEmpty()){
                // LiveData setValue must be called on the main thread.
                viewModel.privileges.value = entranceRegionResListBean.entrance_res_list
            }
        }

        // A failed update is ignored, so any list already published stays in place.
        override fun onFailed() {
        }
    }

}
