/*
 * Plays levels through the PlayStage base. Each test builds a level from an index and a spawn list
 * with create, then starts or plays it. It drives the viking with pad touches, taps and keys, and
 * asserts on the player's and playfield's states, tile positions and the rules' score. Most checks
 * poll with until(seconds, condition) instead of waiting a fixed time, so frame timing does not
 * decide the result. put places cubes straight on the field, and drop lets them fall from a
 * height. After a scene change, attach reads game, field and rules again.
 */
package com.hg.viking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static java.util.Arrays.asList;

import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.hg.android.cocos2d.CCNode;
import com.hg.viking.game.GameObject.State;
import com.hg.viking.game.Playfield;
import com.hg.viking.game.Rules;
import com.hg.viking.game.SpawnPool;
import com.hg.viking.game.cubes.Cube;
import com.hg.viking.game.cubes.Cube.Type;
import com.hg.viking.game.cubes.Joker;
import com.hg.viking.game.cubes.Rock;
import com.hg.viking.game.cubes.Runestone;
import com.hg.viking.input.Controls;
import com.hg.viking.scenes.GameScene;
import com.hg.viking.scenes.LevelScene;
import com.hg.viking.scenes.OutroScene;
import com.hg.viking.sprites.Countdown;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** The jobs of play (J22-J41), a level running in the game and driven by touches and keys. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameHost.QUALIFIERS)
public class PlayJobsTest extends PlayStage {

    /** J22: the countdown runs 4 s while the viking falls in, then play starts. */
    @Test
    public void countdownThenPlay() {
        // create builds the level without starting it, so the countdown can be seen from its first
        // frame.
        create(FAST_DECISION, hold());
        start();
        assertEquals(Playfield.State.Countdown, field.getState());
        assertEquals(State.IntroFalling, player.getState());
        assertTrue(player.getY() > 20);
        assertTrue(hasChild(game.hudLayer, Countdown.class));
        // 3.8 s is still inside the 4 s countdown, with the viking already landed and idle; 0.4 s
        // more, 4.2 s in all, crosses it.
        host.run(3.8f);
        assertEquals(Playfield.State.Countdown, field.getState());
        assertEquals(State.Idle, player.getState());
        host.run(0.4f);
        assertEquals(Playfield.State.Running, field.getState());
        assertEquals(0f, player.getY(), 0f);
        // The countdown sprite stays on the HUD after play begins and is gone within 2 more
        // seconds.
        host.run(2f);
        assertFalse(hasChild(game.hudLayer, Countdown.class));
    }

    /** J23, J31: the pads and keys move the viking, who stops at the edge; the camera follows. */
    @Test
    public void moveByPadsAndKeys() {
        play(FAST_DECISION, hold());
        // Camera x is recorded to check that it follows the walk by more than 20 points.
        float x = player.getX(), camera = game.camera.current().x;
        touch(MotionEvent.ACTION_DOWN, "dpadRight");
        host.run(0.4f);
        assertEquals(State.Walking, player.getState());
        assertTrue(player.getX() > x + 1);
        touch(MotionEvent.ACTION_UP, "dpadRight");
        assertEquals(State.Idle, player.getState());
        assertTrue(game.camera.current().x > camera + 20);
        x = player.getX();
        // KEYCODE_A walks left like the left pad.
        holdKey(KeyEvent.KEYCODE_A, 0.4f);
        assertTrue(player.getX() < x - 1);
        // 4 s on the left pad is longer than the walk to column 0, so the viking must have stopped
        // at the edge and gone idle.
        hold("dpadLeft", 4f);
        assertEquals(0, player.getTileX());
        assertEquals(State.Idle, player.getState());
    }

    /** J24: the wing pad jumps, a second press in the air double jumps, a third does nothing. */
    @Test
    public void jumpAndDoubleJump() {
        play(FAST_DECISION, hold());
        tap("wing");
        assertEquals(State.Jumping, player.getState());
        assertTrue(player.getY() > 0);
        host.run(0.2f);
        tap("wing");
        assertEquals(State.DoubleJump, player.getState());
        host.run(0.2f);
        float vy = player.getVy();
        // A third tap in the air gives no lift: vertical speed keeps falling.
        tap("wing");
        assertTrue(player.getVy() < vy);
        assertTrue(until(4, () -> player.getState() == State.Idle));
        assertEquals(0f, player.getY(), 0f);
        // DPAD_UP is the jump key.
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(State.Jumping, player.getState());
    }

    /** J25: walking into a box pushes it tile by tile until a box at the edge stops it. */
    @Test
    public void pushBoxes() {
        play(FAST_DECISION, hold());
        // The Mummy at tile 9 is pushed; the Statue at 14 is what stops it.
        Cube box = put(9, 0, cube(Type.Mummy)), edge = put(14, 0, cube(Type.Statue));
        touch(MotionEvent.ACTION_DOWN, "dpadRight");
        // Walking into the box passes through WantPush and Pushing before it moves one tile to 10.
        // It is pushed on to 13, next to the statue, where the viking can push no further.
        assertTrue(until(1, () -> player.getState() == State.WantPush));
        assertTrue(until(1, () -> player.getState() == State.Pushing));
        assertTrue(until(1, () -> box.getX() == 10));
        assertTrue(until(3, () -> player.getState() == State.CannotPush));
        assertEquals(13f, box.getX(), 0f);
        assertEquals(14f, edge.getX(), 0f);
        touch(MotionEvent.ACTION_UP, "dpadRight");
        assertEquals(State.Idle, player.getState());
    }

    /**
     * J26-J28: pick up at the side and from below, drop; a cube landing on the load makes the
     * viking cower, and a jump drops the load under him and takes up the cube that lay on it.
     */
    @Test
    public void pickDropAndCower() {
        play(FAST_DECISION, hold());
        Cube statue = put(8, 0, cube(Type.Statue));
        // A short walk right brings the viking beside the statue at tile 8, so the pull pad picks
        // it up from the side.
        hold("dpadRight", 0.2f);
        tap("pull");
        assertSame(statue, player.getGrabbedObject());
        assertEquals(State.Grabbed, statue.getState());
        assertTrue(until(1, () -> player.getState() == State.Idle));
        tap("pull");
        // Dropping puts the statue on the ground under the viking, who then stands on it at height
        // 1.
        assertTrue(until(1, () -> !player.isCarrying() && player.getState() == State.Idle));
        assertEquals(0f, statue.getY(), 0f);
        assertEquals(statue.getTileX(), player.getTileX());
        assertEquals(1f, player.getY(), 0f);
        // DPAD_DOWN picks the statue up from below and brings the viking back to the ground.
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertSame(statue, player.getGrabbedObject());
        assertEquals(0f, player.getY(), 0f);
        assertTrue(until(1, () -> player.getState() == State.Idle));
        // A hippo dropped from height 6 onto his column lands on the carried statue (y 1) and
        // rests at y 2.
        Cube load = drop(player.getTileX(), 6, cube(Type.Hippo));
        assertTrue(until(3, () -> player.getState() == State.Cowering));
        assertEquals(1f, statue.getY(), 0f);
        assertEquals(2f, load.getY(), 0f);
        tap("wing");
        assertEquals(State.DropWhileCowering, player.getState());
        assertTrue(until(1, () -> statue.getState() == State.Idle));
        assertEquals(0f, statue.getY(), 0f);
        assertEquals(1f, player.getY(), 0f);
        assertSame(load, player.getGrabbedObject());
    }

    /** J29, J36: the pool spawns a cube high above, it falls and lands; the HUD counts down. */
    @Test
    public void spawnFallAndLand() {
        // The Hippo's 600 s lies far beyond the test, so only the Mummy arrives. Spawn times count
        // from the start of play: at 4.2 s the 0.5 s Mummy has not yet appeared.
        create(FAST_DECISION, new SpawnPool.List().spawn(0.5f, 3, 0, Type.Mummy).spawn(600, 0, 0, Type.Hippo));
        start();
        // The progress label shows the cubes still to come: 2 at start, 1 once the Mummy has
        // spawned.
        assertEquals(asList("2"), labelsOf(game.hudLayer, "progress"));
        host.run(4.2f);
        assertEquals(1, field.getObjectsCount());
        assertTrue(until(1, () -> field.getObjectsCount() == 2));
        // The new cube is the highest object in column 3 and is still falling above row 5.
        Cube c = (Cube) field.getObjectAt(3, field.findHighestY(3));
        assertEquals(State.Falling, c.getState());
        assertTrue(c.getY() > 5);
        assertTrue(until(5, () -> c.getState() == State.Idle));
        assertEquals(0f, c.getY(), 0f);
        host.run(0.5f);
        assertEquals(asList("1"), labelsOf(game.hudLayer, "progress"));
    }

    /**
     * J30, J31, J36: a pushed box completes a line of three (100), the box above falls into a
     * chain (700); the gold rises a quarter row per cube, the HUD ticks up and marks the first star,
     * which the rules tell of once.
     */
    @Test
    public void comboChainScoreAndGold() {
        create(FAST_DECISION, hold());
        // Lowering the first star to 100 lets the first combo reach it.
        level.star1Score = 100;
        start();
        // 4.6 s clears the 4 s countdown before cubes are placed.
        host.run(4.6f);
        List<Object> stars = new ArrayList<>();
        // A dynamic proxy implements Rules.Listener without writing each method; it records
        // argument 2 of every star-reached effect.
        rules.addListener((Rules.Listener) Proxy.newProxyInstance(Rules.class.getClassLoader(), new Class<?>[] { Rules.Listener.class },
                (proxy, m, a) -> {
                    if (m.getName().equals("onSpecialEffect") && Rules.SPECIAL_STAR_REACHED.equals(a[1])) stars.add(a[2]);
                    return null;
                }));
        // The mummies at 3, 4 and 6 leave a gap at 5, and the hippos at 1 and 2 are joined by a
        // third hippo on top of the mummy at 3. Walking left pushes the mummy at 6 into the gap
        // (100), and the top hippo then falls to complete a chain (700).
        put(3, 0, cube(Type.Mummy));
        put(4, 0, cube(Type.Mummy));
        put(6, 0, cube(Type.Mummy));
        put(1, 0, cube(Type.Hippo));
        put(2, 0, cube(Type.Hippo));
        Cube top = put(3, 1, cube(Type.Hippo));
        holdKey(KeyEvent.KEYCODE_DPAD_LEFT, 0.8f);
        assertTrue(until(5, () -> combos().size() == 2));
        assertEquals(asList("Combo: 3 cubes, time x0, chains x0 -> 100",
                "Combo: 3 cubes, time x0, chains x1 -> 700"), combos());
        assertTrue(until(2, () -> field.getObjectsCount() == 1));
        assertFalse(field.contains(top));
        // 100 + 700 = 800.
        assertEquals(800, rules.getScore());
        assertEquals(asList(1), stars);
        assertEquals(800, game.hudLayer.getRealScore());
        // The HUD's display score counts up to the real score instead of jumping.
        assertTrue(game.hudLayer.getDisplayScore() < 800);
        assertTrue(until(3, () -> game.hudLayer.getDisplayScore() == 800));
        assertNotNull(((Object[]) get(game.hudLayer, "noobstars"))[0]);
        // Six cleared cubes at a quarter row each raise the gold to 1.5 rows, which is 60 points
        // of layer height, or 40 per row.
        assertTrue(until(3, () -> rules.getGroundHeight() == 1.5f));
        assertEquals(1.5f, game.getGoldLevel(), 0f);
        assertEquals(60f, game.goldLayer.position.y, 0.01f);
    }

    /** J32, J35: rocks and a lone joker make no combo; a joker joins one; THOR clears the rocks. */
    @Test
    public void thorClearsRocksAndJokersJoin() {
        play(FAST_DECISION, hold());
        // Three rocks in a row at 9-11 must not combo.
        for (int x = 9; x <= 11; x++) put(x, 0, new Rock());
        put(0, 0, cube(Type.Scarab));
        put(1, 0, cube(Type.Scarab));
        // The joker dropped at 2 completes the scarabs at 0 and 1; the one at 13, next to a rock
        // at 12, has nothing to join.
        drop(2, 3, Joker.createOpenFeintBox());
        drop(13, 3, Joker.createOpenFeintBox());
        drop(12, 3, new Rock());
        assertTrue(until(3, () -> combos().size() == 1));
        host.run(2f);
        assertEquals(asList("Combo: 3 cubes, time x0, chains x0 -> 100"), combos());
        assertEquals(6, field.getObjectsCount());
        put(3, 0, new Runestone('T'));
        put(4, 0, new Runestone('H'));
        put(5, 0, new Runestone('O'));
        drop(6, 3, new Runestone('R'));
        assertTrue(until(3, () -> combos().size() == 2));
        // Spelling THOR adds 5000 to the earlier 100 and clears every rock, which leaves the joker
        // at 13.
        assertEquals(5100, rules.getScore());
        assertTrue(until(2, () -> field.getObjectsCount() == 2));
        assertTrue(field.getObjectAt(13, 0) instanceof Joker);
    }

    /**
     * J37, J46, J48, J41: the last cubes go, the viking poses, the level ends with its stars and
     * its score drawn over the end screen; the score is saved, the next level opened, and both
     * show on the level and campaign screens.
     */
    @Test
    public void levelEndSavesAndShows() {
        // Three mummies spawned side by side at columns 3-5 form the only combo, worth 100:
        // exactly star 1 but short of star 2 at 200.
        create(FAST_DECISION, new SpawnPool.List().spawn(0.2f, 3, 0, Type.Mummy)
                .spawn(0.2f, 4, 0, Type.Mummy).spawn(0.2f, 5, 0, Type.Mummy));
        level.star1Score = 100;
        level.star2Score = 200;
        level.star3Score = 300;
        start();
        assertTrue(until(30, () -> player.getState() == State.LevelOutroPose));
        assertEquals(Playfield.State.OutroPose, field.getState());
        assertTrue(until(2, () -> field.getState() == Playfield.State.Finished));
        assertEquals(Controls.State.GameOver, game.hudLayer.control.getState());
        assertEquals(1, rules.getStatistics().stars);
        SharedPreferences prefs = level.campaign.getPreferences();
        // Results are saved under the level's key with ".score" and ".stars", and the next level's
        // ".locked" flag is cleared.
        assertEquals(100, prefs.getInt("LevelEgyptFastDecision.score", 0));
        assertEquals(1, prefs.getInt("LevelEgyptFastDecision.stars", 0));
        assertFalse(prefs.getBoolean("LevelEgyptRollin.locked", true));
        assertTrue(labels(game.hudLayer).contains("100"));
        List<CCNode> hud = game.hudLayer.children();
        // The score label comes later in the HUD's child list than the end overlay, so it is drawn
        // on top of it.
        assertTrue(hud.indexOf((CCNode) get(game.hudLayer, "score")) > hud.indexOf((CCNode) get(game.hudLayer, "clEnd")));
        press(game.hudLayer, "gotoLevelSelection");
        LevelScene levels = (LevelScene) host.scene();
        assertEquals(1, get(levels, "curSiteSelected"));
        assertTrue(labels(levels).contains("100"));
        host.key(KeyEvent.KEYCODE_BACK);
        host.run(1.5f);
        // BACK from the level screen returns to the campaign screen, whose total shows the one
        // earned star.
        assertTrue(labels(host.scene()).contains("1/90"));
    }

    /**
     * J38, J39, J41: BACK pauses (play stands still, touches are swallowed); Play resumes, Retry
     * starts the level again, Menu goes back to the level selection.
     */
    @Test
    public void pauseResumeRetryAndMenu() {
        play(FAST_DECISION, hold());
        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(Globals.isIngamePause);
        CCNode overlay = (CCNode) get(game.hudLayer, "clPause");
        assertSame(game.hudLayer, overlay.parent());
        float t = rules.getTimeElapsed(), x = player.getX();
        // While paused, holding a pad for 0.5 s neither advances the rules' clock nor moves the
        // viking.
        hold("dpadRight", 0.5f);
        assertEquals(t, rules.getTimeElapsed(), 0f);
        assertEquals(x, player.getX(), 0f);
        press(game.hudLayer, "resumeIngame");
        assertFalse(Globals.isIngamePause);
        assertNull(overlay.parent());
        assertTrue(rules.getTimeElapsed() > t);
        GameScene old = game;
        host.run(1.1f);
        host.key(KeyEvent.KEYCODE_BACK);
        press(game.hudLayer, "restartLevel");
        // Reads game, field and rules again from the new scene; without this the checks would see
        // the old one.
        attach();
        assertTrue(game != old);
        assertEquals(Playfield.State.Countdown, field.getState());
        assertEquals(0, rules.getScore());
        host.run(1.1f);
        host.key(KeyEvent.KEYCODE_BACK);
        press(game.hudLayer, "openLevelSelection");
        assertTrue(host.scene() instanceof LevelScene);
    }

    /** J40, J60: Next starts the following level; after the last level it shows the outro. */
    @Test
    public void nextLevelAndOutro() {
        // An empty spawn list lets the level finish without any cube.
        create(FAST_DECISION, new SpawnPool.List());
        start();
        assertTrue(until(20, () -> field.getState() == Playfield.State.Finished));
        press(game.hudLayer, "gotoNextLevel");
        assertEquals(FAST_DECISION + 1, Globals.levelConfig.index);
        assertTrue(host.scene() instanceof GameScene);
        // LAST is the final level, so Next after it goes to the outro instead of another game.
        create(LAST, new SpawnPool.List());
        start();
        assertTrue(until(20, () -> field.getState() == Playfield.State.Finished));
        press(game.hudLayer, "gotoNextLevel");
        assertTrue(host.scene() instanceof OutroScene);
    }

    /**
     * Looks up a named HUD member through get and returns the texts of its labels.
     */
    private static List<String> labelsOf(Object o, String name) {
        return labels((CCNode) get(o, name));
    }
}
