/*
 * Looks up a coarse location for the device's IP address with an HTTPS GET on an IO pool thread,
 * maps the JSON reply onto IPLocation with Gson, and turns its rectangle into a centre point.
 * locate binds a Handler to the caller's looper, or to the main looper when the caller has none,
 * and the pool task posts the MJLocation to it, so MyHandler calls the listener on that looper's
 * thread for both successes and failures. The connection is kept in a field so that onTimeout can
 * disconnect a request that is still running.
 */
package com.dradenix.location.worker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dradenix.location.entity.DefaultLocationParser;
import com.dradenix.location.entity.ILocationParser;
import com.dradenix.location.entity.IPLocation;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.location.geo.MJLatLonPoint;
import com.dradenix.location.options.DefaultOptionsParser;
import com.dradenix.location.options.IOptionsParser;
import com.dradenix.location.options.MJLocationOptions;
import com.dradenix.location.util.LocationUtil;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.requestcore.MJServerInterceptor;
import com.dradenix.requestcore.RequestManagerCenter;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.MJPools;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.OkUrlFactory;

public class IPLocationWorker extends AbsLocationWorker<MJLocationOptions, MJLocation> {

    /**
     * Runs the listener on the looper chosen in locate rather than on the pool thread.
     */
    private Handler resultHandler;
    /**
     * A later locate call replaces this and resultHandler, and any result still in flight is
     * delivered through the replacements.
     */
    private AbsMJLocationListener<MJLocation> resultListener;
    /**
     * Written by the pool task and disconnected by onTimeout, which runs on another thread.
     */
    private HttpURLConnection connection;

    /**
     * Accepts "lon,lat" or "lon1,lon2;lat1,lat2"-shaped text split as "lon1,lat1;lon2,lat2" and
     * returns the centre, e.g. "116.0,39.0;117.0,40.0" gives latitude 39.5, longitude 116.5. Returns null when the
     * text lacks ";" or ",", or when any coordinate is zero or fails to parse, since a failed
     * parse leaves it at 0.
     */
    private MJLatLonPoint parseRectangle(String rectangle) {
        if (TextUtils.isEmpty(rectangle) || !rectangle.contains(";") || !rectangle.contains(",")) {
            return null;
        }
        String[] parts = rectangle.split(";");
        if (parts.length > 1) {
            String part1 = parts[0];
            String part2 = parts[1];
            String[] lonLatPart1 = part1.split(",");
            String[] lonLatPart2 = part2.split(",");
            double lon1 = 0, lon2 = 0;
            double lat1 = 0, lat2 = 0;
            try {
                lon1 = Double.parseDouble(lonLatPart1[0]);
                lat1 = Double.parseDouble(lonLatPart1[1]);
                lon2 = Double.parseDouble(lonLatPart2[0]);
                lat2 = Double.parseDouble(lonLatPart2[1]);
            } catch (Exception e) {
                // This also catches ArrayIndexOutOfBoundsException when a part has no comma; the
                // coordinates then stay 0 and the zero check rejects them.
                MJLogger.e("IPLocationWorker", e);
            }
            if (LocationUtil.isZero(lon1) || LocationUtil.isZero(lat1) || LocationUtil.isZero(lon2) || LocationUtil.isZero(lat2)) {
                return null;
            }
            //两个坐标的中心点
            return new MJLatLonPoint((lat1 + lat2) / 2.0d, (lon1 + lon2) / 2.0d);
        } else if (parts.length > 0) {
            // Reached by text such as "116.0,39.0;", because split drops trailing empty strings
            // and leaves a single part.
            String part = parts[0];
            String[] lonLat = part.split(",");
            double lon = 0, lat = 0;
            try {
                lon = Double.parseDouble(lonLat[0]);
                lat = Double.parseDouble(lonLat[1]);
            } catch (Exception e) {
                MJLogger.e("IPLocationWorker", e);
            }
            if (LocationUtil.isZero(lon) || LocationUtil.isZero(lat)) {
                return null;
            }
            return new MJLatLonPoint(lat, lon);
        }
        return null;
    }

    @Override
    protected ILocationParser<MJLocation> createLocationParser() {
        return new DefaultLocationParser();
    }

    @Override
    protected IOptionsParser<MJLocationOptions> createOptionsParser() {
        return new DefaultOptionsParser();
    }

    @Override
    public void onTimeout() {
        cancelTimeout();
        // If the request then fails, result stays null and the listener receives error code 10.
        if (connection != null) {
            connection.disconnect();
        }
    }

    @Override
    public void locate(Context context, AbsMJLocationListener<MJLocation> listener, MJLocationOptions options) {
        if (!new DefaultPrefer().isTutorialAgreeShown()) {
            return;
        }
        // A Handler needs a looper, so threads without one fall back to the main looper.
        if (Looper.myLooper() == null) {
            resultHandler = new MyHandler(Looper.getMainLooper());
        } else {
            resultHandler = new MyHandler(Looper.myLooper());
        }
        resultListener = listener;

        MJPools.execute(new Runnable() {
            @Override
            public void run() {
                IPLocation result = null;
                try {
                    URL url = new URL("https://restapi.amap.com/v3/ip?key=YOUR_AMAP_KEY&output=JSON");
                    // Kept in the field so that onTimeout can disconnect it.
                    connection = new OkUrlFactory(RequestManagerCenter.getInstance().getClient()).open(MJServerInterceptor.redirect(url));
                    // Only connection setup is limited to 5 seconds; no read timeout is set here,
                    // so a slow read ends only through onTimeout's disconnect.
                    connection.setConnectTimeout(5000);
                    connection.setUseCaches(false);
                    connection.setRequestMethod("GET");
                    InputStream inputStream = connection.getInputStream();
                    Gson gson = new GsonBuilder().create();
                    // Any I/O or JSON error here leaves result null, which leads to the error
                    // branch below.
                    result = gson.fromJson(new InputStreamReader(inputStream, "UTF-8"), IPLocation.class);
                    inputStream.close();
                } catch (Exception e) {
                    MJLogger.e("IPLocationWorker", e);
                }
                //定位回调
                MJLocation location = new MJLocation("IPLocationWorker");
                // A status of 1 marks success; latitude, longitude and errorCode 0 are set only
                // when the rectangle yields a centre.
                if (result != null && result.status == 1) {
                    location.setAdCode(result.adcode);
                    location.setCity(result.city);
                    location.setProvince(result.province);
                    MJLatLonPoint centerPoint = parseRectangle(result.rectangle);
                    if (centerPoint != null) {
                        location.setLatitude(centerPoint.getLat());
                        location.setLongitude(centerPoint.getLng());
                        location.setErrorCode(0);
                    }
                } else {
                    // Covers both a missing reply and a status other than 1; info is copied only
                    // when a reply was parsed.
                    location.setErrorCode(10);
                    if (result != null) {
                        location.setErrorInfo(result.info);
                    }
                }
                // Every outcome is posted, so the listener gets a callback for failures too.
                Message message = resultHandler.obtainMessage();
                message.obj = location;
                resultHandler.sendMessage(message);
            }
        }, ThreadType.IO_THREAD, ThreadPriority.HIGH);
    }

    private class MyHandler extends Handler {

        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The instanceof test also rejects a null obj, so only MJLocation payloads reach the
            // listener.
            if (resultListener != null && msg.obj != null && (msg.obj instanceof MJLocation)) {
                MJLocation location = (MJLocation) msg.obj;
                resultListener.onLocateSuccess(location);
            }
        }
    }
}
