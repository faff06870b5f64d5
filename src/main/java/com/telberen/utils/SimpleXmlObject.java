/*
 * Builds and reads a flat tagged string. The put methods append key-tagged text to one string, and
 * the getters search that string as plain text for the first or every matching tag pair. Nested
 * objects are stored as their raw string and read back as new instances wrapping the inner text.
 */
package com.telberen.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SimpleXmlObject {
	private String xmlstr;

	public static void main(String[] args) {
		SimpleXmlObject test = new SimpleXmlObject();
		test.putFloat("test", 11.11f);
		for (int i = 0; i < 3; i++) {
			SimpleXmlObject xxx = new SimpleXmlObject();
			xxx.putInt("id", i);
			xxx.putString("haha", "nihao" + String.valueOf(i));
			test.putObject("xxx", xxx);
		}

		String test_xml = test.toString();
		System.out.println(test_xml);

		SimpleXmlObject parse = new SimpleXmlObject(test_xml);
		System.out.println(parse.getFloat("test"));

		List<SimpleXmlObject> list = parse.getObjectArray("xxx");
		for (int i = 0; i < list.size(); i++) {
			SimpleXmlObject xxx = list.get(i);
			System.out.println(xxx.getString("id") + ", " + xxx.getString("haha"));
		}

	}

	public SimpleXmlObject() {
		xmlstr = "";
	}

	public SimpleXmlObject(String xmlstr) {
		this.xmlstr = xmlstr;
	}

	@Override
	public String toString() {
		return xmlstr;
	}

	public void putString(String key, String val) {
		xmlstr += "<" + key + ">" + val + "</" + key + ">";
	}

	public void putInt(String key, int val) {
		putString(key, String.valueOf(val));
	}

	public void putFloat(String key, float val) {
		putString(key, String.valueOf(val));
	}

	public void putObject(String key, SimpleXmlObject obj) {
		putString(key, obj.toString());
	}

	/**
	 * Returns {start of content, start of closing tag}, or null when the opening tag or a closing
	 * tag after it is missing; for "<a>1</a>" with key a that is {3, 4}.
	 */
	private static int[] getSubString(String str, String head, String tail) {
		int[] range = null;
		int beginPos = str.indexOf(head);
		if (beginPos >= 0) {
			int endPos = str.indexOf(tail, beginPos);
			if (endPos >= 0) {
				range = new int[] { beginPos + head.length(), endPos };
			}
		}
		return range;
	}

	/**
	 * A missing key gives "", so getInt and getFloat on a missing key throw NumberFormatException.
	 */
	public String getString(String key) {
		String ret = "";
		int[] range = getSubString(this.xmlstr, "<" + key + ">", "</" + key + ">");
		if (range != null) {
			ret = xmlstr.substring(range[0], range[1]);
		}
		return ret;
	}

	public List<String> getStringArray(String key) {
		String tmp = this.xmlstr;
		List<String> list = new ArrayList<String>();
		while (true) {
			int[] range = getSubString(tmp, "<" + key + ">", "</" + key + ">");
			if (range == null) {
				return list;
			}

			list.add(tmp.substring(range[0], range[1]));
			// Cutting at range[1] keeps the closing tag at the front, so the next search finds the
			// following element; "<k>1</k><k>2</k>" yields ["1", "2"].
			tmp = tmp.substring(range[1]);
		}
	}

	public int getInt(String key) {
		return Integer.valueOf(getString(key));
	}

	public float getFloat(String key) {
		return Float.valueOf(getString(key));
	}

	public SimpleXmlObject getObject(String key) {
		return new SimpleXmlObject(getString(key));
	}

	public List<SimpleXmlObject> getObjectArray(String key) {
		List<String> listStr = getStringArray(key);
		List<SimpleXmlObject> list = new ArrayList<SimpleXmlObject>();
		for (int i = 0; i < listStr.size(); i++) {
			list.add(new SimpleXmlObject(listStr.get(i)));
		}
		return list;
	}

	/**
	 * Takes the text Utils.getSubString returns between '<' and '>' as a key, skips past that
	 * key's first closing tag, and stops once no key or no closing tag is found.
	 */
	public Iterator<String> keys() {
		List<String> list = new ArrayList<String>();
		String tmp = this.xmlstr;

		while (true) {
			String key = Utils.getSubString(tmp, "<", ">");
			if (key != null) {
				String endLabel = "</" + key + ">";
				int pos = tmp.indexOf(endLabel);
				if (pos >= 0) {
					tmp = tmp.substring(pos + endLabel.length());
					list.add(key);
					continue;
				}
			}
			break;
		}
		return list.iterator();
	}
}
