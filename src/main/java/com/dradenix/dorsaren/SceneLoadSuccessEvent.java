package com.dradenix.dorsaren;

/**
 * 场景加载成功事件
 */
public class SceneLoadSuccessEvent {
}
