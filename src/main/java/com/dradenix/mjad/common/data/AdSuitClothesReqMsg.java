/*
 * A plain data holder with public fields and no logic; the sender fills it in.
 */
package com.dradenix.mjad.common.data;

import java.util.List;

/**
 * What the avatar's suit-clothes request tells the server: the suits shown so far, the city's
 * current suit, where the rotation stands and how many combined avatars were shown.
 */
public class AdSuitClothesReqMsg {
    public List<Long> suitClothesIds;
    public long cityClothesId;
    public int showAdIndex;
    public boolean firstStart;
    public int combinedAvatarCount;
}
