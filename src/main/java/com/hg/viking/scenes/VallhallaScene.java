/*
 * Builds a level-select screen with a single entry: a tiled sky, bobbing clouds and figures, a
 * menu button that starts level 0 of campaign 0, and clouds that drift across the screen. init
 * builds the static layout and starts per-frame updates. onEnter starts the music, registers touch
 * input and adds the drifting clouds, so layerCloud must already exist when it runs. When
 * Config.KEY_CONTROL is set, a Cursor drives the menu from keys, and update shows or hides it as
 * the hardware keyboard or navigation device is exposed or hidden. onExit undoes the update
 * schedule and the touch registration.
 */
package com.hg.viking.scenes;

import static com.hg.android.CoreGraphics.CGGeometry.CGPointMake;

import android.content.res.Configuration;
import android.graphics.Paint.Align;
import android.hardware.Sensor;
import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.UI.UIAcceleration;
import com.hg.android.UI.UIAccelerometerDelegate;
import com.hg.android.cocos2d.CCAction.CCFiniteTimeAction;
import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionEase.CCEaseSineInOut;
import com.hg.android.cocos2d.CCActionInterval.CCDelayTime;
import com.hg.android.cocos2d.CCActionInterval.CCFadeIn;
import com.hg.android.cocos2d.CCActionInterval.CCFadeOut;
import com.hg.android.cocos2d.CCActionInterval.CCMoveBy;
import com.hg.android.cocos2d.CCActionInterval.CCMoveTo;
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
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.viking.Config;
import com.hg.viking.Globals;
import com.hg.viking.ImagesLoader;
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
 * Acts as its own accelerometer and targeted-touch delegate; the accelerometer callback is empty,
 * so only touches and keys affect it.
 */
public class VallhallaScene extends CCScene implements UIAccelerometerDelegate, CCTargetedTouchDelegate {
	
	/**
	 * White outline colour passed to the episode title label.
	 */
	private static final ccColor3B OUTLINE_COLOR = new ccColor3B(255, 255, 255);
	CCLayer sitemap;
	CCLayer layerEpisode;
	CCLayer layerCampain;
	CCLayer layerCloud;
	CCLayer layerCampainLevel;
	
	String nextKeySelectorBack = "";
	
	CCMenu menuEpisode;
	HashMap<CCMenuItemImage, Integer> levelButtons;
	Cursor cursor;
	/**
	 * Last seen Configuration.hardKeyboardHidden and navigationHidden values; they stay -1 unless
	 * KEY_CONTROL is set, since only that branch reads them.
	 */
	private int lastKeyBoardFlag = -1;
	private int lastNavigationFlag = -1;
	private float clickLocationX;
	private float clickLocationY;
	/**
	 * -100 means no touch is being tracked; ccTouchBegan records a start point only while this
	 * sentinel is present.
	 */
	private int clickLocationID = -100;

	/**
	 * Public way to get this scene; it is built through the engine's node factory, which takes the
	 * class to create.
	 */
	public static CCScene scene() {
		return node(VallhallaScene.class);
	}
	
	public void init(){
		super.init();
		
		// Loaded before createEpisodeScreen, which looks up its sprite frames by name.
		ImagesLoader.loadValhallaBackground();
		
		Globals.isAdScene = false;
		
		createEpisodeScreen();	
		// Makes update run every frame; onExit removes it again with unscheduleUpdate.
		scheduleUpdate();
	}
	
	
	
	public void createEpisodeScreen(){
		// Clears earlier children and stops their actions, so calling this again rebuilds the
		// screen instead of stacking a second copy.
		removeAllChildrenWithCleanup(true);
		
		layerEpisode = new CCLayer();
		layerEpisode.init();
		
		
		layerCloud = new CCLayer();
		layerCloud.init();
		CCSprite bgSky;
		// bgSky is assigned in the body before the step expression reads its width, and each tile
		// overlaps the previous one by 2 units. Example: screen width 800 and tile width 256 give
		// x = 0, 254, 508, 762, so four tiles are placed.
		for(float x = 0; x < Globals.getScreenW(); x += + bgSky.contentSize().width - 2 ){
		bgSky = CCSprite.spriteWithSpriteFrameName("sel_bg_sky.png");	
		bgSky.setAnchorPoint(0.0f, 0.0f);
		bgSky.setPosition(x,0.0f);
		layerEpisode.addChild(bgSky,1);
		}
		
		final CCSprite bgBottomCloud = CCSprite.spriteWithSpriteFrameName("sel_bg_cloud.png");		
		bgBottomCloud.setAnchorPoint(0.0f, 0.0f);
		bgBottomCloud.setPosition(0.0f,-2.0f);
		layerEpisode.addChild(bgBottomCloud,5);
		
		final CCSprite bgBottomCloud2 = CCSprite.spriteWithSpriteFrameName("sel_bg_cloud.png");		
		bgBottomCloud2.setAnchorPoint(1.0f, 0.0f);
	    // Right-anchored and flipped, this mirrors the left cloud so the pair spans both screen
	    // edges.
	    bgBottomCloud2.setPosition(Globals.getScreenW(),-2.0f);
		bgBottomCloud2.setFlipX(true);
		layerEpisode.addChild(bgBottomCloud2,5);		
		
		// Each sprite gets its own pair of action objects. Each pair moves 6 units down over 1.5 s
		// with sine easing, then reverse() moves it back up.
		final CCFiniteTimeAction moveCloud1 = CCEaseSineInOut.actionWithAction(CCEaseSineInOut.class, CCMoveBy.actionWithDuration(CCMoveBy.class, 1.5f, CGPointExtension.ccp(0, -6)));
		final CCFiniteTimeAction moveCloud2 = CCEaseSineInOut.actionWithAction(CCEaseSineInOut.class, CCMoveBy.actionWithDuration(CCMoveBy.class, 1.5f, CGPointExtension.ccp(0,-6)));
		final CCFiniteTimeAction moveMan1 = CCEaseSineInOut.actionWithAction(CCEaseSineInOut.class, CCMoveBy.actionWithDuration(CCMoveBy.class, 1.5f, CGPointExtension.ccp(0, -6)));
		final  CCFiniteTimeAction moveMan2 = CCEaseSineInOut.actionWithAction(CCEaseSineInOut.class, CCMoveBy.actionWithDuration(CCMoveBy.class, 1.5f, CGPointExtension.ccp( 0,-6)));				
				
		bgBottomCloud.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class, CCSequence.actions(moveCloud1,moveCloud1.reverse())));
		// The 0.5 s delay is inside the repeated sequence, so this cloud waits at the start of
		// every cycle: its period is 3.5 s against 3 s for the left one, and the two drift out of
		// phase.
		bgBottomCloud2.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class, CCSequence.actions(CCDelayTime.actionWithDuration(CCDelayTime.class, 0.5f),moveCloud2,moveCloud2.reverse())));		
				
		final CCSprite bgValkyrieLeft = CCSprite.spriteWithSpriteFrameName("sel_fg_valkyrie_lft.png");
		bgValkyrieLeft.setAnchorPoint(0.0f, 0.0f);
		bgValkyrieLeft.setPosition(0,-5f);
		layerEpisode.addChild(bgValkyrieLeft,6);
		
		bgValkyrieLeft.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class, CCSequence.actions(moveMan1,moveMan1.reverse())));
		
		final CCSprite bgOdinRight = CCSprite.spriteWithSpriteFrameName("sel_fg_odin_rt.png");
		bgOdinRight.setAnchorPoint(1.0f, 0.0f);
		bgOdinRight.setPosition(Globals.getScreenW(),-5f);
		layerEpisode.addChild(bgOdinRight,6);
		
		bgOdinRight.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class, CCSequence.actions(CCDelayTime.actionWithDuration(CCDelayTime.class, 0.5f),moveMan2,moveMan2.reverse())));
				
		
	
		// Mirrors the cloud layer horizontally, so the rightward MoveTo targets in
		// startCloudMoving show as leftward drift on screen. Z order 4 puts it above the sky (1)
		// and below the bottom clouds (5).
		layerCloud.setScaleX(-1);
		layerEpisode.addChild(layerCloud,4);
		
		
		final CCSprite bgEpisode01 = CCSprite.spriteWithSpriteFrameName("special_mode_01.png");
		// The selector string must match the name of startEpisode01 below.
		final CCMenuItemImage itemEpisode01 = CCMenuItemImage.itemFromNormalSprite(bgEpisode01, bgEpisode01, this, "startEpisode01");

		
		
		if(Config.SMALL_VERSION){
			itemEpisode01.setScale(0.8f);
		}
		
		Campaign campaign01 = Campaigns.getCampaign(0);
		
		// Shows the campaign's total score; concatenating with an empty string turns it into label
		// text. It is bottom-centred at 9% of the button's height.
		CCLabel highscore= CCLabel.labelWithString("" + campaign01.getAllLevelScores(), Main.getTypeface("Slackey"), 16);
		highscore.setColor(new ccColor3B(184, 82, 14));
		highscore.setAnchorPoint(0.5f, 0);
		highscore.setPosition(itemEpisode01.contentSize().width*0.5f, itemEpisode01.contentSize().height*0.09f);
		itemEpisode01.addChild(highscore);
		
		// Wrapped to 81.16% of the button width, centred, with its top edge at 90% of the button
		// height.
		final CCLabel labelEndless = CCLabel.labelWithString(ResHandler.getString(R.string.T_MENU_VALHALLA_01), bgEpisode01.contentSize().width*0.8116f, Align.CENTER, Main.getTypeface("Slackey"), 16, true, OUTLINE_COLOR);
		labelEndless.setColor(new ccColor3B(184, 82, 14));
		labelEndless.setAnchorPoint(0.5f, 1);
		labelEndless.setPosition(bgEpisode01.contentSize().width/2, bgEpisode01.contentSize().height*0.9f);
		itemEpisode01.addChild(labelEndless,1);
		
		
		menuEpisode = new CCMenu();
		menuEpisode.initWithItems(new CCMenuItem[]{itemEpisode01});
		menuEpisode.alignItemsHorizontally();	
		
		menuEpisode.setAnchorPoint(0.5f, 0);
		// Centred horizontally at 65% of screen height.
		menuEpisode.setPosition(Globals.getScreenW2(), Globals.getScreenH()*0.65f);
		
		layerEpisode.addChild(menuEpisode,1000);

		
		
        this.addChild(layerEpisode,1);
        
        if(Config.KEY_CONTROL){
    		cursor = new Cursor();    		
    		cursor = Cursor.spriteWithSpriteFrameName("cursor.png");
    		cursor.setOffset(0, 0);
    		cursor.setMenu(menuEpisode);
    		this.addChild(cursor, 100);
    		
    		// These starting values are the baseline that update compares against to spot changes.
    		lastKeyBoardFlag = Main.instance.getResources().getConfiguration().hardKeyboardHidden;
    		lastNavigationFlag = Main.instance.getResources().getConfiguration().navigationHidden;
    		
    		int keyboard = Main.instance.getResources().getConfiguration().keyboard;
    		int navigation = Main.instance.getResources().getConfiguration().navigation;
    		
    		// show the cursor only when a usable hardware keyboard or navigation device is exposed
    		if(
    				((navigation != Configuration.NAVIGATION_NONAV && navigation != Configuration.NAVIGATION_UNDEFINED) && lastNavigationFlag == Configuration.NAVIGATIONHIDDEN_NO)
    			|| 	((keyboard != Configuration.KEYBOARD_NOKEYS && keyboard != Configuration.KEYBOARD_UNDEFINED) && lastKeyBoardFlag == Configuration.HARDKEYBOARDHIDDEN_NO)	
    		){
    			cursor.setVisible(true);
    		} else {
    			cursor.setVisible(false);
    		}

        }
	}
	
	/**
	 * Only runs logic under KEY_CONTROL, the same guard that creates cursor, so cursor is non-null
	 * here. A change to NO (device exposed) shows the cursor and touch pad; a change to YES hides
	 * them. The first branch wins if both happen in one frame. Example: sliding a keyboard out
	 * turns hardKeyboardHidden from YES to NO, so the cursor appears. The last-seen values are
	 * stored only when one of the two branches runs, so a change to any other value is compared
	 * again on every frame.
	 */
	public void update(float dt){
		if(Config.KEY_CONTROL){
			int keyboardFlag 		= Main.instance.getResources().getConfiguration().hardKeyboardHidden;
			int navigationFlag 		= Main.instance.getResources().getConfiguration().navigationHidden;
			
			if(!(keyboardFlag == lastKeyBoardFlag && navigationFlag == lastNavigationFlag)){
				if( (keyboardFlag != lastKeyBoardFlag && keyboardFlag == Configuration.HARDKEYBOARDHIDDEN_NO) || (navigationFlag != lastNavigationFlag  && navigationFlag == Configuration.NAVIGATIONHIDDEN_NO) )
				{
					Globals.showTouchPad = true;
					cursor.setVisible(true);
					lastKeyBoardFlag = keyboardFlag;
					lastNavigationFlag = navigationFlag;
				} else 
				if((keyboardFlag != lastKeyBoardFlag && keyboardFlag == Configuration.HARDKEYBOARDHIDDEN_YES) || (navigationFlag != lastNavigationFlag  && navigationFlag == Configuration.NAVIGATIONHIDDEN_YES) ){
					Globals.showTouchPad = false;
					cursor.setVisible(false);
					lastKeyBoardFlag = keyboardFlag;
					lastNavigationFlag = navigationFlag;
				}
			}
		}
	}
	
	/**
	 * Menu callback: starts level 0 of campaign 0.
	 */
	public void startEpisode01(){
		Campaign valhalla = Campaigns.getCampaign(0);
		Globals.startLevel(valhalla.createLevel(0));
	}
	
	public void onEnter() {
		super.onEnter();
		
		// Music starts only after the game has started; the loop key is cleared before
		// campaignloop is played.
		if (Globals.hasGameStarted) {
			Globals.audiobundle.setLoopKey("");
			Globals.audiobundle.playLoop("campaignloop", 1.0f, true);
		}

		// Integer.MIN_VALUE is the most urgent priority in cocos2d's targeted dispatch, so this
		// scene sees touches first. Passing false for swallowing lets the menu still receive them.
		// onExit removes the delegate.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, Integer.MIN_VALUE, false);
		startCloudMoving();

	}
	
	
	public void onEnterTransitionDidFinish() {
		super.onEnterTransitionDidFinish();
		
	}
	
	
	
	
	
	/**
	 * Adds six clouds to layerCloud, each on an endless loop in layer coordinates: move to 1.25
	 * screen widths, fade out over 0.5 s, jump back in 0.1 s, then fade in over 0.5 s. Durations
	 * are 40 to 44 s (50 to 54 s for cloud1_3). The random part is drawn once per cloud, not once
	 * per lap. Each target y is read from position.y right after setPosition, so clouds move only
	 * horizontally.
	 */
	public void startCloudMoving(){
		final CCSprite cloud1 = CCSprite.spriteWithSpriteFrameName("sel_cloud_01.png");
		cloud1.setAnchorPoint(0.5f, 0.5f);
		cloud1.setPosition(Globals.getScreenW()*0.5f, Globals.getScreenH()*0.72f);
		layerCloud.addChild(cloud1,3);
		
		// Example with width 800: cloud1 starts at x 400 and moves to 1000, then restarts from
		// -400. Later laps cover 1400 units in the same duration that the first 600-unit lap took,
		// so they move faster.
		cloud1.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class, 
				CCSequence.actions(
						CCMoveTo.actionWithDuration(CCMoveTo.class, (40 + Globals.rand.nextInt(5)),CGPointExtension.ccp(Globals.getScreenW()*1.25f, cloud1.position.y)),
						CCFadeOut.actionWithDuration(CCFadeOut.class, 0.5f),
						CCMoveTo.actionWithDuration(CCMoveTo.class, 0.1f,CGPointExtension.ccp(-Globals.getScreenW()*0.5f, cloud1.position.y)),
						CCFadeIn.actionWithDuration(CCFadeIn.class, 0.5f)
				)
		));
		final CCSprite cloud1_2 = CCSprite.spriteWithSpriteFrameName("sel_cloud_01.png");
		cloud1_2.setAnchorPoint(0.5f, 0.5f);
		cloud1_2.setPosition(-Globals.getScreenW()*0.2f, Globals.getScreenH()*0.4f);
		layerCloud.addChild(cloud1_2,3);
		
		cloud1_2.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class, 
				CCSequence.actions(
						CCMoveTo.actionWithDuration(CCMoveTo.class, (40 + Globals.rand.nextInt(5)),CGPointExtension.ccp(Globals.getScreenW()*1.25f, cloud1_2.position.y)),
						CCFadeOut.actionWithDuration(CCFadeOut.class, 0.5f),
						CCMoveTo.actionWithDuration(CCMoveTo.class, 0.1f,CGPointExtension.ccp(-Globals.getScreenW()*0.2f, cloud1_2.position.y)),
						CCFadeIn.actionWithDuration(CCFadeIn.class, 0.5f)
				)
		));
		
	
		
		final CCSprite cloud2 = CCSprite.spriteWithSpriteFrameName("sel_cloud_02.png");
		cloud2.setAnchorPoint(0.5f, 0.5f);
		cloud2.setPosition(Globals.getScreenW()*0.2f, Globals.getScreenH()*0.85f);
		layerCloud.addChild(cloud2,2);
		
		cloud2.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class, 
				CCSequence.actions(
						CCMoveTo.actionWithDuration(CCMoveTo.class, (40 + Globals.rand.nextInt(5)),CGPointExtension.ccp(Globals.getScreenW()*1.25f, cloud2.position.y)),
						CCFadeOut.actionWithDuration(CCFadeOut.class, 0.5f),
						CCMoveTo.actionWithDuration(CCMoveTo.class, 0.1f,CGPointExtension.ccp(-Globals.getScreenW()*0.2f, cloud2.position.y)),
						CCFadeIn.actionWithDuration(CCFadeIn.class, 0.5f)
				)
		));
		final CCSprite cloud2_2 = CCSprite.spriteWithSpriteFrameName("sel_cloud_02.png");
		// Right-anchored at x 0, this cloud begins just left of the origin, and it returns there
		// after each lap.
		cloud2_2.setAnchorPoint(1f, 0.5f);
		cloud2_2.setPosition(0, Globals.getScreenH()*0.48f);
		layerCloud.addChild(cloud2_2,2);
		
		cloud2_2.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class, 
					CCSequence.actions(
							CCMoveTo.actionWithDuration(CCMoveTo.class, (40 + Globals.rand.nextInt(5)),CGPointExtension.ccp(Globals.getScreenW()*1.25f, cloud2_2.position.y)),
							CCFadeOut.actionWithDuration(CCFadeOut.class, 0.5f),
							CCMoveTo.actionWithDuration(CCMoveTo.class, 0.1f,CGPointExtension.ccp(0, cloud2_2.position.y)),
							CCFadeIn.actionWithDuration(CCFadeIn.class, 0.5f)
					)
				));
		
		final CCSprite cloud1_3 = CCSprite.spriteWithSpriteFrameName("sel_cloud_01.png");
		cloud1_3.setAnchorPoint(0.5f, 0.5f);
		cloud1_3.setPosition(-Globals.getScreenW()*1.25f, Globals.getScreenH()*0.68f);
		layerCloud.addChild(cloud1_3,3);
		
		cloud1_3.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class, 
				CCSequence.actions(
						CCMoveTo.actionWithDuration(CCMoveTo.class, (50 + Globals.rand.nextInt(5)),CGPointExtension.ccp(Globals.getScreenW()*1.25f, cloud1_3.position.y)),
						CCFadeOut.actionWithDuration(CCFadeOut.class, 0.5f),
						CCMoveTo.actionWithDuration(CCMoveTo.class, 0.1f,CGPointExtension.ccp(-Globals.getScreenW()*1.25f, cloud1_3.position.y)),
						CCFadeIn.actionWithDuration(CCFadeIn.class, 0.5f)
				)
		));
		
		final CCSprite cloud2_3 = CCSprite.spriteWithSpriteFrameName("sel_cloud_02.png");
		cloud2_3.setAnchorPoint(0.5f, 0.5f);
		cloud2_3.setPosition(-Globals.getScreenW()*1.4f, Globals.getScreenH()*0.76f);
		layerCloud.addChild(cloud2_3,2);
		
		cloud2_3.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class, 
				CCSequence.actions(
						CCMoveTo.actionWithDuration(CCMoveTo.class, (40 + Globals.rand.nextInt(5)),CGPointExtension.ccp(Globals.getScreenW()*1.25f, cloud2_3.position.y)),
						CCFadeOut.actionWithDuration(CCFadeOut.class, 0.5f),
						CCMoveTo.actionWithDuration(CCMoveTo.class, 0.1f,CGPointExtension.ccp(-Globals.getScreenW()*1.4f, cloud2_3.position.y)),
						CCFadeIn.actionWithDuration(CCFadeIn.class, 0.5f)
				)
		));
	}
	
	/**
	 * Records the start point and pointer ID of the first touch only, in GL coordinates. Returning
	 * true claims the touch, so moved, ended and cancelled events follow.
	 */
	public boolean ccTouchBegan(UITouch touch) {

		CGPoint location 		= touch.locationInView();
		location				= CCDirector.sharedDirector().convertToGL(location);
		if(clickLocationID == -100){
			clickLocationX   	= location.x;
			clickLocationY 		= location.y;
			clickLocationID     = touch.getPointerID();
		}
		return true;
	}
	public boolean ccKeyDown(KeyEvent key, int keyCode) {

		// Every key returns true, including ones not listed. Cursor actions do nothing when
		// KEY_CONTROL left cursor null.
		switch (key.getKeyCode()) {
		case KeyEvent.KEYCODE_DEL:
		case KeyEvent.KEYCODE_BUTTON_Z:
		case KeyEvent.KEYCODE_BACK:
			onBackKey();
			break;
		case KeyEvent.KEYCODE_DPAD_UP:	
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_RIGHT:	
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_W:	
		case KeyEvent.KEYCODE_A:
		case KeyEvent.KEYCODE_S:
		case KeyEvent.KEYCODE_D:
			if(cursor != null){
				// Arrow keys and WASD both pass their key code to the cursor to move the
				// selection.
				cursor.nextDistanceMenuElement(key.getKeyCode());
			}
			break;
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:	
		case KeyEvent.KEYCODE_SPACE:
			if(cursor != null){
				cursor.klickSelected();
			}
			break;
		}

		return true;
	}
	
	public void ccKeyUp(KeyEvent key, int keyCode) {
		
	};

	/**
	 * The pointer ID is not checked, so any moving pointer is measured against the tracked start
	 * point. Once the distance on either axis passes Config.POINTER_MOVE_DISTANCE, ignoreUpEvent
	 * is set on every CCMenu directly under layerEpisode.
	 */
	public void ccTouchMoved(UITouch touch) {

		final CGPoint location 			= touch.locationInView();
		final CGPoint glLocation		= CCDirector.sharedDirector().convertToGL(location);
		if((Math.abs(glLocation.x - clickLocationX) > Config.POINTER_MOVE_DISTANCE || 	
				Math.abs(glLocation.y - clickLocationY) > Config.POINTER_MOVE_DISTANCE)) {
			for(final CCNode node : layerEpisode.children()) {
				if(node != null && node instanceof CCMenu){
					((CCMenu)node).ignoreUpEvent = true;
				}
			}
		}
		// The per-event horizontal change comes from the dispatcher's previous touch position,
		// converted to GL like the current one. It is scaled by 1.3 and applied only when
		// layerCampainLevel is set.
		CGPoint previous = CGPointMake(CCTouchDispatcher.sharedDispatcher().touchPrevX, CCTouchDispatcher.sharedDispatcher().touchPrevY);
		previous = CCDirector.sharedDirector().convertToGL(previous);
		final CGPoint diff = CGPointExtension.ccpSub(glLocation, previous);

		if( layerCampainLevel != null ) {
			layerCampainLevel.setPosition( CGPointExtension.ccpAdd(layerCampainLevel.position, CGPointExtension.ccp(diff.x*1.3f, 0)) );
		}
	}

	public void ccTouchEnded(UITouch touch) {
		// Any ending pointer clears the tracked touch, whatever its ID.
		clickLocationID = -100;
	}
	
	public void ccTouchCancelled(UITouch touch) {
		clickLocationID = -100;
	}
	
	public void accelerometer(Sensor accelerometer, UIAcceleration acceleration) {}

	
	public void onBackKey(){
		// Back, Delete and gamepad Z all return to the campaign scene through the menu transition.
		CCDirector.sharedDirector().replaceScene(MenuTransition.transition(CampaignScene.scene()));	
	}
	

	
	public void onExit() {
		super.onExit();
		// Undoes scheduleUpdate from init and the touch registration from onEnter, so no callbacks
		// reach this scene after it leaves.
		unscheduleUpdate();
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);

	}
	
}
