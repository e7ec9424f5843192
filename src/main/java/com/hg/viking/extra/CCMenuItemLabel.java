/*
 * Label menu items that, when enabled, play the selector sound and a haptic effect before handing
 * activation to the base item.
 */
package com.hg.viking.extra;

import com.hg.android.cocos2d.CCMenuItem;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCProtocols;
import com.hg.viking.Globals;
import com.hg.viking.R;
import com.hg.viking.hapticlayer.HapticLayerPlayer;

public class CCMenuItemLabel extends CCMenuItem.CCMenuItemLabel
{	
    public static <T extends CCNode & CCProtocols.CCLabelProtocol & CCProtocols.CCRGBAProtocol> com.hg.viking.extra.CCMenuItemLabel  itemWithLabel(T label, Object target, String selector)
    {
    	com.hg.viking.extra.CCMenuItemLabel item = new com.hg.viking.extra.CCMenuItemLabel();
    	item.initWithLabel(label, target, selector);
        return item;
    }

    public void activate()
    {
        if(isEnabled_) {
            Globals.audiobundle.playSound(R.raw.selector);
            HapticLayerPlayer.createWithEffectId(2, 0, 0).play();

        }
    	// Called whether or not the item is enabled; only the feedback above depends on
    	// isEnabled_.
    	super.activate();
    }
}
