/*
 * Walks up the superclass chain until a generic superclass is parameterized, then returns its
 * first type argument. For C extends A and A extends B<String>, it skips A and returns String.
 * Reaching Object without finding one ends in a NullPointerException.
 */
package com.renlara.sdk.other;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ReflectUtil {

	/** 取子类声明时给出的第一个泛型参数，沿父类向上查找 */
	public static Type getGenericType(Class<?> cls) {
		Type type = cls.getGenericSuperclass();
		while (!(type instanceof ParameterizedType)) {
			cls = cls.getSuperclass();
			type = cls.getGenericSuperclass();
		}
		return ((ParameterizedType) type).getActualTypeArguments()[0];
	}
}
