/*
 * Static vector helpers over CGPoint, each building its result with CGGeometry.CGPointMake; add
 * and sub work per component.
 */
package com.hg.android.cocos2d.support;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;

/**
 * Point arithmetic. Every function returns a new point, which the caller may change and keep.
 */
public class CGPointExtension {

	public static CGPoint ccp(float x, float y) {
		return CGGeometry.CGPointMake(x, y);
	}

	public static CGPoint ccpAdd(CGPoint a, CGPoint b) {
		return ccp(a.x + b.x, a.y + b.y);
	}

	public static CGPoint ccpSub(CGPoint a, CGPoint b) {
		return ccp(a.x - b.x, a.y - b.y);
	}

	public static float ccpDistance(CGPoint a, CGPoint b) {
		// Math.hypot keeps the squared sum from overflowing for very large coordinates.
		return (float) Math.hypot(a.x - b.x, a.y - b.y);
	}

	/** Signed angle in radians from a to b, counter-clockwise positive. */
	public static float ccpAngleSigned(CGPoint a, CGPoint b) {
		float cross = a.x * b.y - a.y * b.x;
		float dot = a.x * b.x + a.y * b.y;
		// atan2 of cross and dot gives a value between -π and π: a = (1, 0), b = (0, 1) gives
		// cross 1 and dot 0, so π/2; with b = (0, -1) it gives -π/2.
		return (float) Math.atan2(cross, dot);
	}
}
