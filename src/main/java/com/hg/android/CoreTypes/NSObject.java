/*
 * Provides reflective instance creation and a copy protocol. copy() creates a new object of the
 * runtime class through alloc. It then lets the protected copy(Object), overridden down the class
 * tree, move each class's fields across. The memory hooks do nothing.
 */
package com.hg.android.CoreTypes;

import java.lang.reflect.Constructor;

/**
 * Root object in the Objective-C style. Java's garbage collector owns memory, so retain/release
 * and dealloc are hooks without reference counting.
 */
public class NSObject {

	public NSObject() {
	}

	/** Creates an instance of the given class through its no-argument constructor. */
	public static <T> T alloc(Class<T> c) {
		try {
			Constructor<T> ctor = c.getDeclaredConstructor();
			// Makes private and package-private no-argument constructors usable too.
			ctor.setAccessible(true);
			return ctor.newInstance();
		} catch (ReflectiveOperationException e) {
			// A class without a no-argument constructor, an abstract class or a constructor that
			// throws all end here as an unchecked exception.
			throw new RuntimeException("alloc failed for " + c.getName(), e);
		}
	}

	/** Without a class the runtime type is unknown, so this gives a plain root object. */
	public static NSObject alloc() {
		return new NSObject();
	}

	public void init() {
	}

	/**
	 * A new instance of the runtime class that takes its state from this one through
	 * {@link #copy(Object)}.
	 */
	public Object copy() {
		NSObject copy = alloc(getClass());
		// Each override calls super.copy first, so fields are copied from the root class downward.
		copy.copy(this);
		return copy;
	}

	/** Copies the fields of source into this object; subclasses add their own fields. */
	protected void copy(Object source) {
	}

	public Object retain() {
		// Returns this so calls can be chained in the reference-counted style.
		return this;
	}

	public void release() {
	}

	public void dealloc() {
	}
}
