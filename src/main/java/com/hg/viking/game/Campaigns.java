/*
 * Builds the campaign instances once, when the class loads, and looks them up by array position or
 * by name; Campaign.getCampaignIndex scans this same array to find its own position.
 */
package com.hg.viking.game;

import com.hg.viking.game.viking.SpecialsCampaign;
import com.hg.viking.game.viking.egypt.EgyptCampaign;
import com.hg.viking.game.viking.homelands.HomelandsCampaign;

public class Campaigns {

	/**
	 * These constants are used as array positions, so reordering the array below changes which
	 * campaign each one selects.
	 */
	public static final int VALHALLA = 0;
	public static final int HOMELANDS = 1;
	public static final int EGYPT = 2;

	private static final Campaign[] campaigns = new Campaign[] {
		new SpecialsCampaign(), new HomelandsCampaign(), new EgyptCampaign()
	};

	public static Campaign[] getCampaigns() { return campaigns; }

	public static Campaign getCampaign(int target) { return campaigns[target]; }

	public static Campaign getCampaignByName(String name) {
		// Returns the first match in array order; a null name matches nothing and yields null.
		for (Campaign c : campaigns) { if (c.getName().equals(name)) { return c; } }
		return null;
	}

}
