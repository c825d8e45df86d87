/*
 * Loads one page of index articles over HTTP and reports each outcome to an ArticlesCallback. Two
 * flags shape the reports. loading drops calls made while a request is running. hasData is set
 * once articles have been shown, and it turns later network problems into a toast instead of a
 * full-screen state.
 */
package com.dradenix.index;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.MJPresenter;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.index.IndexArticleRquest;
import com.dradenix.http.index.IndexResp;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

import java.util.List;

public final class ArticlesPresenter extends MJPresenter<ArticlesPresenter.ArticlesCallback> {

    private boolean loading;
    private boolean hasData;
    private ArticlesCallback callback;

    public ArticlesPresenter(ArticlesCallback callback) {
        super(callback);
        this.callback = callback;
    }

    public void loadArticles(String indexLevel, int indexRegion) {
        // The network check comes before the loading check, so an offline call is reported even
        // while a request is still running.
        if (!DeviceTool.isNetworkAvailable()) {
            if (!hasData) {
                callback.showNetworkError();
            } else {
                callback.showNoNetworkToast();
            }
            return;
        }
        if (loading) {
            return;
        }

        if (!hasData) {
            callback.showLoading();
        }

        loading = true;
        AreaInfo areaInfo = MJAreaManager.getCurrentArea();
        // -1 is sent as the city id when no current area is known.
        int cityId = -1;
        if (areaInfo != null) {
            cityId = areaInfo.cityId;
        }
        IndexArticleRquest request = new IndexArticleRquest(indexLevel, cityId, indexRegion);
        request.execute(new MJHttpCallback<IndexResp>() {

            @Override
            protected void onSuccess(IndexResp indexResp) {
                loading = false;
                MJLogger.logDebug("ArticlesPresenter", "onResponseCheckSuccess: ");
                // Only the first region's content list is used. A null response, a missing or
                // empty region list, or a null content list counts as empty, while an empty but
                // non-null content list is still passed to showArticles.
                if (indexResp == null || indexResp.index_region_list == null || indexResp.index_region_list.isEmpty() || indexResp.index_region_list.get(0).index_content_list == null) {
                    callback.showEmpty();
                } else {
                    hasData = true;
                    callback.showArticles(indexResp.index_region_list.get(0).index_content_list);
                }
            }

            @Override
            protected void onFailed(MJException e) {
                // Failure clears loading so the next call can request again, and it reports the
                // error screen whether or not data was already shown.
                loading = false;
                callback.showRequestError();
                MJLogger.logDebug("ArticlesPresenter", "onRequestFail: ");
            }
        });
    }

    public interface ArticlesCallback extends MJPresenter.ICallback {

        void showArticles(List<IndexResp.IndexRegionListBean.IndexContentListBean> indexContentList);

        void showRequestError();

        void showLoading();

        void showNetworkError();

        void showEmpty();

        void showNoNetworkToast();
    }
}
