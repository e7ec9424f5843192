/*
 * Shows the godlike banner sliding in from the right screen edge. display places it just off
 * screen at z 2000, and init() slides it left by its width plus 20 over 1 s, holds it for 5 s,
 * slides it back and removes it.
 */
package com.hg.viking.sprites;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCMacros;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.viking.Globals;

public class GodLike extends com.hg.android.cocos2d.CCSprite {

	public static GodLike display(CCNode parent) {
		GodLike g = new GodLike();
		g.initAt(CGPointExtension.ccp(Globals.getScreenW()+10, 10));
		g.setAnchorPoint(0, 0);
		
		parent.addChild(g, 2000);
		
		return g;
	}
	
	public void initAt(CGGeometry.CGPoint aPos) {
        initWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("godlike.png"));
	    setPosition(aPos);
	}
	
	
	@Override
	public void init() {
		super.init();
		
		CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("godlike.png");
		// The slide distance is the frame width in points plus 20. A 200-pixel frame at content
		// scale 2 gives w = 120, so a banner starting at screen width + 10 stops with its right
		// edge 10 inside the screen.
		float w = frame.originalSizeInPixels().width / CCMacros.CC_CONTENT_SCALE_FACTOR() + 20;
		
		runAction(CCActionInterval.CCSequence.actions(
				CCActionInterval.CCMoveBy.actionWithDuration(CCActionInterval.CCMoveBy.class, 1, CGPointExtension.ccp(-w, 0)),
				CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 5),
				CCActionInterval.CCMoveBy.actionWithDuration(CCActionInterval.CCMoveBy.class, 1, CGPointExtension.ccp(w, 0)),
				CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "remove")
				));
		
	}
	
	public void remove() {
		parent().removeChild(this, true);
		unscheduleAllSelectors();
	}
	
}
