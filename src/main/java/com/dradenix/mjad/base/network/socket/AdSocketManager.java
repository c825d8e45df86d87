/*
 * Keeps one shared TCP connection to the ad server and routes ad requests over it. sendRequest
 * gives each request a random session id, records start statistics, and registers its callback in
 * callbacks under that id. It then hands the send to an IO-pool task: a MessageSender when the
 * socket looks usable, otherwise SocketInitRunnable, which calls connect first. connect opens the
 * socket and starts a MessageReader, which matches responses to callbacks by session id and calls
 * closeSocket when the stream ends or fails. connect and sendRequest both do nothing unless
 * DefaultPrefer reports the tutorial agreement as shown.
 */
package com.dradenix.mjad.base.network.socket;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.base.network.AdRequestCallback;
import com.dradenix.mjad.base.network.inter.RequestCallback;
import com.dradenix.mjad.enumdata.ERROR_CODE;
import com.dradenix.mjad.statistics.AdStatistics;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.MJPools;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AdSocketManager {
    private Socket socket = null;
    /**
     * MessageReader resets this to 0 on a dead stream and on every response that carries a session
     * id; nothing in this class increments it.
     */
    public int failCount;
    /**
     * Pending requests keyed by session id. sendRequest fills it, MessageReader removes an entry
     * on a response, SocketInitRunnable removes one on failure, and closeSocket empties it. The
     * synchronized wrapper lets caller, IO and reader threads use it at the same time.
     */
    public Map<String, RequestCallback> callbacks = Collections.synchronizedMap(new HashMap<String, RequestCallback>());
    /**
     * Set true only after connect sees an open, connected socket and has queued the reader, and
     * cleared by closeSocket. needsReconnect and getInputStream check it along with the socket's
     * own state.
     */
    public boolean connected = false;
    /**
     * host:port choices for the debug console setting, picked by index in resolveHost.
     */
    public String[] hosts = {"192.168.9.31:8080", "192.168.9.76:8080", "192.168.9.79:8080"};
    private String host = "socket-host.example";
    /**
     * Used when neither the system property nor the debug setting applies. resolveHost overwrites
     * host and port and never restores them, so a later call that finds no setting keeps the last
     * chosen pair.
     */
    private int port = 8080;

    /**
     * The holder class loads on the first call, so the instance, including its constructor's
     * resolveHost, is built lazily and once. In debug mode that first call reads SharedPreferences
     * through AppDelegate's app context.
     */
    public static AdSocketManager getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        public static AdSocketManager instance = new AdSocketManager();
    }

    private AdSocketManager() {
        resolveHost();
    }

    /**
     * sendRequest uses this to choose between reconnecting first and sending at once.
     */
    private boolean needsReconnect() {
        try {
            return socket == null ||
                    socket.isClosed() ||
                    !socket.isConnected() ||
                    !connected;
        } catch (NullPointerException e) {
            MJLogger.e("AdSocketManager", e);
            return true;
        }
    }

    /**
     * Errors while shutting down input and output are logged. The finally block still closes the
     * socket, nulls it, clears connected and drops every pending callback without calling it, so
     * requests still waiting get no reply through this map.
     */
    public synchronized void closeSocket() {
        try {
            if (socket != null) {
                if (!socket.isInputShutdown())
                    socket.shutdownInput();
                if (!socket.isOutputShutdown())
                    socket.shutdownOutput();
            }
        } catch (Exception e) {
            MJLogger.e("AdSocketManager", e);
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            socket = null;
            connected = false;
            callbacks.clear();
        }
    }


    /**
     * Chooses host and port in priority order: the system property first, then, only in debug
     * mode, the console's test-host index; otherwise the fields keep their values. Returns the
     * pair as host:port. It runs on every reconnect and is also called by MessageReader for each
     * frame.
     */
    public String resolveHost() {
        // the setting "mj.ad.socket" (host:port) points the ad socket at another machine
        String setting = System.getProperty("mj.ad.socket");
        // lastIndexOf(':') > 0 needs at least one character before the last colon, so "name:9000"
        // gives host "name" and port 9000. A non-numeric port makes parseInt throw out of this
        // method, and out of the constructor on first use.
        if (!TextUtils.isEmpty(setting) && setting.lastIndexOf(':') > 0) {
            host = setting.substring(0, setting.lastIndexOf(':'));
            port = Integer.parseInt(setting.substring(setting.lastIndexOf(':') + 1));
        } else if (MJLogger.isDebugMode()) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppDelegate.getAppContext());
            boolean useTestHost = sharedPreferences.getBoolean("setting_develop_console_use_ad_test_host_port", false);
            if (useTestHost) {
                int tempIndex = sharedPreferences.getInt("setting_develop_console_ad_test_host_index", 0);
                // An index outside hosts, or an entry with no port part, leaves host and port
                // unchanged.
                if (tempIndex >= 0 && tempIndex < hosts.length) {
                    String host_temp = hosts[tempIndex];
                    if (!TextUtils.isEmpty(host_temp)) {
                        String[] split = host_temp.split(":");
                        if (split.length > 1) {
                            host = split[0];
                            port = Integer.parseInt(split[1]);
                        }
                    }
                }
            }
        }
        MJLogger.d("AdSocketManager", "AdSocketManager sea socket adhost->" + host + ":" + port);
        return host + ":" + port;

    }

    /**
     * Runs the same checks as needsReconnect. Any exception is swallowed and also yields null,
     * which MessageReader handles by closing the socket.
     */
    public InputStream getInputStream() {
        InputStream inputStream = null;
        try {
            if (!(socket == null ||
                    socket.isClosed() ||
                    !socket.isConnected() ||
                    !connected)) {
                inputStream = socket.getInputStream();
            }
        } catch (Exception e) {

        }
        return inputStream;
    }

    /**
     * synchronized, so when two SocketInitRunnables race, the second sees the socket the first
     * connected and skips. A lookup or connect failure throws to the caller, before the reader
     * starts or connected is set.
     */
    public synchronized void connect() throws Exception {
        if (!(new DefaultPrefer().isTutorialAgreeShown())) {
            return;
        }
        if (socket == null ||
                socket.isClosed() ||
                !socket.isConnected() ||
                !connected) {
            resolveHost();
            InetAddress address = InetAddress.getByName(host);
            InetSocketAddress socketAddress = new InetSocketAddress(address, port);
            socket = new Socket();
            // Uses a 2000 ms connect timeout; a timeout or refusal throws here.
            socket.connect(socketAddress, 2000);
            long startSocket = System.currentTimeMillis();
            if (socket != null && socket.isConnected() && !socket.isClosed()) {
                try {
                    // 读线程
                    MessageReader messageReader = new MessageReader();
                    // One MessageReader per new connection; it reads until the stream ends and
                    // then closes this socket.
                    MJPools.execute(messageReader, ThreadType.IO_THREAD,
                            ThreadPriority.HIGH);
                } catch (OutOfMemoryError ex) {
                    MJLogger.e("AdSocketManager", ex);
                }
                connected = true;
            } else {
                connected = false;
            }
        }
    }

    /**
     * requestAd passes the caller's type with isDefaultAd false; requestAdDefault and
     * requestAdWithFlag send type -1.
     */
    public String requestAd(int type, AdCommonInterface.AdRequest.Builder builder, AdRequestCallback callback) {
        return sendRequest(type, false, builder, callback);
    }

    public String requestAdDefault(AdCommonInterface.AdRequest.Builder builder, AdRequestCallback callback) {
        return requestAdWithFlag(false, builder, callback);
    }

    public String requestAdWithFlag(boolean isDefault, AdCommonInterface.AdRequest.Builder builder, AdRequestCallback callback) {
        return sendRequest(-1, isDefault, builder, callback);
    }

    /**
     * Returns the session id. When the agreement isn't shown it returns an empty string, registers
     * nothing and never calls the callback.
     */
    public String sendRequest(int type, boolean isDefaultAd, AdCommonInterface.AdRequest.Builder builder, AdRequestCallback callback) {
        if (!(new DefaultPrefer().isTutorialAgreeShown())) {
            return "";
        }
        String uuid = UUID.randomUUID().toString();
        // Each non-null position starts its own statistics record under the same session id.
        // Splash and weather background have their own starters, and only the splash one receives
        // isDefaultAd.
        if (builder.getPositionCount() > 0) {
            List<AdCommonInterface.AdPosition> positionList = builder.getPositionList();
            for (AdCommonInterface.AdPosition position : positionList) {
                if (position != null) {
                    if (position == AdCommonInterface.AdPosition.POS_SPLASH) {
                        AdStatistics.getInstance().startSplashRequest(uuid, position.getNumber(), System.currentTimeMillis(), isDefaultAd);
                    } else if (position == AdCommonInterface.AdPosition.POS_WEATHER_BACKGROUND) {
                        AdStatistics.getInstance().startBgRequest(uuid, position.getNumber(), System.currentTimeMillis());
                    } else {
                        AdStatistics.getInstance().recordStartCommon(uuid, position.getNumber(), System.currentTimeMillis());
                    }
                }

            }
        }
        // The id goes into the request, and the callback is timed and registered before any send
        // is queued, so a reply can't arrive ahead of its entry.
        builder.setSessionId(uuid);
        callback.startTimer(uuid);
        callbacks.put(uuid, callback);
        // needsReconnect is read without the lock, so two requests may both queue
        // SocketInitRunnable; connect's own check keeps that to one new socket.
        if (needsReconnect()) {
            Runnable runnable = new SocketInitRunnable(type, builder, callback);
            MJPools.execute(runnable, ThreadType.IO_THREAD, ThreadPriority.HIGH);
        } else {
            MJPools.execute(new MessageSender(type, socket, builder, callback),
                    ThreadType.IO_THREAD, ThreadPriority.HIGH);
        }
        return uuid;
    }


    /**
     * Connects, then sends, on the IO thread. A failure in either step reports SOCKET_FAIL and
     * removes the entry sendRequest registered, using the session id it set on the builder.
     */
    private class SocketInitRunnable implements Runnable {
        private int adType;
        private AdRequestCallback callback;
        private AdCommonInterface.AdRequest.Builder builder;

        public SocketInitRunnable(int adType, AdCommonInterface.AdRequest.Builder builder, AdRequestCallback callback) {
            this.adType = adType;
            this.builder = builder;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (this.callback == null || builder == null) {
                if (null != this.callback)
                    this.callback.onError(ERROR_CODE.SOCKET_FAIL);
                return;
            }
            try {
                connect();
                new MessageSender(adType, socket, builder, callback).run();
            } catch (Exception e) {
                MJLogger.e("AdSocketManager", e);
                this.callback.onError(ERROR_CODE.SOCKET_FAIL);
                if (callbacks != null)
                    callbacks.remove(builder.getSessionId());
            }
        }
    }


}
