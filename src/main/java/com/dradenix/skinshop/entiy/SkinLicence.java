package com.dradenix.skinshop.entiy;

/**
 * 皮肤授权协议
 */
public class SkinLicence {
  //授权协议Id
  public String licenceId;
  //授权协议内容
  public String licenceContent;
}
