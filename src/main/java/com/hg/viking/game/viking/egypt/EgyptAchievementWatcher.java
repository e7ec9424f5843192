/*
 * Awards the obelisk achievements from combo events. initLevel runs the base setup and then
 * registers a Rules listener whose only active callback is onCombo, while the finish handler
 * simply defers to the base watcher. Both achievements need a combo that contains an Obelisk, and
 * the second also needs at least 25 pieces in that combo.
 */
package com.hg.viking.game.viking.egypt;

import com.hg.viking.game.Buff;
import com.hg.viking.game.Combo;
import com.hg.viking.game.GameObject;
import com.hg.viking.game.LevelConfiguration;
import com.hg.viking.game.Playfield;
import com.hg.viking.game.Rules;
import com.hg.viking.game.Statistics;
import com.hg.viking.game.cubes.Obelisk;
import com.hg.viking.game.viking.VikingAchievementWatcher;
import com.hg.viking.highscores.HighscoreHandler;

public class EgyptAchievementWatcher extends VikingAchievementWatcher {
    public static final int ACH_OBELISK = 1069362;
    public static final int ACH_OBELISK_25 = 1069352;

    public EgyptAchievementWatcher() {
    }

    public void initLevel(LevelConfiguration levelconfiguration, final Rules rules)
    {
        super.initLevel(levelconfiguration, rules);
        // Every callback except onCombo is left empty, so this listener reacts only to combos
        // reported by these rules.
        rules.addListener(new Rules.Listener() {

            public void onSpecialEffect(Combo combo, Object special, Object param)
            {
            }

            public void onBuffsChanged(Iterable<Buff> buffs)
            {
            }

            public void onGameFinished(com.hg.viking.game.Playfield.State state, Statistics statistics)
            {
            }

            public void onScoreChanged(int newScore)
            {
            }

            public void onScoreAdded(int amount)
            {
            }

            public void onGroundHeightChanged(float current, float target)
            {
            }

            public void onProgressUpdate(int progress)
            {
            }

            public void onCubeSpawned(GameObject cube)
            {
            }

            public void onCombo(Combo combo)
            {
                if(combo.containsType(Obelisk.class))
                    HighscoreHandler.unlockAchievement(ACH_OBELISK);
                // This test is independent of the one above, so one combo can unlock both. A
                // 30-piece combo with an Obelisk unlocks both IDs, a 24-piece one with an Obelisk
                // unlocks only ACH_OBELISK, and a 30-piece combo without one unlocks neither.
                if(combo.count >= 25 && combo.containsType(Obelisk.class))
                    HighscoreHandler.unlockAchievement(ACH_OBELISK_25);
            }
        }
);
        
    }

    public void onGameFinished(Playfield.State state, Statistics statistics)
    {
        super.onGameFinished(state, statistics);
    }
}
