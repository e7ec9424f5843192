/*
 * Opens the plist from the assets and parses it into an NSDictionary. Each entry of its frames
 * dict becomes a CCSpriteFrame on the texture the caller passes, stored by name in one map. The
 * texture is not read from the plist, so the caller must load the matching image first, for
 * example through CCTextureCache. Sprites then look frames up by name through spriteFrameByName.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSDictionary;
import com.hg.android.CoreTypes.NSObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The shared sprite frames by name, read from sprite-sheet property lists in the assets: a
 * "frames" dict of frame name to a dict with "frame" {{x,y},{w,h}}, "offset" {x,y}, "rotated" and
 * "sourceSize" {w,h}, all in pixels.
 */
public class CCSpriteFrameCache extends NSObject {

	private static CCSpriteFrameCache sharedSpriteFrameCache_;
	/**
	 * One number with an optional sign, decimals and exponent; the braces and commas around it are
	 * skipped.
	 */
	private static final Pattern NUMBER = Pattern.compile("-?[0-9.]+(?:[eE]-?[0-9]+)?");

	private final HashMap<String, CCSpriteFrame> spriteFrames_ = new HashMap<String, CCSpriteFrame>();

	public static synchronized CCSpriteFrameCache sharedSpriteFrameCache() {
		if (sharedSpriteFrameCache_ == null)
			sharedSpriteFrameCache_ = new CCSpriteFrameCache();
		return sharedSpriteFrameCache_;
	}

	/** Adds every frame of the sheet plist at the asset path, as rectangles of the texture. */
	public void addSpriteFramesWithFile(String plist, CCTexture2D texture) {
		NSDictionary dict;
		try {
			InputStream in = ResHandler.getContext().getAssets().open(plist);
			try {
				dict = NSDictionary.dictionaryWithContentsOfStream(in);
			} finally {
				// Closed in finally so a parse failure does not leave the asset stream open.
				in.close();
			}
		} catch (IOException e) {
			throw new RuntimeException("cannot read sprite sheet " + plist, e);
		}
		if (dict == null)
			throw new RuntimeException("cannot parse sprite sheet " + plist);
		NSDictionary frames = (NSDictionary) dict.objectForKey("frames");
		for (String name : frames.getKeys()) {
			NSDictionary f = (NSDictionary) frames.objectForKey(name);
			float[] rect = numbers(f.getStringValue("frame"));
			float[] offset = numbers(f.getStringValue("offset"));
			float[] source = numbers(f.getStringValue("sourceSize"));
			// A name already present is replaced, so a later sheet overrides an earlier frame of
			// the same name.
			spriteFrames_.put(name, CCSpriteFrame.frameWithTexture(texture,
					CGGeometry.CGRectMake(rect[0], rect[1], rect[2], rect[3]), f.getBooleanValue("rotated"),
					CGGeometry.CGPointMake(offset[0], offset[1]), CGGeometry.CGSizeMake(source[0], source[1])));
		}
	}

	// the numbers of a "{{x,y},{w,h}}" or "{x,y}" string, in order
	private static float[] numbers(String s) {
		float[] values = new float[4];
		Matcher m = NUMBER.matcher(s);
		// Fills at most four values in the order found, and missing ones stay 0. Example:
		// "{{2,4},{30,40}}" gives 2,4,30,40 and "{-1.5,2}" gives -1.5,2,0,0.
		for (int i = 0; i < values.length && m.find(); i++)
			values[i] = Float.parseFloat(m.group());
		return values;
	}

	/** The frame of that name, or null. */
	public CCSpriteFrame spriteFrameByName(String name) {
		return spriteFrames_.get(name);
	}

	public void removeSpriteFrames() {
		// Drops the frames only; their textures stay with whatever else holds them.
		spriteFrames_.clear();
	}
}
