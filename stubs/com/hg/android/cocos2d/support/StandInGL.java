/*
 * Stand-in for the device's GL context (a GL10). These machines have no GPU, and under Robolectric
 * no GL context is created, so the host (and the tests) pass this to GLRenderer's surface and
 * frame callbacks. It draws nothing: every call is accepted and ignored, except glGetString, which
 * names this renderer, glGenTextures, which hands out new texture ids, and glGetError, which
 * reports no error.
 */
package com.hg.android.cocos2d.support;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

public final class StandInGL {

	public static final String RENDERER = "Stand-in GL (draws nothing)";

	private StandInGL() {
	}

	public static GL10 create() {
		// Texture ids start at 1 and only grow, and glDeleteTextures is ignored, so an id is never
		// reused as a real context may reuse it.
		final AtomicInteger nextTexture = new AtomicInteger(1);
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "glGetString":
						int name = (Integer) args[0];
						return name == GL10.GL_RENDERER ? RENDERER
								: name == GL10.GL_VERSION ? "OpenGL ES-CM 1.1" : name == GL10.GL_EXTENSIONS ? "" : "stand-in";
					case "glGenTextures":
						for (int i = 0; i < (Integer) args[0]; i++) {
							if (args.length == 2)
								((java.nio.IntBuffer) args[1]).put(i, nextTexture.getAndIncrement());
							else
								((int[]) args[1])[(Integer) args[2] + i] = nextTexture.getAndIncrement();
						}
						return null;
					case "toString":
						return RENDERER;
					case "hashCode":
						return System.identityHashCode(proxy);
					case "equals":
						return proxy == args[0];
					default:
						Class<?> r = method.getReturnType();
						return r == int.class ? (Object) 0 : r == boolean.class ? (Object) false : null;
					}
				});
	}
}
