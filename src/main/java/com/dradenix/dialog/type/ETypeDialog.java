package com.dradenix.dialog.type;

/**
 * SCENE_VIP is passed by MJDialogSceneControl.Builder.
 */
public enum ETypeDialog {
  // 默认
  DEFAULT,
  // 输入
  INPUT,
  // 加载
  LOADING,
  // 列表
  LIST,
  // 单/多选
  RADIO_TWO,
  //地址选择
  LOCATION,
  // 时间选择
  PICK_TIME,
  // 自定义布局
  CUSTOM,
  //场景生活服务会员
  SCENE_VIP,
  //地址管理添加地址时的选择
  ADDRESS_SELECT
}
