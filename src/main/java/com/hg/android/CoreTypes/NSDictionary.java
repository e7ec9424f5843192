/*
 * Wraps an insertion-ordered map with typed getters and builds instances from XML property lists.
 * dictionaryWithContentsOfStream scans to the first dict start tag and hands it to readValue.
 * readValue recurses through nested dict and array elements, turns each element into a Java value
 * and returns with the parser on that element's end tag. Parse and I/O errors give null rather
 * than an exception.
 */
package com.hg.android.CoreTypes;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * A string-keyed map that also loads XML property lists: dict gives NSDictionary, array gives
 * ArrayList, string gives String, real gives Float, integer gives Integer, true/false give Boolean.
 */
public class NSDictionary extends NSObject {

	/**
	 * Insertion order is kept, so getKeys lists keys in the order the property list gave them.
	 */
	private final LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();

	public NSDictionary() {
	}

	public void setObject(String key, Object value) {
		map.put(key, value);
	}

	public Object objectForKey(String key) {
		return map.get(key);
	}

	public Set<String> getKeys() {
		return map.keySet();
	}

	public boolean getBooleanValue(String key) {
		Object o = map.get(key);
		// A missing key gives false; a value that is not a Boolean throws ClassCastException.
		return o != null && (Boolean) o;
	}

	public String getStringValue(String key) {
		return (String) map.get(key);
	}

	public float getFloatValue(String key) {
		Object o = map.get(key);
		// Number accepts both Float and Integer values; a missing key gives 0.
		return o == null ? 0.0f : ((Number) o).floatValue();
	}

	/** Reads the property list stored as the raw resource rawResId; null when it cannot be read. */
	public static NSDictionary dictionaryWithContentsOfFile(Context c, int rawResId) {
		InputStream in = c.getResources().openRawResource(rawResId);
		try {
			return dictionaryWithContentsOfStream(in);
		} finally {
			try {
				// A failure while closing is ignored, and the parsed result is still returned.
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/** Reads a property list whose root is a dict; null when it cannot be read. */
	public static NSDictionary dictionaryWithContentsOfStream(InputStream in) {
		try {
			XmlPullParser p = Xml.newPullParser();
			// A null encoding lets the parser take the encoding from the XML declaration.
			p.setInput(in, null);
			for (int ev = p.next(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
				// Everything before the first dict, such as the plist root, is skipped; with no
				// dict at all the loop ends and null is returned.
				if (ev == XmlPullParser.START_TAG && p.getName().equals("dict")) {
					return (NSDictionary) readValue(p);
				}
			}
		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		}
		return null;
	}

	/** Reads the element at the current START_TAG and leaves the parser on its END_TAG. */
	private static Object readValue(XmlPullParser p) throws XmlPullParserException, IOException {
		String tag = p.getName();
		if (tag.equals("dict")) {
			NSDictionary dict = new NSDictionary();
			String key = null;
			// nextTag moves past whitespace to the next tag; the loop ends on the dict's own
			// END_TAG.
			while (p.nextTag() == XmlPullParser.START_TAG) {
				if (p.getName().equals("key")) {
					// The key is held until the next value element; a value with no key before it
					// is stored under null, and a repeated key replaces the earlier value.
					key = p.nextText();
				} else {
					dict.setObject(key, readValue(p));
				}
			}
			return dict;
		}
		if (tag.equals("array")) {
			ArrayList<Object> array = new ArrayList<Object>();
			while (p.nextTag() == XmlPullParser.START_TAG) {
				array.add(readValue(p));
			}
			return array;
		}
		if (tag.equals("true") || tag.equals("false")) {
			// Moves onto the END_TAG of the empty true or false element, so this branch leaves the
			// parser where the other branches do.
			p.nextTag();
			return Boolean.valueOf(tag.equals("true"));
		}
		// nextText reads the element's text and leaves the parser on its END_TAG.
		String text = p.nextText();
		if (tag.equals("real")) {
			// Malformed text throws NumberFormatException, which the catch blocks in
			// dictionaryWithContentsOfStream do not take.
			return Float.valueOf(text.trim());
		}
		if (tag.equals("integer")) {
			return Integer.valueOf(text.trim());
		}
		// Any other element, string included, comes back as its raw text.
		return text;
	}
}
