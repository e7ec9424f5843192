/*
 * Unlocks an achievement at game end unless a newly dropped, uncaught cube came to rest above y 0
 * in a column from x 5 to x 9. onObjectDropped sets the fail flag, initLevel clears it, and
 * onGameFinished reads it.
 */
package com.hg.viking.game.viking.homelands;

import com.hg.viking.game.GameObject;
import com.hg.viking.game.LevelConfiguration;
import com.hg.viking.game.Playfield;
import com.hg.viking.game.Rules;
import com.hg.viking.game.Statistics;
import com.hg.viking.game.cubes.Cube;
import com.hg.viking.game.viking.VikingAchievementWatcher;
import com.hg.viking.highscores.HighscoreHandler;

/**
 * Achievement watcher for Homelands, level 45.
 * 
 */
public class HomelandsLevel45AchievementWatcher extends
		VikingAchievementWatcher {

	/** No cube dropped onto the bridge */
	public static final int ACH_NO_CUBE_TOUCHING_THE_BRIDGE = 961162;

	private boolean ach_failed = false;

	@Override
	public void initLevel(LevelConfiguration level, Rules rules) {
		super.initLevel(level, rules);

		ach_failed = false;
	}

	@Override
	public void onGameFinished(Playfield.State state, Statistics stats) {
		if (!ach_failed) {
			HighscoreHandler
					.unlockAchievement(ACH_NO_CUBE_TOUCHING_THE_BRIDGE);
		}

		super.onGameFinished(state, stats);
	}

	@Override
	public void onObjectDropped(GameObject obj, boolean caught) {
		// Only new, uncaught cubes that land above ground height are judged.
		if (!caught && obj.isNewObject() && obj instanceof Cube
				&& obj.getY() > 0) {
			// Both bounds are inclusive, so x 5 and x 9 fail while x 4 and x 10 do not. A cube at
			// y 0 in these columns is already excluded by the test above.
			if (obj.getX() >= 5 && obj.getX() <= 9) {
				ach_failed = true;
			}
		}

		super.onObjectDropped(obj, false);
	}
}
