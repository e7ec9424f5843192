/*
 * Four grid directions with unit offsets, where y grows upward, and matching bit flags.
 */
package com.hg.viking.game;

public enum Direction {
	Up, Right, Down, Left;
	
	public static final int
		FLAG_UP = 1,
		FLAG_RIGHT = 2,
		FLAG_DOWN = 4,
		FLAG_LEFT = 8,
		/**
		 * MASK_VERTICAL is FLAG_UP plus FLAG_DOWN (1+4), and MASK_HORIZONTAL is FLAG_RIGHT plus
		 * FLAG_LEFT (2+8).
		 */
		MASK_VERTICAL = 5,
		MASK_HORIZONTAL = 10;
	
	public Direction getOpposite() {
		switch (this) {
			case Up:
				return Down;
			case Down:
				return Up;
			case Right:
				return Left;
			case Left:
				return Right;
		}
		return null;
	}
	
	public int getX() {
		switch (this) {
			case Right: return 1;
			case Left: return -1;
		}
		return 0;
	}
	
	public int getY() {
		switch (this) {
			case Up: return 1;
			case Down: return -1;
		}
		return 0;
	}

	/**
	 * The result matches the FLAG_ constants only while the declaration order stays Up, Right,
	 * Down, Left.
	 */
	public int flag() {
		return 1 << ordinal();
	}
	
	public boolean isIn(int flags) {
		return (this.flag() & flags) != 0;
	}
	
}
