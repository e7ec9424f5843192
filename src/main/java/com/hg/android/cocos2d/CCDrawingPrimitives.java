/*
 * Draws a single line segment with the GL of the director's view, switching off texturing and
 * per-vertex colour just for the draw and switching them back on afterwards.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.support.GLRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Lines drawn in the current node space, with the colour and line width the caller has set; the
 * director's GL state is restored afterwards.
 */
public class CCDrawingPrimitives {

	/**
	 * Four floats (16 bytes) reused by every call; absolute puts leave its position at 0 for
	 * glVertexPointer.
	 */
	private static final FloatBuffer line_ = ByteBuffer.allocateDirect(16).order(ByteOrder.nativeOrder()).asFloatBuffer();

	/** The GL of the director's view, or null before there is one. */
	static GL10 gl() {
		GLRenderer view = CCDirector.sharedDirector().openGLView();
		return view == null ? null : view.gl();
	}

	/** The points are read, not kept. */
	public static void ccDrawLine(CGGeometry.CGPoint origin, CGGeometry.CGPoint destination) {
		GL10 gl = gl();
		if (gl == null)
			return;
		line_.put(0, origin.x).put(1, origin.y).put(2, destination.x).put(3, destination.y);
		// Texture and colour array are off so the line takes the current glColor untextured;
		// afterwards they are switched back on, as setProjection leaves them.
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, line_);
		gl.glDrawArrays(GL10.GL_LINES, 0, 2);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
	}
}
