/*
 * Carries one picture's detail together with the users who praised it and a list of recommended
 * pictures.
 */
package com.dradenix.http.snsforum.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;

public class PictureDetailResult extends MJBaseRespRc {
    public PictureDetail picture;
    public ArrayList<PicturePraise> like_list;
    public ArrayList<PictureRecommend> recommend_list;
}
