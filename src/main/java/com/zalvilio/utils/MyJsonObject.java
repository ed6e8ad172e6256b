/*
 * Maps JSON objects onto Java beans through their public one-argument setters, and writes an
 * object's own fields back out as a JSON string; both directions use reflection. Each value is
 * converted to the setter's parameter type. A key or field that cannot be handled is skipped and
 * does not fail the whole object.
 */
package com.zalvilio.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** JSON与java对象互转（按字段名/setter） */
public class MyJsonObject {

	/** 把返回结果response数组中的每一项转成对象；没有数组时返回空列表 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> toJaveList(JSONObject reply, Class<T> clz) {
		List<T> list = new ArrayList<T>();
		// Elements that are not JSON objects come back null from optJSONObject and are left out of
		// the list.
		JSONArray array = reply == null ? null : reply.optJSONArray("response");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				Object o = toJava(array.optJSONObject(i), clz);
				if (o != null) {
					list.add((T) o);
				}
			}
		}
		return list;
	}

	/** key对应setter："set"+首字母大写的key，值转成参数类型；未知key跳过 */
	public static Object toJava(JSONObject json, Class<?> clz) {
		if (json == null) {
			return null;
		}
		Object obj;
		try {
			// The class needs a no-argument constructor that can be called from here; otherwise
			// the whole result is null.
			obj = clz.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			return null;
		}
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			if (key.length() == 0) {
				continue;
			}
			// The key "userName" looks for setUserName; matching is case-sensitive after the first
			// letter.
			Method setter = findSetter(clz, "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1));
			if (setter == null) {
				continue;
			}
			try {
				setter.invoke(obj, convert(json.get(key), setter.getParameterTypes()[0]));
			} catch (Exception e) {
				// 类型不符，跳过
			}
		}
		return obj;
	}

	/** 对象字段（字段名为key）转成JSON字符串 */
	public static String toJson(Object obj, Class<?> clz) {
		JSONObject json = new JSONObject();
		if (obj == null) {
			return json.toString();
		}
		// Only fields declared on the object's runtime class are written, not inherited ones.
		// org.json drops any field whose value is null.
		for (Field field : obj.getClass().getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
				continue;
			}
			try {
				field.setAccessible(true);
				json.put(field.getName(), field.get(obj));
			} catch (Exception e) {
				// 跳过
			}
		}
		return json.toString();
	}

	private static Method findSetter(Class<?> clz, String name) {
		for (Method m : clz.getMethods()) {
			// getMethods includes inherited public methods; when a name is overloaded, the first
			// match in that array wins.
			if (m.getName().equals(name) && m.getParameterTypes().length == 1) {
				return m;
			}
		}
		return null;
	}

	private static Object convert(Object value, Class<?> type) {
		if (value == null || value == JSONObject.NULL) {
			return null;
		}
		String s = value.toString();
		if (type == String.class) {
			return s;
		} else if (type == int.class || type == Integer.class) {
			// Numbers are narrowed, so 3.7 becomes 3. Text such as " 42 " is trimmed and parsed;
			// text that does not parse throws, and toJava catches that.
			return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(s.trim());
		} else if (type == long.class || type == Long.class) {
			return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(s.trim());
		} else if (type == float.class || type == Float.class) {
			return value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(s.trim());
		} else if (type == double.class || type == Double.class) {
			return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(s.trim());
		} else if (type == boolean.class || type == Boolean.class) {
			// Any text other than "true", in any case, becomes false.
			return value instanceof Boolean ? value : Boolean.parseBoolean(s.trim());
		}
		return value;
	}
}
