package com.hg.android.cocos2d;

import android.opengl.GLES10;
import android.opengl.GLES11;

import com.hg.android.CoreGraphics.CGGeometry;

/**
 * CCQuadParticleSystem is a subclass of CCParticleSystem
 * 
 * It includes all the features of ParticleSystem.
 * 
 * The only difference is that CCQuadParticleSystem renders the particles as quads
 * 
 */
public class CCQuadParticleSystem extends CCParticleSystem {

	/** 
	 * Quads array buffer<br>
	 * Opaque data structure of native ccV3F_C4B_T2F_Quad.
	 */
	int quads;
	/** 
	 * VertexBuffer ID<br>
	 * Opaque data structure of native GLuint.
	 */
	int quadsID;

	/** indices array buffer<br>
	 * Opaque data structure of native GLushort.
	 */
	int indices;



	//! Creates a system from a particle plist resource.
	public static CCParticleSystem particleWithFile(int plistFile) {
		CCQuadParticleSystem p = new CCQuadParticleSystem();
		p.initWithFile(plistFile);
		return p;
	}


	//! Allocates the native quads, indices and vertex buffer.
	public void initWithTotalParticles(int numberOfParticles) {

		// base super class
		super.initWithTotalParticles(numberOfParticles);

		// totalParticles is set by super, which must run first.
		quads = createQuad(totalParticles);
		indices = createIndices(totalParticles);

		// initialize only once the texCoords and the indices
		initTexCoordsWithRect(CGGeometry.CGRectMake(0.0f, 0.0f, 1.0f, 1.0f));
		initIndices();

		// The buffer is generated from the quads already filled above.
		quadsID = genBuffers(quads, totalParticles);
	}

	
	public void dealloc() {

		freeQuad(quads);
		freeIndices(indices);
		
		deleteBuffers(quadsID);
		
		super.dealloc();
	}
	
	
	// pointRect should be in Texture coordinates, not pixel coordinates
	public void initTexCoordsWithRect(CGGeometry.CGRect pointRect) {
		// Rect is in 0..1 texture space; (0, 0, 1, 1) maps the whole texture onto every quad.
		float left = pointRect.origin.x;
		float bottom = pointRect.origin.y;
		float right = left + pointRect.size.width;
		float top = bottom + pointRect.size.height;

		// V coordinates are flipped: top vertices get the rect's origin y
		setQuadUV(quads, totalParticles, left, bottom, right, bottom, left, top, right, top);
	}


	// public
	public void setTexture(CCTexture2D texture, CGGeometry.CGRect rect) {
		// Only update the texture if is different from the current one
		if( texture_ == null || texture.name() != texture_.name() )
			super.setTexture(texture);

		// Pixels to texture space: a 256x128 texture with rect (64, 32, 128, 64) gives (0.25,
		// 0.25, 0.5, 0.5), so right and top become 0.75. A zero-sized texture gives non-finite
		// coordinates.
		float ww = texture.pixelsWide();
		float wh = texture.pixelsHigh();
		float rl = rect.origin.x / ww;
		float rb = rect.origin.y / wh;
		float rr = rect.size.width / ww;
		float rt = rect.size.height / wh;
		
		initTexCoordsWithRect(CGGeometry.CGRectMake(rl, rb, rr, rt));
	}


	public void setTexture(CCTexture2D texture) {
		// The whole texture in pixels, which maps to UVs 0..1.
		setTexture(texture, CGGeometry.CGRectMake(0, 0, texture.pixelsWide(), texture.pixelsHigh()));
	}


	/** Sets a new CCSpriteFrame as particle.
		WARNING: this method is experimental. Use setTexture:withRect instead.
	*/
	public void setDisplayFrame(CCSpriteFrame spriteFrame) {

		// Only frames with zero offset are accepted.
		assert CGGeometry.CGPointEqualToPoint( spriteFrame.offset(), CGGeometry.CGPointZero ) : "QuadParticle only supports SpriteFrames with no offsets";
	
		// update texture before updating texture rect
		if ( spriteFrame.texture().name() != texture_.name() )
			setTexture(spriteFrame.texture());
	}	


	public void initIndices() {
		initIndices(indices, totalParticles);
	}


	public void updateQuadWithParticle(tCCParticle p, CGGeometry.CGPoint newPos) {

		// Color: assign particle color to all 4 vertices
		setQuadColor(quads, particleIdx, p.color.r, p.color.g, p.color.b, p.color.a);


		// Half the side length: size 10 puts the corners 5 units from newPos.
		float size_2 = p.size / 2;

		if (p.rotation != 0) {

			float x1 = -size_2;
			float y1 = -size_2;

			float x2 = size_2;
			float y2 = size_2;
			float x = newPos.x;
			float y = newPos.y;

			// Rotation is negated and converted to radians. For 90 degrees, cos is 0 and sin is
			// -1, so corner a at (-5, -5) moves to (-5, +5) around newPos.
			float r = -CCMacros.CC_DEGREES_TO_RADIANS(p.rotation);
			float cr = (float) Math.cos(r);
			float sr = (float) Math.sin(r);
			float ax = x1 * cr - y1 * sr + x;
			float ay = x1 * sr + y1 * cr + y;
			float bx = x2 * cr - y1 * sr + x;
			float by = x2 * sr + y1 * cr + y;
			float cx = x2 * cr - y2 * sr + x;
			float cy = x2 * sr + y2 * cr + y;
			float dx = x1 * cr - y2 * sr + x;
			float dy = x1 * sr + y2 * cr + y;

			// Corners are passed as top-left, top-right, bottom-left, bottom-right, the same order
			// as the unrotated branch.
			setQuadVertices(quads, particleIdx, dx, dy, cx, cy, ax, ay, bx, by);
		} else {
			setQuadVertices(quads, particleIdx, newPos.x - size_2, newPos.y + size_2,
					newPos.x + size_2, newPos.y + size_2,
					newPos.x - size_2, newPos.y - size_2,
					newPos.x + size_2, newPos.y - size_2);
		}
	}
	

	public void postStep() {
		postStep(quads, quadsID, particleCount);
	}

	
	// overriding draw method
	public void draw() {

		// Texture name 0 is used when there is no texture.
		int name = 0;
		if ( texture_ != null )
			name = texture_.name();
		prepareDraw(quads, quadsID, name);

		// set blend mode
		boolean newBlend = false;
		if( (blendFunc_[0] != GLES10.GL_ONE) || (blendFunc_[1] != GLES10.GL_ONE_MINUS_SRC_ALPHA) ) {
			newBlend = true;
			GLES10.glBlendFunc(blendFunc_[0], blendFunc_[1]);
		}

		// A mismatch is only logged; the draw count is always particleIdx.
		if (particleIdx!=particleCount) {
			CCMacros.CCLOG("pd:"+particleIdx+", pc:"+particleCount);
		}

		draw(indices, particleIdx);
		
		
		// restore blend state
		if( newBlend ) {
			GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);
		}


		// Unbinds the array buffer so later GL calls do not read this system's buffer.
		GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);
	}


	@Override
	public void reloadTextures() {
		super.reloadTextures();
		
		// The buffer ID is deleted and regenerated from the quads still held in native memory.
		deleteBuffers(quadsID);
		quadsID = genBuffers(quads, totalParticles);
	}

	private native int createQuad(int totalParticles);

	private native int createIndices(int totalParticles);

	private native void freeQuad(int quads);

	private native void freeIndices(int indices);

	private native void setQuadUV(int quads,int totalParticles,
			float left, float top, float right, float top2,
			float left2, float bottom, float right2, float bottom2);

	private native void initIndices(int indices, int totalParticles);

	private native int genBuffers(int quads, int totalParticles);


	private native void setQuadColor(int quads, int particleIdx, float r, float g,
			float b, float a);


	private native void setQuadVertices(int quads, int particleIdx,
			float x1, float y1, float x2, float y2, float x3, float y3,
			float x4, float y4);


	private native void deleteBuffers(int quadsID);
	private native void postStep(int quadsLength, int quadsID2, int quadCount);
	private native void prepareDraw(int quadsLength, int quadsID2, int id);
	private native void draw(int totalEntries, int particleIdx);

}
