package com.hg.android.CoreGraphics;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Holds the application context and package, looks up resources by name and scales values of
 * the 480x320 design frame to the device.
 */
public class ResHandler {

	/** How much wider (X) or taller (Y) than 480x320 the screen is; the other factor is 1. */
	public static float aspectScaleX = 1.0f, aspectScaleY = 1.0f;

	private static Context context;
	private static String packageName;
	private static float scale = 1.0f;

	/**
	 * Stores the context and package. The screen, taken in landscape and in density-independent
	 * units, gives the factors: the design frame is fitted into it, and the axis with room to
	 * spare gets the aspect factor above 1.
	 */
	public static void setup(Context ctx, String pkg) {
		context = ctx;
		packageName = pkg;
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		float w = Math.max(dm.widthPixels, dm.heightPixels) / dm.density;
		float h = Math.min(dm.widthPixels, dm.heightPixels) / dm.density;
		float sx = w / 480.0f, sy = h / 320.0f;
		scale = Math.min(sx, sy);
		aspectScaleX = sx / scale;
		aspectScaleY = sy / scale;
	}

	public static Context getContext() {
		return context;
	}

	public static Resources getResources() {
		return context.getResources();
	}

	public static String getString(int resId) {
		return getResources().getString(resId);
	}

	/** The id of the named resource of the given type ("raw", "drawable", ...), 0 when missing. */
	public static int getResID(String name, String type) {
		return getResources().getIdentifier(name, type, packageName);
	}

	/** A length of the 480x320 design frame, fitted to the screen. */
	public static float getScaledValue(float value) {
		return value * scale;
	}
}
