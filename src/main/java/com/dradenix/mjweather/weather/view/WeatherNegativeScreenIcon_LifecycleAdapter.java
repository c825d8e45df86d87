/*
 * Forwards ON_RESUME and ON_PAUSE to the icon's onResume and onPause, so the icon follows its
 * owner's foreground state. Other events are ignored.
 */
package com.dradenix.mjweather.weather.view;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class WeatherNegativeScreenIcon_LifecycleAdapter implements GeneratedAdapter {

  final WeatherNegativeScreenIcon screenIcon;

  WeatherNegativeScreenIcon_LifecycleAdapter(WeatherNegativeScreenIcon screenIcon) {
    this.screenIcon = screenIcon;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
                          boolean onAny, MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    // No handler is bound to ON_ANY, so that pass ends here.
    if (onAny) return;
    if (event == Lifecycle.Event.ON_RESUME) {
      // Each branch returns after its call, so at most one icon method runs per event, and only if
      // the logger, when present, approves it.
      if (!hasLogger || logger.approveCall("onResume", 1)) {
        screenIcon.onResume();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_PAUSE) {
      if (!hasLogger || logger.approveCall("onPause", 1)) {
        screenIcon.onPause();
      }
      return;
    }
  }
}
