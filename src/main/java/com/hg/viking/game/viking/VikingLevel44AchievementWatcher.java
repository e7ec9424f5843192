/*
 * Unlocks its achievement at game end unless some cube was ever dropped into row 0. Every drop
 * reported by the base class is checked, whether it came from a fall or not and whether the cube
 * is new. initLevel clears the flag at the start of each attempt.
 */
package com.hg.viking.game.viking;

import com.hg.viking.game.Cube;
import com.hg.viking.game.GameObject;
import com.hg.viking.game.LevelConfiguration;
import com.hg.viking.game.Playfield;
import com.hg.viking.game.Rules;
import com.hg.viking.game.Statistics;
import com.hg.viking.highscores.HighscoreHandler;

/**
 * Watches Viking Level 44 for achievements
 * 
 */
public class VikingLevel44AchievementWatcher extends VikingAchievementWatcher {

	/** No Cube touching the ground */
	public static final int	ACH_NO_CUBE_TOUCHING_THE_GROUND	= 961192;

	private boolean			ach_failed						= false;

	@Override
	public void initLevel(LevelConfiguration level, final Rules rules) {
		super.initLevel(level, rules);

		ach_failed = false;
	}

	@Override
	public void onGameFinished(Playfield.State state, Statistics stats) {
		if (!ach_failed) {
			HighscoreHandler.unlockAchievement(ACH_NO_CUBE_TOUCHING_THE_GROUND);
		}

		super.onGameFinished(state, stats);
	}

	@Override
	public void onObjectDropped(GameObject obj, boolean byFall) {
		if (obj instanceof Cube) {
			// For example, a cube settling at y 0 fails the attempt, while one stopping at y 1
			// does not.
			if (obj.getY() == 0) {
				ach_failed = true;
			}
		}

		super.onObjectDropped(obj, false);
	}
}
