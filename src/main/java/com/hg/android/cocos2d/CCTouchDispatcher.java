/*
 * Handlers are kept sorted by priority in one list, and each records the pointer ids it claimed on
 * ccTouchBegan; later phases of a pointer go only to handlers holding its id. While dispatchOne
 * runs, locked diverts add and remove calls into pending, and its finally applies them in order,
 * so the list never changes under the loop. The down set of pointer ids is the only state read
 * from other threads, through getLastTouchAge, and it is guarded by its own lock.
 */
package com.hg.android.cocos2d;

import android.os.SystemClock;

import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.support.UITouch;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Hands each touch to the targeted delegates in ascending priority (a lower number comes first;
 * of equal priorities the one added last comes first). A delegate that claims a touch gets its
 * moves and end; a swallowing one keeps it from the delegates after it. Delegates added or removed
 * while a touch is dispatched take effect once that dispatch is over. Runs on the GL thread.
 */
public class CCTouchDispatcher {

	private static CCTouchDispatcher sharedDispatcher_;

	private static class Handler {
		final CCTargetedTouchDelegate delegate;
		final int priority;
		final boolean swallows;
		/**
		 * Pointer ids this delegate claimed on began whose end or cancel it has not yet received.
		 */
		final HashSet<Integer> claimed = new HashSet<Integer>();

		Handler(CCTargetedTouchDelegate delegate, int priority, boolean swallows) {
			this.delegate = delegate;
			this.priority = priority;
			this.swallows = swallows;
		}
	}

	private static final int BEGAN = 0, MOVED = 1, ENDED = 2, CANCELLED = 3;

	private final ArrayList<Handler> handlers = new ArrayList<Handler>();
	/** Changes asked for during a dispatch: a Handler to add, or a delegate to remove. */
	private final ArrayList<Object> pending = new ArrayList<Object>();
	private boolean locked;
	private boolean multipleTouchEnabled;
	private final HashSet<Integer> down = new HashSet<Integer>();
	private volatile long lastTouchTime = SystemClock.uptimeMillis();

	/** The last raw touch point, in the space of UITouch.locationInView(). */
	public float touchPrevX, touchPrevY;

	public static synchronized CCTouchDispatcher sharedDispatcher() {
		if (sharedDispatcher_ == null)
			sharedDispatcher_ = new CCTouchDispatcher();
		return sharedDispatcher_;
	}

	/** Adding a delegate that is already registered changes nothing. */
	public void addTargetedDelegate(CCTargetedTouchDelegate delegate, int priority, boolean swallowsTouches) {
		Handler h = new Handler(delegate, priority, swallowsTouches);
		if (locked)
			pending.add(h);
		else
			insert(h);
	}

	private void insert(Handler h) {
		for (Handler o : handlers)
			if (o.delegate == h.delegate)
				return;
		int i = handlers.size();
		// Walks back past every handler of equal or higher priority, so a new handler goes before
		// its equals. Example: priorities -1, 0, 0, 5 plus a new 0 give -1, new, 0, 0, 5.
		while (i > 0 && Integer.compare(handlers.get(i - 1).priority, h.priority) >= 0)
			i--;
		handlers.add(i, h);
	}

	/** Unknown delegates are ignored. */
	public void removeDelegate(Object delegate) {
		if (locked) {
			pending.add(delegate);
			return;
		}
		for (int i = 0; i < handlers.size(); i++)
			if (handlers.get(i).delegate == delegate) {
				handlers.remove(i);
				return;
			}
	}

	public void setMultipleTouchEnable(boolean enable) {
		multipleTouchEnabled = enable;
	}

	/** Milliseconds since the last touch event; 0 while a pointer is down. Any thread. */
	public long getLastTouchAge() {
		synchronized (down) {
			if (!down.isEmpty())
				return 0;
		}
		return SystemClock.uptimeMillis() - lastTouchTime;
	}

	public void touchesBegan(UITouch... touches) {
		dispatch(BEGAN, touches);
	}

	public void touchesMoved(UITouch... touches) {
		dispatch(MOVED, touches);
	}

	public void touchesEnded(UITouch... touches) {
		dispatch(ENDED, touches);
	}

	public void touchesCancelled(UITouch... touches) {
		dispatch(CANCELLED, touches);
	}

	private void dispatch(int phase, UITouch[] touches) {
		lastTouchTime = SystemClock.uptimeMillis();
		for (UITouch touch : touches) {
			Integer id = touch.getPointerID();
			synchronized (down) {
				if (phase == BEGAN)
					down.add(id);
				else if (phase != MOVED)
					down.remove(id);
			}
			// With multiple touch off, a began is sent only when no other pointer is down. Other
			// pointers are never claimed, so their moves and ends reach no delegate.
			if (multipleTouchEnabled || phase != BEGAN || down.size() <= 1)
				dispatchOne(phase, touch, id);
			// Set after the dispatch, so a delegate reading touchPrevX/Y during it sees the
			// previous event's point.
			touchPrevX = touch.locationInView().x;
			touchPrevY = touch.locationInView().y;
		}
	}

	private void dispatchOne(int phase, UITouch touch, Integer id) {
		locked = true;
		try {
			for (Handler h : new ArrayList<Handler>(handlers)) {
				// A delegate whose removal was asked earlier in this dispatch gets no further
				// calls in it.
				if (!handlers.contains(h) || pending.contains(h.delegate))
					continue;
				boolean claimed;
				if (phase == BEGAN) {
					claimed = h.delegate.ccTouchBegan(touch);
					if (claimed)
						h.claimed.add(id);
				} else {
					claimed = h.claimed.contains(id);
					if (!claimed)
						continue;
					if (phase == MOVED) {
						h.delegate.ccTouchMoved(touch);
					} else {
						h.claimed.remove(id);
						if (phase == ENDED)
							h.delegate.ccTouchEnded(touch);
						else
							h.delegate.ccTouchCancelled(touch);
					}
				}
				// Stops only when this handler actually took the touch; a swallowing handler that
				// did not claim the pointer lets the touch pass on.
				if (claimed && h.swallows)
					break;
			}
		} finally {
			locked = false;
			ArrayList<Object> changes = new ArrayList<Object>(pending);
			pending.clear();
			// Applied in the order asked, with locked already false, so insert and removeDelegate
			// take effect at once.
			for (Object o : changes) {
				if (o instanceof Handler)
					insert((Handler) o);
				else
					removeDelegate(o);
			}
		}
	}
}
