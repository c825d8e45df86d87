package com.dradenix.mjad.avatar;

/**
 * Holds the props and clothes ad controls together with a timestamp.
 */
public class AvatarAdControl {
    public long timestamp;
    public AvatarPropsAdControl propsAdControl;
    public AvatarClothesAdControl clothesAdControl;
}
