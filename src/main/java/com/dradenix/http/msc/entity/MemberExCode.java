/*
 * Response model for the user's list of redeem codes, held in convert_code_list. Besides the code
 * fields, each detail carries two boolean flags, is_select and is_expand.
 * MoJiMemberCodeDeleteRequest reads is_select to pick which convertCodeInfo values it sends for
 * deletion.
 */
package com.dradenix.http.msc.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.io.Serializable;
import java.util.List;

public class MemberExCode extends MJBaseRespRc {
  public List<MemberExCodeDetail> convert_code_list;

  /**
   * Holds one listed code and is Serializable. Unlike MemberCoupon's detail, functionCode here is
   * a String and status is described.
   */
  public static class MemberExCodeDetail implements Serializable {
    @Override
    public String toString() {
      // The debug text includes every field, both flags among them.
      return "MemberExCodeDetail{" +
              "codeMasterDesc='" + codeMasterDesc + '\'' +
              ", codeName='" + codeName + '\'' +
              ", codeSlaveDesc='" + codeSlaveDesc + '\'' +
              ", convertCodeInfo='" + convertCodeInfo + '\'' +
              ", createTime=" + createTime +
              ", endTime=" + endTime +
              ", startTime=" + startTime +
              ", functionCode=" + functionCode +
              ", useCycleType=" + useCycleType +
              ", useCycleValue=" + useCycleValue +
              ", status=" + status +
              ", is_select=" + is_select +
              ", is_expand=" + is_expand +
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
    public String functionCode;

    /**
     * 使用周期类型
     */
    public int useCycleType;
    /**
     * 使用周期
     */
    public int useCycleValue;
    /**
     * 码状态
     */
    public int status;
    /**
     * 兑换码是否选中
     */
    public boolean is_select = false;
    /**
     * Defaults to false, the same as the explicitly initialised is_select.
     */
    public boolean is_expand;
  }
}
