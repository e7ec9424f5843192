/*
 * Converts between points and pixels through the director's content scale factor and logs errors
 * under the "cocos2d" tag.
 */
package com.hg.android.cocos2d;

import android.util.Log;

import com.hg.android.CoreGraphics.CGGeometry.CGRect;

/**
 * Helpers for the content scale factor (points to pixels) and error logging.
 */
public class CCMacros {

	public static float CC_CONTENT_SCALE_FACTOR() {
		return CCDirector.sharedDirector().contentScaleFactor();
	}

	/** Writes rect, given in points, into out in pixels. */
	public static void CC_RECT_POINTS_TO_PIXELS(CGRect rect, CGRect out) {
		// Each field reads only its own counterpart, so out may be rect itself; factor 2 turns (1,
		// 2, 3, 4) into (2, 4, 6, 8).
		float f = CC_CONTENT_SCALE_FACTOR();
		out.origin.x = rect.origin.x * f;
		out.origin.y = rect.origin.y * f;
		out.size.width = rect.size.width * f;
		out.size.height = rect.size.height * f;
	}

	public static void CCLOGERROR(String msg, Throwable e) {
		Log.e("cocos2d", msg, e);
	}
}
