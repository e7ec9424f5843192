/*
 * Models one block or character on a tile playfield, with a float position, a state machine and
 * the grab-and-carry links between objects. setPosition keeps the object's cell rectangle locked
 * in the playfield, carries any grabbed object along at its anchor, and asks objects above the
 * vacated cells to check whether they should fall. Motion goes through moveBy, which tests cells
 * with canAccessPosition and clamps against neighbours with limitMovement; update reads the
 * returned bits to detect landing or a blocked jump. All state changes pass through setState,
 * where leaveState can refuse a transition and enterState sets the timeouts that update counts
 * down. init reads the playfield's config, so the playfield must be set first.
 */
package com.hg.viking.game;

import android.graphics.Rect;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.viking.Globals;
import com.hg.viking.sprites.GameObjectSprite;

import java.util.ArrayList;


public class GameObject
{
	/**
	 * Lower limit for the magnitude of downward vy while Falling. It is also the default gravity
	 * until init replaces it with 0.
	 */
	public static final float	GRAVITY	= 4.00f;
	/**
	 * Scales vy into tiles per second in update: vy of -4 while falling gives -28 tiles per second
	 * before the constant falling speed is added.
	 */
	public static final float	GRAVITY_MULTIPLIER			= 7.00f;
	public static final float	GRAVITY_MULTIPLIER_FALLING	= 7.00f;

	/**
	 * Tile coordinates with y growing upward: getBottom is y and getTop is y plus height.
	 */
	private float		x;
	private float		y;
	protected float		width;
	protected float		height;
	/**
	 * Integer cell rectangle last locked in the playfield. Its top field holds the lowest row,
	 * (int) y, and its bottom field the highest row, so its naming is the reverse of getTop and
	 * getBottom.
	 */
	private Rect		bounds	= new Rect();
	protected float		vx;
	protected float		vy;
	/**
	 * Position of the carried object relative to this one. The max values only feed getHeight.
	 */
	private float		grabbedOffsetX;
	private float		grabbedOffsetY;
	private float		grabbedOffsetMaxX;
	private float		grabbedOffsetMaxY;
	private int			z_index;
	private Playfield	playfield;
	/**
	 * Horizontal extent of the body inside its tile span, measured from x. setWidth recomputes
	 * both.
	 */
	protected float		paddingLeft	 = 0;
	protected float		paddingRight = 0;

	private Direction	direction			= Direction.Left;
	private Direction	displayDir			= Direction.Left;
	private GameObject	grabbed;
	private GameObject	grabbedBy;
	
	/**
	 * Countdown in seconds whose meaning depends on the current state; update decrements it.
	 */
	protected float		timeout;

	/**
	 * Configured falling values. enterState copies them into the current pair on Jumping,
	 * DoubleJump or Falling, so a change takes effect only on the next such entry.
	 */
	private float fallingSpd = 0.0f;
	private float gravity = GRAVITY;
	private float currentFallingSpeed;
	private float currentGravity;
	/**
	 * Set by setNewObject and cleared on landing or when grabbed.
	 */
	private boolean isNewObject = false;

	public enum State
	{
		None,
		IntroFalling,
		LevelOutroPose,
		Idle,
		IdleDeep,
		Balancing,
		Walking,
		WantPush,
		CannotPush,
		Pushing,
		Pushed,
		KickBoxing,
		GrabUp,
		GrabUpWhileCowering,
		GrabDown,
		GrabSide,
		Drop,
		DropWhileCowering,
		Grabbed,
		Cower,
		Cowering,
		Jumping,
		DoubleJump,
		Falling,
		PreComboSolving,
		PreDestroying,
		ComboSolving,
		Destroyed,
		Dead,
		Transforming,
		Wobble,
	};

	private State state = State.None;

	protected GameObjectSprite<? extends GameObject> sprite;

	/**
	 * A width of 1 gives paddingLeft 0 and paddingRight 1, so the body fills exactly one tile.
	 */
	public GameObject()
	{
		setWidth(1.0f);
		setHeight(1.0f);
	}

	public void init()
	{
		// Gravity 0 leaves vy unchanged by update's gravity step, so the configured fallingSpeed
		// term alone drives a drop from rest.
		setFallingSpeed(getPlayfield().getRules().getConfig().fallingSpeed, 0.0f);
	}

	protected void setPlayfield(Playfield pf)
	{
		playfield = pf;
	}
	public Playfield getPlayfield()
	{
		return playfield;
	}
	
	/**
	 * Looks up a raw resource named after the lower-cased class name plus "_data"; a subclass
	 * named Stone would resolve stone_data.
	 */
	public int getThemeResource()
	{
		return ResHandler.getResID(getThemeType().toLowerCase() + "_data", "raw");
	}
	
	public String getThemeType()
	{
		return getClass().getSimpleName();
	}

	/**
	 * Creates the sprite on first use and syncs it with the current state and position. Screen x
	 * is centred over the tile span: with a 2-tile width it is x + 1.
	 */
	public final GameObjectSprite<? extends GameObject> getSprite()
	{
		if (sprite == null)
		{
			sprite = createSprite();
			sprite.onStateChanged(getState());
			sprite.setPosition(getPlayfield().map2screenX(x + 0.5f + (getTileWidth() - 1) / 2.0f), getPlayfield().map2screenY(y));
		}
		return sprite;
	}

	protected GameObjectSprite<? extends GameObject> createSprite()
	{
		return new GameObjectSprite<GameObject>(this);
	}
	
	public void setFallingSpeed(float speed, float gravity)
	{
		fallingSpd = speed;
		this.gravity  = gravity;
	}
	
	public void setCurrentFallingSpeed(float speed, float gravity)
	{
		currentFallingSpeed = speed;
		currentGravity = gravity;
	}
	
	public boolean isNewObject() 
	{
		return isNewObject;
	}
	
	public void setNewObject()
	{
		isNewObject = true;
	}
	
	/**
	 * Assigning the current state again does nothing. leaveState can veto the change, and
	 * enterState runs after the field is updated, so getState already returns the new state inside
	 * it.
	 */
	public final void setState(State state)
	{
		if (this.state != state)
		{
			if (leaveState(this.state, state))
			{
				State oldState = this.state;
				this.state = state;
				enterState(this.state, oldState);
			}
		}
	}
	
	public State getState()
	{
		return state;
	}
	
	/**
	 * Balancing counts as idle alongside the two idle states.
	 */
	public boolean isIdle()
	{
		switch (getState())
		{
		case Balancing:
		case Idle:
		case IdleDeep:
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * The timeout is assigned after setState because entering PreDestroying resets it to 0. The
	 * assignment also happens when the transition is refused, for example from Dead.
	 */
	public void destroy(float duration)
	{
		setState(State.PreDestroying);
		timeout = duration;
	}
	
	public void setDirection(Direction dir)
	{
		direction = dir;
	}

	public Direction getDirection()
	{
		return direction;
	}

	/**
	 * getSprite creates the sprite if none exists, so this forces sprite creation. Facing right
	 * flips the image.
	 */
	public void setDisplayDirection(Direction dir)
	{
		if (displayDir != dir)
		{
			displayDir = dir;
			if (getSprite() != null)
			{
				getSprite().setFlipX(dir == Direction.Right);
			}
		}
	}

	public Direction getDisplayDirection()
	{
		return displayDir;
	}

	/**
	 * Returns false to forbid the move. LevelOutroPose and Dead are terminal. ComboSolving and
	 * Destroyed may only go to Dead. Each Pre state may only go to its successor. Other cases undo
	 * side effects of the state being left.
	 */
	protected boolean leaveState(State current, State next)
	{
		switch (current)
		{
		case LevelOutroPose:
		case Dead: return false;
		case ComboSolving:
		case Destroyed: if (next != State.Dead) return false; break;
		case PreComboSolving: if (next != State.ComboSolving) return false; break;
		case PreDestroying: if (next != State.Destroyed) return false; break;
		case Falling: 
		    getPlayfield().getRules().untrackSpawnedObject(this);
		    break;
		case Cowering: break;
		case GrabUp:
		case GrabUpWhileCowering:
		case GrabDown:
		case GrabSide:
			{
				// Grabbing changes which objects sit where, so the playfield re-sorts both update
				// and draw order.
				getPlayfield().invalidateObjectOrder();
				getPlayfield().invalidateObjectZOrder();
			}
			break;
		case Drop:
		case DropWhileCowering:
			{
				// The carried object takes the carrier's rounded cell and the carrier rises one
				// row: at (3.4, 2.2) the object lands at (3, 2) and the carrier at (3, 3). Both
				// footprints are unlocked first so neither blocks the other while repositioning.
				if (grabbed != null)
				{
				    GameObject grOb = grabbed;
				    
					looseGrabbedObject();
					grOb.unlockPosition();
					unlockPosition();
				    grOb.setPosition((int) (getX() + 0.5f), (int) (getY() + 0.5f));
					setPosition((int) (getX() + 0.5f), (int) (getY() + 1.5f));
					grOb.setState(State.Idle);
					grOb.fallIfPossible();
					
					getPlayfield().invalidateObjectOrder();
					getPlayfield().invalidateObjectZOrder();
				}
			}
			break;
		case Grabbed:
			{
				// looseGrabbedObject clears grabbedBy before it calls setState(Idle) on this
				// object, so the nested transition skips this branch. The outer transition then
				// replaces Idle with next.
				if (grabbedBy != null)
				{
					grabbedBy.looseGrabbedObject();
				}
			}
			break;
		}

		// The sprite only hears about transitions that were accepted.
		if (sprite != null)
		{
			sprite.onLeaveState(current, next);
		}

		return true;
	}

	protected void enterState(State state, State oldState)
	{
		switch (getState())
		{
		// Idle waits a random 5 to 10 seconds before update considers IdleDeep.
		case Idle: timeout = Globals.rand.nextFloat()*5.0f+5.0f; break;
		case IdleDeep: timeout = 5.0f; break;
		case Dead: getPlayfield().scheduleRemove(this); break;
		case PreDestroying: timeout = 0; break;
		case ComboSolving:
		case Destroyed: timeout = 0.05f; break;
		case Jumping: 
		case DoubleJump:
		case Falling: setCurrentFallingSpeed(fallingSpd, gravity); break;
		case GrabUp: 
		case GrabUpWhileCowering: 
		case GrabDown: 
		case GrabSide: 
		case Drop:
		case DropWhileCowering: 
			{
				getPlayfield().invalidateObjectOrder();
				getPlayfield().invalidateObjectZOrder();
			}
			break;
		case PreComboSolving: timeout = 0.0f; break;
		}

		if (sprite != null)
		{
			// The sprite is updated before the timeout override, so getCurrentAnimationTime
			// reflects the new state's animation. A zero length keeps the 0.05 s fallback.
			sprite.onStateChanged(state);

			switch(state)
			{
			case ComboSolving:
			case Destroyed:
				float duration = sprite.getCurrentAnimationTime();
				if (duration != 0)
				{
					timeout = duration;
				}
				break;
			}
		}
	}

	public float getX()
	{
		return x;
	}

	public float getY()
	{
		return y;
	}

	public void setZIndex(int index)
	{
		z_index = index;
	}

	public int getZIndex()
	{
		return z_index;
	}

	public void setWidth(float width)
	{
		this.width = width;
		// Centres the body within its tile span. Width 0.6 gives padding 0.2 and 0.8; width 1.5
		// spans 2 tiles with padding 0.25 and 1.75. The bounds only change on the next
		// setPosition.
		paddingLeft = (getTileWidth() - getWidth()) / 2.0f;
		paddingRight = ((getTileWidth() - getWidth()) / 2.0f) + getWidth();
	}

	public void setHeight(float height)
	{
		this.height = height;
	}

	public float getWidth()
	{
		return width;
	}

	public float getHeight()
	{
		// While carrying, the height grows to cover the carried object at its highest anchor:
		// height 1, max anchor 1 and carried height 1 give 2.
		return (getGrabbedObject() != null) ? Math.max(height, grabbedOffsetMaxY + getGrabbedObject().getHeight()) : height;
	}

	public float getVx()
	{
		return vx;
	}

	public void setVx(float vx)
	{
		this.vx = vx;
	}

	public float getVy()
	{
		return vy;
	}

	public void setVy(float vy)
	{
		this.vy = vy;
	}

	public int getTileX()
	{
		// x rounds to the nearest tile, while y truncates.
		return (int)(getX() + 0.5f);
	}

	public int getTileY()
	{
		return (int) getY();
	}

	public int getTileWidth()
	{
		// Rounds the width up to whole tiles: 1.0 gives 1 and 1.2 gives 2.
		return (int)(getWidth() + 0.999999f);
	}

	public int getTileHeight()
	{
		return (int)(getHeight() + 0.999999f);
	}

	public float getLeft()
	{
		return getX() + paddingLeft;
	}

	public float getRight()
	{
		return getX() + paddingRight;
	}

	public float getTop()
	{
		return getY() + getHeight();
	}

	public float getBottom()
	{
		return getY();
	}

	/**
	 * A third press in DoubleJump keeps the state but still resets vy to force.
	 */
	public void jump(float force)
	{
		switch (getState())
		{
		case Jumping: setState(State.DoubleJump); break;
		case DoubleJump: break;
		default: setState(State.Jumping); break;
		}
		vy = force;
	}

	/**
	 * States in the list are animated or already resolving, so they never start a fall here.
	 * Returns true only when a fall was started.
	 */
	public boolean fallIfPossible()
	{
		switch (getState())
		{
		case IntroFalling:
		case GrabSide: 
		case GrabUp: 
		case GrabUpWhileCowering:
		case GrabDown: 
		case KickBoxing:
		case Pushed: 
		case Pushing:
		case Drop: 
		case DropWhileCowering:
		case PreComboSolving:
		case PreDestroying:
		case ComboSolving:
		case Destroyed:
		case Dead:
		    break;
		default:
			if (wouldFallDown())
			{
				recursiveFallDown();
				return true;
			}
			break;
		}
		return false;
	}
	
	public boolean wouldFallDown()
	{
		// Probes 0.1 downward through limitMovement. Any movement at all means there is nothing
		// directly underneath. Objects on row 0 never fall.
		if (getBottom() <= 0) return false;
			
		float ny = getY() - 0.1f;
		float fy = limitMovement(Direction.Down, getY(), ny);

		return (fy != getY());
	}

	private void recursiveFallDown()
	{
		// States already in motion or attached keep their state. All others switch to Falling from
		// rest. The recursion then reaches objects resting on top, so a whole stack drops
		// together.
		switch (getState())
		{
		case Pushed:
		case GrabUp:
		case GrabUpWhileCowering:
		case GrabDown:
		case GrabSide:
		case Falling:
		case Jumping:
		case DoubleJump:
		case Drop:
		case DropWhileCowering:
		case Grabbed:
            break;
		default:
			setState(State.Falling);
			vy = 0;
		}

		for (GameObject o: getNeighbours(Direction.Up))
		{
			o.recursiveFallDown();
		}
	}
	

	protected void lockPosition()
	{
		if (playfield != null)
		{
			// Marks the bounds cells as occupied by this object in the playfield grid.
			playfield.lockFields(this, getBounds());
		}
	}

	protected void unlockPosition()
	{
		if (playfield != null)
		{
			playfield.unlockFields(this, getBounds());
		}
	}

	public void setPosition(float x, float y)
	{
		getWidth();
		float h = getHeight();

		// The old cells are released before moving so the object does not collide with its own
		// previous footprint.
		unlockPosition();

		int oldL = bounds.left;
		int oldR = bounds.right;
		int oldB = bounds.bottom;

		if (getGrabbedObject() != null)
		{
			getGrabbedObject().unlockPosition();
		}
		this.x = x;
		this.y = y;

		// The tiny subtraction keeps an exact integer edge from spilling into the next cell: x 2
		// with width 1 gives left 2 and right (int) 2.9999 = 2.
		bounds.left = (int) getLeft();
		bounds.right = (int) (getRight() - 0.0001f);
		bounds.top = (int) y;
		bounds.bottom = (int) (y + h - 0.0001f);

		lockPosition();

		if (getGrabbedObject() != null)
		{
			// The carried object is placed at its anchor and then unlocked again. Its cells stay
			// covered by this object's bounds, which use the taller getHeight.
			getGrabbedObject().setPosition(getX() + grabbedOffsetX, getY() + grabbedOffsetY);
			getGrabbedObject().unlockPosition();
		}

		if (sprite != null)
		{
			sprite.setPosition(getPlayfield().map2screenX(x + 0.5f + (getTileWidth() - 1) / 2.0f), getPlayfield().map2screenY(y));
		}

		// Objects that rested on the row just above the old footprint may now be unsupported, so
		// the playfield is asked to check them for falling.
		for (int xx=oldL; xx<=oldR; xx++)
		{
			GameObject o = getPlayfield().getObjectAt(xx, oldB+1);
			if (o != null && o != this)
			{
				getPlayfield().queryForFalling(o);
			}			
		}
	}

	// Returns collision bits: 0x800/0x200/0x400/0x100 for a blocked move left/right/down/up,
	// plus 0x8/0x2/0x4/0x1 when the object could not move at all in that direction.
	public int moveBy(float offsetX, float offsetY)
	{
		// Each axis is tested against the current position on the other axis, not diagonally.
		// Facing is updated even when the move is blocked. Moving left by 0.5 from x 3 with a
		// solid object occupying cell 2 clamps to 3 and sets 0x0808.
		float currX = getX();
		float currY = getY();

		float nextX = currX + offsetX;
		float nextY = currY + offsetY;

		int returnCode = 0;
		
		if (offsetX < 0) 
		{
			if (!canAccessPosition(nextX, currY)) 
			{
				nextX = limitMovement(Direction.Left, currX, nextX);
				returnCode |= 0x0800;
				if (nextX - currX == 0)
					returnCode |= 0x0008;
			}
			setDirection(Direction.Left);
		}
		else if (offsetX > 0) 
		{
			if (!canAccessPosition(nextX, currY)) 
			{
				nextX = limitMovement(Direction.Right, currX, nextX);
				returnCode |= 0x0200;
				if (nextX - currX == 0)
					returnCode |= 0x0002;
			}
			setDirection(Direction.Right);
		}

		if (offsetY < 0) 
		{
			if (!canAccessPosition(currX, nextY)) 
			{
				nextY = limitMovement(Direction.Down, currY, nextY);
				returnCode |= 0x0400;
				if (nextY - currY == 0)
					returnCode |= 0x0004;
			}
		}
		else if (offsetY > 0) 
		{
			if (!canAccessPosition(currX, nextY)) 
			{
				nextY = limitMovement(Direction.Up, currY, nextY);
				returnCode |= 0x0100;
				if (nextY - currY == 0)
					returnCode |= 0x0001;
			}
		}

		setPosition(nextX, nextY);
		return returnCode;
	}
	

	protected boolean canAccessPosition(float newx, float newy)
	{
		// Rejects targets outside the playfield. It then requires every cell the body would cover
		// to be accessible to this object, using the same small epsilon as setPosition.
		if ((newx < 0) || (newy < 0) || (newx > getPlayfield().getWidth()) || (newy > getPlayfield().getHeight())) return false;

		int t = (int) newy;
		int l = (int) (newx + paddingLeft);
		int r = (int) (newx + paddingRight - 0.000001f);
		int b = (int) (newy + getHeight() - 0.000001f);

		for (int xx=l; xx<=r; xx++)
			for (int yy=t; yy<=b; yy++)
				if (!getPlayfield().isFieldAccessible(this, xx, yy)) return false;
	
		return true;
		
	}

	protected float limitMovement(Direction dir, float currentPos, float newPos)
	{
		// Scans the current bounds plus one row or column further in the move direction. It pulls
		// newPos back to the nearest neighbour face and playfield edge, and never past currentPos,
		// so it can only shorten a move. Going down from y 2.3 to 1.9 with an object whose top is
		// 2.0 yields 2.0; a target of 2.2 stays 2.2.
		Rect r = getBounds();

		switch (dir)
		{
		case Up:
			for (int yy=r.bottom; yy<=r.bottom+1; yy++)
			{
				for (int xx=r.left; xx<=r.right; xx++)
				{
					GameObject o = getPlayfield().getObjectAt(xx, yy);
					if ((o != null) && (o != this))
					{
						float ny = o.getBottom() - getHeight();
						if (newPos > ny) newPos = ny;
					}
				}
			}
			if (newPos < currentPos) newPos = currentPos;
			break;

		case Right:
			for (int xx=r.right; xx<=r.right+1; xx++)
			{
				for (int yy=r.top; yy<=r.bottom; yy++)
				{
					GameObject o = getPlayfield().getObjectAt(xx, yy);
					if ((o != null) && (o != this))
					{
						// Side scans ignore objects that only touch at a top or bottom edge
						// without vertical overlap.
						if (o.getTop() <= getBottom()) continue;
						if (o.getBottom() >= getTop()) continue;
						
						float nx = o.getLeft() - paddingRight;
						if (newPos > nx) newPos = nx;
					}
				}
			}
			if (newPos > getPlayfield().getWidth() - paddingRight) newPos = getPlayfield().getWidth() - paddingRight;
			if (newPos < currentPos) newPos = currentPos;
			break;

		case Down:
			for (int yy=r.top; yy>=r.top-1; yy--)
			{
				for (int xx=r.left; xx<=r.right; xx++)
				{
					GameObject o = getPlayfield().getObjectAt(xx, yy);
					if ((o != null) && (o != this))
					{
						float ny = o.getTop();
						if (newPos < ny) newPos = ny;
					}
				}
			}
			if (newPos > currentPos) newPos = currentPos;
			if (newPos < 0) newPos = 0;
			break;

		case Left:
			for (int xx=r.left; xx>=r.left-1; xx--)
			{
				for (int yy=r.top; yy<=r.bottom; yy++)
				{
					GameObject o = getPlayfield().getObjectAt(xx, yy);
					if ((o != null) && (o != this))
					{
						if (o.getTop() <= getBottom()) continue;
						if (o.getBottom() >= getTop()) continue;

						float nx = o.getRight() - paddingLeft;
						if (newPos < nx) newPos = nx;
					}
				}
			}
			if (newPos < 0 - paddingLeft) newPos = 0 - paddingLeft;
			if (newPos > currentPos) newPos = currentPos;
			break;
		}

		return newPos;
	}

	protected void notifyTouched(GameObject touchedBy, Direction dir, int depth)
	{
		// Propagates the touch through the chain in the same direction, increasing depth at each
		// step.
		for (GameObject o: getNeighbours(dir))
		{
			o.notifyTouched(this, dir, depth+1);
		}
	}

	public Rect getBounds()
	{
		return bounds;
	}

	public boolean canMove(Direction dir)
	{
		return canMove(dir, 1);
	}
	
	public boolean canMove(Direction dir, int strength)
	{
		// The base object is immovable, so canMove(dir) is false unless overridden.
		return false;
	}

	
	public boolean isTouching(GameObject o, Direction dir, boolean includeOverlapping)
	{
		// dist is the gap from this face to the other object's facing side. Within 0.0001 counts
		// as touching. A deeper negative gap is an overlap and counts only when includeOverlapping
		// is set: a bottom of 3.0 against a top of 3.00005 still touches.
		float dist;
		
		switch (dir)
		{
		case Up: dist = o.getBottom() - getTop(); break;
		case Right: dist = o.getLeft() - getRight(); break;
		case Down: dist = getBottom() - o.getTop(); break;
		case Left: dist = getLeft() - o.getRight(); break;
		default: return false;
		}
		
		if (dist > 0.0001f) return false;
		if (!includeOverlapping && (dist < -0.0001f)) return false;
		return true;
	}

	public Iterable<GameObject> getNeighbours()
	{
		// Collects objects one cell outside each side of the bounds, without corners, deduplicated
		// and with empty cells dropped.
		ArrayList<GameObject> objects = new ArrayList<GameObject>();
		ArrayList<GameObject> neighbours = new ArrayList<GameObject>();

		int left = getBounds().left;
		int right = getBounds().right;
		int top = getBounds().top;
		int bottom = getBounds().bottom;

		for (int xx=left; xx<=right; xx++)
		{
			objects.add(getPlayfield().getObjectAt(xx, top-1));
			objects.add(getPlayfield().getObjectAt(xx, bottom+1));
		}

		for (int yy=top; yy<=bottom; yy++)
		{
			objects.add(getPlayfield().getObjectAt(left-1, yy));
			objects.add(getPlayfield().getObjectAt(right+1, yy));
		}

		for (GameObject o: objects)
		{
			if ((o != null) && !neighbours.contains(o)) neighbours.add(o);
		}

		return neighbours;
	}

	public Iterable<GameObject> getNeighbours(Direction dir)
	{
		// For each direction, first scans the edge row or column inside the bounds, catching
		// overlaps, then the one beyond. Scanning stops at the first pass that finds anything.
		// This object and its grabbed or grabbing partner are excluded.
		ArrayList<GameObject> neighbours = new ArrayList<GameObject>();

		int left = getBounds().left;
		int right = getBounds().right;
		int top = getBounds().top;
		int bottom = getBounds().bottom;

		switch(dir)
		{
			
		case Up:
			for (int yy=0; yy<=1; yy++)
			{
				for (int xx=left; xx<=right; xx++)
				{
					GameObject o = getPlayfield().getObjectAt(xx, bottom+yy);
					if (o != null)
					{
						if (o != this)
						{
							if (!isAttachedObject(o))
							{
								if (!neighbours.contains(o)) neighbours.add(o);
							}
						}
					}
				}
				if (!neighbours.isEmpty()) break;
			}
			break;

		
		case Right: 
			for (int xx=0; xx<=1; xx++)
			{
				for (int yy=top; yy<=bottom; yy++)
				{
					GameObject o = getPlayfield().getObjectAt(right+xx, yy);
					if (o != null)
					{
						if (o != this)
						{
							if (!isAttachedObject(o))
							{
								if (!neighbours.contains(o)) neighbours.add(o);
							}
						}
					}
				}
				if (!neighbours.isEmpty()) break;
			}
			break;

		case Down: 
			for (int yy=0; yy<=1; yy++)
			{
				for (int xx=left; xx<=right; xx++)
				{
					GameObject o = getPlayfield().getObjectAt(xx, top-yy);
					if (o != null)
					{
						if (o != this)
						{
							if (!isAttachedObject(o))
							{
								if (!neighbours.contains(o)) neighbours.add(o);
							}
						}
					}
				}
				if (!neighbours.isEmpty()) break;
			}
			break;

		case Left: 
			for (int xx=0; xx<=1; xx++)
			{
				for (int yy=top; yy<=bottom; yy++)
				{
					GameObject o = getPlayfield().getObjectAt(left-xx, yy);
					if (o != null)
					{
						if (o != this)
						{
							if (!isAttachedObject(o))
							{
								if (!neighbours.contains(o)) neighbours.add(o);
							}
						}
					}
				}
				if (!neighbours.isEmpty()) break;
			}
			break;
		}

		return neighbours;
	}

	public Iterable<GameObject> getAllNeighbours(Direction dir, boolean includeOverlapping)
	{
		// Breadth-first walk over chains of touching objects. The neighbours and pending lists
		// keep each object from being queued twice.
		ArrayList<GameObject> neighbours = new ArrayList<GameObject>();
		ArrayList<GameObject> pending = new ArrayList<GameObject>();

		GameObject current = this;
		while (current != null)
		{
			for (GameObject o: current.getNeighbours(dir))
			{
				if (!neighbours.contains(o) && !pending.contains(o))
				{
					if (current.isTouching(o, dir, includeOverlapping))
					{
						pending.add(o);
					}
				} 
			}

			if (pending.isEmpty()) break;

			current = pending.get(0);
			neighbours.add(current);
			pending.remove(0);
		}

		return neighbours;
	}

	public int countAllNeighbours(Direction dir, boolean includeOverlapping)
	{
		int i = 0;
		for (GameObject o: getAllNeighbours(dir, includeOverlapping)) i++;
		return i;
	}

	public boolean canGrab(GameObject object)
	{
		return false;
	}

	public GameObject getGrabbedObject()
	{
		return grabbed;
	}

	public boolean isAttachedObject(GameObject object)
	{
		return (getGrabbedObject() != null && getGrabbedObject() == object) ||
			(grabbedBy != null && grabbedBy == object);
	}
	
	public boolean isCarrying()
	{
		return getGrabbedObject() != null;
	}
	
	public boolean grabObject(GameObject object)
	{
		if (canGrab(object))
		{
			// setState(Grabbed) runs before grabbedBy is linked, so leaving the object's previous
			// state sees it still unattached.
			setGrabbedObject(object);
			// Re-placing at the same spot pulls the grabbed object to its anchor and relocks the
			// taller footprint.
			setPosition(x, y);
			return true;
		}
		return false;
	}

	protected void setGrabbedObject(GameObject object)
	{
		grabbed = object;
		grabbed.setState(GameObject.State.Grabbed);
		grabbed.grabbedBy = this;
        grabbed.isNewObject = false;
	}

	public void looseGrabbedObject()
	{
		if (grabbed != null)
		{
			// Combos are checked before the link is cut and the object returns to Idle.
			getPlayfield().queryForFindCombos(grabbed);
			grabbed.grabbedBy = null;
			grabbed.setState(State.Idle);
			grabbed = null;

			if (getSprite() != null)
			{
				getSprite().startAnimationForState(getState());
			}
		}
	}

	public void setGrabbedObjectAnchor(float x, float y)
	{
		grabbedOffsetX = x;
		grabbedOffsetY = y;
		if (grabbed != null)
		{
			// Re-placing applies the new anchor immediately when something is carried.
			setPosition(getX(), getY());
		}
	}

	public void setGrabbedObjectMaxAnchor(float x, float y)
	{
		// Changes only the height reported by getHeight; no repositioning happens here.
		grabbedOffsetMaxX = x;
		grabbedOffsetMaxY = y;
	}

	public float getGrabbedObjectAnchorX()
	{
		return grabbedOffsetX;
	}

	public float getGrabbedObjectAnchorY()
	{
		return grabbedOffsetY;
	}

	public void onBuffsChanged(Iterable<Buff> buffs)
	{
		getSprite().onBuffsChanged(buffs);
	}

	public void update(float dt)
	{
		switch (getState())
		{
        case Idle:
            // When the timer expires it restarts at 5 to 10 seconds. nextInt(100) > 50 holds for
            // 49 of 100 values, so IdleDeep follows in 49% of expiries unless the level is
            // finished.
            timeout -= dt;
            if (timeout <= 0)
            {
                timeout = Globals.rand.nextFloat()*5.0f+5.0f;
                if (Globals.rand.nextInt(100) > 50 && playfield.getState() != Playfield.State.Finished)
                {
                    setState(State.IdleDeep);
                }
            }
            break;
        case IdleDeep:
            timeout -= dt;
            if (timeout <= 0)
            {
                setState(State.Idle);
            }
            break;
		case GrabDown:
		case GrabSide:
			{
				timeout -= dt;
				if (timeout<=0)
				{
					// The break leaves the switch early, skipping Idle and fallIfPossible; the
					// sprite update below still runs.
					if (wouldFallDown())
					{
						setState(State.Falling);
						recursiveFallDown();
                        break;
					}
					setState(State.Idle);
					fallIfPossible();
				}
			}
			break;

		case Drop:
		case DropWhileCowering:
			{
				timeout -= dt;

				if (timeout<=0)
				{
					// Follows the carried object into a fall; otherwise stays cowering under a
					// load, falls, or idles. Afterwards it tries to pick up the first idle object
					// above.
					GameObject grOb = getGrabbedObject();

					if (grOb != null && grOb.getState() == State.Falling)
					{
						setState(State.Falling);
					}
					else if (state == State.DropWhileCowering && countAllNeighbours(Direction.Up, true) > 0)
					{
						setState(State.Cowering);
					}
					else
					{
						if (wouldFallDown())
						{
							setState(State.Falling);
							recursiveFallDown(); 
						}
						else
						{
							setState(State.Idle);
						}
					}

					for (GameObject o: getNeighbours(Direction.Up))
					{
						if (o.isIdle())
						{
							if (grabObject(o)) break;
						}
					}
				}
			}
			break;

		case Jumping:
		case DoubleJump:
			{
                // The vertical step is (vy * 7 - fallingSpeed) * dt: vy 2, fallingSpeed 1 and dt
                // 0.1 rise 1.3 tiles. If nothing moved overhead, it tries to grab what blocks it
                // and stops rising. Once vy reaches 0 the jump becomes a fall.
                vy -= currentGravity * dt;
                int returnCode = moveBy(0, ((vy * (GRAVITY_MULTIPLIER)) - currentFallingSpeed) * dt);

                getPlayfield().invalidateObjectOrder();

                // could not move up at all
                if ((returnCode & 0x0001) != 0)
                {
                    for (GameObject o: getNeighbours(Direction.Up))
                    {
                        if (grabObject(o)) break;
                    }
                    vy = 0;
                }
                if (vy <= 0) setState(GameObject.State.Falling);
            }
            break;

		case Falling:
			{
				boolean dropped = true;

                vy -= currentGravity * dt;
				// Clamping vy at -GRAVITY caps the gravity part of the fall speed.
				vy = Math.max(vy, -GRAVITY);

				int returnCode = moveBy(0, ((vy * (GRAVITY_MULTIPLIER_FALLING)) - currentFallingSpeed) * dt);

				getPlayfield().invalidateObjectOrder();

				// could not move down at all: landed
				if ((returnCode & 0x0004) != 0)
				{
					vy = 0;

					// A landing object first offers itself to objects below to be grabbed. Only a
					// plain drop notifies the objects below and turns Idle.
					for (GameObject o: getNeighbours(Direction.Down))
					{
						if (o.grabObject(this))
						{
							dropped = false;
							break;
						}
					}

					getPlayfield().getRules().getAchievementWatcher().onObjectDropped(this, !dropped);
	
					if (dropped)
					{
						for (GameObject o: getNeighbours(Direction.Down))
						{
							o.notifyTouched(this, Direction.Down, 0);
						}

						setState(GameObject.State.Idle);
					}
                    isNewObject = false;
				}
				else
				{
					// A partly blocked fall matches the fastest-falling object below so it does
					// not overtake it. currentFallingSpeed divided by the multiplier converts the
					// other object's constant speed into vy units. vy is then kept non-positive.
					if (((returnCode & 0x0400) != 0) && (vy != 0))
					{
						for (GameObject o: getNeighbours(Direction.Down))
						{

							if (o.getTop() < getBottom()) continue;

							float ovy = o.vy;

							if (o.getState() == GameObject.State.Falling)
							{
								ovy -= o.currentFallingSpeed / GRAVITY_MULTIPLIER;
							}
							vy = Math.max(vy, ovy);
						}
						if (vy > 0) vy = 0;
					}
				}

			}
			break;

		case ComboSolving:
		case Destroyed:
			// Timer chains end in Dead, where enterState schedules removal: PreDestroying to
			// Destroyed, and PreComboSolving to ComboSolving.
			timeout -= dt;
			if (timeout <= 0)
			{
				setState(State.Dead);
			}
			break;

		case PreDestroying:
			timeout -= dt;
			if (timeout <= 0)
			{
				setState(State.Destroyed);
			}
			break;

		case PreComboSolving:
			timeout -= dt;
			if (timeout <= 0)
			{
				setState(State.ComboSolving);
			}
			break;
		}
		
		// The sprite animates every frame, even in states this switch ignores.
		if (sprite != null)
		{
			sprite.update(dt);
		}
	}



	public void showShadow(boolean show)
	{
	}

	

	@Override
	public String toString()
	{
		// Formats class name, state and position, for example "Foo [Idle] @2.0/3.0".
		return getClass().getSimpleName() + " [" + getState() + "]"
			+ " @" + getX() + "/" + getY();
	}

}
