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
 * Achievement watcher for Homelands, level 43.
 * 
 */
public class HomelandsLevel43AchievementWatcher extends
		VikingAchievementWatcher {

	/** Never hit by a falling rock */
	public static final int ACH_NOT_HIT_BY_A_ROCK = 961152;

	private boolean ach_failed = false;

	@Override
	public void initLevel(LevelConfiguration level, Rules rules) {
		super.initLevel(level, rules);

		ach_failed = false;
	}

	@Override
	public void onGameFinished(Playfield.State state, Statistics stats) {
		// Unlocked only if no destroyed rock drop was seen since initLevel.
		if (!ach_failed) {
			HighscoreHandler.unlockAchievement(ACH_NOT_HIT_BY_A_ROCK);
		}

		super.onGameFinished(state, stats);
	}

	@Override
	public void onObjectDropped(GameObject obj, boolean caught) {
		// Any rock drop reported as caught fails the achievement for the run.
		if (obj instanceof Rock && caught) {
			ach_failed = true;
		}

		super.onObjectDropped(obj, false);
	}
}
