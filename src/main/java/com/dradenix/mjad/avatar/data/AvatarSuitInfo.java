/*
 * A page of avatars with a flag telling whether more exist.
 */
package com.dradenix.mjad.avatar.data;

import java.util.List;

public class AvatarSuitInfo {
    public List<AvatarInfo> avatars;
    public boolean hasMore;
}
