/*
 * Callbacks from the engine to the host activity; GLRenderer calls them as its GL surface and
 * input callbacks fire, and each method's comment names its thread.
 */
package com.hg.android.cocos2d.support;

import javax.microedition.khronos.opengles.GL10;

/**
 * The host activity as the engine calls it. All calls but setLoaderVisibility's callers come
 * from GLRenderer on the GL thread.
 */
public interface IApplication {
	/** A touch or key came in (UI thread). */
	void userInteraction();

	/** Once, on the GL thread, when the first GL context exists. */
	void applicationDidFinishLaunching();

	/** For every GL context after the first: textures must be loaded again. */
	void onContextLost(GL10 gl);

	/** After the view was resumed, before its next frame. */
	void onAppResumed();

	void setLoaderVisibility(boolean visible);
}
