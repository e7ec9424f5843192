/*
 * Builds the level-selection screen for one campaign: an animated background layer, a horizontally
 * scrolling layer of level buttons, a row of page indicator dots and, when levels can still be
 * bought, a purchase menu. Buttons are grouped into rows of five, two rows per page, with each
 * page one screen width to the right of the previous one. Touch drags move the level layer
 * directly, release decides the page by swipe distance, and update eases the layer toward
 * curSiteSelected whenever no drag is active. Key input moves a cursor between rows through
 * curMenuID, which also drives curSiteSelected. A purchase callback only sets
 * needRefreshCampaignLevelsLayer, and the next update rebuilds the buttons.
 */
package com.hg.viking.scenes;

import android.content.res.Configuration;
import android.util.Log;
import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCAction.CCFiniteTimeAction;
import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionEase.CCEaseSineInOut;
import com.hg.android.cocos2d.CCActionInstant.CCCallFunc;
import com.hg.android.cocos2d.CCActionInterval.CCDelayTime;
import com.hg.android.cocos2d.CCActionInterval.CCMoveBy;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCAtlasNode;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLabelAtlas;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCMacros;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.android.cocos2d.support.UITouch;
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
import com.hg.viking.game.Campaign;
import com.hg.viking.game.LevelConfiguration;
import com.hg.viking.sprites.CCSprite;

import java.util.HashMap;

public class LevelScene extends CCScene implements CCTargetedTouchDelegate {
	public static final int LINES_PER_PAGE = 2;
	public static final int	LEVELS_PER_LINE = 5;
	/**
	 * Ten levels per page; a zero-based level id L is on page L/10 + 1, row L/5, column L%5.
	 */
	public static final int LEVELS_PER_PAGE = LEVELS_PER_LINE * LINES_PER_PAGE;
	
	/**
	 * One-based page index that update scrolls toward; allSites is the page count computed by
	 * createCampaignLevelsLayer.
	 */
	int										curSiteSelected = 1;
	int										allSites = 1;
	/**
	 * Set by the purchase callback and consumed by update, which rebuilds the buttons and clears
	 * it.
	 */
	boolean									needRefreshCampaignLevelsLayer = false;
	
	CCLayer									layerCampain;
	CCLayer									layerCampainLevel;
	CGPoint 								startScrolling;
	/**
	 * One menu per row; row r is on page r/2 and is the top row when r is even, the bottom row
	 * when odd.
	 */
	CCMenu[]								menus;
	CCLayer									sitemap;
	boolean									isMoving;
	Campaign								campaign;
	/**
	 * Maps each button to its zero-based level id so loadLevel can resolve the clicked item.
	 */
	HashMap<CCMenuItemImage, Integer> 		levelButtons;
	Cursor									cursor;
	CCMenu									unlockMenu;
	/**
	 * Blocks further level starts and drag scrolling once a level start has begun.
	 */
	boolean									isLoadingLevel;
	int										helpscreenCount;
	
	
	/**
	 * Back-key callback target and selector name read by onBackKey; an empty selector means the
	 * default back action.
	 */
	Object nextKeyObjectDPAD = null;
	String nextKeySelectorDPAD = "";
	Object nextKeyObjectBack = null;
	String nextKeySelectorBack = "";
	
	/**
	 * Last seen keyboard and navigation hidden flags, compared each update to detect changes.
	 */
	private int lastKeyBoardFlag = -1;
	private int lastNavigationFlag = -1;
	
	private float clickLocationX;
	private float clickLocationY;
	/**
	 * -100 means no touch is tracked; only the first pointer that goes down is tracked for clicks
	 * and scrolling.
	 */
	private int clickLocationID = -100;
	
	/**
	 * Row index the cursor is on, used to move between rows and pages with keys.
	 */
	int curMenuID;
	
	
	public LevelScene(Campaign campaign) {
		this(campaign,0);
	}
	
	public LevelScene(Campaign campaign, int selectedLevel) {
		super();
		this.campaign = campaign;
		// Must be set before init, which positions the layer and draws the dots from it; for
		// example selectedLevel 13 gives 13/10 + 1 = page 2.
		this.curSiteSelected = selectedLevel/LEVELS_PER_PAGE + 1;
		
		this.init();
		
		
		if (Config.KEY_CONTROL) {
			this.cursor = new Cursor();
			
			this.cursor = Cursor.spriteWithSpriteFrameName("cursor.png");
			this.cursor.setOffset(0, 0);
			// Needs the menus built by init; selectedLevel 13 selects row 13/5 = 2 (top row of
			// page 2) and column 13%5 = 3.
			this.cursor.setMenu(this.menus[selectedLevel/LEVELS_PER_LINE]);
			this.cursor.selectMenuElement(selectedLevel % LEVELS_PER_LINE);	
			
			this.curMenuID = selectedLevel/LEVELS_PER_LINE;
			
			// Baseline flags so update only reacts to later keyboard or navigation changes.
			this.lastKeyBoardFlag = Main.instance.getResources().getConfiguration().hardKeyboardHidden;
			this.lastNavigationFlag = Main.instance.getResources().getConfiguration().navigationHidden;
			
			int keyb =  Main.instance.getResources().getConfiguration().keyboard;
			int navi =  Main.instance.getResources().getConfiguration().navigation;
			
			// the cursor is only shown when a usable navigation device or hardware keyboard is available
			if ((navi != Configuration.NAVIGATION_NONAV && navi != Configuration.NAVIGATION_UNDEFINED) && this.lastNavigationFlag == Configuration.NAVIGATIONHIDDEN_NO || 
					(keyb != Configuration.KEYBOARD_NOKEYS && keyb != Configuration.KEYBOARD_UNDEFINED) && this.lastKeyBoardFlag == Configuration.HARDKEYBOARDHIDDEN_NO ) { 
				this.cursor.setVisible(true);
			}else {
				this.cursor.setVisible(false);
			}		
			// Added to the level layer so the cursor scrolls together with the buttons.
			this.layerCampainLevel.addChild(this.cursor, 1000);
		}
		
	}
	
	@Override
	public void init(){
		super.init();
		
		Globals.isAdScene = false;
		
		isLoadingLevel = false;
		isMoving = false;
		nextKeyObjectDPAD = null;
		nextKeySelectorDPAD = "";
		nextKeyObjectBack = null;
		nextKeySelectorBack = "";
		layerCampain = new CCLayer();
		layerCampain.init();
		
		// Unlocking happens before the buttons are built so a recorded purchase shows every level
		// as open.
		if (InAppBilling.isBillingSupported() && InAppBilling.isItemPurchased("unlock_all_levels")) {
			this.campaign.unlockAllLevels();
		}

		
		// create background images
		CCSprite bgShip = CCSprite.spriteWithSpriteFrameName("sel_bg_ship.png");
		bgShip.setAnchorPoint(0.0f,0.0f);
		bgShip.setPosition(0.0f, -2.0f);
		layerCampain.addChild(bgShip, 10);
		
		// Each sprite runs its own action instance; each moves 6 points down over 1.5 seconds with
		// sine easing.
		CCFiniteTimeAction swayingBoot = CCEaseSineInOut.actionWithAction(CCEaseSineInOut.class,CCMoveBy.actionWithDuration(CCMoveBy.class,1.5f, CGPointExtension.ccp(0,-6)));
		CCFiniteTimeAction swayingMan1 = CCEaseSineInOut.actionWithAction(CCEaseSineInOut.class,CCMoveBy.actionWithDuration(CCMoveBy.class,1.5f, CGPointExtension.ccp(0,-6)));
		CCFiniteTimeAction swayingMan2 = CCEaseSineInOut.actionWithAction(CCEaseSineInOut.class,CCMoveBy.actionWithDuration(CCMoveBy.class,1.5f, CGPointExtension.ccp(0,-6)));
		
			
		// Ship cycle is down, back up, then a 0.5 s pause; the vikings pause first, so they move
		// out of phase with the ship.
		bgShip.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class,CCSequence.actions(
				swayingBoot,
				swayingBoot.reverse(),
				CCDelayTime.actionWithDuration(CCDelayTime.class, 0.5f)
				) 
		));
		
		CCSprite bgVikLeft = CCSprite.spriteWithSpriteFrameName("sel_fg_viking_lft.png");
		bgVikLeft.setAnchorPoint(0.0f, 0.0f);
		bgVikLeft.setPosition(0.0f, -5.0f);
		layerCampain.addChild(bgVikLeft, 11);
		
		bgVikLeft.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class,CCSequence.actions(
				CCDelayTime.actionWithDuration(CCDelayTime.class, 0.5f),
				swayingMan1,
				swayingMan1.reverse()	
				)   
		));
		
		CCSprite bgVikRight = CCSprite.spriteWithSpriteFrameName("sel_fg_viking_rt.png");
		bgVikRight.setAnchorPoint(1.0f, 0.0f);
		bgVikRight.setPosition(Globals.getScreenW(), -5.0f);
		layerCampain.addChild(bgVikRight, 11);
		
		bgVikRight.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class,CCSequence.actions(
				CCDelayTime.actionWithDuration(CCDelayTime.class, 0.5f),
				swayingMan2,
				swayingMan2.reverse()	
				) 
		));
		
		
		// Tiles the sky sprite from the left until the screen width is covered, each tile
		// overlapping the previous one by 2 points.
		if (Config.LOW_PERFORMANCE) {
			float posX = 0;
			
			while (posX < Globals.getScreenW()) {
				CCSprite bgSky = CCSprite.spriteWithSpriteFrameName("sel_bg_sky.png");
				bgSky.setAnchorPoint(0.0f,0.0f);
				bgSky.setPosition(posX, 0.0f);
				layerCampain.addChild(bgSky, 1);
				posX += bgSky.contentSize().width - 2;
			}
		}
		else {
		
			String tex_bg1, tex_bg_sky;
			
			// Campaign index 0 and 2 load their own backgrounds; any other index loads the
			// homeland set with the same frame names as index 0.
			switch (campaign.getCampaignIndex()) {
			case 0:
				ImagesLoader.loadValhallaBackground();
				tex_bg1 = "bg_01.png";
				tex_bg_sky = "sky_01.png";
	            break;
			case 2:
				ImagesLoader.loadEgyptBackground();
				tex_bg1 = "egypt_bg_01.png";
				tex_bg_sky = "egypt_sky_01.png";
				break;
			default:
				ImagesLoader.loadHomelandBackground();
				tex_bg1 = "bg_01.png";
				tex_bg_sky = "sky_01.png";
				break;
			}
			
			CCSprite bg01 = CCSprite.spriteWithSpriteFrameName(tex_bg1);
			CCSprite bg02 = CCSprite.spriteWithSpriteFrameName(tex_bg_sky);
			// Both background sprites use the factor that fits the foreground's width to the
			// screen, so they keep their proportions to each other.
			float scale = Globals.getScreenW() / bg01.contentSize().width;
			bg02.setScale(scale);
			// A negative y anchor places the sky's bottom edge 5% of its height above the screen
			// bottom.
			bg02.setAnchorPoint(0.0f,-0.05f);
			bg02.setPosition(0.0f,0.0f);
			layerCampain.addChild(bg02,5);
			bg01.setScale(scale);
			bg01.setAnchorPoint(0.0f,0.0f);
			bg01.setPosition(0.0f,0.0f);
			layerCampain.addChild(bg01,6);	 
		}	
		
		
		addChild(layerCampain,1);
		
		// create the level menu
		layerCampainLevel = new CCLayer();
		layerCampainLevel.init();
		
		
		// Must run before selectSite, because it computes allSites.
		createCampaignLevelsLayer();
		selectSite(curSiteSelected, allSites);
		
		// Starts directly on the selected page without easing; for page 2 the layer sits one layer
		// width to the left.
		float targetPosX = layerCampainLevel.contentSize().width * - (curSiteSelected - 1);
		layerCampainLevel.setPosition(targetPosX,0);
		
		addChild(layerCampainLevel, 2);
		
		// Offered only when billing works, the unlock item is not yet owned and at least one level
		// is still locked.
		if (InAppBilling.isBillingSupported() && !InAppBilling.isItemPurchased("unlock_all_levels") && campaign.getUnlockedLevelCount() < campaign.getLevelCount()) {
			CCLabel label = CCLabel.labelWithString(ResHandler.getString(R.string.T_MENU_PURCHASE_LEVELS), Main.getTypeface("Slackey"), 12);
			label.setColor(new ccColor3B(245,205,9));
			CCLabel labelOutline = CCLabel.labelWithString(ResHandler.getString(R.string.T_MENU_PURCHASE_LEVELS), Main.getTypeface("Slackey"), 12, true, new ccColor3B(238,55,0));
			labelOutline.setColor(new ccColor3B(245,205,9));
			labelOutline.setPosition(labelOutline.contentSize().width/2, labelOutline.contentSize().height/2);
			// The menu item calls unlockAllLevels on this scene by selector name.
			CCMenuItemLabel itemLabel = CCMenuItemLabel.itemWithLabel(label, this, "unlockAllLevels");
			itemLabel.addChild(labelOutline);
			unlockMenu = CCMenu.menuWithItems(itemLabel);
			unlockMenu.alignItemsHorizontally();
			unlockMenu.setPosition(Globals.getScreenW2(), Globals.getScreenH() * 0.2f);
			addChild(unlockMenu, 100);
		}
		
		// Starts per-frame update calls, which onExit stops again.
		this.scheduleUpdate();
	}

	
	/**
	 * Builds or rebuilds every row of level buttons and recomputes allSites.
	 */
	private void createCampaignLevelsLayer(){
		
		// On rebuild the old rows are removed first so buttons are not stacked twice.
		if (this.menus != null) {
			for(CCMenu menu: this.menus){
				layerCampainLevel.removeChild(menu, true);	
			}
		}
		
		int levelCount = campaign.getLevelCount();
		CCMenuItemImage[] itemsInPage;
		// Rounds up so a partial row gets its own menu; 23 levels give 5 rows, the last holding 3
		// buttons.
		int lineCount = (levelCount + LEVELS_PER_LINE - 1) / LEVELS_PER_LINE; 
		
		menus = new CCMenu[lineCount];
		levelButtons = new HashMap<CCMenuItemImage, Integer>(levelCount);
		
		
		// create sprites
		for (int line = 0; line < lineCount; line++) {
			int firstLevelInPage = line * LEVELS_PER_LINE;
			int numItemsInPage = Math.min(LEVELS_PER_LINE, levelCount - firstLevelInPage);

			itemsInPage = new CCMenuItemImage[numItemsInPage];
			
			
			for (int l = 0; l < numItemsInPage; l++) {
				int levelId = firstLevelInPage + l;
				
				CCSprite levelPaper;
				levelPaper = CCSprite.spriteWithSpriteFrameName("lvl_paper.png");
				
				// The same sprite serves as normal and selected image; a click calls loadLevel
				// with the item.
				itemsInPage[l] = CCMenuItemImage.itemFromNormalSprite(levelPaper, levelPaper, this, "loadLevel");
				
				// Locked levels show a lock overlay and are disabled, so they never reach
				// loadLevel.
				if (campaign.isLevelLocked(levelId)) {
					CCSprite lockedSprite = CCSprite.spriteWithSpriteFrameName("lvl_locked.png");
					lockedSprite.setAnchorPoint(0.5f, 0.5f);
					lockedSprite.setPosition(levelPaper.contentSize().width * 0.5f, levelPaper.contentSize().height * 0.5f);
					itemsInPage[l].addChild(lockedSprite,10);
					itemsInPage[l].setIsEnabled(false);
				} else {
					CCLabel highscore = CCLabel.labelWithString("" + campaign.getLevelScore(levelId), Main.getTypeface("Slackey"), 10);
					highscore.setColor(new ccColor3B(158, 119, 81));
					highscore.setAnchorPoint(0.5f, 0.5f);
					highscore.setPosition(levelPaper.contentSize().width / 2, levelPaper.contentSize().height * 0.25f);
					
					// Pads to two digits for display numbers below ten; level id 4 shows "05".
					String s = levelId+1 < 10 ? "0" + (levelId+1) : "" + (levelId+1);

					// Draws digits from an atlas of 80 by 92 cells starting at '0', shown at a
					// quarter of that size.
					CCAtlasNode levelName = CCLabelAtlas.labelWithString(CCLabelAtlas.class, s, "fonts/scorefont.png", 80, 92, '0');
					levelName.setScale(0.25f);
					levelName.setAnchorPoint(0.5f,0.5f);
					levelName.setPosition(levelPaper.contentSize().width / 2, levelPaper.contentSize().height / 2);
					itemsInPage[l].addChild(highscore, 2);
					itemsInPage[l].addChild(levelName, 2);
					
					// Up to three stars are drawn in an arc: left and right at 81% height, the
					// middle one higher at 87%.
					int stars = campaign.getLevelStars(levelId);
					
					if (stars >= 1) {
						CCSprite star = CCSprite.spriteWithSpriteFrameName("lvl_star.png");
						star.setAnchorPoint(0.5f, 0.5f);
						star.setPosition(levelPaper.contentSize().width * 0.29f, levelPaper.contentSize().height * 0.81f);
						itemsInPage[l].addChild(star, 5);
					}
					if (stars >= 2) {
						CCSprite star = CCSprite.spriteWithSpriteFrameName("lvl_star.png");
						star.setAnchorPoint(0.5f, 0.5f);
						star.setPosition(levelPaper.contentSize().width / 2, levelPaper.contentSize().height * 0.87f);
						itemsInPage[l].addChild(star, 5);
					}
					if (stars >= 3) {
						CCSprite star = CCSprite.spriteWithSpriteFrameName("lvl_star.png");
						star.setAnchorPoint(0.5f, 0.5f);
						star.setPosition(levelPaper.contentSize().width * 0.72f, levelPaper.contentSize().height * 0.81f);
						itemsInPage[l].addChild(star, 5);
					}
				}
				
				levelButtons.put(itemsInPage[l], levelId);
			}
			
			menus[line] = new CCMenu();
			menus[line].initWithItems(itemsInPage);
			menus[line].alignItemsHorizontally();	
			menus[line].setAnchorPoint(0.5f, 0);
			
			float halfScreenW = Globals.getScreenW() * 0.5f;
			// x moves one screen width per page; even rows sit at 80% of screen height and odd
			// rows 30% lower. Row 3 lands at 1.5 screen widths and 50% height.
			menus[line].setPosition(halfScreenW + Globals.getScreenW() * (line / LINES_PER_PAGE), Globals.getScreenH() * 0.8f - (line % LINES_PER_PAGE == 0 ? 0 : Globals.getScreenH() * 0.3f ));
			layerCampainLevel.addChild(menus[line], 900);
		}
		
		// Adding 0.9 rounds up, because rows per page is two and the fraction is 0 or 0.5: 5 rows
		// give int(3.4) = 3 pages, 4 rows give int(2.9) = 2.
		allSites = (int) (((float)lineCount / (float)LINES_PER_PAGE) + 0.9f);
		
		needRefreshCampaignLevelsLayer = false;
	}
	
	
	@Override
	public void update(float dt) {
		
		// Rebuilding here applies the purchase on the next frame.
		if(needRefreshCampaignLevelsLayer) {
			
			createCampaignLevelsLayer();
			
			// Once every level is open the purchase menu is removed; a cursor on it is first moved
			// back to its row inside the scrolling layer.
			if (unlockMenu != null && campaign.getUnlockedLevelCount() == campaign.getLevelCount()) {
				if (cursor != null && cursor.getMenu() == unlockMenu) {
					cursor.setMenu(menus[curMenuID]);
					cursor.removeFromParentAndCleanup(false);
					layerCampainLevel.addChild(cursor, 1000);
				}
				unlockMenu.removeFromParentAndCleanup(true);
			}
			
			needRefreshCampaignLevelsLayer = false;
		}
		
		// Each frame covers 10% of the remaining distance; from 0 toward -480 the first step gives
		// -48. Pixel width over the content scale factor yields points.
		if (!isMoving) {
			float targetPosX = layerCampainLevel.contentSizeInPixels().width * - (curSiteSelected - 1) / CCMacros.CC_CONTENT_SCALE_FACTOR();
			float newPosX = layerCampainLevel.position.x + CGPointExtension.ccpSub(CGPointExtension.ccp(targetPosX, 0), CGPointExtension.ccp(layerCampainLevel.position.x, 0)).x * 0.1f;
			
			float maxPosX = layerCampainLevel.contentSizeInPixels().width * - (allSites - 1) / CCMacros.CC_CONTENT_SCALE_FACTOR();
			
			// Clamps between the first page at 0 and the last page's offset.
			if(newPosX > 0) {
				newPosX = 0;
			} else if (newPosX < maxPosX) {
				newPosX = maxPosX;
			}
			
			layerCampainLevel.setPosition(newPosX,0);
		}
		
		if (Config.KEY_CONTROL) {
			int keybFlag = Main.instance.getResources().getConfiguration().hardKeyboardHidden;
			int naviFlag = Main.instance.getResources().getConfiguration().navigationHidden;
			
			// A keyboard or navigation device becoming visible shows the cursor and scrolls to its
			// page; one becoming hidden hides the cursor.
			if (keybFlag != lastKeyBoardFlag || naviFlag != lastNavigationFlag) {
				if (keybFlag != lastKeyBoardFlag && keybFlag == Configuration.HARDKEYBOARDHIDDEN_NO || naviFlag != lastNavigationFlag && naviFlag == Configuration.NAVIGATIONHIDDEN_NO) {
				lastKeyBoardFlag = keybFlag;
				lastNavigationFlag = naviFlag;
				Globals.showTouchPad = true;
				cursor.setVisible(true);
				curSiteSelected = curMenuID/LINES_PER_PAGE + 1;
				} else if (keybFlag != lastKeyBoardFlag && keybFlag == Configuration.HARDKEYBOARDHIDDEN_YES || naviFlag != lastNavigationFlag && naviFlag == Configuration.NAVIGATIONHIDDEN_YES) {
					lastKeyBoardFlag = keybFlag;
					lastNavigationFlag = naviFlag;
					Globals.showTouchPad = false;
					cursor.setVisible(false);
				}
			}
		}
	}

	
	/**
	 * Replaces the indicator layer with one dot per page, highlighting page siteID.
	 */
	public void selectSite (int siteID, int allSites) {
		if(sitemap != null) {
			this.removeChild(sitemap,true);
		}
		
		sitemap = new CCLayer();
		sitemap.init();
		
		for (int i = 0; i < allSites; i++) {
			CCSprite scroll;
			
			if ((i + 1) == siteID) {
				scroll =  CCSprite.spriteWithSpriteFrameName("scroll_pos_01.png");
			} else {
				scroll =  CCSprite.spriteWithSpriteFrameName("scroll_pos_00.png");
			}
			
			scroll.setAnchorPoint(0.5f,0.0f);
			// Centers the row of dots; with 3 pages the offsets are -1, 0 and +1 dot widths from
			// the screen center.
			scroll.setPosition(Globals.getScreenW2() + (scroll.contentSize().width* (i + 0.5f - (allSites / 2.0f))), Globals.getScreenH() * 0.3f);
			sitemap.addChild(scroll,4);
		}
		
		addChild(sitemap, 100);
	}
	
	public void loadLevel(Object item) {
		// Ignores senders that are not level buttons and any click while a level is already
		// starting.
		if (levelButtons.containsKey(item) && !isLoadingLevel) {
			try {
				isLoadingLevel = true;
				int levelId = levelButtons.get(item).intValue();
				LevelConfiguration levelConfig = campaign.createLevel(levelId);
				
				Globals.startLevel(levelConfig);
			} catch (Exception e) {
				Log.e("loadLevel", "loadLevel: Exception", e);
				isLoadingLevel = false;
			}
		}
	}

	public void unlockAllLevels() {
		// The callback unlocks the levels and only flags a rebuild; update recreates the buttons.
		InAppBilling.sharedInstance().requestPurchase("unlock_all_levels", null, new Runnable() {
			public void run() {
				campaign.unlockAllLevels();
				needRefreshCampaignLevelsLayer = true;
			}
		});
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		// Registered with the lowest priority number so it sees touches first, without swallowing
		// them, so menus still get them.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this,
				Integer.MIN_VALUE, false);
	}
	
	@Override
	public void onEnterTransitionDidFinish() {
		super.onEnterTransitionDidFinish();
		// The level-select loop is started only after the game has started.
		if(Globals.hasGameStarted) {
			Globals.audiobundle.playLoop(campaign.soundKey_levelselect_loop,1.0f,true);
		}
	}
	
	@Override
	public boolean ccTouchBegan(UITouch e) { 
		// remember where the touch started for scrolling
		CGPoint location = e.locationInView();
		
		location = CCDirector.sharedDirector().convertToGL(location);
		
		// Records the first pointer's start point for the move threshold and tracking.
		if (clickLocationID == -100) {
			clickLocationX = location.x;
			clickLocationY = location.y;
			clickLocationID = e.getPointerID();
		}
		
		// Start point for the swipe distance in ccTouchEnded; updated by every new touch, tracked
		// or not.
		startScrolling = location;		
		return true;
	}
	
	@Override
    public boolean ccKeyDown(KeyEvent key, int keyCode) {
		switch (key.getKeyCode()) {
		case KeyEvent.KEYCODE_DEL:
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_BUTTON_Z:
			onBackKey();
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_S:
			if (this.cursor != null) {
				// From a top row (even id) the cursor goes to the row below on the same page,
				// keeping its column; row 2 gives (2+1)%2 = 1 and moves to row 3. From a bottom
				// row it moves to the purchase menu if one exists.
				if ((curMenuID+1)% LINES_PER_PAGE != 0) {
					int lastId = this.cursor.curMenuEntryID;
					// getNextMenuID also increments curMenuID when the next row exists.
					this.cursor.setMenu(menus[getNextMenuID()]);
					this.cursor.selectMenuElement(lastId);
				} else if (unlockMenu != null){
					this.cursor.setMenu(unlockMenu);
					// The purchase menu is not in the scrolling layer, so the cursor is moved onto
					// the scene itself.
					this.cursor.removeFromParentAndCleanup(false);
					addChild(cursor, 1000);
				}
				// Keeps the shown page on the cursor's row.
				curSiteSelected = curMenuID/LINES_PER_PAGE + 1;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_W:
			if (this.cursor != null) {
				// From the purchase menu the cursor returns to its row; from a bottom row (odd id)
				// it moves to the row above.
				if (this.cursor.getMenu() == unlockMenu) {
					cursor.setMenu(menus[curMenuID]);
					cursor.removeFromParentAndCleanup(false);
					layerCampainLevel.addChild(cursor, 1000);
				}
				else if ((curMenuID-1)% LINES_PER_PAGE == 0) {
					int lastId = this.cursor.curMenuEntryID;
					this.cursor.setMenu(menus[getPrevMenuID()]); 
					this.cursor.selectMenuElement(lastId);
				}
				curSiteSelected = curMenuID/LINES_PER_PAGE + 1;
			}
			break;
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_SPACE:
			if (this.cursor != null) {
				this.cursor.klickSelected();
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_D:
			if (this.cursor != null && this.cursor.getMenu() != unlockMenu) {
				// When nextDistanceMenuElement returns the current entry id for this key, the
				// cursor moves to the same row on the next page; break skips the page update that
				// selectNextMenu already did.
				if (this.cursor.curMenuEntryID == this.cursor.nextDistanceMenuElement(key.getKeyCode())) {
					this.selectNextMenu();
					break;
				}
				curSiteSelected = curMenuID/LINES_PER_PAGE + 1;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_A:
			if (this.cursor != null && this.cursor.getMenu() != unlockMenu) {
					if (this.cursor.curMenuEntryID == this.cursor.nextDistanceMenuElement(key.getKeyCode())) {
						this.selectPrevMenu();
						break;
					}
				curSiteSelected = curMenuID/LINES_PER_PAGE + 1;
			}
			break;
		// Shoulder buttons jump a full page and keep the cursor's column.
		case KeyEvent.KEYCODE_BUTTON_R1:
			if (this.cursor != null && this.cursor.getMenu() != unlockMenu) {
				int lastId = this.cursor.curMenuEntryID;
				
				this.selectNextMenu();
				
				this.cursor.selectMenuElement(lastId);
			}
			break;
		case KeyEvent.KEYCODE_BUTTON_L1:
			if (this.cursor != null && this.cursor.getMenu() != unlockMenu) {
				int lastId = this.cursor.curMenuEntryID;
				
				this.selectPrevMenu();
				this.cursor.selectMenuElement(lastId);
			}
			break;
		default: 
			break;
		}
		// Reports every key as handled, including ones with no action.
		return true;
	}

    @Override
    public void ccKeyUp(KeyEvent e, int keyCode){
 	   
    }
 
    public void selectNextMenu() {
    	 // Adding two keeps top or bottom position; row 1 goes to row 3. If the next page lacks
    	 // that row, nothing changes.
    	 if (this.isMenuValid(curMenuID+LINES_PER_PAGE)) {
			curMenuID+=LINES_PER_PAGE;
			this.cursor.setMenu(menus[curMenuID]);
			curSiteSelected = curMenuID/LINES_PER_PAGE + 1;
			selectSite(curSiteSelected, allSites);
		}
    }
    
    public void selectPrevMenu() {
    	if (this.isMenuValid(curMenuID-LINES_PER_PAGE)) {
			curMenuID-= LINES_PER_PAGE;
			curSiteSelected = curMenuID/LINES_PER_PAGE + 1;
			selectSite(curSiteSelected, allSites);
			this.cursor.setMenu(menus[curMenuID]);
			// Selects entry 4, the last column of a full row, when arriving from the right.
			this.cursor.selectMenuElement(4);
		}
    }
    
    public boolean isMenuValid(int id) {
       // True when id indexes an existing, non-null row.
       if ((((menus.length - 1) >= (id))) && ((id) >= 0) && menus[(id)] != null) {
    	   return true;
       } else {
    	   return false;
       }
    }
    
    public int getNextMenuID() {
       if ((((menus.length - 1) >= (curMenuID + 1))) && ((curMenuID + 1) >= 0) && menus[(curMenuID + 1)] != null) {
    	   // Changes curMenuID as a side effect; at the last row it returns it unchanged.
    	   return ++curMenuID;
       } else {
    	   return curMenuID;
       }
    }
    
    public int getPrevMenuID() {
       if ((((menus.length - 1) >= (curMenuID - 1))) && ((curMenuID - 1) >= 0) && menus[(curMenuID - 1)] != null) {
    	   // Decrements curMenuID as a side effect; at row 0 it returns it unchanged.
    	   return --curMenuID;
       }
       else {
    	   return curMenuID;
       }
    }
	
	@Override
	public void ccTouchMoved(UITouch e) {
		// Scroll between sites
		if (!isLoadingLevel) {

			CGPoint location = e.locationInView();
			location = CCDirector.sharedDirector().convertToGL(location);
			
			// Beyond the move threshold every row menu ignores the release, so a drag never clicks
			// a level.
			if (Math.abs(location.x - clickLocationX) > Config.POINTER_MOVE_DISTANCE || Math.abs(location.y - clickLocationY) > Config.POINTER_MOVE_DISTANCE) {
				for (CCNode node : layerCampainLevel.children()){
					if (node != null && node instanceof CCMenu) {
						((CCMenu)node).ignoreUpEvent = true;
					}
				}
			}
			
			// Only the tracked pointer scrolls, and only horizontally by the frame-to-frame delta.
			if (this.clickLocationID == e.getPointerID()) {
				CGPoint previousTouchPosition = e.previousLocationInView();
				previousTouchPosition = CCDirector.sharedDirector().convertToGL(previousTouchPosition);
				
				CGPoint location_diff = CGPointExtension.ccpSub(location, previousTouchPosition);
					
				float x_diff = 1.0f * location_diff.x;
				
				if(layerCampainLevel != null) {
					CGPoint newPosition = CGPointExtension.ccpAdd(layerCampainLevel.position, CGPointExtension.ccp(x_diff, 0));
					
					// Same clamp as in update, so a drag cannot pass the first or last page.
					float maxPosX = layerCampainLevel.contentSizeInPixels().width * - (allSites - 1) / CCMacros.CC_CONTENT_SCALE_FACTOR();
					
					if (newPosition.x > 0) {
						newPosition.x = 0;
					} else if (newPosition.x < maxPosX) {
						newPosition.x = maxPosX;
					}
					
					layerCampainLevel.setPosition(newPosition.x,0);
					// Stops update's easing while the finger drags the layer.
					isMoving = true;
				}
			}
		}
	}

	@Override
	public void ccTouchEnded(UITouch e) {
		isMoving = false;
		
		if (this.clickLocationID == e.getPointerID()) {

			CGPoint location = e.locationInView();
			location = CCDirector.sharedDirector().convertToGL(location);
			// A release more than a fifth of the screen width from the start changes page; on a
			// 480-wide screen a 100-point swipe left goes to the next page.
			CGPoint location_diff = CGPointExtension.ccpSub(startScrolling, location);
			
			if(location_diff.x > Globals.getScreenW()/5.0f){
				curSiteSelected++;
			} else if(location_diff.x < -Globals.getScreenW()/5.0f){
				curSiteSelected--;
			}

			// Keeps the page within 1 to allSites after a swipe past either end.
			if(curSiteSelected < 1) {
				curSiteSelected = 1;
			} else if(curSiteSelected > allSites) {
				curSiteSelected = allSites;
			}		

			selectSite(curSiteSelected, allSites);
			
			// Frees tracking so the next touch becomes the tracked pointer.
			this.clickLocationID = -100;
		}
	}

	@Override
	public void ccTouchCancelled(UITouch e) {
		isMoving = false;
		// A cancelled touch also frees tracking and resumes easing.
		this.clickLocationID = -100;
	}
	
	public void onBackKey(){
		// A registered back selector is cleared before being run through CCCallFunc; otherwise the
		// music fades and the campaign screen replaces this one.
		if(!nextKeySelectorBack.equals("")){
			String selector = nextKeySelectorBack;
			this.unselectAllSelectors();
			this.runAction(CCCallFunc.actionWithTarget(CCCallFunc.class, nextKeyObjectBack, selector));
		} else {
			Globals.fadeMusicOut();
			CCDirector.sharedDirector().replaceScene(MenuTransition.transition(CampaignScene.scene()));
		}
   }
	
	private void unselectAllSelectors(){
		nextKeySelectorBack = "";
		nextKeySelectorDPAD = "";
	}
	
	@Override
	public void onExit() {
		super.onExit();
		// Stops per-frame updates and touch delivery once the scene leaves the stage.
		this.unscheduleUpdate();
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
	}
}
