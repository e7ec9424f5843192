/*
 * Binds the generic ComboEvaluator to the Vase cube class by passing that class to the base
 * constructor.
 */
package com.hg.viking.game.cubes;

import com.hg.viking.game.ComboEvaluator;

/** Three or more vases in a line form a combo, scored by the default rules. */
public class VaseComboEvaluator extends ComboEvaluator<Vase> {

	public VaseComboEvaluator() {
		super( Vase.class );
	}
}
