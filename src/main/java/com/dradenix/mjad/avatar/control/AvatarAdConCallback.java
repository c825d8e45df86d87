/*
 * Fixes the generic ad control callback to the avatar ad control type.
 */
package com.dradenix.mjad.avatar.control;

import com.dradenix.mjad.avatar.AvatarAdControl;
import com.dradenix.mjad.base.AdControlCallback;

public abstract class AvatarAdConCallback extends AdControlCallback<AvatarAdControl> {
}
