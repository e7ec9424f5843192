/*
 * A plain holder of one three-axis accelerometer reading, filled by UIAccelerometer.
 */
package com.hg.android.UI;

/**
 * One accelerometer reading in g (1 = earth's gravity), with the signs of the reading's
 * original platform: a device lying flat on its back reads z = -1.
 */
public class UIAcceleration {
	public double x, y, z;
}
