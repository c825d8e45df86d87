/*
 * A libGDX fragment that renders the scene screen held by MJSceneManager. onCreate logs a
 * gravity-sensor statistics event. onCreateView builds the GL view for that screen with a default
 * configuration. onDestroy resets the shared scene data in MJSceneDataManager.
 */
package com.dradenix.dorsaren;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.dorsaren.sceneegg.SceneEggStateChangeListener;
import com.dradenix.dorsaren.screen.CustomSensorListener;

public class MJSceneFragment extends AndroidFragmentApplication {

    private CustomSensorListener sensorListener;

    private SceneEggStateChangeListener eggStateListener;

    public void setEggStateChangeListener(SceneEggStateChangeListener listener) {
        eggStateListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppDelegate.getAppContext().getSystemService(Context.SENSOR_SERVICE) != null) {
            DeviceTool.isLowEndDevice();
        }
        // The value is fixed at 0 here, so both the statistics event and the log line report 0.
        int mGravityValid = 0;
        EventManager.getInstance().logEventWithParams(EVENT_TAG.WEATHER_SENSOR, mGravityValid + "");
        MJLogger.logInfo("MJSceneFragment", "mGravityValid: " + mGravityValid);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AndroidApplicationConfiguration configuration = new AndroidApplicationConfiguration();
        MJLogger.logWarn("MJSceneFragment", "onCreateView");
        // getScreen returns the manager's field as it stands, which is null until
        // MJSceneManager.enableScene(true) has run. The scene should therefore be enabled before
        // this view is created.
        return initializeForView(MJSceneManager.getInstance().getScreen(), configuration);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MJLogger.logDebug("MJSceneFragment", "onDestroy");
        // MJSceneDataManager is a process-wide instance that outlives this fragment, so its scene
        // state is reset here rather than carried into the next fragment.
        MJSceneDataManager.Companion.getInstance().resetScene();
        if (sensorListener != null) {
            sensorListener.stopFilter();
        }
    }


}
