/*
 * Holds a texture, a pixel rect, a rotation flag, an offset from the centre and the untrimmed
 * size. All are copied at creation and never changed afterwards, so CCSprite can show the frame by
 * passing these values to setTextureRectInPixels.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;

/**
 * A rectangle of a texture, in pixels, that a sprite shows: a cell of a sprite sheet. A trimmed
 * frame keeps its untrimmed size and the offset of the trimmed rectangle from the centre.
 */
public class CCSpriteFrame extends NSObject {

	private CCTexture2D texture_;
	private CGGeometry.CGRect rectInPixels_;
	private boolean rotated_;
	private CGGeometry.CGPoint offsetInPixels_;
	private CGGeometry.CGSize originalSizeInPixels_;

	public static CCSpriteFrame frameWithTexture(CCTexture2D texture, CGGeometry.CGRect rectInPixels, boolean rotated,
			CGGeometry.CGPoint offsetInPixels, CGGeometry.CGSize originalSizeInPixels) {
		CCSpriteFrame frame = new CCSpriteFrame();
		frame.texture_ = texture;
		// The rect, offset and size are copied, so later changes to the caller's objects do not
		// reach the frame; the getters return these copies themselves, not further copies.
		frame.rectInPixels_ = CGGeometry.CGRectMake(rectInPixels.origin.x, rectInPixels.origin.y,
				rectInPixels.size.width, rectInPixels.size.height);
		frame.rotated_ = rotated;
		frame.offsetInPixels_ = CGGeometry.CGPointMake(offsetInPixels.x, offsetInPixels.y);
		frame.originalSizeInPixels_ = CGGeometry.CGSizeMake(originalSizeInPixels.width, originalSizeInPixels.height);
		return frame;
	}

	public CCTexture2D texture() {
		return texture_;
	}

	public CGGeometry.CGRect rectInPixels() {
		return rectInPixels_;
	}

	public boolean rotated() {
		return rotated_;
	}

	public CGGeometry.CGPoint offsetInPixels() {
		return offsetInPixels_;
	}

	/** The offset in points. */
	public CGGeometry.CGPoint offset() {
		float scale = CCMacros.CC_CONTENT_SCALE_FACTOR();
		// Example: offsetInPixels 10,-4 at scale 2 gives 5,-2 points.
		return CGGeometry.CGPointMake(offsetInPixels_.x / scale, offsetInPixels_.y / scale);
	}

	/** The untrimmed size in pixels. */
	public CGGeometry.CGSize originalSizeInPixels() {
		return originalSizeInPixels_;
	}
}
