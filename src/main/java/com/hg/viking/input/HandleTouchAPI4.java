/*
 * InputAPI variant that reports every motion event as coming from a touchscreen and ignores
 * touchpad input.
 */
package com.hg.viking.input;

import android.view.InputDevice;
import android.view.MotionEvent;

import com.hg.viking.scenes.GameScene;

public class HandleTouchAPI4 implements InputAPI
{
    @Override
    public int getSource(MotionEvent event)
    {
        return InputDevice.SOURCE_TOUCHSCREEN;
    }

    @Override
    public void handleTouchpad(GameScene game, MotionEvent touch, GameScene.InputEvent padEvent)
    {
    }
}
