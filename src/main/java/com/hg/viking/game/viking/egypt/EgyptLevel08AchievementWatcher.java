/*
 * Tracks whether any vase was destroyed during the level, and unlocks the save-the-vase
 * achievement when the game finishes with none destroyed. The flag is cleared in the constructor
 * and again in initLevel, set by onVaseDestroyed and read once in onGameFinished. The listener
 * registered on the rules has only empty callbacks.
 */
package com.hg.viking.game.viking.egypt;

import com.hg.viking.game.Buff;
import com.hg.viking.game.Combo;
import com.hg.viking.game.GameObject;
import com.hg.viking.game.LevelConfiguration;
import com.hg.viking.game.Playfield;
import com.hg.viking.game.Rules;
import com.hg.viking.game.Statistics;
import com.hg.viking.game.cubes.Vase;
import com.hg.viking.game.viking.VikingAchievementWatcher;
import com.hg.viking.highscores.HighscoreHandler;

public class EgyptLevel08AchievementWatcher extends VikingAchievementWatcher {
	public static final int ACH_SAVE_VASE = 1069342;
    private boolean hasVaseDestroyed;

    public EgyptLevel08AchievementWatcher() {
    	hasVaseDestroyed = false;
    }

    public void initLevel(LevelConfiguration levelconfiguration, final Rules rules)
    {
        super.initLevel(levelconfiguration, rules);
        // The flag is cleared here as well as in the constructor, so a watcher reused for another
        // level does not carry over a vase destroyed earlier.
        hasVaseDestroyed = false;
        rules.addListener(new Rules.Listener() {

			public void onSpecialEffect(Combo combo, Object special, Object param) {
			}

			public void onBuffsChanged(Iterable<Buff> buffs) {
			}

			public void onGameFinished(
					com.hg.viking.game.Playfield.State state,
					Statistics statistics) {
			}

			public void onScoreChanged(int newScore) {
			}

			public void onScoreAdded(int amount) {
			}

			public void onGroundHeightChanged(float current, float target) {
			}

			public void onProgressUpdate(int progress) {
			}

			public void onCubeSpawned(GameObject cube) {
			}

			public void onCombo(Combo combo) {
			}
		}
);
        
    }

    public void onGameFinished(Playfield.State state, Statistics statistics)
    {
    	// The finish state is not checked, so the unlock depends only on the flag. It runs before
    	// the base handler.
    	if(!hasVaseDestroyed)
    		HighscoreHandler.unlockAchievement(ACH_SAVE_VASE);
        super.onGameFinished(state, statistics);
    }
    
    public void onVaseDestroyed(Vase vase)
    {
    	super.onVaseDestroyed(vase);
    	hasVaseDestroyed = true;
    }
}
