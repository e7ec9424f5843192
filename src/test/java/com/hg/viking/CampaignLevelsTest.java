/*
 * Builds levels through Campaign.createLevel for a named level key and checks the shared shape of
 * each: its name, its campaign, DefaultRules, a playfield 15 wide and the same player on the level
 * and the playfield. The egypt test then reads the objects placed at known cells of its map.
 */
package com.hg.viking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hg.viking.game.Campaign;
import com.hg.viking.game.Campaigns;
import com.hg.viking.game.LevelConfiguration;
import com.hg.viking.game.cubes.Rock;
import com.hg.viking.game.cubes.Runestone;
import com.hg.viking.game.viking.DefaultRules;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Levels of each campaign as Campaign.createLevel builds them, with playfield, player and rules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameHost.QUALIFIERS)
public class CampaignLevelsTest {

    /**
     * Starts the game first so the campaigns exist, then resolves the key to a level before
     * building it.
     */
    private static LevelConfiguration level(int campaign, String key) {
        GameHost.start();
        Campaign c = Campaigns.getCampaign(campaign);
        LevelConfiguration level = c.createLevel(c.getLevelByKey(key));
        assertEquals(key, level.name);
        assertSame(c, level.campaign);
        assertTrue(level.rules instanceof DefaultRules);
        assertEquals(15, level.playfield.getWidth());
        assertSame(level.player, level.playfield.getPlayer());
        return level;
    }

    @Test
    public void egyptLevelWithMapAndPlacedRunestones() {
        LevelConfiguration cheops = level(Campaigns.EGYPT, "LevelEgyptCheops");
        // Row 0 is the bottom row: column 3 holds a runestone and column 6 a rock in this level's
        // map.
        assertTrue(cheops.playfield.getObjectAt(3, 0) instanceof Runestone);
        assertTrue(cheops.playfield.getObjectAt(6, 0) instanceof Rock);
    }
}
