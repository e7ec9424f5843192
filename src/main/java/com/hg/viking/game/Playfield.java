/*
 * Keeps a grid game board: a list of game objects plus a height-by-width grid in which each cell
 * holds the object that locks it, or null. Each update call runs the rules, re-sorts draw order if
 * it is dirty, steps tasks and objects, and then drains three queues in turn: falling checks,
 * delayed combo detection, and scheduled removals. Combo detection hands the queued objects to the
 * rules' evaluators and marks matched cubes to explode with staggered delays. State changes go
 * through setState, which tells the rules about the old and the new state before notifying
 * listeners. Map coordinates convert to screen pixels with fixed per-axis scale factors.
 */
package com.hg.viking.game;

import android.graphics.Rect;
import android.util.Log;

import com.hg.android.CoreGraphics.CGGeometry;

import java.util.ArrayList;
import java.util.List;

public class Playfield {
	/**
	 * Delay in seconds between the last new object entering the combo queue and findCombos
	 * running; update counts solveComboTimeout down towards it.
	 */
	public static final float SOLVE_COMBO_TIMEOUT = .5f;

	public enum State {
		None,
		Countdown,
		Running,
		EndingSoon,
		Ending,
		EndlessEnding,
		OutroPose,
		Finished,
		Won,
		Lost
	}
	
	public interface Listener {
		void onStateChanged(State newstate);
	}
	
	public interface ObjectListener {
		void onObjectAdded(GameObject o);
		void onObjectRemoved(GameObject o);
		
		/**
		 * Triggered when the draw order of the object has changed.
		 * 
		 * @param o
		 * 			  the object whose draw order changed
		 */
		void reorderObject(GameObject o);
	}
	
	/**
	 * runTask sets the playfield and calls init; update calls update(tpf) every frame and drops
	 * the task once isDone is true; cancel does nothing before runTask because the playfield is
	 * still null.
	 */
	public static abstract class Task {
		private Playfield playfield;
		
		public Playfield getPlayfield() { return this.playfield; }
		
		public void init() {}
		public abstract void update(float tpf);
		public abstract boolean isDone();
		public void cancel() {
			if (this.playfield != null)
				this.playfield.tasks.remove(this);
		}
	}

	protected int width;
	protected int height;
	protected ArrayList<GameObject> objects;
	protected ArrayList<GameObject> removed;
	protected ArrayList<GameObject> queryForCombos;
	protected ArrayList<GameObject> queryForFalling;
	protected ArrayList<Task> tasks;
	/**
	 * Indexed [y][x]; a cell holds the object that locked it, or null when free.
	 */
	protected GameObject[][] fields;
	/**
	 * Together with objectZOrderDirty this makes the next update call reorderObjects, which clears
	 * both flags.
	 */
	protected boolean objectOrderDirty;
	protected boolean objectZOrderDirty;
	protected float timeout;
	/**
	 * Reset to SOLVE_COMBO_TIMEOUT whenever a new object is queued, so detection waits until the
	 * queue has been quiet for that long.
	 */
	protected float solveComboTimeout;
	protected State state;
	protected Rules rules;
	protected Player player;
	protected ArrayList<Listener> playfieldListeners;
	protected ArrayList<ObjectListener> objectListeners;
	
	public Playfield(int width, int height, Rules rules) {
		super();
		
		this.objects = new ArrayList<GameObject>();
		this.removed = new ArrayList<GameObject>();
		this.queryForCombos = new ArrayList<GameObject>();
		this.queryForFalling = new ArrayList<GameObject>();
		this.tasks = new ArrayList<Task>();
		this.fields = new GameObject[height][width];
		this.state = State.None; 
		this.playfieldListeners = new ArrayList<Listener>();
		this.objectListeners = new ArrayList<ObjectListener>();
		
		this.width = width;
		this.height = height;
		
		this.rules = rules;
		// The rules must be linked before setState, because setState calls rules.leaveState(None)
		// and rules.enterState(Countdown); no listener exists yet, so none is notified.
		this.rules.setPlayfield(this);
		
		this.setState(State.Countdown);
	}
	
	/**
	 * Rows are resized first and then widened; shrinking drops cells past the new bounds and
	 * growing leaves new cells null, e.g. 6x10 to 6x12 keeps the 10 old rows and adds two empty
	 * rows of width 6.
	 */
	public void resize(int newwidth, int newheight) {
		if (newheight != this.height || newwidth != this.width)
			Log.i("Playfield", "resize "+this.width+"x"+this.height+" -> "+newwidth+"x"+newheight);
		
		if (newheight != this.height) {
			// New rows get the old width so the width step below resizes them along with the rest.
			GameObject[][] newfields = new GameObject[newheight][this.width];
			System.arraycopy(this.fields, 0, newfields, 0, Math.min(this.fields.length, newfields.length));
			this.fields = newfields;
			this.height = newheight;
		}
		
		if (newwidth != this.width) {
			for (int i=0; i<this.fields.length; i++) {
				GameObject[] newrow = new GameObject[newwidth];
				System.arraycopy(this.fields[i], 0, newrow, 0, Math.min(this.fields[i].length, newrow.length));
				this.fields[i] = newrow;
			}
			this.width = newwidth;
		}
	}
	
	public CGGeometry.CGPoint map2screen(CGGeometry.CGPoint point) {
		point.x = map2screenX(point.x);
		point.y = map2screenY(point.y);
		return point;
	}
	
	/**
	 * One map unit is 53 pixels across and 40 down, so map (2, 3) becomes (106, 120); the point
	 * overloads change the passed point in place and return it.
	 */
	public float map2screenX(float x) {
		return x*53.f;
	}
	
	public float map2screenY(float y) {
		return y*40.f;
	}
	
	public CGGeometry.CGPoint screen2map(CGGeometry.CGPoint point) {
		point.x = screen2mapX(point.x);
		point.y = screen2mapY(point.y);
		return point;
	}
	
	public float screen2mapX(float x) {
		return x/53.f;
	}
	
	public float screen2mapY(float y) {
		return y/40.f;
	}
	
	/**
	 * Does nothing for an unchanged state.
	 */
	public void setState(State state) {
		if (this.state != state) {
			this.rules.leaveState(this.state);
			this.state = state;
			this.rules.enterState(this.state);
			
			for (Listener listener : this.playfieldListeners)
				listener.onStateChanged(state);
		}
	}
	
	public State getState() {
		return this.state;
	}
	
	public Rules getRules() {
		return this.rules;
	}
	
	public Player getPlayer() {
		return player;
	}
	
	public int getObjectsCount() {
		return this.objects.size();
	}
	
	public Iterable<GameObject> getObjects() {
		return this.objects;
	}
	
	public int getWidth() {
		return this.width;
	}
	
	public int getHeight() {
		return this.height;
	}
	
	public void addPlayfieldListener(Listener listener) {
		this.playfieldListeners.add(listener);
	}
	
	/**
	 * Replays onObjectAdded for objects already present so a late listener starts with the full
	 * set.
	 */
	public void addObjectListener(ObjectListener listener) {
		this.objectListeners.add(listener);
		for (GameObject o : this.objects)
			listener.onObjectAdded(o);
	}
	
	public Iterable<Listener> getPlayfieldListeners() {
		return this.playfieldListeners;
	}
	
	public Iterable<ObjectListener> getObjectListeners() {
		return this.objectListeners;
	}
	
	public boolean isInArea(int x, int y) {
		return x >= 0 && x < width && y >= 0 && y < height;
	}
	
	public GameObject getObjectAt(int x, int y) {
		return isInArea(x, y) ? fields[y][x] : null;
	}
	
	public boolean contains(GameObject o) {
		return this.objects.contains(o);
	}
	
	public void add(float x, float y, GameObject o) {
		// resize playfield if necessary
		if ((int)(o.getHeight()+y+1.f) >= getHeight())
			resize(getWidth(), Math.max(getHeight(), (int)(getHeight()+y+1.f)));
		
		// The object is attached and initialised before its position is set.
		add(o);
		o.setPosition(x, y);
	}
	
	/**
	 * A None state is promoted to Idle, the object is queued for a falling check, and a Player
	 * becomes the tracked player, replacing any earlier one.
	 */
	public void add(GameObject o) {
		o.setPlayfield(this);
		o.init();
		
		if (o.getState() == GameObject.State.None)
			o.setState(GameObject.State.Idle);
		
		this.objects.add(o);
		this.queryForFalling(o);
		this.invalidateObjectOrder();
		for (ObjectListener listener : this.objectListeners)
			listener.onObjectAdded(o);
		
		if (o instanceof Player)
			this.player = (Player)o;
	}
	
	/**
	 * Frees cells still locked by the object within its bounds, so call it while getBounds still
	 * reflects where it stands.
	 */
	public void remove(GameObject o) {
		this.objects.remove(o);
		this.unlockFields(o, o.getBounds());
		this.getRules().untrackSpawnedObject(o);
		for (ObjectListener listener : this.objectListeners)
			listener.onObjectRemoved(o);
		
		if (this.player == o)
			this.player = null;
		
		o.setPlayfield(null);
	}
	
	/**
	 * Cells are freed at once so others can move in, but the object stays in the list until the
	 * next update removes it.
	 */
	public void scheduleRemove(GameObject o) {
		unlockFields(o, o.getBounds());
		this.removed.add(o);
	}
		
	/**
	 * Only claims a free cell and never overwrites another object's lock.
	 */
	protected void lockField(GameObject o, int x, int y) {
		if (isInArea(x, y) && fields[y][x] == null)
			fields[y][x] = o;
	}
	
	protected void unlockField(GameObject o, int x, int y) {
		if (isInArea(x, y) && fields[y][x] == o)
			fields[y][x] = null;
	}

	/**
	 * All four rect edges are inclusive and clamped to the grid, e.g. top 9, bottom 11 on height
	 * 10 touches only row 9.
	 */
	protected void lockFields(GameObject o, Rect rect) {
		// check bounds
		int t = rect.top;
		int l = rect.left;
		int r = rect.right;
		int b = rect.bottom;
		if (t < 0) t = 0;
		if (l < 0) l = 0;
		if (r >= width) r = width-1;
		if (b >= height) b = height-1;
		
		for (int y=t; y<=b; y++) {
			GameObject[] row = fields[y];
			for (int x=l; x<=r; x++) {
				if (row[x] == null)
					row[x] = o;
			}
		}
	}
	
	protected void unlockFields(GameObject o, Rect rect) {
		// check bounds
		int t = rect.top;
		int l = rect.left;
		int r = rect.right;
		int b = rect.bottom;
		if (t < 0) t = 0;
		if (l < 0) l = 0;
		if (r >= width) r = width-1;
		if (b >= height) b = height-1;
	
		for (int y=t; y<=b; y++) {
			GameObject[] row = fields[y];
			for (int x=l; x<=r; x++) {
				if (row[x] == o)
					row[x] = null;
			}
		}
	}
	
	/**
	 * True inside the grid when the cell is free or already locked by o itself.
	 */
	public boolean isFieldAccessible(GameObject o, int x, int y) {
		if (isInArea(x, y)) {
			GameObject lock = getObjectAt(x, y);
			return lock == null || lock == o;
		} else
			return false;
	}
	
	/**
	 * Returns the largest row index holding an object; an empty column also returns 0, the same as
	 * an object in row 0 alone.
	 */
	public int findHighestY(int x) {
		for (int y=getHeight(); --y >= 0;)
			if (getObjectAt(x, y) != null)
				return y;
		
		return 0;
	}
	
	public void queryForFalling(GameObject o) {
		if (!this.queryForFalling.contains(o))
			this.queryForFalling.add(o);
	}
	
	/**
	 * Duplicates are ignored, but each new entry restarts the detection delay.
	 */
	public void queryForFindCombos(GameObject o) {
		if (!this.queryForCombos.contains(o)) {
			this.queryForCombos.add(o);
			this.solveComboTimeout = SOLVE_COMBO_TIMEOUT;
		}
	}
	
	/**
	 * Each element goes through the single-object overload, so the delay restarts as well.
	 */
	public void queryForFindCombos(List<? extends ComboObject> objects) {
		if (objects.size() == 0) return;

		this.queryForCombos.ensureCapacity(this.queryForCombos.size() + objects.size());
		for (int i=objects.size(); --i>=0;)
			queryForFindCombos(objects.get(i));
	}
	
	public boolean checkIfAnyCombosPossible() {
		for (ComboEvaluator eval : getRules().getComboEvaluators())
			if (eval.checkIfAnyCombosPossible(this.objects))
				return true;
		return false;
	}
	
	public boolean findCombos(ArrayList<GameObject> objects) {
		boolean result = false;
		
		// objects that cannot start combos pass the check on to their neighbours
		for (int i=objects.size(); --i>=0;)
			if (objects.get(i) instanceof ComboObject) {
				ComboObject o = (ComboObject)objects.get(i);
				if (!o.canInitCombos()) {
					for (GameObject n : o.getNeighbours())
						if (!objects.contains(n))
							objects.add(n);
				}
			}
		
		// Only Pushed, Idle or IdleDeep cubes at whole-number positions can start a combo, and
		// every available evaluator runs, so one cube can yield several combos.
		for (int i=objects.size(); --i>=0;) {
			GameObject o = objects.get(i);
			if (o instanceof ComboObject) {
				switch (o.getState()) {
				case Pushed:
				case Idle:
				case IdleDeep:
					// process combo object
					ComboObject cube = (ComboObject)o;
					int x = (int)cube.getX();
					int y = (int)cube.getY();
					if (x == cube.getX() && y == cube.getY() && cube.canInitCombos()) {
						// find combo
						for (ComboEvaluator eval : getRules().getComboEvaluators()) {
							if (eval.isAvailableFor(cube)) {
								Combo combo = eval.startFrom(cube, objects);
								if (combo != null && rules.validateCombo(combo)) {
									solveCombo(combo);
									result = true;
								}
							}
						}
					}
				}
			}
		}
		
		// Cubes not solving a combo lose their chain level, so chain counting only carries on
		// through exploding cubes.
		for (GameObject o : objects)
			if (o.getState() != GameObject.State.ComboSolving)
				if (o instanceof ComboObject)
					((ComboObject)o).chainLevel = 0;
		
		return result;
	}

	public void solveCombo(Combo combo) {
		if (combo.count == 0) return;
		
		// A failure in the rules is logged and swallowed so the cubes are still marked to explode
		// below.
		try {
			this.rules.initCombo(combo);
			this.rules.solveCombo(combo);
		} catch (Exception ex) {
			Log.e("Playfield", "solveCombo", ex);
		}
		
		// initiate exploding for chained cubes
		for (ComboObject c : combo.initiators)
			recursiveExplode(c, combo, 0.f);
		
		// Cubes not reached from an initiator still become PreComboSolving, keeping their existing
		// timeout.
		for (ComboObject c : combo.cubes) {
			if (c.getState() != GameObject.State.PreComboSolving)
				c.setState(GameObject.State.PreComboSolving);
		}
	}
	
	/**
	 * Spreads depth-first through neighbouring combo cubes with 0.1 s more delay per step; a cube
	 * already set with an equal or smaller delay stops the walk, so each keeps its shortest path,
	 * e.g. 0, 0.1, 0.2 along a chain.
	 */
	private void recursiveExplode(ComboObject current, Combo combo, float delay) {
		if (current.getState() == GameObject.State.PreComboSolving && current.timeout <= delay)
			return;
		
		current.setState(GameObject.State.PreComboSolving);
		current.timeout = delay;
		delay += .1f;
		
		for (GameObject o : current.getNeighbours()) {
			if (combo.cubes.contains(o))
				recursiveExplode((ComboObject)o, combo, delay);
		}
	}

	public void runTask(Task task) {
		this.tasks.add(task);
		// The playfield is set before init so init can use getPlayfield.
		task.playfield = this;
		task.init();
	}
	
	public void update(float dt) {
		try {
			rules.update(dt);
			
			if (objectOrderDirty || objectZOrderDirty)
				reorderObjects();
			
			// move stuff around
			int i;
			
			// Iterating backwards lets finished tasks be removed by index without shifting those
			// still to visit.
			for (i=this.tasks.size(); --i>=0;) {
				Task task = this.tasks.get(i);
				task.update(dt);
				if (task.isDone())
					this.tasks.remove(i);
			}
			
			for (i=this.objects.size(); --i>=0;)
				this.objects.get(i).update(dt);
			
			// process queued falling
			if (!queryForFalling.isEmpty()) {
				for (GameObject o : queryForFalling) {
					o.fallIfPossible();
				}
				queryForFalling.clear();
			}
			
			// process queued combo detection
			if (!queryForCombos.isEmpty()) {
				solveComboTimeout -= dt;
				if (solveComboTimeout <= 0.f) {
					// The queue is swapped out so objects queued while combos are found start a
					// fresh delay round.
					ArrayList<GameObject> queued = this.queryForCombos;
					this.queryForCombos = new ArrayList<GameObject>();
					findCombos(queued);
				}
			}
			
			// remove scheduled objects
			if (!removed.isEmpty()) {
				// remove affected
				for (GameObject o : this.removed)
					remove(o);
				
				// applying falling rules
				for (GameObject o : this.removed) {
					// remove detached the object, so it is reattached just for the neighbour
					// lookup and then detached again.
					o.setPlayfield(this);
					for (GameObject n : o.getNeighbours())
						n.fallIfPossible();
					o.setPlayfield(null);
				}
				
				if (player != null)
					player.notifyCubesDestroyed();
				
				this.getRules().onObjectsRemoved();
				invalidateObjectOrder();
				removed.clear();
			}
		} catch (Throwable t) {
			Log.e(this.getClass().getSimpleName(), "update()", t);
		}
	}
	
	public void invalidateObjectZOrder() {
		this.objectZOrderDirty = true;
	}
	
	public void invalidateObjectOrder() {
		this.objectOrderDirty = true;
	}
	
	/**
	 * Each pass walks from the end towards first and swaps so larger Y moves forward, ending in
	 * descending Y, e.g. Ys [1,3,2] become [3,1,2] then [3,2,1]; passes stop once one makes no
	 * swap, and any swap forces a z-index refresh.
	 */
	private void reorderObjects() {
		ArrayList<GameObject> pool = this.objects;
		
		int first = 0;
		int end = pool.size();
		int i;

		do {
			boolean done = true;
			if (end == 0)
				break;
			
			// sort for draw order
			GameObject object2 = pool.get(end-1);
			for (i=end; --i>first;) {
				GameObject object1 = pool.get(i-1);
				if (object1.getY() < object2.getY()) {
					pool.set(i-1, object2);
					pool.set(i, object1);
					this.invalidateObjectZOrder();
					done = false;
				} else {
					object2 = object1;
				}
			}
			first++;
			if (done)
				break;
		} while (true);

		// Z indices are only recomputed when listeners exist; either way both dirty flags are
		// cleared at the end.
		if (this.objectZOrderDirty && !this.objectListeners.isEmpty()) {
			// assign z indices column by column, the player and its grabbed object on top
			for (int x=0; x<this.width; x++) {
				// In each column, non-player occupants get 9, 10, … from row 0 upwards, so higher
				// rows draw above lower ones; an object locking several cells keeps the value from
				// its last cell visited.
				int z_index = 8;
				for (int y=0; y<this.height; y++) {
					GameObject o = fields[y][x];
					if (o == null) continue;
	
					int oldZ = o.getZIndex();
					if (o instanceof Player) {
						// The player is always 200; its grabbed object gets 202 during grab or
						// drop states and 191 otherwise, and later cells in that column continue
						// counting from there.
						o.setZIndex(200);
						if (o.getGrabbedObject() != null) {
							GameObject grabbed = o.getGrabbedObject();
							int grabbedOldZ = grabbed.getZIndex();
							switch (o.getState()) {
							case GrabUp:
							case GrabDown:
							case GrabSide:
							case Drop:
							case DropWhileCowering:
								z_index = 201; break;
							default:
								z_index = 190; break;
							}
							z_index++;
							grabbed.setZIndex(z_index);
							
							// Listeners are only told about objects whose z index actually
							// changed.
							if (grabbedOldZ != grabbed.getZIndex())
								for (ObjectListener listener : this.objectListeners)
									listener.reorderObject(grabbed);
						}
					} else
						o.setZIndex(++z_index);
					
					if (oldZ != o.getZIndex())
						for (ObjectListener listener : this.objectListeners)
							listener.reorderObject(o);
				}
			}
		}
		
		this.objectOrderDirty = false;
		this.objectZOrderDirty = false;
	}

}
