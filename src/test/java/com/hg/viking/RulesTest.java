/*
 * Plays level FAST_DECISION through PlayStage with a spawn list that holds off spawning, so only
 * the test's own objects are on the field. Each case lays out a row with put, drops the completing
 * piece with drop, and waits frame by frame for the rules' logged combo lines, then compares them
 * with the score, buffs and object counts. The star test never starts a scene: it finishes fresh
 * configurations directly and checks the thresholds and what the campaign saves.
 */
package com.hg.viking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hg.viking.game.Buff;
import com.hg.viking.game.Campaign;
import com.hg.viking.game.Playfield;
import com.hg.viking.game.cubes.Cube.Type;
import com.hg.viking.game.cubes.Obelisk;
import com.hg.viking.game.cubes.ObeliskTip;
import com.hg.viking.game.cubes.Runestone;
import com.hg.viking.game.cubes.Runewords.RuneWord;
import com.hg.viking.game.cubes.Vase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The rules the play rests on: combos and their scores, runewords, obelisks, vases, stars. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameHost.QUALIFIERS)
public class RulesTest extends PlayStage {

    /** A line of three scores 100; a line with a cube on top (four) within 3.5 s adds a time bonus. */
    @Test
    public void combosOfThreeAndMoreWithTimeBonus() {
        play(FAST_DECISION, hold());
        // Two mummies at columns 2 and 3 wait for the mummy dropped into column 4 to make a line
        // of three.
        put(2, 0, cube(Type.Mummy));
        put(3, 0, cube(Type.Mummy));
        put(8, 0, cube(Type.Hippo));
        // Hippos at 8 and 9, with one more on top of 9, become four when the hippo dropped into
        // column 10 completes the line.
        put(9, 0, cube(Type.Hippo));
        put(9, 1, cube(Type.Hippo));
        // The two scarabs at 12 and 13 are only a pair, so they form no combo.
        put(12, 0, cube(Type.Scarab));
        drop(13, 3, cube(Type.Scarab));
        drop(4, 3, cube(Type.Mummy));
        assertTrue(until(3, () -> combos().size() == 1));
        drop(10, 3, cube(Type.Hippo));
        assertTrue(until(3, () -> combos().size() == 2));
        assertEquals(Arrays.asList("Combo: 3 cubes, time x0, chains x0 -> 100",
                "Combo: 4 cubes, time x1, chains x0 -> 400"), combos());
        assertTrue(until(2, () -> field.getObjectsCount() == 3));
        // The score is 100 for the three mummies plus 400 for the four hippos, which is 500.
        assertEquals(500, rules.getScore());
    }

    /** ODIN scores 5000 and multiplies later combos by 1.5; letters that spell no word stay. */
    @Test
    public void runewordOdin() {
        play(FAST_DECISION, hold());
        put(1, 0, new Runestone('O'));
        put(2, 0, new Runestone('D'));
        put(3, 0, new Runestone('I'));
        drop(4, 3, new Runestone('N'));
        put(11, 0, new Runestone('N'));
        put(12, 0, new Runestone('I'));
        drop(13, 3, new Runestone('D'));
        assertTrue(until(3, () -> combos().size() == 1));
        assertEquals("Combo: 4 cubes, time x0, chains x0 -> 5000", combos().get(0));
        Buff odin = rules.getBuffs().iterator().next();
        assertEquals(RuneWord.ODIN, odin.getKey());
        assertEquals(1.5f, rules.getScoreMultiplier(), 0f);
        host.run(4f);
        assertEquals(4, field.getObjectsCount());
        assertEquals(0f, rules.getGroundHeight(), 0f);
        put(8, 0, cube(Type.Statue));
        put(9, 0, cube(Type.Statue));
        drop(10, 3, cube(Type.Statue));
        assertTrue(until(3, () -> combos().size() == 2));
        // The line of three scores 100, and the ODIN multiplier of 1.5 makes it 150.
        assertEquals("Combo: 3 cubes, time x0, chains x0 -> 150", combos().get(1));
    }

    /**
     * A tip on two obelisks clears the column (200); a vase breaks after a fall of more than two
     * rows unless it lands on the viking (who takes it), and three vases in a line are a combo.
     */
    @Test
    public void obelisksAndVases() {
        play(FAST_DECISION, hold());
        // Two obelisks stacked in column 3 at rows 0 and 1, with the tip dropped onto them from
        // row 5.
        put(3, 0, new Obelisk());
        put(3, 1, new Obelisk());
        drop(3, 5, new ObeliskTip());
        // The first vase falls from row 6 to the floor in column 12 and breaks. The second is
        // dropped into the player's column.
        Vase broken = drop(12, 6, new Vase()), caught = drop(player.getTileX(), 6, new Vase());
        assertTrue(until(3, () -> combos().size() == 1));
        // The obelisk column scores 200 as a three-cube combo.
        assertEquals("Combo: 3 cubes, time x0, chains x0 -> 200", combos().get(0));
        assertTrue(until(2, () -> field.getObjectsCount() == 2));
        assertFalse(field.contains(broken));
        assertEquals(caught, player.getGrabbedObject());
        host.run(3f);
        put(9, 0, new Vase());
        put(10, 0, new Vase());
        // This vase falls only from row 2 to row 0, no more than two rows, so it stays whole and
        // completes the line of three vases.
        Vase last = drop(11, 2, new Vase());
        assertTrue(until(3, () -> combos().size() == 2));
        assertEquals("Combo: 3 cubes, time x0, chains x0 -> 100", combos().get(1));
        assertTrue(until(2, () -> !field.contains(last)));
    }

    /**
     * The end of a level gives no star below the first threshold and one star per threshold
     * reached; only a better score or more stars are saved, and the next level is opened.
     */
    @Test
    public void starsAndSavedScores() {
        // Each pair is a score and its expected stars, with thresholds 100, 200 and 300 reached
        // inclusively: 99 gives 0, 100 gives 1, 250 gives 2, 300 gives 3 and 120 gives 1.
        int[][] runs = { { 99, 0 }, { 100, 1 }, { 250, 2 }, { 300, 3 }, { 120, 1 } };
        for (int[] run : runs) {
            // Each round gets a fresh configuration, while the campaign's saved results carry over
            // from round to round.
            create(FAST_DECISION, null);
            level.star1Score = 100;
            level.star2Score = 200;
            level.star3Score = 300;
            level.rules.getStatistics().updateScore(run[0]);
            level.playfield.setState(Playfield.State.Finished);
            assertEquals(run[1], level.rules.getStatistics().stars);
        }
        // The later run of 120 leaves the highscore at the 300 reached earlier.
        assertEquals(300, level.rules.getStatistics().highscore);
        // With stars switched off the 400 earns no stars, yet it is saved as the better score
        // while the saved three stars stay.
        create(FAST_DECISION, null).hasStars = false;
        level.rules.getStatistics().updateScore(400);
        level.playfield.setState(Playfield.State.Finished);
        assertEquals(0, level.rules.getStatistics().stars);
        Campaign egypt = level.campaign;
        assertEquals(400, egypt.getLevelScore(FAST_DECISION));
        assertEquals(3, egypt.getLevelStars(FAST_DECISION));
        // Finishing opens the next level, and the one after it stays locked.
        assertFalse(egypt.isLevelLocked(FAST_DECISION + 1));
        assertTrue(egypt.isLevelLocked(FAST_DECISION + 2));
    }
}
