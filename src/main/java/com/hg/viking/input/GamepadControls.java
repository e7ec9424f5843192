/*
 * On-screen gamepad of four sprites. The left and right pads steer by writing -1 or 1 into
 * gameScene.touchX, while the pick-up and jump buttons call into gameScene.player. Each pointer id
 * is mapped to the button it pressed, so ccTouchEnded can release the matching action for that
 * pointer. When both buttons of a pair register a hit, the one whose centre is nearer wins. On
 * devices without multitouch, a direction released less than 650 ms earlier still steers a
 * pick-up, so the two buttons can be pressed one after another.
 */
package com.hg.viking.input;

import android.content.pm.PackageManager;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.viking.Globals;
import com.hg.viking.Main;
import com.hg.viking.game.Direction;
import com.hg.viking.scenes.GameScene;

import java.util.HashMap;

public class GamepadControls extends Controls
{
	protected CCSprite dpadLeft;
	protected CCSprite dpadRight;
	protected CCSprite pull;
	protected CCSprite wing;

	/**
	 * Set in init from the package manager's multitouch feature.
	 */
	protected boolean isSingleTouch = false;
	/**
	 * -1 for left and 1 for right; kept after release so the single-touch grace period can still
	 * use it.
	 */
	protected int lastPressedDirection = 0;
	protected long lastPressedDirectionTime = 0;

    /**
     * Milliseconds after a pad release during which a pick-up on a single-touch device still uses
     * that direction.
     */
    private static int SINGLE_TOUCH_TIMEOUT = 650;
    /**
     * Maps each pointer id to the button that pointer last pressed.
     */
    private HashMap<Integer,CCSprite> touchIDs = new HashMap<Integer,CCSprite>();

    @Override
    public void init(CCNode base, GameScene gs)
    {
        super.init(base, gs);

        PackageManager packageManager = Main.instance.getPackageManager();
        isSingleTouch =  !packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);

        buttonsShowed = true;

        // Must be Ingame here, since buttonTouchDistance misses every touch in any other state.
        state = State.Ingame;
	
	    dpadLeft = CCSprite.spriteWithSpriteFrameName("pad_lft.png");
	    // Positions use the left pad's size as the unit, and the action buttons are measured from
	    // the right screen edge given by Globals.getScreenW().
	    dpadLeft.setPosition(dpadLeft.contentSize().width * 0.5f, dpadLeft.contentSize().height * 0.7f);
	    dpadRight = CCSprite.spriteWithSpriteFrameName("pad_rt.png");
	    dpadRight.setPosition(dpadLeft.contentSize().width * 1.40f, dpadRight.contentSize().height * 0.5f);

	    pull = CCSprite.spriteWithSpriteFrameName("pad_pickup.png");
	    pull.setPosition(Globals.getScreenW() - dpadLeft.contentSize().width * 1.05f, dpadLeft.contentSize().height * 0.5f);
	    wing = CCSprite.spriteWithSpriteFrameName("pad_jump.png");
	    wing.setPosition(Globals.getScreenW() - dpadLeft.contentSize().width  * 0.5f, dpadLeft.contentSize().height * 1.05f);
	
	    base.addChild(dpadLeft);
	    base.addChild(dpadRight);
	    base.addChild(pull);
	    base.addChild(wing);
    }

    @Override
    public void fadeButtons(float time, int opacity)
    {
        // Each running fade is stopped before the new one starts, so an earlier fade cannot keep
        // changing the opacity.
        dpadLeft.stopAllActions();
        dpadLeft.runAction(CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class,time, opacity));
        dpadRight.stopAllActions();
        dpadRight.runAction(CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class,time, opacity));
        pull.stopAllActions();
        pull.runAction(CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class,time, opacity));
        wing.stopAllActions();
        wing.runAction(CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class,time, opacity));
    }

	private float getLastPressedDirection()
	{
		float direction = 0;
		// A held pad wins; otherwise, on a single-touch device, left released 400 ms ago yields
		// -1, while left released 700 ms ago yields 0.
		if(gameScene.touchX != 0)
		{
			direction = gameScene.touchX;
		}
		else if(isSingleTouch && System.currentTimeMillis() - lastPressedDirectionTime < SINGLE_TOUCH_TIMEOUT)
		{
			direction = lastPressedDirection;
		}
		return direction;
	}

    @Override
	public boolean ccTouchBegan(UITouch event, float positionX, float positionY)
    {
        // The method returns true even when the keypad is off or no scene is set, so the touch is
        // claimed either way.
        if(keypadActive && gameScene != null)
        {
        float buttonTouchDistanceLeft = buttonTouchDistance(positionX, positionY, dpadLeft);
        float buttonTouchDistanceRight = buttonTouchDistance(positionX, positionY, dpadRight);

        boolean touchedDpadLeft = buttonTouchDistanceLeft != -1;
        boolean touchedDpadRight = buttonTouchDistanceRight != -1;

        if(touchedDpadLeft && touchedDpadRight)
        {
            // Equal distances go to the right pad.
            if(buttonTouchDistanceLeft < buttonTouchDistanceRight)
            {
                touchedDpadLeft = true;
                touchedDpadRight = false;
            }
            else
            {
                touchedDpadLeft = false;
                touchedDpadRight = true;
            }
        }

        if( touchedDpadLeft )
        {
            // Pressing one pad returns the opposite pad to normal scale.
            touchIDs.put(event.getPointerID(), dpadLeft);
            lastPressedDirection = -1;
            gameScene.touchX = -1;
            releasedFeedback(dpadRight, false);
        }
        else if( touchedDpadRight )
        {
            touchIDs.put(event.getPointerID(), dpadRight);
            lastPressedDirection = 1;
            gameScene.touchX = 1;
            releasedFeedback(dpadLeft, false);
        }
			
        // The action buttons are tested separately from the pads, so a single touch can both steer
        // and act where their areas overlap.
        float buttonTouchDistanceUp = buttonTouchDistance(positionX, positionY, wing);
        float buttonTouchDistanceDown = buttonTouchDistance(positionX, positionY, pull);

        boolean touchedUpButton = buttonTouchDistanceUp != -1;
        boolean touchedDownButton = buttonTouchDistanceDown != -1;

        if(touchedUpButton && touchedDownButton)
        {
            if(buttonTouchDistanceUp < buttonTouchDistanceDown)
            {
                touchedUpButton = true;
                touchedDownButton = false;
            }
            else
            {
                touchedUpButton = false;
                touchedDownButton = true;
            }
        }

        if( touchedDownButton )
		{
			// The pick-up goes toward the held or recently released direction, or straight down
			// when there is none.
			if(getLastPressedDirection() < 0)
			{
				gameScene.player.pickObject(Direction.Left);
			}
			else if(getLastPressedDirection() > 0)
			{
				gameScene.player.pickObject(Direction.Right);
			}
			else
			{	
				gameScene.player.pickObject(Direction.Down);
			}
            touchIDs.put(event.getPointerID(), pull);
            releasedFeedback(wing, false);

		}
        else if( touchedUpButton )
        {
			// The matching release in ccTouchEnded calls setJumpKeyDown(false) for this pointer.
			gameScene.player.jump();
            touchIDs.put(event.getPointerID(), wing);
			releasedFeedback(pull, false);									
        }
        }
        return true;
	}

    @Override
	public void ccTouchMoved(UITouch event)
    {
        super.ccTouchMoved(event);

        CGGeometry.CGPoint location = event.locationInView();
        location = CCDirector.sharedDirector().convertToGL(location);

        float positionX = location.x;
        float positionY = location.y;

        // Sliding a finger onto a pad switches direction; moves never trigger the action buttons.
        if (isButtonTouched(positionX, positionY, dpadLeft))
        {
            touchIDs.put(event.getPointerID(), dpadLeft);
            lastPressedDirection = -1;
            gameScene.touchX = -1;
            releasedFeedback(dpadRight, false);
        }
        else if (isButtonTouched(positionX, positionY, dpadRight))
        {
            touchIDs.put(event.getPointerID(), dpadRight);
            lastPressedDirection = 1;
            gameScene.touchX = 1;
            releasedFeedback(dpadLeft, false);
        }
        }

    @Override
    public boolean ccTouchEnded(UITouch event)
    {
        if(gameScene != null)
        {
        if(keypadActive && state == State.Ingame)
        {
            // A pointer that never hit a button maps to null and matches none of the branches
            // below.
            CCSprite touchedButton = touchIDs.get(event.getPointerID());
            touchIDs.remove(event.getPointerID());

            if(touchedButton == dpadLeft || touchedButton == dpadRight)
            {
                // The release time feeds the single-touch grace period in getLastPressedDirection.
                lastPressedDirectionTime = System.currentTimeMillis();
                gameScene.touchX = 0;
                releasedFeedback(dpadLeft, false);
                releasedFeedback(dpadRight, false);
            }

            if (touchedButton == wing)
            {
                gameScene.player.setJumpKeyDown(false);
                releasedFeedback(wing, false);
            }

            if (touchedButton == pull)
            {
                gameScene.player.setGrabKeyDown(false);
                releasedFeedback(pull, false);
            }
        }
        else
        {
            // remove all touches when the controls are disabled

            touchIDs.clear();

            // With the keypad off or outside Ingame, any ending touch resets steering and all four
            // buttons at once.
            gameScene.touchX = 0;
            lastPressedDirectionTime = System.currentTimeMillis();

            releasedFeedback(dpadLeft, false);
            releasedFeedback(dpadRight, false);
            releasedFeedback(wing, false);
            releasedFeedback(pull, false);
        }
        }

        return true;
    }
}
