/*
 * Holds the target Activity class name, path and group of one route; only the class name has a
 * getter, and the other two appear only in toString.
 */
package com.dradenix.router;

/**
 * 路由信息：路由路径对应的 Activity 类名
 */
public class RouteMeta {
  // 目标 Activity 的完整类名
  private String className;
  // 路由地址
  private String path;
  // 路由分组
  private String group;

  public RouteMeta(String className, String path, String group) {
    this.className = className;
    this.path = path;
    this.group = group;
  }

  public String getClassName() {
    return className;
  }

  @Override
  public String toString() {
    return "RouteMeta{className=" + className + ", path=" + path + ", group=" + group + "}";
  }
}
