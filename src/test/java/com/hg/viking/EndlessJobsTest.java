/*
 * Plays endless mode through GameHost as a player reaches it, then checks its rules by reading the
 * running GameScene, its Playfield and EndlessRules, and by parsing the messages the rules write
 * to the log that ShadowLog captures. startEndless, or the menu path in the first test, fills the
 * shared fields host, game, field and rules. skipHint must run once the hint scene is up, or its
 * cast to GameScene fails. Helpers stack objects into the field, build rune words, and pull spawn
 * levels, intervals and combo sizes out of log lines. Many assertions depend on a
 * ShadowLog.clear() placed just before the step under test. Globals.rand is seeded with 7 so that
 * pool choices repeat from run to run.
 */
package com.hg.viking;

import static com.hg.viking.PlayStage.get;
import static com.hg.viking.PlayStage.item;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCMenuItem;
import com.hg.android.cocos2d.CCNode;
import com.hg.viking.game.Campaigns;
import com.hg.viking.game.GameObject;
import com.hg.viking.game.Playfield;
import com.hg.viking.game.Factory;
import com.hg.viking.game.SpawnPool;
import com.hg.viking.game.cubes.Cube;
import com.hg.viking.game.cubes.Joker;
import com.hg.viking.game.cubes.Runestone;
import com.hg.viking.game.viking.endless.EndlessMode;
import com.hg.viking.game.viking.endless.EndlessModeAchievementWatcher;
import com.hg.viking.game.viking.endless.EndlessRules;
import com.hg.viking.scenes.GameScene;
import com.hg.viking.scenes.VallhallaScene;
import com.hg.viking.sprites.GodLike;
import com.hg.viking.sprites.ScoreBeatenEffect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** Endless ("Valhalla") mode played and left as a player does, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameHost.QUALIFIERS)
public class EndlessJobsTest {

    GameHost host;
    /**
     * game, field and rules stay null until skipHint has passed the hint, so every helper that
     * touches them needs a started run.
     */
    GameScene game;
    Playfield field;
    EndlessRules rules;


    /** Taps a node and lets a scene change and the new items' start delay pass. */
    void open(Object node) {
        host.tap((CCNode) node);
        // 1.5 s of game time, turned into frames by GameHost.run at the director's frame interval.
        host.run(1.5f);
    }

    /** Past the hint (input counts after 1 s) into the game, then takes the running game. */
    void skipHint() {
        // (240, 160) is the middle of the 480x320 screen in GL points, so the tap lands on the
        // hint wherever its parts are drawn.
        host.tapAt(CGGeometry.CGPointMake(240, 160));
        host.run(1f);
        // The cast holds only once the hint has given way to the game; called too early it throws
        // ClassCastException instead of failing an assertion.
        game = (GameScene) host.scene();
        field = game.playfield;
        rules = (EndlessRules) field.getRules();
    }

    /** Starts endless mode as the Valhalla card does (VallhallaScene.startEpisode01). */
    void startEndless() {
        host = GameHost.start();
        // Seeded before the level is built, so everything the level draws from Globals.rand
        // repeats between runs.
        Globals.rand.setSeed(7);
        // The level is started directly, so the menus are skipped but its hint still comes first,
        // and skipHint is needed to reach the game.
        Globals.startLevel(Campaigns.getCampaign(0).createLevel(0));
        host.run(1.5f);
        skipHint();
    }

    /**
     * Checks the condition before each quarter second of game time, so until(1, c) runs at most
     * four 0.25 s steps. The last check lets a condition met on the final step count. It returns
     * false instead of throwing, so callers wrap it in assertTrue when the condition must hold.
     */
    boolean until(float seconds, BooleanSupplier c) {
        for (float t = 0; t < seconds && !c.getAsBoolean(); t += 0.25f) host.run(0.25f);
        return c.getAsBoolean();
    }

    static boolean logged(String text) {
        // Searches every message since the last ShadowLog.clear(), so text logged by an earlier
        // step still matches unless the log was cleared.
        for (ShadowLog.LogItem i : ShadowLog.getLogs()) if (i.msg != null && i.msg.contains(text)) return true;
        return false;
    }


    static void setField(Object o, String name, Object value) {
        try {
            // getDeclaredField looks only at the object's own runtime class, not its superclasses,
            // so the field must be declared there.
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(o, value);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test as an AssertionError.
            throw new AssertionError(e);
        }
    }

    /** The texts of every label under a node, parents before children. */
    static List<String> labels(CCNode n) {
        List<String> out = new ArrayList<>();
        // Label text is read from the string_ field; only nodes implementing the label protocol
        // add an entry.
        if (n instanceof com.hg.android.cocos2d.CCProtocols.CCLabelProtocol) out.add((String) get(n, "string_"));
        for (CCNode c : n.children()) out.addAll(labels(c));
        return out;
    }

    int storedScore() {
        // the campaign's own preferences ("campaign_valhalla"), held from its first use
        return Campaigns.getCampaign(0).getPreferences().getInt("EndlessMode.score", -1);
    }

    /** Drops objects, the first lowest, as a stack into the lowest column away from the player. */
    void drop(GameObject... objects) {
        int x = -1;
        for (int c = 0; c < field.getWidth(); c++)
            if (c != (int) field.getPlayer().getX() && (x < 0 || field.findHighestY(c) < field.findHighestY(x))) x = c;
        // Each object goes 2 above the one before, starting 2 above the column's top. If
        // findHighestY is 5, three objects go to y 7, 9 and 11, so the first one passed lands
        // lowest.
        for (int i = 0; i < objects.length; i++) rules.spawnObjectAt(objects[i], x, field.findHighestY(x) + 2 + 2 * i);
    }

    /** The stones of a word, to be stacked so that it reads from the top down. */
    static Runestone[] word(String w) {
        Runestone[] r = new Runestone[w.length()];
        // The letters are reversed because drop puts r[0] lowest. For "ODIN", r is N, I, D, O from
        // the bottom up, which reads O, D, I, N from the top down.
        for (int i = 0; i < r.length; i++) r[i] = new Runestone(w.charAt(r.length - 1 - i));
        return r;
    }

    /** The last spawn interval the rules logged, with its level: "SpawnRate level=L, ... -> Rs". */
    static String lastRate() {
        String last = null;
        // Overwritten on each match, so the newest SpawnRate line wins; null when none has been
        // logged since the last clear.
        for (ShadowLog.LogItem i : ShadowLog.getLogs()) if (i.msg != null && i.msg.startsWith("SpawnRate")) last = i.msg;
        return last;
    }

    static int level(String rate) {
        // Captures the signed number after "level=", so "SpawnRate level=-50, ..." gives -50. A
        // line that does not match stays whole and makes parseInt throw.
        return Integer.parseInt(rate.replaceAll("SpawnRate level=(-?\\d+),.*", "$1"));
    }

    static float seconds(String rate) {
        // Captures the digits and dots between "-> " and "s,", so "... -> 4.075s, ..." gives
        // 4.075. A minus sign is not matched.
        return Float.parseFloat(rate.replaceAll(".*-> ([\\d.]+)s,.*", "$1"));
    }

    /** The crates of every combo that the rules logged. */
    static int comboCrates() {
        int n = 0;
        for (ShadowLog.LogItem i : ShadowLog.getLogs())
            if (i.msg != null && i.msg.startsWith("Combo: ")) n += Integer.parseInt(i.msg.replaceAll("Combo: (\\d+) cubes.*", "$1"));
        return n;
    }

    // ---- J44: Play -> Valhalla -> the endless card, played until the field is full ----

    @Test
    public void endlessRunFromTheValhallaCardEndsWhenTheFieldIsFull() {
        host = GameHost.start();
        Globals.rand.setSeed(7);
        // 0.6 s on the main menu before the first tap, as MenuJobsTest.launch also waits.
        host.run(0.6f);
        open(get(host.scene(), "startGame"));
        open(((CCNode) get(host.scene(), "menuValhalla")).children().get(0));
        // Cleared just before the endless card, so the factory check below sees only messages from
        // this run's start.
        ShadowLog.clear();
        open(((CCNode) get(host.scene(), "menuEpisode")).children().get(0));
        skipHint();
        assertTrue(Globals.levelConfig instanceof EndlessMode);
        // With seed 7 the first pool's name starts with createPoolEasy0; contains accepts any of
        // the Easy0x names.
        assertTrue(logged("selected factory: createPoolEasy0"));

        // The return value is ignored; this only waits for spawning to begin.
        until(6, () -> field.getState() == Playfield.State.Running);
        // Three equal chests stacked in one column form a line of three, the smallest combo the
        // test expects to score.
        drop(new Cube(Cube.Type.Chest), new Cube(Cube.Type.Chest), new Cube(Cube.Type.Chest));
        assertTrue(until(8, () -> rules.getScore() > 0));
        assertTrue(logged("Combo: 3 cubes"));
        List<String> hud = labels(game.hudLayer);
        // The counter is the label that follows the ";" label in the HUD's parent-first label
        // order.
        assertEquals("+3 by the counter", "3", hud.get(hud.indexOf(";") + 1));
        // the endless watcher hears each combo once ((b) 3)
        assertEquals(comboCrates(), ((EndlessModeAchievementWatcher) Globals.levelConfig.achievementWatcher).cratesCount);

        // the counter shows the free slots: 50 less the live objects
        assertTrue(until(300, () -> field.getState() != Playfield.State.Running));
        assertEquals(Playfield.State.EndlessEnding, field.getState());
        assertEquals(0, rules.getCubesRemaining());
        // The field holds more than MAX_OBJECTS objects while the rules report no cubes remaining.
        assertTrue(field.getObjectsCount() > EndlessRules.MAX_OBJECTS);
        host.run(1);
        assertEquals("0", get(get(game.hudLayer, "progress"), "string_"));
        assertTrue("the infinite pool refilled its slots", ((SpawnPool.Infinite) get(rules, "infinitepool")).getFactory().getLevel() > 3);

        // 5 s to free a slot, then 10 s of wobbling, then everything is destroyed
        host.run(5);
        // 5 s later the state has moved on to Ending, while the field is still overfull.
        assertEquals(Playfield.State.Ending, field.getState());
        assertTrue(field.getObjectsCount() > EndlessRules.MAX_OBJECTS);
        assertTrue(until(11, () -> field.getState() == Playfield.State.Finished));
        host.run(1);
        // Once Finished and a second later, exactly one object is left in the field.
        assertEquals(1, field.getObjectsCount());
        assertNotNull(item(game.hudLayer, "gotoLevelSelection"));
        assertNotNull(item(game.hudLayer, "restartLevel"));
        assertEquals("" + rules.getScore(), get(get(game.hudLayer, "score"), "string_"));
        // The score on the end screen has also been written to the campaign preferences.
        assertEquals(rules.getScore(), storedScore());
    }

    // ---- J45: the pause menu's Menu button ends the run, the end screen leads back to Valhalla ----

    @Test
    public void menuInThePauseMenuEndsTheRunAndLeadsBackToValhalla() {
        startEndless();
        until(6, () -> field.getState() == Playfield.State.Running);
        drop(new Cube(Cube.Type.Ham), new Cube(Cube.Type.Ham), new Cube(Cube.Type.Ham));
        assertTrue(until(8, () -> rules.getScore() > 0));
        // BACK during play sets the in-game pause flag at once, within the frame that key() runs.
        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(Globals.isIngamePause);
        host.run(0.6f);
        // endEndlessMode is an item of the pause menu on the HUD layer.
        host.tap(item(game.hudLayer, "endEndlessMode"));
        host.run(1);
        assertEquals(Playfield.State.Finished, field.getState());
        // The run is Finished within a second, and the pause flag is still set.
        assertTrue(Globals.isIngamePause);
        assertEquals(rules.getScore(), storedScore());
        // The object count is taken after the end, so the 5 s below show that spawning and
        // clearing have both stopped.
        int objects = field.getObjectsCount();
        host.run(5);
        assertEquals("nothing moves on after the end", objects, field.getObjectsCount());

        host.run(0.6f);
        // Leaving through the end screen returns to VallhallaScene and switches the music loop to
        // "campaignloop".
        open(item(game.hudLayer, "gotoLevelSelection"));
        assertSame(VallhallaScene.class, host.scene().getClass());
        assertEquals("campaignloop", Globals.audiobundle.getCurrentLoopKey());
    }

    // ---- the rules the jobs rest on ----

    String made(Factory<SpawnPool> f, List<SpawnPool> into) {
        // Cleared first, so the only "selected factory" line read is the one from this
        // createProduct call.
        ShadowLog.clear();
        into.add(f.createProduct());
        for (ShadowLog.LogItem i : ShadowLog.getLogs())
            if (i.msg != null && i.msg.startsWith("selected factory: ")) return i.msg.substring(18);
        return null;
    }

    /** Makes pools until one whose name matches comes; returns the name (the pool is the last in the list). */
    String makeUntil(Factory<SpawnPool> f, String regex, List<SpawnPool> into) {
        // Gives up after 1000 pools. The regex must match the whole name, because String.matches
        // anchors both ends.
        for (int i = 0; i < 1000; i++) {
            String n = made(f, into);
            if (n.matches(regex)) return n;
        }
        throw new AssertionError("no " + regex);
    }

    @Test
    public void factoryOffersPoolsByLevelOnceOrAfterACooldownAndOneRunewordAtATime() {
        startEndless();
        EndlessMode mode = (EndlessMode) Globals.levelConfig;
        List<SpawnPool> pools = new ArrayList<>();

        // A fresh factory at its starting level. In 100 draws it must offer all four Easy pools
        // and nothing else; a fifth name or a missing one fails.
        Factory<SpawnPool> f = new Factory<>(mode);
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < 100; i++) seen.add(made(f, pools));
        assertEquals(new HashSet<>(Arrays.asList("createPoolEasy01", "createPoolEasy02", "createPoolEasy03", "createPoolEasy04")), seen);

        // level 100: the award row of 15 chests with the GodLike banner, once only
        f.setLevel(100);
        makeUntil(f, "createPoolAward01", pools);
        // The award pool is the last one added and holds 15 objects.
        assertEquals(15, pools.get(pools.size() - 1).getCount());
        boolean banner = false;
        // The GodLike banner is found among the HUD layer's direct children.
        for (CCNode n : game.hudLayer.children()) banner |= n instanceof GodLike;
        assertTrue(banner);
        // The award pool comes only once: 200 more draws at level 100 never repeat it.
        for (int i = 0; i < 200; i++) assertNotEquals("createPoolAward01", made(f, pools));

        // level 30: one rune word pool lives at a time; a used one waits out its cooldown
        f = new Factory<>(mode);
        f.setLevel(30);
        pools.clear();
        String first = makeUntil(f, ".*RunePool.*", pools);
        SpawnPool firstPool = pools.get(pools.size() - 1);
        // While the first rune pool is not marked consumed, 300 draws bring no second rune pool.
        for (int i = 0; i < 300; i++) assertFalse(made(f, pools).contains("RunePool"));
        f.setProductConsumed(firstPool);
        String second = makeUntil(f, ".*RunePool.*", pools);
        // Once the first is consumed, the next rune pool is a different word, because the first is
        // cooling down.
        assertNotEquals(first, second);
        f.setProductConsumed(pools.get(pools.size() - 1));
        // After the second is consumed, 19 level increases still keep the first word away for 300
        // draws. Rune pools that appear are consumed at once, so other words can keep coming.
        for (int i = 0; i < 19; i++) f.increaseLevel();
        for (int i = 0; i < 300; i++) {
            String n = made(f, pools);
            assertNotEquals(first, n);
            if (n.contains("RunePool")) f.setProductConsumed(pools.get(pools.size() - 1));
        }
        for (int i = 0; i < 6; i++) f.increaseLevel();
        // 25 increases in all bring the first word back, so its cooldown lasts more than 19 and at
        // most 25 levels.
        makeUntil(f, first, pools);
    }

    @Test
    public void spawnIntervalShrinksWithTimeAndGrowsWithCombosAndRunewords() {
        startEndless();
        until(6, () -> field.getState() == Playfield.State.Running);
        ShadowLog.clear();
        // Cleared after spawning starts, so lastRate reads only lines from these 30.5 s.
        host.run(30.5f);
        String rate = lastRate();
        // After 30.5 s the linear level reads 50, and the interval is already below SPAWNRATE_MIN.
        assertTrue(rate, rate.contains("linear level=50 ") && seconds(rate) < EndlessRules.SPAWNRATE_MIN);

        // a 3-cube combo: +1 -3 per cube
        int before = level(rate);
        drop(new Cube(Cube.Type.Barrel), new Cube(Cube.Type.Barrel), new Cube(Cube.Type.Barrel));
        assertTrue(until(8, () -> comboCrates() > 0));
        assertTrue(logged("chains x0"));
        // With one 3-cube combo the expected level is before + 1 - 9, which is before - 8.
        assertEquals(before + 1 - 3 * comboCrates(), level(lastRate()));

        // the rune word ODIN: 5000, score x1.5 for 60 s, 150 levels slower (floor -50)
        drop(word("ODIN"));
        assertTrue(until(8, () -> rules.getScore() >= 5000));
        rate = lastRate();
        // The level is clamped at SPAWNRATE_LVL_MIN, where the logged interval is 4.075 s.
        assertEquals(EndlessRules.SPAWNRATE_LVL_MIN, level(rate));
        assertEquals(4.075f, seconds(rate), 0.001f);
        assertEquals(1.5f, rules.getScoreMultiplier(), 0f);
        assertNotNull(get(game.hudLayer, "odinFlash"));

        // past 10000 points the next steps come every 25 s
        drop(word("THOR"));
        assertTrue(until(8, () -> rules.getScore() >= 10000));
        // The suffix checks the time to the next level step, 25.0 s, once the score has reached
        // 10000.
        assertTrue(lastRate(), lastRate().endsWith("next inc in 25.0s"));

        // After 60 s the ODIN buff has run out: the multiplier is back to 1, no buff is left and
        // the flash is gone from the HUD.
        host.run(60);
        assertEquals(1f, rules.getScoreMultiplier(), 0f);
        assertFalse(rules.getBuffs().iterator().hasNext());
        assertNull(get(game.hudLayer, "odinFlash"));

        // slow spawning plays the first loop set, the fastest (1 s) the third
        Object bgm = get(rules, "bgm");
        Object[] sets = (Object[]) get(rules, "soundmappings");
        assertSame(sets[0], get(bgm, "soundmap"));
        // Both fields are set by reflection on the rules object's own class, so the next logged
        // interval comes from these levels.
        setField(rules, "spawnRateLinearLevel", 2999);
        setField(rules, "spawnRateLevel", 2000);
        ShadowLog.clear();
        // Up to 31 s for the rules to log a new interval after the clear.
        assertTrue(until(31, () -> lastRate() != null));
        assertEquals(EndlessRules.SPAWNRATE_MAX, seconds(lastRate()), 0f);
        // At SPAWNRATE_MAX the background music's sound map is the third entry of the rules' sound
        // mappings.
        assertSame(sets[2], get(bgm, "soundmap"));
    }

    @Test
    public void passingAFriendsScoreDropsAJokerAndTheEndScreenRanksTheFriends() {
        startEndless();
        // Four friend scores: two far below a first combo's points and two far above them.
        rules.getFriendScores().put("Astrid", 50);
        rules.getFriendScores().put("Bjorn", 90000);
        rules.getFriendScores().put("Leif", 70000);
        rules.getFriendScores().put("Sigrid", 10);
        until(6, () -> field.getState() == Playfield.State.Running);
        drop(new Cube(Cube.Type.Chest), new Cube(Cube.Type.Chest), new Cube(Cube.Type.Chest));
        assertTrue(until(8, () -> rules.getScore() > 0));
        // One more frame before counting, so the jokers are counted from the field's object list.
        host.frames(1);
        int jokers = 0;
        for (GameObject o : field.getObjects()) if (o instanceof Joker) jokers++;
        // Passing the 50 and the 10 scores drops two jokers.
        assertEquals("one box for each friend passed", 2, jokers);
        boolean effect = false;
        for (CCNode n : game.hudLayer.children()) effect |= n instanceof ScoreBeatenEffect;
        assertTrue(effect);

        // Ends the run directly, without the pause menu.
        game.endEndlessMode();
        host.run(1);
        List<String> texts = labels((CCNode) get(game.hudLayer, "clEnd"));
        int bjorn = texts.indexOf("Bjorn"), leif = texts.indexOf("Leif"), astrid = texts.indexOf("Astrid");
        // The end screen ranks highest first: 90000, then 70000, then 50. The 10-point friend is
        // left off the list, and the 90000 score is shown as text.
        assertTrue(texts.toString(), bjorn >= 0 && leif > bjorn && astrid > leif);
        assertFalse(texts.contains("Sigrid"));
        assertTrue(texts.contains("90000"));
    }

    @Test
    public void aFreedSlotStopsTheEndingCountdownAndRefillingRestartsIt() {
        startEndless();
        // 50 crates laid during the countdown, none three alike in a line
        Cube.Type[] t = {Cube.Type.Chest, Cube.Type.Barrel, Cube.Type.Ham, Cube.Type.Sheep};
        List<Cube> laid = new ArrayList<>();
        // Rows fill from y 0 upward, 14 crates to a row with column 7 left empty: three full rows
        // of 42 plus 8 crates in row 3.
        for (int y = 0; laid.size() < EndlessRules.MAX_OBJECTS; y++)
            for (int x = 0; x < 15 && laid.size() < EndlessRules.MAX_OBJECTS; x++)
                if (x != 7) {
                    // (x + 2y) % 4 gives four different types along a row, shifts each row by 2 so
                    // that a column alternates between two types, and keeps columns 6 and 8
                    // different across the gap. Row 0 starts Chest, Barrel; row 1 starts Ham,
                    // Sheep.
                    Cube c = new Cube(t[(x + 2 * y) % 4]);
                    field.add(x, y, c);
                    laid.add(c);
                }
        // field.add counts toward the limit at once, so 50 crates leave no cubes remaining.
        assertEquals(0, rules.getCubesRemaining());
        assertTrue(until(10, () -> field.getState() == Playfield.State.EndlessEnding));
        // 4 s into the countdown, short of the 5 s that leads to Ending.
        host.run(4);
        field.remove(laid.get(0));
        field.remove(laid.get(1));
        // Removing two crates frees slots, and the state returns to Running without a frame
        // passing.
        assertEquals(Playfield.State.Running, field.getState());
        assertTrue(until(10, () -> field.getState() == Playfield.State.EndlessEnding));
        host.run(4);
        // After the refill, 4 s into the new countdown the state is still EndlessEnding. The
        // countdown restarts rather than going on from the first one.
        assertEquals(Playfield.State.EndlessEnding, field.getState());
        host.run(1.5f);
        // At 5.5 s into the restarted countdown the state has moved on to Ending.
        assertEquals(Playfield.State.Ending, field.getState());
    }
}
