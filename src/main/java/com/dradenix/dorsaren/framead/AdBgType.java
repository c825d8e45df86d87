/*
 * Names the background slots that AdStaticLayer can fill.
 */
package com.dradenix.dorsaren.framead;

public enum AdBgType {
    NORMAL_BACKGROUND,
    BLUR_BACKGROUND,
    OLD_BACKGROUND,
    MASK_BACKGROUND
}
