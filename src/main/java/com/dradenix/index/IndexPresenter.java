/*
 * Fetches index content for the current area and reports the outcome through the callback held in
 * a field. requestData checks the network, shows loading, maps the page position and strength
 * level to request parameters, then runs an IndexRequest whose callback picks empty, data or
 * failure. requestAdStream hands an ad stream request straight to its own callback and does not
 * touch the index callback.
 */
package com.dradenix.index;

import android.content.Context;
import android.text.TextUtils;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.MJPresenter;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.index.IndexRequest;
import com.dradenix.http.index.IndexResp;
import com.dradenix.mjad.common.network.AdIndexStreamRequest;
import com.dradenix.mjad.common.network.AdIndexStreamRequestCallBack;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

public final class IndexPresenter extends MJPresenter<IndexPresenter.IndexCallback> {

    /**
     * The accepted values for the def parameter of requestData; anything outside this set is
     * replaced with "中等".
     */
    private static final TreeSet<String> strengthLevels = new TreeSet<>(Arrays.asList(
            "最弱", "弱", "较弱", "中等", "强", "较强"
    ));

    public interface IndexCallback extends MJPresenter.ICallback {
        void showLoading();

        void showDeviceUnavailable();

        void showEmpty();

        void showFailed(MJException e);

        void showData(IndexResp indexResp);
    }

    private IndexCallback callback;

    public IndexPresenter(IndexCallback pCallback) {
        super(pCallback);
        this.callback = pCallback;
    }


    public void requestAdStream(Context context, int cityId, AdIndexStreamRequestCallBack adIndexStreamRequestCallBack) {
        new AdIndexStreamRequest(context, cityId).request(adIndexStreamRequestCallBack);
    }

    /**
     * Position 1 maps to "tomorrow", 2 to "dayaftertomorrow", and any other value, including 0 or
     * a negative number, to "today".
     */
    public void requestData(String ak, String key, int position, int lid, String def) {
        // Returns before showLoading, so an offline device gets only the unavailable state and
        // never a loading state.
        if (!DeviceTool.isNetworkAvailable()) {
            callback.showDeviceUnavailable();
            return;
        }
        MJLogger.logDebug("IndexPresenter", "requestData: " + key);
        callback.showLoading();

        String day;
        if (position == 1) {
            day = "tomorrow";
        } else if (position == 2) {
            day = "dayaftertomorrow";
        } else {
            day = "today";
        }
        // Null, empty or unknown def falls back to "中等"; for example, def = null sends "中等".
        if (TextUtils.isEmpty(def) || !strengthLevels.contains(def)) {
            def = "中等";
        }
        // With no current area the request is sent with cityId -1.
        AreaInfo currentArea = MJAreaManager.getCurrentArea();
        MJToEntityRequest<IndexResp> request = new IndexRequest(ak, key,
                currentArea != null ? currentArea.cityId : -1, day, lid, def);
        request.execute(new MJHttpCallback<IndexResp>() {
            @Override
            protected void onSuccess(IndexResp indexResp) {
                // A null response and a missing or empty region list are all reported as empty,
                // not as a failure.
                if (indexResp == null || indexResp.index_region_list == null || indexResp.index_region_list.isEmpty()) {
                    callback.showEmpty();
                } else {
                    callback.showData(indexResp);
                }
            }

            @Override
            protected void onFailed(MJException e) {
                callback.showFailed(e);
            }
        });
    }
}
