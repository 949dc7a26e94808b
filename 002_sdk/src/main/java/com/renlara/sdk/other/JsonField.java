/*
 * The annotation is kept at runtime because JsonUtil reads it through reflection while converting.
 */
package com.renlara.sdk.other;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 字段在 JSON 中的名称；只有带此注解的字段参与 JSON 转换 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonField {
	String value();
}
