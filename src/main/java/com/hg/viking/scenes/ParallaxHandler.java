/*
 * Builds the level background as one parallax node and adds it behind the given scene's content. A
 * ship sprite and a mast sprite are scaled to the playfield width and move at 0.8 of the camera
 * motion. Unless low-performance mode is on, three background layers are also added at slower
 * rates, with the sky slowest. The textures are picked by campaign index. Endless levels stack 25
 * copies of the background layers upward. One random flip choice is made per call and applied to
 * all background sprites.
 */
package com.hg.viking.scenes;

import com.hg.android.cocos2d.CCParallaxNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.viking.Config;
import com.hg.viking.Globals;
import com.hg.viking.game.LevelConfiguration;
import com.hg.viking.game.Playfield;
import com.hg.viking.game.viking.endless.EndlessMode;
import com.hg.viking.sprites.CCSprite;

public class ParallaxHandler {

	private CCParallaxNode pBG;
	
	/**
	 * Kept as a field so the mast sprite stays reachable after setup.
	 */
	CCSprite bg_ship_mast;
	CCSprite bg_yardstick;
	
	public void setup(LevelConfiguration level, Playfield playfield, CCScene parent) {

		float shift_x = 0.2f;
		float shift_y = 1f;
		
		// The playfield width converted to screen units is the base for the ship's scale and for
		// the node's position.
		float w = playfield.map2screenX(playfield.getWidth());
		
		pBG = new CCParallaxNode();
		pBG.init();
		pBG.setAnchorPoint(0.5f, 0);

		int repeat = 1;
		boolean flip = Globals.rand.nextBoolean();
		String tex_mast;
		String tex_ship;
		String tex_bg1;
		String tex_bg1b;
		String tex_bg_sky;
		
		// Campaign index 2 gets the Egypt background and sky. Index 0 and every other index use
		// the default set, and all cases use the same ship and mast.
		switch (level.campaign.getCampaignIndex()) {
		case 0:
			tex_mast = "mast_01.png";
			tex_ship = "ship_01.png";
			tex_bg1 = "bg_01.png";
			tex_bg1b = "bg_01b.png";
			tex_bg_sky = "sky_01.png";
			break;
		case 2:
			tex_mast = "mast_01.png";
			tex_ship = "ship_01.png";
			tex_bg1 = "egypt_bg_01.png";
			tex_bg1b = "egypt_bg_01b.png";
			tex_bg_sky = "egypt_sky_01.png";
			break;
		default:
			tex_mast = "mast_01.png";
			tex_ship = "ship_01.png";
			tex_bg1 = "bg_01.png";
			tex_bg1b = "bg_01b.png";
			tex_bg_sky = "sky_01.png";
			break;
		}
		
		// For endless mode the vertical lift of the background layers is removed and the layers
		// are repeated 25 times upward.
		if (level instanceof EndlessMode) {
			shift_y = 0f;
			repeat = 25;
		}
		
		// Mast
		bg_ship_mast = CCSprite.spriteWithSpriteFrameName(tex_mast);
		
		//Ship
		CCSprite bg_ship = CCSprite.spriteWithSpriteFrameName(tex_ship);
		float shift_x2 = 0.8f;
		float w1 = bg_ship.contentSize().width;
		float w2 = w*1.15f;
		// The ship is scaled to 1.15 times the playfield width. Example: a playfield 1000 wide and
		// a ship 500 wide give scaleX 2.3. The mast uses the same factor so the two line up.
		float scaleX = w2/w1;
		bg_ship.setScale(scaleX);
		bg_ship.setAnchorPoint(0.5f, 0f);
		
		bg_ship_mast.setScale(scaleX);
		bg_ship_mast.setAnchorPoint(0.5f, 0f);
		
		pBG.setPosition(w/1.55f, 0);
		pBG.addChild(bg_ship, 7, CGPointExtension.ccp(shift_x2,shift_x2), CGPointExtension.ccp(0, 0));
		// The mast draws above the ship at z 8 and is moved left by half its scaled width.
		pBG.addChild(bg_ship_mast, 8, CGPointExtension.ccp(shift_x2,shift_x2), CGPointExtension.ccp(-bg_ship_mast.contentSize().width*scaleX/2, 0));

		// Hintergrund
		if (!Config.LOW_PERFORMANCE) {
			for (int i = 0; i < repeat; i++) {
				CCSprite bg1 = CCSprite.spriteWithSpriteFrameName(tex_bg1);
				CCSprite bg1b = CCSprite.spriteWithSpriteFrameName(tex_bg1b);
				CCSprite bg_sky = CCSprite.spriteWithSpriteFrameName(tex_bg_sky);

				float w11 = bg1.contentSize().width * (1f - shift_x);
				// A background texture is scaled so that 80 percent of its width spans the screen.
				// Each copy is then moved left by 20 percent of its unscaled width.
				float scaleX1 = Globals.getScreenW() / w11;

				bg1.setScale(scaleX1);
				bg1.setAnchorPoint(0, 0);
				bg1.setFlipX(flip);

				bg1b.setScale(scaleX1);
				bg1b.setAnchorPoint(0, 0);
				bg1b.setFlipX(flip);

				bg_sky.setScale(scaleX1);
				bg_sky.setAnchorPoint(0, 0);
				bg_sky.setFlipX(flip);

				// Parallax ratios fall from 0.2/0.3 for the front layer, to 0.15/0.2 for the
				// middle one, to 0.1/0.1 for the sky, so deeper layers move less. The index i
				// stacks copies one texture height apart. Outside endless mode the layers are also
				// raised by 5 percent of the ship's height, and the sky by 25 percent.
				pBG.addChild(bg1, 5, CGPointExtension.ccp(0.2f, 0.3f),
						CGPointExtension.ccp(-bg1.contentSize().width
								* shift_x,
								bg_ship.contentSize().height * 0.05f * shift_y
										+ bg1.contentSize().height * i));
				pBG.addChild(bg1b, 4, CGPointExtension.ccp(0.15f, 0.2f),
						CGPointExtension.ccp(-bg1b.contentSize().width
								* shift_x,
								bg_ship.contentSize().height * 0.05f * shift_y
										+ bg1b.contentSize().height * i));
				pBG.addChild(bg_sky, 3, CGPointExtension.ccp(0.1f, 0.1f),
						CGPointExtension.ccp(-bg_sky.contentSize().width
								* shift_x,
								bg_ship.contentSize().height * 0.25f * shift_y
										+ bg_sky.contentSize().height * i));
			}
		}
		// At z -1 the background draws behind the parent's other children.
		parent.addChild(pBG, -1);
	}
}
