/*
 * Keeps, per target, a list of running actions and a paused flag in an insertion-ordered map, and
 * update() steps every action of every unpaused target by the frame time. addAction creates a
 * target's entry on first use. During update, finished actions are stopped and dropped, and a
 * target's entry is dropped once its list is empty. Lookups, removal and pausing all go through
 * the same map, so a target with no entry is simply unknown to them.
 */
package com.hg.android.cocos2d;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Keeps the running actions per target and steps them once a frame (driven by CCScheduler).
 * Actions and targets may be added or removed while it steps, also from inside an action.
 */
public class CCActionManager {

	private static CCActionManager sharedManager_;

	private static class Element {
		final ArrayList<CCAction> actions = new ArrayList<CCAction>();
		boolean paused;
	}

	private final LinkedHashMap<Object, Element> targets = new LinkedHashMap<Object, Element>();

	public static synchronized CCActionManager sharedManager() {
		if (sharedManager_ == null)
			sharedManager_ = new CCActionManager();
		return sharedManager_;
	}

	/** Starts the action on the target. paused only applies when the target has no actions yet. */
	public void addAction(CCAction action, com.hg.android.CoreTypes.NSObject target, boolean paused) {
		Element e = targets.get(target);
		if (e == null) {
			e = new Element();
			e.paused = paused;
			targets.put(target, e);
		}
		// An action already in the list is not added twice, but it is still started again below.
		if (!e.actions.contains(action))
			e.actions.add(action);
		action.startWithTarget(target);
	}

	public void update(float dt) {
		// Keys and actions are copied before iterating, so steps that add or remove targets or
		// actions don't disturb the loop.
		for (Object target : new ArrayList<Object>(targets.keySet())) {
			Element e = targets.get(target);
			if (e == null || e.paused)
				continue;
			for (CCAction a : new ArrayList<CCAction>(e.actions)) {
				// Checked again for each action: an earlier step in this pass may have paused the
				// target or removed this action.
				if (e.paused || !e.actions.contains(a))
					continue;
				a.step(dt);
				// An action removed during its own step is not stopped or removed again here.
				if (e.actions.contains(a) && a.isDone()) {
					a.stop();
					e.actions.remove(a);
				}
			}
			// Only the entry seen at the start of the pass is dropped; an entry made anew for this
			// target during the pass stays.
			if (e.actions.isEmpty() && targets.get(target) == e)
				targets.remove(target);
		}
	}

	public void removeAction(CCAction action) {
		for (Element e : targets.values())
			if (e.actions.remove(action))
				return;
	}

	public void removeActionByTag(int tag, Object target) {
		CCAction a = getActionByTag(tag, target);
		if (a != null)
			targets.get(target).actions.remove(a);
	}

	public CCAction getActionByTag(int tag, Object target) {
		Element e = targets.get(target);
		if (e != null)
			for (CCAction a : e.actions)
				if (a.tag() == tag)
					return a;
		return null;
	}

	public void removeAllActionsFromTarget(Object target) {
		Element e = targets.remove(target);
		if (e != null)
			e.actions.clear();
	}

	public int numberOfRunningActionsInTarget(Object target) {
		Element e = targets.get(target);
		return e == null ? 0 : e.actions.size();
	}

	public void pauseTarget(Object target) {
		Element e = targets.get(target);
		if (e != null)
			e.paused = true;
	}

	public void resumeTarget(Object target) {
		Element e = targets.get(target);
		if (e != null)
			e.paused = false;
	}
}
