/*
 * Holds a lastDt string, a page_cursor and a list of Item records, each with ids, face and nick,
 * follow flags, a sign, a dt string and three counts.
 */
package com.dradenix.http.mqn.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;

public class FansList extends MJBaseRespRc
{

    public String lastDt;
    public String page_cursor;

    public ArrayList<Item> list = new ArrayList<>();
    /**
     * Static, so an Item can be built without a FansList.
     */
    public static class Item
    {
        public String userId;
        public String snsId;
        public String faceUrl;
        public String nickName;
        public boolean isFollewing;
        public boolean isFollewed;
        public String sign;
        public String dt;
        public int commentCount;
        public int fansCount;
        public int pictureCount;
        public boolean isNewFansHasSee;
    }

}
