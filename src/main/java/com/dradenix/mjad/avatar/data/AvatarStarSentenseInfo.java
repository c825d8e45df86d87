/*
 * Serializable sentence entry with URL, description, order and entry.
 */
package com.dradenix.mjad.avatar.data;

import java.io.Serializable;

public class AvatarStarSentenseInfo implements Serializable {
    public String url;
    public String description;
    public int order;
    public String entry;
}
