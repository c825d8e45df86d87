/*
 * Groups assist banners with avatar and recommended-avatar lists.
 */
package com.dradenix.mjad.avatar.data;

import java.util.List;

public class AvatarAssistInfo {
    public List<AssistBanner> banners;
    public List<AvatarInfo> avatars;
    public List<AvatarInfo> recommendAvatars;

}
