/*
 * Serializable cloth image URL with an integer position.
 */
package com.dradenix.mjad.avatar.data;

import java.io.Serializable;

public class AvatarStarClothInfo implements Serializable {
    public String url;
    public int position;
}
