/*
 * Response model for a created order: order number, goods id, name and description, the amount to
 * pay, and an array of pay_type codes.
 */
package com.dradenix.http.msc.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public class MemberOrder extends MJBaseRespRc {

  public int[] pay_type;

  /**
   * 商品编号
   */
  public String goods_id;
  /**
   * 商品名称
   */
  public String goods_name;
  public String goods_desc;
  public double pay_money;
  public String order_no;

  @Override
  public String toString() {
    // Joins the three fields with colons; order A1 for goods 7 named Gold gives "A1:7:Gold".
    return order_no + ":" + goods_id + ":" + goods_name;
  }
}
