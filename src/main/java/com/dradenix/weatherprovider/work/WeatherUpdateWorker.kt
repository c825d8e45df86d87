/*
 * Runs a background weather update for the current area on a pool thread. It then reports the
 * outcome to a Handler as message 233 with the job parameters attached. arg1 is 0 on success and 1
 * for any other outcome, including no current area or an exception.
 */
package com.dradenix.weatherprovider.work

import android.app.job.JobParameters
import android.os.Handler
import com.dradenix.areamanagement.MJAreaManager
import com.dradenix.common.area.AreaInfo
import com.dradenix.tool.log.MJLogger
import com.dradenix.tool.thread.MJPools
import com.dradenix.weatherprovider.Service.WeatherUpdateService
import com.dradenix.weatherprovider.provider.WeatherProvider
import com.dradenix.weatherprovider.update.Result
import com.dradenix.weatherprovider.update.WeatherUpdater

/**
 * 在后台更新当前城市的天气，并通过Handler回报结果
 *
 */
class WeatherUpdateWorker {

    /**
     * Synchronous; call only off the main thread, as doUpdate does.
     */
    private fun doBackgroundWork(obj: JobParameters?, handler: Handler?) {
        MJLogger.info("WeatherUpdateWorker", "doBackgroundWork start")
        var result: Result? = null
        var area: AreaInfo? = null
        try {
            val mWeatherUpdateJob = WeatherUpdater(true)
            area = MJAreaManager.getCurrentArea()
            // With no current area the update is skipped and result stays null, which is later
            // reported as failure.
            if (area != null) {
                MJLogger.info("WeatherUpdateWorker", "doBackgroundWork updateWeather for area:" + area)
                result = mWeatherUpdateJob.updateWeatherSync(area, WeatherUpdater.UPDATE_TYPE.BACKGROUND)

            }
            // Runs even when there is no current area, but is skipped if the update throws.
            WeatherUpdateService.checkEventUpload(WeatherProvider.getContext())
        } catch (ex: Exception) {
            MJLogger.error("WeatherUpdateWorker", "doBackgroundWork updateWeather failed for area:" + area, ex)
        }

        // obj carries the JobParameters back so the receiver can tell which job finished.
        val message = handler?.obtainMessage(233)
        message?.obj = obj
        if (result != null && result.isSuccess()) {
            MJLogger.info("WeatherUpdateWorker", "doBackgroundWork updateWeather success for area:" + area)
            //成功
            message?.arg1 = 0
        } else {
            MJLogger.info("WeatherUpdateWorker", "doBackgroundWork updateWeather failedCode: " + result?.code + " for area:" + area)
            message?.arg1 = 1
        }
        // With a null handler the safe call skips the whole call, argument included, so nothing is
        // sent.
        handler?.sendMessage(message!!)


    }

    companion object {
        /**
         * Returns at once; each call creates a new worker on the pool thread, so calls do not
         * share state.
         */
        fun doUpdate(parameters: JobParameters?, handler: Handler?) {
            MJPools.execute(Runnable {
                WeatherUpdateWorker().doBackgroundWork(parameters, handler)
            })

        }
    }

}
