/*
 * ObeliskTip is the top piece of an obelisk, themed from a fixed resource. It matches only
 * segments and other tips, and obelisk combos start from it.
 */
package com.hg.viking.game.cubes;

import com.hg.viking.R;
import com.hg.viking.game.ComboObject;

public class ObeliskTip extends ComboObject {

	public ObeliskTip() {
		super();
	}

	@Override
	public int getThemeResource() {
		return R.raw.obelisk_tip_data;
	}

	@Override
	public String getThemeType() {
		return super.getThemeType();
	}

	@Override
	public boolean canComboWith(ComboObject other) {
		return other instanceof Obelisk || other instanceof ObeliskTip;
	}
}
