/*
 * Unlocks endless-mode achievements from three sources: combo events seen by a Rules listener
 * registered in initLevel, the final score in onGameFinished, and runeword starts in
 * onRuneActionStarts. initLevel resets the runeword flags and the three counters after the base
 * setup, so they cover a single level. Both overridden handlers run their own checks before
 * calling the base version.
 */
package com.hg.viking.game.viking.endless;

import com.hg.viking.game.Buff;
import com.hg.viking.game.Combo;
import com.hg.viking.game.GameObject;
import com.hg.viking.game.LevelConfiguration;
import com.hg.viking.game.Playfield;
import com.hg.viking.game.Rules;
import com.hg.viking.game.Statistics;
import com.hg.viking.game.cubes.Runewords;
import com.hg.viking.game.viking.VikingAchievementWatcher;
import com.hg.viking.highscores.HighscoreHandler;

public class EndlessModeAchievementWatcher extends VikingAchievementWatcher {

	public static final int ACH_UNCHAIN_MY_BEARD = 1027482;
	public static final int ACH_STRONGER_THAN_THE_GODS = 1027522;
	public static final int ACH_DIVINE_DISHES = 1027542;
	public static final int ACH_CLEAN_VIKING = 1027432;	
	public static final int ACH_NORTHERN_ESPORTS = 1027442;

	public boolean hasOdin;
	public boolean hasDroid;
	public boolean hasFreya;
	public boolean hasThor;
	public boolean hasLoki;
    public int chainCount;
    public int cratesCount;
    public int combosWithMin9CratesCount;

	public EndlessModeAchievementWatcher() {
		hasOdin = false;
		hasDroid = false;
		hasFreya = false;
		hasThor = false;
		hasLoki = false;
		chainCount = 0;
        cratesCount = 0;
        combosWithMin9CratesCount = 0;
	}

	public void initLevel(LevelConfiguration levelconfiguration, final Rules rules) {
        super.initLevel(levelconfiguration, rules);
        hasOdin = false;
		hasDroid = false;
		hasFreya = false;
		hasThor = false;
		hasLoki = false;
        chainCount = 0;
        cratesCount = 0;
        combosWithMin9CratesCount = 0;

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
				// Crates accumulate over every combo of the level, so combos of 100, 100 and 50
				// reach 250 on the third combo. The unlock is then called again on each later
				// combo.
				cratesCount+=combo.count;
                if(cratesCount>=250){
                    HighscoreHandler.unlockAchievement(ACH_CLEAN_VIKING);
                }

                // Counts combos of 9 or more pieces, and the ninth such combo unlocks the
                // achievement; a combo of 8 is skipped here.
                if(combo.count>=9){
                    combosWithMin9CratesCount++;
                    if(combosWithMin9CratesCount>=9){
                        HighscoreHandler.unlockAchievement(ACH_NORTHERN_ESPORTS);
                    }
                }

                // Any positive chainLevel counts once per combo, whatever the combo's size, and
                // the tenth such combo unlocks the achievement.
                if(combo.chainLevel>0){
                    chainCount++;
                    if(chainCount>=10){
                        HighscoreHandler.unlockAchievement(ACH_UNCHAIN_MY_BEARD);
                    }
                }
			}
		}
);
	}

	public void onGameFinished(Playfield.State state, Statistics statistics) {
		// A score of exactly 250000 qualifies.
		if (statistics.score >= 250000) {
			HighscoreHandler.unlockAchievement(ACH_STRONGER_THAN_THE_GODS);
		}
		super.onGameFinished(state, statistics);
	}

	/**
	 * The flags record which runewords have started since initLevel, and the switch can only set
	 * them, never clear them. ODIN twice therefore counts as one, while ODIN then THOR gives a
	 * count of 2 and unlocks ACH_DIVINE_DISHES. Every later start calls the unlock again.
	 */
	public void onRuneActionStarts(Runewords.RuneWord runeword) {
		switch (runeword) {
		case DROID:
			hasDroid = true;
			break;
		case FREYA:
			hasFreya = true;
			break;
		case LOKI:
			hasLoki = true;
			break;
		case ODIN:
			hasOdin = true;
			break;
		case THOR:
			hasThor = true;
			break;
		default:
			break;
		}
		int Count = 0;
		if (hasOdin)
			Count++;
		if (hasThor)
			Count++;
		if (hasLoki)
			Count++;
		if (hasFreya)
			Count++;
		if (hasDroid)
			Count++;
		if (Count >= 2) {
			HighscoreHandler.unlockAchievement(ACH_DIVINE_DISHES);
		}
		super.onRuneActionStarts(runeword);

	}

}
