/*
 * Single shared director holding the GL view, the running scene, a pending scene, and the pause
 * and timing state. Setup calls store the view and window size, and set the GL projection once a
 * GL exists. replaceScene only records the next scene; mainLoop swaps it in at the start of a
 * frame, then ticks the scheduler with the time since the last frame, then draws. pause and resume
 * may come from any thread, while scene changes, keys and drawing happen on the GL thread.
 */
package com.hg.android.cocos2d;

import android.os.SystemClock;
import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.support.GLRenderer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Runs the scenes. The GL renderer calls mainLoop() once a frame on the GL thread: a scene
 * change asked for since the last frame is applied first, then (unless paused) the scheduler
 * ticks, then the running scene is drawn. Sizes: winSizeInPixels is the GL canvas, winSize the
 * same in points (pixels divided by the content scale factor); the projection maps winSize to
 * the whole surface.
 */
public class CCDirector {

	/** Both types run the same loop, driven by the GL view. */
	public enum ccDirectorType {
		CCDirectorTypeNSTimer, CCDirectorTypeDisplayLink
	}

	private static CCDirector sharedDirector_;

	/**
	 * May be null until set; mainLoop then still ticks but draws nothing.
	 */
	private volatile GLRenderer openGLView_;
	private CCScene runningScene_;
	private CCScene nextScene_;
	private volatile boolean paused_;
	/**
	 * True at start, so the first frame gets dt 0 instead of the time since the clock began.
	 */
	private volatile boolean resetDeltaTime_ = true;
	private long lastUpdate_;
	private float animationInterval_ = 1 / 60f;
	/**
	 * Divisor from pixels to points, e.g. a 960 × 640 canvas at 2 gives a 480 × 320 winSize.
	 */
	private float contentScaleFactor_ = 1;
	private final CGGeometry.CGSize winSizeInPixels_ = new CGGeometry.CGSize();

	public static synchronized CCDirector sharedDirector() {
		if (sharedDirector_ == null)
			sharedDirector_ = new CCDirector();
		return sharedDirector_;
	}

	public static boolean setDirectorType(ccDirectorType type) {
		return true;
	}

	// ----------------------------------------------------------------------------------- setup

	/** The GL view is the renderer; its canvas gives the window size. */
	public void setOpenGLView(GLRenderer view) {
		openGLView_ = view;
		// The size is copied at this call; a later change of canvas needs another call.
		CGGeometry.CGSize s = view.canvasSize();
		winSizeInPixels_.width = s.width;
		winSizeInPixels_.height = s.height;
		// Without a GL yet, the projection is left to a later setProjection or
		// setContentScaleFactor call.
		if (view.gl() != null)
			setProjection();
	}

	public GLRenderer openGLView() {
		return openGLView_;
	}

	public void setAnimationInterval(float seconds) {
		animationInterval_ = seconds;
	}

	public float animationInterval() {
		return animationInterval_;
	}

	/** No frame counter is drawn. */
	public void setDisplayFPS(boolean display) {
	}

	/** The content scale factor is set on its own (setContentScaleFactor). */
	public boolean enableRetinaDisplay(boolean enable) {
		return enable;
	}

	/** May be changed while running; the window size in points and the projection follow. */
	public void setContentScaleFactor(float f) {
		contentScaleFactor_ = f;
		if (openGLView_ != null && openGLView_.gl() != null)
			setProjection();
	}

	public float contentScaleFactor() {
		return contentScaleFactor_;
	}

	public CGGeometry.CGSize winSizeInPixels() {
		// A new size each call, so callers can't change the stored one.
		return CGGeometry.CGSizeMake(winSizeInPixels_.width, winSizeInPixels_.height);
	}

	/** In points. */
	public CGGeometry.CGSize winSize() {
		return CGGeometry.CGSizeMake(winSizeInPixels_.width / contentScaleFactor_,
				winSizeInPixels_.height / contentScaleFactor_);
	}

	/** Viewport over the whole surface, 2D projection over winSize, and the GL state nodes draw with. */
	public void setProjection() {
		GLRenderer view = openGLView_;
		GL10 gl = view.gl();
		CGGeometry.CGSize ws = winSize();
		// The viewport is in surface pixels while the ortho spans winSize in points, so node
		// coordinates in points fill the whole surface whatever the scale factor.
		gl.glViewport(0, 0, view.surfaceWidth(), view.surfaceHeight());
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Vertices with z outside -1024..1024 are clipped.
		gl.glOrthof(0, ws.width, 0, ws.height, -1024, 1024);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_BLEND);
		// This blend function expects colour already multiplied by alpha, as CCAtlasNode supplies.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		// All three arrays stay enabled by default; code that disables one, as CCAtlasNode and
		// CCDrawingPrimitives do, enables it again after drawing.
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	/** From view space (points, origin top left) to GL points (origin bottom left); a new point. */
	public CGGeometry.CGPoint convertToGL(CGGeometry.CGPoint uiPoint) {
		// Example: with a winSize height of 320, y 20 from the top becomes y 300.
		return CGGeometry.CGPointMake(uiPoint.x, winSize().height - uiPoint.y);
	}

	// ---------------------------------------------------------------------------------- scenes

	public CCScene runningScene() {
		return runningScene_;
	}

	/** The scene starts at the next frame. */
	public void runWithScene(CCScene scene) {
		replaceScene(scene);
	}

	/** The change is applied at the start of the next frame, so callers may be inside a tick. */
	public void replaceScene(CCScene scene) {
		nextScene_ = scene;
	}

	/**
	 * cocos2d order: the old scene gets onExit and cleanup unless a transition comes in (the
	 * transition handles it); the new scene gets onEnter and onEnterTransitionDidFinish unless
	 * it comes out of a transition, which has entered it already.
	 */
	private void setNextScene() {
		// Worked cases: a plain scene replacing a plain one exits the old and enters the new; a
		// transition replacing a scene enters the transition and leaves the old scene to it; a
		// scene replacing a running transition exits the transition without entering the scene.
		boolean runningIsTransition = runningScene_ instanceof CCTransition.CCTransitionScene;
		boolean newIsTransition = nextScene_ instanceof CCTransition.CCTransitionScene;
		CCScene old = runningScene_;
		runningScene_ = nextScene_;
		// Cleared before the callbacks run, so a replaceScene made inside them stays pending for
		// the next frame.
		nextScene_ = null;
		if (old != null && !newIsTransition) {
			old.onExit();
			old.cleanup();
		}
		if (!runningIsTransition) {
			runningScene_.onEnter();
			runningScene_.onEnterTransitionDidFinish();
		}
	}

	/** Stops the scheduler (frames are still drawn). Any thread; calling it again changes nothing. */
	public void pause() {
		paused_ = true;
	}

	/** The time spent paused is not passed on as frame time. Any thread. */
	public void resume() {
		if (paused_)
			resetDeltaTime_ = true;
		paused_ = false;
	}

	/** After a GL context loss: the cached images are uploaded again, and nodes re-create their own textures. */
	public void reloadTextures() {
		CCTextureCache.sharedTextureCache().reloadAllTextures();
		if (runningScene_ != null)
			runningScene_.reloadTextures();
	}

	// ------------------------------------------------------------------------------ main loop

	/** One frame; GL thread. */
	public void mainLoop() {
		long now = SystemClock.elapsedRealtimeNanos();
		// Seconds since the last frame, e.g. 16.7 ms between calls gives 0.0167; 0 on the first
		// frame and on the first frame after a resume from pause, and never negative.
		float dt = resetDeltaTime_ ? 0 : Math.max(0, (now - lastUpdate_) / 1e9f);
		resetDeltaTime_ = false;
		lastUpdate_ = now;

		// The swap comes before the tick and the draw, so this frame already shows the new scene.
		if (nextScene_ != null)
			setNextScene();
		// Paused frames still clear and draw, and lastUpdate_ still moves on.
		if (!paused_)
			CCScheduler.sharedScheduler().tick(dt);

		GLRenderer view = openGLView_;
		if (view != null && view.gl() != null) {
			GL10 gl = view.gl();
			// Cleared even with no scene, so the surface shows the clear colour until the first
			// scene arrives.
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			if (runningScene_ != null) {
				// Push and pop keep the scene's transforms out of the modelview matrix the next
				// frame starts from.
				gl.glPushMatrix();
				runningScene_.visit();
				gl.glPopMatrix();
			}
		}
	}

	/** Keys go to the running scene; GL thread. */
	public boolean ccKeyDown(KeyEvent event, int keyCode) {
		// False when there is no running scene.
		return runningScene_ != null && runningScene_.ccKeyDown(event, keyCode);
	}

	public void ccKeyUp(KeyEvent event, int keyCode) {
		if (runningScene_ != null)
			runningScene_.ccKeyUp(event, keyCode);
	}
}
