/*
 * Draws up to quadsToDraw_ cells of one texture as textured triangles in a single GL call, tinted
 * by colour and opacity. initWithTileFile loads the texture and works out the cell size in pixels
 * and how many cells fit per row and column. resizeCapacity sizes the float arrays, and setQuad
 * writes one cell's corners and texture coordinates into them. draw copies the first quadsToDraw_
 * quads into direct buffers, converted to points, and renders them.
 */
package com.hg.android.cocos2d;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A node drawn as a row of cells of a tile image (an atlas), tinted by its colour and opacity.
 * The item size is in points; subclasses fill the quads.
 */
public class CCAtlasNode extends CCNode implements CCProtocols.CCRGBAProtocol {

	protected CCTexture2D texture_;
	// cell size in pixels of the texture
	protected int itemWidth_, itemHeight_;
	protected int itemsPerRow_, itemsPerColumn_;
	protected int opacity_ = 255;
	protected CCTypes.ccColor3B color_ = new CCTypes.ccColor3B(CCTypes.ccWHITE);

	// six vertices (two triangles) per quad: positions in pixels and texture coordinates
	protected float[] vertices_ = new float[0];
	protected float[] texCoords_ = new float[0];
	protected int quadsToDraw_;
	private FloatBuffer vertexBuffer_, texCoordBuffer_;

	public void initWithTileFile(String tile, int itemWidth, int itemHeight, int itemsToRender) {
		init();
		// Sizes are given in points and kept in pixels: with factor 2, a 16-point cell is 32
		// pixels wide.
		float f = CCMacros.CC_CONTENT_SCALE_FACTOR();
		itemWidth_ = (int) (itemWidth * f);
		itemHeight_ = (int) (itemHeight * f);
		opacity_ = 255;
		color_ = new CCTypes.ccColor3B(CCTypes.ccWHITE);
		texture_ = CCTextureCache.sharedTextureCache().addImage(tile);
		// Cells per row is the content width times the factor over the cell width, e.g. 128 × 2 /
		// 32 = 8; it is at least 1 even when the texture is narrower than one cell.
		itemsPerRow_ = Math.max(1, (int) (texture_.contentSize().width * f / itemWidth_));
		itemsPerColumn_ = Math.max(1, (int) (texture_.contentSize().height * f / itemHeight_));
		resizeCapacity(itemsToRender);
	}

	protected void resizeCapacity(int quads) {
		// Only grows, at 12 floats per quad (six vertices, two floats each); setting vertexBuffer_
		// to null makes draw reallocate both buffers at the new size.
		if (vertices_.length < quads * 12) {
			vertices_ = new float[quads * 12];
			texCoords_ = new float[quads * 12];
			vertexBuffer_ = null;
		}
	}

	/** Sets quad i to the cell at (column, row) of the atlas, placed at x..x+itemWidth, 0..itemHeight in pixels. */
	protected void setQuad(int i, int column, int row, float x) {
		float w = texture_.pixelsWide(), h = texture_.pixelsHigh();
		// Texture coordinates are fractions of the texture's pixel size: column 2 of 32-pixel
		// cells in a 256-pixel-wide texture gives left 0.25 and right 0.375.
		float left = column * itemWidth_ / w, right = left + itemWidth_ / w;
		float top = row * itemHeight_ / h, bottom = top + itemHeight_ / h;
		float[] v = { x, 0, x + itemWidth_, 0, x, itemHeight_, x + itemWidth_, 0, x + itemWidth_, itemHeight_, x, itemHeight_ };
		// Paired vertex by vertex with v: vertices at y 0 take bottom, the larger texture
		// coordinate, and those at itemHeight_ take top.
		float[] t = { left, bottom, right, bottom, left, top, right, bottom, right, top, left, top };
		System.arraycopy(v, 0, vertices_, i * 12, 12);
		System.arraycopy(t, 0, texCoords_, i * 12, 12);
	}

	public CCTypes.ccColor3B color() {
		// A copy, so callers can't change the tint except through setColor.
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

	public void draw() {
		GL10 gl = CCDrawingPrimitives.gl();
		if (gl == null || quadsToDraw_ == 0)
			return;
		int n = quadsToDraw_ * 12;
		if (vertexBuffer_ == null) {
			vertexBuffer_ = ByteBuffer.allocateDirect(vertices_.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			texCoordBuffer_ = ByteBuffer.allocateDirect(vertices_.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		}
		float f = CCMacros.CC_CONTENT_SCALE_FACTOR();
		// Positions are stored in pixels but the projection is in points, so each is divided by
		// the factor; absolute puts leave the buffer's position at 0.
		for (int i = 0; i < n; i++)
			vertexBuffer_.put(i, vertices_[i] / f);
		texCoordBuffer_.position(0);
		texCoordBuffer_.put(texCoords_, 0, n).position(0);

		// Colour is multiplied by alpha to suit the director's blend function GL_ONE,
		// GL_ONE_MINUS_SRC_ALPHA: opacity 128 on white gives about 0.5 for all four parts.
		float a = opacity_ / 255f;
		// The colour array is off so the single glColor4f applies to every vertex; both the array
		// and the colour are restored afterwards for the next node.
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glColor4f(color_.r / 255f * a, color_.g / 255f * a, color_.b / 255f * a, a);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture_.name());
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer_);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer_);
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, quadsToDraw_ * 6);
		gl.glColor4f(1, 1, 1, 1);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
	}
}
