/*
 * Plays a one-shot disappear effect sprite above a parent node. A spawnAt variant picks the
 * frame-name pattern, frame count and frame time, either from a combo (its rune type and size) or
 * from a pattern constant. It then shows frame 00 at the position and adds the sprite at z 1001.
 * init() builds the animation from those three fields and runs the startSound hook, the animation
 * and remove in sequence, so the sprite deletes itself when the animation ends; the fields must
 * therefore be set before init() runs.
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
import com.hg.viking.game.Combo;
import com.hg.viking.game.cubes.Runestone;

public class Disappear extends CCSprite {

	/**
	 * Combo counts at or above these thresholds pick a larger tier in initAt(CGPoint); counts
	 * below 6 use the ANIM_COMBO_L pattern.
	 */
	public static final int COMBO_MEDIUM = 6;
	public static final int COMBO_LARGE = 9;

    /**
     * Frame-name patterns are formatted with String.format and the frame index; for example, frame
     * 3 of ANIM_RUNECOMBO is rune_fx_03.png.
     */
    public static final String ANIM_RUNECOMBO = "rune_fx_%02d.png";
	public static final String ANIM_COMBO_S = "disappear_%02d_l.png";
	public static final String ANIM_COMBO_M = "disappear_%02d_m.png";
	public static final String ANIM_COMBO_L = "disappear_%02d.png";
	String animName;
	float animTime;
	int animFrames;
	static public final int ANIM_COUNT_RUNE = 5;
	static public final int ANIM_COUNT_S = 7;
	static public final int ANIM_COUNT_M = 8;
	static public final int ANIM_COUNT_L = 7;
	static public final float ANIM_TIME_RUNE = 0.05f;
	static public final float ANIM_TIME_S = 0.05f;
	static public final float ANIM_TIME_M = 0.05f;
	static public final float ANIM_TIME_L = 0.05f;

	/**
	 * Only the combo variant of spawnAt sets this field, and initAt(CGPoint) dereferences it, so
	 * that overload needs it assigned first.
	 */
	Combo combo;

	public Disappear() {
		super();
	}

	/** Spawns effect at given position */
	public static Disappear spawnAt(CCNode parent, CGGeometry.CGPoint pos, Combo combo) {
		Disappear e = new Disappear();
		e.combo = combo;
		e.initAt(CGPointExtension.ccp(pos.x, pos.y));
		parent.addChild(e, 1001);
		return e;
	}
	
	/** Spawns effect at given position */
	public static Disappear spawnAt(CCNode parent, CGGeometry.CGPoint pos, String anim) {
		Disappear e = new Disappear();
		e.initAt(CGPointExtension.ccp(pos.x, pos.y), anim);
		parent.addChild(e, 1001);
		return e;
	}

	/** Inits effect at given position */
	public void initAt(CGGeometry.CGPoint pos) {
		// Rune combos win over size because the Runestone check comes before the count checks.
		// Otherwise a count of 7 fails the 9 test, passes the 6 test and gets the _m pattern with
		// 8 frames, while a count of 9 or more gets the ANIM_COMBO_S pattern.
		if (combo.matchType(Runestone.class)) {
			animName = ANIM_RUNECOMBO;
			animTime = ANIM_TIME_RUNE;
			animFrames = ANIM_COUNT_RUNE;
		} else if (combo.count >= COMBO_LARGE) {
			animName = ANIM_COMBO_S;
			animTime = ANIM_TIME_S;
			animFrames = ANIM_COUNT_S;
		} else if (combo.count >= COMBO_MEDIUM) {
			animName = ANIM_COMBO_M;
			animTime = ANIM_TIME_M;
			animFrames = ANIM_COUNT_M;
		} else {
			animName = ANIM_COMBO_L;
			animTime = ANIM_TIME_L;
			animFrames = ANIM_COUNT_L;
		}
		// Formatting with index 0 gives the first frame, for example disappear_00_m.png, which is
		// shown until the animation starts.
		initWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache()
				.spriteFrameByName(String.format(animName, 0)));
		setPosition(pos);
	}

	/** Inits effect at given position */
	public void initAt(CGGeometry.CGPoint pos, String anim) {
		// anim is matched by value, not identity, against the four pattern constants; since they
		// are distinct, at most one branch sets the fields.
		if (ANIM_RUNECOMBO.equals(anim)) {
			animName = ANIM_RUNECOMBO;
			animTime = ANIM_TIME_RUNE;
			animFrames = ANIM_COUNT_RUNE;
		}
		if (ANIM_COMBO_L.equals(anim)) {
			animName = ANIM_COMBO_L;
			animTime = ANIM_TIME_L;
			animFrames = ANIM_COUNT_L;
		}
		if (ANIM_COMBO_M.equals(anim)) {
			animName = ANIM_COMBO_M;
			animTime = ANIM_TIME_M;
			animFrames = ANIM_COUNT_M;
		}
		if (ANIM_COMBO_S.equals(anim)) {
			animName = ANIM_COMBO_S;
			animTime = ANIM_TIME_S;
			animFrames = ANIM_COUNT_S;
		}
		initWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache()
				.spriteFrameByName(String.format(animName, 0)));
		setPosition(pos);
	}
	
	CCAnimation animExplode;
	CCAction.CCFiniteTimeAction actionExplode;

	@Override
	public void init() {
		super.init();

		animExplode = SpriteUtil.makeAnimationSequence(animName, animFrames,
				animTime);
		actionExplode = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class,
				animExplode, false);

		// CCCallFunc names startSound and remove as strings that the compiler does not check, so
		// both must keep these public names.
		runAction(CCActionInterval.CCSequence.actions(
				CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this,
						"startSound"),
				actionExplode,
				CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "remove")));
	}

	public void startSound() {

	}

	public void remove() {
		parent().removeChild(this, true);
		unscheduleAllSelectors();
	}
}
