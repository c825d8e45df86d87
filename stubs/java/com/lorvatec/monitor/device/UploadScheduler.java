/* Stand-in for the lorvatec monitor SDK (not served by any registry): only the members the app's monitor classes call. */
package com.lorvatec.monitor.device;

import android.content.Context;
import android.text.TextUtils;

import com.lorvatec.monitor.Constants2;
import com.lorvatec.monitor.database.AppDataDao;
import com.lorvatec.monitor.message.MessageBuilder;
import com.lorvatec.monitor.service.TaskExecutor;
import com.lorvatec.monitor.utils.CommonUtils;
import com.lorvatec.monitor.web.HttpRequester;

import org.json.JSONArray;
import org.json.JSONObject;

/** Sends the stored sessions, events and page visits, and drops them once the server took them. */
public class UploadScheduler {
    private static UploadScheduler instance;
    private final Context context;
    private final String channel;

    private UploadScheduler(Context context, String channel) {
        this.context = context.getApplicationContext();
        this.channel = channel;
    }

    public static synchronized UploadScheduler getInstance(Context context, String channel) {
        if (instance == null) {
            instance = new UploadScheduler(context, channel);
        }
        return instance;
    }

    /** Uploads on the monitor's executor; unless forced, only when a network is up. */
    public void upload(final boolean force) {
        if (!force && !CommonUtils.isNetworkAvailable(context)) {
            return;
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AppDataDao dao = AppDataDao.getInstance(context);
                    String[] tables = {AppDataDao.SESSIONS, AppDataDao.EVENTS, AppDataDao.PAGES};
                    JSONObject body = new JSONObject();
                    body.put("channel", channel);
                    long[] lastIds = new long[tables.length];
                    int count = 0;
                    for (int i = 0; i < tables.length; i++) {
                        JSONArray rows = dao.getRecords(tables[i]);
                        body.put(tables[i], rows);
                        count += rows.length();
                        lastIds[i] = rows.length() == 0 ? 0 : rows.getJSONObject(rows.length() - 1).getLong("_id");
                    }
                    if (count == 0) {
                        return;
                    }
                    String response = HttpRequester.request(Constants2.UPLOAD_URL, "datas", MessageBuilder.build("Data", body.toString()), context);
                    if (!TextUtils.isEmpty(response) && !"413".equals(response)) {
                        for (int i = 0; i < tables.length; i++) {
                            dao.deleteUpTo(tables[i], lastIds[i]);
                        }
                    }
                } catch (Throwable e) {
                }
            }
        });
    }
}
