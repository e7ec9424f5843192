/*
 * Records during a level whether any ham cube combo was made, and at game end unlocks ACH_HATE_HAM
 * when that level earned a star. initLevel resets the flag and registers a Rules listener; onCombo
 * is the only callback there that does any work.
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

public class VikingLevel06AchievementWatcher extends VikingAchievementWatcher
{
	public static final int ACH_HATE_HAM = 959312;
	
	private boolean hasHamCombo = false;
	
	@Override
	public void initLevel(LevelConfiguration level, Rules rules)
	{
		super.initLevel(level, rules);
		
		// Clears the flag so that a ham combo from an earlier initLevel call does not carry over.
		hasHamCombo = false;
		
		// initiate combo listener
		rules.addListener(new Rules.Listener()
		{
			public void onScoreChanged(int score) {}
			public void onScoreAdded(int score) {}
			public void onGroundHeightChanged(float height, float target) {}
			public void onCubeSpawned(GameObject object) {}
			public void onSpecialEffect(Combo combo, Object data) {}
			
			public void onGameFinished(Playfield.State state, Statistics statistics) {}
			
			public void onCombo(Combo combo)
			{
				// Only combos made entirely of Cube objects count, and the first cube's type
				// stands for the whole combo.
				if (combo.count >= 1 && combo.matchType(Cube.class)) {
					if (((Cube) combo.cubes.get(0)).getType() == Cube.Type.Ham)
						hasHamCombo = true;
				}
			}
		});
	}
	
	@Override
	public void onGameFinished(Playfield.State state, Statistics statistics)
	{
		// The achievement is unlocked only when the level earned a star and no ham combo was made
		// during the whole level.
		if (statistics.stars >= 1 && !hasHamCombo)
			HighscoreHandler.unlockAchievement(ACH_HATE_HAM);
		
		// The achievement check runs before the base class handles the end of the game.
		super.onGameFinished(state, statistics);
	}
}
