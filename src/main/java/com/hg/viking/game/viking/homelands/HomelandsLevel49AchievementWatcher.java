/*
 * Unlocks an achievement at game end unless any rock was reported through
 * onObjectDestroyedOnLevelEnd. The flag is cleared in initLevel, and only rocks reported before
 * onGameFinished runs can block the unlock.
 */
package com.hg.viking.game.viking.homelands;

import com.hg.viking.game.GameObject;
import com.hg.viking.game.LevelConfiguration;
import com.hg.viking.game.Playfield;
import com.hg.viking.game.Rules;
import com.hg.viking.game.Statistics;
import com.hg.viking.game.cubes.Rock;
import com.hg.viking.game.viking.VikingAchievementWatcher;
import com.hg.viking.highscores.HighscoreHandler;

/**
 * Achievement watcher for Homelands, level 49.
 * 
 */
public class HomelandsLevel49AchievementWatcher extends
		VikingAchievementWatcher {

	/** No rocks left at level end */
	public static final int ACH_NO_ROCKS_LEFT = 958532;

	/**
	 * Objects other than rocks destroyed at level end leave it unchanged. Once true, it stays true
	 * until the next initLevel.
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
			HighscoreHandler.unlockAchievement(ACH_NO_ROCKS_LEFT);
		}

		super.onGameFinished(state, stats);
	}

	@Override
	public void onObjectDestroyedOnLevelEnd(GameObject obj) {
		if (obj instanceof Rock) {
			ach_failed = true;
		}

		super.onObjectDestroyedOnLevelEnd(obj);
	}
}
