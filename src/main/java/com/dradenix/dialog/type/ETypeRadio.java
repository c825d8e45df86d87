package com.dradenix.dialog.type;

/**
 * Selects single or multiple choice for radio dialogs.
 */
public enum ETypeRadio {
  // 单选
  RADIO_ONE,
  // 多选
  RADIO_TWO;
}
