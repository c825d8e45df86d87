/*
 * Marker annotation with no members, kept in source only and dropped at compile.
 */
package com.dradenix.share.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ThirdBackState {
}
