/*
 * Fetches a city's allergy data and an article list as two separate requests and passes each
 * outcome to the MainCallback given at construction. loadAllergyData starts both requests without
 * waiting for either, so their results arrive independently and in no fixed order. Each failure is
 * logged before the callback hears of it.
 */
package com.dradenix.mjallergy.presenter;

import com.dradenix.base.MJPresenter;
import com.dradenix.http.allergy.AllergyArticleRequest;
import com.dradenix.http.allergy.AllergyMainRequest;
import com.dradenix.http.allergy.bean.AllergyArticleBean;
import com.dradenix.http.allergy.bean.AllergyMainBean;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.tool.log.MJLogger;

public class AllergyMainPresenter extends MJPresenter<AllergyMainPresenter.MainCallback> {

    public AllergyMainPresenter(MainCallback callback) {
        super(callback);
    }

    public void loadAllergyData(long cityId) {
        // The main data result goes only to onSuccess or onFail, so the view can show the main
        // data whatever happens to the articles.
        new AllergyMainRequest(cityId).execute(new MJBaseHttpCallback<AllergyMainBean>() {
            @Override
            protected void onSuccess(AllergyMainBean response) {
                callback.onSuccess(response);
            }

            @Override
            protected void onFailed(MJException e) {
                MJLogger.e("AllergyMainPresenter", e);
                callback.onFail();
            }
        });
        // The article request runs beside the main one, and its outcome reaches only
        // onArticleSuccess or onArticleFailed. A failed article load therefore never hides main
        // data that loaded.
        new AllergyArticleRequest().execute(new MJHttpCallback<AllergyArticleBean>() {

            @Override
            protected void onFailed(MJException e) {
                MJLogger.e("AllergyMainPresenter", e);
                callback.onArticleFailed();
            }

            @Override
            protected void onSuccess(AllergyArticleBean response) {
                callback.onArticleSuccess(response);
            }
        });
    }

    /**
     * Each request reports through its own pair of methods, so an implementation must handle main
     * data and articles arriving in either order.
     */
    public interface MainCallback extends MJPresenter.ICallback {
        void onSuccess(AllergyMainBean response);

        void onArticleSuccess(AllergyArticleBean response);

        void onFail();

        void onArticleFailed();
    }
}
