/*
 * Plays a rune word effect as a screen-sized colour layer inside the game scene. Each update moves
 * the layer opposite to the scene scroll, so it stays fixed on screen. On entering, the layer
 * fades in, starts the animation and vibration chosen for its rune word, holds, fades out and
 * removes itself. It also blocks special combos for slightly longer than that sequence.
 */
package com.hg.viking.sprites;

import static com.hg.android.cocos2d.CCTypes.ccc4;
import static com.hg.android.cocos2d.support.CGPointExtension.ccp;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCActionInstant.CCCallFunc;
import com.hg.android.cocos2d.CCActionInterval.CCDelayTime;
import com.hg.android.cocos2d.CCActionInterval.CCFadeTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCActionManager;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCLayer;
import com.hg.viking.Globals;
import com.hg.viking.game.cubes.Runewords;
import com.hg.viking.game.cubes.Runewords.RuneWord;
import com.hg.viking.hapticlayer.HapticLayerPlayer;
import com.hg.viking.scenes.GameScene;

/**
 * <p>Full-screen tinted layer that plays the animation and haptic effect for a rune word, then removes itself.</p>
 */
public class RuneEffect extends CCLayer.CCLayerColor {
	Runewords.RuneWord typ;
	GameScene gameScene;

	/**
	 * typ is assigned after addChild, but startEffect only runs after the 0.3 s fade-in, so it
	 * reads the assigned value.
	 */
	public static RuneEffect spawn(GameScene parent, RuneWord typ) {
		RuneEffect e = new RuneEffect();
		e.gameScene = parent;
		e.initAt(ccp(-parent.currentPos.x, -parent.currentPos.y), typ);
		parent.addChild(e, -1);
		e.typ = typ;
		return e;
	}

	public void initAt(CGPoint pos, RuneWord typ){
		switch(typ){
		// Every tint starts fully transparent; the opacity is raised later by the fade actions.
		case THOR:initWithColor(ccc4(35,32,31,0));break;
		case FREYA:initWithColor(ccc4(114,26,33,0));break;
		case LOKI:initWithColor(ccc4(41,28,41,0));break;
		case DROID:initWithColor(ccc4(255,255,255,0));break;
		default:initWithColor(ccc4(184,82,14,0));break;
		}
		// Scheduling update keeps the layer counter-scrolled every frame.
		scheduleUpdate();
		setAnchorPoint(0.5f, 0.5f);
		setPosition(pos);
		setOpacity(0);
	}

	@Override
	public void update(float dt) {
		setPosition(-gameScene.currentPos.x, -gameScene.currentPos.y);
	}

	@Override
	public void onEnter() {
		super.onEnter();
		// Timeline: fade in over 0.3 s, start the effect, hold 1.5 s, fade out over 0.3 s, then
		// remove, about 2.1 s in all.
		CCSequence action = CCSequence.actions(
			CCFadeTo.actionWithDuration(CCFadeTo.class, 0.3f, 255),
			CCCallFunc.actionWithTarget(CCCallFunc.class, this, "startEffect"),
			CCDelayTime.actionWithDuration(CCDelayTime.class, 1.5f),
			CCFadeTo.actionWithDuration(CCFadeTo.class, 0.3f, 0),
			CCCallFunc.actionWithTarget(CCCallFunc.class, this, "remove")
			);
		runAction(action);
		// Combos stay blocked 0.2 s past the sequence, about 2.3 s here.
		gameScene.playfield.getRules().blockSpecialCombos(action.duration() + 0.2f);
	}

	public void startEffect() {
		CCSprite sprite;
		CCAnimation anim;
		switch(typ) {
			case FREYA:
				anim = SpriteUtil.makeAnimationSequence("rfx-freya_%02d.png", 6, 0.1f);
				break;
			case LOKI:
				anim = SpriteUtil.makeAnimationSequence("rfx-loki_%02d.png", 5, 0.1f);
				break;
			case THOR:
				anim = SpriteUtil.makeAnimationSequence("rfx-thor_%02d.png", 5, 0.1f);
				break;
			case DROID:
				anim = SpriteUtil.makeAnimationSequence("rfx-droid_%02d.png", 7, 0.1f);
				break;
			default:
				anim = SpriteUtil.makeAnimationSequence("rfx-odin_%02d.png", 4, 0.1f);
				break;
		}
		vibrate(300);
		// The animation is centred on the screen inside this layer.
		sprite = SpriteUtil.spawnAnimationAt(anim, this, Globals.getScreenW2(), Globals.getScreenH2());
		// The scale grows with the larger aspect factor; for example, 1.2 gives 2.2.
		float scale = Math.max(ResHandler.aspectScaleX,ResHandler.aspectScaleY);
		sprite.setScale(1+scale);
	}
	
	/**
	 * Each rune word has its own haptic effect, and any other word uses the default; nothing plays
	 * unless vibration is enabled.
	 */
	public void vibrate(long time){
		if (Globals.vibrate){
			switch(typ){
			case FREYA:
				HapticLayerPlayer.createWithEffectId(89, 0, 0).play();
				break;
			case LOKI:
				HapticLayerPlayer.createWithEffectId(91, 0, 0).play();
				break;
			case THOR:
				HapticLayerPlayer.createWithEffectId(90, 0, 0).play();
				break;
			case DROID:
				HapticLayerPlayer.createWithEffectId(92, 0, 0).play();
				break;
			default:
				HapticLayerPlayer.createWithEffectId(81, 0, 0).play();
				break;
			}
		}
	}

	/**
	 * Called by name from the fade sequence. It detaches the layer and stops its update, selectors
	 * and remaining actions.
	 */
	public void remove() {
		parent().removeChild(this, true);
		unscheduleUpdate();
		unscheduleAllSelectors();
		CCActionManager.sharedManager().removeAllActionsFromTarget(this);
	}
}
