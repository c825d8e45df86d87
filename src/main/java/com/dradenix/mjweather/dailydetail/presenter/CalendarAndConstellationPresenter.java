/*
 * Sends one ConstellationRequest per requestData call and hands the parsed DailyDetailEntity to
 * the callback given at construction. The two int flags, the constellation id, the day and the
 * city are passed to the request unchanged.
 */
package com.dradenix.mjweather.dailydetail.presenter;

import com.dradenix.http.sch.ConstellationRequest;
import com.dradenix.http.sch.DailyDetailEntity;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.tool.log.MJLogger;

/**
 * Loads a day's lunar calendar and the chosen constellation's fortune from the daily_detail
 * request.
 */
public class CalendarAndConstellationPresenter {

    private static final String TAG = "CalendarAndConstellationPresenter";

    public interface CalendarConstellAtionCallBack {
        void onDataLoaded(DailyDetailEntity entity);

        /**
         * The constellation the server answered for, so that the page shows that one.
         */
        void onStatusChanged(int id);
    }

    private final CalendarConstellAtionCallBack callBack;

    public CalendarAndConstellationPresenter(CalendarConstellAtionCallBack callBack) {
        this.callBack = callBack;
    }

    public void requestData(int isConstell, int isCalendar, String constellId, long calendarDay, String cityId) {
        new ConstellationRequest(isConstell, isCalendar, constellId, calendarDay, cityId).execute(new MJHttpCallback<DailyDetailEntity>() {
            @Override
            protected void onSuccess(DailyDetailEntity resp) {
                // A null callback means the response is dropped; the request is still sent.
                if (callBack == null) {
                    return;
                }
                // Called even when resp is null, so onDataLoaded must handle a null entity.
                callBack.onDataLoaded(resp);
                // onStatusChanged runs only when the response carries a constellation part, and
                // always after onDataLoaded.
                if (resp != null && resp.constell != null) {
                    callBack.onStatusChanged(resp.constell.constell_id);
                }
            }

            @Override
            protected void onFailed(MJException e) {
                // A failure is only logged; the callback hears nothing, so the page keeps whatever
                // it showed before.
                MJLogger.e(TAG, e);
            }
        });
    }
}
