/*
 * Part of the Firebase Realtime Database stand-in (see FirebaseDatabase): turns the app's objects into tree
 * values and back with Firebase's bean naming. Written: public fields and getters (getX/isX; the name loses
 * the prefix and its leading capitals are lowered, so getuser is "user", getLastText "lastText"); whole numbers
 * become Long. Read: each child goes to the setter of that name, else to the field of that name (private
 * too); numbers are narrowed to the type asked for. Lists and arrays, which the app does not write, are refused.
 */
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

final class Mapper {

	private Mapper() {
	}

	static Object serialize(Object o) {
		if (o == null || o instanceof String || o instanceof Boolean) return o;
		if (o instanceof Integer || o instanceof Long || o instanceof Short || o instanceof Byte) return ((Number) o).longValue();
		if (o instanceof Double || o instanceof Float) return ((Number) o).doubleValue();
		TreeMap<String, Object> map = new TreeMap<>(FirebaseDatabase.KEYS);
		try {
			if (o instanceof Map) {
				for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) put(map, (String) e.getKey(), e.getValue());
			} else if (o instanceof Collection || o.getClass().isArray()) {
				throw new DatabaseException("Lists and arrays are not kept by this stand-in: " + o.getClass().getName());
			} else {
				for (Field f : o.getClass().getFields())
					if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) put(map, f.getName(), f.get(o));
				for (Method m : o.getClass().getMethods())
					if (isGetter(m)) put(map, propertyName(m.getName()), m.invoke(o));
			}
		} catch (ReflectiveOperationException e) {
			throw new DatabaseException("Could not serialize " + o.getClass().getName(), e);
		}
		return map.isEmpty() ? null : map;
	}

	private static void put(TreeMap<String, Object> map, String key, Object value) {
		Object v = serialize(value);
		if (v != null) map.put(key, v);
	}

	private static boolean isGetter(Method m) {
		String n = m.getName();
		Class<?> r = m.getReturnType();
		return m.getParameterCount() == 0 && !Modifier.isStatic(m.getModifiers()) && m.getDeclaringClass() != Object.class
				&& (n.startsWith("get") && n.length() > 3 && r != void.class
				|| n.startsWith("is") && n.length() > 2 && (r == boolean.class || r == Boolean.class));
	}

	private static String propertyName(String method) {
		char[] c = method.substring(method.startsWith("is") ? 2 : 3).toCharArray();
		for (int i = 0; i < c.length && Character.isUpperCase(c[i]); i++) c[i] = Character.toLowerCase(c[i]);
		return new String(c);
	}

	/** the value as Firebase's getValue() gives it: maps for objects, leaves as they are */
	static Object plain(Object v) {
		if (!(v instanceof Map)) return v;
		Map<String, Object> map = new HashMap<>();
		for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) map.put((String) e.getKey(), plain(e.getValue()));
		return map;
	}

	@SuppressWarnings("unchecked")
	static <T> T convert(Object v, Class<T> type) {
		if (v == null) return null;
		if (type == Object.class || Map.class.isAssignableFrom(type)) return (T) plain(v);
		if (type == String.class) return (T) as(String.class, v);
		if (type == Boolean.class || type == boolean.class) return (T) as(Boolean.class, v);
		if (type == Integer.class || type == int.class) {
			double d = as(Number.class, v).doubleValue();
			if (d < Integer.MIN_VALUE || d > Integer.MAX_VALUE) throw new DatabaseException("Numeric value out of 32-bit integer range: " + v);
			return (T) Integer.valueOf((int) d);
		}
		if (type == Long.class || type == long.class) return (T) Long.valueOf(as(Number.class, v).longValue());
		if (type == Double.class || type == double.class) return (T) Double.valueOf(as(Number.class, v).doubleValue());
		if (type == Float.class || type == float.class) return (T) Float.valueOf(as(Number.class, v).floatValue());
		Map<?, ?> map = as(Map.class, v);
		try {
			Constructor<T> make = type.getDeclaredConstructor();
			make.setAccessible(true);
			T bean = make.newInstance();
			for (Map.Entry<?, ?> e : map.entrySet()) set(bean, (String) e.getKey(), e.getValue());
			return bean;
		} catch (ReflectiveOperationException e) {
			throw new DatabaseException("Class " + type.getName() + " can't be made from " + v, e);
		}
	}

	/** a child goes to the setter of its name, else to the field of its name; one with neither is left out */
	private static void set(Object bean, String key, Object value) throws ReflectiveOperationException {
		for (Class<?> c = bean.getClass(); c != Object.class; c = c.getSuperclass())
			for (Method m : c.getDeclaredMethods())
				if (m.getName().startsWith("set") && m.getParameterCount() == 1 && propertyName(m.getName()).equals(key)) {
					m.setAccessible(true);
					m.invoke(bean, convert(value, m.getParameterTypes()[0]));
					return;
				}
		for (Class<?> c = bean.getClass(); c != Object.class; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
				if (f.getName().equals(key) && !Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					f.set(bean, convert(value, f.getType()));
					return;
				}
	}

	private static <T> T as(Class<T> type, Object v) {
		if (!type.isInstance(v))
			throw new DatabaseException("Failed to convert value of type " + v.getClass().getName() + " to " + type.getSimpleName());
		return type.cast(v);
	}
}
