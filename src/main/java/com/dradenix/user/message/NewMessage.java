/*
 * Plain holder for one message center entry; msgType and subType decide which detail screen and
 * comment flag a tap leads to.
 */
package com.dradenix.user.message;

import com.dradenix.badge.BadgeEvent;
import com.dradenix.http.message.bean.NewMsg;

import java.util.ArrayList;

public class NewMessage {
    public int msgType;
    public ArrayList<NewMsg.Nick> nicks;
    public String title;
    public String subtitle;
    public String timeText;
    public String url;
    public int count;
    public BadgeEvent.TYPE badgeType;
    public int id;
    //图片 的更小分类（评论、赞）
    public int subType;
    public int iconRes;
    public int commentType;
    public String fromNick;
}
