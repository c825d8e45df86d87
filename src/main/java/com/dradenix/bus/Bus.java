/*
 * Process-wide singleton wrapping the default EventBus, so every poster and subscriber shares one
 * bus. Subscribers register objects, and posted objects reach them by type.
 */
package com.dradenix.bus;

import android.text.TextUtils;

import com.dradenix.bus.event.BusEventData;

import org.greenrobot.eventbus.EventBus;

public class Bus {

  private EventBus eventBus = EventBus.getDefault();

  /**
   * The holder class defers creating the instance until getInstance first runs.
   */
  private static class SingletonHolder {
    private static Bus instance = new Bus();
  }

  public static Bus getInstance() {
    return SingletonHolder.instance;
  }

  private Bus() {
  }

  public <T> void post(T type) {
    eventBus.post(type);
  }

  /**
   * The name must be non-empty and the data non-null, or IllegalArgumentException is thrown; only
   * the data is posted, so subscribers match on its type, not on the name.
   */
  public <T> void postNamed(String name, T data) {
    if (TextUtils.isEmpty(name)) {
      throw new IllegalArgumentException("BusEvent Name must not be null.");
    } else if (data == null) {
      throw new IllegalArgumentException("data must not be null.");
    }
    eventBus.post(data);
  }

  public <T extends BusEventData> void postNamedData(String name, T data) {
    if (TextUtils.isEmpty(name)) {
      throw new IllegalArgumentException("BusEvent Name must not be null.");
    } else if (data == null) {
      throw new IllegalArgumentException("data must not be null.");
    }
    eventBus.post(data);
  }

  /**
   * 注册订阅事件
   */
  public void register(Object o) {
    eventBus.register(o);
  }

  /**
   * 解绑订阅事件
   */
  public void unregister(Object o) {
    eventBus.unregister(o);
  }
}
