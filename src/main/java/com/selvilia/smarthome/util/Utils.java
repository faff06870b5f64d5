/*
 * Turns an object's own non-static, non-null fields into name-to-string pairs, private fields
 * included but inherited ones left out; a username "alice" with a null phone gives only
 * username=alice.
 */
package com.selvilia.smarthome.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class Utils {

	/** 对象的非空字段转为表单参数 */
	public static Map<String, String> toMap(Object obj) throws IllegalAccessException {
		Map<String, String> map = new HashMap<String, String>();
		for (Field field : obj.getClass().getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			field.setAccessible(true);
			Object value = field.get(obj);
			if (value != null) {
				map.put(field.getName(), String.valueOf(value));
			}
		}
		return map;
	}
}
