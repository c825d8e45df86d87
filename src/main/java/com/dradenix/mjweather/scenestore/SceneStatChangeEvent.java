package com.dradenix.mjweather.scenestore;

/**
 * 本地场景被删除后发出的事件
 */

public class SceneStatChangeEvent {
}
