package com.dradenix.skinshop.entiy;

/**
 * 皮肤授权协议
 */
public class SkinLicence {
  //授权协议Id
  public String licenceId;
  //授权协议内容
  public String licenceContent;
  //购买时的设备标识
  public String mac;
  //付费类型，"0" 为免费
  public String payType;
}
