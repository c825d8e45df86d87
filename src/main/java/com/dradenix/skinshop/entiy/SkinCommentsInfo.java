/*
 * Holds one entry of the skin comment list, mostly as public fields that the list adapter reads
 * directly. It is Serializable with a fixed serialVersionUID, and equality depends on just three
 * of its fields.
 */
package com.dradenix.skinshop.entiy;

import android.text.SpannableString;

import java.io.Serializable;

/**
 * 皮肤评论列表的条目信息
 */
public class SkinCommentsInfo implements Serializable {
  private static final long serialVersionUID = 836962664904173200L;
  /**
   * Marked transient, so serialization drops this spannable and it is null after deserializing.
   */
  public transient SpannableString wholeCommentStr;
  public String date; //yyyy-MM-dd HH:mm 格式
  public boolean isGag=false; //是否已被禁言
  public boolean isAd;
  public String recommentStr; //回复内容
  public String voteScore; //皮肤评分
  public String sface;
  public String nonameValue;
  public String value;
  public String hasnameValue;
  public String totalcount;
  public int commentcount;
  public String ispraised;
  public String commentIsLike;
  public String userId;
  public String pm;
  public String timestamp; //毫秒时间戳
  public String snsId;
  public String comment;
  public String commentId;
  public String nick;
  public String count;
  public String name; //评论部分用户名字
  public String face; //头像
  public String lv;
  public int commentLikeNum;
  public SkinCommentsInfo() {
  }

  @Override
  public boolean equals(Object o) {
    // Two comments are equal when comment, snsId and commentId all match. This object's three
    // fields must be non-null or the call throws.
    return o instanceof SkinCommentsInfo && this.comment.equals(((SkinCommentsInfo) o).comment)
        && this.snsId.equals(((SkinCommentsInfo) o).snsId) && this.commentId
        .equals(((SkinCommentsInfo) o).commentId);
  }
}
