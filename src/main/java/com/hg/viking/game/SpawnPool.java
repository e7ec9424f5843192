package com.hg.viking.game;

import android.util.Log;

import com.hg.viking.Globals;
import com.hg.viking.game.cubes.Cube;

import java.util.ArrayList;

/**
 * <pre>
 * The SpawnPool is a level amount of content defined in a certain amount of time.
 * It holds a total number of [Cubes], the spawn area, the spawning speed and the fall speed.
 * 
 * Certain amount of rules controls the content of the spawn pool and rhythm: 
 *      - spawnRate and spawnRateIncrease/Minimum
 *      - complex pools (see [Join], [Chain], [Rotation], [Fork]) 
 * </pre>
 */
public abstract class SpawnPool<SELFTYPE extends SpawnPool>
{
	private Playfield playfield;
	/** The columns between which cubes will spawn. */
	protected int spawnAreaL = 0, spawnAreaR = 255;
	/** The spawn block offset on the y axis. May also be a negative value, if the block should spawn outside the playfield. */
	protected int spawnGapY = 7;
	/** The time to spawn the next cube. */
	protected float spawnRate = 5;
	/** The accelerator for the spawn rate. The higher this value, the more the spawn rate will get lower. */
	protected float spawnRateIncrease = 1;
	/** The minimum time to wait for the next cube to spawn. */
	protected float spawnRateMinimum = 0.5f;
	/** The initial falling speed of spawned objects. 0 leaves the default speed. */
	protected float fallingSpeed = 0;
	
	/** Intern timeout value. */
	protected float timeout = 5;
	/** For spawn pools holding subpools, this value can be used as a relative odds for the pool. */
	protected float weight = 1f;
	/** Determines if the visible spawn counter should be hidden. */
	protected boolean hiddenCounter = false;

	protected void init(Playfield playfield)
	{
		this.playfield = playfield;
	}

	public Playfield getPlayfield()
	{
		return playfield;
	}
	
	@SuppressWarnings("unchecked")
	protected SELFTYPE self()
	{
		// Unchecked cast. It holds only while each subclass passes its own type as SELFTYPE, so
		// the chained setters return the concrete pool.
		return (SELFTYPE)this;
	}

	/**
	 * Sets a weight. The default value is 1.
	 * In case this spawn pool is inside a composite spawn pool,
	 * the value represents a relative chance for selecting this pool compared to other pools.
	 */
	public SELFTYPE setWeight(float weight)
	{
		this.weight = weight;
		return self();
	}
	
	public float getWeight()
	{
		return weight;
	}
	
	/** A timeout before this pool starts spawning. */
	public SELFTYPE setTimeout(float t)
	{
		this.timeout = t;
		return self();
	}
	
	/** Sets the spawn area between two columns. */
	public SELFTYPE setSpawnArea(int left, int right)
	{
		this.spawnAreaL = left;
		this.spawnAreaR = right;
		return self();
	}

	/** Sets the vertical gap for spawning. */
	public SELFTYPE setSpawnGapY(int gap)
	{
		this.spawnGapY = Math.max(0, gap);
		return self();
	}

	/** Sets the spawn rate. */
	public SELFTYPE setSpawnRate(float time)
	{
		return setSpawnRate(time, 1f);
	}

	/** Sets the spawn rate and increase. */
	public SELFTYPE setSpawnRate(float time, float increase)
	{
		return setSpawnRate(time, increase, 0.5f);
	}

	/**
	 * Sets the spawn rate, increase and minimum.
	 * If no separate timeout has been set, the timeout follows the new spawn rate.
	 */
	public SELFTYPE setSpawnRate(float time, float increase, float minimum)
	{
		// set timeout if it's desired
		if(spawnRate == timeout) {
			// The timeout still equals the spawn rate only if setTimeout gave no other value, so
			// the first delay keeps following the rate.
			spawnRate = time; timeout = spawnRate;
		} else {
			spawnRate = time;
		}

		spawnRateIncrease = increase;
		spawnRateMinimum = minimum;
		return self();
	}

	/**
	 * Sets the speed in which a cube will fall towards the board.
	 */
	public SELFTYPE setFallingSpeed(float speed)
	{
		this.fallingSpeed = speed;
		return self();
	}

	/**
	 * Can be used to hide the counter when working with ComboSpawners or SpawnPoolRotation.
	 * This will result for getDisplayCount() to return 0.
	 */
	public SELFTYPE setCounterHidden(boolean b)
	{
		this.hiddenCounter = b;
		return self();
	}

	public boolean isCounterHidden()
	{
		return hiddenCounter;
	}
	
	/** Queries the amount of left objects. Returns 0, if counter is hidden. */
	public int getDisplayCount()
	{
		return isCounterHidden() ? 0 : getCount();
	}
	
	/** Queries the amount of left objects. */
	abstract public int getCount();
	
	public boolean isDone()
	{
		return getCount() == 0;
	}
	
	/**
	 * Returns the next cube to spawn.
	 * The cube might be constructed using a subclass.
	 */
	protected abstract GameObject nextSpawn();
	
	/** 
	 * Returns the Horizontal coordinate of the spawn location.
	 * Override to get custom placement rules.
	 */
	protected int getSpawnX()
	{
		// use gaussian normal value to make alignments in the middle
		// more likely to occur
		Playfield pl = getPlayfield();
		
		int w = pl.getWidth();
		int x;
		
		do {
			// Gaussian centred on the middle column with a spread of a quarter of the width. For w
			// = 8 this is (int)(4.5 + g * 2). Draws outside the playfield or the spawn area are
			// discarded and drawn again.
			x = (int)((float)w / 2 + 0.5f + Globals.rand.nextGaussian() * w / 4);
		}	while(x < 0 || x >= w || x < spawnAreaL || x > spawnAreaR);
		
		return x;
	}

	/** 
	 * Returns the spawn location.
	 * Override to get custom placement rules.
	 */
	protected int getSpawnY(int x)
	{
		return getPlayfield().getRules().getPreferredSpawnY(x, spawnGapY);
	}
	
	/** 
	 * Returns the next timeout used for time delta for the next cube spawning.
	 * This is used to restore the timer value after it has been consumed.
	 * Override to get custom timeout rules. 
	 */
	protected float getNextTimeout()
	{
		// The rate is divided on every spawn: 5 with an increase of 1.25 gives 4, 3.2, 2.56 and so
		// on. Above 1 the minimum acts as a floor, below 1 it acts as a ceiling, and at exactly 1
		// the rate stays and the minimum is ignored.
		spawnRate /= spawnRateIncrease;
		if (spawnRateIncrease > 1.0f)
		{
			if (spawnRate < spawnRateMinimum)
			{
				spawnRate = spawnRateMinimum;
			}
		}
		else if (spawnRateIncrease < 1)
		{
			if (spawnRate > spawnRateMinimum)
			{
				spawnRate = spawnRateMinimum;
			}
		}
		
		// Only the returned delay is scaled by the rules; the stored rate stays unscaled.
		return spawnRate * getPlayfield().getRules().getSpawnTimeModifier(this);
	}

	/** 
	 * Spawns the next cube. This method will be called once when the
	 * timeout has reached zero.
	 * Override to customize the initial spawning rules.
	 */
	protected void doCubeSpawn()
	{
		GameObject cube = nextSpawn();
		if (cube != null)
		{
			// The column is chosen first because the vertical position depends on it.
			int x = getSpawnX();
			int y = getSpawnY(x);
			getPlayfield().getRules().spawnObjectAt(cube, x, y);
			// Applied after spawnObjectAt; a speed of 0 or less keeps whatever speed the rules
			// gave.
			if (fallingSpeed > 0) cube.setCurrentFallingSpeed(fallingSpeed, 0);
		}
	}
	
	/**
	 * Performs the spawning actions. It spawns up cubes depending on the remaining timeout value.
	 * A timeout value reset will occur after each spawn.
	 */
	protected void update(float dt)
	{
		// Overshoot is carried over: with timeout 0.2 and dt 0.5 the timer is at -0.3, and adding
		// a next delay of 2 leaves 1.7. A large dt can spawn several cubes in one frame, and the
		// loop stops once the pool is done.
		timeout -= dt;
		while(timeout <= 0 && !isDone())
		{
			doCubeSpawn();
			timeout += getNextTimeout();
		}
	}

	/**
	 * Spawns a given number of new instances of a [GameObject] class.
	 */
	public static class ByClass extends SpawnPool<SpawnPool.ByClass>
	{
		protected final Class<? extends GameObject> clazz;
		protected int count;

		public ByClass(int count, Class<? extends GameObject> clazz)
		{
			this.clazz = clazz;
			this.count = count;
		}

		public ByClass(int min, int max, Class<? extends GameObject> clazz)
		{
			// The count is uniform over min..max inclusive, e.g. 3..5 gives nextInt(3) + 3.
			this(Globals.rand.nextInt(max - min + 1) + min, clazz);
		}

		@Override
		public int getCount()
		{
			return count;
		}

		@Override
		protected GameObject nextSpawn()
		{
			// Decremented before instantiating. On failure the count drops to 0 so the pool
			// reports done and update stops asking. newInstance needs an accessible no-argument
			// constructor.
			count--;
			try {
				return clazz.newInstance();
			} catch (IllegalAccessException e) {
				Log.e("SpawnPool", "SpawnPool.ByClass<" + clazz.getCanonicalName() + ">", e);
				count = 0;	// enough of this
				return null;
			} catch (InstantiationException ex) {
				Log.e("SpawnPool", "SpawnPool.ByClass<" + clazz.getCanonicalName() + ">", ex);
				count = 0;	// enough of this
				return null;
			}
		}

	}
	
	/**
	 * Composite SpawnPool where the children SpawnPools are run one after another.
	 * When the current SpawnPool is done, the next one is selected.
	 */
	public static class Chain extends SpawnPoolGroup<Chain>
	{
		public Chain(SpawnPool... children)	{ super(children); }
		
		@Override protected float getNextTimeout()
		{
			// A Chain's delay comes from the active child, and asking for it advances that child's
			// rate.
			return current.getNextTimeout();
		}

		@Override
		protected void update(float dt)
		{
			// Done pools are removed first, then the first remaining pool becomes current. Timing
			// is run entirely by the child's own update.
			if (current == null || current.isDone())
			{
				current = null;
				removeEmptyPools();
				if (!children.isEmpty()) current = children.get(0);
			}

			if (current != null) current.update(dt);
		}
	}

	/** Merges multiple spawn pools to be spawned at same time. */
	public static class Fork extends SpawnPoolGroup<Fork>
	{
		public Fork(SpawnPool... children) { super(children); }
		public Fork(ArrayList<SpawnPool> children) { super(children); }
		
		@Override protected void update(float dt)
		{
			// iterate all children
			for(int i = children.size(); --i >= 0;)
			{
				// Every child receives the same dt and keeps its own timer.
				children.get(i).update(dt);
			}
		}
	}
	
	/**
	 * Spawns a fixed list of objects, each with its own timeout and location.
	 */
	public static class List extends SpawnPool<List>
	{
		protected ArrayList<SpawnCube> spawnList = new ArrayList<SpawnCube>();
		protected SpawnCube currentItem = null;

		public static class SpawnCube
		{
			/** the timeout for this cube. */
			public float timeout;
			/** spawn location for this item. */
			public int x, y;
			/** the cube to spawn. */
			public GameObject object;
		}

		@Override protected void init(Playfield playfield)
		{
			super.init(playfield);
			// Each item's timeout is the delay after the previous spawn. The first one is loaded
			// here, and update loads each following one through getNextTimeout.
			timeout = getNextTimeout();
		}

		@Override
		public int getCount() {
			return spawnList.size();
		}

		@Override
		protected GameObject nextSpawn() {
			// Only reached when the list is not empty, because update checks isDone first.
			currentItem = spawnList.get(0);
			spawnList.remove(0);
			return currentItem.object;
		}
		
		@Override protected int getSpawnX()
		{
			return currentItem.x;
		}
		
		@Override protected int getSpawnY(int x)
		{
			// The item's y is a lower bound; the rules' preferred row wins when it is higher.
			return Math.max(currentItem.y, super.getSpawnY(x));
		}

		@Override protected float getNextTimeout()
		{
			// 0 when empty; isDone is then true, so update stops without spawning.
			return spawnList.isEmpty() ? 0 : spawnList.get(0).timeout;
		}

		/**
		 * Adds a cube
		 * @param timeout Time to wait for this cube to be spawned.
		 * @param x Desired spawn location (x)
		 * @param y Desired spawn location (y)
		 * @param type The type of the cube to be spawned.
		 * @return this pool
		 */
		public List spawn(float timeout, int x, int y, Cube.Type type) {
			return spawn(timeout, x, y, new Cube(type));
		}

		/**
		 * Adds a cube
		 * @param timeout Time to wait for this cube to be spawned.
		 * @param x Desired spawn location (x)
		 * @param y Desired spawn location (y)
		 * @param obj The cube to be spawned.
		 * @return this pool
		 */
		public List spawn(float timeout, int x, int y, GameObject obj) {
			SpawnCube s = new SpawnCube();
			s.timeout = timeout; s.x = x; s.y = y; s.object = obj;
			spawnList.add(s);
			return this;
		}
	}	

	/**
	 * Spawns Cubes of randomly selected types.
	 */
	public static class Random extends SpawnPool<SpawnPool.Random>
	{
		protected float difficulty = 0.5f;
		protected Cube.Type[] typesAvailable;
		protected int count;
		
		public Random(int count, java.util.List<Cube.Type> types)
		{
			this.typesAvailable = types.toArray(new Cube.Type[types.size()]);
			this.count = count;
		}
		
		public Random(int count, Cube.Type... types)
		{
			this.typesAvailable = types;
			this.count = count;
		}

		/**
		* <pre>
		* Changes the difficulty of the type selection.
		* The difficulty has a value range between [0, 1]
		* (zero => types already frequent on the playfield are favored, one => rare types are favored) 
		 * </pre> 
		 */
		public SpawnPool.Random setDifficulty(float difficulty)
		{
			assert(difficulty >= 0 && difficulty <= 1) : "difficulty out of range";
			// The assert only fires with assertions enabled, so the value is clamped as well.
			if(difficulty < 0) difficulty = 0;
			this.difficulty = difficulty > 1 ? 1 : difficulty;
			return this;
		}

		@Override
		public int getCount()
		{
			return count;
		}

		@Override protected GameObject nextSpawn()
		{
			int[] typesWeight = new int[typesAvailable.length];
			int totalWeight = 0;
			int totalCount = 0;
			int maxCount = 0;
			int i;
			
			// detect the current statistics
			for (GameObject o : getPlayfield().objects) {
				// Counts the cubes on the playfield per available type; maxCount is the count of
				// the most frequent type.
				if(o instanceof Cube == false) continue;
				Cube cube = (Cube)o;
				for (i = typesAvailable.length; --i >= 0;) {
					if(typesAvailable[i] == cube.getType()) {
						typesWeight[i]++;
						totalCount++;
						maxCount = Math.max(maxCount, typesWeight[i]);
					}
				}
			}
			
			// do the weightning:
			//   f(x) = a + b * current + c * max
			final int minWeight = Math.max(1, totalCount / 20);
			
			for (i = typesAvailable.length; --i >= 0;) {
				// weight function:
				int a_normal  = typesWeight[i];
				int b_reverse = maxCount - typesWeight[i];
				
				// With counts 6 and 2 (max 6, minWeight 1), difficulty 0 gives weights 7 and 3,
				// 0.5 gives 4 and 4, and 1 gives 1 and 5. The blend is truncated to int.
				int weight = minWeight + (int)(a_normal * (1f - difficulty) + b_reverse * difficulty);
				typesWeight[i] = weight;
				totalWeight  += weight;
			}
			
			// select a type from the modified weights
			int selector = Globals.rand.nextInt(totalWeight);
			
			Cube.Type selected = null;
			for (i = typesAvailable.length; --i >= 0;) {
				selector -= typesWeight[i];
				if(selector < 0) {
					selected = typesAvailable[i];
					break;
				}
			}
			
			if(selected == null) selected = typesAvailable[Globals.rand.nextInt(typesAvailable.length)];
			
			// reduce count
			this.count--;
			return new Cube(selected);
		}
	}
	
	/**
	 * A Chain whose children SpawnPools are run in a random order.
	 */
	public static class RandomChain extends SpawnPool.Chain
	{
		public RandomChain(SpawnPool... children)
		{
			super(children);
			// Shuffled once at construction; pools added later keep insertion order.
			randomize();
		}
	}

	/** 
	 * Selects a random object from this pool.
	 * Use add() to add more objects.  
	 */
	public static class RandomPool extends SpawnPool<RandomPool>
	{
		protected ArrayList<GameObject> pool = new ArrayList<GameObject>();
		
		public RandomPool(GameObject... arr)
		{
			for(GameObject cube : arr) pool.add(cube);
		}
		
		public void add(GameObject obj)
		{
			pool.add(obj);
		}
		
		@Override
		public int getCount()
		{
			return pool.size();
		}

		@Override protected GameObject nextSpawn()
		{
			GameObject obj;
			if (!pool.isEmpty()) {
				int i = Globals.rand.nextInt(pool.size());
				obj = pool.get(i);
				// Each drawn entry is removed, so it spawns at most once.
				pool.remove(i);
			} else {
				obj = null;
			}
			return obj;
		}
	}

	public static class Infinite extends SpawnPool.Join
	{
		/**
		 * Since this one spawns children.
		 * It must be able to hold a factory in order to create children on demand.
		 */
		private Factory<SpawnPool> factory;
		
		public Infinite(int simultaneousLevels, Factory<SpawnPool> factory)
		{
			// The list starts with simultaneousLevels null entries that are filled from the
			// factory; a null product leaves its slot null.
			super(new SpawnPool[simultaneousLevels]);
			this.factory = factory;
			for (int i = 0; i < simultaneousLevels; ++i)
			{
				spawnChildPoolAt(i);
			}
		}
		
		@Override
		public boolean isDone()
		{
			// Never done, so update keeps spawning as long as the factory delivers pools.
			return false;
		}
		
		public Factory<SpawnPool> getFactory()
		{
			return factory;
		}

		@Override
		protected void onChildDone(int index)
		{
			// increase statistics
			factory.increaseLevel();
			// The slot is replaced instead of removed, so the indices of the other children stay
			// valid. The new pool is initialised here because the group's init only ran for the
			// initial children.
			factory.setProductConsumed(children.get(index));

			// create a new one and use its init method
			SpawnPool pool = spawnChildPoolAt(index);
			if (pool != null)
			{
				pool.init(getPlayfield());
			}
		}

		protected SpawnPool spawnChildPoolAt(int index)
		{
			SpawnPool pool = factory.createProduct();
			if (pool != null)
			{
				children.set(index, pool);
			}
			return pool;
		}

		@Override
		protected float getChildPoolWeight(int i) 
		{
			SpawnPool pool = children.get(i);
			// Weight alone decides, not the remaining count, since these slots are refilled.
			return pool != null ? pool.getWeight() : 0;
		}
		
		
	}
	
	/**
	 * <pre>
	 * Merges multiple subpools into one spawn pool.
	 * Pools are optionally dequeued and a means of spawn frequency setup is provided.
	 * </pre>
	 */
	public static class Join extends SpawnPoolGroup<Join> 
	{
		public Join(SpawnPool... children) { super(children); }
		
		@Deprecated
		public Join setWeights(float... weights)
		{
			for(int i = Math.min(children.size(), weights.length); --i >= 0;) {
				SpawnPool pool = children.get(i);
				pool.setWeight(weights[i]);
			}
			
			return this;
		}
		
		/**
		 * Join spawns on its own timer and rate; the children only decide which cube and where. A
		 * child is picked with odds of remaining count times weight, so 4 cubes at weight 1 and 2
		 * cubes at weight 2 get equal odds.
		 */
		@Override protected void doCubeSpawn()
		{
			removeEmptyPools();
			current = null;
			float totalWeight = 0f;
			float[] weights = new float[children.size()];
			for (int i = children.size(); --i >= 0;) {
				totalWeight += (weights[i] = getChildPoolWeight(i));
			}
			
			if(totalWeight > 0) {
				float select = totalWeight * Globals.rand.nextFloat();
				
				// go through weights
				for(int i = weights.length; --i >= 0; ) {
					if(select < weights[i]) { // hit condition
						current = children.get(i); 
						break;
					} else {
						select -= weights[i];
					}
				}

				// Rounding can leave select unmatched; then the last child with a positive weight
				// is used.
				if (current == null) {
					for(int i = 0; i < weights.length; i++) {
						if(weights[i] > 0) {
							current = children.get(i);
						}
					}
				}
			}
			
			// Nothing spawns when every weight is 0.
			if(current != null) super.doCubeSpawn();
		}

		protected float getChildPoolWeight(int i)
		{
			SpawnPool pool = children.get(i);
			return pool != null ? pool.getCount() * pool.getWeight() : 0;
		}
	}
	
	/** 
	 * Merges multiple subpools into one spawn pool.
	 * The subpools spawn in turn; a pool is dequeued once it has no left objects. 
	 */
	public static class Rotation extends SpawnPoolGroup<Rotation>
	{
		public Rotation(SpawnPool... children) { super(children); }

		@Override protected void doCubeSpawn()
		{
			removeEmptyPools();
			if (!children.isEmpty())
			{
				// The head spawns, then moves to the back unless it is done; done pools leave the
				// rotation.
				current = children.get(0);
				super.doCubeSpawn();
				
				children.remove(0);
				if(!current.isDone()) children.add(current);
				if (!children.isEmpty())
				{
					current = children.get(0);
					// Loads the next head's delay, which also advances that child's rate.
					timeout = current.getNextTimeout();
				}
			}
		}
	}

	/**
	 *<pre>
	 * Combines children SpawnPools into one Spawner. Used to combine effects of
	 * SpawnPool.Chain, SpawnPool.Fork, SpawnPool.Rotation and SpawnPool.Join.
	 * Relies on proper implementation of getNextTimeout() and update for correctness
	 * of behavior.
	 *</pre>
	 */
	private static abstract class SpawnPoolGroup<SELF extends SpawnPoolGroup> extends SpawnPool<SELF>
	{
		protected SpawnPool current;
		protected ArrayList<SpawnPool> children;
		
		protected SpawnPoolGroup(SpawnPool... children)
		{
			this.children = new ArrayList<SpawnPool>(children.length);
			for (SpawnPool sp : children)
			{
				this.children.add(sp);
			}
		}
		
		protected SpawnPoolGroup(ArrayList<SpawnPool> children)
		{
			// The list is kept, not copied, so this group and the caller share any changes to it.
			this.children = children;
		}
		
		public SELF add(SpawnPool pool)
		{
			children.add(pool);
			return self();
		}
		
		public SELF randomize()
		{
			ArrayList<SpawnPool> shuffled = new ArrayList<SpawnPool>(children.size());
			// Draws a random remaining child each step, moving all children into a shuffled copy.
			for (int i = children.size(); --i >= 0;)
			{
				int index = Globals.rand.nextInt(children.size());
				shuffled.add(children.get(index));
				children.remove(index);
			}
			children = shuffled;
			return self();
		}
		
		protected void removeEmptyPools()
		{
			int i = children.size();
			// Runs backwards so that removing index i leaves the lower, unvisited indices
			// unchanged.
			while(--i >= 0) {
				if(children.get(i).isDone()) {
					onChildDone(i);
				}
			}		
		}
		
		protected void onChildDone(int index)
		{
			// Hook for subclasses; Infinite replaces the slot instead of removing it.
			children.remove(index);
		}
		
		@Override
		protected void init(Playfield playfield)
		{
			super.init(playfield);
			for(SpawnPool child : children) child.init(playfield);
		}

		@Override public int getCount()
		{
			int count = 0;
			for (SpawnPool sp : children)
			{
				count += sp.getCount();
			}
			return count;
		}

		@Override public int getDisplayCount()
		{
			if(!isCounterHidden()) {
				int i = 0;
				for (SpawnPool sp : children)
				{
					i += sp.getDisplayCount();
				}
				return i;
			}
			return 0;
		}

		@Override public boolean isDone()
		{
			// An empty group counts as done.
			for (SpawnPool sp : children)
			{
				if(!sp.isDone()) return false;
			}
			return true;
		}

		@Override
		protected void doCubeSpawn()
		{
			// Requires current to be set; the spawn uses that child's placement and falling speed.
			current.doCubeSpawn();
		}

		@Override
		protected GameObject nextSpawn()
		{
			return current.nextSpawn();
		}

		@Override
		protected int getSpawnX()
		{
			return current.getSpawnX();
		}

		@Override
		protected int getSpawnY(int x)
		{
			return current.getSpawnY(x);
		}
	}
	
	/**
	 * Spawns nothing and has a count of 0, but is not done while any object of the given class is
	 * on the playfield. In a Chain this holds back the next pool until those objects are gone.
	 */
	public static class WaitForClearScreen extends SpawnPool<WaitForClearScreen>
	{
		private final Class<? extends GameObject> cls;

		public WaitForClearScreen()
		{
			this(ComboObject.class);
		}
		
		public WaitForClearScreen(Class<? extends GameObject> cls)
		{
			this.cls = cls;
		}
		
		@Override
		public boolean isDone()
		{
			for(GameObject o : getPlayfield().getObjects()) {
				if(cls.isInstance(o)) return false;
			}
			return true;
		}

		@Override
		public int getCount()
		{
			return 0;
		}

		@Override
		protected GameObject nextSpawn()
		{
			return null;
		}
	}
}
