/*
 * Drives one level of the Egypt campaign for tests, all within one started game. create builds the
 * level configuration, and on its first call also starts the game host and resets statics. start
 * hands the level to the game and attach picks up the running scene's playfield, player and rules.
 * The remaining helpers place or drop objects, press HUD pads and keys through the host, and wait
 * frame by frame for a condition. Fields fill in that order (host and level in create, the rest in
 * attach), so start must follow create, and the object and pad helpers need a started level. A
 * small reflection helper reads and writes private fields up the class chain.
 */
package com.hg.viking;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCMenuItem;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCProtocols;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.viking.game.Campaign;
import com.hg.viking.game.Campaigns;
import com.hg.viking.game.GameObject;
import com.hg.viking.game.LevelConfiguration;
import com.hg.viking.game.Player;
import com.hg.viking.game.Playfield;
import com.hg.viking.game.Rules;
import com.hg.viking.game.SpawnPool;
import com.hg.viking.game.cubes.Cube;
import com.hg.viking.scenes.GameScene;

import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A level of the Egypt campaign running in the game, started the way LevelScene starts one,
 * and played through the GL view and keys. The tests' own arrangements (cubes laid on the field,
 * a spawn list) go through the playfield's and rules' public calls.
 */
abstract class PlayStage {

    /**
     * FAST_DECISION is the Egypt level index that the rules tests create and play.
     */
    static final int FAST_DECISION = 2, LAST = 29;

    /**
     * Stays null until the first create and is then kept for every later create on this instance.
     */
    GameHost host;
    LevelConfiguration level;
    GameScene game;
    Playfield field;
    Player player;
    Rules rules;

    /** A spawn list that spawns nothing for ten minutes, so the level keeps running. */
    static SpawnPool.List hold() {
        return new SpawnPool.List().spawn(600, 0, 0, Cube.Type.Mummy);
    }

    /**
     * Creates level index of Egypt; the spawn pool is replaced when one is given. The first call
     * starts the game, with the statics that outlive a test (campaign preferences, the time of
     * the last touch) set as a new process has them.
     */
    LevelConfiguration create(int index, SpawnPool pool) {
        // Only the first call starts the game, so a test that calls create several times (as
        // starsAndSavedScores does) reuses one host.
        if (host == null) {
            host = GameHost.start();
            // The preferences field is cleared by reflection on every campaign, not only on Egypt.
            for (Campaign c : Campaigns.getCampaigns()) set(c, "preferences", null);
            set(CCTouchDispatcher.sharedDispatcher(), "lastTouchTime", SystemClock.uptimeMillis());
        }
        // Every call builds a fresh configuration and replaces the previous level in the field.
        level = Campaigns.getCampaign(Campaigns.EGYPT).createLevel(index);
        // A null pool leaves the level's own spawn pool in place.
        if (pool != null) level.rules.setSpawnPool(pool);
        return level;
    }

    /** Starts the created level as LevelScene.loadLevel does and takes the running GameScene. */
    void start() {
        // Clearing the log first means combos() only sees lines written by this level.
        ShadowLog.clear();
        Globals.startLevel(level);
        // attach casts the current scene to GameScene, so the scene switch must already have taken
        // effect during these two frames.
        host.frames(2);
        attach();
    }

    /**
     * Reads every reference anew from the current scene, so calling it again after a scene change
     * picks up the new objects.
     */
    void attach() {
        game = (GameScene) host.scene();
        field = game.playfield;
        player = game.player;
        rules = field.getRules();
    }

    /** Creates and starts a level, then lets the countdown run out. */
    void play(int index, SpawnPool pool) {
        create(index, pool);
        start();
        host.run(4.6f);
    }

    <T extends GameObject> T put(int x, int y, T o) {
        // Places the object straight at the tile, with no fall, unlike drop.
        field.add(x, y, o);
        return o;
    }

    static Cube cube(Cube.Type t) {
        return new Cube(t);
    }

    /** Spawns an object falling into column x from row y as the spawn pools do. */
    <T extends GameObject> T drop(int x, int y, T o) {
        // spawnObjectAt takes the object first and the column and row after it, the reverse of
        // this helper's order.
        rules.spawnObjectAt(o, x, y);
        return o;
    }

    // ---- the player's hands ----

    /** The centre of one of the HUD's pads (dpadLeft, dpadRight, pull, wing) in GL points. */
    CGGeometry.CGPoint pad(String name) {
        // The pad is a field of the HUD control read by reflection; a name that no class in its
        // chain declares throws IllegalArgumentException from field.
        CCNode n = (CCNode) get(game.hudLayer.control, name);
        CGGeometry.CGSize s = n.contentSize();
        // Half the content size is the centre in the node's own space, which is then converted to
        // world space.
        return n.convertToWorldSpace(CGGeometry.CGPointMake(s.width / 2, s.height / 2));
    }

    void tap(String pad) {
        host.tapAt(pad(pad));
    }

    /** One touch event on a pad, then two frames. */
    void touch(int action, String pad) {
        host.touch(action, pad(pad));
        host.frames(2);
    }

    void hold(String pad, float seconds) {
        // Each touch adds two frames, so the pad stays down for the given seconds plus those
        // frames.
        touch(MotionEvent.ACTION_DOWN, pad);
        host.run(seconds);
        touch(MotionEvent.ACTION_UP, pad);
    }

    void holdKey(int code, float seconds) {
        // Key events go to the main activity; the final frame lets the game handle the release
        // before the caller checks anything.
        host.main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        host.run(seconds);
        host.main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        host.frames(1);
    }

    /** Waits (at most the given game time) until the condition holds. */
    boolean until(float seconds, BooleanSupplier c) {
        // The loop steps in the director's animation interval, so the limit counts game time, not
        // wall time. For example, an interval of 1/60 s with a limit of 3 s runs at most 180
        // frames.
        float frame = CCDirector.sharedDirector().animationInterval();
        for (float t = 0; t < seconds && !c.getAsBoolean(); t += frame) host.frames(1);
        // The condition is checked once more after the loop, so a condition that first holds after
        // the last frame still returns true.
        return c.getAsBoolean();
    }

    /** Taps the menu item under root that calls the given method, after the items' start delay. */
    void press(CCNode root, String selector) {
        // The wait before the lookup covers the items' start delay, and the second after the tap
        // lets the resulting transition run.
        host.run(0.6f);
        CCMenuItem item = item(root, selector);
        if (item == null) throw new AssertionError("no item " + selector);
        host.tap(item);
        host.run(1f);
    }

    static CCMenuItem item(CCNode n, String selector) {
        // Searches depth first in child order and returns the first match; the selector_ field is
        // only read on menu items.
        if (n instanceof CCMenuItem && selector.equals(get(n, "selector_"))) return (CCMenuItem) n;
        for (CCNode c : n.children()) {
            CCMenuItem found = item(c, selector);
            if (found != null) return found;
        }
        return null;
    }

    /** The strings of every label under a node. */
    static List<String> labels(CCNode n) {
        List<String> out = new ArrayList<>();
        // Only label nodes are read, and a null string is skipped; the node's own string comes
        // before those of its children.
        Object s = n instanceof CCProtocols.CCLabelProtocol ? get(n, "string_") : null;
        if (s != null) out.add((String) s);
        for (CCNode c : n.children()) out.addAll(labels(c));
        return out;
    }

    /** Lines the rules logged for combos, e.g. "Combo: 3 cubes, time x0, chains x0 -> 100". */
    static List<String> combos() {
        List<String> out = new ArrayList<>();
        // Reads every log entry since the last ShadowLog.clear, which start performs.
        for (ShadowLog.LogItem i : ShadowLog.getLogs())
            if (i.msg != null && i.msg.startsWith("Combo:")) out.add(i.msg);
        return out;
    }

    static boolean hasChild(CCNode n, Class<?> type) {
        // Only direct children are checked, not deeper descendants.
        for (CCNode c : n.children()) if (type.isInstance(c)) return true;
        return false;
    }

    static Object get(Object o, String name) {
        try {
            return field(o, name).get(o);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static void set(Object o, String name, Object value) {
        try {
            field(o, name).set(o, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Object o, String name) {
        // Walks from the runtime class up to Object, so a field declared in a subclass hides a
        // superclass field with the same name.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new IllegalArgumentException(name);
    }
}
