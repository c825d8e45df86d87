package com.dradenix.router.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 路由参数注解，标注用于接收路由参数的字段。
 * RouterParam: Target at params, start activity with params.
 */
@Retention(RetentionPolicy.CLASS)
@Target({ ElementType.FIELD })
public @interface RouterParam {
}
