/*
 * Sends a list of experiment layer ids to the server and writes the returned experiments into the
 * Room cache. Nothing is sent when the list is empty or free storage is below the threshold. The
 * onSuccess and onFailed callbacks only log. All persistence happens in onConvertNotUI, and only
 * for a response that is OK and has a non-empty expList.
 */
package com.dradenix.abtest.data

import android.text.TextUtils
import com.dradenix.http.ab.ABTestRequest
import com.dradenix.http.ab.ABTestResp
import com.dradenix.requestcore.MJException
import com.dradenix.requestcore.MJHttpCallback
import com.dradenix.tool.DeviceTool
import com.dradenix.tool.log.MJLogger

/**
 * AB 实验数据仓库，负责和网络进行交互，并缓存数据
 */
internal class ABTestDataRepository {

    /**
     * The database is opened on first access, which is the first valid response that has data.
     */
    private val testDao by lazy { ABTestDatabase.getDatabase().testDao() }

    /**
     * 向服务器发起获取所有 nodes 试验数据的请求
     */
    fun requestTests(nodeNames: List<String>?) {
        if (nodeNames.isNullOrEmpty()){
            return
        }
        if (DeviceTool.getFreeStorageRatio() < 0.05f) {
            // 剩余空间小于 5%
            return
        }
        val request = ABTestRequest(nodeNames)
        request.enqueue(object : MJHttpCallback<ABTestResp>() {
            override fun onFailed(e: MJException?) {
                MJLogger.d("ABTestDataRepository", "requestABTestData onFailed", e)
            }

            override fun onSuccess(resp: ABTestResp?) {
                MJLogger.i("ABTestDataRepository", "requestABTestData onSuccess")
            }

            override fun onConvertNotUI(resp: ABTestResp?) {
                super.onConvertNotUI(resp)
                if (resp != null && resp.OK() && !resp.expList.isNullOrEmpty()) {
                    MJLogger.i("ABTestDataRepository", "requestABTestData onConvertNotUI data ok")
                    // 成功，插入数据
                    try {
                        // 更新/插入服务器返回的数据到本地缓存
                        for (serverData in resp.expList) {
                            if (serverData != null) {
                                // Entries that are null or have an empty expId are skipped. The
                                // DAO's REPLACE strategy overwrites a row whose key conflicts.
                                if (!TextUtils.isEmpty(serverData.expId)) {
                                    testDao.insert(serverData)
                                }
                            }
                        }
                    } catch (e : Exception) {
                        // An exception ends the loop. Entries after the failing one are not
                        // written, while earlier inserts stay stored.
                        MJLogger.e("ABTestDataRepository", e)
                    }
                } else {
                    MJLogger.i("ABTestDataRepository", "requestABTestData onConvertNotUI data invalid")
                }
            }
        })
    }
}
