package com.dradenix.dorsaren;

/**
 * 场景切换事件
 */
public class SceneSwitchEvent {
}
