/*
 * A window-sized node that can receive targeted touches, plus CCLayerColor, which fills its
 * content size with one colour. Registration has two paths: setIsTouchEnabled acts at once only
 * while the node runs, otherwise onEnter registers and onExit removes the layer, so
 * isTouchEnabled_ is the state that ties them together.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.support.UITouch;

import javax.microedition.khronos.opengles.GL10;

/**
 * A node covering the window that can take touches: while touch is enabled it registers with
 * the touch dispatcher when it enters and leaves it when it exits.
 */
public class CCLayer extends CCNode implements CCTouchDelegateProtocol.CCTargetedTouchDelegate {

	protected boolean isTouchEnabled_;

	public void init() {
		super.init();
		CGGeometry.CGSize s = CCDirector.sharedDirector().winSize();
		// With a non-relative anchor, transform adds the anchor back after moving to position, so
		// position is the bottom-left corner while scale and rotation pivot about the centre.
		setIsRelativeAnchorPoint(false);
		setAnchorPoint(0.5f, 0.5f);
		setContentSize(s);
	}

	public void setIsTouchEnabled(boolean enabled) {
		if (isTouchEnabled_ != enabled) {
			isTouchEnabled_ = enabled;
			// A layer not yet running only records the flag; onEnter registers it later.
			if (isRunning_) {
				if (enabled)
					registerWithTouchDispatcher();
				else
					CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
			}
		}
	}

	public void registerWithTouchDispatcher() {
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);
	}

	public void onEnter() {
		if (isTouchEnabled_)
			registerWithTouchDispatcher();
		super.onEnter();
	}

	public void onExit() {
		if (isTouchEnabled_)
			CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		super.onExit();
	}

	public boolean ccTouchBegan(UITouch touch) {
		// Returns false, so the base layer claims no touch; subclasses override it to take one.
		return false;
	}

	public void ccTouchMoved(UITouch touch) {
	}

	public void ccTouchEnded(UITouch touch) {
	}

	public void ccTouchCancelled(UITouch touch) {
	}

	/**
	 * A layer filled with one colour; its opacity and colour can be faded and tinted.
	 */
	public static class CCLayerColor extends CCLayer implements CCProtocols.CCRGBAProtocol {

		protected CCTypes.ccColor3B color_ = new CCTypes.ccColor3B(0, 0, 0);
		protected int opacity_;
		/**
		 * Four vertices of two floats at four bytes each, in a direct buffer with native byte
		 * order as glVertexPointer needs.
		 */
		private final java.nio.FloatBuffer vertices_ = java.nio.ByteBuffer.allocateDirect(4 * 2 * 4)
				.order(java.nio.ByteOrder.nativeOrder()).asFloatBuffer();

		public static <T extends CCLayerColor> T layerWithColor(Class<T> c, CCTypes.ccColor4B color) {
			T layer = NSObject.alloc(c);
			layer.initWithColor(color);
			return layer;
		}

		/** A full layer init, covering the window. */
		public void initWithColor(CCTypes.ccColor4B color) {
			CGGeometry.CGSize s = CCDirector.sharedDirector().winSize();
			initWithColor(color, s.width, s.height);
		}

		public void initWithColor(CCTypes.ccColor4B color, float width, float height) {
			init();
			color_ = new CCTypes.ccColor3B(color.r, color.g, color.b);
			opacity_ = color.a;
			setContentSize(width, height);
		}

		public void setContentSize(float w, float h) {
			super.setContentSize(w, h);
			// Corners in triangle-strip order (0,0), (w,0), (0,h), (w,h); the override keeps the
			// quad equal to the content size on every change, including the call from
			// CCLayer.init.
			vertices_.put(0, 0).put(1, 0).put(2, w).put(3, 0).put(4, 0).put(5, h).put(6, w).put(7, h);
		}

		public int opacity() {
			return opacity_;
		}

		public void setOpacity(int opacity) {
			opacity_ = opacity;
		}

		public CCTypes.ccColor3B color() {
			return new CCTypes.ccColor3B(color_.r, color_.g, color_.b);
		}

		public void setColor(CCTypes.ccColor3B color) {
			color_ = new CCTypes.ccColor3B(color.r, color.g, color.b);
		}

		/** A quad over the content size in the colour, blended by its opacity. */
		public void draw() {
			GL10 gl = CCDirector.sharedDirector().openGLView().gl();
			// The quad has only positions, so colour and texture arrays and texturing are off for
			// this draw and switched back on at the end, with white colour and a GL_ONE source
			// blend.
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			// Colour and opacity run from 0 to 255 and map to 0..1; opacity 128 gives alpha about
			// 0.5.
			gl.glColor4f(color_.r / 255f, color_.g / 255f, color_.b / 255f, opacity_ / 255f);
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices_);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			gl.glColor4f(1, 1, 1, 1);
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}
	}
}
