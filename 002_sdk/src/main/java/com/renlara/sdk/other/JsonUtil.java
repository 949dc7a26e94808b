/*
 * One shared Gson instance maps each field to its JsonField name and skips fields without the
 * annotation. Because skipped fields are never named, translateName only sees annotated fields and
 * getAnnotation never returns null there.
 */
package com.renlara.sdk.other;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

/** JSON 与对象互转：字段名取自 {@link JsonField}，父类字段一并处理 */
public class JsonUtil {

	private static final Gson gson = new GsonBuilder()
			.setFieldNamingStrategy(new FieldNamingStrategy() {
				@Override
				public String translateName(Field f) {
					return f.getAnnotation(JsonField.class).value();
				}
			}).setExclusionStrategies(new ExclusionStrategy() {
				@Override
				public boolean shouldSkipField(FieldAttributes f) {
					return f.getAnnotation(JsonField.class) == null;
				}

				@Override
				public boolean shouldSkipClass(Class<?> clazz) {
					return false;
				}
			}).create();

	public static <T> T fromJson(String json, Class<T> cls) {
		return gson.fromJson(json, cls);
	}

	/** Void 表示不关心应答包体 */
	public static <T> T fromJson(String json, Type type) {
		// A Void type returns null without parsing, so even an empty body is accepted.
		return type == Void.class ? null : gson.<T>fromJson(json, type);
	}

	public static String toJson(Object obj) {
		return gson.toJson(obj);
	}
}
