/*
 * Click handler that calls MoreGames.displayMoreGames with the main activity instance and null.
 */
package com.hg.viking;

import android.view.View;

import com.hg.android.mg.MoreGames;

public class AdmobBackgroundClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		MoreGames.displayMoreGames(Main.instance, null);
	}

}
