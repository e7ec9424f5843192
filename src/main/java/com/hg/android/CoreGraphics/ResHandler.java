/*
 * Keeps the application context and package name in static fields set by setup. Every other method
 * here reads that context, so setup must run first. setup also derives two aspect factors from the
 * screen, and getScaledValue scales design lengths by the director's window size.
 */
package com.hg.android.CoreGraphics;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.hg.android.cocos2d.CCDirector;

/**
 * Holds the application context and package, looks up resources by name and scales values of
 * the 480x320 design frame to the device.
 */
public class ResHandler {

	/** How much wider (X) or taller (Y) than 480x320 the screen is; the other factor is 1. */
	public static float aspectScaleX = 1.0f, aspectScaleY = 1.0f;

	private static Context context;
	private static String packageName;

	/**
	 * Stores the context and package. The screen, taken in landscape, gives the aspect factors:
	 * fitting the design frame into it, the axis with room to spare gets the factor above 1.
	 */
	public static void setup(Context ctx, String pkg) {
		context = ctx;
		packageName = pkg;
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		// Example: a 1920x1080 screen gives sx = 4 and sy = 3.375; dividing both by the smaller,
		// 3.375, yields aspectScaleX about 1.185 and aspectScaleY 1. Max and min make the result
		// the same whether the device reports portrait or landscape.
		float sx = Math.max(dm.widthPixels, dm.heightPixels) / 480.0f;
		float sy = Math.min(dm.widthPixels, dm.heightPixels) / 320.0f;
		aspectScaleX = sx / Math.min(sx, sy);
		aspectScaleY = sy / Math.min(sx, sy);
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
		// Looks up names in the package given to setup, which need not be the context's own
		// package.
		return getResources().getIdentifier(name, type, packageName);
	}

	/** A length of the 480x320 design frame, fitted to the director's window (in points). */
	public static float getScaledValue(float value) {
		CGGeometry.CGSize win = CCDirector.sharedDirector().winSize();
		// The smaller of the two axis ratios keeps the frame inside the window: 960x640 gives 2,
		// and 1066x600 gives min(2.22, 1.875) = 1.875.
		return value * Math.min(Math.max(win.width, win.height) / 480.0f, Math.min(win.width, win.height) / 320.0f);
	}
}
