/*
 * Drives the player-controlled game object from input flags, per-frame updates and state changes.
 * Input setters store horizontal movement and jump/grab key flags, and update(dt) turns them into
 * walking, jumping, falling or pushing according to the current state. A push runs across several
 * frames: pushObjects, pushDirection and pushDistance are set when it starts, update moves the
 * pushed objects until one tile is covered, then snaps them to the grid and either continues or
 * ends the push. enterState and leaveState adjust height and grabbed-object anchors, while
 * pickObject, grabObject, digDown and dropGrabbedObject choose which object to carry or where to
 * put it down.
 */
package com.hg.viking.game;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.viking.sprites.GameObjectSprite;
import com.hg.viking.sprites.PlayerSprite;

import java.util.ArrayList;

public class Player extends GameObject {
	
	public static final float INTRO_FALLING_SPEED = 10f;
	public static final float WALKING_SPEED = 5.0f;

	public static final float JUMP_SINGLE_POWER = 1.2f;
	public static final float JUMP_DOUBLE_POWER = 0.9f;
	public static final float SPEED_MULTIPLIER_PUSHING = 0.75f;
	public static final float SPEED_MULTIPLIER_KICKING = 1.5f;
	/**
	 * canPush compares these limits with "greater than", so a plain push may move at most two
	 * boxes, a push while carrying moves none, and a kick moves at most one box whether carrying
	 * or not.
	 */
	public static final int MAX_BOXES_TO_PUSH = 2;
	public static final int MAX_BOXES_TO_PUSH_WHEN_CARRY = 0;
	public static final int MAX_BOXES_TO_PUSH_ON_JUMP = 1;
	public static final int MAX_BOXES_TO_KICK = 1;
	public static final int MAX_BOXES_TO_KICK_WHEN_CARRY = 1;
	/**
	 * Time the player must stay blocked in WantPush or CannotPush before update tries to start a
	 * push; it is counted down by dt.
	 */
	public static final float TIMEOUT_BEFORE_PUSHING = 0.3f;
	/**
	 * onBuffsChanged multiplies the values of all buffs of this type into speed.
	 */
	public static final String BUFF_TYPE_PLAYER_SPEED = "Player.Speed";
	public static final String BUFF_TYPE_PLAYER_STRENGTH = "Player.Strength";
	
	/**
	 * Both key flags also act as requests queued during a push: when the push ends, update runs
	 * pickObject or jump if they are still set, then clears them.
	 */
	private boolean keyDownJump;
	private boolean keyDownGrab;
	/**
	 * Set by a jump from the ground, used up by the one allowed mid-air jump, and cleared when the
	 * player enters Idle.
	 */
	private boolean doubleJumpAvailable;
	/**
	 * Product of all active speed buffs, 1 when there are none; it scales walking, pushing and
	 * both jump powers.
	 */
	private float speed = 1;
	private float original_height = 2;
	/**
	 * Height used while cowering under a load; original_height is used when standing.
	 */
	private float squeezed_height = 1;
	/**
	 * Non-null only while a push or kick is in progress; this switches update into its push
	 * branch.
	 */
	private ArrayList<GameObject> pushObjects;
	/**
	 * Remaining horizontal distance of the current push; each push starts at one tile.
	 */
	private float pushDistance;
	private Direction pushDirection;
	/**
	 * Horizontal speed added up while a jump is blocked sideways; once its absolute value passes
	 * 0.2, a mid-air push may start.
	 */
	private float pushForce;
	
	public Player() {
		super();
		// Starts at the standing height, the same value as original_height.
		setWidth(0.5f);
		setHeight(2.0f);
	}
	
	@Override
	public GameObjectSprite<? extends GameObject> createSprite() {
		return new PlayerSprite(this);
	}

	@Override
	public void init() {
		setFallingSpeed(0, 4f);
	}

	@Override
	public void setDirection(Direction direction) {
		// Acts only on a real change of direction; each turn also flips the carried object's
		// display direction, so it turns along with the player.
		if (getDirection()!= direction) {
			super.setDirection(direction);
			setDisplayDirection(direction);
			if (getGrabbedObject() != null) {
				getGrabbedObject().setDisplayDirection(getGrabbedObject().getDisplayDirection().getOpposite());
			}
		}
	}
	
	/**
	 * mx is stored as vx, which update multiplies by WALKING_SPEED, speed and dt; in IntroFalling,
	 * GrabUp and any state not listed, vx is left unchanged.
	 */
	public void setMovement(float mx, float my) {
		switch (getState()) {
		case Idle:
		case IdleDeep:
		case Balancing:
		case Walking:
		case WantPush:
		case CannotPush:
		case Pushing:
		case KickBoxing:
		case Jumping:
		case DoubleJump:
		case Falling:
			setVx(mx);
			break;
		case IntroFalling:
			break;
		case GrabUp:
			break;
		}
	}
	
	/**
	 * The multiplier takes effect only when the buff list is reported to onBuffsChanged.
	 */
	public void addSpeedMultiplier(Object key, float duration, float multiplier) {
		getPlayfield().getRules().addBuff(new Buff(key, BUFF_TYPE_PLAYER_SPEED, duration, multiplier));
	}
		
	public void setJumpKeyDown(boolean down) {
		keyDownJump = down;
	}

	public void setGrabKeyDown(boolean down) {
		keyDownGrab = down;
	}

	@Override
	protected void enterState(State state, State fromState) {
		super.enterState(state, fromState);
		// Idle has no break, so entering Idle both clears the double-jump flag and runs the
		// Falling height restore.
		switch (state) {
		case Idle:
			doubleJumpAvailable = false;
		case Falling:
			// Undoes a squeezed height left over from cowering and restores the carry anchors to
			// the standing height.
			if (height != original_height) {
				setHeight(original_height);
				setGrabbedObjectMaxAnchor(0, getPlayfield().screen2mapY(75));
				setGrabbedObjectAnchor(0, getPlayfield().screen2mapY(75));
				setPosition(getX(), getY());
			}
			break;
		case Jumping:
			// Marking the key as held makes update keep adding to vy while it stays held;
			// pushForce is reset so sideways pressure from an earlier jump cannot trigger a push.
			keyDownJump = true;
			pushForce = 0;
			break;
		case DoubleJump:
			keyDownJump = true;
			break;
		case Pushing:
		case KickBoxing:
			// Swallow Jump key
			keyDownJump = false;
			keyDownGrab = false;
			break;
		case WantPush:
		case CannotPush:
			// Starts the delay that update counts down before it attempts a push.
			timeout = TIMEOUT_BEFORE_PUSHING;
			break;
		case GrabUp:
			setGrabbedObjectAnchor(0, getPlayfield().screen2mapY(75));
			setGrabbedObjectMaxAnchor(0, getPlayfield().screen2mapY(75));
			setHeight(original_height);
			break;
		case GrabUpWhileCowering:
			setGrabbedObjectAnchor(0, squeezed_height);
			setGrabbedObjectMaxAnchor(0, squeezed_height);
			setHeight(original_height);
			break;
		case GrabDown:
			setGrabbedObjectAnchor(0, getPlayfield().screen2mapY(75));
			setGrabbedObjectMaxAnchor(0, getPlayfield().screen2mapY(75));
			setHeight(original_height);
			break;
		case GrabSide:
			setGrabbedObjectAnchor(0, getPlayfield().screen2mapY(75));
			setGrabbedObjectMaxAnchor(0, getPlayfield().screen2mapY(75));
			setHeight(original_height);
			break;
		case Cowering:
			// Only the maximum anchor is lowered here; the anchor itself and the objects stacked
			// above are moved down in update's Cower branch.
			setGrabbedObjectMaxAnchor(0, squeezed_height);
			setHeight(squeezed_height);
			setPosition(getX(), getY());
			break;
		}
		
		// The sprite is told after the height and anchors are set, so it sees the new geometry.
		if (sprite != null) {
			sprite.onStateChanged(state);
		}
		if (getPlayfield() != null) {
			getPlayfield().getRules().getAchievementWatcher().onPlayerEnterState(this, state, fromState);
		}
		
		// This second switch runs after onStateChanged, so getCurrentAnimationTime is read after
		// the sprite has been notified; checkBalance acts only when the state is Idle.
		switch (state) {
		case Idle:
		case Falling:
			checkBalance();
			break;
			
		case GrabUpWhileCowering:
		case GrabDown:
		case GrabSide:
		case Drop:
		case DropWhileCowering:
			// set timeout to allow the animation to play
			timeout = 0.1f + getSprite().getCurrentAnimationTime();
			getSprite().updateObjectAnchor(state, 0);
			break;
		}
	}
	
	@Override
	protected boolean leaveState(State state, State nextState) {
		// The sprite and achievement watcher hear about the exit before the state-specific cleanup
		// below, and super.leaveState gives the result.
		if (sprite != null) {
			sprite.onLeaveState(state, nextState);
		}
		if (getPlayfield() != null) {
			getPlayfield().getRules().getAchievementWatcher().onPlayerLeaveState(this, state, nextState);
		}

		switch (state) {
		case Drop:
			setHeight(original_height);
			break;
		case DropWhileCowering:
			setHeight(squeezed_height);
			break;
		case GrabDown:
		case GrabSide:
			// idle objects in the adjacent row start falling
			int y = getBounds().bottom + 1;
			for (int x = getBounds().left; x <= getBounds().right; x++) {
				GameObject o = getPlayfield().getObjectAt(x, y);
				if (o != null && o != this) {
					if (o.isIdle()) {
						o.setState(State.Falling);
					}
				}
			}
			break;
		}
		
		return super.leaveState(state, nextState);
	}

	/**
	 * Splits the player's width into two halves and checks which halves rest on objects below.
	 * Example: left 3.0, right 3.5, mid 3.25, with one box spanning 2.0 to 3.2: only the left half
	 * is supported, so the player faces Right and enters Balancing. If both halves or neither half
	 * is supported, nothing changes. It does nothing while carrying or when not Idle.
	 */
	private void checkBalance() {
		if (getState() == State.Idle && !isCarrying()) {
			boolean leftSupport = false;
			boolean rightSupport = false;
			float left = getLeft();
			float right = getRight();
			float mid = (left + right) / 2.0f;
			for (GameObject o : getNeighbours(Direction.Down)) {
				if (o.getRight() > left && o.getLeft() < mid) {
					leftSupport = true;
				}
				if (o.getRight() > mid && o.getLeft() < right) {
					rightSupport = true;
				}
			}

			if (leftSupport && !rightSupport) {
				setDirection(Direction.Right);
				setState(State.Balancing);
			}
			if (rightSupport && !leftSupport) {
				setDirection(Direction.Left);
				setState(State.Balancing);
			}

		}
	}
	
	public boolean isCowering() {
		switch (getState()) {
		case GrabUpWhileCowering:
		case DropWhileCowering:
		case Cower:
		case Cowering:
			return true;
		}
		return false;
	}
	
	public CGGeometry.CGPoint getPosition() {
		// Reads the position from the sprite, so it needs a sprite to exist.
		return sprite.position;
	}
	
	/**
	 * Only contact from Down is handled. If the player can fall, that takes priority. Otherwise,
	 * outside the grab, drop and cower states, a level of 1 or more makes the player cower, and
	 * carrying adds one level, so a carrying player cowers even at level 0.
	 */
	protected void notifyTouched(GameObject from, Direction direction, int level) {
		switch (direction) {
		case Down:
			if (!fallIfPossible()) {
				switch (getState()) {
				case GrabUp:
				case GrabUpWhileCowering:
				case GrabDown:
				case GrabSide:
				case Drop:
				case DropWhileCowering:
				case Cower:
				case Cowering:
					break;
				default:
					if (isCarrying()) {
						level++;
					}
					if (level >= 1) {
						if (getState() != State.Cower && getState() != State.Cowering) {
							setState(State.Cower);
						}
					}
				}
			}
			break;
		}
	}
	
	protected void notifyCubesDestroyed() {
		switch (getState()) {
		case Cowering:
			// Stops cowering once nothing is stacked above.
			if (countAllNeighbours(Direction.Up, false) < 1) {
				setState(State.Idle);
			}
			break;
		case Idle:
			checkBalance();
			break;
		}
	}
	
	@Override
	public void onBuffsChanged(Iterable<Buff> buffs) {
		super.onBuffsChanged(buffs);
		// Recomputed from 1 each time, so removing a buff works. Example: speed buffs of 1.5 and
		// 0.5 give 0.75.
		speed = 1.0f;
		for (Buff buff: buffs) {
			if (BUFF_TYPE_PLAYER_SPEED.equals(buff.getType())) {
				speed *= buff.getValue();
			}
		}
	}

	public void update(float dt) {
		super.update(dt);
		float speedX = getVx();
		// Example: vx 1, speed 1, dt 0.02 gives 5 × 0.02 = 0.1 map units this frame.
		speedX *= WALKING_SPEED * speed;
		speedX *= dt;
		if (pushObjects != null) {
			// Move touched objects instead
			speedX = WALKING_SPEED * speed * dt;
			float rest = 0;
			switch (getState()) {
			case KickBoxing:
				speedX *= SPEED_MULTIPLIER_KICKING;
				break;
			default:
				speedX *= SPEED_MULTIPLIER_PUSHING;
			}
			// Clamps the last step to the remaining distance; rest then holds the overshoot as a
			// negative number. Example: 0.05 left with a step of 0.075 moves 0.05 and sets rest to
			// -0.025.
			if (speedX > pushDistance) {
				rest = pushDistance - speedX;
				speedX = pushDistance;
			}
			pushDistance -= speedX;
			speedX *= pushDirection.getX();
			int i = pushObjects.size();
			// Only objects still in Pushed move; objects that changed state during the push stay
			// where they are.
			while (--i >= 0) {
				GameObject o = pushObjects.get(i);
				if (o.getState() == State.Pushed) {
					o.moveBy(speedX, 0);
				}
			}
			
			if (pushDistance <= 0) {
				boolean continuePushing = false;
				// Move pushed objects and player to nearest full coordinates
				// Unlock all containing fields, place objects, lock them
				getPlayfield().unlockFields(this, getBounds());
				for (GameObject o : pushObjects) {
					if (o.getState() == State.Pushed) {
						getPlayfield().unlockFields(o, o.getBounds());
					}
				}
				for (GameObject o : pushObjects) {
					if (o.getState() == State.Pushed) {
						// Rounds each pushed object to the nearest whole x, for example 3.97
						// becomes 4.
						o.setPosition((int)(o.getX() + 0.5f), o.getY());
					}
				}
				// The player is set back 0.05 against the push direction, then moved 0.1 forward
				// through moveBy, so the net result is a 0.05 advance only if moveBy is not
				// blocked.
				setPosition(getX() + pushDirection.getX() * -0.05f, getY());
				moveBy(pushDirection.getX() * 0.1f, 0);
				getPlayfield().lockFields(this, getBounds());
				
				// Check if objects can fall
				boolean anyFalling = false;
				anyFalling |= wouldFallDown();
				for (GameObject o : pushObjects) {
					anyFalling |= o.wouldFallDown();
				}
				
				// Checked in priority order: a possible fall, then a queued jump or grab, then a
				// finished kick; only a plain push can continue.
				if (anyFalling) {
					setState(State.Idle);
				} else if (keyDownJump || keyDownGrab) {
					setState(State.Idle);
				} else if (getState() == State.KickBoxing) {
					setState(State.Idle);
				} else if (getState() == State.Pushing) {
					// Don't keep pushing the player if he cannot move towards
					// the pushed object anymore
					if (pushDirection == Direction.Left && getVx() >= 0
							|| pushDirection == Direction.Right && getVx() <= 0) {
						setState(State.Idle);
					} else {
						// Look to see if there are other objects to push
						// immediately and if player is still moving towards
						// those. If this is the case, keep pushing
						GameObject object = getPlayfield().getObjectAt(
										pushDirection == Direction.Left ? 
										getBounds().left - 1 : 
										getBounds().right + 1,
										getBounds().top);
						if (object != null && object.getState() == State.Pushed) {
							ArrayList<GameObject> pushableObjects = new ArrayList<GameObject>();
							collectObjects(object, pushDirection, false,
									pushableObjects);
							// Keeps pushing only if the next tile holds exactly the same set of
							// objects; otherwise WantPush starts a fresh push with the new set
							// after the timeout.
							if (pushObjects.size() == pushableObjects.size()
									&& pushObjects.containsAll(pushableObjects)) {
								if (!canPush(pushObjects, pushDirection, State.Pushing)) {
									setState(State.CannotPush);
								} else {
									continuePushing = true;
								}
							} else {
								setState(State.WantPush);
							}
						} else {
							// Player cannot move towards the box and no other
							// box can be pushed -- time to go idle
							setState(State.Idle);
						}
					}
				}
				if (continuePushing) {
					// Starts the next tile's distance from the overshoot, and each pushed object
					// is moved by rest along the push direction.
					pushDistance = 1 - rest;
					i = pushObjects.size();
					while (--i >= 0) {
						pushObjects.get(i).moveBy(pushDirection.getX() * rest, 0);
					}
				} else {
					// Each object is checked for combos, returned from Pushed to Idle and allowed
					// to fall; clearing pushObjects ends the push branch, and a queued grab wins
					// over a queued jump.
					for (GameObject o : pushObjects) {
						getPlayfield().queryForFindCombos(o);
						if (o.getState() == State.Pushed) {
							o.setState(State.Idle);
						}
						o.fallIfPossible();
					}
					pushObjects = null;
					if (keyDownGrab) {
						pickObject(pushDirection);
					} else if (keyDownJump) {
						jump();
					}
					keyDownGrab = false;
					keyDownJump = false;
					fallIfPossible();
				}
			}
		}
		// moveBy result flags: 2 = blocked right, 4 = blocked down, 8 = blocked left
		int result;
		switch (getState()) {
		case IntroFalling:
			// Descends at a fixed speed regardless of input until the blocked-down flag stops the
			// fall.
			result = moveBy(0, -INTRO_FALLING_SPEED * dt);
			getPlayfield().invalidateObjectOrder();
			if ((result & 4) != 0) {
				setState(State.Idle);
			}
			break;
		case GrabUpWhileCowering:
		case GrabUp:
			// Nothing happens until the player holds an object. If something sits on the carried
			// object the player cowers; otherwise the carry anchors are restored and the player
			// returns to Idle.
			if (getGrabbedObject() != null) {
				if (getGrabbedObject().countAllNeighbours(Direction.Up, false) > 0) {
					setState(State.Cower);
				} else {
					setGrabbedObjectAnchor(0, getPlayfield().screen2mapY(75));
					setGrabbedObjectMaxAnchor(0, getPlayfield().screen2mapY(75));
					setHeight(original_height);
					setState(State.Idle);
				}
				setPosition(getX(), getY());
				fallIfPossible();
			}
			break;
		case Cower:
			if (getGrabbedObject() != null) {
				// The stack above is gathered before the height change. Example: height 2 to 1
				// gives a diff of -1, so every stacked object moves down one unit and is checked
				// for combos. The state becomes Cowering even when nothing is carried.
				ArrayList<GameObject> stack = (ArrayList<GameObject>) getAllNeighbours(Direction.Up, false);
				float oldHeight = getHeight();
				setGrabbedObjectAnchor(0, squeezed_height);
				setGrabbedObjectMaxAnchor(0, squeezed_height);
				setHeight(squeezed_height);
				setPosition(getX(), getY());
				float newHeight = getHeight();
				float diff = newHeight - oldHeight;
				for (GameObject object: stack) {
					object.moveBy(0, diff);
					getPlayfield().queryForFindCombos(object);
				}
			}
			setState(State.Cowering);
			break;
		case DoubleJump:
		case Jumping:
			result = moveBy(speedX, 0);
			if (keyDownJump) {
				// Holding the key adds 2 × dt to vy each frame, for example 0.04 at dt 0.02.
				vy += 4.0f * dt / 2;
			}
			// 0xa combines the blocked-right and blocked-left flags, so this tests for any
			// sideways block.
			if ((result & 0xa) == 0) {
				pushForce = 0;
			} else {
				pushForce += speedX;
				int currTileY = (int) getY();
				// Estimates the tile row seven vertical steps back. Example: y 3.05, vy 1, dt 0.02
				// gives 2.91, so row 2 is below row 3 and the player has just risen into a new
				// row.
				int lastTileY = (int)(getY() - getVy() * dt * 7f);
				if (Math.abs(pushForce) > 0.2f && currTileY > lastTileY) {
					int x;
					Direction dir;
					if (speedX < 0) {
						dir = Direction.Left;
						x = getBounds().left - 1;
					} else {
						dir = Direction.Right;
						x = getBounds().right + 1;
					}
					GameObject object = getPlayfield().getObjectAt(x, getBounds().top);
					if (object != null) {
						ArrayList<GameObject> pushableObjects = new ArrayList<GameObject>();
						collectObjects(object, dir, false, pushableObjects);
						// A mid-air push moves one object at most and needs the cell above it to
						// be free or taken by the same object; the player's y is truncated to a
						// whole row before pushing.
						if (canPush(pushableObjects, dir, State.Pushing) && pushableObjects.size() <= 1) {
							// Make sure there's enough space for the object
							GameObject stack = getPlayfield().getObjectAt(x, getBounds().top + 1);
							if (stack == null || stack == object) {
								pushDirection = dir;
								pushDistance = 1;
								pushObjects = pushableObjects;
								setPosition(getX(), (int)getY());
								for (GameObject o : pushableObjects) {
									o.setState(State.Pushed);
								}
								setState(State.Pushing);
							}
						}
					}
				}
			}
			break;
		case Falling:
			moveBy(speedX, 0);
			break;
		case Walking:
			((PlayerSprite)sprite).setNextWalkAnimationFrame();
			if (speedX == 0) {
				setState(State.Idle);
			} else {
				result = moveBy(speedX, 0);
				if ((result & 0xa) != 0) {
					// Being blocked at the first or last playfield column stops walking; being
					// blocked anywhere else turns walking into an attempt to push.
					if ((result & 8) != 0 && getTileX() == 0
							|| (result & 2) != 0
							&& getTileX() == getPlayfield().getWidth() - 1) {
						setState(State.Idle);
					} else {
						setState(State.WantPush);
					}
				}
				fallIfPossible();
			}
			break;
		case Balancing:
			if (speedX != 0) {
				setState(State.Walking);
			}
			break;
		case Idle:
		case IdleDeep:
			if (speedX != 0) {
				result = moveBy(speedX, 0);
				// The move is still applied; only the switch to Walking is skipped when the player
				// is blocked at the edge.
				if ((result & 8) != 0 && getTileX() == 0
						|| (result & 2) != 0
						&& getTileX() == getPlayfield().getWidth() - 1) {
					// Blocked at the playfield edge: stay idle
				} else {
					setState(State.Walking);
				}
			}
			break;
		case WantPush:
		case CannotPush:
			if (speedX == 0) {
				setState(State.Idle);
			} else {
				result = moveBy(speedX, 0); 
				if ((result & 0xa) == 0) {
					setState(State.Walking);
				} else if ((timeout -= dt) <= 0 && pushObjects == null) {
					Direction dir;
					int x;
					State pushState = State.Pushing;
					if (speedX < 0) {
						dir = Direction.Left;
						x = getBounds().left - 1;
					} else {
						dir = Direction.Right;
						x = getBounds().right + 1;
					}
					GameObject object = getPlayfield().getObjectAt(x, getBounds().top);
					if (object == null) {
						setState(State.CannotPush);
						timeout = TIMEOUT_BEFORE_PUSHING;
					} else {
						ArrayList<GameObject> pushableObjects = new ArrayList<GameObject>();
						collectObjects(object, dir, false, pushableObjects);
						// Check if there is object behind
						GameObject stack = getPlayfield().getObjectAt(x, getBounds().top + 1);
						// An object sitting above the target, or a carried object, turns the push
						// into a kick, which has its own limits. Example: carrying with one box
						// ahead gives a weight of 1, which is within MAX_BOXES_TO_KICK_WHEN_CARRY.
						if (stack != null && stack != object) {
							pushState = State.KickBoxing;
						}
						if (isCarrying()) {
							pushState = State.KickBoxing;
						}
						if (canPush(pushableObjects, dir, pushState)) {
							pushDirection = dir;
							pushDistance = 1;
							pushObjects = pushableObjects;
							for (GameObject o: pushableObjects) {
								o.setState(State.Pushed);
							}
							setState(pushState);
						} else {
							timeout = TIMEOUT_BEFORE_PUSHING;
							setState(State.CannotPush);
						}
					}
				}
			}
			break;
		case Pushing:
			// The player walks at the normal speed while the pushed objects are moved separately
			// by the push branch above.
			result = moveBy(speedX, 0); 
			((PlayerSprite)sprite).setNextWalkAnimationFrame();
			fallIfPossible();
			break;
		}
	}
	
	
	public void jump() {
		// Marks the key as held so update extends the jump, or so a jump is queued during a push.
		setJumpKeyDown(true);
		switch (getState()) {
		case Idle:
		case IdleDeep:
		case Balancing:
		case Walking:
		case WantPush:
		case CannotPush:
			// A ground jump uses power 1.2 times speed and enables one mid-air jump at 0.9 times
			// speed.
			jump(JUMP_SINGLE_POWER * speed);
			doubleJumpAvailable = true;
			break;
		case Jumping:
		case Falling:
			if (doubleJumpAvailable) {
				doubleJumpAvailable = false;
				setState(State.DoubleJump);
				jump(JUMP_DOUBLE_POWER * speed);
			}
			break;
		case Cowering:
			// While cowering, the jump key puts down the carried object instead.
			if (isCarrying()) {
				dropGrabbedObject();
			}
			break;
		}
	}
	
	/**
	 * Recursively collects every object that would move with src: the next column in dir over
	 * src's rows, plus, for every object after the first, the row above it. Example: pushing right
	 * into A, with B right of A and C on top of B, collects A, B and C, but not anything on A. A
	 * repeated or null object stops the recursion, so cycles end.
	 */
	public void collectObjects(GameObject src, Direction dir, boolean getAbove,
			ArrayList<GameObject> list) {
		if (src == null || list.contains(src)) {
			return;
		}
		list.add(src);
		if (getAbove) {
			int x;
			for (x = src.getBounds().left; x <= src.getBounds().right; x++) {
				GameObject o = getPlayfield().getObjectAt(x, src.getBounds().bottom + 1);
				collectObjects(o, dir, getAbove, list);
			}
		}
		int x = dir == Direction.Left ? src.getBounds().left - 1 : src.getBounds().right + 1;
		for (int y = src.getBounds().top; y <= src.getBounds().bottom; y++) {
			GameObject o = getPlayfield().getObjectAt(x, y);
			collectObjects(o, dir, true, list);
		}
	}
	
	public boolean canPush(ArrayList<GameObject> objects, Direction dir, State action) {
		int weight = 0;
		for (GameObject object: objects) {
			switch (object.getState()) {
			case Idle:
			case IdleDeep:
			case Pushed:
				// Each object must be resting or already pushed and must not already be in the
				// playfield's last column in the push direction; weight counts the objects.
				if (!(dir == Direction.Left && (int) object.getX() == 0
				|| dir == Direction.Right && (int) object.getX() == getPlayfield().getWidth() - 1)) {
					weight++;					
				} else {
					return false;
				}
				break;
			default:
				return false;
			}
		}
		switch (action) {
		case Pushing:
			// Reads as (carrying and weight over the carry limit) or weight over the plain limit.
			// Example: not carrying, three boxes gives false; carrying, one box to push gives
			// false. Actions other than Pushing and KickBoxing have no weight limit.
			if (isCarrying() && weight > MAX_BOXES_TO_PUSH_WHEN_CARRY || weight > MAX_BOXES_TO_PUSH) {
				return false;
			}
			break;
		case KickBoxing:
			if (isCarrying() && weight > MAX_BOXES_TO_KICK_WHEN_CARRY || weight > MAX_BOXES_TO_KICK) {
				return false;
			}
			break;
		}
		return true;
	}
	
	public boolean canGrab(GameObject object) {
		// Only whether something is already held is checked.
		if (getGrabbedObject() == null) {
			return true;
		}
		return false;
	}
	
	public boolean grabObject(GameObject object) {
		boolean grab = false;
		if (canGrab(object)) {
			// The state depends on where the object is. Example: player at x 3 and object at x 4
			// on the same row gives a distance of 1, above 0.7, so GrabSide. Directly above gives
			// GrabUp, or GrabUpWhileCowering when cowering. The same y gives GrabDown, and any
			// other position grabs nothing. The state is set before super.grabObject runs.
			if (Math.abs(object.getX() - getX()) > 0.7f && object.getY() < getY() + 1) {
				setState(State.GrabSide);
				grab = true;
			} else if (object.getY() > getY()) {
				if (!isCowering()) {
					// Align with the grabbed object when more than one object is above
					int count = 0;
					for (GameObject object1: getNeighbours(Direction.Up)) {
						count++;
					}
					if (count > 1) {
						setPosition(object.getX(), getY());
					}
					setState(State.GrabUp);
				} else {
					setState(State.GrabUpWhileCowering);
				}
				grab = true;
			} else if (object.getY() == getY()) {
				setState(State.GrabDown);
				grab = true;
			}	
			if (grab) {
				return super.grabObject(object);
			}
		}
		return false;
	}

	@Override
	protected void setGrabbedObject(GameObject object) {
		// The achievement watcher is told before the grab is stored.
		getPlayfield().getRules().getAchievementWatcher().onPlayerGrabbedObject(object);
		super.setGrabbedObject(object);
	}



	public void pickObject(Direction direction) {
		pickObject(direction, true);
	}
	
	public void pickObject(Direction direction, boolean tryAlternatives) {
		// Calling this while holding something puts it down instead.
		if (getGrabbedObject() != null) {
			dropGrabbedObject();
		} else {
			switch (getState()) {
			case Idle:
			case IdleDeep:
			case Balancing:
			case Walking:
			case WantPush:
			case CannotPush:
				switch (direction) {
				case Up:
					break;
				case Right:
				case Left:
					boolean foundAnyObjects = false;
					GameObject object = null;
					// Try to grab an object which's head is in grabbers 2D space
					for (GameObject o: getNeighbours(direction)) {
						if (o.getBottom() < getBottom()) {
							continue;
						}
						object = o;
						foundAnyObjects = true;
						break;
					}
					
					// Check if the candidate is way beyond grabber's reach
					switch (direction) {
					case Right:
						if (object != null && getRight() - object.getLeft() < -0.25f) {
							object = null;
						}
						break;
					case Left:
						if (object != null && getLeft() - object.getRight() > 0.25f) {
							object = null;
						}
						break;
					}
					
					if (object != null) {
						// Check if object is covered from the top. Do not allow to grab when covered
						int y = (int) (getTop() + object.getHeight() + 0.99f);
						for (int x = getBounds().left; x <= getBounds().right; x++) {
							if (getPlayfield().getObjectAt(x, y) != null) {
								object = null;
								break;
							}
						}
					}
					
					if (foundAnyObjects) {
						if (object != null && (object.isIdle() || object.getState() == State.Falling)) {
							grabObject(object);
						}
					} else if (tryAlternatives) {
						switch (getState()) {
						case Idle:
						case IdleDeep:
							// Falling back with tryAlternatives false stops Down and the sideways
							// directions from calling each other forever.
							pickObject(Direction.Down, false);
							break;
						}
					}
					break;
				case Down:
					foundAnyObjects = false;
					
					object = getPlayfield().getObjectAt(getTileX(), getTileY() - 1);
					if (object != null && object != this && object.isIdle()) {
						if (canGrab(object)) {
							// The object is unlocked and the player moved onto its tile before
							// grabbing, so the player takes the dug-out object's cell.
							object.unlockPosition();
							setPosition(object.getTileX(), object.getTileY());
							grabObject(object);
							break;
						}
					}
					
					// Try to grab an object which's head is in grabbers 2D space
					for (GameObject o: getNeighbours(Direction.Down)) {
						if (o.isIdle()) {
							if (canGrab(o)) {
								// Have to fix object's tile position right away
								o.unlockPosition();
								setPosition(o.getTileX(), o.getTileY());
								grabObject(o);
								foundAnyObjects = true;
								break;
							}
						}
					}
										
					if (foundAnyObjects == false && tryAlternatives) {
						pickObject(getDirection(), false);
					}
					
					break;
				}
				break;
				
			case Jumping:
			case DoubleJump:
			case Falling:
				// We got to find the best candidate to pick
				ArrayList<GameObject> objects = new ArrayList<GameObject>();
				
				// We try to get one of the objects in grabber's position
				// Search for the objects at grabber's head
				Direction grabDirection = getDirection();
				if (grabDirection.isIn(Direction.MASK_HORIZONTAL)) {
					for (GameObject o: getNeighbours(grabDirection)) {
						if (!canGrab(o)) {
							continue;
						}
						if (o.getState() == State.Falling || o.isIdle()) {
							if (!(o.getBottom() < getBottom() - 0.25)) {
								objects.add(o);
							}
						}
					}
					// Search for the falling objects at grabber's position
					if (objects.isEmpty()) {
						for (GameObject o: getNeighbours(grabDirection)) {
							if (!canGrab(o)) {
								continue;
							}
							if (o.getState() == State.Falling) {
								if (!(o.getTop() <= getBottom())) {
									objects.add(o);
								}
							}
						}
					}
				}
				
				// Search for the falling object below 
				if (objects.isEmpty() || grabDirection == Direction.Down) {
					grabDirection = Direction.Down;
					for (GameObject o: getNeighbours(grabDirection)) {
						if (!canGrab(o)) {
							continue;
						}
						if (o.getState() == State.Falling) {
							grabDirection = Direction.Down;
							objects.add(o);
						}
					}
				}
				
				// Check if object is left or right and not in grabber's range
				if (objects.size() > 0) {
					GameObject object = objects.get(0);
					if (canGrab(object)) {
						if (!(grabDirection == Direction.Left && getLeft() - object.getRight() > 0.25f
								|| grabDirection == Direction.Right && getRight() - object.getLeft() < -0.25f)) {
							if (grabDirection == Direction.Down) {
								object.unlockPosition();
								setPosition(object.getX(), object.getY());
							}
							grabObject(object);
						}
							
					}
				}
				
				break;
				
			default:
				// In any other state the request is remembered, so a push in progress can run
				// pickObject once it finishes.
				setGrabKeyDown(true);
			}
		}
	}

	public void digDown() {
		switch (getState()) {
		case Idle:
		case IdleDeep:
			if (getGrabbedObject() == null) {
				pickObject(Direction.Down, false);
			} else {
				// Find a block "down"
				// If any, set our position equal to its position minus one
				int tileX = (int) (getX() + 0.5f);
				GameObject object = getPlayfield().getObjectAt(tileX, (int) (getY() - 1));
				if (object != null) {
					unlockPosition();
					GameObject grabbed = getGrabbedObject();
					// Lets go of the carried object, moves onto the object below and tries to grab
					// it; on success the old load is moved onto the same column, otherwise it is
					// grabbed back.
					looseGrabbedObject();
					setPosition(tileX, object.getY());
					if (grabObject(object)) {
						grabbed.setPosition(tileX, grabbed.getY());
					} else {
						grabObject(grabbed); 
					}
				}
			}
			break;
		}
	}

	public void dropGrabbedObject() {
		switch (getState()) {
		case Idle:
		case IdleDeep:
		case Balancing:
		case Walking:
		case Jumping:
		case DoubleJump:
		case Falling:
			if (getGrabbedObject() != null) {
			
				int x = (int) (getX() + 0.5f);
				int y = (int) (getY());
				GameObject o;
				// Scans upward from the player's row in the rounded column, skipping the player
				// and its load; the first other cell must be empty or idle, otherwise nothing is
				// dropped.
				while (true) {
					o = getPlayfield().getObjectAt(x, y);
					if (o != this && o != getGrabbedObject()) {
						if (o == null || o.isIdle()) {
							break;
						} else {
							// Trying to bury the object in the ground?
							return;
						}
					}
					y++;
				}
				// Both coordinates are rounded to whole tiles before the Drop state starts.
				setPosition((int)(getX() + 0.5f), (int)(getY() + 0.5f));
				setState(State.Drop);
			}
			break;
		case Cowering:
			if (getGrabbedObject() != null) {			
				int x = (int) (getX() + 0.5f);
				int y = (int) (getY());
				GameObject o;
				while (true) {
					o = getPlayfield().getObjectAt(x, y);
					if (o != this && o != getGrabbedObject()) {
						if (o == null || o.isIdle()) {
							break;
						} else {
							// Trying to bury the object in the ground?
							return;
						}
					}
					y++;
				}
				// Same check as the standing case, but the drop starts from the cowering pose and
				// uses DropWhileCowering.
				setPosition(x, (int)(getY() + 0.5f));
				setState(State.DropWhileCowering);
			}

			break;
		}
	}


}
