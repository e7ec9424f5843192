/*
 * Unlocks its achievement at game end unless a newly placed cube, not dropped by a fall, came to
 * rest above row 0 in columns 5 through 9. onObjectDropped applies that test and sets ach_failed.
 * initLevel clears the flag so each attempt is judged alone.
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
 * Watches Viking Level 45 for achievements
 * 
 */
public class VikingLevel45AchievementWatcher extends VikingAchievementWatcher {

	/** No Cube touching the bridge - Finish level 45 without any cube touching the bridge */
	public static final int	ACH_NO_CUBE_TOUCHING_THE_BRIDGE	= 961162;

	private boolean			ach_failed						= false;

	@Override
	public void initLevel(LevelConfiguration level, final Rules rules) {
		super.initLevel(level, rules);

		ach_failed = false;
	}

	@Override
	public void onGameFinished(Playfield.State state, Statistics stats) {
		if (!ach_failed) {
			HighscoreHandler.unlockAchievement(ACH_NO_CUBE_TOUCHING_THE_BRIDGE);
		}

		super.onGameFinished(state, stats);
	}

	@Override
	public void onObjectDropped(GameObject obj, boolean byFall) {
		if (!byFall && obj.isNewObject() && obj instanceof Cube) {
			// Both column bounds are inclusive: a cube at x 5, y 1 fails the attempt, while one at
			// x 10 or at y 0 does not.
			if ((obj.getY() > 0) && (obj.getX() >= 5) && (obj.getX() <= 9)) {
				ach_failed = true;
			}
		}

		super.onObjectDropped(obj, false);
	}
}
