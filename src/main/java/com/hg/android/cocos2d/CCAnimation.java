/*
 * Holds a name, a per-frame delay and an ordered frame list; the factory methods fill these after
 * allocating through NSObject.alloc, and CCAnimate reads them back through the getters.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;

import java.util.ArrayList;

/**
 * A named list of sprite frames shown one after another, delay seconds each. CCAnimate plays it;
 * playing does not change it, so one animation can run in several actions.
 */
public class CCAnimation extends NSObject {

	protected String name_;
	protected float delay_;
	protected ArrayList<CCSpriteFrame> frames_ = new ArrayList<CCSpriteFrame>();

	/** An animation with no frames yet. */
	public static <T extends CCAnimation> T animationWithName(Class<T> c, String name, float delay) {
		// c may be a subclass, and the result has that type, so subclasses can reuse this factory.
		T anim = NSObject.alloc(c);
		anim.name_ = name;
		anim.delay_ = delay;
		return anim;
	}

	public static CCAnimation animationWithName(String name, float delay, ArrayList<CCSpriteFrame> frames) {
		CCAnimation anim = animationWithName(CCAnimation.class, name, delay);
		anim.frames_.addAll(frames);
		return anim;
	}

	public void addFrame(CCSpriteFrame frame) {
		frames_.add(frame);
	}

	/**
	 * The list itself, not a copy: changes made through it reach every action playing this
	 * animation.
	 */
	public ArrayList<CCSpriteFrame> frames() {
		return frames_;
	}

	public float delay() {
		return delay_;
	}

	public String name() {
		return name_;
	}
}
