/*
 * Issues three independent network requests and forwards each result or failure to the callback:
 * an article page, the main data for a city, and the subscription list. No state is shared between
 * them, so calls can be made in any order, and their callbacks may arrive in any order.
 */
package com.dradenix.mjsunstroke.presenter;

import com.dradenix.base.MJPresenter;
import com.dradenix.http.sunstroke.SunstrokeArticleRequest;
import com.dradenix.http.sunstroke.SunstrokeMainRequest;
import com.dradenix.http.sunstroke.SunstrokeSublistRequest;
import com.dradenix.http.sunstroke.bean.SunstrokeArticleBean;
import com.dradenix.http.sunstroke.bean.SunstrokeMainBean;
import com.dradenix.http.sunstroke.bean.SunstrokeSubscribeBean;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.tool.log.MJLogger;

public class SunstrokeMainPresenter extends MJPresenter<SunstrokeMainPresenter.MainCallback> {

    public SunstrokeMainPresenter(MainCallback callback) {
        super(callback);
    }

    /**
     * Passes the bean through as received, without checking it for null or checking its code.
     */
    public void loadArticle(int curPage){
        new SunstrokeArticleRequest(curPage).execute(new MJBaseHttpCallback<SunstrokeArticleBean>() {
            @Override
            protected void onSuccess(final SunstrokeArticleBean bean) {
                callback.getArticleSuccess(bean);

            }

            @Override
            protected void onFailed(MJException e) {
                callback.getArticleFail();

            }
        });
    }

    /**
     * cityId and ob_refresh_type go unchanged into the request; failures are logged before onFail.
     */
    public void loadMain(long cityId, int ob_refresh_type){
        new SunstrokeMainRequest(cityId,ob_refresh_type).execute(new MJBaseHttpCallback<SunstrokeMainBean>() {
            @Override
            protected void onSuccess(final SunstrokeMainBean sunstrokeMainBean) {
                callback.onSuccess(sunstrokeMainBean);

            }

            @Override
            protected void onFailed(MJException e) {
                MJLogger.e("SunstrokeMainPresenter",e);
                callback.onFail();
            }
        });
    }

    public void loadSubscribes() {
        // Always requests with argument 0.
        new SunstrokeSublistRequest(0).execute(new MJBaseHttpCallback<SunstrokeSubscribeBean>() {
            @Override
            protected void onSuccess(SunstrokeSubscribeBean sunstrokeSubscribeBean) {
                // A response with a nonzero code calls neither callback, so the caller hears
                // nothing back.
                if (sunstrokeSubscribeBean.getCode() == 0) {
                    callback.onGetSubscribesSuccess(sunstrokeSubscribeBean);
                }
            }

            @Override
            protected void onFailed(MJException e) {
                MJLogger.e("SunstrokeMainPresenter",e);
                callback.onGetSubscribesFail();
            }
        });
    }

    public interface MainCallback extends MJPresenter.ICallback {

        void onSuccess(SunstrokeMainBean bean);
        void getArticleSuccess(SunstrokeArticleBean bean);
        void getArticleFail();

        void onFail();

        void onGetSubscribesSuccess(SunstrokeSubscribeBean bean);

        void onGetSubscribesFail();
    }

}
