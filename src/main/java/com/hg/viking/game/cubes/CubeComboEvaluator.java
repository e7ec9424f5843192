/*
 * Decides whether a combo can still happen by counting cubes per type, without looking at
 * positions. For example, with a minimum of three, the third Fish found returns true at once.
 */
package com.hg.viking.game.cubes;

import com.hg.viking.game.ComboEvaluator;
import com.hg.viking.game.GameObject;

import java.util.List;

public class CubeComboEvaluator extends ComboEvaluator<Cube> {

	public CubeComboEvaluator() {
		super( Cube.class ); 
	}

	@Override
	public boolean checkIfAnyCombosPossible(List<GameObject> objects) {
		final int[] count = new int[Cube.Type.values().length];

		for ( int i = objects.size(); --i >= 0; ) {
			final GameObject o = objects.get( i );
			if ( !(o instanceof Cube) ) {
				continue;
			}

			Cube cube = (Cube)o;
			if ( ++count[ cube.getType().ordinal() ] >= getMinimumObjectCountForCombo() ) {
				return true;
			}
		}

		return false;
	}
}
