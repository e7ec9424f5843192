/*
 * Builds obelisk combos that start from a tip. The search goes down only and accepts Obelisk
 * segments in the tip's column with a smaller Y; two pieces are enough for a combo.
 */
package com.hg.viking.game.cubes;

import com.hg.viking.game.Combo;
import com.hg.viking.game.ComboEvaluator;
import com.hg.viking.game.ComboObject;
import com.hg.viking.game.Direction;

public class ObeliskComboEvaluator extends ComboEvaluator<ObeliskTip> {

	public ObeliskComboEvaluator() {
		super( ObeliskTip.class );
	}

	@Override
	protected Direction[] getSearchDirections() {
		return new Direction[] { Direction.Down };
	}

	@Override
	protected int getMinimumObjectCountForCombo() {
		return 2;
	}

	@Override
	public boolean accept(ComboObject object, ComboObject neighbour) {
		if ( !super.accept( object, neighbour ) ) {
			return false;
		}

		if ( !(object instanceof Obelisk) ) {
			return false;
		}

		if ( object.getX() != getSourceObject().getX() ) {
			return false;
		}

		if ( object.getY() >= getSourceObject().getY() ) {
			return false;
		}

		return true;
	}

	@Override
	public int getComboBaseScore(Combo combo) {
		// The score grows quadratically past two pieces: a count of 2 scores 100, 3 scores 200,
		// and 4 scores 500.
		return 100 + (combo.count - 2) * (combo.count - 2) * 100;
	}
}
