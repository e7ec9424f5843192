/*
 * Unlocks an achievement when a run ends with at least one star and no combo of fish cubes was
 * seen. initLevel clears a flag and registers a rules listener whose onCombo sets it, and
 * onGameFinished reads the flag before calling the superclass.
 */
package com.hg.viking.game.viking.homelands;

import com.hg.viking.game.Buff;
import com.hg.viking.game.Combo;
import com.hg.viking.game.GameObject;
import com.hg.viking.game.LevelConfiguration;
import com.hg.viking.game.Playfield;
import com.hg.viking.game.Rules;
import com.hg.viking.game.Statistics;
import com.hg.viking.game.cubes.Cube;
import com.hg.viking.game.viking.VikingAchievementWatcher;
import com.hg.viking.highscores.HighscoreHandler;

/**
 * Achievement watcher for Homelands, level 25.
 * 
 */
public class HomelandsLevel25AchievementWatcher extends
		VikingAchievementWatcher {

	/** Finish the level without a fish combo */
	public static final int ACH_HATE_FISH = 959322;

	/**
	 * Set by the listener's onCombo and read at game end. Cleared in initLevel so each run starts
	 * fresh.
	 */
	private boolean hasFishCombo = false;

	@Override
	public void initLevel(LevelConfiguration level, Rules rules) {
		super.initLevel(level, rules);

		hasFishCombo = false;
		// Every listener method except onCombo is empty, so only combos can change the flag.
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

			@Override
			public void onCombo(Combo combo) {
				// The combo's type is taken from its first cube alone, and that cube is read only
				// after the count and type checks pass.
				if (combo.count >= 1 && combo.matchType(Cube.class)) {
					if (((Cube) combo.cubes.get(0)).getType() == Cube.Type.Fish) {
						hasFishCombo = true;
					}
				}
			}

			@SuppressWarnings("rawtypes")
			@Override
			public void onBuffsChanged(Iterable<Buff> buffs) {
			}
		});
	}

	@Override
	public void onGameFinished(Playfield.State state, Statistics stats) {
		// Both conditions must hold. For example, three stars with one fish combo does not unlock,
		// and zero stars with no fish combo does not either.
		if (stats.stars >= 1 && !hasFishCombo) {
			HighscoreHandler.unlockAchievement(ACH_HATE_FISH);
		}

		super.onGameFinished(state, stats);
	}
}
