/*
 * Plays a one-shot impact cloud at a position. spawnAt stores the frame prefix (dust by default),
 * shows its _00 frame, remembers the parent and adds the sprite at z 1001. init() then runs the
 * startSound hook, a 7-frame animation and remove, which detaches the sprite from the remembered
 * parent.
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

public class DustCloud extends CCSprite {

	/**
	 * These are frame-name prefixes; FX_DUST yields frame names such as impact_00.png.
	 */
	public static final String FX_DUST ="impact";
	public static final String FX_GOLD = "impact_g";

	public static final int ANIM_COUNT = 7;
	public static final float ANIM_TIME = 0.05f;

	/**
	 * remove() detaches through this field rather than through the node's parent(), so spawnAt
	 * must set it.
	 */
	CCNode parent;

	String fx;

	public DustCloud() {
		super();
	}

	/** Spawns effect at given position */
	public static DustCloud spawnAt(CCNode parent, CGGeometry.CGPoint pos) {
		return spawnAt(parent, pos, FX_DUST);
	}
	
	/** Spawns effect at given position */
	public static DustCloud spawnAt(CCNode parent, CGGeometry.CGPoint pos, String fx) {
		DustCloud e = new DustCloud();
		// fx must be set before initAt and init(), because both build frame names from it.
		e.fx = fx;
		e.initAt(CGPointExtension.ccp(pos.x, pos.y));
		
		e.parent = parent;
		e.parent.addChild(e, 1001);
		return e;
	}

	public void initAt(CGGeometry.CGPoint pos) {
		initWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache()
				.spriteFrameByName(fx + "_00.png"));
		setPosition(pos);
	}

	CCAnimation animExplode;
	CCAction.CCFiniteTimeAction actionExplode;

	@Override
	public void init() {
		super.init();

		animExplode = SpriteUtil.makeAnimationSequence(fx + "_%02d.png", ANIM_COUNT, ANIM_TIME);
		actionExplode = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class,
				animExplode, false);

		runAction(CCActionInterval.CCSequence.actions(
				CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this,
						"startSound"),
				actionExplode,
				CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "remove")));
	}

	public void startSound() {

	}

	public void remove() {
		parent.removeChild(this, true);
		unscheduleAllSelectors();
	}
}
