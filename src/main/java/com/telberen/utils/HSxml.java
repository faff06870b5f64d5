/*
 * Converts objects to and from a tag-per-field text format by reflection over public fields. toXml
 * writes each non-null field as a named tag, repeating the tag for each list element and nesting
 * other objects one tab deeper. fromXml reads each field back through
 * SimpleXmlObject.getStringArray, turning basic values into their types with string2Object and
 * recursing into nested objects and list elements. main round-trips a sample Test and prints the
 * values it reads back.
 */
package com.telberen.utils;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class HSxml {

	public static void main(String[] args) {

		Test test = new Test();
		test.x = 999;
		test.str = "eee";
		test.list = new ArrayList<String>();
		test.list.add("asd");
		test.list.add("fgh");

		test.sub = new Test.Sub();
		test.sub.f = 1;

		test.sublist = new ArrayList<Test.Sub>();
		test.sublist.add(test.sub);
		test.sublist.add(test.sub);
		test.sublist.add(test.sub);

		String xml = new HSxml().toXml(test);
		System.out.println(xml);

		Test out = new HSxml().fromXml(xml, Test.class);
		System.out.println(out.x);
		System.out.println(out.str);
		System.out.println(out.sub.f);
		System.out.println(out.list.get(0));
		System.out.println(out.list.get(1));
		System.out.println(out.sublist.get(0).f);
		System.out.println(out.sublist.get(1).f);
		System.out.println(out.sublist.get(2).f);
	}

	/**
	 * Compares simple class names, so primitive and boxed forms both count as basic.
	 */
	private boolean isBasicType(String type) {
		if (type.equals("int") || type.equals("long") || type.equals("short") || type.equals("float")
				|| type.equals("double") || type.equals("String") || type.equals("char") || type.equals("byte")
				|| type.equals("boolean") || type.equals("Integer") || type.equals("Long") || type.equals("Short")
				|| type.equals("Float") || type.equals("Double") || type.equals("Character") || type.equals("Byte")
				|| type.equals("Boolean")) {
			return true;
		}
		return false;
	}

	public String toXml(Object obj) {
		try {
			return obj2Xml(obj, "");
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return "";
	}

	private String obj2Xml(Object obj, String tabs) throws IllegalArgumentException, IllegalAccessException {
		String xml = "";

		Class<?> cls = obj.getClass();
		// getFields returns public fields only, inherited ones included; non-public fields are
		// never written.
		Field[] field = cls.getFields();
		for (int i = 0; i < field.length; i++) {// 循环数组field
			Field f = field[i];
			String type = f.getType().getSimpleName();
			String name = f.getName();
			Object value = f.get(obj);

			// A null field writes no tag, so on reading it keeps the default from the no-arg
			// constructor.
			if (value == null)
				continue;
			if (isBasicType(type)) {
				// For example, x = 999 becomes "<x>999</x>" followed by CRLF.
				xml += tabs + "<" + name + ">" + String.valueOf(value) + "</" + name + ">" + "\r\n";
			} else if (type.equals("List")) {
				List<?> list = (List<?>) value;
				for (int k = 0; k < list.size(); k++) {
					Object ele = list.get(k);
					// Decided per element: "asd" is written inline, while a Sub gets an opening
					// tag, its own fields one tab deeper and a closing tag.
					if (isBasicType(ele.getClass().getSimpleName())) {
						xml += tabs + "<" + name + ">" + String.valueOf(ele) + "</" + name + ">\r\n";
					} else {
						xml += tabs + "<" + name + ">\r\n";
						xml += obj2Xml(ele, tabs + "\t");
						xml += tabs + "</" + name + ">\r\n";
					}
				}
			} else {
				xml += tabs + "<" + name + ">\r\n";
				xml += obj2Xml(value, tabs + "\t");
				xml += tabs + "</" + name + ">\r\n";

			}

		}

		return xml;
	}

	public <T> T fromXml(String xml, Class<T> classOfT) {
		SimpleXmlObject xo = new SimpleXmlObject(xml);

		T obj;
		try {
			obj = classOfT.newInstance();

			Field[] field = classOfT.getFields();
			for (int i = 0; i < field.length; i++) {// 循环数组field
				Field f = field[i];
				String type = f.getType().getSimpleName();
				String name = f.getName();
				List<String> arr = xo.getStringArray(name);
				// Fields with no matching tag keep their constructor defaults.
				if (arr.size() == 0)
					continue;

				// string2Object returns null for non-basic types, which is what routes the field
				// to the list or nested-object path below.
				Object value = string2Object(arr.get(0), type);

				if (value == null) {
					if (type.equals("List")) {
						// 泛型
						Type type_list = f.getGenericType();
						// The element class comes from the generic argument, so the field must be
						// declared with a concrete class argument such as List<Sub>.
						Class<?> realType = (Class<?>) ((ParameterizedType) type_list).getActualTypeArguments()[0];

						ArrayList<Object> list = new ArrayList<Object>();
						for (int k = 0; k < arr.size(); k++) {
							Object lv = string2Object(arr.get(k), realType.getSimpleName());
							if (lv == null) {
								// Each element's inner text is parsed as a document of its own for
								// the element class.
								Object sub = fromXml(arr.get(k), realType);
								list.add(sub);
							} else {
								list.add(lv);
							}
						}
						f.set(obj, list);
						continue;
					} else {
						Object sub = fromXml(arr.get(0), f.getType());
						f.set(obj, sub);
					}
				} else {
					f.set(obj, value);
				}

			}
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * For example ("999", "int") gives Integer 999, ("x", "Sub") gives null, and a char or
	 * Character field takes only the first character.
	 */
	private Object string2Object(String s, String type) {
		Object o = s;
		if (type.equals("int") || type.equals("Integer"))
			o = Integer.valueOf(s);
		else if (type.equals("long") || type.equals("Long"))
			o = Long.valueOf(s);
		else if (type.equals("short") || type.equals("Short"))
			o = Short.valueOf(s);
		else if (type.equals("float") || type.equals("Float"))
			o = Float.valueOf(s);
		else if (type.equals("double") || type.equals("Double"))
			o = Double.valueOf(s);
		else if (type.equals("char") || type.equals("Character"))
			o = s.charAt(0);
		else if (type.equals("byte") || type.equals("Byte"))
			o = Byte.valueOf(s);
		else if (type.equals("boolean") || type.equals("Boolean"))
			o = Boolean.valueOf(s);
		else if (type.equals("String"))
			;
		else {
			s = null;
			o = null;
		}
		return o;

	}

	public static class Test {
		public static class Sub {
			public double f;
		}

		public int x;
		public String str;
		public List<String> list;
		public Sub sub;
		public List<Sub> sublist;

	}

}
