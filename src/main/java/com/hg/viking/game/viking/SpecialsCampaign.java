/*
 * Defines the campaign that holds the endless mode. It builds DefaultRules for every level it
 * hands out and creates an EndlessMode level on request.
 */
package com.hg.viking.game.viking;

import com.hg.viking.game.Campaign;
import com.hg.viking.game.LevelConfiguration;
import com.hg.viking.game.Rules;
import com.hg.viking.game.viking.endless.EndlessMode;

public class SpecialsCampaign extends Campaign {

	/** level constants */
	public static final int ENDLESS_MODE = 0;
	
	public SpecialsCampaign()  {
		super("valhalla", "EndlessMode");
		
		// Registers a leaderboard id under the same name as the campaign's second constructor
		// argument.
		setOpenFeintLeaderBoard("EndlessMode", 779186);
	}
	
	@Override
	public Rules createRules(LevelConfiguration level) {
		return new DefaultRules(level);
	}

	public LevelConfiguration createEndlessMode(){
		return new EndlessMode();
	}
	
}
