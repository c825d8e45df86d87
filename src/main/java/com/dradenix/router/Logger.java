package com.dradenix.router;

/**
 * 路由中的Log封装
 */
public interface Logger {

  /**
   * @param moduleName 调用方所属模块名
   * @param message    日志内容
   */
  void i(String moduleName, String message);

  /**
   * @param moduleName 调用方所属模块名
   * @param message    异常内容
   */
  void e(String moduleName, String message);


  /**
   * log 异常
   *
   * @param moduleName 调用方所属模块名
   * @param message    日志内容
   * @param throwable  异常
   */
  void logThrowable(String moduleName, String message, Throwable throwable);
}
