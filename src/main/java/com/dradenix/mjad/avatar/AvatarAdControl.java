package com.dradenix.mjad.avatar;

/**
 * Holds the props and clothes ad controls of one suit ad, its id and a timestamp.
 */
public class AvatarAdControl {
    public long timestamp;
    /** id of the suit ad the controls came from */
    public long id;
    public AvatarPropsAdControl propsControl;
    public AvatarClothesAdControl clothesControl;
}
