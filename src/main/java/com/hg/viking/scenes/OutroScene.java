/*
 * Shows the closing picture of the first campaign with two text lines and one menu button, and
 * plays the outro track while it is on screen. Any of the menu button, the back-type keys or the
 * confirm key on the cursor leads back to the campaign screen through a MenuTransition. When key
 * control is enabled, a cursor sprite is attached to the menu. update polls the device
 * configuration every frame and shows or hides that cursor when a hardware keyboard or navigation
 * device is exposed or hidden. onEnter starts the music and registers for touches, and onExit
 * undoes both and also stops the per-frame update.
 */
package com.hg.viking.scenes;

import android.content.res.Configuration;
import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTexture2D;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes;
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

public class OutroScene extends CCScene implements CCTouchDelegateProtocol.CCTargetedTouchDelegate {
	
	private static final CCTypes.ccColor3B OUTLINE_COLOR = new CCTypes.ccColor3B(255,255,255);
	
	CCMenu menu;
	CCSprite outro;

	Cursor cursor;
	/**
	 * Configuration flags from the previous check. They start at -1 and are only filled in when
	 * key control is on.
	 */
	private int lastKeyBoardFlag = -1;
	private int lastNavigationFlag = -1;
	
	Campaign campaign;
	
	/**
	 * The campaign is stored before init runs.
	 */
	public OutroScene(Campaign campaign) {
		this.campaign = campaign;

		init();
	}
	
	public void init() {
		super.init();
		
		Globals.isAdScene = false;
		
        // A black sprite the size of the screen at z -1 covers whatever is behind the outro image,
        // for example where the image does not fill the screen.
        CCSprite blackscreen = CCSprite.node(CCSprite.class);
        blackscreen.setTextureRect(CGGeometry.CGRectMake(0, 0, Globals.getScreenW(), Globals.getScreenH()));
        blackscreen.setAnchorPoint(0, 0);
        blackscreen.setPosition(0, 0);
        blackscreen.setColor(new CCTypes.ccColor3B(0,0,0));
        addChild(blackscreen, -1);
        
		// The default texture format is switched before the outro image loads, so that image is
		// created as RGB565. It is switched back near the end of init, so textures loaded later
		// keep the usual format.
		if(Config.LOW_PERFORMANCE)
			CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGB565);
		else
			CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGB565);
		
        outro = CCSprite.spriteWithFile("images/scenarios/homelands/episode_end_01.png");
    	outro.setAnchorPoint(0.5f, 0.5f);
        outro.setPosition(Globals.getScreenW2(), Globals.getScreenH2());
        // The larger of the two ratios makes the image cover the whole screen, and one side may
        // spill over. Example: on an 800x480 screen, a 1024x512 image gives 0.78 and 0.9375, so it
        // scales to 960x480 and is cut off left and right.
        outro.setScale(Math.max(Globals.getScreenW()/outro.contentSize().width, Globals.getScreenH()/outro.contentSize().height));
    	addChild(outro, 1);
    	
    	CCLabel endLabel01 = CCLabel.labelWithString(
    			ResHandler.getString(R.string.T_GAME_CAMPAIGN_01_END_01), 
    			Main.getTypeface("Slackey"), 24, true, OUTLINE_COLOR);
    	endLabel01.setAnchorPoint(0.5f,1);
    	endLabel01.setColor(new CCTypes.ccColor3B(206,82,8));
    	// Both labels are anchored at their top centre. The first label touches the top edge of
    	// the screen. The second sits 1.25 times the first label's height below it.
    	endLabel01.setPosition(Globals.getScreenW2(), Globals.getScreenH());
    	addChild(endLabel01, 5);
    	
    	CCLabel endLabel02 = CCLabel.labelWithString(
    			ResHandler.getString(R.string.T_GAME_CAMPAIGN_01_END_02), 
    			Main.getTypeface("Slackey"), 22, true, OUTLINE_COLOR);
    	endLabel02.setAnchorPoint(0.5f,1);
    	endLabel02.setColor(new CCTypes.ccColor3B(206,82,8));
    	endLabel02.setPosition(Globals.getScreenW2(), Globals.getScreenH()-endLabel01.contentSize().height*1.25f);
    	addChild(endLabel02, 5);
    	
    	CCSprite but_menu = CCSprite.spriteWithSpriteFrameName("but_menu.png");
    	// The same sprite serves as both normal and selected image. The selector is the string
    	// loadCampaign, so that method must keep its name.
    	CCMenuItemImage butMenu = CCMenuItemImage.itemFromNormalSprite(but_menu,
				but_menu, 
				this, "loadCampaign");
    	butMenu.setAnchorPoint(0.5f, 0.5f);
    	// The button's centre is set 0.6 times its own size from the bottom-left corner, which
    	// leaves a small margin around it.
    	butMenu.setPosition(butMenu.contentSize().width*0.6f, butMenu.contentSize().height * 0.6f);
    	menu = CCMenu.menuWithItems(butMenu);
    	menu.setAnchorPoint(0, 0);
    	menu.setPosition(0, 0);
    
    	addChild(menu, 10);
    	
		// Cursor fuer Android
    	if(Config.KEY_CONTROL) {
    		cursor = new Cursor();
			cursor = Cursor.spriteWithSpriteFrameName("cursor.png");
			cursor.setMenu(menu);
			addChild(cursor, 100);
			cursor.setAnchorPoint(0, 1);
			cursor.setRotation(260);

			lastKeyBoardFlag = Main.instance.getResources().getConfiguration().hardKeyboardHidden;
			lastNavigationFlag = Main.instance.getResources().getConfiguration().navigationHidden;

			int keyboard = Main.instance.getResources().getConfiguration().keyboard;
			int navigation = Main.instance.getResources().getConfiguration().navigation;

			// The cursor starts visible only if a navigation device exists and is not hidden, or a
			// hardware keyboard exists and is not hidden.
			cursor.setVisible(((navigation != Configuration.NAVIGATION_NONAV) && 
					(navigation != Configuration.NAVIGATION_UNDEFINED) 
					&& (lastNavigationFlag == Configuration.NAVIGATIONHIDDEN_NO)) ||
					((keyboard != Configuration.KEYBOARD_NOKEYS) && 
					(keyboard != Configuration.KEYBOARD_UNDEFINED) 
					&& (lastKeyBoardFlag == Configuration.HARDKEYBOARDHIDDEN_NO)));

		}
    	
		if(Config.LOW_PERFORMANCE)
			CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA4444);
		else
			CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888);
    	
    	scheduleUpdate();
	}

    public void update(float dt) {
    	// Tastatur ein- bzw. ausgeschaltet
    	if(Config.KEY_CONTROL) {
    		int keyboardFlag = Main.instance.getResources().getConfiguration().hardKeyboardHidden;
			int navigationFlag = Main.instance.getResources().getConfiguration().navigationHidden;

			// The stored flags are only updated when one of them changes to exactly NO or YES. A
			// change to any other value leaves them stale, so the comparison fires again on the
			// next frame.
			if(keyboardFlag != lastKeyBoardFlag || navigationFlag != lastNavigationFlag) {
				if ( (keyboardFlag != lastKeyBoardFlag && keyboardFlag == Configuration.HARDKEYBOARDHIDDEN_NO)
					|| (navigationFlag != lastNavigationFlag && navigationFlag == Configuration.NAVIGATIONHIDDEN_NO) ) {
					Globals.showTouchPad = true;
					cursor.setVisible(true);
					lastKeyBoardFlag = keyboardFlag;
					lastNavigationFlag = navigationFlag;
				}else if ((keyboardFlag != lastKeyBoardFlag && keyboardFlag == Configuration.HARDKEYBOARDHIDDEN_YES)
					|| (navigationFlag != lastNavigationFlag && navigationFlag == Configuration.NAVIGATIONHIDDEN_YES) ) {
					Globals.showTouchPad = false;
					cursor.setVisible(false);
					lastKeyBoardFlag = keyboardFlag;
					lastNavigationFlag = navigationFlag;
				}
			}
    	}
    	
    }
	
	
	public void onEnter() {
		super.onEnter();
		// The looping background music stops first, so the outro track plays on its own.
		Globals.audiobundle.stopLoop();
		Globals.audiobundle.playSound(R.raw.outro_track);
		
		// Screen Touches
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, false);
			
	}

	/**
	 * Goes to the campaign scene through the white zoom transition. Both the menu button and
	 * onBackKey end up here.
	 */
	public void loadCampaign()
	{
		// echter Menue
		CCDirector.sharedDirector().replaceScene(MenuTransition.transition(CampaignScene.scene()));				
	}
	
	/**
	 * Every touch that starts is claimed, but the move, end and cancel handlers do nothing with
	 * it.
	 */
	public boolean ccTouchBegan(UITouch touch) {
		return true;
	}

	public boolean ccKeyDown( KeyEvent event, int keyCode ) {
		switch( event.getKeyCode() ) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_DEL:
		case KeyEvent.KEYCODE_BUTTON_Z:
			onBackKey();
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_SPACE:
			if (cursor != null)
				cursor.klickSelected();
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_S:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_D:
			if (cursor != null) {
				// When stepping lands the cursor on the last child of the menu, it turns to 160
				// degrees. Any other position restores the starting 260 degrees.
				if (cursor.nextMenuElement() == cursor.getMenu().children()
						.size() - 1) {
					cursor.setAnchorPoint(0, 1);
					cursor.setRotation(160);
				} else {
					cursor.setAnchorPoint(0, 1);
					cursor.setRotation(260);
				}
			}
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_W:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_A:
			if (cursor != null) {
				if (cursor.prevMenuElement() == cursor.getMenu().children()
						.size() - 1) {
					cursor.setAnchorPoint(0, 1);
					cursor.setRotation(160);
				} else {
					cursor.setAnchorPoint(0, 1);
					cursor.setRotation(260);
				}
			}
			break;
		}
		// Every key counts as handled, including keys that match no case.
		return true;
	}
	
	public void ccKeyUp(KeyEvent event, int keyCode){
	}
	
	public void ccTouchMoved(UITouch touch) {
	}

	public void ccTouchEnded(UITouch touch) {
	}

	public void ccTouchCancelled(UITouch touch) {
	}
	
	public void onBackKey()
	{
		loadCampaign();
	}

	/**
	 * Stops the outro track, the per-frame update and touch handling. These undo onEnter and the
	 * scheduleUpdate in init.
	 */
	public void onExit() {
		super.onExit();
		// Stop the outro music
		Globals.audiobundle.stopSound(R.raw.outro_track);
		this.unscheduleUpdate();
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
	}

}
