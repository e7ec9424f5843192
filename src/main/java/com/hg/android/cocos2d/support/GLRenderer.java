/*
 * Bridges Android's UI and GL threads to the director. Touch and key callbacks run on the UI
 * thread, convert input into UITouch arrays or director key calls, and queue each as a Runnable.
 * onDrawFrame on the GL thread paces itself to the director's animation interval, drains that
 * queue and then runs one mainLoop. The first onSurfaceCreated launches the app and later ones
 * report a lost context, while onSurfaceChanged records the surface size that canvasScale and
 * touch conversion use.
 */
package com.hg.android.cocos2d.support;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCTouchDispatcher;

import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The director's GL view: it renders the given view and is its event delegate. The canvas is the
 * screen rectangle given at construction (winSizeInPixels); the surface may differ, canvasScale()
 * is surface pixels per canvas pixel. Input arrives on the UI thread and is queued; each frame
 * runs the queued input, then the director's main loop, on the GL thread.
 */
public class GLRenderer implements android.opengl.GLSurfaceView.Renderer {

	public IApplication app;

	private final Rect screen;
	private GL10 gl;
	private int surfaceWidth, surfaceHeight;
	private boolean launched;
	private volatile boolean resumed;
	private long lastFrame;
	/**
	 * Filled by the UI-thread callbacks and drained by onDrawFrame; the concurrent queue lets both
	 * threads use it without a lock.
	 */
	private final ConcurrentLinkedQueue<Runnable> events = new ConcurrentLinkedQueue<Runnable>();
	/** Last location of each pointer, in view points. */
	private final HashMap<Integer, float[]> lastLocation = new HashMap<Integer, float[]>();

	public GLRenderer(IApplication app, Rect screen, GLSurfaceView view) {
		this.app = app;
		// Copied, so later changes to the caller's Rect do not move the canvas.
		this.screen = new Rect(screen);
		// Until onSurfaceChanged reports the real size, the surface is taken to equal the canvas,
		// so canvasScale() is 1.
		surfaceWidth = screen.width();
		surfaceHeight = screen.height();
		// Registered last, once app and screen are set, because the GL thread's callbacks read
		// both.
		view.setRenderer(this);
	}

	public GL10 gl() {
		return gl;
	}

	public float canvasScale() {
		// Width only: a 960-pixel surface over a 480-pixel canvas gives 2.0; touch() works out the
		// vertical ratio separately.
		return surfaceWidth / (float) screen.width();
	}

	public CGGeometry.CGSize canvasSize() {
		return CGGeometry.CGSizeMake(screen.width(), screen.height());
	}

	public int surfaceWidth() {
		return surfaceWidth;
	}

	public int surfaceHeight() {
		return surfaceHeight;
	}

	// ------------------------------------------------------------------------ GL thread

	/** The first context launches the application; every later one means the old one was lost. */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		this.gl = gl;
		if (!launched) {
			launched = true;
			app.applicationDidFinishLaunching();
		} else {
			// The app receives the new gl so it can load its GL resources into the new context.
			app.onContextLost(gl);
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		this.gl = gl;
		surfaceWidth = width;
		surfaceHeight = height;
		// Only when the director's GL view is this renderer; otherwise the new size is only
		// stored.
		if (CCDirector.sharedDirector().openGLView() == this)
			CCDirector.sharedDirector().setProjection();
	}

	/** Waits out the rest of the animation interval, runs the queued input, then one director frame. */
	@Override
	public void onDrawFrame(GL10 gl) {
		this.gl = gl;
		// animationInterval is in seconds here: 1/60 truncates to 16 ms, so if the last frame
		// started 10 ms ago the thread sleeps 6 ms; a slow frame gives a negative wait and no
		// sleep.
		long wait = (long) (CCDirector.sharedDirector().animationInterval() * 1000) - (SystemClock.uptimeMillis() - lastFrame);
		if (wait > 0)
			SystemClock.sleep(wait);
		// Stamped before the input and mainLoop run, so their time counts toward the next frame's
		// interval.
		lastFrame = SystemClock.uptimeMillis();
		if (resumed) {
			// Cleared before the call, so a resume flagged during onAppResumed is still handled on
			// the next frame.
			resumed = false;
			app.onAppResumed();
		}
		// Drains until empty, so input queued during the drain also runs now; all of it runs
		// before mainLoop, so the frame sees it.
		for (Runnable r; (r = events.poll()) != null;)
			r.run();
		CCDirector.sharedDirector().mainLoop();
	}

	// ------------------------------------------------------------------------ UI thread

	void onViewResumed() {
		resumed = true;
	}

	/** One UITouch per changed pointer, in view points; moves carry every pointer. */
	void onTouchEvent(MotionEvent event) {
		app.userInteraction();
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN)
			lastLocation.clear();
		final CCTouchDispatcher d = CCTouchDispatcher.sharedDispatcher();
		final UITouch[] touches;
		// Moves report every pointer; a cancel also marks each pointer as last, so all of them are
		// forgotten.
		if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_CANCEL) {
			touches = new UITouch[event.getPointerCount()];
			for (int i = 0; i < touches.length; i++)
				touches[i] = touch(event, i, action == MotionEvent.ACTION_CANCEL);
		} else {
			// Down and pointer-down carry only the changed pointer and keep its location; up and
			// pointer-up carry it as last, so its entry is removed.
			touches = new UITouch[] { touch(event, event.getActionIndex(),
					action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) };
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			// The touches are built here on the UI thread; the runnable only hands them to the
			// dispatcher on the GL thread.
			events.add(new Runnable() {
				@Override
				public void run() {
					d.touchesBegan(touches);
				}
			});
			break;
		case MotionEvent.ACTION_MOVE:
			events.add(new Runnable() {
				@Override
				public void run() {
					d.touchesMoved(touches);
				}
			});
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			events.add(new Runnable() {
				@Override
				public void run() {
					d.touchesEnded(touches);
				}
			});
			break;
		case MotionEvent.ACTION_CANCEL:
			events.add(new Runnable() {
				@Override
				public void run() {
					d.touchesCancelled(touches);
				}
			});
			break;
		default:
			break;
		}
	}

	private UITouch touch(MotionEvent event, int index, boolean last) {
		int id = event.getPointerId(index);
		// the viewport stretches the canvas to the surface on each axis on its own
		float f = CCDirector.sharedDirector().contentScaleFactor();
		// Example: a 960x540 surface over a 480x270 screen with content scale 1 gives a factor of
		// 2 on each axis, so a touch at (600, 300) becomes (300, 150).
		float x = event.getX(index) / (canvasScale() * f), y = event.getY(index) / (surfaceHeight / (float) screen.height() * f);
		float[] prev = lastLocation.get(id);
		// A pointer seen for the first time reports its current location as the previous one, so
		// its down event carries no movement.
		if (prev == null)
			prev = new float[] { x, y };
		if (last)
			lastLocation.remove(id);
		else
			lastLocation.put(id, new float[] { x, y });
		return new UITouch(id, x, y, prev[0], prev[1]);
	}

	void onKeyDown(final KeyEvent event, final int keyCode) {
		app.userInteraction();
		// The KeyEvent is passed on as it is; the director receives it on the GL thread at the
		// start of the next frame.
		events.add(new Runnable() {
			@Override
			public void run() {
				CCDirector.sharedDirector().ccKeyDown(event, keyCode);
			}
		});
	}

	void onKeyUp(final KeyEvent event, final int keyCode) {
		app.userInteraction();
		events.add(new Runnable() {
			@Override
			public void run() {
				CCDirector.sharedDirector().ccKeyUp(event, keyCode);
			}
		});
	}
}
