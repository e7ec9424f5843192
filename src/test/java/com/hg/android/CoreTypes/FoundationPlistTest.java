/*
 * Exercises plist parsing into NSDictionary through its two entry points: a raw resource found by
 * name through ResHandler, and an input stream. Nested dicts come back as NSDictionary, arrays as
 * ArrayList, integers as Integer and false as Boolean. The typed getters give null or false for
 * keys that are absent. Input that ends inside an open element yields null instead of throwing.
 */
package com.hg.android.CoreTypes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.hg.android.CoreGraphics.ResHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FoundationPlistTest {

	/** Theme data as GameObject and GameObjectSpriteConfig read it: resource found by name. */
	@Test
	public void themeDataFromRawResource() {
		Context c = RuntimeEnvironment.getApplication();
		// ResHandler must be set up with a context and package before getResID can resolve names.
		// An unknown name gives 0, not an exception.
		ResHandler.setup(c, c.getPackageName());
		int resId = ResHandler.getResID("chest_data", "raw");
		assertTrue(resId != 0);
		assertEquals(0, ResHandler.getResID("chest_data_missing", "raw"));

		NSDictionary data = NSDictionary.dictionaryWithContentsOfFile(ResHandler.getContext(), resId);
		ArrayList<?> themes = (ArrayList<?>) data.objectForKey("Chest");
		NSDictionary idle = (NSDictionary) ((NSDictionary) themes.get(0)).objectForKey("Idle");
		assertEquals("chest_00.png", ((ArrayList<?>) idle.objectForKey("frames")).get(0));
		assertTrue(idle.getBooleanValue("repeat_forever"));
		assertEquals(0.1f, idle.getFloatValue("time"), 0.0f);
		assertNull(idle.getStringValue("next_sequence"));
		assertFalse(idle.getBooleanValue("missing"));
		assertNull(data.objectForKey("Player"));
	}

	/** The stream entry used for sprite sheets: integers, false, empty values; bad input gives null. */
	@Test
	public void sheetFromStream() {
		// The empty string element parses as an empty string and the empty dict as an empty
		// NSDictionary. All four top-level keys are kept, even those whose values are false or
		// empty.
		NSDictionary d = NSDictionary.dictionaryWithContentsOfStream(stream("<plist version=\"1.0\"><dict>"
				+ "<key>metadata</key><dict><key>format</key><integer>2</integer></dict>"
				+ "<key>rotated</key><false/><key>name</key><string/><key>frames</key><dict/>"
				+ "</dict></plist>"));
		assertEquals(2, ((Integer) ((NSDictionary) d.objectForKey("metadata")).objectForKey("format")).intValue());
		assertEquals(Boolean.FALSE, d.objectForKey("rotated"));
		assertEquals("", d.getStringValue("name"));
		assertEquals(0, ((NSDictionary) d.objectForKey("frames")).getKeys().size());
		assertEquals(4, d.getKeys().size());

		// The document stops inside an open dict, right after a key with no value.
		assertNull(NSDictionary.dictionaryWithContentsOfStream(stream("<plist><dict><key>a</key>")));
	}

	private static ByteArrayInputStream stream(String s) {
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
	}
}
