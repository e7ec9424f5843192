package com.hg.android.CoreTypes;

/**
 * Marks objects whose copy() gives a new instance with the same state (see NSObject.copy()).
 */
public interface NSCopying {
}
