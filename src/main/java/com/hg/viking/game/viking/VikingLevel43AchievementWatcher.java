/*
 * Unlocks Not hit by a rock at game end unless any rock was dropped by falling during the attempt.
 * onObjectDropped sets a failure flag for each such rock. initLevel clears the flag so each
 * attempt starts fresh.
 */
package com.hg.viking.game.viking;

import com.hg.viking.game.GameObject;
import com.hg.viking.game.LevelConfiguration;
import com.hg.viking.game.Playfield;
import com.hg.viking.game.Rock;
import com.hg.viking.game.Rules;
import com.hg.viking.game.Statistics;
import com.hg.viking.highscores.HighscoreHandler;

/**
 * Watches Viking Level 43 for achievements
 * 
 */
public class VikingLevel43AchievementWatcher extends VikingAchievementWatcher {

	/** Not hit by a rock - Clear level 43 and get no rock on you while doing it. */
	public static final int		ACH_NOT_HIT_BY_A_ROCK			= 961152;

	private boolean				ach_failed						= false;

	@Override
	public void initLevel(LevelConfiguration level, final Rules rules) {
		super.initLevel(level, rules);

		ach_failed = false;
	}

	@Override
	public void onGameFinished(Playfield.State state, Statistics stats) {
		if (!ach_failed) {
			HighscoreHandler.unlockAchievement(ACH_NOT_HIT_BY_A_ROCK);
		}

		super.onGameFinished(state, stats);
	}

	@Override
	public void onObjectDropped(GameObject obj, boolean byFall) {
		// Any falling rock counts wherever it lands, but a rock dropped without falling does not.
		if (obj instanceof Rock && byFall) {
			ach_failed = true;
		}

		super.onObjectDropped(obj, false);
	}

}
