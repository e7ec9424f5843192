/*
 * Provides on-screen side buttons: arrows that steer left or right, wing buttons that jump, and a
 * right pick button that drops the grabbed object. ccTouchBegan maps each pointer to the sprite it
 * hit, sets held flags and acts on the player. ccTouchEnded clears the flag for that pointer, then
 * recomputes gameScene.touchX from the flags still held and lastPressedDirection. init must run
 * first, because the other methods use the sprites it creates.
 */
package com.hg.viking.input;

import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.viking.Globals;
import com.hg.viking.game.GameObject;
import com.hg.viking.scenes.GameScene;

import java.util.HashMap;

public class SideControls extends Controls {

	protected CCSprite arrowLeft;
	protected CCSprite arrowRight;
	protected CCSprite pickLeft;
	protected CCSprite pickRight;
	protected CCSprite wingLeft;
	protected CCSprite wingRight;
	/**
	 * Pointer ID to the sprite it pressed, so ccTouchEnded can clear the matching flag when that
	 * finger lifts.
	 */
	private HashMap<Integer, CCSprite> touchIDs = new HashMap<Integer, CCSprite>();

	/**
	 * Held flags per button; together with lastPressedDirection they decide gameScene.touchX after
	 * each release.
	 */
	private boolean arrowLeftPressed = false;
	private boolean arrowRightPressed = false;
	private boolean wingLeftPressed = false;
	private boolean wingRightPressed = false;

	/**
	 * -1 after a left arrow or wing press, 1 after a right one, and 0 before any such press.
	 */
	private int lastPressedDirection = 0;

	public SideControls() {
		super();
	}
	
	@Override
	public void init(CCNode parent, GameScene gameScene) {
		super.init(parent, gameScene);
		// Create sprites
		buttonsShowed = true;
		state = State.Ingame;
		arrowLeft = CCSprite.spriteWithSpriteFrameName("arrow.png");
		arrowLeft.setPosition(0, 0);
		arrowLeft.setAnchorPoint(0, 0);
		wingLeft = CCSprite.spriteWithSpriteFrameName("jump.png");
		wingLeft.setPosition(0, arrowLeft.contentSize().height);
		wingLeft.setAnchorPoint(0, 0);
		pickLeft = CCSprite.spriteWithSpriteFrameName("dummy.png");
		pickLeft.setPosition(arrowLeft.contentSize().width, 0);
		pickLeft.setAnchorPoint(0, 0);

		arrowRight = CCSprite.spriteWithSpriteFrameName("arrow.png");
		arrowRight.setFlipX(true);
		arrowRight.setPosition(Globals.getScreenW() - arrowRight.contentSize().width, 0);
		arrowRight.setAnchorPoint(0, 0);
		wingRight = CCSprite.spriteWithSpriteFrameName("jump.png");
		wingRight.setFlipX(true);
		wingRight.setPosition(Globals.getScreenW() - wingRight.contentSize().width, arrowRight.contentSize().height);
		wingRight.setAnchorPoint(0, 0);
		pickRight = CCSprite.spriteWithSpriteFrameName("pick_up.png");
		pickRight.setFlipX(true);
		pickRight.setPosition(Globals.getScreenW() - wingRight.contentSize().width - pickRight.contentSize().width, 0);
		pickRight.setAnchorPoint(0, 0);

		parent.addChild(arrowLeft);
		parent.addChild(wingLeft);
		parent.addChild(arrowRight);
		parent.addChild(wingRight);
		parent.addChild(pickRight);
	}

	@Override
	public void fadeButtons(float time, int opacity) {
		arrowLeft.stopAllActions();
		arrowLeft.runAction(CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, time, opacity));
		wingLeft.stopAllActions();
		wingLeft.runAction(CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, time, opacity));
		arrowRight.stopAllActions();
		arrowRight.runAction(CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, time, opacity));
		wingRight.stopAllActions();
		wingRight.runAction(CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, time, opacity));
		pickLeft.stopAllActions();
		pickLeft.runAction(CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, time, opacity));
		pickRight.stopAllActions();
		pickRight.runAction(CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, time, opacity));
	}

	@Override
	public boolean ccTouchBegan(UITouch touch, float touchX, float touchY) {
		if (keypadActive) {
			// Buttons are tested in this order and only the first hit acts; the pointer keeps this
			// mapping until it is released.
			if (super.isButtonTouched(touchX, touchY, arrowLeft)) {
				gameScene.touchX = -1;

				touchIDs.put(touch.getPointerID(), arrowLeft);

				lastPressedDirection = -1;
				arrowLeftPressed = true;
			} else if (super.isButtonTouched(touchX, touchY, arrowRight)) {
				gameScene.touchX = 1;

				touchIDs.put(touch.getPointerID(), arrowRight);

				lastPressedDirection = 1;
				arrowRightPressed = true;
			} else if (super.isButtonTouched(touchX, touchY, wingLeft)) {				
				// With no right button held, this moves left and jumps. With one held, horizontal
				// movement stops, and the jump still happens unless the right wing is held while
				// the player is already Jumping.
				if (!(arrowRightPressed | wingRightPressed)) {
					gameScene.player.setMovement(-1.f, 0.f);
					gameScene.touchX = -1;

					gameScene.player.jump();
				} else {
					gameScene.player.setMovement(0.f, 0.f);
					gameScene.touchX = 0;

					if (!wingRightPressed
							| (gameScene.player.getState() != GameObject.State.Jumping))
						gameScene.player.jump();
				}

				touchIDs.put(touch.getPointerID(), wingLeft);

				lastPressedDirection = -1;
				wingLeftPressed = true;
			} else if (super.isButtonTouched(touchX, touchY, wingRight)) {
				// Mirror of the left wing branch, with the sides swapped.
				if (!(arrowLeftPressed | wingLeftPressed)) {
					gameScene.player.setMovement(1.f, 0.f);
					gameScene.touchX = 1;

					gameScene.player.jump();
				} else {
					gameScene.player.setMovement(0.f, 0.f);
					gameScene.touchX = 0;

					if (!wingLeftPressed
							| (gameScene.player.getState() != GameObject.State.Jumping))
						gameScene.player.jump();
				}

				touchIDs.put(touch.getPointerID(), wingRight);

				lastPressedDirection = 1;
				wingRightPressed = true;
			} else if (super.isButtonTouched(touchX, touchY, pickLeft)) {

			} else if (super.isButtonTouched(touchX, touchY, pickRight)) {
				gameScene.player.dropGrabbedObject();
			}
		}

		// The touch is claimed even when no button was hit.
		return true;
	}

	@Override
	public boolean ccTouchEnded(UITouch touch) {
		// With the keypad off or outside Ingame, every flag and mapping is reset instead of only
		// the lifted pointer's.
		if (keypadActive && state == State.Ingame) {
			CCSprite touched = touchIDs.get(touch.getPointerID());

			// An unmapped pointer yields null and matches no button, so only the touchX recompute
			// below takes effect.
			touchIDs.remove(touch.getPointerID());

			if (touched == arrowLeft) {
				arrowLeftPressed = false;
			} else if (touched == wingLeft) {
				wingLeftPressed = false;
			} else if (touched == arrowRight) {
				arrowRightPressed = false;
			} else if (touched == wingRight) {
				wingRightPressed = false;
			}
		} else {

			arrowLeftPressed = false;
			arrowRightPressed = false;
			wingLeftPressed = false;
			wingRightPressed = false;

			touchIDs.clear();
		}

		// The side of the last press wins if it still has a button held; otherwise any held side
		// wins, else 0. For example, hold the left arrow, press the right arrow (last = 1), then
		// lift right: right is free and left is held, so touchX becomes -1.
		if ((lastPressedDirection == -1) && (arrowLeftPressed | wingLeftPressed)) {
			gameScene.touchX = -1;
		} else if ((lastPressedDirection == 1) && (arrowRightPressed | wingRightPressed)) {
			gameScene.touchX = 1;
		} else if (arrowLeftPressed | wingLeftPressed) {
			gameScene.touchX = -1;
		} else if (arrowRightPressed | wingRightPressed) {
			gameScene.touchX = 1;
		} else {
			gameScene.touchX = 0;
		}

		return true;
	}

}
