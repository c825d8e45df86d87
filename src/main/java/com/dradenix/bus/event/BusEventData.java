/*
 * Generic event wrapper exposing its IBusEvent payload as a public field.
 */
package com.dradenix.bus.event;

public class BusEventData<T extends IBusEvent> {

  public T data;

  public BusEventData(T data) {
    this.data = data;
  }
}
