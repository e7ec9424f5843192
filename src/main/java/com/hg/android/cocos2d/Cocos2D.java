/*
 * All static state (current, shownAt, minimumTime, shows) is read and written only inside
 * runnables posted to the main-looper Handler, so displays and hides take effect in the order they
 * were posted. displayLoader attaches the loader and records it. hideLoader then schedules its
 * removal after the rest of the minimum time, and the shows counter stops a stale removal from
 * taking down a loader that was shown again in the meantime.
 */
package com.hg.android.cocos2d;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Loader views shown over the GL view while the game loads. One loader is shown at a time;
 * display and hide may be called from any thread and act on the UI thread.
 */
public class Cocos2D {

	/** The view a loader is shown in. */
	public static class LoaderView extends FrameLayout {
		public LoaderView(Activity context) {
			super(context);
		}
	}

	private static final Handler ui = new Handler(Looper.getMainLooper());
	private static LoaderView current;
	private static long shownAt;
	private static int minimumTime;
	/**
	 * Raised by every display, even of the same loader; a pending removal compares it to tell
	 * whether another show came after its hide.
	 */
	private static int shows;

	/** A loader showing the drawable, centred. The last argument is not used (-1). */
	public static LoaderView createLoaderView(Activity context, int drawableResId, int unused) {
		// The loader itself is sized MATCH_PARENT when displayed; WRAP_CONTENT with CENTER keeps
		// the image at its own size in the middle of it.
		LoaderView v = new LoaderView(context);
		ImageView image = new ImageView(context);
		image.setImageResource(drawableResId);
		v.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		return v;
	}

	/** A loader made of the layout. */
	public static LoaderView createLoaderView(Activity context, int layoutResId) {
		LoaderView v = new LoaderView(context);
		LayoutInflater.from(context).inflate(layoutResId, v, true);
		return v;
	}

	/**
	 * Shows the loader on top of parent, in place of the one shown before. Once shown it stays at
	 * least ms milliseconds, even if hideLoader() comes sooner.
	 */
	public static void displayLoader(Activity activity, final ViewGroup parent, final LoaderView loader, final int ms) {
		ui.post(new Runnable() {
			@Override
			public void run() {
				// Only one loader is kept attached: a different earlier one is detached before the
				// new one is recorded.
				if (current != null && current != loader)
					remove(current);
				// A loader that is already attached keeps its current parent; bringToFront then
				// lifts it above that parent's other children.
				if (loader.getParent() == null)
					parent.addView(loader, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
				loader.bringToFront();
				current = loader;
				shownAt = SystemClock.uptimeMillis();
				minimumTime = ms;
				shows++;
			}
		});
	}

	/** Hides the loader shown, once its minimum time is over. */
	public static void hideLoader() {
		ui.post(new Runnable() {
			@Override
			public void run() {
				// Both values are captured now, so the delayed check below can tell whether a
				// display happened while it waited.
				final LoaderView loader = current;
				final int show = shows;
				if (loader == null)
					return;
				// The delay is what remains of the minimum time: shown at 1000 ms with ms 2000 and
				// hidden at 1500, the removal waits 1500 ms; hidden at 4000, it runs at once
				// because max clamps -1000 to 0.
				ui.postDelayed(new Runnable() {
					@Override
					public void run() {
						// A display posted after this hide raises shows, so this removal is
						// skipped even for the same loader, and that show needs a hide of its own.
						if (current == loader && shows == show) {
							remove(loader);
							current = null;
						}
					}
				}, Math.max(0, shownAt + minimumTime - SystemClock.uptimeMillis()));
			}
		});
	}

	private static void remove(LoaderView loader) {
		// A loader that is already detached is left as it is.
		if (loader.getParent() != null)
			((ViewGroup) loader.getParent()).removeView(loader);
	}
}
