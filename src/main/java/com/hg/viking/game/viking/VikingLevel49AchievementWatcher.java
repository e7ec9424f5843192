/*
 * Unlocks No Rocks left at game end unless a rock was still present when the level ended. The base
 * class reports each object cleared at level end, and any Rock among them sets ach_failed.
 * initLevel resets the flag so a retry starts clean.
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
 * Watches Viking Level 49 for achievements
 * 
 */
public class VikingLevel49AchievementWatcher extends VikingAchievementWatcher {

	/** No Rocks left - Finish level 49 without any rocks left */
	public static final int		ACH_NO_ROCKS_LEFT				= 958532;

	private boolean				ach_failed						= false;

	@Override
	public void initLevel(LevelConfiguration level, final Rules rules) {
		super.initLevel(level, rules);

		ach_failed = false;
	}

	@Override
	public void onGameFinished(Playfield.State state, Statistics stats) {
		if (!ach_failed) {
			HighscoreHandler.unlockAchievement(ACH_NO_ROCKS_LEFT);
		}

		super.onGameFinished(state, stats);
	}

	@Override
	public void onObjectDestroyedOnLevelEnd(GameObject object) {
		// One leftover rock is enough, and the flag stays set until the next initLevel.
		if (object instanceof Rock) {
			ach_failed = true;
		}

		super.onObjectDestroyedOnLevelEnd(object);
	}

}
