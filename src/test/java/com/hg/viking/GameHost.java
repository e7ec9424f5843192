/*
 * A test starts a game with start(). The constructor first clears the statics left by the previous
 * host, then builds and sets up Main, takes its renderer by reflection and gives it a GL surface;
 * start then draws one frame. From then on, time moves only through frames and run, which
 * alternate UI-thread work with renderer frames. Input goes through tap, touch and key, which turn
 * GL points into view pixels or send keys to the activity. The static current links successive
 * hosts in one class loader, so the previous Main's billing can be ended before the next host
 * registers its service.
 */
package com.hg.viking;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.android.vending.billing.UnpaidBillingService;
import com.android.vending.billing.UnpaidBillingServiceBinding;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.support.GLRenderer;
import com.hg.android.cocos2d.support.StandInGL;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import javax.microedition.khronos.opengles.GL10;

/**
 * Plays the host's part for the game under Robolectric, the way Android and the device do: the
 * Main activity through its lifecycle, the billing stand-in as Play's service, the media shadow
 * told about the raw files, and the GL stand-in as the device's surface and frames. The program's
 * own work (the first scene, every scene change) is left to Main, the renderer and the director.
 */
public class GameHost {

    /** The screen of a 480x320 landscape device. */
    public static final String QUALIFIERS = "w480dp-h320dp-land-mdpi";

    public final ActivityController<Main> controller;
    public final Main main;
    public final GLRenderer renderer;
    public final GL10 gl = StandInGL.create();
    public final UnpaidBillingService billing;

    /** The game started last in this class loader. */
    private static GameHost current;

    private GameHost(String qualifiers, Runnable afterCreate) throws Exception {
        // Main.onDestroy ends the process, so every Main starts with fresh globals (menu sheets
        // loaded, audio set up again); statics outlive the activity only in the test's class loader.
        if (current != null) {
            endBillingOfLastGame();
            Globals.sharedInstance = null;
            AudioBundle.destroy();
        }
        // Set before the activity is built, so from here on endBillingOfLastGame refers to this
        // host's Main.
        current = this;
        // The qualifiers are set before the activity exists, so Main is created on that screen and
        // device.
        RuntimeEnvironment.setQualifiers(qualifiers);
        billing = UnpaidBillingServiceBinding.register(new UnpaidBillingService());
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> {
            // Every data source is reported as a 1000 ms track that prepares with no delay.
            ShadowMediaPlayer.MediaInfo track = new ShadowMediaPlayer.MediaInfo(1000, 0);
            // The media shadow posts a looping track's restart twice; at the track's end the copy is dropped.
            track.scheduleEventAtOffset(1000, (mp, shadow) -> shadow.getHandler().removeMessages(1));
            return track;
        });
        // setup() takes the activity through create, start, post-create, resume and visible.
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        if (afterCreate != null)
            afterCreate.run();
        java.lang.reflect.Field f = Main.class.getDeclaredField("renderer");
        f.setAccessible(true);
        // renderer is private in Main. Any reflection failure is wrapped by start in a
        // RuntimeException.
        renderer = (GLRenderer) f.get(main);
        // UI-thread work posted during creation runs before the surface calls.
        idle();
        renderer.onSurfaceCreated(gl, null);
        // An unlaid-out view can measure 0 by 0; the renderer's own surface size is used then.
        renderer.onSurfaceChanged(gl, main.glView.getWidth() > 0 ? main.glView.getWidth() : renderer.surfaceWidth(),
                main.glView.getHeight() > 0 ? main.glView.getHeight() : renderer.surfaceHeight());
        idle();
    }

    /** Ends the billing of the game started last, as Main.onDestroy does when its process ends. */
    static void endBillingOfLastGame() {
        // Nothing to end when there is no earlier host or its Main has already been destroyed.
        if (current == null || current.main.isDestroyed())
            return;
        try {
            java.lang.reflect.Field owner = InAppBilling.class.getDeclaredField("activity");
            owner.setAccessible(true);
            // onDestroy runs only when the shared billing still belongs to that Main, so billing
            // started by another activity is left alone.
            if (owner.get(InAppBilling.sharedInstance()) == current.main)
                InAppBilling.sharedInstance().onDestroy();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the game and runs its first frame, which puts the first scene on screen. */
    public static GameHost start() {
        return start(QUALIFIERS);
    }

    /** Starts the game on a screen and device given by qualifiers, e.g. QUALIFIERS + "-keysexposed-qwerty". */
    public static GameHost start(String qualifiers) {
        return start(qualifiers, null);
    }

    /** As start(qualifiers), with a step run once the activity is up and before its GL surface exists. */
    public static GameHost start(String qualifiers, Runnable afterCreate) {
        try {
            GameHost host = new GameHost(qualifiers, afterCreate);
            // Draws the first frame before returning, so the first scene is already running.
            host.frames(1);
            return host;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs tasks posted to the UI thread. */
    public void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Runs n frames, each after the UI thread's pending work. */
    public void frames(int n) {
        for (int i = 0; i < n; i++) {
            idle();
            renderer.onDrawFrame(gl);
        }
        idle();
    }

    /** Lets the game run for the given time at the view's frame delay. */
    public void run(float seconds) {
        // The seconds are turned into frames at the director's interval; 1.5 s at 1/60 s is 90
        // frames. At least one frame always runs, even for 0 s.
        frames(Math.max(1, Math.round(seconds / CCDirector.sharedDirector().animationInterval())));
    }

    public CCScene scene() {
        return CCDirector.sharedDirector().runningScene();
    }

    /** A touch down and up at the centre of a node, through the GL view, then two frames. */
    public void tap(CCNode node) {
        CGSize s = node.contentSize();
        // The node's centre in its own space, turned into world (GL) points.
        tapAt(node.convertToWorldSpace(CGGeometry.CGPointMake(s.width / 2, s.height / 2)));
    }

    /** A touch down and up at a point in GL coordinates (origin bottom left, in points). */
    public void tapAt(CGPoint gl) {
        touch(MotionEvent.ACTION_DOWN, gl);
        frames(1);
        touch(MotionEvent.ACTION_UP, gl);
        frames(1);
    }

    /** One touch event at a point in GL coordinates, through the GL view (no frame). */
    public void touch(int action, CGPoint gl) {
        CCDirector d = CCDirector.sharedDirector();
        // Points become view pixels through the canvas scale times the director's content scale.
        float toPixels = renderer.canvasScale() * d.contentScaleFactor();
        long now = SystemClock.uptimeMillis();
        // GL's y grows upward while the view's grows downward, so y is flipped against the window
        // height: on a 320-point window, y 300 becomes 20 before scaling.
        MotionEvent e = MotionEvent.obtain(now, now, action, gl.x * toPixels, (d.winSize().height - gl.y) * toPixels, 0);
        main.glView.dispatchTouchEvent(e);
        // Recycled right after dispatch; the event is not used again.
        e.recycle();
    }

    /** A key pressed and released, through the activity as the system delivers it, then a frame. */
    public void key(int keyCode) {
        // Down then up through the activity's dispatchKeyEvent, with no frame in between.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        frames(1);
    }
}
