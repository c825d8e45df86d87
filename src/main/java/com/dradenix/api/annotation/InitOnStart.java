/*
 * Marker annotation for types; CLASS retention keeps it in class files but hides it from runtime
 * reflection.
 */
package com.dradenix.api.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface InitOnStart {

}
