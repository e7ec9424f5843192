/*
 * Mutable colour structs with public int fields, plus the factories ccc3 and ccc4, which make a
 * new instance on each call.
 */
package com.hg.android.cocos2d;

/**
 * Colour value types (channels 0..255) and their constructors.
 */
public class CCTypes {

	public static class ccColor3B {
		public int r, g, b;

		public ccColor3B() {
		}

		public ccColor3B(int r, int g, int b) {
			this.r = r;
			this.g = g;
			this.b = b;
		}

		/**
		 * Copies the three channels, so the copy and c can then change independently.
		 */
		public ccColor3B(ccColor3B c) {
			this(c.r, c.g, c.b);
		}
	}

	public static class ccColor4B {
		public int r, g, b, a;

		public ccColor4B() {
		}

		public ccColor4B(int r, int g, int b, int a) {
			this.r = r;
			this.g = g;
			this.b = b;
			this.a = a;
		}
	}

	/**
	 * One shared mutable instance: changing its fields changes white for every user, so copy it
	 * with the copy constructor before editing.
	 */
	public static final ccColor3B ccWHITE = new ccColor3B(255, 255, 255);

	public static ccColor3B ccc3(int r, int g, int b) {
		return new ccColor3B(r, g, b);
	}

	public static ccColor4B ccc4(int r, int g, int b, int a) {
		return new ccColor4B(r, g, b, a);
	}
}
