/*
 * Defines zero-length actions that apply their whole effect when started: placing, flipping,
 * hiding, showing or toggling a node, or calling a method on another object through reflection.
 * The base class sets duration to 0, reports done at once and turns step into update(1). The
 * callback classes form a chain in which CCCallFuncND extends CCCallFuncN, which extends
 * CCCallFunc. CCCallFunc.startWithTarget runs execute, and each level overrides execute to find
 * its selector through its own static cache of Method lookups. The other subclasses act in
 * startWithTarget after super has set target_.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSCopying;
import com.hg.android.CoreTypes.NSObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * Instant action: zero duration and always done, so a single step applies its whole effect.
 */
public class CCActionInstant extends CCAction.CCFiniteTimeAction implements NSCopying {

	/**
	 * Duration 0 is what a CCSequence sees when it adds child durations. With an instant first
	 * child and a 2-second second child, split is 0/2 = 0, so the instant child is started,
	 * updated to 1 and stopped on the sequence's very first update.
	 */
	public void init() {
		super.init();
		duration = 0;
	}

	/**
	 * True even before any step has run, so nothing ever waits on this action's time.
	 */
	public boolean isDone() {
		return true;
	}

	/**
	 * dt is ignored; the effect is applied at its end point t = 1 at once.
	 */
	public void step(float dt) {
		update(1);
	}

	/**
	 * Empty here. Subclasses that act in startWithTarget keep it empty, so the update(1) from step
	 * changes nothing more.
	 */
	public void update(float t) {
		// do nothing
	}

	/**
	 * Reverse of an instant action is a copy of itself unless a subclass overrides it.
	 */
	public CCAction.CCFiniteTimeAction reverse() {
		return (CCAction.CCFiniteTimeAction) this.copy();
	}

	/**
	 * Calls a public method selector(CCNode, Object) on targetCallback, passing the action's
	 * target node and the stored data.
	 */
	public static class CCCallFuncND extends CCCallFuncN {
		/**
		 * Shared by all CCCallFuncND instances. Only successful lookups are put here, so a
		 * selector that is not found is looked up again on every execute.
		 */
		private static Hashtable<String, Method> functionCache = new Hashtable<String, Method>();
		/**
		 * Passed unchanged as the second argument on every call. The action holds the reference
		 * only.
		 */
		Object data;
		
		public static CCCallFuncND actionWithTarget(Object callbackTarget, String callbackSelector, Object callbackData) {
			CCCallFuncND a = new CCCallFuncND();
			a.initWithTarget(callbackTarget, callbackSelector, callbackData);
			
			return a;
		}
		
		/**
		 * The CCCallFunc path runs the base init, which sets duration to 0, and stores target and
		 * selector before data is set.
		 */
		public void initWithTarget(Object callbackTarget, String callbackSelector, Object callbackData) {
			super.initWithTarget(callbackTarget, callbackSelector);
			this.data = callbackData;
		}
		
		/**
		 * Runs from CCCallFunc.startWithTarget, after the base start has set target_.
		 */
		public void execute() {
			// Key is runtime class name plus selector, so one selector on different classes
			// resolves separately. Each subclass has its own static cache, so equal keys never mix
			// methods of different parameter lists.
			String hashKey = targetCallback.getClass().getName()+"##"+this.selector;
			Method call = functionCache.get(hashKey);
			if(call == null) {
				try {
					// Matches only a public method whose parameter types are exactly (CCNode,
					// Object). getMethod also finds public methods inherited by the callback's
					// class.
					call = targetCallback.getClass().getMethod(this.selector,CCNode.class, Object.class);
					functionCache.put(hashKey, call);
				} catch (SecurityException e) {
					CCMacros.CCLOGERROR("Error in CCCallFuncND:execute", e);
				} catch (NoSuchMethodException e) {
					CCMacros.CCLOGERROR("Error in CCCallFuncND:execute", e);
				}
			}
			// A failed lookup is only logged, as in CCCallFunc and CCCallFuncN; nothing is invoked.
			if(call == null)
				return;
			try {
				// target_ is the node this action was started on, and data follows it as the
				// second argument.
				call.invoke(targetCallback, this.target_,this.data);
			} catch (IllegalArgumentException e) {
				CCMacros.CCLOGERROR("Error in CCCallFuncND:execute", e);
			} catch (IllegalAccessException e) {
				CCMacros.CCLOGERROR("Error in CCCallFuncND:execute", e);
			} catch (InvocationTargetException e) {
				CCMacros.CCLOGERROR("Error in CCCallFuncND:execute", e);
			}
		}		
	}

	/**
	 * Calls selector on targetCallback, passing the action's target node when a one-argument form
	 * exists.
	 */
	public static class CCCallFuncN extends CCCallFunc {
		/**
		 * One table holds both the one-argument and the no-argument lookups under their two key
		 * forms.
		 */
		private static Hashtable<String, Method> functionCache = new Hashtable<String, Method>();
		
		public static CCCallFuncN actionWithTarget(Object callbackTarget,
				String callbackSelector) {

			CCCallFuncN a = new CCCallFuncN();
			a.initWithTarget(callbackTarget, callbackSelector);

			return a;
		}

		/**
		 * Tries selector(CCNode) first and falls back to a no-argument selector(). "##" keys the
		 * one-argument method and "@@" the no-argument one; callVoid records which was found so
		 * invoke gets the matching argument count.
		 */
		public void execute() {
			try {
				boolean callVoid = false;
				
				String hashKey = targetCallback.getClass().getName()+"##"+this.selector;
				String voidHash = targetCallback.getClass().getName()+"@@"+this.selector;
				// A cached one-argument method is tried before the no-argument key, so once both
				// forms are cached, the one-argument form is used.
				Method call = functionCache.get(hashKey);
				if(call == null) {
					call = functionCache.get(voidHash);
					callVoid = true;
					if(call == null) {
						try {
							// Any exception from this lookup, not only NoSuchMethodException,
							// leads to the no-argument attempt.
							call = targetCallback.getClass().getMethod(this.selector,CCNode.class);
							functionCache.put(hashKey, call);
							callVoid = false;
						} catch(Exception e) {
							// If the no-argument lookup also fails, its exception reaches the
							// outer catch and is only logged; nothing is invoked.
							call = targetCallback.getClass().getMethod(this.selector);
							functionCache.put(voidHash, call);
							callVoid = true;
						}
					} 
				}
				if(callVoid) {
					call.invoke(targetCallback);
				} else {
					call.invoke(targetCallback, this.target_);
				}
			} catch (Exception e) {
				CCMacros.CCLOGERROR("Error in CCCallFuncN:execute", e);
			}
			
		}

	}

	/**
	 * Calls a public no-argument method named selector on targetCallback when the action starts.
	 */
	public static class CCCallFunc extends CCActionInstant {
		private static Hashtable<String, Method> functionCache = new Hashtable<String, Method>();
		
		String selector;
		Object targetCallback;

		/**
		 * Builds the instance through create(c) and then runs the two-argument init, so a subclass
		 * created here uses its own execute override.
		 */
		public static <T extends CCCallFunc> T actionWithTarget(Class<T> c, Object callbackTarget,
				String callbackSelector) {
			T a = create(c);
			a.initWithTarget(callbackTarget, callbackSelector);

			return a;
		}

		public static CCCallFunc actionWithTarget(Object callbackTarget,
				String callbackSelector) {
			CCCallFunc a = new CCCallFunc();
			a.initWithTarget(callbackTarget, callbackSelector);

			return a;
		}

		public void initWithTarget(Object callbackTarget, String callbackSelector) {
			// super.init is CCActionInstant.init, which sets duration to 0.
			super.init();
			this.targetCallback = callbackTarget;
			this.selector = callbackSelector;
		}

		/**
		 * super first so target is set before the callback runs; it fires once per start.
		 */
		public void startWithTarget(NSObject aTarget) {
			super.startWithTarget(aTarget);
			execute();
		}

		public void execute() {
			//invoke the callback function
			try {
				String hashKey = targetCallback.getClass().getName()+"##"+this.selector;
				Method call = functionCache.get(hashKey);
				if(call == null) {
					call = targetCallback.getClass().getMethod(this.selector);
					// setAccessible is applied once, before caching, so later cache hits reuse the
					// same Method object.
					call.setAccessible(true);
					functionCache.put(hashKey, call);
				}
				call.invoke(targetCallback);
			} catch (Exception e) {
				CCMacros.CCLOGERROR("Error in CCCallFunc:execute", e);
			}
		}

		/**
		 * The copy shares the same callback object, not a clone of it.
		 */
		protected void copy(Object source) {
			CCCallFunc in = (CCCallFunc) source;

			super.copy(in);
			targetCallback = in.targetCallback;
			selector = in.selector;
		}

	}

	/**
	 * Moves its target node to a fixed position when started.
	 */
	public static class CCPlace extends CCActionInstant implements NSCopying {
		/**
		 * Owned point. initWithPosition and copy write its coordinates rather than replacing the
		 * object.
		 */
		CGGeometry.CGPoint position = new CGGeometry.CGPoint();

		public static CCPlace actionWithPosition(CGGeometry.CGPoint pos) {
			CCPlace a = new CCPlace();
			a.initWithPosition(pos);

			return a;
		}

		/**
		 * Coordinates are copied, so later changes to pos do not move this action.
		 */
		public void initWithPosition(CGGeometry.CGPoint pos) {
			super.init();
			this.position.x = pos.x;
			this.position.y = pos.y;
		}

		public void copy(Object source) {
			CCPlace in = (CCPlace) source;
			super.copy(in);
			this.position.x = in.position.x;
			this.position.y = in.position.y;
		}

		/**
		 * target_ must be a CCNode. The node is given this action's own point object.
		 */
		public void startWithTarget(NSObject aTarget) {
			super.startWithTarget(aTarget);
			((CCNode)target_).setPosition(position);
		}

	}

	/**
	 * Sets a sprite's vertical flip flag to a fixed value when started.
	 */
	public static class CCFlipY extends CCActionInstant {
		boolean flipY;

		public static CCFlipY actionWithFlipY(boolean y) {
			CCFlipY a = new CCFlipY();
			a.initWithFlipY(y);

			return a;
		}

		public void initWithFlipY(boolean y) {
			super.init();
			flipY = y;
		}

		/**
		 * The target must be a CCSprite, or the cast throws ClassCastException.
		 */
		public void startWithTarget(NSObject aTarget) {
			super.startWithTarget(aTarget);
			((CCSprite) aTarget).setFlipY(flipY);
		}

		/**
		 * Reversing yields the opposite flip value.
		 */
		public CCAction.CCFiniteTimeAction reverse() {
			return actionWithFlipY(!flipY);
		}

	}

	/**
	 * Sets a sprite's horizontal flip flag to a fixed value when started, with the same CCSprite
	 * requirement as CCFlipY.
	 */
	public static class CCFlipX extends CCActionInstant {
		boolean flipX;

		public static CCFlipX actionWithFlipX(boolean x) {
			CCFlipX a = new CCFlipX();
			a.initWithFlipX(x);

			return a;
		}

		public void initWithFlipX(boolean x) {
			super.init();
			flipX = x;
		}

		public void startWithTarget(NSObject aTarget) {
			super.startWithTarget(aTarget);
			((CCSprite) aTarget).setFlipX(flipX);
		}

		public CCAction.CCFiniteTimeAction reverse() {
			return actionWithFlipX(!flipX);
		}

	}

	/**
	 * Toggles, so running it twice restores the original visibility.
	 */
	public static class CCToggleVisibility extends CCActionInstant {
		/**
		 * Visibility is read at start, so the result depends on the node's state at that moment,
		 * not at construction.
		 */
		public void startWithTarget(NSObject aTarget) {
			super.startWithTarget(aTarget);
			((CCNode)target_).setVisible(!((CCNode)target_).visible());
		}
	}

	/**
	 * Hides its target node when started.
	 */
	public static class CCHide extends CCActionInstant {
		public void startWithTarget(NSObject aTarget) {
			super.startWithTarget(aTarget);
			((CCNode)target_).setVisible(false);
		}

		/**
		 * Hide and Show reverse to each other.
		 */
		public CCAction.CCFiniteTimeAction reverse() {
			return action(CCShow.class);
		}
	}

	/**
	 * Makes its target node visible when started.
	 */
	public static class CCShow extends CCActionInstant {
		public void startWithTarget(NSObject aTarget) {
			super.startWithTarget(aTarget);
			((CCNode)target_).setVisible(true);
		}

		public CCAction.CCFiniteTimeAction reverse() {
			return action(CCHide.class);
		}

	}
}
