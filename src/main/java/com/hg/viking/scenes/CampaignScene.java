/*
 * Builds the campaign selection screen: a tiled sky, a swaying ship and two vikings, a mirrored
 * layer of drifting clouds, and two menus of tiles showing each campaign's stars and total score
 * plus a tile that opens the mode scene. init calls createEpisodeScreen, which creates every
 * layer, including layerCloud; onEnter then registers for touches and starts the clouds, so the
 * screen must be built before the scene enters. When Config.KEY_CONTROL is set, a cursor moves
 * between the two menus on key presses, and update polls the device configuration each frame to
 * show or hide it. Tiles call the start methods by name, and onExit undoes the per-frame update
 * and the touch registration.
 */
package com.hg.viking.scenes;

import static com.hg.android.CoreGraphics.CGGeometry.CGPointMake;
import static com.hg.android.cocos2d.support.CGPointExtension.ccp;
import static com.hg.android.cocos2d.support.CGPointExtension.ccpAdd;
import static com.hg.android.cocos2d.support.CGPointExtension.ccpSub;

import android.content.res.Configuration;
import android.graphics.Paint.Align;
import android.hardware.Sensor;
import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.UI.UIAcceleration;
import com.hg.android.UI.UIAccelerometerDelegate;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionInstant.CCCallFunc;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCRotateBy;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCMenuItem;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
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
import com.hg.viking.extra.CCMenuItemImage;
import com.hg.viking.extra.Cursor;
import com.hg.viking.game.Campaign;
import com.hg.viking.game.Campaigns;

import java.util.HashMap;

/**
 * Acts as its own touch delegate and accelerometer delegate; the accelerometer callback does
 * nothing, and touches are used only to tell a tap from a drag.
 */
public class CampaignScene extends CCScene implements UIAccelerometerDelegate, CCTargetedTouchDelegate {

	// - - - - - - - - - - Constants - - - - - - - - - -
	
	private static final boolean HAS_COMING_SOON_TEASER = false;
	/**
	 * White outline colour passed to the wrapped title labels along with their true flag.
	 */
	private static final ccColor3B OUTLINE_COLOR = new ccColor3B(255, 255, 255);
		
	// - - - - - - - - - - Data - - - - - - - - - -

	CCLabel labelUpcoming03;
	
	/**
	 * Created only when Config.KEY_CONTROL is set, so the key handlers check it for null; update
	 * reads it without a check because it runs the same test first.
	 */
	Cursor cursor;
	
	/**
	 * The cursor's two targets: menuEpisode holds the two campaign tiles at 65% of screen height,
	 * menuValhalla the single mode tile at 20%.
	 */
	CCMenu menuEpisode;
	CCMenu menuValhalla;
	
	HashMap<CCMenuItemImage, Integer> levelButtons;
	
	int helpscreenCount;
	
	/**
	 * layerEpisode holds all screen content; layerCampainLevel is moved only by drags in
	 * ccTouchMoved and only when non-null; sitemap is rebuilt by selectSite.
	 */
	CCLayer layerEpisode;
	CCLayer layerCampain;
	CCLayer layerCampainLevel;
	CCLayer layerCloud;
	CCLayer sitemap;
	
	// - - - - - - - - - - Methods - - - - - - - - - -
	
	public static CCScene scene() {
		// Factory callers use to get a fully set-up instance of this scene.
		return node(CampaignScene.class);
	}
	
	/**
	 * Target object and method name that onBackKey runs instead of leaving the screen; an empty
	 * selector string means nothing is queued.
	 */
	Object nextKeyObjectDPAD = null;
	String nextKeySelectorDPAD = "";
	Object nextKeyObjectBack = null;
	String nextKeySelectorBack = "";
	
	/**
	 * Last seen keyboard and navigation "hidden" flags; -1 until createEpisodeScreen reads the
	 * real values, so update can tell when a device is exposed or hidden.
	 */
	private int lastKeyBoardFlag = -1;
	private int lastNavigationFlag = -1;
	
	@Override
	public void init() {
		super.init();
		Globals.isAdScene = false;
		// Clears any queued key targets so the back key starts out returning to the main menu.
		nextKeyObjectDPAD = null;
		nextKeySelectorDPAD = "";
		nextKeyObjectBack = null;
		nextKeySelectorBack = "";
		
		createEpisodeScreen();
		helpscreenCount = 4;
		
		// Makes update(dt) run each frame to poll the keyboard state; onExit unschedules it.
		scheduleUpdate();
	}
	
	/**
	 * Removes all children first, so calling it again rebuilds the screen from scratch. It must
	 * run before onEnter, because startCloudMoving adds its sprites to the layerCloud created
	 * here.
	 */
	public void createEpisodeScreen() {
		removeAllChildrenWithCleanup(true);
		
		layerEpisode = new CCLayer();
		layerEpisode.init();
		
		layerCloud = new CCLayer();
		layerCloud.init();
		
		CCSprite bgSky;
		// bgSky is first read in the increment, after the body has assigned it, so the width step
		// is always that of a loaded tile. Tiles overlap by 2 px: a 240-wide tile on a 480 screen
		// gives x = 0, 238 and 476.
		for (float x = 0; x < Globals.getScreenW(); x += bgSky.contentSize().width-2) {
		
			bgSky = CCSprite.spriteWithSpriteFrameName("sel_bg_sky.png");
			bgSky.setAnchorPoint(0.0f,0.0f);
			bgSky.setPosition(x, 0.0f);
			layerEpisode.addChild(bgSky, 1);
		}
		
		CCSprite bgShip = CCSprite.spriteWithSpriteFrameName("sel_bg_ship.png");
		bgShip.setAnchorPoint(0.0f,0.0f);
		bgShip.setPosition(0.0f, -2);
		layerEpisode.addChild(bgShip, 5);
		
		// Each sprite gets its own move action, because a cocos2d action keeps the state of the
		// one node running it.
		CCAction.CCFiniteTimeAction swayingBoot = CCActionEase.CCEaseSineInOut.actionWithAction(CCActionEase.CCEaseSineInOut.class, CCActionInterval.CCMoveBy.actionWithDuration(CCActionInterval.CCMoveBy.class, 1.5f, ccp(0, -6)));
		CCAction.CCFiniteTimeAction swayingMan1 = CCActionEase.CCEaseSineInOut.actionWithAction(CCActionEase.CCEaseSineInOut.class, CCActionInterval.CCMoveBy.actionWithDuration(CCActionInterval.CCMoveBy.class, 1.5f, ccp(0, -6)));
		CCAction.CCFiniteTimeAction swayingMan2 = CCActionEase.CCEaseSineInOut.actionWithAction(CCActionEase.CCEaseSineInOut.class, CCActionInterval.CCMoveBy.actionWithDuration(CCActionInterval.CCMoveBy.class, 1.5f, ccp(0, -6)));
		
		// One cycle moves the ship 6 px down in 1.5 s, back up, then waits 0.5 s, 3.5 s in all.
		// The vikings use the same cycle with the wait first, so they trail the ship by half a
		// second.
		bgShip.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
				CCActionInterval.CCSequence.actions(swayingBoot, swayingBoot.reverse(),
						CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.5f)
				)));
		
		CCSprite bgVikLeft = CCSprite.spriteWithSpriteFrameName("sel_fg_viking_lft.png");
		bgVikLeft.setAnchorPoint(0.0f,0.0f);
		bgVikLeft.setPosition(0.0f, -5);
		layerEpisode.addChild(bgVikLeft, 6);
		bgVikLeft.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
				CCActionInterval.CCSequence.actions(
						CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.5f),
						swayingMan1,
						swayingMan1.reverse()
				)));
		
		
		CCSprite bgVikRight = CCSprite.spriteWithSpriteFrameName("sel_fg_viking_rt.png");
		// Anchor (1,0) at the screen width pins the sprite's right edge to the right side of the
		// screen.
		bgVikRight.setAnchorPoint(1.0f,0.0f);
		bgVikRight.setPosition(Globals.getScreenW(), -5);
		layerEpisode.addChild(bgVikRight, 6);
		bgVikRight.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
				CCActionInterval.CCSequence.actions(
						CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.5f),
						swayingMan2,
						swayingMan2.reverse()
				)));
		
		// Mirrors the cloud layer, so on screen the clouds drift opposite to the x direction used
		// in startCloudMoving.
		layerCloud.setScaleX(-1);
		layerEpisode.addChild(layerCloud, 4);
		
		/////// E P I S O D E 1 /////////
		
		CCSprite bgEpisode01 = CCSprite.spriteWithSpriteFrameName("episode_01.png");
		// The selector string names the method on this object that runs when the tile is
		// activated; it must match startEpisode01 exactly. Passing the same sprite twice gives the
		// tile no separate pressed image.
		CCMenuItemImage itemEpisode01 = CCMenuItemImage.itemFromNormalSprite(bgEpisode01, bgEpisode01, this, "startEpisode01");
		
		/////// E P I S O D E 2 /////////
		
		// EGYPT
		CCSprite bgEpisode02 = CCSprite.spriteWithSpriteFrameName("episode_02.png");
		CCMenuItemImage itemEpisode02 = CCMenuItemImage.itemFromNormalSprite(bgEpisode02, bgEpisode02, this, "startEpisode02");
		
		/////// V A L H A L L A   O R   M O D E   S E L E C T ////////
		
		CCSprite bgValhalla01 = CCSprite.spriteWithSpriteFrameName("valhalla_01.png");
		CCMenuItemImage itemValhalla01 = CCMenuItemImage.itemFromNormalSprite(bgValhalla01, bgValhalla01, this, "startValhalla01");
		
		if (Config.SMALL_VERSION) {
			itemEpisode01.setScale(0.8f);
			itemEpisode02.setScale(0.8f);
			itemValhalla01.setScale(0.8f);
		}
		
		// Campaign index 1 feeds the first tile and index 2 the second, matching startEpisode01
		// and startEpisode02; index 0 only decides the "new" marker on the mode tile.
		Campaign cNorth = Campaigns.getCampaign(1);
		Campaign cEgypt = Campaigns.getCampaign(2);
		
		// Title wrapped to about 81% of the tile width, centred, and hung from its top edge at 90%
		// of the tile height.
		CCLabel labelNorth = CCLabel.labelWithString(
				ResHandler.getString(R.string.T_MENU_CAMPAIGN_01),
				bgEpisode02.contentSize().width *.8116f, Align.CENTER,
				Main.getTypeface("Slackey"), 16, true, OUTLINE_COLOR);
		labelNorth.setColor(new ccColor3B(184,82,14));
		labelNorth.setAnchorPoint(0.5f, 1);
		labelNorth.setPosition(bgEpisode01.contentSize().width/2, bgEpisode01.contentSize().height*.9f);
		// A campaign with a total score of 0 gets the animated "new" hammer.
		if ( cNorth.getAllLevelScores() == 0 ) {
			addNewShineTo(itemEpisode01);
		}
		itemEpisode01.addChild(labelNorth, 1);
		
		// Maximum stars is three per level: a campaign with 10 levels and 14 stars earned shows
		// "14/30". The right edge sits at 60% of the tile width, 21% up.
		CCLabel stars = CCLabel.labelWithString(cNorth.getAllLevelStars() + "/" + cNorth.getLevelCount()*3, Main.getTypeface("Slackey"), 16);
		stars.setColor(new ccColor3B(184,82,14));
		stars.setAnchorPoint(1, 0);
		stars.setPosition(itemEpisode01.contentSize().width*.6f, itemEpisode01.contentSize().height*.21f);
		itemEpisode01.addChild(stars);
		// Total score as text, centred horizontally at 9% of the tile height, below the stars
		// line.
		CCLabel highscore = CCLabel.labelWithString(cNorth.getAllLevelScores() + "", Main.getTypeface("Slackey"), 16);
		highscore.setColor(new ccColor3B(184,82,14));
		highscore.setAnchorPoint(.5f, 0);
		highscore.setPosition(itemEpisode01.contentSize().width*.5f, itemEpisode01.contentSize().height*.09f);
		itemEpisode01.addChild(highscore);
		
		CCLabel labelEgypt = CCLabel.labelWithString(
				ResHandler.getString(R.string.T_MENU_CAMPAIGN_02),
				bgEpisode02.contentSize().width *.8116f, Align.CENTER,
				Main.getTypeface("Slackey"), 16, true, OUTLINE_COLOR);
		labelEgypt.setColor(new ccColor3B(184,82,14));
		labelEgypt.setAnchorPoint(0.5f, 1);
		labelEgypt.setPosition(bgEpisode02.contentSize().width/2, bgEpisode02.contentSize().height*.9f);
		
		// Same layout as the first tile; the stars and highscore variables are reused for new
		// labels.
		stars = CCLabel.labelWithString(cEgypt.getAllLevelStars() + "/" + cEgypt.getLevelCount()*3, Main.getTypeface("Slackey"), 16);
		stars.setColor(new ccColor3B(184,82,14));
		stars.setAnchorPoint(1, 0);
		stars.setPosition(itemEpisode02.contentSize().width*.6f, itemEpisode02.contentSize().height*.21f);
		itemEpisode02.addChild(stars);
		highscore = CCLabel.labelWithString(cEgypt.getAllLevelScores() + "", Main.getTypeface("Slackey"), 16);
		highscore.setColor(new ccColor3B(184,82,14));
		highscore.setAnchorPoint(.5f, 0);
		highscore.setPosition(itemEpisode02.contentSize().width*.5f, itemEpisode02.contentSize().height*.09f);
		itemEpisode02.addChild(highscore);
		
		if ( cEgypt.getAllLevelScores() == 0 ) {
			addNewShineTo(itemEpisode02);
		}
		itemEpisode02.addChild(labelEgypt, 1);
		
		CCLabel labelModes_01 = CCLabel.labelWithString(
				ResHandler.getString(R.string.T_MENU_VALHALLA_MODES),
				bgValhalla01.contentSize().width *.8116f, Align.CENTER,
				Main.getTypeface("Slackey"), 16, true, OUTLINE_COLOR);
		labelModes_01.setColor(new ccColor3B(184,82,14));
		labelModes_01.setAnchorPoint(0.5f, 1);
		// The mode title hangs from 80% of the tile height instead of the 90% used by the campaign
		// tiles.
		labelModes_01.setPosition(bgValhalla01.contentSize().width/2, bgValhalla01.contentSize().height*.8f);
		itemValhalla01.addChild(labelModes_01);
		Campaign cVal = Campaigns.getCampaign(0);
		if ( cVal.getAllLevelScores() == 0 ) {
			addNewShineTo(itemValhalla01);
		}
		
		menuEpisode = new CCMenu();
		menuEpisode.initWithItems(new CCMenuItem[]{itemEpisode01, itemEpisode02});
		// Lays the two campaign tiles out in a row around the menu's position at the horizontal
		// centre of the screen.
		menuEpisode.alignItemsHorizontally();
		menuEpisode.setAnchorPoint(0.5f, 0.0f);
		menuEpisode.setPosition(Globals.getScreenW2(), Globals.getScreenH()*0.65f);
		layerEpisode.addChild(menuEpisode, 1000);
		
		menuValhalla = new CCMenu();
		menuValhalla.initWithItems(new CCMenuItem[]{itemValhalla01});
		menuValhalla.alignItemsHorizontally();
		menuValhalla.setAnchorPoint(0.5f, 0.0f);
		menuValhalla.setPosition(Globals.getScreenW2(), Globals.getScreenH()*0.2f);
		layerEpisode.addChild(menuValhalla, 1000);
		
		addChild(layerEpisode, 1);
		
		if (Config.KEY_CONTROL) {
			cursor = new Cursor();
			cursor = Cursor.spriteWithSpriteFrameName("cursor.png");
			cursor.setOffset(0f, 0f);
			// The cursor starts on the campaign tiles; the up and down keys switch it between the
			// two menus.
			cursor.setMenu(menuEpisode);
			addChild(cursor, 100);
			
			// Stores the current flags as the baseline that update compares against.
			lastKeyBoardFlag   = Main.instance.getResources().getConfiguration().hardKeyboardHidden;
			lastNavigationFlag = Main.instance.getResources().getConfiguration().navigationHidden;
			
			int hasKeyBoard = Main.instance.getResources().getConfiguration().keyboard;
			int hasNavigation = Main.instance.getResources().getConfiguration().navigation;
			// the cursor is shown when a present navigation device or hardware keyboard is exposed
			cursor.setVisible( 
					(hasNavigation != Configuration.NAVIGATION_NONAV && hasNavigation != Configuration.NAVIGATION_UNDEFINED
							&& lastNavigationFlag == Configuration.NAVIGATIONHIDDEN_NO)
						||
					(hasKeyBoard != Configuration.KEYBOARD_NOKEYS && hasKeyBoard != Configuration.KEYBOARD_UNDEFINED
							&& lastKeyBoardFlag == Configuration.HARDKEYBOARDHIDDEN_NO)
			);
		}
	}

	
	/**
	 * Puts a pulsing hammer near the parent's top-right corner, pulled in by a quarter of the
	 * hammer's size, with a rotating shine behind it (z -1). The shine's centre is placed at half
	 * its own size, so its lower-left corner lines up with the hammer's. With duration 3 the shine
	 * turns 720° every 1.5 s, and the hammer shrinks to 0.5 over 0.75 s and grows back over 0.75
	 * s. Returns the hammer so a caller can keep or remove it.
	 */
	public CCSprite addNewShineTo(CCNode parent) {
		CCSprite hammer = CCSprite.spriteWithSpriteFrameName("new_hammer.png");
		hammer.setPosition(parent.contentSize().width - hammer.contentSize().width/4,
				parent.contentSize().height - hammer.contentSize().height/4);
		
		CCSprite shine = CCSprite.spriteWithSpriteFrameName("new_shine.png");
		shine.setPosition(shine.contentSize().width/2, shine.contentSize().height/2);
	
		float duration = 3;
		
		shine.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class,
				CCRotateBy.actionWithDuration(CCRotateBy.class, duration/2, 720)));
		
		hammer.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class,
				CCSequence.actions(
						CCScaleTo.actionWithDuration(CCScaleTo.class, duration/4, 0.5f),
						CCScaleTo.actionWithDuration(CCScaleTo.class, duration/4, 1.0f))));
		
		hammer.addChild(shine, -1);
		parent.addChild(hammer, 1);
		
		return hammer;
	}
	
	/**
	 * Acts only on a real change. A flag that changes to "not hidden" shows the cursor and touch
	 * pad, and this wins over the other flag changing to "hidden" in the same frame; a change to
	 * "hidden" hides them. The baselines update only in those two cases, so a change to any other
	 * value is compared again on every frame.
	 */
	@Override
	public void update(float dt) {
	
		if (Config.KEY_CONTROL) {
			int keyboardFlag   = Main.instance.getResources().getConfiguration().hardKeyboardHidden;
			int navigationFlag = Main.instance.getResources().getConfiguration().navigationHidden;
	
			if (keyboardFlag != lastKeyBoardFlag || navigationFlag != lastNavigationFlag) {
				if ( (keyboardFlag != lastKeyBoardFlag && keyboardFlag==Configuration.HARDKEYBOARDHIDDEN_NO) 
							|| (navigationFlag != lastNavigationFlag && navigationFlag==Configuration.NAVIGATIONHIDDEN_NO)) {
					Globals.showTouchPad = true;
					cursor.setVisible(true);
					lastKeyBoardFlag   = keyboardFlag;
					lastNavigationFlag = navigationFlag;
				}
				else if ( (keyboardFlag != lastKeyBoardFlag && keyboardFlag==Configuration.HARDKEYBOARDHIDDEN_YES) 
							|| (navigationFlag != lastNavigationFlag && navigationFlag==Configuration.NAVIGATIONHIDDEN_YES) ) {
					Globals.showTouchPad = false;
					cursor.setVisible(false);
					lastKeyBoardFlag   = keyboardFlag;
					lastNavigationFlag = navigationFlag;
				}
			}
		}
		
	}
	
	/**
	 * Draws one page dot per item, and the one whose 1-based position equals selected uses the
	 * filled frame. Dots are centred on the screen: for count 3 and 10 px dots at centre 240, x =
	 * 230, 240, 250. Any earlier sitemap is removed first, so dots never stack.
	 */
	public void selectSite(int selected, int count) {
		if (sitemap != null)
			removeChild(sitemap, true);
		sitemap = new CCLayer();
		sitemap.init();
		
		for (int i = 0; i < count; ++i) {
			CCSprite dot = CCSprite.spriteWithSpriteFrameName((i+1==selected)?"scroll_pos_01.png":"scroll_pos_00.png");
			dot.setAnchorPoint(0.5f, 0f);
			dot.setPosition(Globals.getScreenW2()+(i+0.5f-count/2.0f)*dot.contentSize().width, Globals.getScreenH()*0.2f);
			sitemap.addChild(dot, 4);
		}
		addChild(sitemap, 100);
	}
	
	public void startNothing() {
		
	}
	
	/**
	 * Opens the level list of campaign 2 through the shared menu transition.
	 */
	public void startEpisode02() {
		CCDirector.sharedDirector().replaceScene(MenuTransition.transition(new LevelScene(Campaigns.getCampaign(2))));
	}

	public void startEpisode03() {

	}
	
	public void startEpisode01() {
		CCDirector.sharedDirector().replaceScene(MenuTransition.transition(new LevelScene(Campaigns.getCampaign(1))));
	}
	
	/**
	 * Opens the mode scene rather than a campaign level list.
	 */
	public void startValhalla01() {
		CCDirector.sharedDirector().replaceScene(MenuTransition.transition(VallhallaScene.scene()));
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		
		// Integer.MIN_VALUE is the lowest priority value, which the cocos2d dispatcher serves
		// first. Passing false for swallowing still lets the menus receive the same touches.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, Integer.MIN_VALUE, false);
		
		startCloudMoving();
	}
	
	@Override
	public void onEnterTransitionDidFinish() {
		super.onEnterTransitionDidFinish();
		
		// The campaign music loop starts only once Globals.hasGameStarted is true.
		if ( Globals.hasGameStarted == true ) 
			Globals.audiobundle.playLoop("campaignloop", 1.0f, true);
	}
	
	
	/**
	 * Starts six clouds, each looping: drift to 1.25 screen widths, fade out in 0.5 s, jump back
	 * to its start x in 0.1 s, then fade in. The drift time is 40 s plus 0 to 4 random seconds (50
	 * for cloud1_3), picked once when the action is built, so each cloud keeps a fixed period. The
	 * first drift starts from the initial position, so clouds placed far left take longer to show.
	 */
	public void startCloudMoving() {
		
		CCSprite cloud1 = CCSprite.spriteWithSpriteFrameName("sel_cloud_01.png");
		cloud1.setAnchorPoint(0.5f,0.5f);
		cloud1.setPosition(Globals.getScreenW()*0.5f, Globals.getScreenH()*0.72f);
		layerCloud.addChild(cloud1, 3);
		cloud1.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
				CCActionInterval.CCSequence.actions(
						CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 40.0f + Globals.rand.nextInt(5), ccp(Globals.getScreenW()*1.25f, cloud1.position.y)),
						CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.5f),
						CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 0.1f, ccp(-Globals.getScreenW()*0.5f, cloud1.position.y)),
						CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.5f)
				)));
		
		CCSprite cloud1_2 = CCSprite.spriteWithSpriteFrameName("sel_cloud_01.png");
		cloud1_2.setAnchorPoint(0.5f,0.5f);
		cloud1_2.setPosition(-Globals.getScreenW()*0.2f, Globals.getScreenH()*0.4f);
		layerCloud.addChild(cloud1_2, 3);
		cloud1_2.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
				CCActionInterval.CCSequence.actions(
						CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 40.0f + Globals.rand.nextInt(5), ccp(Globals.getScreenW()*1.25f, cloud1_2.position.y)),
						CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.5f),
						CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 0.1f, ccp(-Globals.getScreenW()*0.2f, cloud1_2.position.y)),
						CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.5f)
				)));
		
		CCSprite cloud2 = CCSprite.spriteWithSpriteFrameName("sel_cloud_02.png");
		cloud2.setAnchorPoint(0.5f,0.5f);
		cloud2.setPosition(Globals.getScreenW()*0.2f, Globals.getScreenH()*0.85f);
		layerCloud.addChild(cloud2, 2);
		cloud2.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
				CCActionInterval.CCSequence.actions(
						CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 40.0f + Globals.rand.nextInt(5), ccp(Globals.getScreenW()*1.25f, cloud2.position.y)),
						CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.5f),
						CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 0.1f, ccp(-Globals.getScreenW()*0.2f, cloud2.position.y)),
						CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.5f)
				)));
		
		CCSprite cloud2_2 = CCSprite.spriteWithSpriteFrameName("sel_cloud_02.png");
		cloud2_2.setAnchorPoint(1.0f,0.5f);
		// Anchored at its right edge at x 0, so this cloud starts just outside the layer's left
		// edge and returns there after each pass.
		cloud2_2.setPosition(0.0f, Globals.getScreenH()*0.48f);
		layerCloud.addChild(cloud2_2, 2);
		cloud2_2.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
				CCActionInterval.CCSequence.actions(
						CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 40.0f + Globals.rand.nextInt(5), ccp(Globals.getScreenW()*1.25f, cloud2_2.position.y)),
						CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.5f),
						CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 0.1f, ccp(0, cloud2_2.position.y)),
						CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.5f)
				)));
		
		CCSprite cloud1_3 = CCSprite.spriteWithSpriteFrameName("sel_cloud_01.png");
		cloud1_3.setAnchorPoint(0.5f,0.5f);
		cloud1_3.setPosition(-Globals.getScreenW()*1.25f, Globals.getScreenH()*0.68f);
		layerCloud.addChild(cloud1_3, 3);
		cloud1_3.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
				CCActionInterval.CCSequence.actions(
						CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 50.0f + Globals.rand.nextInt(5), ccp(Globals.getScreenW()*1.25f, cloud1_3.position.y)),
						CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.5f),
						CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 0.1f, ccp(-Globals.getScreenW()*1.25f, cloud1_3.position.y)),
						CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.5f)
				)));
		
		CCSprite cloud2_3 = CCSprite.spriteWithSpriteFrameName("sel_cloud_02.png");
		cloud2_3.setAnchorPoint(0.5f, 0.5f);
		cloud2_3.setPosition(-Globals.getScreenW()*1.4f, Globals.getScreenH()*0.76f);
		layerCloud.addChild(cloud2_3, 2);
		cloud2_3.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
				CCActionInterval.CCSequence.actions(
						CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 40.0f + Globals.rand.nextInt(5), ccp(Globals.getScreenW()*1.25f, cloud2_3.position.y)),
						CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.5f),
						CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 0.1f, ccp(-Globals.getScreenW()*1.4f, cloud2_3.position.y)),
						CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.5f)
				)));
	}
	
	/**
	 * Start point of the tracked touch, used to tell a tap from a drag; clickLocationID -100 means
	 * no touch is tracked.
	 */
	private float clickLocationX, clickLocationY;
	private int clickLocationID = -100;
	
	@Override
	public boolean ccTouchBegan(UITouch touch) {
		
		CGPoint location = touch.locationInView();
		location = CCDirector.sharedDirector().convertToGL(location);
		
		// Only the first finger down records a start point; later fingers are ignored until the
		// touch ends or is cancelled. Returning true claims the touch so the moved and ended
		// callbacks arrive.
		if(clickLocationID == -100){
			clickLocationX = location.x;
			clickLocationY = location.y;
			clickLocationID = touch.getPointerID();
		}
		return true;
	}

	@Override
	public boolean ccKeyDown(KeyEvent event, int keyCode) {
		switch(event.getKeyCode())
		{
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_W:
				if (cursor != null) {
					if(cursor.getMenu()!= menuEpisode){
						cursor.setMenu(menuEpisode);				
					}
				}
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_S:
				if (cursor != null) {
					if(cursor.getMenu() != menuValhalla){
						cursor.setMenu(menuValhalla);
					}
				}
				break;
			// Left and right share one call; the cursor reads the direction from the key code it
			// is given.
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_D:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_A:
				if (cursor != null) {
					cursor.nextDistanceMenuElement(event.getKeyCode());
				}
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_SPACE:
				if (cursor != null) {
					cursor.klickSelected();
				}
				break;
				
			// Back, Z and Delete all act as back.
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_BUTTON_Z:
			case KeyEvent.KEYCODE_DEL:
				onBackKey();
				break;
		}
		return true;
	}
	
	@Override
	public void ccKeyUp(KeyEvent event, int keyCode){
	}

	@Override
	public void ccTouchMoved(UITouch touch) {
		
		CGPoint location = touch.locationInView();
		location = CCDirector.sharedDirector().convertToGL(location);
		
		//if user moves too much, than it's not a klick.
		if(Math.abs(location.x-clickLocationX) > Config.POINTER_MOVE_DISTANCE || Math.abs(location.y-clickLocationY) > Config.POINTER_MOVE_DISTANCE){
			//disable all menus			
			for (CCNode menu : layerEpisode.children()) {
				if(menu != null && menu instanceof CCMenu){
					((CCMenu)menu).ignoreUpEvent = true;
				}
			}
		}
		
		// The step since the last event is the current point minus the dispatcher's previous raw
		// point, both in GL coordinates. Only its x part, times 1.3, moves layerCampainLevel: a 10
		// px finger move shifts the layer 13 px.
		CGPoint diff = CGPointMake(CCTouchDispatcher.sharedDispatcher().touchPrevX, 
					CCTouchDispatcher.sharedDispatcher().touchPrevY);
		
		diff = ccpSub(location, CCDirector.sharedDirector().convertToGL(diff));
		
		if (layerCampainLevel != null) {
			layerCampainLevel.setPosition(ccpAdd(layerCampainLevel.position, ccp(diff.x*1.3f, 0)));
		}
	}
	
	@Override
	public void ccTouchEnded(UITouch touch) {
		// Resets tracking whatever pointer ended, so the next touch down records a new start
		// point.
		clickLocationID = -100;

	}
	
	@Override
	public void ccTouchCancelled(UITouch touch) {
		clickLocationID = -100;
	}
	
	@Override
	public void accelerometer(Sensor accelerometer, UIAcceleration acceleration) {
	}
	

	/**
	 * A queued back selector is copied before unselectAllSelectors clears it. It is then run
	 * through a CCCallFunc action on this scene rather than called directly. With nothing queued,
	 * the back key returns to the main menu.
	 */
	public void onBackKey() {
		if(!nextKeySelectorBack.equals("")){
			String key = nextKeySelectorBack;
			unselectAllSelectors();
			runAction(CCCallFunc.actionWithTarget(CCCallFunc.class, nextKeyObjectBack, key));
		}
		else
		{
			CCDirector.sharedDirector().replaceScene(MenuTransition.transition(MenuScene.scene()));
		}
	}
	/**
	 * Empties both the back and direction selectors; the target objects stay set but are not used
	 * while the selectors are empty.
	 */
	private void unselectAllSelectors(){
		nextKeySelectorBack = "";
		nextKeySelectorDPAD = "";
	}
	

	/**
	 * Undoes scheduleUpdate from init and the touch registration from onEnter, so a scene that has
	 * left stops polling and receiving touches.
	 */
	@Override
	public void onExit() {
		super.onExit();
		unscheduleUpdate();
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
	}

}
