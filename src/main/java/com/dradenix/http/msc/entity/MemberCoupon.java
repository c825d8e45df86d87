/*
 * Response model for a single redeem code lookup, with the detail object held in convertCode.
 * Times are longs and functionCode is an int, unlike the String functionCode in MemberExCode's
 * detail.
 */
package com.dradenix.http.msc.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.io.Serializable;

/**
 * 兑换码类
 */
public class MemberCoupon extends MJBaseRespRc {
  // 兑换码详情
  public MemberCouponDetail convertCode;

  /**
   * Holds one code's details and is Serializable. Every field is a String or a primitive, so the
   * whole object can be serialized.
   */
  public static class MemberCouponDetail implements Serializable {
    @Override
    public String toString() {
      // Builds a one-line debug text of the fields. status is not part of it, and the numeric
      // values appear in single quotes like the strings.
      return "MemberCouponDetail{" +
              "codeMasterDesc='" + codeMasterDesc + '\'' +
              ", codeName='" + codeName + '\'' +
              ", codeSlaveDesc='" + codeSlaveDesc + '\'' +
              ", convertCodeInfo='" + convertCodeInfo + '\'' +
              ", createTime='" + createTime + '\'' +
              ", endTime='" + endTime + '\'' +
              ", startTime='" + startTime + '\'' +
              ", functionCode='" + functionCode + '\'' +
              ", useCycleType='" + useCycleType + '\'' +
              ", useCycleValue='" + useCycleValue + '\'' +
              '}';
    }

    /**
     * 兑换类型描述
     */
    public String codeMasterDesc;
    /**
     * 码名称
     */
    public String codeName;
    /**
     * 码次级描述
     */
    public String codeSlaveDesc;
    /**
     * 兑换码
     */
    public String convertCodeInfo;
    /**
     * 创建时间
     */
    public long createTime;
    /**
     * 结束时间
     */
    public long endTime;
    /**
     * 起始时间
     */
    public long startTime;
    /**
     * 功能码
     */
    public int functionCode;
    public int status;
    /**
     * 使用周期类型
     */
    public int useCycleType;
    /**
     * 使用周期
     */
    public int useCycleValue;
  }

}
