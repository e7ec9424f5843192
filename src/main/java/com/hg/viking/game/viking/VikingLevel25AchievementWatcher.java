/*
 * Unlocks Hate Fish at game end if the run earned at least one star and no combo of fish cubes was
 * ever made. A Rules listener registered in initLevel watches every combo and sets hasFishCombo.
 * initLevel resets the flag first so each attempt is judged alone, and onGameFinished reads it
 * before handing over to the base class.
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
 * Watches Viking Level 25 for achievements
 * 
 */
public class VikingLevel25AchievementWatcher extends VikingAchievementWatcher {

	/** Hate Fish - Finish level 25 without matching any fish cubes */
	public static final int	ACH_HATE_FISH		= 959322;

	/**
	 * Becomes true on the first fish combo and stays true for the rest of the attempt.
	 */
	private boolean			hasFishCombo		= false;

	@Override
	public void initLevel(LevelConfiguration level, Rules rules) {
		super.initLevel(level, rules);

		hasFishCombo = false;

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
				// Only the first cube's type is checked, so a combo counts as fish when its first
				// cube is Fish.
				if ((combo.count >= 1) && combo.matchType(Cube.class)) {
					if (((Cube) combo.cubes.get(0)).getType() == Cube.Type.Fish) {
						hasFishCombo = true;
					}
				}
			}

			@Override
			public void onGameFinished(Playfield.State state, Statistics stats) {}
		});
	}

	@Override
	public void onGameFinished(Playfield.State state, Statistics stats) {
		// With zero stars there is no unlock, even without fish combos; one star and no fish combo
		// unlocks it.
		if ((stats.stars >= 1) && !hasFishCombo) {
			HighscoreHandler.unlockAchievement(ACH_HATE_FISH);
		}

		super.onGameFinished(state, stats);
	}

}
