/*
 * Keeps per-city weather card data in step with the server and exposes it as LiveData read from
 * the Room cache. requestIfStale uses the last successful request time to decide whether to call
 * fetchCards. The HTTP callback then writes the response into the cache or removes the city's row,
 * and on success or failure updates that time. UI code observes getCardsLiveData, which returns
 * the DAO's observable query, so it sees every change fetchCards makes to the table rather than
 * receiving the response directly.
 */
package com.dradenix.card.manager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;
import androidx.lifecycle.LiveData;

import com.dradenix.card.data.WeatherCardPreference;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.card.CardEntitiesRequest;
import com.dradenix.http.card.CardEntitiesResp;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;

public class WeatherCardRepository {

    private WeatherCardCacheDao cacheDao;

    /**
     * One LiveData per city cache key, reused so repeated callers share a single observed query.
     */
    private SparseArrayCompat<LiveData<CardEntitiesResp>> liveDataCache;

    WeatherCardRepository() {
        cacheDao = WeatherCardCacheDatabase.getInstance()
                                           .getCacheDao();
        liveDataCache = new SparseArrayCompat<>();
    }

    /**
     * Fetches only when forced, when the clock reads earlier than the stored time, or when more
     * than one hour has passed. For example, with last = 0 after a failure, now - last far exceeds
     * 3,600,000 ms, so the next call always fetches.
     */
    public void requestIfStale(@NonNull final AreaInfo info, boolean force) {
        //对比该天气卡缓存的最近一次请求时间
        WeatherCardPreference preference = new WeatherCardPreference();
        final long now = System.currentTimeMillis();
        final long last = preference.getLastRequestTime(info);
        MJLogger.info("WeatherCardRepository", "checkRequest now:" + now + ", last:" + last + ", force:" + force + ", city:" + info.getCacheKey());

        if (force || (now < last) || (now - last) > 60 * 60 * 1000) {
            fetchCards(info, preference);
        }

    }

    /**
     * Returns null when the DAO query throws; nothing is stored for that key then, so the next
     * call tries again.
     */
    @Nullable
    public LiveData<CardEntitiesResp> getCardsLiveData(@NonNull AreaInfo info) {
        if (liveDataCache.get(info.getCacheKey()) == null) {
            // The class-level lock guards the check-then-put so only one LiveData is stored per
            // key.
            synchronized (WeatherCardRepository.class) {
                if (liveDataCache.get(info.getCacheKey()) == null) {
                    try {
                        liveDataCache.put(info.getCacheKey(), cacheDao.observeByCity(info.getCacheKey()));
                    } catch (Exception e) {
                        MJLogger.e("WeatherCardRepository", e);
                    }

                }
            }
        }
        return liveDataCache.get(info.getCacheKey());
    }

    private void fetchCards(@NonNull final AreaInfo info, final WeatherCardPreference preference) {
        MJLogger.info("WeatherCardRepository", "realRequest city:" + info.getCacheKey());
        final ProcessPrefer prefer = new ProcessPrefer();
        // Test cards are requested only when both test mode and the test-card switch are on.
        final boolean tester = prefer.isTestMode() && prefer.isTestCardEnabled();
        new CardEntitiesRequest(info.cityId, !preference.isKeepRunning(), tester).execute(new MJHttpCallback<CardEntitiesResp>() {
            @Override
            protected void onConvertNotUI(CardEntitiesResp result) {
                super.onConvertNotUI(result);
                // Anything other than an OK response clears the city's row, so observers show no
                // cards rather than stale ones.
                if (result != null && result.OK()) {
                    MJLogger.info("WeatherCardRepository", "realRequest onConvertNotUI success save cache city:" + info.getCacheKey());
                    // The response's city id is replaced with the cache key so the row is stored
                    // under the same key observeByCity reads.
                    result.cityID = info.getCacheKey();
                    try {
                        cacheDao.insertCards(result);
                    } catch (Exception e) {
                        MJLogger.e("WeatherCardRepository", e);
                    }

                } else {
                    try {
                        cacheDao.deleteByCity(info.getCacheKey());
                    } catch (Exception e) {
                        MJLogger.e("WeatherCardRepository", e);
                    }

                }
            }

            @Override
            protected void onSuccess(CardEntitiesResp result) {
                MJLogger.info("WeatherCardRepository", "realRequest onSuccess update last success time city:" + info.getCacheKey());
                // The time recorded on success starts the one-hour window that requestIfStale
                // checks.
                preference.setLastRequestTime(info, System.currentTimeMillis());
            }

            @Override
            protected void onFailed(MJException e) {
                MJLogger.info("WeatherCardRepository", "realRequest onFailed clear cache city:" + info.getCacheKey());
                // Resetting the time to 0 makes the next requestIfStale fetch regardless of how
                // much time has passed.
                preference.setLastRequestTime(info, 0L);

                // Deletion is handed to DeleteAsyncTask on an IO thread rather than run here.
                deleteCache(info.getCacheKey());
            }
        });
    }

    private void deleteCache(int city) {
        new DeleteAsyncTask(cacheDao).execute(ThreadType.IO_THREAD, city);
    }

    /**
     * Static, so it holds only the DAO and not the repository; it reads just the first city
     * argument.
     */
    private static class DeleteAsyncTask extends MJAsyncTask<Integer, Void, Void> {

        private WeatherCardCacheDao cacheDao;

        DeleteAsyncTask(WeatherCardCacheDao dao) {
            super(ThreadPriority.NORMAL);
            this.cacheDao = dao;
        }

        @Override
        protected Void doInBackground(Integer... integers) {
            // Exceptions from the delete are logged and swallowed, so a failed delete leaves the
            // old row in place.
            MJLogger.info("WeatherCardRepository", "delete cache for city:" + integers[0]);
            try {
                cacheDao.deleteByCity(integers[0]);
            } catch (Exception e) {
                MJLogger.e("WeatherCardRepository", e);
            }

            return null;
        }
    }

}
