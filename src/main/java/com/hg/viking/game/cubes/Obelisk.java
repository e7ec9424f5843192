/*
 * Obelisk is a segment themed from a fixed resource. It matches only other segments or tips and
 * never starts a combo.
 */
package com.hg.viking.game.cubes;

import com.hg.viking.R;
import com.hg.viking.game.ComboObject;

public class Obelisk extends ComboObject {

	public Obelisk() {
		super();
	}

	@Override
	public int getThemeResource() {
		return R.raw.obelisk_data;
	}

	@Override
	public String getThemeType() {
		return super.getThemeType();
	}

	@Override
	public boolean canInitCombos() {
		return false;
	}

	@Override
	public boolean canComboWith(ComboObject other) {
		return other instanceof Obelisk || other instanceof ObeliskTip;
	}
}
