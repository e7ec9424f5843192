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
 * Achievement watcher for Homelands, level 44.
 * 
 */
public class HomelandsLevel44AchievementWatcher extends
		VikingAchievementWatcher {

	/** No cube dropped onto the ground */
	public static final int ACH_NO_CUBE_TOUCHING_THE_GROUND = 961192;

	private boolean ach_failed = false;

	@Override
	public void initLevel(LevelConfiguration level, Rules rules) {
		super.initLevel(level, rules);

		ach_failed = false;
	}

	@Override
	public void onGameFinished(Playfield.State state, Statistics stats) {
		// Unlocked only if no cube drop ended at ground height since initLevel.
		if (!ach_failed) {
			HighscoreHandler
					.unlockAchievement(ACH_NO_CUBE_TOUCHING_THE_GROUND);
		}

		super.onGameFinished(state, stats);
	}

	@Override
	public void onObjectDropped(GameObject obj, boolean caught) {
		if (obj instanceof Cube) {
			// A cube drop ending at y == 0 fails. Unlike levels 41 and 45, caught and non-new
			// cubes count too.
			if (obj.getY() == 0f) {
				ach_failed = true;
			}
		}

		super.onObjectDropped(obj, false);
	}
}
