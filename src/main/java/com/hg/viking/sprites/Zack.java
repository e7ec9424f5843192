/*
 * Plays a one-shot three-frame effect animation at a point and then removes itself from its
 * parent. spawnAt creates the sprite, places it and attaches it at z order 1001. The overridden
 * init builds the animation with a random frame delay and starts it. vibrate triggers a haptic
 * effect when the global vibrate setting is on.
 */
package com.hg.viking.sprites;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.viking.Globals;
import com.hg.viking.hapticlayer.HapticLayerPlayer;

public class Zack extends CCSprite {

	/**
	 * The animation is built fresh for each instance in init, because its frame delay is random.
	 */
	CCAnimation animExplode;
	CCAction.CCFiniteTimeAction actionExplode;
	float animExplodeDelay;
	
	public static Zack spawnAt(CCNode parent, CGGeometry.CGPoint atOffset) {
		Zack e = new Zack();
		e.initAt(CGPointExtension.ccp(atOffset.x, atOffset.y));
		parent.addChild(e, 1001);
		return e;
	}	
	
	public void initAt(CGGeometry.CGPoint atOffset){
		initWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("dj_fx_00.png"));
		setPosition(atOffset);
	}

	@Override
	public void init(){
		super.init();
		// nextFloat returns a value in [0, 1), so the delay per frame falls between 0.05 and 0.15
		// s and the three frames take 0.15 to 0.45 s.
		animExplodeDelay = 0.05f+Globals.rand.nextFloat()*0.1f;
		animExplode = SpriteUtil.makeAnimationSequence("dj_fx_%02d.png", 3, animExplodeDelay);
		actionExplode = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, animExplode, false);
		// remove is called by name once the animation finishes, so renaming it breaks the
		// self-removal.
		runAction(CCActionInterval.CCSequence.actions(
				actionExplode,
				CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "remove")
		));
	}
	
	public void vibrate(){
		if(Globals.vibrate){
			// The haptic effect plays only while the global vibrate flag is set.
			HapticLayerPlayer.createWithEffectId(0x61, 0, 0f).play();
		}
	}
	
	/**
	 * Detaches the sprite with cleanup and then stops its scheduled selectors.
	 */
	public void remove(){
		parent().removeChild(this, true);
		unscheduleAllSelectors();
	}
	
}
