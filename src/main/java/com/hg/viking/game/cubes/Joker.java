/*
 * Joker is a piece with a given theme resource and type name. Cubes accept it as a match, but it
 * cannot start a combo itself.
 */
package com.hg.viking.game.cubes;

import com.hg.viking.R;
import com.hg.viking.game.ComboObject;

public class Joker extends ComboObject {

	public static Joker createOpenFeintBox() {
		return new Joker( R.raw.ofbox_data, "OpenFeintBox" );
	}

	private final int themeResource;
	private final String themeType;

	public Joker(int themeResource, String themeType) {
		this.themeResource = themeResource;
		this.themeType = themeType;
	}

	@Override
	public int getThemeResource() {
		return themeResource;
	}

	@Override
	public String getThemeType() {
		return themeType;
	}

	/**
	 * Returns false, so a Joker joins a combo only when another piece reaches it.
	 */
	@Override
	public boolean canInitCombos() {
		return false;
	}

	@Override
	public boolean canComboWith(ComboObject other) {
		return super.canComboWith( other );
	}
}
