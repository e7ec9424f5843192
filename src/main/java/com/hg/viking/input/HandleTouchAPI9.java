/*
 * Maps touch pointers onto two virtual joystick pads in a fixed 966 by 360 area. handleTouchpad
 * asks calculateJoystickData which pad each pointer falls in, stores the offset in that pad's slot
 * and calls handleJoystick.
 */
package com.hg.viking.input;

import android.view.MotionEvent;

import com.hg.viking.scenes.GameScene;

public class HandleTouchAPI9 implements InputAPI {
	
	public HandleTouchAPI9() {
	}
	
	@Override
	public int getSource(MotionEvent event) {
		return event.getSource();
	}
	
	/**
	 * Shared scratch buffer that each pointer's call overwrites, so it holds only the latest
	 * pointer's offset.
	 */
	private static GameScene.InputEvent.PointerData joystickData = new GameScene.InputEvent.PointerData();

	@Override
	public void handleTouchpad(GameScene game, MotionEvent touch, GameScene.InputEvent padEvent) {
		int count = touch.getPointerCount();
		padEvent.pointerCount = 0;
		for (int i=0; i < count; i++) {
			int padID = calculateJoystickData( joystickData, touch, i );
			if (padID >= 0) {
				padEvent.pointerData[padID].action = touch.getAction();
				padEvent.pointerData[padID].pointerID = touch.getPointerId(i);
				// The old position becomes prev before it is overwritten, which keeps one step of
				// history per pad.
				padEvent.pointerData[padID].prevTouchX = padEvent.pointerData[padID].touchX;
				padEvent.pointerData[padID].prevTouchY = padEvent.pointerData[padID].touchY;
				padEvent.pointerData[padID].touchX = joystickData.touchX;
				padEvent.pointerData[padID].touchY = joystickData.touchY;
				padEvent.pointerCount++;
				game.handleJoystick(padID, padEvent.pointerData[padID]);
			}
		}
	}
	
	public static int calculateJoystickData( GameScene.InputEvent.PointerData data, MotionEvent event, int pointerIndex ) {
		int padWidth = 966, padHeight = 360, radius = 180;
		
		// Pad 0 position
		final float x0 = padWidth / 5.f;
		final float y0 = padHeight / 2.f;
		
		// Pad 1 position (same height as pad 0)
		final float x1 = padWidth - padWidth / 5.f;
		
		float touchX = event.getX(pointerIndex);
		float touchY = event.getY(pointerIndex);
		
		// Distance from pads to touch point
		float dist0X = (float) Math.sqrt((touchX - x0) * (touchX - x0));
		float dist1X = (float) Math.sqrt((touchX - x1) * (touchX - x1));
		float distY = (float) Math.sqrt((touchY - y0) * (touchY - y0));
		
		// Check if the touch point is in a pad, and find the closest pad
		int padID = -1;
		float newPadX = 0, newPadY = 0;
		if (dist0X < dist1X) {
			if (dist0X < radius && distY < radius) {
				padID = 0;
				newPadX = touchX - x0;
				newPadY = touchY - y0;
			}
		} else {
			if (dist1X < radius && distY < radius) {
				padID = 1;
				newPadX = touchX - x1;
				newPadY = touchY - y0;
			}
		}
		
		// Offsets are divided by the radius into -1..1, and Y is negated so up is positive. For
		// example, touch (283.2, 90) is in pad 0 with offset (90, -90), stored as (0.5, 0.5); a
		// miss stores (0, 0) and returns -1.
		data.touchX = newPadX / radius;
		data.touchY = -(newPadY / radius);
		return padID;
	}

}
