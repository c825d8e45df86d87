/*
 * Marks int pay-type parameters; with source retention, the compiler discards it.
 */
package com.dradenix.pay;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface MJPayType {}
