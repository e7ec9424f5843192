/*
 * The top node of a running tree, sized to the window, with default key handlers that consume
 * nothing.
 */
package com.hg.android.cocos2d;

import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry;

/**
 * The root of what the director shows. It covers the window and scales about its centre.
 */
public class CCScene extends CCNode {

	public void init() {
		super.init();
		CGGeometry.CGSize s = CCDirector.sharedDirector().winSize();
		// The non-relative anchor makes position the bottom-left corner.
		setIsRelativeAnchorPoint(false);
		setAnchorPoint(0.5f, 0.5f);
		setContentSize(s);
	}

	/** A key pressed while this scene runs; returns whether it was used. */
	public boolean ccKeyDown(KeyEvent event, int keyCode) {
		return false;
	}

	public void ccKeyUp(KeyEvent event, int keyCode) {
	}
}
