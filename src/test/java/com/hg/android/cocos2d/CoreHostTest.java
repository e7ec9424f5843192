/*
 * Runs the engine the way a host app does, with GL calls going to StandInGL. A GLSurfaceView takes
 * touches and keys and hands them to a GLRenderer, which delivers them to the shared touch
 * dispatcher or the running scene only on the next onDrawFrame. Creating the surface leads to
 * Host.applicationDidFinishLaunching, which configures the shared director and runs the first
 * scene. Scene switches likewise take effect at a frame. A static log records scene lifecycle
 * calls and delegate callbacks in order, so tests compare exact sequences.
 */
package com.hg.android.cocos2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.support.GLRenderer;
import com.hg.android.cocos2d.support.GLSurfaceView;
import com.hg.android.cocos2d.support.IApplication;
import com.hg.android.cocos2d.support.StandInGL;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.viking.scenes.MenuTransition;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * The engine as a host drives it: a GL view with its renderer on the GL stand-in, frames through
 * onDrawFrame, and touches and keys through the view.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreHostTest {

	/**
	 * Static so the static LogScene and Delegate classes can write to it. setUp clears it so each
	 * test sees only its own calls.
	 */
	static final ArrayList<String> log = new ArrayList<String>();

	public static class LogScene extends CCScene {
		final String name;
		int keyCode;

		public LogScene(String name) {
			this.name = name;
			// Initialised at construction, so the scene already has the window's content size
			// before it is handed to the director.
			init();
		}

		public void onEnter() {
			log.add(name + ".onEnter");
			super.onEnter();
		}

		public void onEnterTransitionDidFinish() {
			log.add(name + ".onEnterTransitionDidFinish");
			super.onEnterTransitionDidFinish();
		}

		public void onExit() {
			log.add(name + ".onExit");
			super.onExit();
		}

		public void cleanup() {
			log.add(name + ".cleanup");
			super.cleanup();
		}

		/**
		 * Records the key and returns true to mark it as handled.
		 */
		public boolean ccKeyDown(KeyEvent event, int keyCode) {
			this.keyCode = keyCode;
			return true;
		}
	}

	/** The host application: starts the director on the first surface, as the game's activity does. */
	class Host implements IApplication {
		CCScene first;

		public void userInteraction() {
		}

		public void applicationDidFinishLaunching() {
			// The view's delay is in milliseconds and the director's interval in seconds, so 15 ms
			// becomes 0.015 s.
			CCDirector.sharedDirector().setAnimationInterval(view.getDelay() / 1000f);
			CCDirector.sharedDirector().setOpenGLView(renderer);
			CCDirector.sharedDirector().setContentScaleFactor(1);
			CCDirector.sharedDirector().runWithScene(first);
		}

		public void onContextLost(GL10 gl) {
		}

		public void onAppResumed() {
		}

		public void setLoaderVisibility(boolean visible) {
		}
	}

	GLSurfaceView view;
	GLRenderer renderer;
	GL10 gl = StandInGL.create();
	Host host = new Host();

	@Before
	public void setUp() {
		ResHandler.setup(RuntimeEnvironment.getApplication(), "com.hg.viking");
		log.clear();
		view = new GLSurfaceView(RuntimeEnvironment.getApplication());
		// The window is 480x320. Touch y is flipped against its height of 320 when converted to GL
		// space.
		renderer = new GLRenderer(host, new Rect(0, 0, 480, 320), view);
		view.setEventDelegate(renderer);
		// 15 ms per frame, which the transition test relies on to count frames.
		view.setDelay(15);
	}

	private LogScene start() {
		LogScene a = new LogScene("A");
		host.first = a;
		// Surface creation starts the director with scene A. The first frame then makes A the
		// running scene and fires its enter callbacks.
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 480, 320);
		renderer.onDrawFrame(gl);
		return a;
	}

	@Test
	public void replaceSceneExitsAndCleansTheOldSceneThenEntersTheNewOneAtTheNextFrame() {
		LogScene a = start();
		// This child logs its cleanup, to show that a scene's cleanup reaches its children after
		// the scene's own.
		CCNode hud = new CCNode() {
			public void cleanup() {
				log.add("A.hud.cleanup");
				super.cleanup();
			}
		};
		a.addChild(hud);
		assertSame(a, CCDirector.sharedDirector().runningScene());
		assertEquals("[A.onEnter, A.onEnterTransitionDidFinish]", log.subList(log.size() - 2, log.size()).toString());

		log.clear();
		LogScene b = new LogScene("B");
		assertEquals(480, b.contentSize().width, 0); // scenes cover the window
		// replaceScene only schedules the switch. Nothing is exited or entered, and A stays
		// running, until the next frame.
		CCDirector.sharedDirector().replaceScene(b);
		assertSame(a, CCDirector.sharedDirector().runningScene());
		assertTrue(log.isEmpty());
		renderer.onDrawFrame(gl);
		assertSame(b, CCDirector.sharedDirector().runningScene());
		// The old scene exits and cleans up, children after it, before the new scene enters and
		// finishes entering, all within one frame.
		assertEquals("[A.onExit, A.cleanup, A.hud.cleanup, B.onEnter, B.onEnterTransitionDidFinish]",
				log.toString());
	}

	@Test
	public void theGamesTransitionEntersTheNewSceneOnceAndExitsTheOldWhenItEnds() {
		LogScene a = start();
		LogScene c = new LogScene("C");
		log.clear();
		// While the transition runs, the transition scene is the one running. The loop therefore
		// ends when C takes over, and stops after 200 frames so a broken transition cannot hang
		// the test.
		CCDirector.sharedDirector().replaceScene(MenuTransition.transition(c));
		int frames = 0; // 15 ms each, on the test's clock
		while (CCDirector.sharedDirector().runningScene() != c && frames < 200) {
			renderer.onDrawFrame(gl);
			frames++;
		}
		// 0.8 s at 15 ms per frame is about 53 frames; the tolerance of 3 allows for frame
		// rounding.
		assertEquals(0.8f / 0.015f, frames, 3);

		assertSame(c, CCDirector.sharedDirector().runningScene());
		// C enters while A is still shown, then A exits, then C finishes entering, and only after
		// that is A cleaned up.
		assertEquals("[C.onEnter, A.onExit, C.onEnterTransitionDidFinish, A.cleanup]", log.toString());
		assertTrue(c.visible());
		assertEquals(1, c.scale(), 0);
		assertTrue(c.isRunning());
		assertFalse(a.isRunning());
	}

	/**
	 * claims is what ccTouchBegan returns, which decides whether this delegate gets the moved,
	 * ended and cancelled events of that touch. onBegan lets a test change the dispatcher in the
	 * middle of a dispatch.
	 */
	static class Delegate implements CCTouchDelegateProtocol.CCTargetedTouchDelegate {
		final String name;
		boolean claims = true;
		Runnable onBegan;

		Delegate(String name) {
			this.name = name;
		}

		public boolean ccTouchBegan(UITouch touch) {
			// View y runs down from the top, so a touch at view y 20 in the 320-high window logs
			// GL y 300.
			CGGeometry.CGPoint p = CCDirector.sharedDirector().convertToGL(touch.locationInView());
			log.add(name + ".began " + (int) p.x + "," + (int) p.y);
			if (onBegan != null)
				onBegan.run();
			return claims;
		}

		public void ccTouchMoved(UITouch touch) {
			log.add(name + ".moved");
		}

		public void ccTouchEnded(UITouch touch) {
			log.add(name + ".ended");
		}

		public void ccTouchCancelled(UITouch touch) {
			log.add(name + ".cancelled");
		}
	}

	private void touch(int action, float x, float y) {
		// A down time of 0 with the current event time. Recycling hands the event back to
		// MotionEvent's pool once the view has taken it.
		MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
		assertTrue(view.onTouchEvent(e));
		e.recycle();
	}

	@Test
	public void touchesGoByPriorityUntilSwallowedAndDelegatesMayChangeWhileTouchesGoOut() {
		start();
		CCTouchDispatcher d = CCTouchDispatcher.sharedDispatcher();
		Delegate hud = new Delegate("hud"), menu = new Delegate("menu"), scene = new Delegate("scene"),
				late = new Delegate("late");
		// Dispatch goes from the lowest priority value up: scene, then menu, then hud. Scene does
		// not swallow, but menu does, so while menu claims a touch hud never sees it.
		d.addTargetedDelegate(hud, 0, true);
		d.addTargetedDelegate(menu, Integer.MIN_VALUE + 1, true);
		d.addTargetedDelegate(scene, Integer.MIN_VALUE, false);
		log.clear();

		touch(MotionEvent.ACTION_DOWN, 50, 20);
		touch(MotionEvent.ACTION_MOVE, 60, 20);
		touch(MotionEvent.ACTION_UP, 60, 20);
		assertTrue(log.isEmpty()); // queued for the GL thread
		renderer.onDrawFrame(gl);
		assertEquals("[scene.began 50,300, menu.began 50,300, scene.moved, menu.moved, scene.ended, menu.ended]",
				log.toString());

		// the scene drops the menu and adds another delegate while the touch goes out
		log.clear();
		// Inside scene's began, menu is removed before its turn and never sees this touch. late is
		// added but is not called for it, and hud now gets the touch because menu no longer
		// swallows it.
		menu.claims = false;
		scene.onBegan = () -> {
			d.removeDelegate(menu);
			d.addTargetedDelegate(late, Integer.MIN_VALUE, false);
		};
		touch(MotionEvent.ACTION_DOWN, 300, 100);
		renderer.onDrawFrame(gl);
		assertEquals("[scene.began 300,220, hud.began 300,220]", log.toString());

		log.clear();
		scene.onBegan = null;
		// The up goes only to scene and hud, which claimed the earlier down. For the new touch,
		// late runs ahead of scene at the same priority.
		touch(MotionEvent.ACTION_UP, 300, 100);
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		renderer.onDrawFrame(gl);
		assertEquals("[scene.ended, hud.ended, late.began 10,310, scene.began 10,310, hud.began 10,310]",
				log.toString());
		// The dispatcher is shared, so these delegates are removed to keep them out of later
		// tests.
		d.removeDelegate(hud);
		d.removeDelegate(scene);
		d.removeDelegate(late);
	}

	@Test
	public void keysReachTheRunningSceneOnTheNextFrameButVolumeKeysStayWithTheSystem() {
		LogScene a = start();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The view accepts the key at once, but the scene receives it only on the next frame.
		assertTrue(view.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(0, a.keyCode);
		renderer.onDrawFrame(gl);
		assertEquals(KeyEvent.KEYCODE_BACK, a.keyCode);

		a.keyCode = 0;
		KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
		// Returning false leaves volume keys for the system, and they never reach the scene.
		assertFalse(view.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volume));
		renderer.onDrawFrame(gl);
		assertEquals(0, a.keyCode);
	}
}
