/*
 * Checks that, once set up against the application's raw resources, AudioBundle's loop table holds
 * a non-empty file list for every loop key that the menus, the fixed scenes and each campaign
 * play.
 */
package com.hg.viking;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.viking.game.Campaign;
import com.hg.viking.game.Campaigns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResSoundLoopTest {

	/** Every loop key a scene or campaign plays finds at least its "1" file among the raw resources. */
	@Test
	public void everyPlayedLoopKeyHasAFile() {
		Context c = RuntimeEnvironment.getApplication();
		// The resource handler is set up with the application context and package name before the
		// bundle initialises.
		ResHandler.setup(c, c.getPackageName());
		AudioBundle audio = new AudioBundle();
		audio.init();

		List<String> keys = new ArrayList<String>();
		keys.add(AudioBundle.SOUNDKEY_MAIN_THEME);
		keys.add(AudioBundle.SOUNDKEY_CAMPAIGN_SELECTION);
		keys.add("intro");
		keys.add("ingameloop");
		for (Campaign campaign : Campaigns.getCampaigns()) {
			for (String key : new String[] { campaign.soundKey_ingame_intro, campaign.soundKey_ingame_loop,
					campaign.soundKey_levelselect_loop }) {
				// A campaign may leave any of its three keys null, and such keys are skipped.
				if (key != null) {
					keys.add(key);
				}
			}
		}
		for (String key : keys) {
			// A null list means the key was never registered; an empty list would be a key with no
			// files.
			ArrayList<?> files = (ArrayList<?>) audio.loops.objectForKey(key);
			assertNotNull(key, files);
			assertTrue(key, !files.isEmpty());
		}
	}
}
