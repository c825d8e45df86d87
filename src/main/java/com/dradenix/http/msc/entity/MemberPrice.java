/*
 * Response model for the member price list. Each entry holds the goods id and name, cycle value
 * and type as strings, an image URL and title, and standard and sell prices as doubles.
 */
package com.dradenix.http.msc.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

public class MemberPrice extends MJBaseRespRc {
  public List<MemberPriceDetail> member_price_list;

  public static class MemberPriceDetail {
    public String goods_id;
    public String goods_name;
    public String cycle_value;
    public String cycle_type;
    public String pic_url;
    public String title;
    public double standard_price;
    public double sell_price;
  }
}
