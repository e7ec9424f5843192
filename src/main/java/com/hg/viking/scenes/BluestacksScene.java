package com.hg.viking.scenes;

import android.content.Intent;
import android.net.Uri;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCProtocols;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.viking.Globals;
import com.hg.viking.ImagesLoader;
import com.hg.viking.Main;
import com.hg.viking.R;
import com.hg.viking.extra.CCLabel;

import java.util.HashMap;

/**
 * Splash screen with two store buttons and a countdown. The menu is loaded during the countdown
 * and presented when it ends.
 */
public class BluestacksScene extends CCScene implements CCTouchDelegateProtocol.CCTargetedTouchDelegate {

	static final float APPLE_BUTTON_OFFSET_X = 128;
	static final float APPLE_BUTTON_OFFSET_Y = 177;
	static final float GOOGLE_BUTTON_OFFSET_X = 128;
	static final float GOOGLE_BUTTON_OFFSET_Y = 41;
	static final float COUNTDOWN_OFFSET_Y = 10;
	private static final int TOUCH_UNDEFINED = -1;
	private static final int TOUCH_MENU_BUTTON_GOOGLE = 0;
	private static final int TOUCH_MENU_BUTTON_APPLE = 1;
	/**
	 * Compared with dx*dx + dy*dy, so a press survives moving up to 30 pixels.
	 */
	private static final float TOUCH_TAP_LIMIT = 900f;// pixels^2
	private CGGeometry.CGPoint mTouchStart;
	private int mTouchState;
	private HashMap<Integer, CCSprite> mTouchables;

	/*
	 * Updates are blocking, i.e. we do the loading in the main thread. This
	 * requires sub updates to set the mProgress flag and return from the update
	 * rather than using any kind of loop.
	 */
	
	private static final int STAGE_NONE = -1;
	
	private static final int STAGE_LOAD_GFX = 0;				// Load screen gfx

	private static final int STAGE_PREPARE_MENU_SCENE = 1;		// Loads menu (so we can present it)

	private static final int STAGE_DISPLAY_SPLASH_BLUESTACKS = 2;// Displays splash and prepares countdown

	private static final int STAGE_COUNTDOWN = 3;				// Countdown, presents the menu at the end

	private static final int STAGE_FINISH = 4;					// Menu presented
	
	
	
	/** Current stage of the scene */
	int mProgress;
	
	/**
	 * Stays null until the splash stage; setupButtons and prepareTexts attach to it, so
	 * setupBackground must run first.
	 */
	CCSprite mBackground = null;
	
	/** Time countdown */
	private static final int SPLASH_COUNTDOWN_TIME = 10;
	
	/** Time between the changes of number */
	private static final float COUNTDOWN_SCALE_DURATION = 0.05f;
	
	/** Displayed number in the progress */
	private int mDisplayedNumber = SPLASH_COUNTDOWN_TIME;
	
	/** Node holding the countdown labels */
	private CCNode mLabelNode = null;

	/** Remaining countdown time */
	private float mTime;

	/** Number label */
	private CCLabel mNumberLabel = null;
	
	/** CCScene to present at the end */
	private MenuScene mMenuScene = null;

	/** Rate of the size and the pixels in the image */
	float pixelsToContentSize = 1f;

	/** Scale applied to the background */
	float scale = 1f;

	public BluestacksScene() {
		super();
		
		init();

	}

	/* Cocos2d Interface  */


	@Override
	public void init() {
		super.init();

		mTouchStart = new CGGeometry.CGPoint();
		mTouchState = TOUCH_UNDEFINED;
		mTouchables = new HashMap<Integer, CCSprite>();
		
		// Every stage takes its own update call, so loading starts on the second frame.
		mProgress = STAGE_NONE;
		mTime = SPLASH_COUNTDOWN_TIME;

		// Points per pixel, used to turn the pixel offsets in the constants into node units. At a
		// ratio of 0.5, an offset of 128 becomes 64.
		pixelsToContentSize = contentSize().width/contentSizeInPixels().width;

		scheduleUpdate();
	}

	@Override
	public void onEnter() {
		super.onEnter();

		// Touch dispatcher
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);
	}

	@Override
	public void onExit() {
		super.onExit();

		// Removed on exit so the dispatcher stops delivering touches to a scene that has left the
		// screen.
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
	}

	@Override
	public void cleanup() {
		unscheduleUpdate();

		super.cleanup();
	}
	
	/* Custom methods */

	/** Setups the background */
	private void setupBackground() {
		
		// Background
		mBackground = CCSprite.spriteWithSpriteFrameName("HappyVikings_withoutButtons.png");
		float scaleX = Globals.getScreenW() / mBackground.contentSize().width;
		float scaleY = Globals.getScreenH() / mBackground.contentSize().height;
		// The larger scale makes the background cover the screen. A 1024x600 image on 800x480 uses
		// 0.8, so 9.6 units hang off each side. With the bottom-centre anchor, any overflow is cut
		// at the sides or the top.
		scale = (scaleX > scaleY) ? scaleX : scaleY; // max
		mBackground.setScale(scale);
		mBackground.setAnchorPoint(0.5f, 0f);
		mBackground.setPosition(Globals.getScreenW() * 0.5f, 0f); // at bot 
		addChild(mBackground);
	}
	
	/** Setups the buttons */
	private void setupButtons() {
		
		// Apple store button
		CCSprite mButtonApple = CCSprite.spriteWithSpriteFrameName("HappyVikings_"+((int)APPLE_BUTTON_OFFSET_X)+"x_"+((int)APPLE_BUTTON_OFFSET_Y)+"y_AppleButton.png");
		mButtonApple.setAnchorPoint(0.5f, 0.5f);
		// The offset marks the button's lower-left corner in the background's space; half the size
		// is added because the anchor is centred.
		float posX = APPLE_BUTTON_OFFSET_X*pixelsToContentSize + 0.5f*mButtonApple.contentSize().width;
		float posY = APPLE_BUTTON_OFFSET_Y*pixelsToContentSize + 0.5f*mButtonApple.contentSize().height;
		mButtonApple.setPosition(posX, posY);
		mBackground.addChild(mButtonApple);

		// Google play button
		CCSprite mButtonGoogle = CCSprite.spriteWithSpriteFrameName("HappyVikings_"+((int)GOOGLE_BUTTON_OFFSET_X)+"x_"+((int)GOOGLE_BUTTON_OFFSET_Y)+"y_GoogleButton.png");
		mButtonGoogle.setAnchorPoint(0.5f, 0.5f);
		posX = GOOGLE_BUTTON_OFFSET_X*pixelsToContentSize + 0.5f*mButtonGoogle.contentSize().width;
		posY = GOOGLE_BUTTON_OFFSET_Y*pixelsToContentSize + 0.5f*mButtonGoogle.contentSize().height;
		mButtonGoogle.setPosition(posX, posY);
		mBackground.addChild(mButtonGoogle);
		
		mTouchables.put(TOUCH_MENU_BUTTON_APPLE, mButtonApple);
		mTouchables.put(TOUCH_MENU_BUTTON_GOOGLE, mButtonGoogle);	
	}

	@Override
	public void update(float dt) {
		switch (mProgress) {
			case STAGE_NONE:
				mProgress = STAGE_LOAD_GFX;
				break;
	
			case STAGE_LOAD_GFX:
				// Loads the gfx for this screen
				ImagesLoader.loadBluestacksSpriteSheets();
	
				mProgress = STAGE_PREPARE_MENU_SCENE;
				break;
	
			case STAGE_PREPARE_MENU_SCENE:
	
				// Starts menuScene so we can present it at the end of the countdown
				mMenuScene = new MenuScene();
				mMenuScene.init();
	
				mProgress = STAGE_DISPLAY_SPLASH_BLUESTACKS;
				break;
	
			case STAGE_DISPLAY_SPLASH_BLUESTACKS:
	
				setupBackground();
				setupButtons();
				
				// Texts
				prepareTexts();
	
				// Hides the loader
				CCDirector.sharedDirector().openGLView().app.setLoaderVisibility(false);
	
				mProgress = STAGE_COUNTDOWN;
	
				break;
	
			case STAGE_COUNTDOWN:
	
				mTime -= dt;
	
				// Send number if there's any change
				int number = (int) Math.ceil(mTime - COUNTDOWN_SCALE_DURATION);
	
				// mTime can drop below zero on the last frame.
				number = (number < 0) ? 0 : number;
	
				updateCountdown(number);
	
				// If time runs out
				if (mTime <= 0) {
					mProgress = STAGE_FINISH;
	
					// Present menu
					CCDirector.sharedDirector().replaceScene(MenuTransition.transition(mMenuScene));
	
					// Resets the loading number
					mDisplayedNumber = 0;
				}
	
				break;
	
			case STAGE_FINISH:
				// Nothing at all
				break;
	
			default:
				break;
		}
	}
	
	/** Creates the texts */
	private void prepareTexts() {
	
		final CCTypes.ccColor3B TEXT_COLOR = new CCTypes.ccColor3B(245, 205, 9);
		final int TEXT_SIZE = 24;
		final float NUMBER_TO_TEXT_DISTANCE = 7.5f;
		
		// CCLabel for the countdown
		mLabelNode = CCNode.node(CCNode.class);
	
		// Text label (size and string initialization from constants)
		String text = ResHandler.getString(R.string.T_PLEASE_WAIT);
		CCLabel mTextLabel = CCLabel.labelWithString(text, Main.getTypeface("Slackey"), TEXT_SIZE);
		mTextLabel.setColor(TEXT_COLOR);
		mTextLabel.setAnchorPoint(0.f, 0.5f);
		mTextLabel.setPosition(0.f, 0.5f * mTextLabel.contentSize().height);
		mLabelNode.addChild(mTextLabel);
	
		// Number label (size and string initialization from constants)
		mNumberLabel = CCLabel.labelWithString(Integer.toString(mDisplayedNumber), Main.getTypeface("Slackey"), TEXT_SIZE);
		mNumberLabel.setColor(TEXT_COLOR);
		mNumberLabel.setAnchorPoint(0.f, 0.5f);
		mNumberLabel.setPosition(mTextLabel.position.x + mTextLabel.contentSize().width + NUMBER_TO_TEXT_DISTANCE,
				0.5f * mTextLabel.contentSize().height);
		mLabelNode.addChild(mNumberLabel);
		
		// Main node configuration
		mLabelNode.setContentSize(mTextLabel.contentSize().width + NUMBER_TO_TEXT_DISTANCE + mNumberLabel.contentSize().width, mTextLabel.contentSize().height);
		mLabelNode.setAnchorPoint(0.5f, 0.0f);
		
		// Positioning
		float posX = mBackground.contentSize().width - 0.5f*mLabelNode.contentSize().width - GOOGLE_BUTTON_OFFSET_X*pixelsToContentSize;
		float posY = GOOGLE_BUTTON_OFFSET_Y*pixelsToContentSize;
		mLabelNode.setPosition(posX, posY);
		mBackground.addChild(mLabelNode, 99);
	}
	
	/**
	 * Sends the number to prepare for the next number. If same number doesn't
	 * do anything (efficient)
	 * 
	 * 
	 * @param number
	 *            to show in the progress
	 */
	private void updateCountdown(int number) {
	
		// Fallback if the countdown starts before the labels exist: they are created directly
		// showing the number.
		if (mLabelNode == null) {
			
			mDisplayedNumber = number;
			prepareTexts();
	
		} else if (number != mDisplayedNumber || !mLabelNode.visible()) {
	
			// Shows
			mLabelNode.setVisible(true);
	
			// Updates the number if it changes
			if (number != mDisplayedNumber) {
	
				mDisplayedNumber = number;
	
				CCActionInterval.CCDelayTime delay = CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, COUNTDOWN_SCALE_DURATION);
	
				// Reads mDisplayedNumber when it runs, not when it is created, so it shows the
				// latest value even if another change was queued in the meantime.
				CCActionInstant instant = new CCActionInstant() {
	
					@Override
					public void startWithTarget(NSObject aTarget) {
	
						if (aTarget instanceof CCProtocols.CCLabelProtocol) {
							((CCProtocols.CCLabelProtocol) aTarget).setString(Integer.toString(mDisplayedNumber));
						}
	
					}
	
				};
	
				// Adds animation
				CCActionInterval.CCSequence seq = CCActionInterval.CCSequence.actions(delay, instant);
				mNumberLabel.runAction(seq);
			}
		}
	}

	/* Touch events */
	
	@Override
	public boolean ccTouchBegan(UITouch touch) {

		
		// Only one button is tracked at a time. Further touches return false while a press is
		// active and are not swallowed.
		if (mTouchState == TOUCH_UNDEFINED) { // only if not touched
			CGGeometry.CGPoint location = touch.locationInView();
			location = CCDirector.sharedDirector().convertToGL(location);
			mTouchStart.set(location);

			// HashMap order is unspecified, so if buttons overlap, which one wins is not fixed.
			for (int touchType : mTouchables.keySet()) {

				CCSprite touchable = mTouchables.get(touchType);

				if (onPress(touchable, location)) {
					mTouchState = touchType;
					startScaleUp(touchable);

					return true;
				}
			}

			mTouchState = TOUCH_UNDEFINED;
		}
		return false;
		
		
	}

	@Override
	public void ccTouchMoved(UITouch touch) {

		if (mTouchState != TOUCH_UNDEFINED) { // only if touched
			CGGeometry.CGPoint location = touch.locationInView();
			location = CCDirector.sharedDirector().convertToGL(location);

			float dx = location.x - mTouchStart.x;
			float dy = location.y - mTouchStart.y;
			// Dragging away cancels the press, so the later release opens nothing.
			if (dx * dx + dy * dy > TOUCH_TAP_LIMIT) {
				startScaleDown(mTouchables.get(mTouchState));
				mTouchState = TOUCH_UNDEFINED;
			}
		}

	}

	@Override
	public void ccTouchEnded(UITouch touch) {

		if (mTouchState != TOUCH_UNDEFINED) { // only if touched

			// We'll define the respective url. If the touched button has not
			// any url nothing will be done.
			String url = null;
			
			switch (mTouchState) {
				case TOUCH_MENU_BUTTON_GOOGLE:
					url = Main.instance.getResources().getString(R.string.url_bluestacks_googleplay);
					break;
	
				case TOUCH_MENU_BUTTON_APPLE:
					url = Main.instance.getResources().getString(R.string.url_bluestacks_appstore);
	
			}
	
			if (url != null) {
				startScaleDown(mTouchables.get(mTouchState));
				Main.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
			mTouchState = TOUCH_UNDEFINED;
		}
			
	}

	@Override
	public void ccTouchCancelled(UITouch touch) {
		// A cancelled touch drops the press as dragging away does, so it opens nothing.
		if (mTouchState != TOUCH_UNDEFINED) {
			startScaleDown(mTouchables.get(mTouchState));
			mTouchState = TOUCH_UNDEFINED;
		}
	}

	/*
	 * Helper methods
	 */

	/**
	 * Determines if sprite is touched at given location.
	 */
	private boolean onPress(CCSprite sprite, CGGeometry.CGPoint location) {

		// Edges are inclusive. The point is converted into the sprite's own space, so the hit box
		// follows the sprite's scale and the background's scale.
		boolean touched = false;

		// Convert GL coordinates to sprite coordinates.
		CGGeometry.CGPoint point = sprite.convertToNodeSpace(location);

		// Determine clickable area of the sprite.
		float width = sprite.contentSize().width;
		float height = sprite.contentSize().height;

		boolean withinX = (0 <= point.x) && (point.x <= width);
		boolean withinY = (0 <= point.y) && (point.y <= height);

		if (withinX && withinY) {
			touched = true;
		}

		return touched;
	}

	/**
	 * Starts a scale up animation.
	 */
	private void startScaleUp(CCSprite sprite) {

		final float SCALE_DURATION = 0.1f;
		final float SCALE_FACTOR = 1.1f;

		CCActionInterval.CCScaleTo scaleUp = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, SCALE_DURATION, SCALE_FACTOR);
		// Stopping first keeps the scale-up and scale-down actions from running against each
		// other.
		sprite.stopAllActions();
		sprite.runAction(scaleUp);
	}

	/**
	 * Starts a scale down animation.
	 */
	private void startScaleDown(CCSprite sprite) {

		final float SCALE_DURATION = 0.1f;
		final float SCALE_FACTOR = 1.0f;

		CCActionInterval.CCScaleTo scaleDown = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, SCALE_DURATION, SCALE_FACTOR);
		sprite.stopAllActions();
		sprite.runAction(scaleDown);
	}

}
