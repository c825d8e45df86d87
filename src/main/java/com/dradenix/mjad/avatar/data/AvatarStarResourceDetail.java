/*
 * One star resource: its id, expiry time, cloth info and sentence list.
 */
package com.dradenix.mjad.avatar.data;

import java.util.List;

public class AvatarStarResourceDetail {
    public int resourceId;
    public long expireTime;
    public AvatarStarClothInfo clothInfo;
    public List<AvatarStarSentenseInfo> sentenceList;
}
