/*
 * Draws a texture through a grid of vertex quads so effects can move parts of the image. A grid is
 * built around a texture whose content size, divided by the grid size, gives the cell step; a
 * grabber is attached to that texture, and subclass code supplies the vertex layout, the drawing
 * and reuse. Each frame beforeDraw must run before the content is drawn: it sets an orthographic
 * window projection and starts the grabber. afterDraw then ends the grabber, switches to a
 * perspective camera, applies the device-orientation rotation, binds the texture and blits the
 * grid. CCTiledGrid3D gives each tile four unshared vertices, so each tile can move on its own and
 * be compared with its original place.
 */
package com.hg.android.cocos2d;

import android.graphics.Bitmap;
import android.opengl.GLES10;
import android.opengl.GLU;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A CCGridBase Object is a Grid of in OpenGL vertex coordinates.<br>
 * <br>
 * It can be used for:<br>
 * - Effects based on Vertex Transformations (like waves, twirl, lens, etc...)<br>
 * - As a base position of vertex coordinates.<br>
 * - and much more...<br>
 */
public class CCGridBase extends NSObject {

	/**
	 * Texture the grabber is attached to and that blit draws; its content size sets step_, and its
	 * pixel size scales texture coordinates.
	 */
	protected CCTexture2D texture_;
	CCGrabber grabber_;
	boolean active_;
	/**
	 * Counter read by reuse(): while positive, each call copies the current vertices into the
	 * originals and decrements it. Initialisation sets it to 0.
	 */
	protected int reuseGrid_;
	protected CCTypes.ccGridSize gridSize_;
	/**
	 * Size of one grid cell in content units, e.g. 480x320 content with a 15x10 grid gives 32x32.
	 */
	protected CGGeometry.CGPoint step_ = new CGGeometry.CGPoint();
	protected boolean isTextureFlipped_;

	public int reuseGrid() {
		return reuseGrid_;
	}

	public void setReuseGrid(int r) {
		reuseGrid_ = r;
	}

	public CCTypes.ccGridSize gridSize() {
		return gridSize_;
	}

	public CGGeometry.CGPoint step() {
		return step_;
	}

	/**
	 * Copies the values into step_, so the caller's point is not shared with the grid.
	 */
	public void setStep(CGGeometry.CGPoint s) {
		step_.x = s.x;
		step_.y = s.y;
	}

	public CCTexture2D texture() {
		return texture_;
	}

	public void setTexture(CCTexture2D tex) {
		texture_ = tex;
	}

	public CCGrabber grabber() {
		return grabber_;
	}
	/**
	 * creates the a Grid with a texture, size and if the texture should be flipped
	 */
	public static CCGridBase gridWithSize(CCTypes.ccGridSize gridSize, CCTexture2D texture, boolean flipped) {
		CCGridBase grid = new CCGridBase();
		grid.initWithSize(gridSize, texture, flipped);
		return grid;
	}
	/**
	 * creates the Grid with size
	 */
	public static CCGridBase gridWithSize(CCTypes.ccGridSize gridSize) {
		CCGridBase grid = new CCGridBase();
		grid.initWithSize(gridSize);
		return grid;
	}

	public void initWithSize(CCTypes.ccGridSize gridSize, CCTexture2D texture, boolean flipped) {
		active_ = false;
		reuseGrid_ = 0;
		gridSize_ = gridSize;
		setTexture(texture);
		isTextureFlipped_ = flipped;
		CGGeometry.CGSize texSize = texture_.contentSize();
		// Example: a 480x320 window content size with gridSize 15x10 gives step_ (32, 32).
		step_ = CGGeometry.CGPointMake(texSize.width / gridSize_.x, texSize.height / gridSize_.y);
		// The grabber is created and attached before calculateVertexPoints runs, and the subclass
		// layout then reads step_, gridSize_ and isTextureFlipped_.
		grabber_ = new CCGrabber();
		grabber_.init();
		grabber_.grab(texture_);

		this.calculateVertexPoints();
	}

	public void initWithSize(CCTypes.ccGridSize gridSize) {
		CCDirector director = CCDirector.sharedDirector();
		CGGeometry.CGSize s = director.winSize();
		int POTWide;
		// smallest power of two (at least 8) covering both window dimensions
		for (POTWide = 8; POTWide < s.width || POTWide < s.height; POTWide *= 2) {
		}
		// we only use rgba4444
		Bitmap data = Bitmap.createBitmap(POTWide, POTWide, Bitmap.Config.ARGB_4444);
		// The texture is POTWide pixels square, but its content size is the window size, so
		// texture coordinates later divide by the pixel size. A 480x320 window gives 512x512
		// pixels.
		CCTexture2D texture = new CCTexture2D();
		texture.initWithData(data, CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA4444, POTWide, POTWide, s);
		// The bitmap is released right after the texture has been created from it.
		data.recycle();
		initWithSize(gridSize, texture, false);
	}

	public boolean active() {
		return active_;
	}

	public void setActive(boolean active) {
		active_ = active;
		// Turning the grid off re-applies the director's current projection, replacing the 2D and
		// 3D matrices that beforeDraw and afterDraw set.
		if (!active) {
			CCDirector director = CCDirector.sharedDirector();
			CCDirector.ccDirectorProjection proj = director.projection();
			director.setProjection(proj);
		}
	}

	public boolean isTextureFlipped() {
		return isTextureFlipped_;
	}

	public void setIsTextureFlipped(boolean flipped) {
		// Vertex points are recalculated only when the flag changes, because the texture
		// coordinates depend on it.
		if (isTextureFlipped_ != flipped) {
			isTextureFlipped_ = flipped;
			this.calculateVertexPoints();
		}
	}

	public void applyLandscape() {
		CCDirector director = CCDirector.sharedDirector();
		CGGeometry.CGSize winSize = director.displaySize();
		float w = winSize.width / 2;
		float h = winSize.height / 2;

		// Each case rotates about the display centre: translate to the centre, rotate, then
		// translate back. In the two landscape cases the back-translation swaps the half sizes
		// because a 90 degree turn swaps the axes.
		CCDirector.ccDeviceOrientation orientation = director.deviceOrientation();
		switch (orientation) {
		case kCCDeviceOrientationLandscapeLeft:
			GLES10.glTranslatef(w, h, 0);
			GLES10.glRotatef(-90, 0, 0, 1);
			GLES10.glTranslatef(-h, -w, 0);
			break;
		case kCCDeviceOrientationLandscapeRight:
			GLES10.glTranslatef(w, h, 0);
			GLES10.glRotatef(90, 0, 0, 1);
			GLES10.glTranslatef(-h, -w, 0);
			break;
		case kCCDeviceOrientationPortraitUpsideDown:
			GLES10.glTranslatef(w, h, 0);
			GLES10.glRotatef(180, 0, 0, 1);
			GLES10.glTranslatef(-w, -h, 0);
			break;
		case kCCDeviceOrientationPortrait:
		default:
			// nothing
		}
	}

	public void set2DProjection() {
		CGGeometry.CGSize winSize = CCDirector.sharedDirector().winSize();

		// The current matrix is reset, then the projection becomes an orthographic box from 0 to
		// width, 0 to height and -100 to 100 depth, leaving the modelview matrix current.
		GLES10.glLoadIdentity();
		GLES10.glViewport(0, 0, (int) winSize.width, (int) winSize.height);
		GLES10.glMatrixMode(GL10.GL_PROJECTION);
		GLES10.glLoadIdentity();
		GLES10.glOrthof(0, winSize.width, 0, winSize.height, -100, 100);
		GLES10.glMatrixMode(GL10.GL_MODELVIEW);
	}

	public void set3DProjection() {
		CGGeometry.CGSize winSize = CCDirector.sharedDirector().winSize();

		GLES10.glViewport(0, 0, (int) winSize.width, (int) winSize.height);

		GLES10.glMatrixMode(GL10.GL_PROJECTION);
		GLES10.glLoadIdentity();
		// 60 degree vertical field of view, with aspect from the window (480/320 gives 1.5) and
		// depth clipped to 0.5 through 1500.
		GLU.gluPerspective(CCDirector.sharedDirector().openGLView().gl(), 60, winSize.width / winSize.height, 0.5f, 1500);

		GLES10.glMatrixMode(GL10.GL_MODELVIEW);
		GLES10.glLoadIdentity();
		// The eye sits above the window centre at the director's z-eye distance, looks straight at
		// the centre, and has y pointing up.
		GLU.gluLookAt(CCDirector.sharedDirector().openGLView().gl(), winSize.width / 2, winSize.height / 2, CCDirector.sharedDirector().getZEye(), winSize.width / 2, winSize.height / 2, 0, 0.0f, 1.0f, 0.0f);
	}

	public void beforeDraw() {
		this.set2DProjection();
		grabber_.beforeRender(texture_);
	}

	public void afterDraw(CCNode target) {
		grabber_.afterRender(texture_);

		// The grabbed texture is then drawn with the perspective camera, so vertices moved along z
		// appear in depth.
		this.set3DProjection();
		this.applyLandscape();

		GLES10.glBindTexture(GL10.GL_TEXTURE_2D, texture_.name());

		this.blit();
	}

	public void blit() {
		// override me
		throw new UnsupportedOperationException("GridBase Abstract class needs implementation");
	}

	public void reuse() {
		// override me
		throw new UnsupportedOperationException("GridBase Abstract class needs implementation");
	}

	/**
	 * Subclasses fill their vertex, texture and index data here from gridSize_, step_ and
	 * isTextureFlipped_.
	 */
	public void calculateVertexPoints() {
		// override me
		throw new UnsupportedOperationException("GridBase Abstract class needs implementation");
	}

	/**
	 * Tiled grid in which every tile owns four vertices, so tiles can separate, be replaced with
	 * setTile and be read back with tile or originalTile.
	 */
	public static class CCTiledGrid3D extends CCGridBase {

		FloatBuffer vertices;
		/**
		 * Unmodified vertex layout in the same order as vertices, 12 floats per tile.
		 */
		float[] originalVertices;
		ShortBuffer indices;
		FloatBuffer texCoordinates;

		@Override
		public void blit() {
			// One entry per tile; each tile is drawn with 6 indices.
			int n = gridSize_.x * gridSize_.y;
			// The colour array is turned off while drawing so only vertices and texture
			// coordinates feed the draw, and it is turned back on afterwards.
			GLES10.glDisableClientState(GL10.GL_COLOR_ARRAY);
			GLES10.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
			GLES10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordinates);
			GLES10.glDrawElements(GL10.GL_TRIANGLES, n * 6, GL10.GL_UNSIGNED_SHORT, indices);
			GLES10.glEnableClientState(GL10.GL_COLOR_ARRAY);
		}

		@Override
		public void calculateVertexPoints() {
			// width and height are the texture's pixel dimensions, which may be larger than its
			// content; imageH is the content height used for flipping.
			float width = texture_.pixelsWide();
			float height = texture_.pixelsHigh();
			float imageH = texture_.contentSize().height;

			int numOfPoints = gridSize_.x * gridSize_.y;

			// Sizes are counted in bytes: a 4x3 grid has 12 tiles, which take 144 floats or 576
			// bytes of vertices.
			vertices = ByteBuffer.allocateDirect(numOfPoints * 3 * 4 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			texCoordinates = ByteBuffer.allocateDirect(numOfPoints * 2 * 4 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			indices = ByteBuffer.allocateDirect(numOfPoints * 6 * 2).order(ByteOrder.nativeOrder()).asShortBuffer();

			float[] vArray = new float[3 * 4 * numOfPoints];
			float[] tArray = new float[2 * 4 * numOfPoints];
			short[] iArray = new short[6 * numOfPoints];

			for (int x = 0; x < gridSize_.x; x++) {
				for (int y = 0; y < gridSize_.y; y++) {
					// tile (x, y) is stored at (gridSize_.y * x + y), as in setTile
					int vPtr = (gridSize_.y * x + y) * 3 * 4;
					// Example with a 32x32 step: tile (2, 1) spans x 64 to 96 and y 32 to 64.
					float x1 = x * step_.x;
					float x2 = x1 + step_.x;
					float y1 = y * step_.y;
					float y2 = y1 + step_.y;
					vArray[vPtr++] = x1;
					vArray[vPtr++] = y1;
					vArray[vPtr++] = 0;
					vArray[vPtr++] = x2;
					vArray[vPtr++] = y1;
					vArray[vPtr++] = 0;
					vArray[vPtr++] = x1;
					vArray[vPtr++] = y2;
					vArray[vPtr++] = 0;
					vArray[vPtr++] = x2;
					vArray[vPtr++] = y2;
					vArray[vPtr++] = 0;

					if (isTextureFlipped_) {
						// Flipping mirrors y against the content height: with imageH 320, y1 = 32
						// becomes 288.
						y1 = imageH - y1;
						y2 = imageH - y2;
					}

					// Texture Coordinates
					int tPtr = (gridSize_.y * x + y) * 2 * 4;
					// Dividing by the pixel width rather than the content width keeps the
					// coordinates inside the used part of the texture: 64 / 512 gives 0.125.
					tArray[tPtr++] = x1 / width; // bottom-left 0,0
					tArray[tPtr++] = y1 / height;
					tArray[tPtr++] = x2 / width; // bottom-right 1,0
					tArray[tPtr++] = y1 / height;
					tArray[tPtr++] = x1 / width; // top-left 0,1
					tArray[tPtr++] = y2 / height;
					tArray[tPtr++] = x2 / width; // top-right 1,1
					tArray[tPtr++] = y2 / height;
				}
			}

			// Each tile draws as two triangles over its own vertices bl(0), br(1), tl(2), tr(3).
			// Indices are unsigned shorts, so the highest index 4 * numOfPoints - 1 must stay
			// within 65535, which limits the grid to 16384 tiles.
			for (int i = 0; i < numOfPoints; i++) {
				iArray[i * 6 + 0] = (short) (0 + i * 4);
				iArray[i * 6 + 1] = (short) (1 + i * 4);
				iArray[i * 6 + 2] = (short) (2 + i * 4);

				iArray[i * 6 + 3] = (short) (1 + i * 4);
				iArray[i * 6 + 4] = (short) (2 + i * 4);
				iArray[i * 6 + 5] = (short) (3 + i * 4);
			}

			// This keeps the unmodified layout that originalTile() reads and reuse() replaces with
			// the current vertices; setTile() changes only the buffer.
			originalVertices = vArray;

			vertices.put(vArray);
			((Buffer) vertices).position(0);
			texCoordinates.put(tArray);
			((Buffer) texCoordinates).position(0);
			indices.put(iArray);
			((Buffer) indices).position(0);
		}

		public void setTile(CCTypes.ccGridSize pos, CCTypes.ccQuad3 coords) {
			// Same tile offset as calculateVertexPoints: in a grid 3 tall, tile (2, 1) starts at
			// (3 * 2 + 1) * 12 = 84 floats.
			int idx = (gridSize_.y * pos.x + pos.y) * 4 * 3;
			float[] vArray = new float[3 * 4];
			int vPtr = 0;
			vArray[vPtr++] = coords.bl.x;
			vArray[vPtr++] = coords.bl.y;
			vArray[vPtr++] = coords.bl.z;

			vArray[vPtr++] = coords.br.x;
			vArray[vPtr++] = coords.br.y;
			vArray[vPtr++] = coords.br.z;

			vArray[vPtr++] = coords.tl.x;
			vArray[vPtr++] = coords.tl.y;
			vArray[vPtr++] = coords.tl.z;

			vArray[vPtr++] = coords.tr.x;
			vArray[vPtr++] = coords.tr.y;
			vArray[vPtr++] = coords.tr.z;

			((Buffer) vertices).position(idx);
			// Only this tile's 12 floats are overwritten, and the position is then reset to 0 so
			// blit and later reads start at the buffer's beginning.
			vertices.put(vArray);
			((Buffer) vertices).position(0);
		}

		/**
		 * Reads from originalVertices, so setTile calls do not affect the result until reuse
		 * copies the current vertices over.
		 */
		public CCTypes.ccQuad3 originalTile(CCTypes.ccGridSize pos) {
			int idx = (gridSize_.y * pos.x + pos.y) * 4 * 3;
			int vPtr = idx;
			CCTypes.ccQuad3 ret = new CCTypes.ccQuad3();
			ret.bl.x = originalVertices[vPtr++];
			ret.bl.y = originalVertices[vPtr++];
			ret.bl.z = originalVertices[vPtr++];
			ret.br.x = originalVertices[vPtr++];
			ret.br.y = originalVertices[vPtr++];
			ret.br.z = originalVertices[vPtr++];
			ret.tl.x = originalVertices[vPtr++];
			ret.tl.y = originalVertices[vPtr++];
			ret.tl.z = originalVertices[vPtr++];
			ret.tr.x = originalVertices[vPtr++];
			ret.tr.y = originalVertices[vPtr++];
			ret.tr.z = originalVertices[vPtr++];
			return ret;
		}

		/**
		 * Reads the current, possibly moved, vertices and returns a new quad on each call.
		 */
		public CCTypes.ccQuad3 tile(CCTypes.ccGridSize pos) {
			int idx = (gridSize_.y * pos.x + pos.y) * 4 * 3;
			// direct buffers have no backing array, so copy the tile out
			float[] vArray = new float[3 * 4];
			((Buffer) vertices).position(idx);
			vertices.get(vArray);
			((Buffer) vertices).position(0);
			int vPtr = 0;
			CCTypes.ccQuad3 ret = new CCTypes.ccQuad3();
			ret.bl.x = vArray[vPtr++];
			ret.bl.y = vArray[vPtr++];
			ret.bl.z = vArray[vPtr++];
			ret.br.x = vArray[vPtr++];
			ret.br.y = vArray[vPtr++];
			ret.br.z = vArray[vPtr++];
			ret.tl.x = vArray[vPtr++];
			ret.tl.y = vArray[vPtr++];
			ret.tl.z = vArray[vPtr++];
			ret.tr.x = vArray[vPtr++];
			ret.tr.y = vArray[vPtr++];
			ret.tr.z = vArray[vPtr++];
			return ret;
		}

		@Override
		public void reuse() {
			// This keeps the current vertices as the new originals only while reuseGrid_ is
			// positive, and counts it down once per call.
			if (reuseGrid_ > 0) {
				((Buffer) vertices).position(0);
				// get fills the whole originalVertices array, which has the same length as the
				// buffer, so every tile's current position becomes its original.
				vertices.get(originalVertices);
				((Buffer) vertices).position(0);

				--reuseGrid_;
			}
		}
	}

}
