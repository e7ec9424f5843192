/*
 * Adds several things to image menu items: a start-up delay, a scale-up effect while pressed,
 * sound and haptic feedback on activation, and optional auto-repeat while held. A timer method,
 * run, is scheduled on construction and on enter. It opens the item for input after 0.5 seconds
 * and, for auto-start items, counts how long the item has been held. onEnter stores the current
 * scale in the normal image's user data as an int in thousandths, and selected, unselected,
 * activate and setIsEnabled read it back as the base scale. selected and unselected are paired
 * through the selected flag, so each press scales up and back only once.
 */
package com.hg.viking.extra;

import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCMenuItem;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCProtocols;
import com.hg.android.cocos2d.CCSprite;
import com.hg.viking.Globals;
import com.hg.viking.R;
import com.hg.viking.hapticlayer.HapticLayerPlayer;

public class CCMenuItemImage extends CCMenuItem.CCMenuItemImage
{
	/**
	 * Tag of the scale action; a new press or release uses it to stop the previous scale action
	 * before starting its own.
	 */
	static final int selectScaleEffectAction = -1061138430;

	/**
	 * Seconds since the timer started, summed from run's dt.
	 */
	public float lifetime = 0;
	/**
	 * Hold clock for auto-repeat: 0 when not pressed, 1 on press, and then advanced by run.
	 */
	public float startTouchTime = 0;
	/**
	 * Until this is true, activate, selected and unselected do nothing; the 0.5 second delay or
	 * the startDelay factory argument sets it.
	 */
	public boolean startDelayPassed = false;
	public boolean selected = false;
	public boolean automaticStart = false;
	
	@SuppressWarnings("unchecked")
	public static<T extends CCMenuItemImage>  T itemFromNormalImage(String normalImage, String selectedImage)
    {
		T item = (T)NSObject.alloc(com.hg.viking.extra.CCMenuItemImage.class);
        item.initFromNormalImage(normalImage, selectedImage, null, null , null);
        return item;
    }

	@SuppressWarnings("unchecked")
	public static<T extends CCMenuItemImage>  T itemFromNormalImage(String normalImage, String selectedImage, Object target, String selector)
	{
		T item = (T)NSObject.alloc(com.hg.viking.extra.CCMenuItemImage.class);
		item.initFromNormalImage(normalImage, selectedImage, null, target, selector);
		return item;
	}

	@SuppressWarnings("unchecked")
	public static<T extends CCMenuItemImage> T itemFromNormalImage(String normalImage, String selectedImage, String disabledImage)
	{
		T item = (T)NSObject.alloc(com.hg.viking.extra.CCMenuItemImage.class);
		item.initFromNormalImage(normalImage, selectedImage, disabledImage, null, null);
		return item;
	}
	
	@SuppressWarnings("unchecked")
	public static<T extends CCMenuItemImage> T itemFromNormalImage(String normalImage, String selectedImage, String disabledImage, Object target, String selector)
    {
		T item = (T)NSObject.alloc(com.hg.viking.extra.CCMenuItemImage.class);
		item.initFromNormalImage(normalImage, selectedImage, disabledImage, target, selector);
	    return item;
    }
	
    public static <T extends CCNode & CCProtocols.CCRGBAProtocol> com.hg.viking.extra.CCMenuItemImage itemFromNormalSprite(T normalImage, T selectedImage) 
    {
		com.hg.viking.extra.CCMenuItemImage item = new com.hg.viking.extra.CCMenuItemImage();
        item.initFromNormalSprite(normalImage, selectedImage, null, null, null);
        return item;
    }
    
	public static <T extends CCNode & CCProtocols.CCRGBAProtocol> com.hg.viking.extra.CCMenuItemImage itemFromNormalSprite(T normalImage, T selectedImage, Object target, String selector) 
    {
		com.hg.viking.extra.CCMenuItemImage item = new com.hg.viking.extra.CCMenuItemImage();
		item.initFromNormalSprite(normalImage, selectedImage, null, target, selector);
		return item;
    }

	public static <T extends CCNode & CCProtocols.CCRGBAProtocol> com.hg.viking.extra.CCMenuItemImage itemFromNormalSprite(T normalImage, T selectedImage, T disabledImage, Object target, String selector) 
    {
		com.hg.viking.extra.CCMenuItemImage item = new com.hg.viking.extra.CCMenuItemImage();
		item.initFromNormalSprite(normalImage, selectedImage, disabledImage, target, selector);
		return item;
    }

	@SuppressWarnings("unchecked")
	public static<T extends com.hg.viking.extra.CCMenuItemImage> T  itemFromNormalSprite(CCSprite normalImage, CCSprite selectedImage, CCSprite disabledImage, Object target, String selector, boolean startDelay, boolean automaticStart) 
	{
		T item = (T)NSObject.alloc(com.hg.viking.extra.CCMenuItemImage.class);
		item.initFromNormalSprite(normalImage, selectedImage, disabledImage, target, selector);
		// Passing true makes the item usable at once instead of after the 0.5 second delay.
		item.startDelayPassed = startDelay;
		item.automaticStart = automaticStart;
		return item;
		
	}
	
	public CCMenuItemImage()
	{
		schedule("run");
	}
	
	public void run(float dt)
	{
		lifetime += dt;
		// Items without auto-start stop the timer once the delay has passed; auto-start items keep
		// it running to time holds.
		if(lifetime >= 0.5f)
		{
			startDelayPassed = true;
			if(!automaticStart)
			{
				unschedule("run");
			}
		}
		if(startTouchTime >= 1.0f && automaticStart)
		{
			// while held, keep activating the item repeatedly
			startTouchTime += dt;
			if(startTouchTime >= 1.5f)
			{
				if(startTouchTime >= 1.6f)
				{
					startTouchTime = 1.5f;
					// Reached 0.6 s after the press; resetting to 1.5 then repeats every 0.1 s,
					// which at 60 frames per second is about every 6 frames. super.activate is
					// called directly, so repeats skip this class's sound, haptic effect and
					// start-delay check.
					super.activate();
				}
			}
		}
	}
	
    public void activate()
    {
        if(isEnabled_ && startDelayPassed) 
        {
            stopAllActions();
            // Restores the base scale, because stopAllActions may leave a scale action half done.
            if (normalImage().userData() != null)
            	setScale((float)(((Integer)normalImage().userData()).intValue()) / 1000.0f); 
            Globals.audiobundle.playSound(R.raw.selector);
            HapticLayerPlayer.createWithEffectId(2, 0, 0).play();
            super.activate();
        }
    }
    
    public void onEnter()
    {
    	super.onEnter();
    	// onExit unschedules the timer, so an item put back on screen starts it again.
    	schedule("run");
    	// Base scale in thousandths; for example, a scale of 0.75 is stored as 750 and read back
    	// as 0.75.
    	normalImage().setUserData(new Integer((int)(scale() * 1000.0f)));
    }
    public void selected()
    {
        if(isEnabled_ && !selected && startDelayPassed) 
        {
        	super.selected();
            stopActionByTag(selectScaleEffectAction);
            // Reads the base scale stored by onEnter, so the item must have entered the scene
            // before it is pressed; it scales to 1.2 times the base over 0.1 s.
            CCAction selectAction = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, ((float)(((Integer)normalImage().userData()).intValue()) / 1000.0f) * 1.2f);
            selectAction.setTag(selectScaleEffectAction);
            runAction(selectAction);
            selected = true;
            // Starts the hold clock that run advances for auto-repeat.
            startTouchTime  = 1;
        }
    }
    public void unselected()
    {
        if(isEnabled_ &&  selected && startDelayPassed) 
        {
            super.unselected();
            stopActionByTag(selectScaleEffectAction);
            CCAction selectAction = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, ((float)(((Integer)normalImage().userData()).intValue()) / 1000.0f));
            selectAction.setTag(selectScaleEffectAction);
            runAction(selectAction);
            selected = false;
            startTouchTime = 0;
        }
    }
    
    public void onExit()
    {
    	super.onExit();
		unschedule("run");
    }
    
    public void setIsEnabled(boolean enabled)
    {
    	if(!enabled)
    	{
    		// Disabling clears the pressed state and snaps back to the base scale, so a later
    		// enable starts unpressed.
    		startTouchTime = 0;
    		selected = false;
    		if (normalImage().userData() != null)
    			setScale((float)(((Integer)normalImage().userData()).intValue()) / 1000.0f); 
    	}
    	super.setIsEnabled(enabled);
    }
}
