/*
 * Evaluates runestone combos. A combo counts only when it spells at least one runeword, and it
 * scores a flat 5000 with no bonus.
 */
package com.hg.viking.game.cubes;

import com.hg.viking.game.Combo;
import com.hg.viking.game.ComboEvaluator;
import com.hg.viking.game.ComboObject;

import java.util.ArrayList;
import java.util.List;

public class RuneComboEvaluator extends ComboEvaluator {

	public RuneComboEvaluator() {
		super( Runestone.class );
	}

	/**
	 * @see ComboEvaluator#checkIfAnyCombosPossible(java.util.List)
	 */
	@Override
	public boolean checkIfAnyCombosPossible(List objects) {
		return super.checkIfAnyCombosPossible( objects );
	}

	@Override
	public Combo startFrom(ComboObject from, List initiators) {
		// When the rules forbid special combos, the start object goes back to the playfield's
		// combo search and no rune combo is made.
		if ( !getRules().canDoSpecialCombos() ) {
			getRules().getPlayfield().queryForFindCombos( from );
			return null;
		}

		return super.startFrom( from, initiators );
	}

	@Override
	public Combo createCombo(ArrayList combo_objects, ArrayList combo_initiators) {
		final Combo combo = super.createCombo( combo_objects, combo_initiators );

		final ArrayList<Runewords.RuneWord> runewords = Runewords.filterRunewordCombo( getRules(), combo );
		if ( !runewords.isEmpty() ) {
			// The matched runewords are stored on the combo as its specials; a combo that spells
			// none is discarded by returning null.
			combo.specials = runewords.toArray();
		}
		else {
			return null;
		}

		return combo;
	}

	@Override
	public void initializeCombo(Combo combo) {
		super.initializeCombo( combo );
		combo.canGainBonusScore = false;
	}

	@Override
	public int getComboBaseScore(Combo combo) {
		return 5000;
	}
}
