/*
 * Unlocks Smells Like Old Fish whenever a combo of exactly ACH_SMELLS_LIKE_OLD_FISH_COUNT cubes is
 * made with a fish cube first. A listener registered on the Rules in initLevel does all the work.
 * No flag is kept, so each qualifying combo calls the unlock again.
 */
package com.hg.viking.game.viking;

import com.hg.viking.game.Combo;
import com.hg.viking.game.Cube;
import com.hg.viking.game.GameObject;
import com.hg.viking.game.LevelConfiguration;
import com.hg.viking.game.Playfield;
import com.hg.viking.game.Rules;
import com.hg.viking.game.Statistics;
import com.hg.viking.highscores.HighscoreHandler;

/**
 * Watches Viking Level 35 for achievements
 * 
 */
public class VikingLevel35AchievementWatcher extends VikingAchievementWatcher {

	/** Number of fish cubes in a single combo needed for Smells Like Old Fish */
	public static final int	ACH_SMELLS_LIKE_OLD_FISH_COUNT	= 5;

	/**
	 * Achievement ID passed to HighscoreHandler.unlockAchievement.
	 */
	public static final int	ACH_SMELLS_LIKE_OLD_FISH		= 961172;

	@Override
	public void initLevel(LevelConfiguration level, Rules rules) {
		super.initLevel(level, rules);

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
			public void onCubeSpawned(GameObject cube) {}

			@Override
			public void onCombo(Combo combo) {
				// The count must match exactly: a combo of 5 fish qualifies, while 4 or 6 do not.
				if (combo.matchType(Cube.class)
						&& (combo.count == ACH_SMELLS_LIKE_OLD_FISH_COUNT)) {
					// Only the first cube's type is read; the Cube match and the count decide the
					// rest.
					if (((Cube) combo.cubes.get(0)).getType() == Cube.Type.Fish) {
						HighscoreHandler.unlockAchievement(ACH_SMELLS_LIKE_OLD_FISH);
					}
				}
			}

			@Override
			public void onGameFinished(Playfield.State state, Statistics stats) {}
		});
	}

}
