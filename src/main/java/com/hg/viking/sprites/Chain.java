/*
 * Plays a one-shot chain effect with an optional haptic pulse. spawnAt derives a target scale from
 * a speed value, positions the sprite and adds it to a parent. init builds a frame animation with
 * a random number of shake loops and queues grow, animate, shrink and self-removal. init reads
 * scaleValue for both the vibration length and the grow target.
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
import com.hg.viking.hapticlayer.HapticLayerPlayer;

public class Chain extends com.hg.android.cocos2d.CCSprite {
	public static Chain spawnAt( CCNode parent, CGGeometry.CGPoint p, float speed ) {
		Chain e = new Chain();
		// Speed 5 gives 0.75 + 0.25 = 1.0 and speed 0 gives 0.75; there is no upper clamp.
		e.scaleValue = 0.75f + (speed / 20.0f);
		e.initAt( CGPointExtension.ccp( p.x, p.y ) );
		// Bottom-centre anchor, so the effect grows upward from the spawn point.
		e.setAnchorPoint( 0.5f, 0 );
		parent.addChild( e , 1500 ); 
		return e;
	}
	
	public void initAt( CGGeometry.CGPoint p ) {
		initWithSpriteFrame( CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("chain_00.png") );
		// Starts at scale 0; the first queued action eases it up to scaleValue.
		setScale( 0 );
		setPosition( p );
	}
	
	public void init() {
		super.init();

		animExplodeDelay = 0.05f;
		
		animExplode = CCAnimation.animationWithName( CCAnimation.class, "chain", animExplodeDelay );
		for ( int i = 0; i<4; i++ ) {
			animExplode.addFrame( CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName( "chain_0" + i + ".png" ) );
		}
		
		// nextInt(5) + 2 gives 2 to 6 passes over frames 4 to 6, so the animation has 4 + 3n + 4
		// frames, from 14 to 26, lasting 0.7 to 1.3 s at 0.05 s each.
		int nshake = Globals.rand.nextInt( 5 ) + 2;
		// The pre-decrement makes the loop run exactly the starting count of times.
		while ( --nshake >= 0 ) {
			for ( int i = 4; i<7; i++ ) {
				animExplode.addFrame( CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName( "chain_0" + i + ".png" ) );
			}
		}
		
		// Counts down 3, 2, 1, 0, so the effect plays back to its first frame.
		for ( int i = 4; --i >=0; ) {
			animExplode.addFrame( CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName( "chain_0" + i + ".png" ) );
		}
		
		actionExplode = CCActionInterval.CCAnimate.actionWithAnimation( CCActionInterval.CCAnimate.class, animExplode, false );

		vibrate( (long)(200.0f * scaleValue) );
		// The last step calls remove by its name string, so that method must keep this exact name
		// and take no arguments.
		runAction( CCActionInterval.CCSequence.actions(
				CCActionEase.CCEaseSineInOut.actionWithAction( CCActionEase.CCEaseSineInOut.class, CCActionInterval.CCScaleTo.actionWithDuration( CCActionInterval.CCScaleTo.class, 0.3f, scaleValue ) ),
				actionExplode,
				CCActionEase.CCEaseSineInOut.actionWithAction( CCActionEase.CCEaseSineInOut.class, CCActionInterval.CCScaleTo.actionWithDuration( CCActionInterval.CCScaleTo.class, 0.3f, 0.0f) ),
				CCActionInstant.CCCallFunc.actionWithTarget( CCActionInstant.CCCallFunc.class, this, "remove" )
		));
	}
	
	public void vibrate( long length ) {
		if ( Globals.vibrate ) {
			// With the length from init, 200 * scaleValue exceeds 350 only above speed 20, giving
			// effect 36, and exceeds 300 above speed 15, giving effect 37; slower chains get no
			// haptic feedback.
			if ( length > 350 ) {
				HapticLayerPlayer hplayer = HapticLayerPlayer.createWithEffectId( 36, 0, 0 );
				hplayer.play();
			} else if ( length > 300 ) {
				HapticLayerPlayer hplayer = HapticLayerPlayer.createWithEffectId( 37, 0, 0 );
				hplayer.play();
			}
		}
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
