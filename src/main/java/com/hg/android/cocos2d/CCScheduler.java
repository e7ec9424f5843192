/*
 * Keeps one Entry per target in a LinkedHashMap, so targets are served in the order they were
 * first scheduled, and the director's tick(dt) walks them once a frame. An Entry holds the
 * target's named-selector Timers, its update flag and its paused flag. It exists only while
 * something is scheduled, since the unschedule methods drop it once it is empty. tick works on
 * snapshots of the key set and of each timer list. The removed flag on a Timer lets a timer
 * unscheduled mid-frame be skipped even though a snapshot still holds it.
 */
package com.hg.android.cocos2d;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Calls, once a frame from the director's main loop: the action manager, update(float) of the
 * nodes that scheduled it, and named selectors selector(float dt) found by reflection on any
 * object. Targets may schedule before they run (they start paused) and may schedule or
 * unschedule while the scheduler ticks.
 */
public class CCScheduler {

	private static CCScheduler sharedScheduler_;

	private static class Timer {
		final String selector;
		final Method method;
		final float interval;
		/**
		 * Seconds gathered since the last call; reset to 0 on each call, so any excess over
		 * interval is not carried into the next period.
		 */
		float elapsed;
		/**
		 * Set when the timer is unscheduled, so a tick holding an older copy of the timer list
		 * skips it.
		 */
		boolean removed;

		Timer(String selector, Method method, float interval) {
			this.selector = selector;
			this.method = method;
			this.interval = interval;
		}
	}

	private static class Entry {
		final ArrayList<Timer> timers = new ArrayList<Timer>();
		boolean update;
		boolean paused;
	}

	private final LinkedHashMap<Object, Entry> targets = new LinkedHashMap<Object, Entry>();

	public static synchronized CCScheduler sharedScheduler() {
		if (sharedScheduler_ == null)
			sharedScheduler_ = new CCScheduler();
		return sharedScheduler_;
	}

	/**
	 * Creates the Entry with the given paused state only when none exists; an existing Entry keeps
	 * its own paused state.
	 */
	private Entry entry(Object target, boolean paused) {
		Entry e = targets.get(target);
		if (e == null) {
			e = new Entry();
			e.paused = paused;
			targets.put(target, e);
		}
		return e;
	}

	/**
	 * Calls target.selector(float) every interval seconds (every frame for 0) with the time since
	 * its last call. paused only applies when the target has nothing scheduled yet.
	 */
	public void scheduleSelector(String selector, Object target, float interval, boolean paused) {
		Entry e = entry(target, paused);
		// A selector already scheduled for the target is left as it is, with its interval and
		// elapsed time unchanged.
		for (Timer t : e.timers)
			if (t.selector.equals(selector))
				return;
		Method m;
		try {
			m = target.getClass().getMethod(selector, float.class);
		} catch (NoSuchMethodException ex) {
			throw new IllegalArgumentException("no method " + selector + "(float) in " + target.getClass(), ex);
		}
		m.setAccessible(true);
		e.timers.add(new Timer(selector, m, interval));
	}

	public void unscheduleSelector(String selector, Object target) {
		Entry e = targets.get(target);
		if (e == null)
			return;
		for (Timer t : new ArrayList<Timer>(e.timers))
			if (t.selector.equals(selector)) {
				t.removed = true;
				e.timers.remove(t);
			}
		dropIfEmpty(target, e);
	}

	public void scheduleUpdateForTarget(CCNode target, boolean paused) {
		entry(target, paused).update = true;
	}

	public void unscheduleUpdateForTarget(CCNode target) {
		Entry e = targets.get(target);
		if (e != null) {
			e.update = false;
			dropIfEmpty(target, e);
		}
	}

	public void unscheduleAllSelectorsForTarget(Object target) {
		Entry e = targets.remove(target);
		if (e != null) {
			e.update = false;
			for (Timer t : e.timers)
				t.removed = true;
			e.timers.clear();
		}
	}

	private void dropIfEmpty(Object target, Entry e) {
		if (!e.update && e.timers.isEmpty())
			targets.remove(target);
	}

	public void pauseTarget(Object target) {
		Entry e = targets.get(target);
		if (e != null)
			e.paused = true;
	}

	public void resumeTarget(Object target) {
		Entry e = targets.get(target);
		if (e != null)
			e.paused = false;
	}

	/** One frame: actions first, then node updates, then named selectors. */
	public void tick(float dt) {
		CCActionManager.sharedManager().update(dt);
		// Targets scheduled during this frame are not in the snapshot and wait until the next one;
		// targets dropped meanwhile come back null from the map and are skipped.
		ArrayList<Object> list = new ArrayList<Object>(targets.keySet());
		for (Object target : list) {
			Entry e = targets.get(target);
			if (e != null && e.update && !e.paused)
				((CCNode) target).update(dt);
		}
		for (Object target : list) {
			Entry e = targets.get(target);
			if (e == null)
				continue;
			for (Timer t : new ArrayList<Timer>(e.timers)) {
				// paused is read per timer, so a selector that pauses its own target stops that
				// target's remaining timers in the same frame.
				if (t.removed || e.paused)
					continue;
				t.elapsed += dt;
				// Example: interval 0.5 and dt 0.2 each frame give elapsed 0.2, 0.4, 0.6; the call
				// happens on the third frame with 0.6, and elapsed starts again from 0.
				if (t.elapsed >= t.interval) {
					float elapsed = t.elapsed;
					t.elapsed = 0;
					invoke(t, target, elapsed);
				}
			}
		}
	}

	private static void invoke(Timer t, Object target, float dt) {
		try {
			t.method.invoke(target, dt);
		} catch (InvocationTargetException ex) {
			Throwable c = ex.getCause();
			if (c instanceof RuntimeException)
				throw (RuntimeException) c;
			if (c instanceof Error)
				throw (Error) c;
			throw new RuntimeException(c);
		} catch (IllegalAccessException ex) {
			throw new RuntimeException(ex);
		}
	}
}
