/*
 * Base for location providers that wraps a subclass's locate call with a timeout and result
 * translation. requestLocation stores the caller's listener and options, builds both parsers,
 * posts a delayed timeout message and checks the network, then calls locate with an internal
 * listener. That listener cancels the timeout, parses the provider result into MJLocation and
 * routes it to success or error. The handler is shared state: message 11 is the pending timeout,
 * which resetTimeout, cancelTimeout and the callbacks remove or re-post.
 */
package com.dradenix.location.worker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dradenix.location.MJLocationListener;
import com.dradenix.location.entity.ILocationParser;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.location.options.IOptionsParser;
import com.dradenix.location.options.MJLocationOptions;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

import java.lang.ref.SoftReference;

/**
 * Description:定位worker基类
 */
@SuppressWarnings("rawtypes")
public abstract class AbsLocationWorker<T, R> {
    private MJLocationOptions options;
    private MJLocationListener listener;
    private ILocationParser<R> locationParser;

    /**
     * Holds the last delay used by scheduleTimeout, in milliseconds.
     */
    protected long delayMillis;

    private Handler handler = null;
    private static class MyHandler extends Handler {
        /**
         * Held softly so a pending timeout message does not keep the worker strongly reachable.
         */
        private SoftReference<AbsLocationWorker> workerRef;

        public MyHandler(AbsLocationWorker worker) {
            workerRef = new SoftReference<AbsLocationWorker>(worker);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Fires only if no result removed the timeout first. The listener carried in the
            // message gets error code 99, the worker's onTimeout runs if it is still reachable,
            // and every other queued message is dropped.
            case 11: // 定位超时消息
                MJLocationListener listener = (MJLocationListener) msg.obj;
                if (listener != null) {
                    MJLocation errorLocation = new MJLocation("MJLocation");
                    errorLocation.setErrorCode(99);
                    listener.onLocateError(errorLocation);
                }
                AbsLocationWorker worker = workerRef.get();
                if (worker != null) {
                    worker.onTimeout();
                }
                removeCallbacksAndMessages(null);
                break;
            }
        }
    }

    public AbsLocationWorker() {
        // Without a Looper on the constructing thread no handler exists, and every timeout method
        // below silently does nothing.
        if (Looper.myLooper() != null) {
            handler = new MyHandler(this);
        }
    }

    /**
     * Uses the listener and options stored by requestLocation, so it does nothing before that
     * call.
     */
    protected void resetTimeout() {
        if (handler != null && options != null) {
            handler.removeMessages(11);
            scheduleTimeout(listener, options);
        }
    }

    protected void cancelTimeout() {
        if (handler != null) {
            handler.removeMessages(11);
        }
    }

    protected boolean scheduleTimeout(MJLocationListener listener, MJLocationOptions options) {
        // A timeout of 5000 ms or less schedules nothing and still returns true; a timeout of 8000
        // posts message 11 for 8 s later.
        if (handler != null && options != null && options.timeout > 5000L) {
            Message message = handler.obtainMessage();
            message.what = 11;
            message.obj = listener;
            delayMillis = options.timeout;
            // sendMessageDelayed fails once the looper has quit; the caller then gets error code
            // 9, and requestLocation stops before locating.
            if (!handler.sendMessageDelayed(message, delayMillis)) {
                // Looper has quit
                MJLogger.logWarn("AbsLocationWorker", "Looper has quit, can not call back through handler");
                if (listener != null) {
                    MJLocation errorLocation = new MJLocation("AbsLocationWorker");
                    errorLocation.setErrorCode(9);
                    listener.onLocateError(errorLocation);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * 请求定位
     */
    public void requestLocation(Context context, MJLocationListener listener, MJLocationOptions options) {
        DefaultPrefer mDefaultPrefer = new DefaultPrefer();
        // Until the agreement flag is stored, the request returns without any callback.
        if (!mDefaultPrefer.isTutorialAgreeShown()) {
            return;
        }

        this.listener = listener;
        this.options = options;
        this.locationParser = createLocationParser();
        IOptionsParser<T> optionsParser = createOptionsParser();

        if (optionsParser == null) {
            throw new IllegalStateException("getOptionParser() should not return null");
        }
        if (locationParser == null) {
            throw new IllegalStateException("getLocationParser() should not return null");
        }

        // Starts the timer before locate is called, so the timeout covers the whole provider
        // request.
        if (!scheduleTimeout(this.listener, this.options)) {
            return;
        }

        if (!DeviceTool.isNetworkAvailable()) {
            MJLocation errorLocation = new MJLocation("AbsLocationWorker");
            errorLocation.setErrorCode(4);
            if (listener != null) {
                listener.onLocateError(errorLocation);
            }
            return;
        }

        locate(context, new AbsMJLocationListener<R>() {
            @Override
            public void onLocateSuccess(R result) {
                // 取消超时任务
                if (handler != null) {
                    handler.removeMessages(11);
                }

                if (AbsLocationWorker.this.listener != null) {
                    MJLocation location = locationParser.parse(result);
                    // A null parse result or a non-zero error code goes to onLocateError, which
                    // may therefore receive null.
                    if (location == null || location.getErrorCode() != 0) {
                        AbsLocationWorker.this.listener.onLocateError(location);
                    } else {
                        AbsLocationWorker.this.listener.onLocateSuccess(location);
                    }
                }

                // Reads the options passed to this call, not the field. For a continuous request
                // only the timeout was removed above, so other queued messages stay.
                if (!options.continuous && handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
            }

            @Override
            public void onOtherDataReady(R result) {
                if (AbsLocationWorker.this.listener != null) {
                    MJLocation location = locationParser.parse(result);
                    AbsLocationWorker.this.listener.onOtherDataReady(location);
                }

                if (handler != null) {
                    // Supplementary data always clears the handler, pending timeout included,
                    // whatever the continuous setting.
                    handler.removeCallbacksAndMessages(null);
                }
            }
        }, optionsParser.parse(options));
    }

    /**
     * 定位超时时回调
     */
    public abstract void onTimeout();

    protected abstract IOptionsParser<T> createOptionsParser();

    protected abstract ILocationParser<R> createLocationParser();

    public abstract void locate(Context context, AbsMJLocationListener<R> listener, T options);

    public interface AbsMJLocationListener<R> {
        public void onOtherDataReady(R result);

        public void onLocateSuccess(R result);
    }
}
