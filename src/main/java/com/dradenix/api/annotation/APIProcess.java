package com.dradenix.api.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// 保留到class文件
@Retention(RetentionPolicy.CLASS)
// 只用在类上
@Target(ElementType.TYPE)
public @interface APIProcess {
}
