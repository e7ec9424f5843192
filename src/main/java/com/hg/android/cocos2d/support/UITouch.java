/*
 * Immutable record of one pointer at one event, made by GLRenderer.touch from a pointer id plus a
 * current and a previous location. Each accessor builds a new CGPoint, so callers may change what
 * they get.
 */
package com.hg.android.cocos2d.support;

import com.hg.android.CoreGraphics.CGGeometry;

/**
 * One pointer of a touch event, in view space (points, origin top left, y down). The director's
 * convertToGL turns its locations into GL points.
 */
public class UITouch {
	private final int pointerID;
	private final float x, y, prevX, prevY;

	public UITouch(int pointerID, float x, float y, float prevX, float prevY) {
		this.pointerID = pointerID;
		this.x = x;
		this.y = y;
		this.prevX = prevX;
		this.prevY = prevY;
	}

	public int getPointerID() {
		return pointerID;
	}

	public CGGeometry.CGPoint locationInView() {
		return CGGeometry.CGPointMake(x, y);
	}

	public CGGeometry.CGPoint previousLocationInView() {
		return CGGeometry.CGPointMake(prevX, prevY);
	}
}
