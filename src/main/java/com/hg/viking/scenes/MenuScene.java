/*
 * Builds the main menu scene: a paper panel on the right holds the logo and a vertical list of
 * label buttons, and a bobbing, animated ship on the left sits over tiled sky. Each button names a
 * method of this scene to run. These methods start the campaign or help screen, or open the
 * purchase flow, the more-games page or the Facebook page. When key control is enabled in Config,
 * a cursor sprite walks the menus through ccKeyDown, and update polls the device configuration
 * each frame to show or hide it as a keyboard or navigation device appears or disappears. init
 * creates the cloud layer, and onEnter fills it and attaches it, so init must run first; onExit
 * stops the per-frame update.
 */
package com.hg.viking.scenes;

import static android.content.res.Configuration.HARDKEYBOARDHIDDEN_NO;
import static android.content.res.Configuration.HARDKEYBOARDHIDDEN_YES;
import static android.content.res.Configuration.KEYBOARD_NOKEYS;
import static android.content.res.Configuration.KEYBOARD_UNDEFINED;
import static android.content.res.Configuration.NAVIGATIONHIDDEN_NO;
import static android.content.res.Configuration.NAVIGATIONHIDDEN_YES;
import static android.content.res.Configuration.NAVIGATION_NONAV;
import static android.content.res.Configuration.NAVIGATION_UNDEFINED;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.hg.android.Configuration;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLabelAtlas;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCMenuItem;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.android.mg.MoreGames;
import com.hg.viking.Config;
import com.hg.viking.Globals;
import com.hg.viking.ImagesLoader;
import com.hg.viking.InAppBilling;
import com.hg.viking.Main;
import com.hg.viking.R;
import com.hg.viking.extra.CCLabel;
import com.hg.viking.extra.CCMenu;
import com.hg.viking.extra.CCMenuItemImage;
import com.hg.viking.extra.CCMenuItemLabel;
import com.hg.viking.extra.Cursor;
import com.hg.viking.hapticlayer.HapticLayer;
import com.hg.viking.sprites.SpriteUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Main Menu scene.
 */
public class MenuScene extends CCScene implements CCTouchDelegateProtocol.CCTargetedTouchDelegate {
	
	/** Start Game button */
	CCMenuItemLabel startGame;
	
	/** Help button */
	CCMenuItemLabel startHelp;
	
	/** More Games button */
	CCMenuItemLabel showMoreGames;

	/** Purchase game button (i.e. "Remove ads") */
	CCMenuItemLabel purchaseGame;
	
	/** Main menu */
	CCMenu startMenu;
		
	/** Menu sprites */
	CCSprite menuPaper, menuLogo, menuShip, menuWater, menuSail, menuVikings;
	
	/**
	 * Key-control cursor; null unless Config.KEY_CONTROL is set, which is why every key handler
	 * checks it before use.
	 */
	Cursor cursor;
	/**
	 * Row holding only the Facebook item; null when the facebook feature is absent, and the key
	 * handlers compare it with the cursor's menu to tell which menu has focus.
	 */
	CCMenu buttonMenu;

	/** Facebook button */
	CCMenuItemImage faceBookItem;
	
	/** The cloud layer. */
	CCLayer layerCloud;
	
	/** Button label atlases */
	CCLabelAtlas startGameAtlas, continueGameAtlas, purchaseGameAtlas;	
	
	/** Create the scene. */
	public static CCScene scene() {
		return node(MenuScene.class);
	}
	
	@Override
    public void init() {
    	super.init();

    	Globals.isAdScene = false;
    	// Called only for its side effect of obtaining the shared haptic layer; the returned
    	// instance is discarded.
    	HapticLayer.sharedInstance();  	
    	
    	/* Setup menu paper */
    	menuPaper = CCSprite.spriteWithSpriteFrameName("menu_paper.png");
    	// Bottom-centre anchor at three quarters of the screen width. The scale makes the paper
    	// exactly fill the screen height: a 640-high paper on a 480-high screen gets 0.75.
    	// Children are then placed in the paper's unscaled coordinates and shrink with it.
    	menuPaper.setAnchorPoint(0.5f, 0.0f);
    	menuPaper.setPosition(Globals.getScreenW() * 0.75f, 0);
    	menuPaper.setScale(Globals.getScreenH() / menuPaper.contentSize().height);
    	addChild(menuPaper, 15);
		
		/* Game Logo */
		menuLogo = CCSprite.spriteWithSpriteFrameName("menu_logo.png");
		menuLogo.setAnchorPoint(0.5f, 1);
		// Top-centre anchor at 98% of the paper height keeps the logo just under the paper's top
		// edge.
		menuLogo.setPosition(menuPaper.contentSize().width / 2, menuPaper.contentSize().height * 0.98f);
		menuPaper.addChild(menuLogo, 6);
		
		if (Config.SMALL_VERSION) {
			menuLogo.setScale(0.9f);
		}
		
		/* Setup menu ship */
		menuShip = CCSprite.spriteWithSpriteFrameName("menu_ship.png");
		menuShip.setAnchorPoint(0.5f, 0.0f);
		// Bottom-centre at a quarter of the screen width; z 10 keeps the ship under the paper (15)
		// and above the clouds (4) and sky (1).
		menuShip.setPosition(Globals.getScreenW() * 0.25f, 0.0f);
		addChild(menuShip, 10);
		
		// Created here but left empty and detached; onEnter fills it with clouds and adds it to
		// the scene.
		layerCloud = new CCLayer();
		layerCloud.init();
		
		/* Setup sky background tiles */ 
		CCSprite bgSky;
		// The step is read after the body has assigned bgSky, so the first tile sits at x =
		// 0. Each next tile starts 2 pixels before the previous one ends, e.g. a 256-wide tile
		// gives 0, 254, 508 and so on, until x reaches the screen width.
		for (float x = 0; x < Globals.getScreenW(); x += bgSky.contentSize().width - 2) {
			bgSky = CCSprite.spriteWithSpriteFrameName("sel_bg_sky.png");
			bgSky.setAnchorPoint(0.0f, 0.0f);
			bgSky.setPosition(x, 0);
			// z 1 puts the sky behind every other child of the scene.
			addChild(bgSky, 1);
		}
		
		// A 6-pixel downward move eased over 1.5 s; the same action is reused with its reverse
		// below.
		CCAction.CCFiniteTimeAction action = CCActionEase.CCEaseSineInOut.actionWithAction(CCActionEase.CCEaseSineInOut.class,
				CCActionInterval.CCMoveBy.actionWithDuration(CCActionInterval.CCMoveBy.class, 1.5f, CGPointExtension.ccp(0, -6)));
		// Down then back up, repeated forever, makes the ship bob 6 pixels over a 3-second cycle.
		menuShip.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
				CCActionInterval.CCSequence.actions(action, action.reverse())));
			
		/* Create sprite animations */
		CCAnimation animWater = SpriteUtil.makeAnimationSequence("menu_wave_%02d.png", 6, 0.1f);
		// The frame order 0,1,2,1 swings the sail back and forth instead of jumping from frame 2
		// back to 0.
		CCAnimation animSail = SpriteUtil.makeAnimationSequence("menu_sail_%02d.png", new int[]{0,1,2,1}, 0.2f);
		CCAnimation animVikings = SpriteUtil.makeAnimationSequence("menu_vikings_%02d.png", 6, 0.1f);
		
		// The water is a scene child at z 11, one above the ship and at the same x, so the waves
		// cover the ship's hull bottom.
		menuWater = SpriteUtil.spawnAnimationAt(animWater, this, 11, 0.25f * Globals.getScreenW(), 0, true);
		menuWater.setAnchorPoint(0.5f, 0.0f);
		// Sail and vikings are children of the ship and centred on its bottom edge in ship
		// coordinates. z -1 draws the sail behind the hull and z 1 draws the crew in front, and
		// both bob with the ship.
		menuSail = SpriteUtil.spawnAnimationAt(animSail, menuShip, -1, menuShip.contentSize().width / 2, 0, true);
		menuSail.setAnchorPoint(0.5f, 0.0f);
		menuVikings = SpriteUtil.spawnAnimationAt(animVikings, menuShip, 1, menuShip.contentSize().width / 2, 0, true);
		menuVikings.setAnchorPoint(0.5f, 0.0f);

		// Collected in a list because two buttons are optional; the list order becomes the
		// top-to-bottom order once the menu aligns its items vertically.
		List<CCMenuItem> menuItems = new ArrayList<CCMenuItem>();

		/* Setup main menu (and check purchase state of Remove Ads) */
		CCLabel startGameLabel = CCLabel.labelWithString(ResHandler.getString(R.string.T_MENU_PLAY), Main.getTypeface("Slackey"), 32);
		startGameLabel.setColor(new CCTypes.ccColor3B(134, 88, 53));
		startGameLabel.setAnchorPoint(0.5f, 0.5f);
		startGameLabel.setPosition(menuPaper.contentSize().width / 2, menuPaper.contentSize().height / 2);
		// The third argument names the method of this scene that the item calls when pressed.
		startGame = CCMenuItemLabel.itemWithLabel(startGameLabel, this, "startVikings");
		menuItems.add(startGame);
				
		CCLabel helpLabel = CCLabel.labelWithString(ResHandler.getString(R.string.T_GAME_HELP), Main.getTypeface("Slackey"), 32);
		helpLabel.setColor(new CCTypes.ccColor3B(134, 88, 53));
		helpLabel.setAnchorPoint(0.5f, 0.5f);
		helpLabel.setPosition(menuPaper.contentSize().width / 2, menuPaper.contentSize().height / 2);
		startHelp = CCMenuItemLabel.itemWithLabel(helpLabel, this, "startHelpscreen"); 
		menuItems.add(startHelp);
			
		// Width fit: a 300-wide paper gives a 255 target, so a 340-wide item is scaled to 0.75.
		// Narrower items keep scale 1 because the scale is applied only below 1.
		if (MoreGames.hasMoreGamesButton()) {
			CCLabel moregamesButton = CCLabel.labelWithString(ResHandler.getString(R.string.T_MORE_GAMES), Main.getTypeface("Slackey"), 28);
			moregamesButton.setColor(new CCTypes.ccColor3B(134, 88, 53));
			moregamesButton.setAnchorPoint(0.5f, 0.5f);
			moregamesButton.setPosition(menuPaper.contentSize().width / 2, menuPaper.contentSize().height / 2);
			showMoreGames = CCMenuItemLabel.itemWithLabel(moregamesButton, this, "showMoreGames");
			menuItems.add(showMoreGames);
			
			// Check if the button width is smaller than the paper. If not - scale it down
			float scaledWidth = menuPaper.contentSize().width * 0.85f;
			float currentWidth = showMoreGames.contentSize().width;
			float scale = scaledWidth / currentWidth;
			if( scale < 1.0f) {
				showMoreGames.setScale(scale);
			}
		}

		// Shown only when ad banners exist and billing is supported; otherwise purchaseGame stays
		// null.
		if (Globals.hasAdBanner() && InAppBilling.isBillingSupported()) {
			CCLabel purchaseGameLabel = CCLabel.labelWithString(ResHandler.getString(R.string.T_MENU_PURCHASE), Main.getTypeface("Slackey"), 28);
			purchaseGameLabel.setColor(new CCTypes.ccColor3B(134, 88, 53));
			purchaseGameLabel.setAnchorPoint(0.5f, 0.5f);
			purchaseGameLabel.setPosition(menuPaper.contentSize().width / 2, menuPaper.contentSize().height / 2);
			purchaseGame = CCMenuItemLabel.itemWithLabel(purchaseGameLabel, this, "purchaseRemoveAds");
			menuItems.add(purchaseGame);
		}
		
		startMenu = CCMenu.menuWithItems(menuItems.toArray(new CCMenuItem[menuItems.size()]));											
		
		if (Configuration.getFeature("facebook") != null) {
			CCSprite faceBook = CCSprite.spriteWithSpriteFrameName("icon_fb.png");
			faceBookItem = CCMenuItemImage.itemFromNormalSprite(faceBook, faceBook, this, "onFacebook");
		}

		// Uses the same feature check as the block above, so faceBookItem is always set when this
		// menu is built.
		if (Configuration.getFeature("facebook") != null) {
			buttonMenu = CCMenu.menuWithItems(faceBookItem);
		}
		
		startMenu.alignItemsVertically();
		// The centre of the aligned column sits at 40% of the paper height, below the logo.
		startMenu.setPosition(menuPaper.contentSize().width / 2, menuPaper.contentSize().height * 0.4f);
		menuPaper.addChild(startMenu, 10);
		
		if( buttonMenu != null ) {
			// The Facebook row sits near the paper bottom, at 10% of its height.
			buttonMenu.setPosition(menuPaper.contentSize().width / 2, menuPaper.contentSize().height * 0.1f);
			menuPaper.addChild(buttonMenu, 10);
		}
		
		//create key cursor
		if( Config.KEY_CONTROL ) {
			cursor = new Cursor();
			cursor = Cursor.spriteWithSpriteFrameName("cursor.png");
			cursor.setOffset(Globals.getScreenW2(), 0.0f);
			// The cursor starts on the first entry of the main menu.
			cursor.setMenu(startMenu);
			cursor.selectMenuElement(0);
			addChild(cursor, 100);
			// Records the current hidden flags so update reacts only to later changes.
			lastKeyBoardFlag = Main.instance.getResources().getConfiguration().hardKeyboardHidden;
			lastNavigationFlag = Main.instance.getResources().getConfiguration().navigationHidden;
			
			int keyboardType = Main.instance.getResources().getConfiguration().keyboard;
			int navigationType = Main.instance.getResources().getConfiguration().navigation;
			
			// Show the cursor if a real navigation device or keyboard exists and is not hidden
			if( navigationType!=NAVIGATION_NONAV && navigationType!=NAVIGATION_UNDEFINED
					&& lastNavigationFlag==NAVIGATIONHIDDEN_NO) {
				cursor.setVisible(true);
			}
			else if( keyboardType!=KEYBOARD_NOKEYS && keyboardType!=KEYBOARD_UNDEFINED
					&& lastKeyBoardFlag==HARDKEYBOARDHIDDEN_NO ) {
				cursor.setVisible(true);
			}
			else {
				cursor.setVisible(false);
			}

		}
				
		// Enables update every frame; onExit undoes this.
		scheduleUpdate();		
	}

	/**
	 * Replaces the scene with a fresh instance, so the whole layout is recomputed from the current
	 * screen size.
	 */
	public void onViewChanged() {
		CCDirector.sharedDirector().replaceScene(MenuScene.scene());
	}
	
	/**
	 * Last seen hidden flags; init overwrites both when key control is on, and update compares
	 * against them.
	 */
	private int lastKeyBoardFlag = -1;
	private int lastNavigationFlag = -1;
	public void update (float delta) {
		if( Config.KEY_CONTROL ) {
			int keyboard = Main.instance.getResources().getConfiguration().hardKeyboardHidden;
			int navigation = Main.instance.getResources().getConfiguration().navigationHidden;

			// A change that makes a device visible takes priority. For example, sliding a keyboard
			// out (HIDDEN_NO) shows the cursor and sets showTouchPad, even if navigation changed
			// to hidden in the same frame. A change to any other value matches neither branch and
			// leaves the stored flags untouched, so it is re-tested each frame.
			if( !(keyboard==lastKeyBoardFlag && navigation==lastNavigationFlag) ) {
				if((keyboard!=lastKeyBoardFlag && keyboard==HARDKEYBOARDHIDDEN_NO)
					|| (navigation!=lastNavigationFlag && navigation==NAVIGATIONHIDDEN_NO)) {
					Globals.showTouchPad = true;
					cursor.setVisible(true);
					// Both flags are stored together, so a simultaneous change of the other flag
					// is absorbed in the same step.
					lastKeyBoardFlag = keyboard;
					lastNavigationFlag = navigation;
				} else  if((keyboard!=lastKeyBoardFlag && keyboard==HARDKEYBOARDHIDDEN_YES)
					|| (navigation!=lastNavigationFlag && navigation==NAVIGATIONHIDDEN_YES)) {
					Globals.showTouchPad = false;
					cursor.setVisible(false);
					lastKeyBoardFlag = keyboard;
					lastNavigationFlag = navigation;
				}
			}
		}
	}
	
	
	public void startVikings() {
		// The campaign scene is wrapped in MenuTransition rather than shown directly.
		CCDirector.sharedDirector().replaceScene(MenuTransition.transition(CampaignScene.scene()));
	}
	
	public void startHelpscreen() {
		// The loader is shown and hidden on the same call path: it is visible while the help
		// images load and the help scene is created, and hidden right after the replace request.
		Main.instance.setIngameLoaderVisibility(true);
		ImagesLoader.loadHelpscreenImages();
		
		CCDirector.sharedDirector().replaceScene(new HelpScene());
		
		Main.instance.setIngameLoaderVisibility(false);
	}
	
	/**
	 * Request purchase of RemoveAds. The button is removed when the purchase goes through.
	 */
	public void purchaseRemoveAds() {
		// The null second argument is passed as is. The runnable removes the item from its parent
		// menu with cleanup; purchaseGame is non-null here because this method is only reachable
		// through that button.
		InAppBilling.sharedInstance().requestPurchase("remove_ads", null, new Runnable() {
			@Override
			public void run() {
				// Remove the button itself because we don't want it to be clickable again
				purchaseGame.parent().removeChild(purchaseGame, true);
			}
		});
	}

	/**
	 * Display the more games page.
	 */
	public void showMoreGames() {
		// Opens the more-games display from the main activity with a null second argument.
		MoreGames.displayMoreGames(Main.instance, null);
	}
	

	
	/** Start clouds and add the cloud layer. */
	@Override
	public void onEnter() {
		super.onEnter();
		
		// Start cloud emitter
		startCloudMoving();
		// Mirrors the layer horizontally, so on screen the clouds travel opposite to their
		// layer-space moves toward +1.25 screen widths.
		layerCloud.setScaleX(-1);
		// z 4 places the clouds above the sky tiles and below the ship and water.
		addChild(layerCloud,4);
	}
	
	@Override
	public void onEnterTransitionDidFinish() {
		super.onEnterTransitionDidFinish();
		// Starts the menu loop only when no loop is playing, so music continuing from another
		// scene is not restarted.
		if (Globals.audiobundle.getCurrentLoop() == null){
			Globals.audiobundle.playLoop("viking_menu");
		}
	}

	/** Create the clouds */
	public void startCloudMoving() {
		// Six clouds each run a loop. A cloud moves to 1.25 screen widths at its own height, fades
		// out in 0.5 s, jumps back to its start x in 0.1 s and fades in again. nextInt(5) adds 0
		// to 4 seconds to the base duration once per cloud, and the loop keeps that duration.
		// Off-screen starts, such as -1.4 widths, stagger the clouds' first appearance.
		CCSprite cloud1;
		CCSprite cloud1_2;
		CCSprite cloud2;
		CCSprite cloud2_2;
		CCSprite cloud1_3;
		CCSprite cloud2_3;
		CCAction.CCFiniteTimeAction actionMove;
		CCAction.CCFiniteTimeAction actionFadeOut;

		CCAction actionRepeatForever;

		cloud1 = CCSprite.spriteWithSpriteFrameName("sel_cloud_01.png");
		// cloud_01 sprites use z 3 and cloud_02 sprites z 2, so the first kind is drawn over the
		// second.
		cloud1.setAnchorPoint(0.5f,  0.5f);
		cloud1.setPosition(Globals.getScreenW() * 0.5f, Globals.getScreenH() * 0.72f);
		layerCloud.addChild(cloud1,3);

		// The locals are reassigned before each runAction, so every cloud gets its own action
		// objects.
		actionMove = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 40+Globals.rand.nextInt(5),CGPointExtension.ccp(Globals.getScreenW() * 1.25f,cloud1.position.y));
		actionFadeOut = CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.5f);
		actionRepeatForever = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, CCActionInterval.CCSequence.actions(
				actionMove,
				actionFadeOut,
				CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 0.10f,CGPointExtension.ccp(-Globals.getScreenW()* 0.5f,cloud1.position.y)),
				CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.5f)
		));

		cloud1.runAction(actionRepeatForever);

		cloud1_2 = CCSprite.spriteWithSpriteFrameName("sel_cloud_01.png");
		cloud1_2.setAnchorPoint(0.5f,  0.5f);
		cloud1_2.setPosition(-Globals.getScreenW() * 0.2f, Globals.getScreenH() * 0.4f);
		layerCloud.addChild(cloud1_2,3);

		actionMove = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 40+Globals.rand.nextInt(5),CGPointExtension.ccp(Globals.getScreenW() * 1.25f,cloud1_2.position.y));
		actionFadeOut = CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.5f);
		actionRepeatForever = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, CCActionInterval.CCSequence.actions(
				actionMove,
				actionFadeOut,
				CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 0.10f,CGPointExtension.ccp(-Globals.getScreenW()* 0.2f,cloud1_2.position.y)),
				CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.5f)
		));

		cloud1_2.runAction(actionRepeatForever);

		cloud2 = CCSprite.spriteWithSpriteFrameName("sel_cloud_02.png");
		cloud2.setAnchorPoint(0.5f,  0.5f);
		cloud2.setPosition(Globals.getScreenW() * 0.2f, Globals.getScreenH() * 0.85f);
		layerCloud.addChild(cloud2,2);

		actionMove = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 40+Globals.rand.nextInt(5),CGPointExtension.ccp(Globals.getScreenW() * 1.25f,cloud2.position.y));
		actionFadeOut = CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.5f);
		actionRepeatForever = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, CCActionInterval.CCSequence.actions(
				actionMove,
				actionFadeOut,
				CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 0.10f,CGPointExtension.ccp(-Globals.getScreenW()* 0.2f,cloud2.position.y)),
				CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.5f)
		));

		cloud2.runAction(actionRepeatForever);

		cloud2_2 = CCSprite.spriteWithSpriteFrameName("sel_cloud_02.png");
		// The right-edge anchor at x 0 starts this cloud just outside the left edge, and its loop
		// jumps back to that same x.
		cloud2_2.setAnchorPoint(1f,  0.5f);
		cloud2_2.setPosition(0, Globals.getScreenH() * 0.48f);
		layerCloud.addChild(cloud2_2,2);

		actionMove = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 40+Globals.rand.nextInt(5),CGPointExtension.ccp(Globals.getScreenW() * 1.25f,cloud2_2.position.y));
		actionFadeOut = CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.5f);
		actionRepeatForever = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, CCActionInterval.CCSequence.actions(
				actionMove,
				actionFadeOut,
				CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 0.10f,CGPointExtension.ccp(0,cloud2_2.position.y)),
				CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.5f)
		));

		cloud2_2.runAction(actionRepeatForever);

		cloud1_3 = CCSprite.spriteWithSpriteFrameName("sel_cloud_01.png");
		cloud1_3.setAnchorPoint(0.5f,  0.5f);
		cloud1_3.setPosition(-Globals.getScreenW() * 1.25f, Globals.getScreenH() * 0.68f);
		layerCloud.addChild(cloud1_3,3);

		// A 50-second base makes this cloud slower than the others, which use 40.
		actionMove = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 50+Globals.rand.nextInt(5),CGPointExtension.ccp(Globals.getScreenW() * 1.25f,cloud1_3.position.y));
		actionFadeOut = CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.5f);
		actionRepeatForever = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, CCActionInterval.CCSequence.actions(
				actionMove,
				actionFadeOut,
				CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 0.10f,CGPointExtension.ccp(-Globals.getScreenW()* 1.25f,cloud1_3.position.y)),
				CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.5f)
		));

		cloud1_3.runAction(actionRepeatForever);


		cloud2_3 = CCSprite.spriteWithSpriteFrameName("sel_cloud_02.png");
		cloud2_3.setAnchorPoint(0.5f,  0.5f);
		cloud2_3.setPosition(-Globals.getScreenW() * 1.4f, Globals.getScreenH() * 0.76f);
		layerCloud.addChild(cloud2_3,2);

		actionMove = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 40+Globals.rand.nextInt(5),CGPointExtension.ccp(Globals.getScreenW() * 1.25f,cloud2_3.position.y));
		actionFadeOut = CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.5f);
		actionRepeatForever = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, CCActionInterval.CCSequence.actions(
				actionMove,
				actionFadeOut,
				CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 0.10f,CGPointExtension.ccp(-Globals.getScreenW()* 1.4f,cloud2_3.position.y)),
				CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.5f)
		));

		cloud2_3.runAction(actionRepeatForever);

	}
	
	public void onFacebook(Object aTarget) {
		// Opens the page in an external viewer activity.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/example-page"));
		// A new task is needed because the activity is started from the context returned by
		// ResHandler. No-history keeps the page out of the back stack once the user leaves it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
		ResHandler.getContext().startActivity(intent);
	}
	
	public void ccTouchMoved(UITouch event) {}
	public void ccTouchEnded(UITouch event) {}
	public void ccTouchCancelled( UITouch event ) {}
	/**
	 * Claims each touch that begins; the moved, ended and cancelled handlers above do nothing.
	 */
	public boolean ccTouchBegan(UITouch event) { return true; }
	public void ccKeyUp( KeyEvent event , int keyCode) {
	}
	public boolean ccKeyDown(KeyEvent event, int keyCode) {
		// Acts only on key-down events, and WASD mirrors the D-pad. The method returns true for
		// every key, so all keys are consumed, including unhandled ones.
		if( event.getAction()==KeyEvent.ACTION_DOWN ) {
			switch(event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_S:
				if( cursor!=null ) {
					// Stays on the same entry when already at the bottom; then move to the button menu
					int current = cursor.curMenuEntryID;
					int next = cursor.nextDistanceMenuElement(event.getKeyCode());
					if( (current==next) ) {
						if( buttonMenu!=null ) {
							cursor.setMenu(buttonMenu);
						}
					}
				}
				break;
			// Moving up from the button row goes back to the last entry of the main menu.
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_W:
				if( cursor!=null ) {
					if( buttonMenu==cursor.getMenu() ) {
						cursor.setMenu(startMenu);
						cursor.selectLastMenuElement();
					} else {
						cursor.nextDistanceMenuElement(event.getKeyCode());
					}
				}
				break;
			// Left and right only move within the horizontal button row.
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_A:
				if( cursor!=null && buttonMenu==cursor.getMenu() ) {
					cursor.prevMenuElement();
				}
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_D:
				if( cursor!=null && buttonMenu==cursor.getMenu() ) {
					cursor.nextMenuElement();
				}
				break;
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_DEL:
			case KeyEvent.KEYCODE_BUTTON_Z:
				((Activity)CCDirector.sharedDirector().openGLView().app).finish();
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_SPACE:
				if( cursor!=null ) {
					// Presses whichever item the cursor has selected, in either the main menu or
					// the button row.
					cursor.klickSelected();
				}
				break;
			}
		}
		return true;
	}

	
	@Override
	public void onExit() {
		super.onExit();
		// Stops the per-frame update and drops this scene from the touch dispatcher, so neither
		// update nor the touch callbacks run after the scene leaves.
		unscheduleUpdate();
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);		
	}
}
