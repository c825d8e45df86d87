/*
 * Loads tide data for a city and turns it into per-day summaries for the forecast days given at
 * construction. loadTides stores the weather detail and refreshes the time zone on an IO thread,
 * reads a history location, and requests tide info for today's date in the city's zone. The
 * response is parsed off the UI thread in onConvertNotUI. parseTides appends to the shared
 * tideInfos list and posts message 1; failures post message 0, and the Handler then calls
 * showTides or onTidesError on the thread that built the presenter.
 */
package com.dradenix.index;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dradenix.base.MJPresenter;
import com.dradenix.http.weather.TideBriefInfoRequest;
import com.dradenix.location.MJLocationSource;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.location.provider.HistoryLocationHelper;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.MJPools;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.weatherprovider.data.Detail;
import com.dradenix.weatherprovider.data.ForecastDayList;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TidePresenter extends MJPresenter<TidePresenter.TideCallBack> {

    public interface TideCallBack extends MJPresenter.ICallback {
        void showTides(List<DailyTideBriefInfo> tideInfos);

        void onTidesError();
    }

    private TideCallBack callback;
    private static final String TAG = "TidePresenter";
    /**
     * The callback receives this same list; each successful parse appends to it, and nothing here
     * clears it.
     */
    private List<DailyTideBriefInfo> tideInfos = new ArrayList<>();
    private Context context;
    private Handler handler;
    private List<ForecastDayList.ForecastDay> forecastDays;
    private Detail detail;
    /**
     * Date key format in the device's default zone, used to match forecast days against the keys
     * under "ranges".
     */
    private DateFormat dateFormat;

    public TidePresenter(TideCallBack callBack, List<ForecastDayList.ForecastDay> forecastDays) {
        super(callBack);
        callback = callBack;
        context = AppDelegate.getAppContext();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        this.forecastDays = forecastDays;

        // Handler() binds to the constructing thread's Looper, so the presenter must be built on a
        // thread that has one, such as the main thread; messages 0 and 1 are delivered there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        callback.onTidesError();
                        break;
                    case 1:
                        callback.showTides(tideInfos);
                        break;
                }
            }
        };
    }

    /**
     * Converts a millisecond time to a date key in the format's zone.
     */
    private String formatDate(DateFormat format, long predictDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(predictDate);
        return format.format(calendar.getTime());
    }

    /**
     * Takes a time in seconds and formats it as HH:mm in the timeZone field, which updateTimeZone
     * sets before parsing; any exception yields "--:--".
     */
    private String formatTime(long thisTime) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            simpleDateFormat.setTimeZone(timeZone);
            // Seconds to milliseconds; for example, 1000 becomes 1000000.
            long time = thisTime * 1000;
            Date date = new Date(time);
            return simpleDateFormat.format(date);
        } catch (Exception e) {
            return "--:--";
        }
    }


    public void loadTides(final Detail detail) {
        // A null detail returns silently, so neither callback method is called.
        if (detail == null) {
            return;
        }
        MJPools.execute(new Runnable() {
            @Override
            public void run() {
                // Stored before updateTimeZone so the zone follows this detail rather than an
                // earlier one.
                TidePresenter.this.detail = detail;
                TidePresenter.this.updateTimeZone();
                MJLocation location = HistoryLocationHelper.getHistoryLocation(context, MJLocationSource.AMAP_LOCATION);
                // Today's date in the city's zone, which can differ from the device's date near
                // midnight.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                format.setTimeZone(detail.getTimeZone());
                String date = format.format(new Date());
                // With no history location the request carries 0, 0 as coordinates.
                double lon = 0, lat = 0;
                if (location != null) {
                    lon = location.getLongitude();
                    lat = location.getLatitude();
                }
                new TideBriefInfoRequest(date, detail.mCityId, lon, lat).execute(new MJBaseHttpCallback<String>() {
                    @Override
                    protected void onSuccess(String o) {
                    }

                    @Override
                    protected void onConvertNotUI(String o) {
                        // Invalid JSON leaves json null and, like a response without a "ranges"
                        // key, posts the error message.
                        super.onConvertNotUI(o);
                        JSONObject json = null;
                        try {
                            json = new JSONObject(o);
                        } catch (JSONException e) {
                            MJLogger.logException(TAG, e);
                        }
                        if (json != null && json.opt("ranges") != null) {
                            parseTides(json);
                        } else {
                            handler.sendEmptyMessage(0);
                        }
                    }

                    @Override
                    protected void onFailed(MJException e) {
                        handler.sendEmptyMessage(0);
                    }

                });
            }
        }, ThreadType.IO_THREAD, ThreadPriority.NORMAL);

    }

    /**
     * Read by formatTime and written by updateTimeZone on the worker thread.
     */
    private TimeZone timeZone;

    /**
     * Falls back to the device's default zone when no detail has been stored yet.
     */
    public void updateTimeZone() {
        if (detail == null) {
            timeZone = TimeZone.getDefault();
        } else {
            timeZone = detail.getTimeZone();
        }
    }

    /**
     * Adds one entry per forecast day that has a key under "ranges". Days without one are skipped,
     * so tideInfos can be shorter than forecastDays. Any exception, e.g. missing "port", "range"
     * or "counts", sends the error message.
     */
    public void parseTides(JSONObject jsonObject) {
        try {
            // With null forecastDays no message is posted, so the callback is never called.
            if (forecastDays != null) {
                JSONObject childObject = jsonObject.optJSONObject("ranges");
                for (int i = 0; i < forecastDays.size(); i++) {
                    DailyTideBriefInfo tideInfo = new DailyTideBriefInfo();
                    long predictDate = forecastDays.get(i).mPredictDate;
                    // The key uses the device's default zone, while loadTides requested the date
                    // in the city's zone.
                    JSONObject dayObj = childObject.optJSONObject(formatDate(dateFormat, predictDate));
                    if (dayObj != null) {
                        // Baseline is scaled by 100 and truncated, for example 1.234 becomes 123;
                        // a missing "baseline" gives NaN, which the cast turns into 0.
                        tideInfo.baseline = (int) (dayObj.optJSONObject("port").optDouble("baseline") * 100);
                        JSONArray range = dayObj.optJSONArray("range");
                        tideInfo.counts = dayObj.getInt("counts");
                        for (int index = 0; index < range.length(); index++) {
                            JSONObject item = range.getJSONObject(index);
                            // Timestamp in seconds; a missing value becomes 0 and formats as
                            // midnight UTC shifted to timeZone.
                            long time = item.optLong("timestamp");
                            String date = formatTime(time);
                            String day = item.optString("date");
                            int level = item.optInt("level");
                            TideRangeData rangeData = new TideRangeData();
                            rangeData.date = date;
                            rangeData.level = level;
                            rangeData.time = time;
                            rangeData.dayDate = day;
                            tideInfo.tideRanges.add(rangeData);
                        }
                        tideInfos.add(tideInfo);
                    }
                }
                // Sent even when no forecast day matched, so showTides can receive an empty list.
                handler.sendEmptyMessage(1);
            }
        } catch (Exception e) {
            MJLogger.logException(TAG, e);
            handler.sendEmptyMessage(0);
        }
    }
}
