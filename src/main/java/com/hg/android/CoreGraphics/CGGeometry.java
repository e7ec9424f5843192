/*
 * Mutable point, size and rectangle holders with public fields, plus factory and equality helpers.
 * The Make functions always allocate a new object, while the set methods copy values field by
 * field, so the target keeps its own nested objects.
 */
package com.hg.android.CoreGraphics;

/**
 * Geometry value types (points, sizes, rectangles) and their constructors and comparisons.
 */
public class CGGeometry {

	public static class CGPoint {
		public float x, y;

		public CGPoint() {
		}

		/**
		 * Copies values, not the reference, so later changes to p do not reach this point.
		 */
		public void set(CGPoint p) {
			x = p.x;
			y = p.y;
		}
	}

	public static class CGSize {
		public float width, height;

		public CGSize() {
		}
	}

	public static class CGRect {
		/**
		 * Each rectangle owns its own point and size objects, created here.
		 */
		public CGPoint origin = new CGPoint();
		public CGSize size = new CGSize();

		public CGRect() {
		}

		public void set(CGRect r) {
			origin.set(r.origin);
			size.width = r.size.width;
			size.height = r.size.height;
		}
	}

	/**
	 * Shared instances with public fields; a write to their fields changes the value every user of
	 * the constant sees.
	 */
	public static final CGPoint CGPointZero = new CGPoint();
	public static final CGSize CGSizeZero = new CGSize();

	public static CGPoint CGPointMake(float x, float y) {
		CGPoint p = new CGPoint();
		p.x = x;
		p.y = y;
		return p;
	}

	public static CGSize CGSizeMake(float width, float height) {
		CGSize s = new CGSize();
		s.width = width;
		s.height = height;
		return s;
	}

	public static CGRect CGRectMake(float x, float y, float width, float height) {
		CGRect r = new CGRect();
		r.origin.x = x;
		r.origin.y = y;
		r.size.width = width;
		r.size.height = height;
		return r;
	}

	public static boolean CGPointEqualToPoint(CGPoint a, CGPoint b) {
		// Exact float comparison: values that differ only by rounding count as unequal.
		return a.x == b.x && a.y == b.y;
	}

	public static boolean CGSizeEqualToSize(CGSize a, CGSize b) {
		return a.width == b.width && a.height == b.height;
	}
}
