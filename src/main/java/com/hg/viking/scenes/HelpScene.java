/*
 * Shows the game's hints as a row of full-screen pages that the player flips by swiping or with
 * keys. createHelpscreenLayer places one hint sprite per HintScene.Name entry, each page one
 * screen width further right, and sets the page count. curMenuID and curSiteSelected track the
 * current page; key and swipe handlers change them together and rebuild the row of page markers.
 * While no drag is active, update eases the pages toward the selected one; drags move them
 * directly, and both clamp between first and last page.
 */
package com.hg.viking.scenes;

import static com.hg.android.cocos2d.CCMacros.CC_CONTENT_SCALE_FACTOR;
import static com.hg.android.cocos2d.support.CGPointExtension.ccp;
import static com.hg.android.cocos2d.support.CGPointExtension.ccpAdd;
import static com.hg.android.cocos2d.support.CGPointExtension.ccpSub;

import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.viking.Config;
import com.hg.viking.Globals;
import com.hg.viking.Main;
import com.hg.viking.R;
import com.hg.viking.extra.CCLabel;
import com.hg.viking.extra.CCMenu;
import com.hg.viking.scenes.HintScene.Name;
import com.hg.viking.sprites.CCSprite;

import java.io.IOException;
import java.io.InputStream;

/**
 * The main HelpScene which displays the help and hints about the game for the user
 */
public class HelpScene extends CCScene implements CCTargetedTouchDelegate {
	
	int helpscreenCount;

	/**
	 * Page index shown; the select methods keep it equal to curMenuID. allSites is replaced by the
	 * page count in createHelpscreenLayer.
	 */
	int curSiteSelected = 1;
	int allSites = 1;
	
	/**
	 * With one line of one entry, each page holds exactly one hint.
	 */
	public static final int LINES_PER_PAGE 		= 1;
	public static final int LEVELS_PER_LINE 	= 1;
	public static final int LEVELS_PER_PAGE 	= (LINES_PER_PAGE * LEVELS_PER_LINE);

	// Omnipresent layer
	CCLayer layerBackground;

	// Sitemap
	CCLayer sitemap;
	
	// Help screen layer
	CCLayer layerhelpscreen;
	boolean isLoadingLevel;
	CCMenu unlockMenu;
	int curMenuID;
	CCMenu[] menus;
	/**
	 * True while a drag is moving the pages; update skips its easing so it does not fight the
	 * finger.
	 */
	boolean isMoving;
	
	// Vars needed for click handling
	private float clickLocationX;
	private float clickLocationY;
	/**
	 * -100 marks that no pointer is tracked; only the first touching pointer is recorded, later
	 * ones just update startScrolling.
	 */
	private int clickLocationID = -100;
	CGPoint startScrolling;

	public HelpScene(int currentPage) {
		// Page and menu index start from currentPage; with one entry per page the division leaves
		// it unchanged.
		curMenuID = curSiteSelected = currentPage / LEVELS_PER_PAGE;
		init();
	}

	public HelpScene() {
		this(0);
	}

	@Override
	public void init() {
		super.init();

		Globals.isAdScene = false;
		isLoadingLevel = false;

		// Moving should be disabled at the start
		isMoving = false;

		// Create background
		layerBackground = new CCLayer(); 
		layerBackground.init();
			float x = 0;
			while( x < Globals.getScreenW() ) {
				CCSprite bgSky 	= CCSprite.spriteWithSpriteFrameName("sel_bg_sky.png");
				bgSky.setAnchorPoint(0, 0);
				bgSky.setPosition(x, 0);
				layerBackground.addChild(bgSky, 1);
				// Steps two points less than the sky frame's width, so neighbouring tiles overlap.
				x += bgSky.contentSize().width - 2;
			}
		addChild(layerBackground, 1);
		
		// Menu 
		layerhelpscreen = new CCLayer();
		layerhelpscreen.init();
		// Help screen layer
		this.createHelpscreenLayer();
		// Sitemap
		this.selectSite(curSiteSelected, allSites);
		
		// Starts directly on the chosen page, one layer width left per page, instead of easing
		// there.
		float targetPosX = layerhelpscreen.contentSize().width * -curSiteSelected;
			
		layerhelpscreen.setPosition(targetPosX, 0);
		
		addChild(layerhelpscreen, 2);

	}

	/**
	 * Removes pages from an earlier build, then pages = ceil(entries / LEVELS_PER_PAGE); with 7
	 * entries and one per page that is (7 + 0) / 1 = 7.
	 */
	private void createHelpscreenLayer() {
		if(menus != null) {
			for(CCMenu oldPage : menus) {
				layerhelpscreen.removeChild(oldPage, true);
			}
		}

		int levelCount = Name.values().length;
		int pages = (levelCount + LEVELS_PER_PAGE - 1) / LEVELS_PER_PAGE;

		menus = new CCMenu[pages];

		for(int p = 0; p < pages; ++p) {
			int firstLevelInPage = p * LEVELS_PER_PAGE;
			int numItemsInPage = Math.min(LEVELS_PER_PAGE, levelCount - firstLevelInPage);

			CCSprite hints[] = new CCSprite[numItemsInPage];

			for(int l = 0; l < numItemsInPage; ++l) {
                String hintFile = Name.values()[p].name();

                assert hintFile != null : "Missing hint file for level #" + (Globals.levelConfig.index+1);

                if (Config.XPERIA_PLAY_CONTROL) {
                    String hintFilePsx = hintFile + "_psx";
                    try {
                        // Opens and closes the _psx image only to check that it exists; on
                        // IOException the default name stays.
                        InputStream is = Main.instance.getResources().getAssets().open("images/hints/" + hintFilePsx+".png");
                        is.close();
                        hintFile = hintFilePsx;
                    } catch (IOException e) {
                    }
                }
				CCSprite hint = CCSprite.spriteWithFile("images/hints/" + hintFile + ".png");
				hint.setAnchorPoint(.5f, .5f);
				
				// Label (Hint)
				CCLabel hintLabel = CCLabel.labelWithString(ResHandler.getString(R.string.T_GAME_HINT), Main.getTypeface("Slackey"), 22, true, new ccColor3B(238, 55, 0)); 
				hintLabel.setColor(new ccColor3B(245, 205, 9));
				hintLabel.setAnchorPoint(.5f,.75f);
				// The label's anchor at three quarters of its height sits on the hint's top edge,
				// so most of the label overlaps the image.
				hintLabel.setPosition(hint.contentSize().width / 2, hint.contentSize().height);
				
	            hint.setPosition(Globals.getScreenW2(), Globals.getScreenH2()-hintLabel.contentSize().height*.25f);
	            hint.addChild(hintLabel,1);
	            
				// add the hint texts
				HintScene.addHintTexts(hint, Name.values()[p]);

				// Final position: screen centre shifted by p screen widths, so page p is reached
				// by moving the layer p widths left.
				hint.setPosition(Globals.getScreenW2()+(Globals.getScreenW() * (p/LINES_PER_PAGE)), Globals.getScreenH2());
				hints[l] = hint;
				layerhelpscreen.addChild(hint,1000);

			}
		}
		// For whole page counts the 0.9 is truncated away, so 7 pages give (int) 7.9 = 7 sites.
		this.allSites = (int) (0.9f + (float)pages/LINES_PER_PAGE);
	}

	@Override
	public void update(float dt) {
		if(! isMoving) {
			float targetPosX = layerhelpscreen.contentSizeInPixels().width * -curSiteSelected / CC_CONTENT_SCALE_FACTOR();
			
			// Moves 10% of the remaining distance each frame: from 0 toward -480 it goes to -48,
			// then -91.2, approaching without overshoot. The result is then clamped to [maxPos,
			// 0], maxPos being the last page's offset.
			float nextPosX = layerhelpscreen.position.x + ccpSub( ccp(targetPosX, 0), ccp(layerhelpscreen.position.x, 0) ).x * 0.1f;
			
			float maxPos = layerhelpscreen.contentSizeInPixels().width * -(allSites - 1) / CC_CONTENT_SCALE_FACTOR();
			
			if(nextPosX > 0) {
				nextPosX = 0;
			} else if(nextPosX < maxPos) {
				nextPosX = maxPos;
			}
			layerhelpscreen.setPosition(nextPosX, 0);
		}
	}

	/**
	 * Rebuilds the marker row from scratch: one marker per site, the selected one with the
	 * highlighted frame, centred on screen; with 3 sites 20 wide, the x offsets are -20, 0 and
	 * +20.
	 */
	public void selectSite(int siteID, int allSites) {
		if(sitemap != null) {
			this.removeChild(sitemap, true);
		}

		sitemap = new CCLayer();
		sitemap.init();

		for(int x= 0; x<allSites; x++) {
			CCSprite scroll = CCSprite.spriteWithSpriteFrameName(x == siteID ? "scroll_pos_01.png" : "scroll_pos_00.png");
			scroll.setAnchorPoint(.5f, 0);
			scroll.setPosition(Globals.getScreenW2() + scroll.contentSize().width * (x + .5f - allSites / 2f), 0);
			sitemap.addChild(scroll, 4);
		}
		addChild(sitemap, 100);
	}

	@Override
	public void onEnter() {
		super.onEnter();
		
		scheduleUpdate();

		// In cocos2d the lowest priority value gets touches first; passing false for swallowing
		// leaves touches for other handlers such as the menus.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this,
			Integer.MIN_VALUE, false);
		
		
	}

	@Override
	public void onEnterTransitionDidFinish() {
		super.onEnterTransitionDidFinish();
		
	}

	@Override
	public boolean ccTouchBegan(UITouch screenTouch) {
		// Save the pointer ID and remember the current position


		CGPoint location = screenTouch.locationInView();

		location = CCDirector.sharedDirector().convertToGL(location);
		// startScrolling is reset on every touch and ccTouchEnded measures the swipe from it.
		if (clickLocationID == -100) {
			clickLocationX = location.x;
			clickLocationY = location.y;
			clickLocationID = screenTouch.getPointerID();
		}
		this.startScrolling = location;
		
		return true;
	}

	@Override
	public boolean ccKeyDown(KeyEvent event, int repeat) {
		// Returns true for every key, whether mapped here or not.
		switch(event.getKeyCode()) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_A:
		case KeyEvent.KEYCODE_BUTTON_L1:
			selectPrevMenu();
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_D:
		case KeyEvent.KEYCODE_BUTTON_R1:
			selectNextMenu();
			break;
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_DEL:
		case KeyEvent.KEYCODE_BUTTON_Z:
			onBackKey();
			break;
		}

		return true;
	}

	@Override
	public void ccKeyUp(KeyEvent event, int repeat) {
	}

	/**
	 * isMenuValid keeps the page inside the menus array; both indices change together and the
	 * marker row is rebuilt.
	 */
	public void selectNextMenu() {
		if(isMenuValid(curMenuID + 1)) { 
			curMenuID += 1;
			curSiteSelected = curMenuID;
			selectSite(curSiteSelected, allSites);
		}
	}
	public void selectPrevMenu() {
		if(isMenuValid(curMenuID - 1)) { 
			curMenuID -= 1;
			curSiteSelected = curMenuID;
			selectSite(curSiteSelected, allSites);
		}
	}
	
	/**
	 * Valid ids run from 0 to menus.length - 1.
	 */
	public boolean isMenuValid(int id) {
		return menus.length -1 >=id && id>=0 ? true : false;
	}
	/**
	 * Advances curMenuID when possible and returns it, or returns the same id at the last page.
	 * Unlike selectNextMenu, it leaves curSiteSelected and the markers untouched.
	 */
	public int getNextMenuID() { 
		int id = curMenuID +1; 
		if(isMenuValid(id))
			curMenuID += 1; 
		return curMenuID; 
	}
	public int getPrevMenuID() { 
		int id = curMenuID -1; 
		if(isMenuValid(id)) {
			curMenuID -= 1; 
			return curMenuID;
		}
		return curMenuID; 
	}

	@Override
	public void ccTouchMoved(UITouch screenTouch) {
		if (isLoadingLevel) {
			return;
		}
		CGPoint location = screenTouch.locationInView();

		location = CCDirector.sharedDirector().convertToGL(location);

		// If the touch moved to far, it's not a click
		if (Math.abs(location.x - clickLocationX) > Config.POINTER_MOVE_DISTANCE
			|| Math.abs(location.y - clickLocationY) > Config.POINTER_MOVE_DISTANCE) {
			// Marks every CCMenu child to ignore its release, so a drag that ends over an item
			// does not activate it.
			for ( CCNode n : layerhelpscreen.children() ) {
				if(n!= null && n instanceof CCMenu) 
					((CCMenu)n).ignoreUpEvent = true;
			}
		}

		if (clickLocationID == screenTouch.getPointerID()) { // Main pointer?

			CGPoint previousTouchPosition = screenTouch.previousLocationInView();
			previousTouchPosition = CCDirector.sharedDirector().convertToGL( previousTouchPosition );
			CGPoint diff = ccpSub( location, previousTouchPosition );

			if(layerhelpscreen != null) {				
				// Follows only the horizontal movement since the previous event, clamped like in
				// update; setting isMoving stops update's easing meanwhile.
				float nextPosX = ccpAdd(layerhelpscreen.position, ccp(diff.x * 1, 0)).x;
				float maxPos = layerhelpscreen.contentSizeInPixels().width * -(allSites - 1) / CC_CONTENT_SCALE_FACTOR();
				if(nextPosX > 0) {
					nextPosX = 0;
				} else if(nextPosX < maxPos) {
					nextPosX = maxPos;
				}
				layerhelpscreen.setPosition(nextPosX, 0);
				isMoving = true;
			}
		}		
	}

	@Override
	public void ccTouchEnded(UITouch screenTouch) {
		// Clearing isMoving lets update ease the pages onto the selected one, even after a short
		// drag.
		isMoving = false;
		if (clickLocationID == screenTouch.getPointerID()) { // Main pointer?
			CGPoint location = screenTouch.locationInView();
			
			location = CCDirector.sharedDirector().convertToGL( location );
			// Start minus end is positive when the finger moved left, which shows the next page.
			// The move must exceed a fifth of the screen, 160 points on an 800-wide screen.
			CGPoint diff = ccpSub( this.startScrolling, location );
			if(diff.x > Globals.getScreenW() / 5f) {
				selectNextMenu();				
			} else if(diff.x < -Globals.getScreenW() / 5f) {
				selectPrevMenu();				
			}
			// Clamps the index to the page range before the markers are redrawn; afterwards the
			// pointer slot is freed for the next touch.
			if (curSiteSelected < 0) {
				curSiteSelected = 0;
			} else if (curSiteSelected > (allSites - 1)) {
				curSiteSelected = allSites - 1;
			}
			selectSite(curSiteSelected, allSites);
			clickLocationID = -100;
		}
	}

	@Override
	public void ccTouchCancelled(UITouch event) {
		// Frees the pointer slot so the next touch can be tracked; update then eases the pages
		// back onto the selected one.
		isMoving = false;
		clickLocationID = -100;
	}

	public void onBackKey() {
		CCDirector.sharedDirector().replaceScene(MenuTransition.transition(MenuScene.scene()));
	}

	@Override
	public void onExit() {
		super.onExit();
		
		// Mirrors the registration in onEnter, so the scene stops getting updates and touches once
		// it leaves the stage.
		unscheduleUpdate();
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		
	}
}
