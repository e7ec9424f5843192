/*
 * Builds the rules for a level. The constructor takes the crate count from the level
 * configuration. init() adds four combo evaluators after the base setup. initCombo zeroes gold for
 * rune-word and rock combos. Rune-word specials are routed to Runewords.performRuneEffect.
 */
package com.hg.viking.game.viking;

import com.hg.viking.game.Combo;
import com.hg.viking.game.LevelConfiguration;
import com.hg.viking.game.Rules;
import com.hg.viking.game.cubes.CubeComboEvaluator;
import com.hg.viking.game.cubes.ObeliskComboEvaluator;
import com.hg.viking.game.cubes.Rock;
import com.hg.viking.game.cubes.RuneComboEvaluator;
import com.hg.viking.game.cubes.Runewords;
import com.hg.viking.game.cubes.VaseComboEvaluator;

public class DefaultRules extends Rules {

	
	public DefaultRules(LevelConfiguration config) {
		super(config);
		// This uses getConfig(), so it relies on super(config) having stored the configuration
		// first.
		setCubesAmount(getConfig().numberOfCrates);
	}

	@Override
	protected void init() {
		// Base setup runs before the evaluators are added, so they are added on top of whatever
		// the base class prepares.
		super.init();
		addComboEvaluator(new CubeComboEvaluator());
		addComboEvaluator(new RuneComboEvaluator());
		addComboEvaluator(new ObeliskComboEvaluator());
		addComboEvaluator(new VaseComboEvaluator());
	}
	
	@Override
	public void initCombo(Combo combo) {
		// The base class computes the combo first, so the gold overrides below always win over its
		// value.
		super.initCombo(combo);
		if(combo.specials != null){
			for(Object special : combo.specials){
				if(special instanceof Runewords.RuneWord){
					// rune word combos give no gold
					combo.gold = 0f;
				}
			}
		}
		if(combo.matchType(Rock.class)){
			// rock combos give no gold
			combo.gold = 0;
		}
	}
	
	@Override
	protected void performSpecialEffect(Combo combo, Object special) {
		if(special instanceof Runewords.RuneWord) Runewords.performRuneEffect(combo, this, (Runewords.RuneWord) special);
		else super.performSpecialEffect(combo, special);
	}
	
	@Override
	public void update(float dt) {
		// Only delegates, so per-frame behaviour is the base class's.
		super.update(dt);
	}
	
}
