package com.dradenix.skinshop.entiy;

/**
 * 皮肤安装事件
 */

public class SkinInstallEvent {
}
