/*
 * AbsAdMaskView calls these on close, open-VIP and mask clicks.
 */
package com.dradenix.mjad.view;

/**
 * 广告遮罩的点击回调，不传递具体信息
 */
public  interface IAdMask {
    void onClose();
    void onOpenVip();
    void onMaskClick();
}
