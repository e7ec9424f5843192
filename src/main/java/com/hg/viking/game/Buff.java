package com.hg.viking.game;

public class Buff {

	private final Object key;
	private final String type;
	private float duration;
	private float originalDuration;
	private float value;
	
	protected Buff(Object key, String type, float duration, float value) {
		this.key = key;
		this.type = type;
		this.duration = duration;
		this.originalDuration = duration;
		this.value = value;
	}
	
	public Object getKey() {
		return key;
	}
	
	public String getType() {
		return type;
	}
	
	/**
	 * @return Time to live of this buff.
	 */
	public float getDuration() {
		return duration;
	}
	
	public float getProgress() {
		// An infinite duration never counts down, and its progress is reported as infinite.
		if (Float.isInfinite(duration)) {
			return Float.POSITIVE_INFINITY;
		} else {
			// Progress grows as time runs out. For example, 10 of 10 seconds left gives 1, and 2.5
			// left gives 4.
			return originalDuration/duration;
		}
	}
	
	public float getValue() {
		return value;
	}
	
	/**
	 * @return true if this Buff has a higher value than the given buff.
	 * For equal values, the Buff with the higher duration is stronger.
	 */
	public boolean isStrongerThan(Buff other) {
		return (getValue() > other.getValue()) || ((getValue() == other.getValue()) && (getDuration() > other.getDuration()));
	}
	
	public boolean update(float delta) {
		boolean ret = false;
		if (!Float.isInfinite(duration)) {
			duration -= delta;
			// Expiry needs the duration to drop strictly below zero. After that, every later
			// update also returns true.
			if (duration < 0) {
				ret = true;
			}
		}
		return ret;
	}
}
