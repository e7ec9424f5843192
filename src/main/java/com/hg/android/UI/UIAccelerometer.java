/*
 * Wraps the Android accelerometer as a lazily created singleton. setDelegate registers this object
 * as the sensor listener only when a delegate first appears, and unregisters it when the delegate
 * is cleared. onSensorChanged converts each event to a UIAcceleration and passes it on.
 * ResHandler.setup must have run before the first sharedAccelerometer call, since its context
 * supplies the sensor service.
 */
package com.hg.android.UI;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.hg.android.CoreGraphics.ResHandler;

/**
 * The device's accelerometer. It listens to the sensor only while a delegate is set, and hands
 * each reading to the delegate on the UI thread.
 */
public class UIAccelerometer implements SensorEventListener {

	private static UIAccelerometer sharedAccelerometer_;

	private final SensorManager sensorManager;
	private final Sensor sensor;
	private UIAccelerometerDelegate delegate;

	private UIAccelerometer(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// sensor stays null when the service or an accelerometer is missing, and every use then
		// checks for null.
		sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	/** Uses the context given to ResHandler.setup. */
	public static synchronized UIAccelerometer sharedAccelerometer() {
		if (sharedAccelerometer_ == null)
			sharedAccelerometer_ = new UIAccelerometer(ResHandler.getContext());
		return sharedAccelerometer_;
	}

	public boolean hasAccelerometer() {
		return sensor != null;
	}

	/** null stops listening. */
	public synchronized void setDelegate(UIAccelerometerDelegate d) {
		if (sensor != null) {
			// Only a change between no delegate and a delegate touches the listener, so swapping
			// one delegate for another keeps the single registration.
			if (delegate == null && d != null)
				sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
			else if (delegate != null && d == null)
				sensorManager.unregisterListener(this);
		}
		delegate = d;
	}

	/** Android reads +1 g upwards in m/s^2; the reading is turned into g with the opposite signs. */
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Reads the field once so the null check and the call see the same delegate.
		UIAccelerometerDelegate d = delegate;
		if (d == null)
			return;
		UIAcceleration a = new UIAcceleration();
		// Example: lying flat on its back, the device reports z = +9.81 m/s^2, which becomes -1.
		a.x = -event.values[0] / SensorManager.GRAVITY_EARTH;
		a.y = -event.values[1] / SensorManager.GRAVITY_EARTH;
		a.z = -event.values[2] / SensorManager.GRAVITY_EARTH;
		d.accelerometer(event.sensor, a);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
