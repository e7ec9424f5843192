/*
 * The sprite keeps its texture rect, offset and quad in pixels and divides by the content scale
 * factor only in draw. Every route that changes what is shown ends in setTextureRectInPixels: a
 * texture rect in points, a sprite frame, or a flip. That method sets the content size, texture
 * coordinates and quad vertices together. texture_ must be set before it runs, because
 * updateTextureCoords does nothing without a texture. draw reads quad_ and texCoords_ each frame
 * and passes them to GL10, changing the director's colour and blend state and putting it back
 * afterwards.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A node that shows a rectangle of a texture (a file or a frame of a sprite sheet), tinted by its
 * colour and opacity. Without a texture it is a solid rectangle of its colour. The texture rect,
 * offset and quad are kept in pixels; the quad is drawn in points.
 */
public class CCSprite extends CCNode implements CCProtocols.CCRGBAProtocol {

	protected CCTexture2D texture_;
	protected CGGeometry.CGRect rect_ = new CGGeometry.CGRect();
	protected CGGeometry.CGRect rectInPixels_ = new CGGeometry.CGRect();
	protected boolean rectRotated_;
	protected CGGeometry.CGPoint offsetPositionInPixels_ = new CGGeometry.CGPoint();
	protected CGGeometry.CGPoint unflippedOffsetPositionFromCenter_ = new CGGeometry.CGPoint();
	protected boolean flipX_, flipY_;
	protected int opacity_ = 255;
	protected CCTypes.ccColor3B color_ = new CCTypes.ccColor3B(CCTypes.ccWHITE);

	// bottom-left, bottom-right, top-left, top-right as x,y pairs: vertices in pixels and texture coordinates
	protected float[] quad_ = new float[8];
	/**
	 * Same corner order as quad_, one u,v pair per vertex, as fractions of the whole power-of-two
	 * texture.
	 */
	protected float[] texCoords_ = new float[8];
	/**
	 * Direct native-order buffers, made on the first draw and refilled every frame.
	 */
	private FloatBuffer vertexBuffer_, texCoordBuffer_;

	public static CCSprite spriteWithSpriteFrameName(String spriteFrameName) {
		CCSprite sprite = new CCSprite();
		sprite.initWithSpriteFrameName(spriteFrameName);
		return sprite;
	}

	public static CCSprite spriteWithFile(String filename) {
		CCSprite sprite = new CCSprite();
		sprite.initWithFile(filename);
		return sprite;
	}

	public static CCSprite spriteWithSpriteFrame(CCSpriteFrame spriteFrame) {
		CCSprite sprite = new CCSprite();
		sprite.initWithSpriteFrame(spriteFrame);
		return sprite;
	}

	/** A sprite with no texture, white, opaque and anchored at its centre. */
	public void init() {
		super.init();
		texture_ = null;
		rectRotated_ = false;
		flipX_ = flipY_ = false;
		opacity_ = 255;
		color_ = new CCTypes.ccColor3B(CCTypes.ccWHITE);
		// Cleared because setTextureRectInPixels adds this offset to the quad position.
		unflippedOffsetPositionFromCenter_ = new CGGeometry.CGPoint();
		setAnchorPoint(0.5f, 0.5f);
	}

	// The initializers call the overridable init() first, then show the texture.

	/** rect is in points. */
	public void initWithTexture(CCTexture2D texture, CGGeometry.CGRect rect) {
		init();
		setTexture(texture);
		setTextureRect(rect);
	}

	/** An image from the assets, whole. */
	public void initWithFile(String filename) {
		CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(filename);
		// contentSize is in points, so the rect passed on is in points and setTextureRect scales
		// it back to pixels.
		CGGeometry.CGSize s = texture.contentSize();
		initWithTexture(texture, CGGeometry.CGRectMake(0, 0, s.width, s.height));
	}

	public void initWithSpriteFrame(CCSpriteFrame spriteFrame) {
		init();
		setDisplayFrame(spriteFrame);
	}

	public void initWithSpriteFrameName(String spriteFrameName) {
		initWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(spriteFrameName));
	}

	// ------------------------------------------------------------------------------------ texture

	public void setTexture(CCTexture2D texture) {
		texture_ = texture;
	}

	/** Shows the given rect of the texture, in points, and takes its size. */
	public void setTextureRect(CGGeometry.CGRect rect) {
		float f = CCMacros.CC_CONTENT_SCALE_FACTOR();
		// The untrimmed size equals the rect, so there is no centring margin and the quad starts
		// at the (possibly flipped) offset. Example: scale 2 and a rect of 0,0,32,16 points give a
		// pixel rect of 0,0,64,32.
		setTextureRectInPixels(CGGeometry.CGRectMake(rect.origin.x * f, rect.origin.y * f, rect.size.width * f,
				rect.size.height * f), false, CGGeometry.CGSizeMake(rect.size.width * f, rect.size.height * f));
	}

	/**
	 * Shows rect of the texture, in pixels, inside a content of the untrimmed size; the rect sits
	 * at the centre moved by the frame offset.
	 */
	public void setTextureRectInPixels(CGGeometry.CGRect rect, boolean rotated, CGGeometry.CGSize untrimmedSize) {
		float f = CCMacros.CC_CONTENT_SCALE_FACTOR();
		rectInPixels_ = CGGeometry.CGRectMake(rect.origin.x, rect.origin.y, rect.size.width, rect.size.height);
		rect_ = CGGeometry.CGRectMake(rect.origin.x / f, rect.origin.y / f, rect.size.width / f, rect.size.height / f);
		rectRotated_ = rotated;
		// The content size is the untrimmed size in points; the trimmed rect sits inside it.
		setContentSize(untrimmedSize.width / f, untrimmedSize.height / f);
		// Needs texture_ already set and reads the flip flags, so a flip change must come through
		// this method too.
		updateTextureCoords(rectInPixels_);

		float ox = flipX_ ? -unflippedOffsetPositionFromCenter_.x : unflippedOffsetPositionFromCenter_.x;
		float oy = flipY_ ? -unflippedOffsetPositionFromCenter_.y : unflippedOffsetPositionFromCenter_.y;
		// Example: untrimmed 100x80, rect 60x40 and offset 5,-3 give 5+20, -3+20 = 25,17, so the
		// quad spans x 25..85 and y 17..57. With flipX the offset becomes -5 and the quad starts
		// at x 15.
		offsetPositionInPixels_ = CGGeometry.CGPointMake(ox + (untrimmedSize.width - rect.size.width) / 2,
				oy + (untrimmedSize.height - rect.size.height) / 2);
		float x1 = offsetPositionInPixels_.x, y1 = offsetPositionInPixels_.y;
		setQuadVertices(quad_, x1, x1 + rect.size.width, y1, y1 + rect.size.height);
	}

	/** The shown rect of the texture, in points. */
	public CGGeometry.CGRect textureRect() {
		return rect_;
	}

	/** Sets the texture coordinates from a rect of the texture in pixels. */
	public void updateTextureCoords(CGGeometry.CGRect rect) {
		if (texture_ == null)
			return;
		// Divides by the full power-of-two size, not the content size, so the coordinates are
		// fractions of the whole texture.
		float w = texture_.pixelsWide(), h = texture_.pixelsHigh();
		// top is the smaller v, because texture rows run from the top of the image downwards.
		float left = rect.origin.x / w, top = rect.origin.y / h;
		float[] t = texCoords_;
		if (rectRotated_) {
			// A rotated frame is stored turned in the sheet, so its extent along the texture's x
			// is the rect's height, and along y its width.
			float right = (rect.origin.x + rect.size.height) / w, bottom = (rect.origin.y + rect.size.width) / h;
			// In a rotated frame, screen x runs along the texture's v axis, so a horizontal flip
			// swaps top and bottom and a vertical flip swaps left and right.
			if (flipX_) {
				float tmp = top; top = bottom; bottom = tmp;
			}
			if (flipY_) {
				float tmp = left; left = right; right = tmp;
			}
			// The corners map turned by a quarter: the quad's bottom-left takes left,top and its
			// top-right takes right,bottom.
			t[0] = left; t[1] = top; t[2] = left; t[3] = bottom;
			t[4] = right; t[5] = top; t[6] = right; t[7] = bottom;
		} else {
			float right = (rect.origin.x + rect.size.width) / w, bottom = (rect.origin.y + rect.size.height) / h;
			if (flipX_) {
				float tmp = left; left = right; right = tmp;
			}
			if (flipY_) {
				float tmp = top; top = bottom; bottom = tmp;
			}
			// The quad's bottom-left takes left,bottom, where bottom is the larger v at the lower
			// edge of the image.
			t[0] = left; t[1] = bottom; t[2] = right; t[3] = bottom;
			t[4] = left; t[5] = top; t[6] = right; t[7] = top;
		}
	}

	/** The vertices of the sprite's quad, in pixels of its own space. */
	public float[] quad() {
		return quad_;
	}

	public void setQuadVertices(float[] quad, float left, float right, float bottom, float top) {
		quad[0] = left; quad[1] = bottom; quad[2] = right; quad[3] = bottom;
		quad[4] = left; quad[5] = top; quad[6] = right; quad[7] = top;
	}

	public CGGeometry.CGPoint offsetPositionInPixels() {
		return offsetPositionInPixels_;
	}

	// ------------------------------------------------------------------------------------- frames

	/** Shows the frame: its texture, rect and offset. */
	public void setDisplayFrame(CCSpriteFrame frame) {
		if (frame == null)
			return;
		// The frame's offset is copied, so later flips mirror this copy without touching the
		// frame.
		unflippedOffsetPositionFromCenter_ = CGGeometry.CGPointMake(frame.offsetInPixels().x, frame.offsetInPixels().y);
		// texture_ is set before setTextureRectInPixels because the texture coordinates are
		// computed from it.
		texture_ = frame.texture();
		setTextureRectInPixels(frame.rectInPixels(), frame.rotated(), frame.originalSizeInPixels());
	}

	/** A frame of what is shown now. */
	public CCSpriteFrame displayedFrame() {
		// The current content size in pixels serves as the untrimmed size of the returned frame.
		return CCSpriteFrame.frameWithTexture(texture_, rectInPixels_, rectRotated_, unflippedOffsetPositionFromCenter_,
				contentSizeInPixels());
	}

	public boolean isFrameDisplayed(CCSpriteFrame frame) {
		CGGeometry.CGRect r = frame.rectInPixels();
		// Textures are compared by identity; rotation and untrimmed size are not compared.
		return frame.texture() == texture_ && CGGeometry.CGPointEqualToPoint(r.origin, rectInPixels_.origin)
				&& CGGeometry.CGSizeEqualToSize(r.size, rectInPixels_.size)
				&& CGGeometry.CGPointEqualToPoint(frame.offsetInPixels(), unflippedOffsetPositionFromCenter_);
	}

	// --------------------------------------------------------------------------------------- flip

	public void setFlipX(boolean flipX) {
		if (flipX_ != flipX) {
			flipX_ = flipX;
			// Recomputes with the current rect and untrimmed size, so both the texture coordinates
			// and the mirrored offset follow the new flip.
			setTextureRectInPixels(rectInPixels_, rectRotated_, contentSizeInPixels());
		}
	}

	public void setFlipY(boolean flipY) {
		if (flipY_ != flipY) {
			flipY_ = flipY;
			setTextureRectInPixels(rectInPixels_, rectRotated_, contentSizeInPixels());
		}
	}

	// --------------------------------------------------------------------------------------- RGBA

	public CCTypes.ccColor3B color() {
		// Returns a copy, so changing the returned colour does not tint the sprite.
		return new CCTypes.ccColor3B(color_);
	}

	public void setColor(CCTypes.ccColor3B color) {
		color_ = new CCTypes.ccColor3B(color);
	}

	public int opacity() {
		return opacity_;
	}

	public void setOpacity(int opacity) {
		opacity_ = opacity;
	}

	// ------------------------------------------------------------------------------------ drawing

	public void draw() {
		GL10 gl = CCDrawingPrimitives.gl();
		if (gl == null)
			return;
		if (vertexBuffer_ == null) {
			// 32 bytes hold the 8 floats of four x,y pairs.
			vertexBuffer_ = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
			texCoordBuffer_ = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
		}
		float f = CCMacros.CC_CONTENT_SCALE_FACTOR();
		for (int i = 0; i < 8; i++)
			vertexBuffer_.put(i, quad_[i] / f);
		// The relative put advances the position to 8, so it is reset to 0 before GL reads the
		// buffer.
		texCoordBuffer_.put(texCoords_).position(0);

		// the director's state: blending (ONE, ONE_MINUS_SRC_ALPHA), 2D textures, all three arrays
		boolean premultiplied = texture_ != null && texture_.hasPremultipliedAlpha();
		// Premultiplied texels under the blend ONE, ONE_MINUS_SRC_ALPHA need the tint multiplied
		// by alpha too. Example: red at opacity 128 gives glColor 0.502, 0, 0, 0.502. Without
		// premultiplied alpha it stays 1, 0, 0, 0.502 and the blend switches to SRC_ALPHA.
		float a = opacity_ / 255f, m = premultiplied ? a : 1;
		// The colour array is off so that the single glColor4f applies to all four vertices.
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glColor4f(color_.r / 255f * m, color_.g / 255f * m, color_.b / 255f * m, a);
		if (!premultiplied)
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		if (texture_ == null) {
			// A solid rectangle: texturing and the texture coordinate array are off for this quad
			// only and are turned back on after it.
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		} else {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, texture_.name());
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer_);
		}
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer_);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		if (texture_ == null) {
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}
		// Restores the director's blend, colour and colour array so the next node draws with the
		// state it expects.
		if (!premultiplied)
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glColor4f(1, 1, 1, 1);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
	}
}
