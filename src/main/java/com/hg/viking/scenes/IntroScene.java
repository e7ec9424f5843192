/*
 * Plays a campaign's intro as a panning picture strip with its own music, then moves on to a hint
 * scene or straight into the game. init puts a black backdrop behind two intro images joined side
 * by side and starts the per-frame update. onEnter registers for touches and starts the fade, pan
 * and zoom actions. The last of these calls loadNextScene, which a touch or listed key can also
 * trigger once a one-second countdown in update has run out. onExit stops both intro tracks, the
 * update and touch handling.
 */
package com.hg.viking.scenes;

import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTexture2D;
import com.hg.android.cocos2d.CCTextureCache;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.viking.Config;
import com.hg.viking.Globals;
import com.hg.viking.ImagesLoader;
import com.hg.viking.Main;
import com.hg.viking.R;
import com.hg.viking.game.Campaign;

public class IntroScene extends CCScene implements CCTouchDelegateProtocol.CCTargetedTouchDelegate {
	CCSprite intro01, intro02;
	/**
	 * Seconds left before input is accepted; update lowers it by each frame's dt and sets canTouch
	 * once it reaches zero, so touches and keys in the first second are ignored.
	 */
	float touchtime = 1F;
	boolean canTouch = false;
	/**
	 * Set by the first accepted touch or key so further input cannot start the transition again.
	 */
	boolean touched;

	Campaign campaign;

	public IntroScene(Campaign camp) {
		campaign = camp;
		init();
	}

	public void init() {
		super.init();
		
		try {
			// Requests garbage collection and finalization before the large intro textures are
			// loaded; any exception is swallowed so the intro still builds.
			System.gc();
			System.runFinalization();
			System.gc();
		} catch(Exception e) {}

		Globals.isAdScene = false;

		touched = false;

		// A full-screen black rectangle at z -1 fills the screen behind the intro images, for
		// example while intro01 fades in from opacity 0.
		CCSprite blackscreen = CCSprite.node(CCSprite.class);
		blackscreen.setTextureRect(CGGeometry.CGRectMake(0, 0, Globals.getScreenW(), Globals.getScreenH()));
		blackscreen.setAnchorPoint(0, 0);
		blackscreen.setPosition(0, 0);
		blackscreen.setColor(new CCTypes.ccColor3B(0, 0, 0));
		addChild(blackscreen, -1);

		/* Load intro images for the campaign */

		CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGB565);
		String imgFile = "";
		String intro_01 = "", intro_02 = "";

		// Campaign 1 and 2 each load an atlas whose plist path comes from replacing ".png" in the
		// image path, e.g. images/scenarios/egypt/egypt_intro.png becomes
		// images/scenarios/egypt/egypt_intro.plist, with textures created in the RGB565 format set
		// just above.
		switch (campaign.getCampaignIndex()) {
		case 1:
			imgFile = "images/scenarios/homelands/intro.png";
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile(imgFile.replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage(imgFile));
			intro_01 = "intro_01.png";
			intro_02 = "intro_02.png";
			break;
		case 2:
			imgFile = "images/scenarios/egypt/egypt_intro.png";
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile(imgFile.replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage(imgFile));
			intro_01 = "egypt_intro_01.png";
			intro_02 = "egypt_intro_02.png";
			break;
		}


		intro01 = CCSprite.spriteWithSpriteFrameName(intro_01);
		intro01.setAnchorPoint(0, 0.5F);
		intro01.setPosition(0, Globals.getScreenH2());
		// Scales the strip so its height fills the screen; a 320-pixel-high frame on a
		// 640-pixel-high screen gets scale 2.
		intro01.setScale(Globals.getScreenH() / intro01.contentSize().height);

		intro02 = CCSprite.spriteWithSpriteFrameName(intro_02);
		intro02.setAnchorPoint(0, 0);
		// intro02 is a child placed at intro01's unscaled width in intro01's local space, so it
		// sits right after intro01 and inherits its scale and movement.
		intro02.setPosition(intro01.contentSize().width, 0);
		intro01.addChild(intro02, 1);

		addChild(intro01, 1);


		// Restores the default pixel format for textures loaded after the intro, which only needed
		// RGB565.
		if (Config.LOW_PERFORMANCE) {
			CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA4444);
		}
		else {
			CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888);
		}
		this.scheduleUpdate();
	}

	public void update(float dt) {
		touchtime -= dt;
		if (touchtime <= 0) {
			canTouch = true;
		}
	}

	public void onEnter() {
		super.onEnter();
		// Priority 0, and touches are not swallowed, so other targeted delegates still receive
		// them.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, false);
		switch (campaign.getCampaignIndex()) {
		case 1:
			Globals.audiobundle.stopLoop();
			Globals.audiobundle.playSound(R.raw.intro_track);

			intro01.setOpacity(0);
			
			// Fade in 1 s, hold 1 s, pan 14.7 s to minus 0.92 of the scaled width, then 4.6 s to
			// minus twice the scaled width plus screen width. With a scaled width of 800 and a 480
			// screen that is x = -736, then x = -1120, bringing a second image of equal width to
			// the right edge.
			intro01.runAction(CCActionInterval.CCSequence.actions(
					CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 1, 255),
					CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 1),
					CCActionEase.CCEaseSineInOut.actionWithAction(CCActionEase.CCEaseSineInOut.class, CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 14.7F, CGPointExtension.ccp(-intro01.contentSize().width * 0.92F * intro01.scale(), Globals.getScreenH2()))),
					CCActionEase.CCEaseSineInOut.actionWithAction(CCActionEase.CCEaseSineInOut.class, CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 4.6F, CGPointExtension.ccp(-intro01.contentSize().width * 2f * intro01.scale() + Globals.getScreenW(), Globals.getScreenH2()))),
					CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "loadNextScene")
				)
			);
			// The whole scene jumps to scale 1.5 and eases back to 1 over 3.5 s, while the strip
			// fades in and starts to pan.
			runAction(CCActionInterval.CCSequence.actions(
					CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0, 1.5f),
					CCActionEase.CCEaseSineInOut.actionWithAction(CCActionEase.CCEaseSineInOut.class, CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 3.5F, 1)),
					CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 15.7F)
				)
			);

			break;
		case 2:
			Globals.audiobundle.stopLoop();
			Globals.audiobundle.playSound(R.raw.intro_track_egypt);

			intro01.setOpacity(0);
			
			// Campaign 2 pans in one 14.7 s move straight to the final position, so its intro ends
			// 4.6 s sooner than campaign 1's.
			intro01.runAction(CCActionInterval.CCSequence.actions(
					CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 1, 255),
					CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 1),
					CCActionEase.CCEaseSineInOut.actionWithAction(CCActionEase.CCEaseSineInOut.class, CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 14.7F, CGPointExtension.ccp(-intro01.contentSize().width * 2f * intro01.scale() + Globals.getScreenW(), Globals.getScreenH2()))),
					CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "loadNextScene")
				)
			);
			runAction(CCActionInterval.CCSequence.actions(
					CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0, 1.5f),
					CCActionEase.CCEaseSineInOut.actionWithAction(CCActionEase.CCEaseSineInOut.class, CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 3.5F, 1)),
					CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 15.7F)
				));

			break;
		}
	}

	public void loadGame()
	{
		// The in-game loader stays visible while the game images load and the game scene replaces
		// this one, and is hidden afterwards.
		Main.instance.setIngameLoaderVisibility(true);
		ImagesLoader.loadGameImages(Globals.levelConfig);
		
		CCDirector.sharedDirector().replaceScene(GameScene.scene(Globals.levelConfig));
		Main.instance.setIngameLoaderVisibility(false);
	}

	public void loadNextScene() {
		// A level config that names a hint file shows the hint scene first; otherwise the game
		// loads directly.
		if (Globals.levelConfig.hintFile != null)
			loadHint();
		else 
			loadGame();
	}

	public void loadHint() {
		Globals.audiobundle.stopSound(R.raw.intro_track);
		CCDirector.sharedDirector().replaceScene(HintScene.scene());
	}

	/**
	 * Always returns true, so this delegate claims every touch even while input is still locked.
	 */
	public boolean ccTouchBegan(UITouch e) {
		if (!touched && canTouch) {
			touched = true;
			loadNextScene();
		}
		return true;
	}

	@Override
	public void ccTouchCancelled(UITouch e) {
	}

	@Override
	public void ccTouchEnded(UITouch e) {
	}

	@Override
	public void ccTouchMoved(UITouch e) {
	}

	/**
	 * Undoes what init and onEnter started, whichever way the scene is left.
	 */
	public void onExit() {
		super.onExit();
		
		Globals.audiobundle.stopSound(R.raw.intro_track);
		Globals.audiobundle.stopSound(R.raw.intro_track_egypt);

		unscheduleUpdate();
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
	}

	public boolean ccKeyDown(KeyEvent key, int keyCode) {
		switch (key.getKeyCode()) {
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_SPACE:
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DEL:
		case KeyEvent.KEYCODE_BUTTON_X:
		case KeyEvent.KEYCODE_BUTTON_Y:
			// A repeat count of 0 ignores auto-repeats of a held key; otherwise this uses the same
			// guard as a touch.
			if (key.getRepeatCount() == 0 && !touched && canTouch) {
				loadNextScene();
				touched = true;
			}
			break;
		}

		// Reports every key as handled, including keys outside the listed set.
		return true;
	}

	@Override
	public void ccKeyUp(KeyEvent e, int keyCode) {		
	}
}
