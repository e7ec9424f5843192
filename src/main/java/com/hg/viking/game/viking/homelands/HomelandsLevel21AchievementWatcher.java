/*
 * Unlocks an achievement while no idle cube rests at height 5 or above, checking that rule after
 * each combo, on each grab, when the player stops falling at y 0, and at game end. ach_failed is
 * set by a landing with the rule broken, and it blocks every later unlock. ach_granted stops
 * repeat unlocks from the combo listener and onGameFinished. Only ach_failed is cleared in
 * initLevel.
 */
package com.hg.viking.game.viking.homelands;

import com.hg.viking.game.Buff;
import com.hg.viking.game.Combo;
import com.hg.viking.game.GameObject;
import com.hg.viking.game.LevelConfiguration;
import com.hg.viking.game.Player;
import com.hg.viking.game.Playfield;
import com.hg.viking.game.Rules;
import com.hg.viking.game.Statistics;
import com.hg.viking.game.cubes.Cube;
import com.hg.viking.game.viking.VikingAchievementWatcher;
import com.hg.viking.highscores.HighscoreHandler;

/**
 * Achievement watcher for Homelands, level 21.
 * 
 */
public class HomelandsLevel21AchievementWatcher extends
		VikingAchievementWatcher {

	/** Highlands warrior */
	public static final int ACH_HIGHLANDS_WARRIOR = 941952;

	public static final int ACH_HIGHLANDS_WARRIOR_LIMIT = 5;

	private boolean ach_failed = false;
	private boolean ach_granted = false;

	@Override
	public void initLevel(LevelConfiguration level, Rules rules) {
		super.initLevel(level, rules);

		ach_failed = false;
		rules.addListener(new Rules.Listener() {
			@Override
			public void onSpecialEffect(Combo combo, Object specialType,
					Object specialObject) {
			}

			@Override
			public void onScoreChanged(int score) {
			}

			@Override
			public void onScoreAdded(int addedScore) {
			}

			@Override
			public void onProgressUpdate(int progress) {
			}

			@Override
			public void onGroundHeightChanged(float groundHeight,
					float groundHeightChangeDirection) {
			}

			@Override
			public void onGameFinished(Playfield.State state, Statistics stats) {
			}

			@Override
			public void onCubeSpawned(GameObject cube) {
			}

			@SuppressWarnings("rawtypes")
			@Override
			public void onBuffsChanged(Iterable<Buff> buffs) {
			}

			@Override
			public void onCombo(Combo combo) {
				if (!ach_failed && !ach_granted && checkAchievementCondition()) {
					HighscoreHandler.unlockAchievement(ACH_HIGHLANDS_WARRIOR);
					ach_granted = true;
				}
			}
		});
	}

	@Override
	public void onGameFinished(Playfield.State state, Statistics stats) {
		// The cube rule is not rechecked here, so a run without a failing landing unlocks even if
		// a high cube rests at the end.
		if (!ach_failed && !ach_granted) {
			HighscoreHandler.unlockAchievement(ACH_HIGHLANDS_WARRIOR);
			ach_granted = true;
		}

		super.onGameFinished(state, stats);
	}

	@Override
	public void onPlayerLeaveState(Player player, GameObject.State state,
			GameObject.State newState) {
		switch (state) {
		case Falling:
			// Only a fall ending with the player at y 0 is judged. Falls ending at any other
			// height are ignored.
			if (player.getY() == 0) {
				if (!ach_failed && !ach_granted) {
					if (!checkAchievementCondition()) {
						// One landing with the rule broken fails the achievement for the rest of
						// the run, because only initLevel clears ach_failed.
						ach_failed = true;
					} else {
						if (!ach_failed) {
							HighscoreHandler
									.unlockAchievement(ACH_HIGHLANDS_WARRIOR);
						}
					}
				}
			}
			break;
		default:
			break;
		}

		super.onPlayerLeaveState(player, state, newState);
	}

	@Override
	public void onPlayerGrabbedObject(GameObject grabbedObject) {
		if (!ach_granted) {
			if (checkAchievementCondition()) {
				HighscoreHandler.unlockAchievement(ACH_HIGHLANDS_WARRIOR);
			}
		}

		super.onPlayerGrabbedObject(grabbedObject);
	}

	/** True while no idle cube rests at height 5 or above. */
	private boolean checkAchievementCondition() {
		if (!ach_failed) {
			final Playfield playfield = getRules().getPlayfield();
			for (GameObject obj : playfield.getObjects()) {
				if (obj instanceof Cube) {
					// For example, an idle cube at y 5.0 makes the result false, while an idle
					// cube at 4.9 or a non-idle cube at 7 does not.
					if (obj.isIdle() && obj.getY() >= 5.0f) {
						return false;
					}
				}
			}

			return true;
		}

		return false;
	}
}
