/*
 * Copies each sensor reading's values and posts them to a handler on a dedicated background
 * thread. There, a mean filter smooths the values, and the result replaces
 * SensorHolder.filteredValues. The handler understands three message codes: 1 carries a sample, 2
 * resets the filter and starts a settling period, and 3 ends the thread. Settling matters only on
 * devices flagged as low quality, where the first ten samples after a reset are dropped.
 */
package com.dradenix.dorsaren.screen;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.dradenix.dorsaren.fsensor.BaseFilter;
import com.dradenix.dorsaren.fsensor.MeanFilter;
import com.dradenix.dorsaren.sensor.LowQualitySensorDevices;

import java.util.Arrays;

public class CustomSensorListener implements SensorEventListener {
    private SensorFilterHandler handler;

    public CustomSensorListener() {
        HandlerThread thread = new HandlerThread("gravity_sensor_filter");
        thread.start();
        handler = new SensorFilterHandler(thread);
    }

    public void stopFilter() {
        handler.sendEmptyMessage(3);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Message msg = handler.obtainMessage();
        if (event.values != null) {
            // The platform may reuse the event and its array after this callback returns, so the
            // handler gets its own copy.
            msg.obj = Arrays.copyOf(event.values, event.values.length);
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private static class SensorFilterHandler extends Handler {
        private BaseFilter filter;
        private HandlerThread thread;
        private boolean settling = false;
        private int settleCount = 0;
        private boolean lowQualityDevice = LowQualitySensorDevices.isLowQualityDevice();

        // After a filter reset, the next 10 samples are dropped.
        private boolean shouldSkipSample() {
            if (settling) {
                // Samples arriving at counts 0 through 9 are dropped. The eleventh sees count 10,
                // clears the settling state and is filtered.
                if (settleCount < 10) {
                    settleCount++;
                    return true;
                }
                settling = false;
                settleCount = 0;
            }
            return false;
        }

        SensorFilterHandler(HandlerThread thread) {
            super(thread.getLooper());
            this.thread = thread;
            filter = new MeanFilter(0.15F);
        }

        // 1: new sensor values, 2: reset the filter, 3: quit the thread
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // On other devices the settling state is never consulted, so samples are
                    // filtered immediately after a reset.
                    if (lowQualityDevice && shouldSkipSample()) {
                        return;
                    }
                    if (msg.obj != null) {
                        SensorHolder.filteredValues = filter.filter((float[]) msg.obj);
                    }
                    break;
                case 2:
                    filter.reset();
                    settling = true;
                    settleCount = 0;
                    break;
                case 3:
                    // quitSafely, available from API 18, still delivers messages that are already
                    // due, while quit discards everything queued.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        thread.quitSafely();
                    } else {
                        thread.quit();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
