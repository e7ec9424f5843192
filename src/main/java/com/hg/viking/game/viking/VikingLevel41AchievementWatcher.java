/*
 * Unlocks its achievement at game end unless a newly placed cube ever came to rest directly on a
 * rock. Drops reported by the base class are filtered to new cubes that were not dropped by a
 * fall. Their downward neighbours are then inspected, and a Rock there sets ach_failed, which
 * initLevel clears.
 */
package com.hg.viking.game.viking;

import com.hg.viking.game.Cube;
import com.hg.viking.game.Direction;
import com.hg.viking.game.GameObject;
import com.hg.viking.game.LevelConfiguration;
import com.hg.viking.game.Playfield;
import com.hg.viking.game.Rock;
import com.hg.viking.game.Rules;
import com.hg.viking.game.Statistics;
import com.hg.viking.highscores.HighscoreHandler;

/**
 * Watches Viking Level 41 for achievements
 * 
 */
public class VikingLevel41AchievementWatcher extends VikingAchievementWatcher {

	/** No Cube touching a Rock */
	public static final int		ACH_NO_CUBE_TOUCHING_A_ROCK		= 961202;

	private boolean				ach_failed						= false;

	@Override
	public void initLevel(LevelConfiguration level, final Rules rules) {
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
	public void onObjectDropped(GameObject obj, boolean byFall) {
		// Cubes that land after falling, and cubes already on the field, are ignored here.
		if (obj instanceof Cube && (!byFall) && obj.isNewObject()) {
			// A single Rock among the neighbours below is enough to fail the attempt.
			for (GameObject o : obj.getNeighbours(Direction.Down)) {
				if (o instanceof Rock) {
					ach_failed = true;
				}
			}
		}

		super.onObjectDropped(obj, false);
	}

}
