/*
 * Android GLSurfaceView subclass that forwards input and resumes to its GLRenderer. Until
 * setEventDelegate wires the renderer in, touches and non-system keys are still consumed but go
 * nowhere. The delay value is only stored and returned here.
 */
package com.hg.android.cocos2d.support;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * The GL view of the layout. GLRenderer attaches itself to it; touches and keys go to the event
 * delegate, except the volume and menu keys, which are left to the activity and the system.
 */
public class GLSurfaceView extends android.opengl.GLSurfaceView {

	private GLRenderer eventDelegate;
	private int delay;

	public GLSurfaceView(Context context) {
		this(context, null);
	}

	public GLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The view is focusable in touch mode and requests focus, so key events come to this view.
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}

	public void setEventDelegate(GLRenderer delegate) {
		eventDelegate = delegate;
	}

	/** The frame period in ms. */
	public void setDelay(int ms) {
		delay = ms;
	}

	public int getDelay() {
		return delay;
	}

	@Override
	public void onResume() {
		// super.onResume restarts the GL thread; the delegate then flags onAppResumed for the next
		// frame.
		super.onResume();
		if (eventDelegate != null)
			eventDelegate.onViewResumed();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (eventDelegate != null)
			eventDelegate.onTouchEvent(event);
		// Returning true claims every gesture, so the view goes on getting the moves and ups that
		// follow a down.
		return true;
	}

	private static boolean forSystem(int keyCode) {
		return keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_MENU;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (forSystem(keyCode))
			return super.onKeyDown(keyCode, event);
		if (eventDelegate != null)
			eventDelegate.onKeyDown(event, keyCode);
		// Every other key is consumed here, whether or not a delegate is set.
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (forSystem(keyCode))
			return super.onKeyUp(keyCode, event);
		if (eventDelegate != null)
			eventDelegate.onKeyUp(event, keyCode);
		return true;
	}
}
