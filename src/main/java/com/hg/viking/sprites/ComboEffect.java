/*
 * Plays a short combo burst at a point and removes itself. spawnAt derives a target scale from a
 * speed value and adds the sprite to a parent at z 1500. init builds a frame animation with a
 * random per-frame delay and queues grow, animate, shrink and self-removal. There is no vibration
 * here, and the frame count is fixed.
 */
package com.hg.viking.sprites;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.viking.Globals;

public class ComboEffect extends com.hg.android.cocos2d.CCSprite {
	public static ComboEffect spawnAt( CCNode parent, CGGeometry.CGPoint p, float speed ) {
		ComboEffect e = new ComboEffect();
		// Same mapping as the chain effect: speed 10 gives 0.75 + 0.5 = 1.25.
		e.scaleValue = 0.75f + (speed / 20.0f);
		e.initAt( CGPointExtension.ccp( p.x, p.y ) );
		e.setAnchorPoint( 0.5f, 0 );
		parent.addChild( e, 1500 ); 
		return e;
	}
	
	public void initAt( CGGeometry.CGPoint p ) {
		initWithSpriteFrame( CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("combo_00.png") );
		setScale( 0 );
		setPosition( p );
	}
	
	public void init() {
		super.init();

		// The delay lies in [0.05, 0.1) s, so the 11 frames added below last from 0.55 s to just
		// under 1.1 s.
		animExplodeDelay = 0.05f + Globals.rand.nextFloat()  * 0.05f;
		
		animExplode = CCAnimation.animationWithName( CCAnimation.class, "combo", animExplodeDelay );
		for ( int i = 0; i<4; i++ ) {
			animExplode.addFrame( CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName( "combo_0" + i + ".png" ) );
		}
		
		// The first four frames play twice, then frames 0 to 2 once more, so the animation ends on
		// frame 2.
		for ( int i = 0; i<4; i++ ) {
			animExplode.addFrame( CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName( "combo_0" + i + ".png" ) );
		}
		
		for ( int i = 0; i<3; i++ ) {
			animExplode.addFrame( CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName( "combo_0" + i + ".png" ) );
		}
		
		actionExplode = CCActionInterval.CCAnimate.actionWithAnimation( CCActionInterval.CCAnimate.class, animExplode, false );
		
		// A 0.3 s grow, the animation and a 0.3 s shrink, then remove is called by name, so the
		// whole effect lasts about 1.15 to 1.7 s.
		runAction( CCActionInterval.CCSequence.actions(
				CCActionEase.CCEaseSineInOut.actionWithAction( CCActionEase.CCEaseSineInOut.class, CCActionInterval.CCScaleTo.actionWithDuration( CCActionInterval.CCScaleTo.class, 0.3f, scaleValue ) ),
				actionExplode,
				CCActionEase.CCEaseSineInOut.actionWithAction( CCActionEase.CCEaseSineInOut.class, CCActionInterval.CCScaleTo.actionWithDuration( CCActionInterval.CCScaleTo.class, 0.3f, 0.0f) ),
				CCActionInstant.CCCallFunc.actionWithTarget( CCActionInstant.CCCallFunc.class, this, "remove" )
		));
	}
	
	public void remove() {
		parent().removeChild( this, true );
		unscheduleAllSelectors();
	}
	
	CCAnimation animExplode;
	CCAction.CCFiniteTimeAction actionExplode;
	float animExplodeDelay;
	
	/**
	 * Target scale of the grow step, assigned in spawnAt.
	 */
	float scaleValue;
}
