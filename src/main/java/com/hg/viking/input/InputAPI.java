/*
 * Hides touch handling that differs between Android API levels: reading an event's source, and
 * turning touchpad motion into game input events.
 */
package com.hg.viking.input;

import android.view.MotionEvent;

import com.hg.viking.scenes.GameScene;

/** Touch input that differs between API levels (see HandleTouchAPI4 and HandleTouchAPI9). */
public interface InputAPI {

	int getSource(MotionEvent event);

	void handleTouchpad(GameScene game, MotionEvent touch, GameScene.InputEvent padEvent);
}
