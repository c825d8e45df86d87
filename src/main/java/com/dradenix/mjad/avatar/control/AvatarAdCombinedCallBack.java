/*
 * Fixes the generic ad control callback to the combined avatar ad info type.
 */
package com.dradenix.mjad.avatar.control;

import com.dradenix.mjad.avatar.data.AvatarAdInfo;
import com.dradenix.mjad.base.AdControlCallback;

public abstract class AvatarAdCombinedCallBack extends AdControlCallback<AvatarAdInfo> {
}
