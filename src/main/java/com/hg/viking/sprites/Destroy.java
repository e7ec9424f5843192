/*
 * Plays a one-shot popping animation at a point and removes itself when done. spawnAt stores the
 * parent in this class's own field before adding the child, and both startSound and remove read
 * that field. The pop sound plays only when that parent is the playfield layer.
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
import com.hg.viking.scenes.PlayfieldLayer;

public class Destroy extends com.hg.android.cocos2d.CCSprite {
	public static final int ANIM_COUNT = 6;
	public static final float ANIM_TIME = 0.05f;
	
	public static Destroy spawnAt( CCNode parent, CGGeometry.CGPoint p ) {
		Destroy e = new Destroy();
		e.initAt( CGPointExtension.ccp(p.x, p.y) );
		// startSound and remove read this field, so it is set before the child is added and its
		// actions run.
		e.parent = parent;
		e.parent.addChild( e, 1001 ); 
		return e;
	}
	
	public void initAt( CGGeometry.CGPoint p ) {
		// This initial frame shows only until the pop animation replaces it.
		initWithSpriteFrame( CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("disappear_00.png") );
		setPosition( p );
	}
	
	public void init() {
		super.init();

		// prepare animation of the destroy effect
		animExplode = SpriteUtil.makeAnimationSequence( "popp_%02d.png", ANIM_COUNT, ANIM_TIME );
		actionExplode = CCActionInterval.CCAnimate.actionWithAnimation( CCActionInterval.CCAnimate.class, animExplode, false );
		
		runAction(
			CCActionInterval.CCSequence.actions(
				CCActionInstant.CCCallFunc.actionWithTarget( CCActionInstant.CCCallFunc.class, this, "startSound" ),
				actionExplode,
				CCActionInstant.CCCallFunc.actionWithTarget( CCActionInstant.CCCallFunc.class, this, "remove" )
			)
		);
	}
	
	public void startSound() {
		// Spawns under any other parent stay silent.
		if ( parent instanceof PlayfieldLayer ) {
			Globals.audiobundle.playSound( R.raw.popping_crates );
		}
	}
	
	public void remove() {
		parent.removeChild( this, true );
		unscheduleAllSelectors();
	}
	
	CCNode parent;
	CCAnimation animExplode;
	CCAction.CCFiniteTimeAction actionExplode;
}
