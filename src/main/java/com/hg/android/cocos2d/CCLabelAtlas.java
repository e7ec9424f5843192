/*
 * Lays out a string as a row of quads cut from one char map texture and sizes the node to match.
 * initWithString sets up the atlas with the string's length as capacity and records the start
 * character before setString, which subtracts it to pick each cell.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;

/**
 * A string drawn with a char map image: cells of itemWidth x itemHeight points, row by row,
 * starting with startChar. The label is the string's length in cells wide and one cell high.
 */
public class CCLabelAtlas extends CCAtlasNode implements CCProtocols.CCLabelProtocol {

	protected String string_ = "";
	protected char mapStartChar_;

	public static <T extends CCLabelAtlas> T labelWithString(Class<T> c, String string, String charMapFile,
			int itemWidth, int itemHeight, char startChar) {
		T label = NSObject.alloc(c);
		label.initWithString(string, charMapFile, itemWidth, itemHeight, startChar);
		return label;
	}

	public static CCLabelAtlas labelAtlasWithString(String string, String charMapFile, int itemWidth, int itemHeight,
			char startChar) {
		return labelWithString(CCLabelAtlas.class, string, charMapFile, itemWidth, itemHeight, startChar);
	}

	public void initWithString(String string, String charMapFile, int itemWidth, int itemHeight, char startChar) {
		initWithTileFile(charMapFile, itemWidth, itemHeight, string.length());
		mapStartChar_ = startChar;
		setString(string);
	}

	/** Lays out the cells of the string; the glyph of c is cell c - startChar. */
	public void setString(String string) {
		string_ = string;
		int n = string.length();
		resizeCapacity(n);
		for (int i = 0; i < n; i++) {
			// Index of the glyph cell: with itemsPerRow_ 10 and startChar '0', the character ':'
			// gives a = 10, so column 10 % 10 = 0 and row 10 / 10 = 1.
			int a = string.charAt(i) - mapStartChar_;
			setQuad(i, a % itemsPerRow_, a / itemsPerRow_, i * itemWidth_);
		}
		quadsToDraw_ = n;
		float f = CCMacros.CC_CONTENT_SCALE_FACTOR();
		// n * itemWidth_ is an int divided by the scale factor: 3 characters with itemWidth_ 32 at
		// factor 2 give a width of 48.
		setContentSize(n * itemWidth_ / f, itemHeight_ / f);
	}
}
