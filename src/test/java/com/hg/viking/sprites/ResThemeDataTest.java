package com.hg.viking.sprites;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSDictionary;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTextureCache;
import com.hg.viking.ImagesLoader;
import com.hg.viking.game.Campaigns;
import com.hg.viking.game.GameObject;
import com.hg.viking.game.LevelConfiguration;
import com.hg.viking.game.Player;
import com.hg.viking.game.cubes.Cube;
import com.hg.viking.game.cubes.Joker;
import com.hg.viking.game.cubes.Obelisk;
import com.hg.viking.game.cubes.ObeliskTip;
import com.hg.viking.game.cubes.Rock;
import com.hg.viking.game.cubes.Runestone;
import com.hg.viking.game.cubes.Vase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResThemeDataTest {

	/**
	 * With the game sheets of each campaign loaded, every object that campaign can spawn finds its
	 * theme, and every frame of every action of that theme is in the frame cache.
	 */
	@Test
	public void themesNameOnlyLoadedFrames() {
		Context c = RuntimeEnvironment.getApplication();
		ResHandler.setup(c, c.getPackageName());

		List<GameObject> common = new ArrayList<GameObject>();
		common.add(new Player());
		common.add(new Rock());
		common.add(Joker.createOpenFeintBox());
		for (char letter : "ADEFHIKLNORTY".toCharArray()) {
			common.add(new Runestone(letter));
		}
		// FREYA spawns ham and fish in any mode
		common.add(new Cube(Cube.Type.Ham));
		common.add(new Cube(Cube.Type.Fish));

		List<GameObject> homelands = new ArrayList<GameObject>(common);
		for (Cube.Type type : Cube.Type.HomelandTypes) {
			homelands.add(new Cube(type));
		}
		checkCampaign(Campaigns.HOMELANDS, homelands);

		List<GameObject> egypt = new ArrayList<GameObject>(common);
		for (Cube.Type type : Cube.Type.EgyptTypes) {
			egypt.add(new Cube(type));
		}
		egypt.add(new Obelisk());
		egypt.add(new ObeliskTip());
		egypt.add(new Vase());
		checkCampaign(Campaigns.EGYPT, egypt);
	}

	private static void checkCampaign(int campaign, List<GameObject> objects) {
		CCSpriteFrameCache.sharedSpriteFrameCache().removeSpriteFrames();
		CCTextureCache.sharedTextureCache().removeAllTextures();
		LevelConfiguration level = new LevelConfiguration();
		level.campaign = Campaigns.getCampaign(campaign);
		ImagesLoader.loadIngameSpriteSheets(level);

		for (GameObject object : objects) {
			String theme = object.getThemeType();
			assertTrue(theme, object.getThemeResource() != 0);
			GameObjectSpriteConfig config = GameObjectSpriteConfig.sharedInstance(object.getThemeResource(), object);
			assertNotNull(theme, config.actionDictArray);
			assertNotNull(theme, config.getFirstFrameFromAction("Idle"));
			NSDictionary actions = config.actionDictArray.get(0);
			for (String action : actions.getKeys()) {
				ArrayList<String> frames = config.getFramesFor(action);
				assertFalse(theme + "." + action, frames == null || frames.isEmpty());
				for (String frame : frames) {
					assertNotNull(theme + "." + action + ": " + frame,
							CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(frame));
				}
				// next_sequence calls a public method of the sprite; setStateIdle is its only one
				String next = ((NSDictionary) actions.objectForKey(action)).getStringValue("next_sequence");
				assertTrue(theme + "." + action, next == null || next.equals("setStateIdle"));
			}
			if (object instanceof Player) {
				// PlayerSprite casts Balancing to CCAnimate and walks through the Walking and Pushing frames
				assertTrue(config.getActionFor("Balancing") instanceof CCActionInterval.CCAnimate);
				assertFalse(config.getFramesFor("Walking").isEmpty());
				assertFalse(config.getFramesFor("Pushing").isEmpty());
			}
		}
	}
}
