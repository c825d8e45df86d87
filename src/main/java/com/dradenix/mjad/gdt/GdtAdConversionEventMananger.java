/*
 * Reports conversion actions and prepares downloads for GDT ads. requestDownloadData fetches
 * download info asynchronously, then startDownloadWithConversion builds conversion event data by
 * putting the response's click id into the click's conversion URL, and hands the destination link
 * to the app downloader. reportConversion fills the action type into an event's URL and sends it
 * on a pool thread. saveConversionEvent keeps event data per id in preferences. Every download
 * failure path shows the same toast.
 */
package com.dradenix.mjad.gdt;

import android.content.Context;
import android.text.TextUtils;

import com.dradenix.mjad.R;
import com.dradenix.mjad.base.data.MojiClickData;
import com.dradenix.mjad.base.network.MojiAdAppDownload;
import com.dradenix.mjad.gdt.data.AdAppConversionEventData;
import com.dradenix.mjad.gdt.data.GdtAdAppDownloadData;
import com.dradenix.mjad.gdt.network.GdtAdApiEventRequest;
import com.dradenix.mjad.preferences.MojiAdPreference;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.MJPools;

import java.util.HashMap;

/**
 * 广点通转化回传统计数据处理类
 */

public class GdtAdConversionEventMananger {

    /**
     * 动作上报接口
     *
     * @param actionType 动作类型
     */
    public static synchronized boolean reportConversion(AdAppConversionEventData eventData, final int actionType) {
        // An empty string means the event cannot be reported, so the method returns false without
        // scheduling any request.
        final String url = buildEventUrl(eventData, actionType);
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // The request runs synchronously on a pool thread. The method therefore returns true as
        // soon as the task is queued, not when the report succeeds.
        MJPools.execute(new Runnable() {
            @Override
            public void run() {
                MJLogger.logDebug("zdxgdtload", "startGdt 上报链接  " + url);
                final GdtAdApiEventRequest eventRequest = new GdtAdApiEventRequest(url);
                eventRequest.executeSync(null);
            }
        });
        return true;
    }

    private static String buildEventUrl(AdAppConversionEventData eventData, int actionType) {
        // Only events whose type is exactly "gdt" and whose URL is non-empty qualify. For example,
        // actionType 5 turns "a=__ACTION_ID__" into "a=5", and replaceAll substitutes every
        // occurrence.
        if (eventData != null && !TextUtils.isEmpty(eventData.eventUrl) && !TextUtils.isEmpty(eventData.type) && "gdt".equals(eventData.type)) {
            String eventUrl = eventData.eventUrl;
            eventUrl = eventUrl.replaceAll("__ACTION_ID__", String.valueOf(actionType));
            return eventUrl;
        } else {
            return "";
        }
    }


    public static void saveConversionEvent(String id, AdAppConversionEventData eventData) {
        MojiAdPreference preference = new MojiAdPreference();
        // Reads the whole map, adds one entry and writes it all back. A later event with the same
        // id replaces the earlier one.
        HashMap<String, AdAppConversionEventData> conversionDatas = (HashMap<String, AdAppConversionEventData>) preference.getAdAppConversionEventDatas();
        // A null map, meaning nothing is stored yet, starts a fresh one.
        if (conversionDatas == null) {
            conversionDatas = new HashMap<>();
        }
        conversionDatas.put(id, eventData);
        preference.saveAdAppConversionEventDatas(conversionDatas);
    }

    //拿到下载信息后带入转化回传参数开始下载
    private void startDownloadWithConversion(Context context, GdtAdAppDownloadData downloadData, MojiClickData clickData) {

        // Without a destination link there is nothing to download, so only the failure toast is
        // shown.
        if (downloadData.data != null && !TextUtils.isEmpty(downloadData.data.dstlink)) {
            //如果存在
            String conversionUrl;
            if (!TextUtils.isEmpty(clickData.conversionUrl)) {
                AdAppConversionEventData conversionEventData = new AdAppConversionEventData();
                conversionEventData.id = clickData.id;
                // The advertiser becomes the event type. buildEventUrl later reports the event
                // only when this equals "gdt".
                conversionEventData.type = clickData.advertiser;
                conversionEventData.downloadMonitors = clickData.downloadMonitors;
                conversionUrl = clickData.conversionUrl;
                // The click id from the download response replaces every __CLICK_ID__ marker. Any
                // __ACTION_ID__ marker is left for reportConversion to fill per action.
                conversionEventData.eventUrl = conversionUrl.replaceAll("__CLICK_ID__", downloadData.data.clickid);
                MojiAdAppDownload.getInstance().handleAdClick(downloadData.data.dstlink, conversionEventData, context);
            } else {
                //缺失转换链接
                ToastTool.showMessage(DeviceTool.getString(R.string.rc_download_fail));
            }


        } else {
            ToastTool.showMessage(DeviceTool.getString(R.string.rc_download_fail));
        }
    }

    public void requestDownloadData(final String downloadUrl, final MojiClickData clickData, final Context context) {
        MJLogger.logDebug("zdxgdtload", "startGdt for download url ");
        GdtAdApiEventRequest eventRequest = new GdtAdApiEventRequest(downloadUrl);
        // The result arrives in a callback. On success, control continues into
        // startDownloadWithConversion with the same click data and context.
        eventRequest.execute(new MJHttpCallback<GdtAdAppDownloadData>() {
            @Override
            public void onSuccess(GdtAdAppDownloadData downloadData) {
                MJLogger.logVerbose("zdxgdtload", "  --33333  " + Thread.currentThread().getName());
                startDownloadWithConversion(context, downloadData, clickData);
            }

            @Override
            public void onFailed(MJException e) {
                // A failed request ends with the same toast as a missing link or a missing
                // conversion URL.
                ToastTool.showMessage(DeviceTool.getString(R.string.rc_download_fail));
            }
        });
    }
}
