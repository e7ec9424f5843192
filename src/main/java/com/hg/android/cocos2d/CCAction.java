/*
 * Defines the action base with its target and tag, a finite-time kind with a duration, and a
 * repeat-forever wrapper. Actions are built by class through reflection (create, then
 * NSObject.alloc) and then init, so each subclass needs a no-argument constructor. A run is
 * startWithTarget, then step calls, then stop, which drops the target. Copies carry the tag and
 * duration but not the target.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSCopying;
import com.hg.android.CoreTypes.NSObject;

/**
 * Base of all actions. The action manager starts an action on its target, steps it every frame
 * and stops and drops it once isDone() reports true.
 */
public class CCAction extends NSObject implements NSCopying {

	/**
	 * No action carries a real tag until setTag is called.
	 */
	public static final int kCCActionTagInvalid = -1;

	/** The node (or other object) the action runs on; null before start and after stop. */
	protected NSObject target_;
	protected int tag_ = kCCActionTagInvalid;

	/** Creates an action of the given class through its no-argument constructor and inits it. */
	public static <T extends CCAction> T action(Class<T> c) {
		T a = create(c);
		// init runs after construction and resets the tag.
		a.init();
		return a;
	}

	static <T> T create(Class<T> c) {
		// The class needs a no-argument constructor; otherwise alloc throws an unchecked
		// exception.
		return NSObject.alloc(c);
	}

	public void init() {
		super.init();
		tag_ = kCCActionTagInvalid;
	}

	public NSObject target() {
		return target_;
	}

	public int tag() {
		return tag_;
	}

	public void setTag(int tag) {
		tag_ = tag;
	}

	public void startWithTarget(NSObject aTarget) {
		target_ = aTarget;
	}

	public void stop() {
		// Dropping the target marks the action as no longer running.
		target_ = null;
	}

	public boolean isDone() {
		// The base action finishes at once, so it is removed after its first step.
		return true;
	}

	public void step(float dt) {
	}

	/** t runs from 0 to 1 over the action's duration. */
	public void update(float t) {
	}

	protected void copy(Object src) {
		super.copy(src);
		// The target is not copied, so a copy stays unbound until it is started.
		tag_ = ((CCAction) src).tag_;
	}

	/**
	 * An action with a duration: the only kind that sequences, spawns and repeats take.
	 */
	public static class CCFiniteTimeAction extends CCAction {
		protected float duration;

		public float duration() {
			return duration;
		}

		/** The plain action does nothing, so its reverse is another plain one. */
		public CCFiniteTimeAction reverse() {
			// The new instance has duration 0 and the default tag.
			return new CCFiniteTimeAction();
		}

		protected void copy(Object src) {
			super.copy(src);
			duration = ((CCFiniteTimeAction) src).duration;
		}
	}

	/**
	 * Repeats an interval action without end. When the inner action finishes, it restarts on the
	 * same target and takes the rest of the step.
	 */
	public static class CCRepeatForever extends CCAction {
		protected CCActionInterval other;

		public static <T extends CCRepeatForever> T actionWithAction(Class<T> c, CCActionInterval action) {
			T a = create(c);
			a.initWithAction(action);
			return a;
		}

		public void initWithAction(CCActionInterval action) {
			super.init();
			other = action;
		}

		public void startWithTarget(NSObject aTarget) {
			super.startWithTarget(aTarget);
			// The inner action is restarted on the same target in every cycle.
			other.startWithTarget(target_);
		}

		public void step(float dt) {
			other.step(dt);
			if (other.isDone()) {
				// diff is how far the inner action's elapsed time ran past its duration: with
				// duration 1.0 and elapsed 1.05, the restarted action steps 0.05 at once, so no
				// time is lost between cycles.
				float diff = other.elapsed() - other.duration();
				other.startWithTarget(target_);
				other.step(diff);
			}
		}

		public boolean isDone() {
			// Never done, so it runs until something outside stops it.
			return false;
		}
	}
}
