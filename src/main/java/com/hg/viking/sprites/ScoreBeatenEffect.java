/*
 * Pops up a framed "score beaten" badge with a name above and a score below, plays its frame loop,
 * shrinks away and removes itself. spawnAt builds and attaches the node, initAt sets up the frame,
 * labels and action chain, and the chain ends by calling remove by name.
 */
package com.hg.viking.sprites;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.viking.Main;
import com.hg.viking.extra.CCLabel;

public class ScoreBeatenEffect extends com.hg.android.cocos2d.CCSprite {

	public static ScoreBeatenEffect spawnAt(CCNode parent, CGGeometry.CGPoint pos, String name, int score) {
		ScoreBeatenEffect beaten = new ScoreBeatenEffect();
		// The position is copied with ccp, so the node does not share the caller's point object.
		beaten.initAt(CGPointExtension.ccp(pos.x,pos.y),name,score);
		// Replaces the centre anchor set in initAt, so the badge's bottom edge sits on pos.
		beaten.setAnchorPoint(0.5f, 0);
		// Z order 1500 puts the badge above effects added at 1000 or 1001 in this package.
		parent.addChild(beaten, 1500);
		return beaten;
	}	
	public void initAt(CGGeometry.CGPoint pos, String name, int score){
		initWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("beaten_00.png"));
		// Starting at scale 0 lets the first action grow the badge from nothing.
		setScale(0);
		setAnchorPoint(0.5f,0.5f);
		setPosition(pos);
		
		CCTypes.ccColor3B FONT_COLOR = new CCTypes.ccColor3B(0x87, 0xC2, 0x5C);
		CCTypes.ccColor3B OUTLINE_COLOR = new CCTypes.ccColor3B(255, 255, 255);
		
		CCLabel lName = CCLabel.labelWithString(name, Main.getTypeface("Slackey"), 16, true,OUTLINE_COLOR);
		lName.setColor(FONT_COLOR);
		lName.setAnchorPoint(0.5f,0);
		// Both labels share the point at the horizontal centre and y 0. The name's bottom anchor
		// puts it above that line.
		lName.setPosition(contentSize().width/2,0f);
		addChild(lName,1);
		
		CCLabel lScore = CCLabel.labelWithString(Integer.toString(score), Main.getTypeface("Slackey"), 16,true,OUTLINE_COLOR);
		lScore.setColor(FONT_COLOR);
		// The top anchor hangs the score below the same line that the name sits on.
		lScore.setAnchorPoint(0.5f,1);
		lScore.setPosition(contentSize().width/2,0f);
		addChild(lScore,1);
		
		// Grows over 0.3 s, cycles frames 0 to 3 at 0.05 s each (0.2 s per cycle), shrinks over
		// 0.3 s, then calls remove.
		runAction(CCActionInterval.CCSequence.actions(
				CCActionEase.CCEaseSineInOut.actionWithAction(CCActionEase.CCEaseSineInOut.class,
					CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f, 1)),
				CCActionInterval.CCAnimate.actionWithAnimation(
						CCActionInterval.CCAnimate.class,
						SpriteUtil.makeAnimationSequence("beaten_%02d.png",new int[]{0,1,2,3,0,1,2,3,0,1,2,3,0,1,2,3,0,1,2,3,0,1,2,3,0,1,2,3,0,1,2,3,0,1,2,3,0,1,2,3,0,1,2,3,0,1,2,3},0.05f),false),
				CCActionEase.CCEaseSineInOut.actionWithAction(CCActionEase.CCEaseSineInOut.class,
					CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f, 0)),
				CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "remove")
			));
	}
	
	/**
	 * Called by name from the action chain, so renaming it breaks the self-removal.
	 */
	public void remove(){
		parent().removeChild(this, true);
		unscheduleAllSelectors();
	}
	
}
