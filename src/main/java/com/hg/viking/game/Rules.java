/*
 * Runs a level's per-frame rules as a state machine over the playfield, moving through countdown,
 * running, ending soon, ending, outro pose and a finished, won or lost state, while owning score,
 * buffs, ground height, height limits, spawning and combo scoring. Every change is pushed out to
 * registered Listeners, to game objects and to the AchievementWatcher. setPlayfield must come
 * before init(), which hands the playfield to the spawn pool. A watcher must be set before
 * update() or any end state, because both call it without a null check. initCombo fills in a
 * combo's chain level, time bonus, score and ground change, and solveCombo then applies them.
 */
package com.hg.viking.game;

import android.util.Log;

import com.hg.viking.Globals;
import com.hg.viking.game.cubes.Cube;
import com.hg.viking.highscores.HighscoreHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class Rules {

	/**
	 * Callbacks are invoked synchronously, in registration order, from inside the rules methods
	 * that change the matching state.
	 */
	public static interface Listener {
	
		public void onBuffsChanged( Iterable<Buff> buffs );
	
		public void onScoreChanged( int newScore );

		public void onScoreAdded( int score );

		public void onGroundHeightChanged( float ground, float groundTarget );
		
		public void onProgressUpdate( int cubesLeft );
		
		public void onSpecialEffect( Combo combo, Object effect, Object data );
		
		public void onCubeSpawned( GameObject cube );
		
		public void onGameFinished( Playfield.State state, Statistics statistics );
		
		public void onCombo( Combo combo );
	}
	
	/**
	 * Sent as the effect to onSpecialEffect, with the star number 1 to 3 as an Integer in the data
	 * argument.
	 */
	public static final String SPECIAL_STAR_REACHED = "Special.StarReached";
	
	public static final float DIFFICULTY_EASY = 0f;
	public static final float DIFFICULTY_MEDIUM = 0.5f;
	public static final float DIFFICULTY_HARD = 1f;
	
	public static final float GROUND_INITIAL_HEIGHT = 0;
	/**
	 * A combo raises the ground target by its cube count times this, so a 4-cube combo adds 1.0.
	 */
	public static final float GROUND_CHANGE_PER_CUBE = 0.25f;

	/**
	 * Seconds an object may report through onObjectWarningTimer before the level is lost, checked
	 * only while a height limit is active.
	 */
	public static final float WARNING_TIME = 10f;
	
	/**
	 * The ground moves toward its target by dt times this, so closing a gap of 0.75 takes 0.75
	 * seconds.
	 */
	public static final float GROUND_GROW_PER_SEC = 1f;
	
	public static final String BUFF_TYPE_SCORE_MULTIPLIER = "ScoreMultiplier";
	
	
	
	/**
	 * Interval between row pops in the ending phase; it is halved when no combo is possible.
	 */
	public static final float TIME_BETWEEN_POPPING_CUBES = 2f;
	public static final float TIME_BETWEEN_POPPING_CUBES_FAST = 0.5f;
	
	private ArrayList<Listener> listeners = new ArrayList<Listener>();
	
	private AchievementWatcher achievementWatcher;

	private ArrayList<Buff> buffs = new ArrayList<Buff>();

	private ArrayList<ComboEvaluator> comboEvaluators = new ArrayList<ComboEvaluator>();

	private Playfield playfield;
	
	private Statistics statistics;

	private LevelConfiguration config;

	
	private SpawnPool spawnPool;
	/**
	 * While this list is not empty, Running does not move to EndingSoon, even after the spawn pool
	 * is done.
	 */
	private List<GameObject> recentlySpawnedObjects;
	

	
	
	/**
	 * A plain combo within this many seconds of the previous combo raises timeComboLevel.
	 */
	public static final float TIME_COMBO_MAX_DELAY = 3.5f;
	private Map<String, Integer> friendscores = null;

	/**
	 * One countdown shared by Countdown, EndingSoon, Ending and OutroPose, and its meaning depends
	 * on the current state.
	 */
	protected float timeout;	
	protected int score;
	protected float scoreMultiplier = 1;
	protected float ground;

	protected float groundTarget;
	/**
	 * These defaults have no effect until setHeightLimit turns hasHeightLimit on.
	 */
	protected float heightLimitGround = 6, heightLimitCubes = 8;
	protected int cubes;
	protected float time;
	protected float timeElapsed;
	
	protected float specialComboTimeout = 0;
	/**
	 * Starting at the maximum delay means the first combo never counts as a quick follow-up.
	 */
	protected float lastComboTime = TIME_COMBO_MAX_DELAY;
	protected int timeComboLevel = 0;
	
	private boolean hasScore = true;
	private boolean hasCubesAmount = false;
	private boolean hasTimeLimit = false;
	private boolean hasHeightLimit = false;

	public Rules(final LevelConfiguration config) {
		this.config = config;
		
		// A single pool is used directly, and any other count, including zero, is wrapped in a
		// Fork.
		if (config.spawnPools.length == 1) {
			this.spawnPool = config.spawnPools[0];
		}
		else {
			spawnPool = new SpawnPool.Fork(config.spawnPools);
		}
		
		this.recentlySpawnedObjects = new ArrayList<GameObject>();
	}
	
	/**
	 * Must run after setPlayfield, since the spawn pool is initialised with the playfield.
	 */
	protected void init() {
		statistics = createStatistics();
		spawnPool.init(playfield);
	}
	
	/**
	 * Level sound keys take precedence over campaign keys. An intro plays only together with a
	 * loop, and nothing plays when neither level nor campaign sets a loop.
	 */
	public void startBgm() {
		if (getConfig().soundKey_ingame_loop != null) {
			if (getConfig().soundKey_ingame_intro != null) {
				Globals.audiobundle.playIntro(getConfig().soundKey_ingame_intro, getConfig().soundKey_ingame_loop);
			}
			else {
				Globals.audiobundle.playLoop(getConfig().soundKey_ingame_loop);
			}
		}
		else if (getConfig().campaign.soundKey_ingame_loop != null) {
			if (getConfig().campaign.soundKey_ingame_intro != null) {
				Globals.audiobundle.playIntro(getConfig().campaign.soundKey_ingame_intro, getConfig().campaign.soundKey_ingame_loop);
			}
			else {
				Globals.audiobundle.playLoop(getConfig().campaign.soundKey_ingame_loop);
			}
		}
	}
	
	public void setPlayfield(Playfield playfield) {
		this.playfield = playfield;
	}
	
	public void addListener(Listener listener) {
		this.listeners.add(listener);
	}
	
	public void removeListener(Listener listener) {
		this.listeners.remove(listener);
	}
	
	public Iterable<Listener> listeners() {
		return listeners;
	}
	
	public void setAchievementWatcher(AchievementWatcher watcher) {
		this.achievementWatcher = watcher;
		achievementWatcher.initLevel(getConfig(), this);
	}
	
	public AchievementWatcher getAchievementWatcher() {
		return achievementWatcher;
	}
	
	/**
	 * A buff whose key is already present replaces the old one only if it is stronger. A weaker or
	 * equal duplicate is dropped silently, and listeners hear only of a real change.
	 */
	public void addBuff(Buff newbuff) {
		boolean fire = false;
		for (int idx = buffs.size(); --idx >= 0;) {
			Buff buff = buffs.get(idx);
			if (buff.getKey().equals(newbuff.getKey())) {
				
				if (newbuff.isStrongerThan(buff)) {
					buffs.set(idx, newbuff);
					fire = true;
				}
				
				newbuff = null;
				break;
			}
		}
		if (newbuff != null) {
			buffs.add(newbuff);
			fire = true;
		}
		if (fire) {
			fireBuffsChanged(buffs);
		}
	}
	
	public Iterable<Buff> getBuffs() {
		return buffs;
	}
	
	protected void updateBuffs(float dt) {
		boolean fire = false;
		// Iterating backward keeps indices valid while expired buffs are removed.
		for (int idx = buffs.size(); --idx >= 0;) {
			Buff buff = buffs.get(idx);
			if (buff.update(dt)) {
				buffs.remove(idx);
				fire = true;
			}
		}
		if (fire) {
			fireBuffsChanged(buffs);
		}
	}
	
	/**
	 * scoreMultiplier is recomputed first, so listeners and objects notified afterwards already
	 * see the new value. The playfield must be set before this runs.
	 */
	protected void fireBuffsChanged(Iterable<Buff> buffs) {
		onBuffsChanged(buffs);
		
		for (Listener l : listeners()) {
			l.onBuffsChanged(getBuffs());
		}
		for (GameObject obj : getPlayfield().getObjects()) {
			obj.onBuffsChanged(getBuffs());
		}
	}

	/**
	 * The multiplier is the product of all score-multiplier buffs; for example, buffs of 2 and 1.5
	 * give 3.
	 */
	public void onBuffsChanged(Iterable<Buff> buffs) {
		scoreMultiplier = 1;

		for (Buff buff : buffs) {
			if (BUFF_TYPE_SCORE_MULTIPLIER.equals(buff.getType())) {
				scoreMultiplier *= buff.getValue();
			}				
		}
	}
	
	public void addComboEvaluator(ComboEvaluator eval) {
		eval.init(this);
		comboEvaluators.add(eval);
	}
	
	public Iterable<ComboEvaluator> getComboEvaluators() {
		return comboEvaluators;
	}
	
	public boolean hasScore() {
		return hasScore;
	}
	
	public boolean hasTimeLimit() {
		return hasTimeLimit;
	}
	
	public boolean hasHeightLimit() {
		return hasHeightLimit;
	}
	
	public boolean hasCubeAmount() {
		return hasCubesAmount;
	}
	
	public Playfield getPlayfield() {
		return playfield;
	}
	
	public LevelConfiguration getConfig() {
		return config;
	}
	
	/**
	 * The new pool is initialised immediately, and a level that was winding down goes back to
	 * Running so the new pool can spawn.
	 */
	public void setSpawnPool(SpawnPool spawnpool) {
		this.spawnPool = spawnpool;
		this.spawnPool.init(getPlayfield());
		
		switch (getPlayfield().getState()) {
		case Ending:
		case EndingSoon:
			getPlayfield().setState(Playfield.State.Running);
			break;
		}
	}
	
	public SpawnPool getSpawnPool() {
		return spawnPool;
	}
	
	protected Statistics createStatistics() {
		return new Statistics(this);
	}
	
	public Statistics getStatistics() {
		return statistics;
	}
	
	// ---------------------------------------------------------------
	// Score
	// ---------------------------------------------------------------
	
	public void setScoreAvailable(boolean b) {
		hasScore = b;
	}
	
	/**
	 * Listeners are notified only when the value actually changes.
	 */
	public void setScore(int newScore) {
		if (score != newScore) {
			score = newScore;
			for (Listener l : listeners()) {
				l.onScoreChanged(newScore);
			}
		}
	}

	/**
	 * Zero or negative values are ignored. onScoreChanged fires before onScoreAdded.
	 */
	public void addScore(int val) {
		if (val > 0) {
			setScore(getScore() + val);
			for (Listener l : listeners()) {
				l.onScoreAdded(val);
			}
		}
	}

	public Map<String, Integer> getFriendScores() {
		if (friendscores == null) {
			friendscores = new HashMap<String, Integer>();
		}
		return friendscores;
	}
	
	public int getScore() {
		return score;
	}
	
	public void addScoreMultiplier(Object key, float time, float multiplier) {
		addBuff(new Buff(key, BUFF_TYPE_SCORE_MULTIPLIER, time, multiplier));
	}
	
	public float getScoreMultiplier() {
		return scoreMultiplier;
	}
	
	// ---------------------------------------------------------------
	// Gold
	// ---------------------------------------------------------------
	
	public void setGroundHeight(float gold) {
		this.groundTarget = gold;
	}
	
	public void setGroundHeightImmediately(float gold) {
		this.ground = gold;
		this.groundTarget = gold;
	}
	
	/**
	 * Adds to the target rather than the current height, so several gains in a row accumulate
	 * while the ground is still animating.
	 */
	public void addGroundHeight(float gold) {
		setGroundHeight(groundTarget + gold);
	}
	
	public float getGroundHeight() {
		return ground;
	}	
	
	// ------------------------------------------------------------------------
	// Limits
	// ------------------------------------------------------------------------
	
	public void setHeightLimit(float gold, float objects) {
		// The cube limit is never below the ground limit; for example, (6, 4) becomes 6 for both.
		// The limit is enabled when either value is positive.
		if (objects < gold) {
			objects = gold;
		}
		heightLimitGround = gold;
		heightLimitCubes = objects;
		hasHeightLimit = objects > 0 || gold > 0;
	}

	public float getHeightLimitGround() {
		return heightLimitGround;
	}

	public float getHeightLimitCubes() {
		return heightLimitCubes;
	}
	
	protected void updateGroundHeight(float dt) {
		// Moves the ground by dt and clamps it at the target; for example, from 0 toward 0.75 with
		// dt 0.5 it goes to 0.5, then to 0.75. Limits are checked only on the frame the target is
		// reached, and listeners are notified only while the ground is moving, including that
		// final frame.
		if (ground != groundTarget) {
			if (ground < groundTarget) {
				ground += dt * GROUND_GROW_PER_SEC;
				if (ground > groundTarget) {
					ground = groundTarget;
				}
			}
			if (ground > groundTarget) {
				ground -= dt * GROUND_GROW_PER_SEC;
				if (ground < groundTarget) {
					ground = groundTarget;
				}
			}
			
			if (ground == groundTarget) {
				// check limits once the ground has settled
				if (hasHeightLimit()) {
					
					if (ground >= heightLimitGround) {
						getPlayfield().setState(Playfield.State.Lost);
					}
										
					for (GameObject o : getPlayfield().getObjects()) {
						if (o instanceof Cube) {
							testCubeInLimits((Cube) o);
						}
					}
				}
			}
			
			for (Listener l : listeners()) {
				l.onGroundHeightChanged(ground, groundTarget);
			}
		}		
	}

	// ---------------------------------------------------------------
	// Remaining Cubes
	// ---------------------------------------------------------------
	
	public void setCubesAmount(int cubes) {
		// getCubesRemaining does not read this field; it asks the spawn pool for its display
		// count.
		this.hasCubesAmount = (cubes > 0);
		this.cubes = cubes;
	}
	
	public int getCubesRemaining() {
		return spawnPool.getDisplayCount();
	}

	// ---------------------------------------------------------------
	// Remaining Time
	// ---------------------------------------------------------------

	public void setTimeLimit(float time) {
		this.hasTimeLimit = time > 0;
		this.time = time;
	}
	
	public float getTimeLeft() {
		return time;
	}

	public float getTimeElapsed() {
		return timeElapsed;
	}
	
	public void testCubeInLimits(Cube cube) {
		if (hasHeightLimit() && cube.isIdle()) {
			// A cube's top is in level units above the ground, so a top of 7.5 on ground 1 exceeds
			// a limit of 8 and raises an alert.
			if (cube.getTop() + ground > heightLimitCubes) {
				cube.setAlert();
			}
		}				
	}
	
	public void onObjectWarningTimer(GameObject cube, float time) {
		if (hasHeightLimit()) {
			if (time > WARNING_TIME) {
				getPlayfield().setState(Playfield.State.Lost);
			}
		}
	}
	
	public void leaveState(final Playfield.State state) {
	}
	
	/**
	 * Countdown lasts 4 seconds. Won, Lost and Finished all finish the statistics, post the score,
	 * notify the watcher and listeners, then publish the highscore cache.
	 */
	public void enterState(final Playfield.State newState) {
		switch (newState) {
		case Countdown:
			timeout = 4f;
			break;
		case Won:
		case Lost:
		case Finished:
			getStatistics().finish();
			HighscoreHandler.postScore(getConfig(), getStatistics());
			getAchievementWatcher().onGameFinished(newState, getStatistics());
			for (Listener l : listeners) {
				l.onGameFinished(newState, getStatistics());
			}
			
			HighscoreHandler.publishCache();
			
			break;
		}
	}


	
	
	public float getSpawnTimeModifier( final SpawnPool spawnPool )
	{
		// One object is left out of the count. Below 5 counted objects, the result scales
		// linearly; for example, 3 counted objects give 0.4, and 5 or more give 1.
		int objectsCount = getPlayfield().getObjectsCount() - 1;
		int delayObjectsCount = 5;
		
		if ( objectsCount < delayObjectsCount )
		{
			float delayIncreaseFactor = 1.0f * objectsCount / delayObjectsCount;
			return 1.0f * delayIncreaseFactor;
		}
		return 1.0f;
	}


	private boolean updateSpawnPools(float dt) {
		spawnPool.update(dt);
		return spawnPool.isDone();
	}
	
	
	/**
	 * Called only in Running, EndingSoon and Ending, so combo timing, special-combo blocking and
	 * buff expiry pause during the countdown and the outro.
	 */
	protected void updateTimers( final float dt )
	{
		timeElapsed += dt;
		lastComboTime += dt;

		if (specialComboTimeout != 0) {
			specialComboTimeout -= dt;
			if (specialComboTimeout < 0) {
				specialComboTimeout = 0;
			}
		}

		updateBuffs( dt );
	}

	
	public void update( final float dt )
	{
		// Ground animation runs in every state, including the end states.
		updateGroundHeight( dt );
		
		switch (getPlayfield().getState()) {
		case Countdown:
			timeout -= dt;
			if (timeout <= 0) {
				getPlayfield().setState(Playfield.State.Running);
			}
			break;

		case Running:
		{
			updateTimers( dt );
			
			if ( updateSpawnPools( dt ) ) {
				
				// Once the pool is done and no recent spawn is still tracked, the end phase waits
				// the configured time if a combo is still possible, and 4 seconds otherwise.
				if (hasRecentlySpawnedObjects() == false) {
						
					if ( getPlayfield().checkIfAnyCombosPossible() ) {
						timeout = getConfig().timeBeforeEndPhase;
					}
					else {
						timeout = 4f;
					}
					getPlayfield().setState(Playfield.State.EndingSoon);
				}
				
			}

			break;
		}
		
		case EndingSoon:
		case Ending: {

			updateTimers( dt );
	
			timeout -= dt;
			
			// Each expiry pops one row and rearms the timer for the next pop.
			if ( timeout <= 0 ) {
				
				timeout = TIME_BETWEEN_POPPING_CUBES;
				getPlayfield().setState(Playfield.State.Ending);
				if (!getPlayfield().checkIfAnyCombosPossible()) {
					timeout /= 2;
				}
				
				
				final ArrayList<GameObject> destructionObjects = new ArrayList<GameObject>();
				
				int cubesAvailable = 0;
				
				// Scans rows 0 to 2 from the bottom and collects the idle non-player objects of
				// the lowest row that has any. Because every pass counts all non-player objects,
				// cubesAvailable ends up as their total count.
				for ( int row = 0; row < 3; row++ ) {
					
					cubesAvailable = 0;
					
					for ( GameObject cube : getPlayfield().getObjects() ) {

						if ( cube instanceof Player ) {
							continue;
						}
						
						cubesAvailable++;
						
						if ( cube.isIdle() && cube.getY() == row ) {
							if (cube.getSprite() != null) {
								cube.getSprite().onStateChanged(GameObject.State.Wobble);
							}
							destructionObjects.add( cube );
						}
					}
					
					if (!destructionObjects.isEmpty()) {
						break;
					}					
				}

				
				// When the only non-player object left is the one the player is carrying, it is
				// destroyed directly.
				if (destructionObjects.isEmpty() && cubesAvailable == 1 && getPlayfield().getPlayer().isCarrying()) {
					Player player = getPlayfield().getPlayer();

					player.getGrabbedObject().setState(GameObject.State.Destroyed);
					getAchievementWatcher().onObjectDestroyedOnLevelEnd(player.getGrabbedObject());
					player.looseGrabbedObject();

				}
				
				
				if ( !destructionObjects.isEmpty() ) {
					// Destruction waits until 0.2 seconds before the next pop. Objects that are
					// already being destroyed or solved in a combo by then are skipped.
					getPlayfield().runTask(new Playfield.Task() {						
						float timeout = Rules.this.timeout - 0.2f;
						
						@Override
						public void update(float dt) {
							timeout -= dt;
							if (timeout <= 0) {
								for ( GameObject obj : destructionObjects ) {											
									switch (obj.getState()) {
									case Destroyed:
									case Dead:
									case ComboSolving:
									case PreComboSolving:
									case PreDestroying:
										continue;
									}
									obj.setState( GameObject.State.Destroyed );
									Rules.this.getAchievementWatcher().onObjectDestroyedOnLevelEnd(obj);
								}
							}
						}
						
						@Override
						public boolean isDone() {
							return timeout <= 0;
						}
					});
				}
										
				
				// With no non-player objects left, the outro begins.
				if (cubesAvailable == 0) {
					getPlayfield().setState(Playfield.State.OutroPose);
				}
			}
			break;
		}
		
		case OutroPose: {
			// The outro waits for the player to stand at y 0 and not be jumping or falling, then
			// holds the pose for 1 second before Finished. Each branch calls onUpdate itself and
			// returns, so the watcher is not updated twice in one frame.
			switch (getPlayfield().getPlayer().getState()) {
			
			
			
			case LevelOutroPose: {
				timeout -= dt;
				if (timeout <= 0) {
					getPlayfield().setState(Playfield.State.Finished);
				}
				getAchievementWatcher().onUpdate(dt);
				return;
			}

			case Falling:
			case Jumping:
			case DoubleJump:
				getAchievementWatcher().onUpdate(dt);
				return;
			default:
				if (getPlayfield().getPlayer().getY() == 0f) {
					getPlayfield().getPlayer().setState(GameObject.State.LevelOutroPose);
					timeout = 1f;
				}
				getAchievementWatcher().onUpdate(dt);
				return;
			}
		}
		
		case Won:
		case Lost:
		case Finished:
			break; // nothing
		
		// Any other state is forced back to Running.
		default:
			getPlayfield().setState(Playfield.State.Running);
			break;
		}

		getAchievementWatcher().onUpdate(dt);
	}
	
	/**
	 * Scans column x from the top down to the highest object, leaving y at -1 if the column is
	 * empty. An idle object gets 7 tiles of headroom, and a moving one gets margin plus its tile
	 * height. The result is never below the player's top plus one screen height in map units, so
	 * for example an idle object at y 3 gives at least 10.
	 */
	public int getPreferredSpawnY(final int x, final int margin)
	{
		int y = getPlayfield().getHeight();

		GameObject obj = null;
		
		while(--y >= 0 && null == (obj = getPlayfield().getObjectAt(x, y)));
		
		int top = 7; // if idle cube, we have plenty of space
		if (obj != null && !obj.isIdle()) {
			top = margin + obj.getTileHeight(); // very safe we can spawn here
		}
		
		return Math.max(y + top, (int) (getPlayfield().getPlayer().getTop() + getPlayfield().screen2mapY(Globals.getScreenH())));
	}
	
	public void spawnObjectAt(final GameObject cube, final int x, final int y)
	{
		// The object is added before its state and direction are set, and listeners and tracking
		// follow only after it is on the playfield.
		cube.setNewObject(); // enable the new object animation
		getPlayfield().add(x, y, cube);
		cube.setState( GameObject.State.Falling );
		cube.setDisplayDirection(Globals.rand.nextBoolean() ? Direction.Left : Direction.Right);
		onCubeSpawned( cube, x, y );
		
		trackSpawnedObject( cube );
	}
	
	/**
	 * Each listener gets the spawn first, then the updated remaining count from the spawn pool.
	 */
	protected void onCubeSpawned(final GameObject cube, final int x, final int y) {
		
		for ( Listener l : listeners() )
		{
			l.onCubeSpawned( cube );
			l.onProgressUpdate(getCubesRemaining());
		}
	}
	
	public void trackSpawnedObject( final GameObject object ) {
		if ( recentlySpawnedObjects.contains( object ) == false )
		{
			recentlySpawnedObjects.add( object );
		}
	}
	
	public void untrackSpawnedObject( final GameObject object )
	{
		recentlySpawnedObjects.remove( object );
	}
	
	public boolean hasRecentlySpawnedObjects()
	{
		return !recentlySpawnedObjects.isEmpty();
	}
	
	/**
	 * Setting timeout to 0 makes the next update pop a row immediately.
	 */
	public void onObjectsRemoved() {
		if (spawnPool.isDone() && !getPlayfield().checkIfAnyCombosPossible()) {
			getPlayfield().setState(Playfield.State.Ending);
			timeout = 0;
		}
	}
	
	

	public boolean validateCombo(final Combo combo)
	{
		return true;
	}
	
	public void initCombo( final Combo combo )
	{
		// The combo takes the highest chain level of itself and its cubes, and that level is
		// copied back to every cube. A plain combo within 3.5 seconds of the last one raises the
		// time level, for example 0, then 1, then 2. A combo that cannot gain bonus score keeps
		// its bonus, but the level is rolled back so the streak does not grow.
		for (ComboObject co : combo.cubes) {
			if (co.chainLevel > combo.chainLevel) {
				combo.chainLevel = co.chainLevel;
			}
		}
		if (combo.chainLevel > 0) {
			for (ComboObject co : combo.cubes) {
				co.chainLevel = combo.chainLevel;
			}
		}
		if (combo.chainLevel == 0) {
			if (lastComboTime < TIME_COMBO_MAX_DELAY) {
				timeComboLevel++;
			}
			else {
				timeComboLevel = 0;
			}
			combo.timeBonus = timeComboLevel;
			if (!canComboGainBonusScore(combo)) {
				timeComboLevel--;
			}
		}
		else {
			combo.timeBonus = timeComboLevel;
		}
		
		lastComboTime = 0;
		
		combo.score = computeComboScore( combo );
		combo.gold = computeGroundHeightChange(combo);
	}
	
	public void solveCombo( final Combo combo )
	{
		addScore( combo.score );
		addGroundHeight( combo.gold );
		
		getStatistics().addCombo(combo);
		getStatistics().updateScore(score);
		
		onCombo(combo);
		
		// notify the highest star whose score was crossed by this combo
		if (getConfig().hasStars) {
			int[] starscores = new int[] { getConfig().star1Score, getConfig().star2Score, getConfig().star3Score };
			for (int idx = starscores.length; --idx >= 0;) {
				if (starscores[idx] > getScore() - combo.score && starscores[idx] <= getScore()) {
					for (Listener l : listeners) {
						l.onSpecialEffect( combo, SPECIAL_STAR_REACHED, new Integer(idx + 1) );
					}
					break;
				}
			}
		}
		
		// Each special goes to performSpecialEffect first, then to every listener with null data.
		if ( combo.specials != null ) {

			for ( final Object o : combo.specials ) {
				
				performSpecialEffect( combo, o );
				
				for (Listener l : listeners) {
					l.onSpecialEffect( combo, o, null );
				}
			}
		
		}
	}
	
	protected void onCombo(Combo combo) {
		for (Listener l : listeners()) {
			l.onCombo(combo);
		}
	}
	
	protected void performSpecialEffect(Combo combo, final Object effect) {
		
	}
	
	public void blockSpecialCombos(float duration) {
		// Only extends the current block and never shortens it.
		if (specialComboTimeout < duration) {
			specialComboTimeout = duration;
		}
	}
	
	public boolean canDoSpecialCombos() {
		return specialComboTimeout <= 0;
	}
	
	/**
	 * Three cubes give 100 and five give 300.
	 */
	public int getDefaultComboBaseScore(Combo combo) {
		return (combo.count - 2) * 100;
	}

	public boolean canComboGainBonusScore(Combo combo) {
		return combo.canGainBonusScore;
	}
	
	/**
	 * Adds to whatever combo.score already holds. For example, with a starting score of 200, 4
	 * cubes, chain 1, time bonus 2 and multiplier 1.5: 200 plus 800 plus 400 gives 1400, and
	 * multiplying by 1.5 gives 2100. The compound multiply truncates the float result back to int.
	 */
	public int computeComboScore(Combo combo) {
	
		if (canComboGainBonusScore(combo)) {
			combo.score += combo.count * combo.chainLevel * 200;
			combo.score += combo.timeBonus * Math.max(1, combo.count - 2) * 100;
			combo.score *= getScoreMultiplier();
		}
		
		Log.i(getClass().getSimpleName(), combo.toString());
		
		return combo.score;
	}
	
	public float computeGroundHeightChange(Combo combo) {
		return combo.count * GROUND_CHANGE_PER_CUBE;
	}
	
	

}
