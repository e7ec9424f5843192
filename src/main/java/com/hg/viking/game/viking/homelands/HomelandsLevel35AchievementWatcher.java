/*
 * Unlocks an achievement as soon as a combo of exactly five fish cubes reaches the rules listener
 * registered in initLevel. The class keeps no state and overrides nothing else, so the unlock is
 * requested again for each qualifying combo in a run.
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
 * Achievement watcher for Homelands, level 35.
 */
public class HomelandsLevel35AchievementWatcher extends
		VikingAchievementWatcher {

	/** Smells like old fish */
	public static final int ACH_SMELLS_LIKE_OLD_FISH = 961172;

	/** Required fish for smelling */
	public static final int ACH_SMELLS_LIKE_OLD_FISH_COUNT = 5;

	@Override
	public void initLevel(LevelConfiguration level, Rules rules) {
		super.initLevel(level, rules);

		// Every listener method except onCombo is empty.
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
				// The count must equal five exactly, so a fish combo of four or six does not
				// count. Because the && operators short-circuit, the first cube is cast only after
				// the type match and count test pass.
				if (combo.matchType(Cube.class)
						&& combo.count == ACH_SMELLS_LIKE_OLD_FISH_COUNT
						&& ((Cube) combo.cubes.get(0)).getType() == Cube.Type.Fish) {
					HighscoreHandler
							.unlockAchievement(ACH_SMELLS_LIKE_OLD_FISH);
				}
			}

			@SuppressWarnings("rawtypes")
			@Override
			public void onBuffsChanged(Iterable<Buff> buffs) {
			}
		});
	}
}
