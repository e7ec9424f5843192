/*
 * Unlocks the Highlands Warrior achievement while no idle cube sits at height
 * ACH_HIGHLANDS_WARRIOR_LIMIT or above. The condition is tested after each combo through a Rules
 * listener, when the player grabs an object, and when the player stops falling at height 0. Only
 * that landing test can mark the attempt as failed. If nothing has failed or been granted by game
 * end, the achievement is unlocked outright, and ach_failed and ach_granted are shared by all
 * these paths.
 */
package com.hg.viking.game.viking;

import com.hg.viking.game.Combo;
import com.hg.viking.game.Cube;
import com.hg.viking.game.GameObject;
import com.hg.viking.game.LevelConfiguration;
import com.hg.viking.game.Player;
import com.hg.viking.game.Playfield;
import com.hg.viking.game.Rules;
import com.hg.viking.game.Statistics;
import com.hg.viking.highscores.HighscoreHandler;

/**
 * Watches Viking Level 21 for achievements
 * 
 */
public class VikingLevel21AchievementWatcher extends VikingAchievementWatcher {

	/** Highlands Warrior */
	public static final int		ACH_HIGHLANDS_WARRIOR			= 941952;
	/**
	 * Row threshold: an idle cube at y 4 passes, while one at y 5 fails the check.
	 */
	public static final int		ACH_HIGHLANDS_WARRIOR_LIMIT		= 5;

	/**
	 * Set only when the player lands at y 0 while the condition is false.
	 */
	private boolean				ach_failed						= false;
	/**
	 * Stops the combo and game-end paths from unlocking a second time.
	 */
	private boolean				ach_granted						= false;

	@Override
	public void initLevel(LevelConfiguration level, final Rules rules) {
		super.initLevel(level, rules);

		ach_failed = false;

		// Each initLevel call registers a new listener on the Rules passed in, and only onCombo
		// reacts.
		rules.addListener(new Rules.Listener() {

			@Override
			public void onSpecialEffect(Combo combo, Object special) {}

			@Override
			public void onScoreChanged(int newScore) {}

			@Override
			public void onScoreAdded(int addedScore) {}

			@Override
			public void onGroundHeightChanged(float oldHeight, float newHeight) {}

			@Override
			public void onGameFinished(Playfield.State state, Statistics stats) {}

			@Override
			public void onCubeSpawned(GameObject cube) {}

			@Override
			public void onCombo(Combo combo) {
				// A false condition here only skips the unlock; it does not mark the attempt as
				// failed.
				if (!ach_failed && !ach_granted && checkAchievementCondition()) {
					HighscoreHandler.unlockAchievement(ACH_HIGHLANDS_WARRIOR);
					ach_granted = true;
				}
			}
		});
	}

	@Override
	public void onGameFinished(Playfield.State state, Statistics stats) {
		if (!ach_failed && !ach_granted) {
			HighscoreHandler.unlockAchievement(ACH_HIGHLANDS_WARRIOR);
			ach_granted = true;
		}

		super.onGameFinished(state, stats);
	}

	@Override
	public void onPlayerLeaveState(Player player, GameObject.State oldState, GameObject.State newState) {
		switch (oldState) {
		case Falling:
			// Only landings at ground level count, so a fall that ends higher up is ignored.
			if (player.getY() == 0) {
				if (!ach_failed && !ach_granted) {
					if (checkAchievementCondition()) {
						if (!ach_failed) {
							HighscoreHandler.unlockAchievement(ACH_HIGHLANDS_WARRIOR);
						}
					} else {
						ach_failed = true;
					}
				}
			}
			break;
		}

		super.onPlayerLeaveState(player, oldState, newState);
	}

	@Override
	public void onPlayerGrabbedObject(GameObject object) {
		// Tests the condition on every grab until ach_granted is set, unlocking whenever it holds
		// and nothing has failed.
		if (!ach_granted) {
			if (checkAchievementCondition() && !ach_failed) {
				HighscoreHandler.unlockAchievement(ACH_HIGHLANDS_WARRIOR);
			}
		}

		super.onPlayerGrabbedObject(object);
	}

	/**
	 * Checks whether no idle cube on the field lies at or above the height limit.
	 * 
	 * @return true if no idle cube reaches the limit and the achievement has not failed yet
	 */
	private boolean checkAchievementCondition() {
		if (!ach_failed) {
			Playfield field = getRules().getPlayfield();
			for (GameObject object : field.getObjects()) {
				if (object instanceof Cube) {
					// Cubes that are not idle are skipped, so a falling cube passing above the
					// limit does not count.
					if (object.isIdle()) {
						if (object.getY() >= ACH_HIGHLANDS_WARRIOR_LIMIT) {
							return false;
						}
					}
				}
			}

			return true;
		} else {
			return false;
		}
	}
}
