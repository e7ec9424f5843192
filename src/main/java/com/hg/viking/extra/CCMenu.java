/*
 * Extends the base menu with a touch priority that can be set and a way to cancel a pending tap. A
 * touch that begins on an item selects that item and is claimed. Moves switch the selection
 * between items; while the touch stays on the same item, its point is passed to that item's
 * dragToPoint. Ending the touch unselects the item and activates it, unless ignoreUpEvent was set
 * during the touch.
 */
package com.hg.viking.extra;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCMenuItem;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.support.UITouch;

public class CCMenu extends com.hg.android.cocos2d.CCMenu
{
	/**
	 * Reset to false when a touch begins and when it ends, so it cancels activation only for the
	 * touch in progress.
	 */
	public boolean ignoreUpEvent = false;
	/**
	 * Used when this menu registers with the touch dispatcher; the menu swallows the touches it
	 * accepts.
	 */
	public int touchPriority = Integer.MIN_VALUE + 1;

    public static CCMenu menuWithItems(CCMenuItem... item) {
        CCMenu m = new CCMenu();
        m.initWithItems(item);
        return m;
    }

    public static CCMenu menuWithItems(int priority, CCMenuItem... item)
    {
        CCMenu m = new CCMenu();
        
        m.initWithItems(priority, item);
        
        return m;
    }

    public void initWithItems(int priority, CCMenuItem... item)
    {
    	// Stored before super.initWithItems runs, so any registration from that point on reads the
    	// given value.
    	touchPriority = priority;
    	super.initWithItems(item);
    }
    
	@Override
	public void registerWithTouchDispatcher()
	{
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, touchPriority, true);
	}

	@Override
    public boolean ccTouchBegan(UITouch touch)
    {
    	ignoreUpEvent = false;
        boolean ret = false;
        // Only an idle, visible menu takes a new touch; returning false when no item is hit leaves
        // the touch to other handlers.
        if(state_ == MenuState.kMenuStateWaiting && visible())
        {
            selectedItem_ = itemForTouch(touch);
            if (null != selectedItem_) {
                selectedItem_.selected();
                state_ = MenuState.kMenuStateTrackingTouch;
                ret = true;
            }
        }
        return ret;
    }

    public void ccTouchMoved(UITouch touch)
    {
        assert state_ == MenuState.kMenuStateTrackingTouch : "[Menu ccTouchMoved] -- invalid state";
        
        CCMenuItem currentItem = itemForTouch(touch);
        if (currentItem != selectedItem_) {
            if (null != selectedItem_) {
                selectedItem_.unselected();
            }
            selectedItem_ = currentItem;
            if (null != selectedItem_) {
                selectedItem_.selected();
            }
        }
        else
        {
        	if (null != selectedItem_) 
        	{
        		// The point is relative to the item's anchor point, as the AR conversion gives.
        		CGGeometry.CGPoint p = selectedItem_.convertTouchToNodeSpaceAR(touch);
        		selectedItem_.dragToPoint(p);
        	}
        }
    }

    public void ccTouchEnded(UITouch touch)
    {
        assert state_ == MenuState.kMenuStateTrackingTouch : "[Menu ccTouchEnded] -- invalid state";
        state_ = MenuState.kMenuStateWaiting;
        if (null != selectedItem_) {
            selectedItem_.unselected();
            if (!ignoreUpEvent)
                selectedItem_.activate();
        }
        state_ = MenuState.kMenuStateWaiting;
        ignoreUpEvent = false;
    }
}
