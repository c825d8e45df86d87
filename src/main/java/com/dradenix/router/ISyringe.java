/*
 * Declares the one-method inject contract, which takes its target as a plain Object.
 */
package com.dradenix.router;

public interface ISyringe {
  /**
   * 注入指定对象
   *
   * @param instance 指定对象
   */
  void inject(Object instance);
}
