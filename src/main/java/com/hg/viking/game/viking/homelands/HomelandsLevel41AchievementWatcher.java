/*
 * Unlocks an achievement at game end unless a newly dropped, uncaught cube landed with a rock
 * among its downward neighbours. onObjectDropped sets the fail flag, initLevel clears it, and
 * onGameFinished reads it before calling the superclass.
 */
package com.hg.viking.game.viking.homelands;

import com.hg.viking.game.Direction;
import com.hg.viking.game.GameObject;
import com.hg.viking.game.LevelConfiguration;
import com.hg.viking.game.Playfield;
import com.hg.viking.game.Rules;
import com.hg.viking.game.Statistics;
import com.hg.viking.game.cubes.Cube;
import com.hg.viking.game.cubes.Rock;
import com.hg.viking.game.viking.VikingAchievementWatcher;
import com.hg.viking.highscores.HighscoreHandler;

/**
 * Achievement watcher for Homelands, level 41.
 * 
 */
public class HomelandsLevel41AchievementWatcher extends
		VikingAchievementWatcher {

	/** No cube dropped onto a rock */
	public static final int ACH_NO_CUBE_TOUCHING_A_ROCK = 961202;

	/**
	 * Once true, it stays true until the next initLevel.
	 */
	private boolean ach_failed = false;

	@Override
	public void initLevel(LevelConfiguration level, Rules rules) {
		super.initLevel(level, rules);

		ach_failed = false;
	}

	@Override
	public void onGameFinished(Playfield.State state, Statistics stats) {
		if (!ach_failed) {
			HighscoreHandler.unlockAchievement(ACH_NO_CUBE_TOUCHING_A_ROCK);
		}

		super.onGameFinished(state, stats);
	}

	@Override
	public void onObjectDropped(GameObject obj, boolean caught) {
		// Only new, uncaught cubes are judged. A cube caught on landing does not
		// fail the achievement.
		if (obj instanceof Cube && !caught && obj.isNewObject()) {
			// If a cube has several neighbours below it, one rock among them is enough to fail.
			for (GameObject neigh : obj.getNeighbours(Direction.Down)) {
				if (neigh instanceof Rock) {
					ach_failed = true;
				}
			}
		}

		super.onObjectDropped(obj, false);
	}
}
