/*
 * Shows a 3-2-1-go countdown at a point and plays a voice sample for each step. init runs two
 * timelines in parallel. One is a frame animation at 0.8 s per frame that removes the sprite when
 * it finishes. The other is a chain of callbacks spaced 0.8 s apart that plays the four sounds.
 * Because both use the same step, each sound starts together with its frame.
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
import com.hg.viking.R;

/**
 * Extends the culling sprite of this package, so it is not drawn while outside the window.
 */
public class Countdown extends CCSprite {
	public static Countdown spawnAt( CCNode parent, CGGeometry.CGPoint p ) {
		Countdown e = new Countdown();
		e.initAt( CGPointExtension.ccp( p.x, p.y ) );
		parent.addChild( e, 1001 ); 
		return e;
	}
	
	public void initAt( CGGeometry.CGPoint p ) {
		// Starts on the 3 frame, the same frame the animation opens with.
		initWithSpriteFrame( CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("count_3.png") );
		setPosition( p );
	}
	
	public void init() {
		super.init();

		// Each frame lasts 0.8 s, matching the CCDelayTime steps below; changing one without the
		// other puts sounds and frames out of step.
		animExplodeDelay = 0.8f;
		vibraTime = 50;
		animExplode = CCAnimation.animationWithName( CCAnimation.class, "explosion", animExplodeDelay );
		animExplode.addFrame( CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName( "count_3.png" ) );
		animExplode.addFrame( CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName( "count_2.png" ) );
		animExplode.addFrame( CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName( "count_1.png" ) );
		animExplode.addFrame( CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName( "count_go.png" ) );
		// Go is added twice, so it stays up for 1.6 s; the five frames total 4.0 s before remove
		// runs.
		animExplode.addFrame( CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName( "count_go.png" ) );
		
		actionExplode = CCActionInterval.CCAnimate.actionWithAnimation( CCActionInterval.CCAnimate.class, animExplode, false );		
		
		// CCSpawn runs both sequences together and lasts as long as the longer one, the 4.0 s
		// animation branch, while the sound branch ends after 2.4 s.
		runAction(
			CCActionInterval.CCSpawn.actions(
				CCActionInterval.CCSequence.actions(actionExplode, CCActionInstant.CCCallFunc.actionWithTarget( CCActionInstant.CCCallFunc.class, this, "remove")),
				CCActionInterval.CCSequence.actions(
						CCActionInstant.CCCallFunc.actionWithTarget( CCActionInstant.CCCallFunc.class, this, "playSound3" ),
						CCActionInterval.CCDelayTime.actionWithDuration( CCActionInterval.CCDelayTime.class, 0.8f ),
						CCActionInstant.CCCallFunc.actionWithTarget( CCActionInstant.CCCallFunc.class, this, "playSound2" ),
						CCActionInterval.CCDelayTime.actionWithDuration( CCActionInterval.CCDelayTime.class, 0.8f ),
						CCActionInstant.CCCallFunc.actionWithTarget( CCActionInstant.CCCallFunc.class, this, "playSound1" ),
						CCActionInterval.CCDelayTime.actionWithDuration( CCActionInterval.CCDelayTime.class, 0.8f ),
						CCActionInstant.CCCallFunc.actionWithTarget( CCActionInstant.CCCallFunc.class, this, "playSoundGo" )
						
					)
			)
		);
	}
	
	/**
	 * The four playSound methods are invoked by name from the callback actions in init, so their
	 * names must match those strings.
	 */
	public void playSound3() {
		Globals.audiobundle.playSound( R.raw.countin_singlesound_3 );
	}
	
	public void playSound2() {
		Globals.audiobundle.playSound( R.raw.countin_singlesound_2 );
	}
	
	public void playSound1() {
		Globals.audiobundle.playSound( R.raw.countin_singlesound_1 );
	}
	
	public void playSoundGo() {
		Globals.audiobundle.playSound( R.raw.countin_singlesound_go );
	}
	
	public void remove() {
		// Runs at the end of the animation branch, 4.0 s after the actions start.
		parent().removeChild( this, true );
		unscheduleAllSelectors();
	}
	
	CCAnimation animExplode;
	CCAction.CCFiniteTimeAction actionExplode;
	float animExplodeDelay;
	long vibraTime;
}
