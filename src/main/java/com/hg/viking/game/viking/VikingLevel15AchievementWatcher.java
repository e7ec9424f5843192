/*
 * Awards the no-crates achievement at game end unless a cube was still on the field when the level
 * ended. The base class reports each object cleared away at level end, and any Cube among them
 * sets a failure flag. initLevel clears that flag so each attempt is judged on its own.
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
 * Watches Viking Level 15 for achievements
 * 
 */
public class VikingLevel15AchievementWatcher extends VikingAchievementWatcher {

	/** No Crates Left - Finish level 15 without any crates left */
	public static final int	ACH_NO_CRATES_LEFT	= 958052;

	/**
	 * Once set by a leftover cube, this stays true until the next initLevel.
	 */
	private boolean			ach_failed			= false;

	@Override
	public void initLevel(LevelConfiguration level, Rules rules) {
		super.initLevel(level, rules);

		ach_failed = false;
	}

	@Override
	public void onGameFinished(Playfield.State state, Statistics stats) {
		// The check runs before the base class handles the game end.
		if (!ach_failed) {
			HighscoreHandler.unlockAchievement(ACH_NO_CRATES_LEFT);
		}

		super.onGameFinished(state, stats);
	}

	@Override
	public void onObjectDestroyedOnLevelEnd(GameObject object) {
		if (object instanceof Cube) {
			ach_failed = true;
		}

		super.onObjectDestroyedOnLevelEnd(object);
	}

}
