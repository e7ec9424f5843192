/*
 * Runs the endless mode: cubes keep spawning faster until the board fills, and then the game ends.
 * The game starts with 50 free slots, and every live cube on the playfield takes one. When no
 * slots are left, a short countdown starts; after it, the remaining cubes wobble and are later
 * destroyed. Combos and two interval timers move two levels that set the spawn interval of the
 * infinite pool. The same interval also picks one of three background music maps. startBgm must
 * run before any combo or interval step, because updateSpawnRate reads the music fields it fills.
 */
package com.hg.viking.game.viking.endless;

import android.util.Log;

import com.hg.viking.AudioBundle;
import com.hg.viking.Globals;
import com.hg.viking.R;
import com.hg.viking.game.Combo;
import com.hg.viking.game.GameObject;
import com.hg.viking.game.LevelConfiguration;
import com.hg.viking.game.Playfield;
import com.hg.viking.game.Rules;
import com.hg.viking.game.SpawnPool;
import com.hg.viking.game.cubes.Joker;
import com.hg.viking.game.cubes.Runewords;
import com.hg.viking.game.viking.DefaultRules;
import com.hg.viking.highscores.HighscoreHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EndlessRules extends DefaultRules {
    
    /**
     * Spawn intervals in seconds: 4.0 is the slowest, 1.0 is the fastest allowed, and 2.5 is the
     * floor the linear level alone can reach.
     */
    public static final float SPAWNRATE_MIN = 4.0f;
    public static final float SPAWNRATE_MAX = 1.0f;
    public static final float SPAWNRATE_LINEAR_MAX = 2.5f;
    
    /**
     * Seconds removed from the interval per level point; the linear level moves at a quarter of
     * this rate, 0.0005 per point.
     */
    public static final float SPAWNRATE_LEVEL_INC = 0.002f;
    public static final float SPAWNRATE_LINEAR_LEVEL_INC = SPAWNRATE_LEVEL_INC / 4.0f;
    
    /**
     * Default length of both interval timers; onCombo shortens it as the score grows.
     */
    public static final float SPAWNRATE_INC_TIME = 30.0f;
    
    public static final int SPAWNRATE_LVL_INITIAL = 0;
    /**
     * Negative steps slow spawning down and positive steps speed it up; SPAWNRATE_LVL_MIN caps how
     * far combos can slow it.
     */
    public static final int SPAWNRATE_LVL_PER_RUNEWORD = -150;
    public static final int SPAWNRATE_LVL_PER_COMBOCUBE = -3;
    public static final int SPAWNRATE_LVL_PER_COMBO = 1;
    public static final int SPAWNRATE_LVL_PER_CHAIN = -100;
    public static final int SPAWNRATE_LVL_PER_INTERVAL = 50;
    public static final int SPAWNRATE_LVL_MIN = -50;
    
    /**
     * Number of free slots; a board with this many live cubes counts as full.
     */
    public static final int MAX_OBJECTS = 50;
    
    /**
     * Seconds of full board before the ending starts, then seconds of wobbling before the leftover
     * cubes are destroyed.
     */
    public static final float TIME_BEFORE_ENDING = 5.0f;
    public static final float TIME_ENDING_DESTRUCTION = 10.0f;
    
    private AudioBundle.PlayList bgm;
    private Playfield.Task endGameTask;

    /**
     * Starts full because no cubes exist yet; the object listener and onCombo recount it.
     */
    private int cubesRemaining = MAX_OBJECTS;
    
    /**
     * Interval that the level timers reload with when they run out; onCombo picks it from the
     * score.
     */
    private float nextSpawnRateIncTime = SPAWNRATE_INC_TIME;
    private float spawnRateLevelIncTime = SPAWNRATE_INC_TIME;
    private float spawnRateLinearLevelIncTime = SPAWNRATE_INC_TIME;
    private int spawnRateLevel = SPAWNRATE_LVL_INITIAL;
    private int spawnRateLinearLevel = 0;
    private Map<Integer, int[]> soundmappings[] = null;
    
    private SpawnPool.Infinite infinitepool;
    
    /**
     * The pool is kept so that updateSpawnRate can push each new interval into it.
     */
    public EndlessRules(LevelConfiguration config, SpawnPool.Infinite pool) {
        super(config);
        this.infinitepool = pool;
    }
    
    @Override
    protected void init() {
        super.init();
        // Fills the friend score map that onCombo checks for scores the player passes.
        HighscoreHandler.requestFriendScore(getConfig(), getFriendScores());
        // Recounts free slots whenever the playfield gains or loses an object, so a full board is
        // noticed at once.
        getPlayfield().addObjectListener(new Playfield.ObjectListener() {
            @Override
            public void onObjectAdded(GameObject obj) {
                updateCubesRemaining();
            }

            @Override
            public void onObjectRemoved(GameObject obj) {
                updateCubesRemaining();
            }

            @Override
            public void reorderObject(GameObject obj) { }
        });
    }
    
    @Override
    public void startBgm() {
        // setup the playlists used in this mode
        soundmappings = new HashMap[] { new HashMap<Integer, int[]>(), 
                                        new HashMap<Integer, int[]>(),
                                        new HashMap<Integer, int[]>()};
        
        soundmappings[0].put(-1, new int[] { R.raw.valhalla_endlessloop_part1a });
        soundmappings[0].put(R.raw.valhalla_endlessloop_part1a, new int[] { R.raw.valhalla_endlessloop_part1a, R.raw.valhalla_endlessloop_part1a, R.raw.valhalla_endlessloop_part1b, R.raw.valhalla_endlessloop_part1e });
        soundmappings[0].put(R.raw.valhalla_endlessloop_part1b, new int[] { R.raw.valhalla_endlessloop_part1b, R.raw.valhalla_endlessloop_part1b, R.raw.valhalla_endlessloop_part1c, R.raw.valhalla_endlessloop_part1d });
        soundmappings[0].put(R.raw.valhalla_endlessloop_part1c, new int[] { R.raw.valhalla_endlessloop_part1c, R.raw.valhalla_endlessloop_part1c, R.raw.valhalla_endlessloop_part1f, R.raw.valhalla_endlessloop_part1a });
        soundmappings[0].put(R.raw.valhalla_endlessloop_part1d, new int[] { R.raw.valhalla_endlessloop_part1d, R.raw.valhalla_endlessloop_part1d, R.raw.valhalla_endlessloop_part1e, R.raw.valhalla_endlessloop_part1f });
        soundmappings[0].put(R.raw.valhalla_endlessloop_part1e, new int[] { R.raw.valhalla_endlessloop_part1e, R.raw.valhalla_endlessloop_part1e, R.raw.valhalla_endlessloop_part1a, R.raw.valhalla_endlessloop_part1d });
        soundmappings[0].put(R.raw.valhalla_endlessloop_part1f, new int[] { R.raw.valhalla_endlessloop_part1f, R.raw.valhalla_endlessloop_part1f, R.raw.valhalla_endlessloop_part1b, R.raw.valhalla_endlessloop_part1c });
        
        soundmappings[1].put(-1, new int[] { R.raw.valhalla_endlessloop_part2a });
        soundmappings[1].put(R.raw.valhalla_endlessloop_part2a, new int[] { R.raw.valhalla_endlessloop_part2a, R.raw.valhalla_endlessloop_part2a, R.raw.valhalla_endlessloop_part2b, R.raw.valhalla_endlessloop_part2c });
        soundmappings[1].put(R.raw.valhalla_endlessloop_part2b, new int[] { R.raw.valhalla_endlessloop_part2b, R.raw.valhalla_endlessloop_part2b, R.raw.valhalla_endlessloop_part2d, R.raw.valhalla_endlessloop_part2f });
        soundmappings[1].put(R.raw.valhalla_endlessloop_part2c, new int[] { R.raw.valhalla_endlessloop_part2c, R.raw.valhalla_endlessloop_part2c, R.raw.valhalla_endlessloop_part2e, R.raw.valhalla_endlessloop_part2b });
        soundmappings[1].put(R.raw.valhalla_endlessloop_part2d, new int[] { R.raw.valhalla_endlessloop_part2d, R.raw.valhalla_endlessloop_part2d, R.raw.valhalla_endlessloop_part2a, R.raw.valhalla_endlessloop_part2e });
        soundmappings[1].put(R.raw.valhalla_endlessloop_part2e, new int[] { R.raw.valhalla_endlessloop_part2e, R.raw.valhalla_endlessloop_part2e, R.raw.valhalla_endlessloop_part2b, R.raw.valhalla_endlessloop_part2f });
        soundmappings[1].put(R.raw.valhalla_endlessloop_part2f, new int[] { R.raw.valhalla_endlessloop_part2f, R.raw.valhalla_endlessloop_part2f, R.raw.valhalla_endlessloop_part2a, R.raw.valhalla_endlessloop_part2d });
        
        soundmappings[2].put(-1, new int[] { R.raw.valhalla_endlessloop_part3a });
        soundmappings[2].put(R.raw.valhalla_endlessloop_part3a, new int[] { R.raw.valhalla_endlessloop_part3a, R.raw.valhalla_endlessloop_part3a, R.raw.valhalla_endlessloop_part3b, R.raw.valhalla_endlessloop_part3e });
        soundmappings[2].put(R.raw.valhalla_endlessloop_part3b, new int[] { R.raw.valhalla_endlessloop_part3b, R.raw.valhalla_endlessloop_part3b, R.raw.valhalla_endlessloop_part3c, R.raw.valhalla_endlessloop_part3d });
        soundmappings[2].put(R.raw.valhalla_endlessloop_part3c, new int[] { R.raw.valhalla_endlessloop_part3c, R.raw.valhalla_endlessloop_part3c, R.raw.valhalla_endlessloop_part3e, R.raw.valhalla_endlessloop_part3f });
        soundmappings[2].put(R.raw.valhalla_endlessloop_part3d, new int[] { R.raw.valhalla_endlessloop_part3d, R.raw.valhalla_endlessloop_part3d, R.raw.valhalla_endlessloop_part3a, R.raw.valhalla_endlessloop_part3b });
        soundmappings[2].put(R.raw.valhalla_endlessloop_part3e, new int[] { R.raw.valhalla_endlessloop_part3e, R.raw.valhalla_endlessloop_part3e, R.raw.valhalla_endlessloop_part3d, R.raw.valhalla_endlessloop_part3f });
        soundmappings[2].put(R.raw.valhalla_endlessloop_part3f, new int[] { R.raw.valhalla_endlessloop_part3f, R.raw.valhalla_endlessloop_part3f, R.raw.valhalla_endlessloop_part3d, R.raw.valhalla_endlessloop_part3e });
        
        // Playback starts with the intro and the slowest map; updateSpawnRate swaps the map as
        // spawning speeds up.
        bgm = new AudioBundle.PlayList("", R.raw.valhalla_endlessloop_intro, soundmappings[0]);
        Globals.audiobundle.playLoop(bgm, 1.0f, true);
    }
    
    @Override
    protected void onCombo(Combo combo) {
        super.onCombo(combo);
        
        updateCubesRemaining();
        for (Map.Entry<String, Integer> entry : getFriendScores().entrySet()) {
            // Matches each friend whose score lies in the last combo.score points up to the
            // current score. For example, with a score of 12,000 after a 500 point combo, a friend
            // at 11,800 matches and a friend at 11,500 does not.
            if (entry.getValue() > getScore() - combo.score && entry.getValue() <= getScore()) {
                // Each friend passed spawns one bonus box at a random column and tells the
                // listeners which entry was passed.
                Joker box = Joker.createOpenFeintBox();
                int x = Globals.rand.nextInt(getPlayfield().getWidth());
                int y = getPreferredSpawnY(x, 7);
                spawnObjectAt(box, x, y);
                for (Rules.Listener l : listeners()) {
                    l.onSpecialEffect(null, EndlessMode.SPECIAL_SCORE_BEATEN, entry);
                }
            }
        }
        
        // the new interval is used once the current level timer runs out (see update(float))
        if (getScore() >= 250000) {
            nextSpawnRateIncTime = SPAWNRATE_INC_TIME / 3.0f;
        } else if (getScore() >= 100000) {
            nextSpawnRateIncTime = 12.5f;
        } else if (getScore() >= 50000) {
            nextSpawnRateIncTime = SPAWNRATE_INC_TIME / 2.0f;
        } else if (getScore() >= 25000) {
            nextSpawnRateIncTime = SPAWNRATE_INC_TIME / 1.5f;
        } else if (getScore() >= 10000) {
            nextSpawnRateIncTime = 25.0f;
        } else {
            nextSpawnRateIncTime = SPAWNRATE_INC_TIME;
        }
        
        if (combo.specials != null) {
            for (Object special : combo.specials) {
                // Each rune word in the combo slows spawning by 150 level points.
                if (special instanceof Runewords.RuneWord) {
                    spawnRateLevel += SPAWNRATE_LVL_PER_RUNEWORD;
                }
            }
        }
        
        // A chain restarts the level timer with the current interval and subtracts 100 points. A
        // plain combo adds 1 and subtracts 3 per cube, so 4 cubes give 1 - 12 = -11.
        if (combo.chainLevel > 0) {
            spawnRateLevelIncTime = nextSpawnRateIncTime; 
            spawnRateLevel += SPAWNRATE_LVL_PER_CHAIN;
        } else {
            spawnRateLevel += SPAWNRATE_LVL_PER_COMBO;
            spawnRateLevel += SPAWNRATE_LVL_PER_COMBOCUBE * combo.count;
        }
        
        // The floor keeps the level from going below -50, however many slowing combos come in a
        // row.
        if (spawnRateLevel < SPAWNRATE_LVL_MIN) {
            spawnRateLevel = SPAWNRATE_LVL_MIN;
        }
        
        updateSpawnRate();
    }
    
    @Override
    public int getCubesRemaining() {
        // The count can go below zero when more than 50 live cubes exist, so callers see zero
        // instead.
        return cubesRemaining >= 0 ? cubesRemaining : 0;
    }
    
    private void updateCubesRemaining() {
        int oldCubes = cubesRemaining;
        switch (getPlayfield().getState()) {
            // During the outro and after the game is over, the board is reported as full.
            case OutroPose:
            case Finished:
                cubesRemaining = 0;
                break;
            
            default:
                cubesRemaining = MAX_OBJECTS;
                for (GameObject obj : getPlayfield().getObjects()) {
                    if (obj == getPlayfield().getPlayer()) {
                        continue;
                    }
                    
                    // Cubes that are dying or being solved in a combo are about to leave, so they
                    // don't take a slot.
                    switch (obj.getState()) {
                        case Dead:
                        case PreDestroying:
                        case Destroyed:
                        case PreComboSolving:
                        case ComboSolving:
                            break;
                            
                        default:
                            --cubesRemaining;
                            break;
                    }
                }
                break;
        }
        
        switch (getPlayfield().getState()) {
            case Running:
                // Running out of slots starts the 5 second countdown that update runs in
                // EndlessEnding.
                if (cubesRemaining <= 0) {
                    getPlayfield().setState(Playfield.State.EndlessEnding);
                    timeout = TIME_BEFORE_ENDING;
                }
                break;
                
            case EndlessEnding:
                // Clearing a slot during the countdown returns play to Running and cancels the
                // destruction task if one has been set.
                if (cubesRemaining > 0) {
                    getPlayfield().setState(Playfield.State.Running);
                    if (endGameTask != null) {
                        endGameTask.cancel();
                    }
                }
                break;
                
            case Ending:
                // has ended by now
                cubesRemaining = 0;
                break;
        }
        
        // Listeners hear about the count only when it changed, not on every recount.
        if (cubesRemaining != oldCubes) {
            for (Rules.Listener l : listeners()) {
                l.onProgressUpdate(cubesRemaining);
            }
        }
    }
    
    private void updateSpawnRate() {
        float spawnRate = SPAWNRATE_MIN;
        
        // Applies the linear level first, floored at 2.5 s. For example, linear level 1000 gives
        // 4.0 - 0.5 = 3.5 s.
        spawnRate -= spawnRateLinearLevel * SPAWNRATE_LINEAR_LEVEL_INC;
        spawnRate = Math.max(SPAWNRATE_LINEAR_MAX, spawnRate);
        
        // The main level then acts on that result, floored at 1.0 s: level 500 takes 3.5 s down to
        // 2.5 s. A negative level adds time, so level -50 with linear level 0 gives 4.1 s.
        spawnRate -= spawnRateLevel * SPAWNRATE_LEVEL_INC;
        spawnRate = Math.max(SPAWNRATE_MAX, spawnRate);
        
        Log.i("EndlessMode", "SpawnRate level=" + spawnRateLevel + ", linear level=" + spawnRateLinearLevel + " -> " + spawnRate + "s, next inc in " + nextSpawnRateIncTime + "s");
        
        infinitepool.setSpawnRate(spawnRate);
        
        // update music based on spawn rate...
        float ratio = (spawnRate - SPAWNRATE_MAX) / (SPAWNRATE_MIN - SPAWNRATE_MAX);
        int listcount = soundmappings.length;
        int current = (int) ((listcount + 1) * ratio);
        current = Math.min(Math.max(listcount - current, 0), listcount - 1);
        bgm.setSoundMap(soundmappings[current]);
    }

    @Override
    public void enterState(Playfield.State state) {
        // No state is handled here; every state goes straight to the parent.
        switch (state) {
        }
        super.enterState(state);
    }
    
    @Override
    public void update(float dt) {
        switch (getPlayfield().getState()) {
            case Running:
                super.update(dt);
                // highest levels that keep the spawn rate within its limits
                int SPAWNRATE_MAX_LEVEL = (int) ((Math.max(SPAWNRATE_LINEAR_MAX, SPAWNRATE_MIN - spawnRateLinearLevel * SPAWNRATE_LINEAR_LEVEL_INC) - SPAWNRATE_MAX) / SPAWNRATE_LEVEL_INC);
                int SPAWNRATE_LINEAR_MAX_LEVEL = 2999;
                // Each timer that runs out reloads with the current interval, adds 50 to its level
                // and caps the result; the two levels stay apart because a chain combo restarts
                // only the main timer.
                if ((spawnRateLevelIncTime -= dt) <= 0f) {
                    spawnRateLevelIncTime = nextSpawnRateIncTime;
                    spawnRateLevel += SPAWNRATE_LVL_PER_INTERVAL;
                    spawnRateLevel = Math.min(spawnRateLevel, SPAWNRATE_MAX_LEVEL);
                    updateSpawnRate();
                }
                if ((spawnRateLinearLevelIncTime -= dt) <= 0f) {
                    spawnRateLinearLevelIncTime = nextSpawnRateIncTime;
                    spawnRateLinearLevel += SPAWNRATE_LVL_PER_INTERVAL;
                    spawnRateLinearLevel = Math.min(spawnRateLinearLevel, SPAWNRATE_LINEAR_MAX_LEVEL);
                    updateSpawnRate();
                }
                break;
                
            case EndlessEnding:
                // Only the timers advance during the countdown; play is frozen and no spawn levels
                // change.
                updateTimers(dt);
                // When the 5 seconds pass, the game moves to Ending. Every cube except the player
                // starts to wobble and is kept for the destruction task.
                if ((timeout -= dt) <= 0) {
                    getPlayfield().setState(Playfield.State.Ending);
                    List<GameObject> destructables = new ArrayList<GameObject>();
                    for (GameObject obj : getPlayfield().getObjects()) {
                        if (obj == getPlayfield().getPlayer()) {
                            continue;
                        }
                        obj.getSprite().onStateChanged(GameObject.State.Wobble);
                        destructables.add(obj);
                    }
                    if (!destructables.isEmpty()) {
                    // The task is stored so that updateCubesRemaining can cancel it; with no cubes
                    // on the board no task is started.
                    getPlayfield().runTask(endGameTask = new Playfield.Task() {
                        // This countdown is the task's own and is separate from the rules' timeout
                        // field.
                        float timeout = TIME_ENDING_DESTRUCTION;
                        
                        @Override
                        public void update(float dt) {
                            // After 10 seconds the outro starts. Cubes already dying or being
                            // solved are left alone, and every other cube is destroyed and
                            // reported to the achievement watcher.
                            if ((timeout -= dt) <= 0) {
                                getPlayfield().setState(Playfield.State.OutroPose);
                                for (GameObject obj : destructables) {
                                    switch (obj.getState()) {
                                        case Dead:
                                        case PreDestroying:
                                        case Destroyed:
                                        case PreComboSolving:
                                        case ComboSolving:
                                            break;
                                            
                                        default:
                                            obj.setState(GameObject.State.Destroyed);
                                            getAchievementWatcher().onObjectDestroyedOnLevelEnd(obj);
                                            break;
                                    }
                                }
                            }
                        }
                        
                        @Override
                        public boolean isDone() {
                            return timeout <= 0;
                        }
                        
                        @Override
                        public void cancel() {
                            // Cancelling takes the wobble back off every kept cube's sprite before
                            // the base cancel runs.
                            for (GameObject o : destructables) {
                                o.getSprite().onLeaveState(GameObject.State.Wobble, GameObject.State.None);
                            }
                            super.cancel();
                        }
                    });
                    }
                }
                break;
                
            case EndingSoon:
            // In EndingSoon and Ending only the timers advance; the parent's update is not called.
            case Ending:
                updateTimers(dt);
                break;
            
            default:
                super.update(dt);
        }
    }
}
