/*
 * Builds a strip of gold floor under the playfield and animates gold piles and sparkles on it. The
 * create factory stacks tile columns wider than the playfield, sizes and anchors the layer, and
 * adds a nested pair of layers whose inner layer holds the piles. Each combo that carries gold
 * ages the piles that are standing still, sinking or dropping them, and then raises a new pile
 * with a rising animation at the combo's centre. Glitter sprites remove themselves after their
 * frames play, while piles stay in the goldpiles list until they age out.
 */
package com.hg.viking.scenes;

import static com.hg.android.cocos2d.CCMacros.CC_CONTENT_SCALE_FACTOR;
import static com.hg.android.cocos2d.support.CGPointExtension.ccp;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCActionInstant.CCCallFunc;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCActionInterval.CCMoveBy;
import com.hg.android.cocos2d.CCActionInterval.CCMoveTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCActionManager;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCMacros;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.viking.Globals;
import com.hg.viking.R;
import com.hg.viking.game.Combo;
import com.hg.viking.game.Playfield;
import com.hg.viking.sprites.CCSprite;
import com.hg.viking.sprites.SpriteUtil;

import java.util.ArrayList;

public class GoldLayer extends CCLayer {

	/**
	 * Number of tiles stacked in each floor column; the topmost one uses the surface frame.
	 */
	public static final int MAX_GOLD_ROWS	= 4;
	private Playfield playfield;

	public CCLayer parallaxLayer;
	public CCLayer parallaxLayerContent;
	/**
	 * Five-frame rising animation at 0.05 s per frame, shared by every rising effect this layer
	 * spawns.
	 */
	private CCAnimation animGoldRaising = SpriteUtil.makeAnimationSequence("gold_raising_%02d.png", 5, .05f);
	/**
	 * Piles currently shown, oldest first; onCombo ages and prunes them.
	 */
	private ArrayList<GoldPile> goldpiles = new ArrayList<GoldPile>();

	private GoldLayer() {

	}

	/**
	 * Sets playfield before init, then builds tiles, size and the nested layers; the constructor
	 * is private, so this is the only way to get an instance.
	 */
	public static GoldLayer create(Playfield playfield) {

		GoldLayer gold = new GoldLayer();
		gold.playfield = playfield;
		gold.init();

		float minWidth = playfield.map2screenX(playfield.getWidth());

		CCSpriteFrame
			gold_top = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("goldfloor_01.png"),
			gold_tile = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("goldfloor_02.png");

		// add floor tiles
		for(float x = -2  * gold_tile.originalSizeInPixels().width / CC_CONTENT_SCALE_FACTOR(); x < minWidth + 2 * gold_tile.originalSizeInPixels().width / CC_CONTENT_SCALE_FACTOR(); x += gold_tile.originalSizeInPixels().width / CC_CONTENT_SCALE_FACTOR()) {
			float y = 0;
			int rows = MAX_GOLD_ROWS;
			// rows counts 3, 2, 1, 0, so four sprites go up from y = 0 and the last, topmost one
			// gets gold_top. Columns start two tile widths left of zero and run two past the
			// playfield width, so the floor overhangs both edges.
			while(--rows >= 0) {
				CCSpriteFrame tile = rows == 0 ? gold_top : gold_tile;
				CCSprite floor_img = CCSprite.spriteWithSpriteFrame(tile);
				floor_img.setAnchorPoint(0, 0);
				floor_img.setPosition(x, y);
				gold.addChild(floor_img, 1000);

				y += tile.originalSizeInPixels().height / CC_CONTENT_SCALE_FACTOR();
			}
		}

		// Equals the height of one stacked column: one surface tile plus three body tiles.
		float height = gold_top.originalSizeInPixels().height / CCMacros.CC_CONTENT_SCALE_FACTOR() + (gold_tile.originalSizeInPixels().height / CCMacros.CC_CONTENT_SCALE_FACTOR()) * (MAX_GOLD_ROWS - 1);

		// fix dimensions
		gold.setContentSize(CGGeometry.CGSizeMake(minWidth, height));
		// Puts the anchor 24 points below the top edge; with a height of 200 that is 1 - 0.12 =
		// 0.88, and since the anchor is made relative, setPosition then places that point.
		gold.setAnchorPoint(0, 1f - 24f / gold.contentSize().height);
		gold.setIsRelativeAnchorPoint(true);

		// add parallax layer
		gold.parallaxLayer = new CCLayer();
		gold.parallaxLayer.init();
		gold.parallaxLayer.setAnchorPoint(0, 0);
		// Sits on the top edge, so children of parallaxLayerContent treat the gold surface as y =
		// 0 and negative y as buried.
		gold.parallaxLayer.setPosition(0, gold.contentSize().height);
		gold.parallaxLayer.setContentSize(CGGeometry.CGSizeMake(minWidth, 1));

		gold.parallaxLayerContent = new CCLayer();
		gold.parallaxLayerContent.init();
		gold.parallaxLayerContent.setAnchorPoint(0, 0);
		gold.parallaxLayerContent.setContentSize(CGGeometry.CGSizeMake(minWidth, 1));

		gold.parallaxLayer.addChild(gold.parallaxLayerContent, 50);
		gold.addChild(gold.parallaxLayer, 50);

		return gold;
	}

	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
	}

	/**
	 * Ignores score and returns the rules' ground height converted to screen y.
	 */
	public float getGoldLevel(int score) {
		return playfield.map2screenY(playfield.getRules().getGroundHeight());
	}

	/**
	 * Handle a combo by spawning a gold pile or increasing pile size
	 * @param combo
	 * @param playfield
	 */
	public void onCombo(Combo combo, Playfield playfield) {
		// Walks backwards so removing index i does not skip a pile. Only piles with no running
		// action (done rising or sinking) age: each such combo raises level and sinks the pile by
		// 10% of its height over one second, until the sixth idle combo pushes level to 6 and
		// removes it.
		if(combo.gold != 0) {
			for(int i = goldpiles.size(); --i >= 0;) {
				GoldPile pile = goldpiles.get(i);
				if(CCActionManager.sharedManager().numberOfRunningActionsInTarget(pile.sprite) <= 0) {
					if(++pile.level > 5) {
						goldpiles.remove(i);
						pile.remove();
					} else { // sink pile further
						pile.sprite.runAction(CCMoveBy.actionWithDuration(CCMoveBy.class, 1f, ccp(0, -pile.sprite.contentSize().height * .1f)));
					}
				}
			}

			// setup new pile
			float x = playfield.map2screenX(combo.getCenter().x);
			// The new pile is skipped by aging while its rise is still running; the rising effect
			// is anchored bottom-centre at the same x.
			goldpiles.add(new GoldPile(x));
			spawnGoldRisingAnimationAt(this, x).setAnchorPoint(.5f, 0);
		}
	}

	/**
	 * Spawn glittering flash at the given position
	 * @param x
	 * @param y
	 */
	public void spawnGlitterAt(float x, float y) {
		// Anonymous sprite whose init queues the four glitter frames and then calls remove by name
		// through CCCallFunc, so remove must keep that name for the cleanup to run.
		CCSprite glitter = new CCSprite() {
			public void init() {
				super.init();
				CCAnimation anim = CCAnimation.animationWithName(CCAnimation.class, "glitter", .05f);
				anim.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("gold_glitter_00.png"));
				anim.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("gold_glitter_01.png"));
				anim.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("gold_glitter_02.png"));
				anim.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("gold_glitter_03.png"));
				runAction(CCSequence.actions(CCAnimate.actionWithAnimation(CCAnimate.class, anim, false),
					CCCallFunc.actionWithTarget(CCCallFunc.class, this, "remove")));
			}
			public void remove() {
				GoldLayer.this.removeChild(this, true);
				unscheduleAllSelectors();
			}
		};
		glitter.initWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("gold_glitter_00.png"));
		glitter.setPosition(x, y);
		// Z order 3000 keeps the flash above the floor tiles at 1000.
		addChild(glitter, 3000);
	}

	/**
	 * Spawn gold rising animation at creation spot an return spawned sprite
	 */
	public CCSprite spawnGoldRisingAnimationAt(CCNode parent, float x) {
		// Spawns at y = 0 of parent, which is the bottom edge of this layer when parent is this.
		return SpriteUtil.spawnAnimationAt(animGoldRaising, parent, x, 0);
	}

	/**
	 * Covers the width with rising effects one frame width apart; a 480-wide layer with 64-wide
	 * frames gets spawns at x = 0, 64, ..., 448, eight in all.
	 */
	public void playGoldRisingAnimation() {
		float w = animGoldRaising.frames().get(0).originalSizeInPixels().width / CCMacros.CC_CONTENT_SCALE_FACTOR();
		float availableWidth = contentSize().width;

		for(float x = 0; x < availableWidth; x += w) {
			spawnGoldRisingAnimationAt(this, x);
		}
	}

	/**
	 * Goldpile utility class
	 *
	 */
	private class GoldPile {
		/**
		 * level counts the idle combos the pile has outlived; onCombo removes the pile once it
		 * passes 5.
		 */
		CCSprite sprite = CCSprite.spriteWithSpriteFrameName("gold_hill_01.png");
		int level = 0;

		/**
		 * Rises from fully below the surface to y = 0 in two half-second moves, with a sound at
		 * the midpoint; playSound is called by name, so it must keep that name.
		 */
		public GoldPile(float x)  {
			sprite.setAnchorPoint(.5f, .65f);
			sprite.setPosition(x, -sprite.contentSize().height);
			sprite.runAction(CCSequence.actions(
				CCMoveTo.actionWithDuration(CCMoveTo.class, .5f, ccp(x, -sprite.contentSize().height / 2f)),
				CCCallFunc.actionWithTarget(CCCallFunc.class, this, "playSound"),
				CCMoveTo.actionWithDuration(CCMoveTo.class, .5f, ccp(x, 0))));
			parallaxLayerContent.addChild(sprite, 100);
		}

		public void playSound() {
			// Picks one of two rising sounds with equal odds.
			switch(Globals.rand.nextInt(2)) {
			case 0: Globals.audiobundle.playSound(R.raw.gold_rising2); break;
			case 1: Globals.audiobundle.playSound(R.raw.gold_rising5); break;
			}
		}

		public void remove() {
			parallaxLayerContent.removeChild(sprite, true);
		}
	}

}
