/*
 * Builds CCAnimation objects from sprite frame names, made by formatting a pattern with an index
 * and looking each name up in the shared frame cache. It also spawns a sprite that plays such an
 * animation either once, then removing itself, or in an endless loop.
 */
package com.hg.viking.sprites;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

public class SpriteUtil {

	/**
	 * Takes frames 0 to amount − 1, so amount 3 gives frames 0, 1 and 2.
	 */
	public static CCAnimation makeAnimationSequence(String basePattern, int amount, float delay){
		return makeAnimationSequence(basePattern, 0, amount-1, delay);
	}	
	
	/**
	 * Both bounds are inclusive. If from is greater than until, the animation has no frames. The
	 * pattern also serves as the animation's name.
	 */
	public static CCAnimation makeAnimationSequence(String basePattern, int from, int until, float delay){
		CCAnimation animation = CCAnimation.animationWithName(CCAnimation.class, basePattern, delay);
		CCSpriteFrameCache cache = CCSpriteFrameCache.sharedSpriteFrameCache(); 
		for(int index = from; index <= until; index++) {
			// For example, "dj_fx_%02d.png" with index 2 gives "dj_fx_02.png". The frames must
			// already be in the cache.
			CCSpriteFrame sf = cache.spriteFrameByName(String.format(basePattern,index));
			animation.addFrame(sf);
		}
		return animation;
	}
	
	/**
	 * Indices may repeat or come in any order, so a short loop can be spelled out as a fixed frame
	 * list.
	 */
	public static CCAnimation makeAnimationSequence(String basePattern, int[] indices, float delay){
		CCAnimation animation = CCAnimation.animationWithName(CCAnimation.class, basePattern, delay);
		CCSpriteFrameCache cache = CCSpriteFrameCache.sharedSpriteFrameCache(); 
		for(int index : indices) {
			CCSpriteFrame sf = cache.spriteFrameByName(String.format(basePattern,index));
			animation.addFrame(sf);
		}
		return animation;
	}
	
	public static CCSprite spawnAnimationAt(CCAnimation animation, CCNode parent, CGGeometry.CGPoint pos){
		return spawnAnimationAt(animation, parent, pos.x, pos.y);
	}
	
	public static CCSprite spawnAnimationAt(CCAnimation animation, CCNode parent, float atOffsetLeft, float atOffsetBottom){
		// Defaults to z order 1001 and a single play that ends with self-removal.
		return spawnAnimationAt(animation, parent, 1001, atOffsetLeft, atOffsetBottom, false);
	}

	public static CCSprite spawnAnimationAt(final CCAnimation animation, final CCNode parent, int zOrder, float atOffsetLeft, float atOffsetBottom, boolean looped){
		// The anonymous subclass supplies the remove method that the action chain calls by name.
		// It uses the captured parent.
		CCSprite anim = new CCSprite(){
			public void remove(){
				parent.removeChild(this, true);
				unscheduleAllSelectors();
			}			
		};
		// Shows the first frame until the animation starts, so the animation needs at least one
		// frame.
		anim.initWithSpriteFrame(animation.frames().get(0));
		anim.setPosition(atOffsetLeft, atOffsetBottom);
		if(looped){
			// A looped sprite never removes itself. The caller has to detach it through the
			// returned sprite.
			anim.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, 
					CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, animation, false)));
		} else {
			anim.runAction(CCActionInterval.CCSequence.actions(
					CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, animation, false),
					CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, anim, "remove") //remove is defined on the anonymous subclass above
			));
		}
		parent.addChild(anim, zOrder);
		return anim;
	}
	
}
