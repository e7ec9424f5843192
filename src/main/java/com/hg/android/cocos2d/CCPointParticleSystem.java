/*
 * Renders particles as GL points. initWithTotalParticles gets an int handle to native vertices and
 * a vertex buffer ID built from it. updateQuadWithParticle writes each particle's position, size
 * and color into slot particleIdx, postStep hands both handles and particleCount to native code,
 * and draw binds them with the texture and draws particleIdx points. dealloc frees both handles
 * before the superclass.
 */
package com.hg.android.cocos2d;

import android.opengl.GLES10;

import com.hg.android.CoreGraphics.CGGeometry;

/**
 * CCParticleSystem - point sprites implementation.<br>
 * 
 */
public class CCPointParticleSystem extends CCParticleSystem {

	/**
	 * Upper bound checked by setStartSize and setEndSize: 64 passes, 64.5 fails the assertion.
	 */
	public static final int CC_MAX_PARTICLE_SIZE = 64;

	/**
	 * array of Vertices<br>
	 * Opaque data structure of native CCPointParticleSystem.Vertices.
	 */
	private int vertices;
	/** 
	 * VertexBuffer ID<br>
	 * Opaque data structure of native GLuint.
	 */
	int verticesID;
	
	
	
	/**
	 * allocates the native vertices and their vertex buffer
	 */
	public void initWithTotalParticles(int numberOfParticles) {

		super.initWithTotalParticles(numberOfParticles);
		
		vertices = createVertices(numberOfParticles);
		
		// genBuffers takes the vertices handle, so createVertices must run before it.
		verticesID = genBuffers(vertices, numberOfParticles);
	}


	public void dealloc() {

		deleteVertices(vertices);
		
		deleteBuffers(verticesID);

		super.dealloc();
	}


	@Override
	public void updateQuadWithParticle(tCCParticle p, CGGeometry.CGPoint newPos) {
		// particleIdx picks the vertex slot, so it must stay below the numberOfParticles the
		// vertices were created with.
		updateVertex(vertices, particleIdx, newPos.x, newPos.y, p.size, p.color.r, p.color.g, p.color.b, p.color.a);
	}
	
	
	public void postStep() {
		nativePostStep(vertices, verticesID, particleCount);
	}

	@Override
	public void draw() {

		// With no particles, drawing is skipped entirely, so prepareDraw and unbindBuffers both
		// stay unpaired.
		if (particleIdx == 0)
			return;

		prepareDraw(vertices, texture_.name(), verticesID);

		// set blend mode
		boolean newBlend = false;
		// Blending changes only when it differs from GL_ONE, GL_ONE_MINUS_SRC_ALPHA, and is reset
		// to that pair after drawing.
		if( (blendFunc_[0] != GLES10.GL_ONE) || (blendFunc_[1] != GLES10.GL_ONE_MINUS_SRC_ALPHA) ) {
			newBlend = true;
			GLES10.glBlendFunc(blendFunc_[0], blendFunc_[1]);
		}

		GLES10.glDrawArrays(GLES10.GL_POINTS, 0, particleIdx);

		// restore blend state
		if( newBlend ) {
			GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);
		}
		
		unbindBuffers();
	}


	public void setStartSpin(float a) {
		// Java assertions run only with -ea; without it, nonzero spins reach the superclass
		// unchecked.
		assert a == 0 : "PointParticleSystem doesn't support spinning";
		
		super.setStartSpin(a);
	}
	
	public void setStartSpinVar(float a) {
		assert a == 0 : "PointParticleSystem doesn't support spinning";
		
		super.setStartSpinVar(a);
	}
	
	
	public void setEndSpin(float a) {
		assert a == 0 : "PointParticleSystem doesn't support spinning";
		
		super.setEndSpin(a);
	}
	
	public void setEndSpinVar(float a) {
		assert a == 0 : "PointParticleSystem doesn't support spinning";
		
		super.setEndSpinVar(a);
	}
	
	public void setStartSize(float size) {
		assert size >= 0 && size <= CC_MAX_PARTICLE_SIZE : "PointParticleSystem only supports 0 <= size <= " + CC_MAX_PARTICLE_SIZE;
		
		super.setStartSize(size);
	}

	public void setEndSize(float size) {
		assert size >= 0 && size <= CC_MAX_PARTICLE_SIZE : "PointParticleSystem only supports 0 <= size <= " + CC_MAX_PARTICLE_SIZE;

		super.setEndSize(size);
	}


	private native int createVertices(int numberOfParticles);

	private native int deleteVertices(int vertices);

	private native int genBuffers(int vertices, int numberOfParticles);

	private native int deleteBuffers(int verticesID2);

	private native int updateVertex(int vertices, int particleIdx2, float x, float y, float size, float r, float g, float b, float a);

	private native void nativePostStep(int vertices, int verticesID2, int particleCount2);

	private native void prepareDraw(int vertices, int name, int verticesID2);

	private native int unbindBuffers();
}
