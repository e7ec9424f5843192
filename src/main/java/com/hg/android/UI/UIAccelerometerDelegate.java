/*
 * Callback that UIAccelerometer invokes with each converted accelerometer reading.
 */
package com.hg.android.UI;

import android.hardware.Sensor;

public interface UIAccelerometerDelegate {
	void accelerometer(Sensor accelerometer, UIAcceleration acceleration);
}
