/*
 * Tile-grid actions that animate a node's grid tiles over normalized time from 0 to 1. CCSplitCols
 * and CCSplitRows use a single-row or single-column grid and slide alternate strips in opposite
 * directions by up to one window size. CCFadeOutTRTiles scores every tile with testFunc on each
 * update and then hides, shrinks or restores it. Each update rebuilds tiles from originalTile, so
 * a frame depends only on the current time.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.support.CGPointExtension;

public class CCTileGridAction {
	public static class CCSplitCols extends CCGridAction.CCTiledGrid3DAction {
		public static CCSplitCols actionWithCols(int cols, float duration) {
			CCSplitCols tmpAction = new CCSplitCols();
			tmpAction.initWithCols(cols, duration);
			return tmpAction;
		}

		/**
		 * Grid is cols by 1, so each tile spans a full-height column.
		 */
		public void initWithCols(int _cols, float duration) {
			this.cols = _cols;
			this.initWithSize(CCTypes.ccg(_cols, 1), duration);
		}

		@Override
		public void startWithTarget(NSObject Target) {
			super.startWithTarget(Target);
			// The window size is read once here, so update needs startWithTarget to have run
			// first.
			this.winSize = CCDirector.sharedDirector().winSize();
		}

		@Override
		public void update(float time) {
			for (int i = 0; i < this.gridSize.x; ++i) {
				CCTypes.ccQuad3 coords = this.originalTile(CCTypes.ccg(i, 0));
				float direction = 1;
				// Even columns move down and odd ones move up; at time 1 each has moved one full
				// window height.
				if ((i % 2) == 0) {
					direction = -1;
				}

				coords.bl.y += (direction * this.winSize.height * time);
				coords.br.y += (direction * this.winSize.height * time);
				coords.tl.y += (direction * this.winSize.height * time);
				coords.tr.y += (direction * this.winSize.height * time);

				this.setTile(CCTypes.ccg(i, 0), coords);
			}
		}

		int cols;
		CGGeometry.CGSize winSize;
	}

	public static class CCSplitRows extends CCGridAction.CCTiledGrid3DAction {
		public static CCSplitRows actionWithRows(int rows, float duration) {
			CCSplitRows tmpAction = new CCSplitRows();
			tmpAction.initWithRows(rows, duration);
			return tmpAction;
		}

		public void initWithRows(int _rows, float duration) {
			this.rows = _rows;
			this.initWithSize(CCTypes.ccg(1, this.rows), duration);
		}

		@Override
		public void startWithTarget(NSObject Target) {
			super.startWithTarget(Target);
			this.winSize = CCDirector.sharedDirector().winSize();
		}

		@Override
		public void update(float time) {
			for (int j = 0; j < this.gridSize.y; ++j) {
				CCTypes.ccQuad3 coords = this.originalTile(CCTypes.ccg(0, j));
				float direction = 1;
				// Even rows slide left and odd rows slide right, by winSize.width times time.
				if ((j % 2) == 0) {
					direction = -1;
				}

				coords.bl.x += (direction * this.winSize.width * time);
				coords.br.x += (direction * this.winSize.width * time);
				coords.tl.x += (direction * this.winSize.width * time);
				coords.tr.x += (direction * this.winSize.width * time);

				this.setTile(CCTypes.ccg(0, j), coords);
			}
		}

		int rows;
		CGGeometry.CGSize winSize;
	}

	public static class CCFadeOutTRTiles extends
			CCGridAction.CCTiledGrid3DAction {
		public static CCFadeOutTRTiles actionWithSize(CCTypes.ccGridSize size,
				float d) {
			CCFadeOutTRTiles tmpAction = new CCFadeOutTRTiles();
			tmpAction.initWithSize(size, d);
			return tmpAction;
		}

		/**
		 * Computes ((pos.x+pos.y)/(gridSize.x+gridSize.y scaled by time))^6; e.g. on a 10x10 grid
		 * at time 0.5 the divisor is 10, so tile (2,3) gives 0.5^6 = 0.015625 and tile (6,6) gives
		 * 1.2^6, about 2.99. A zero divisor, as at time 0, yields 1, so every tile stays whole.
		 */
		public float testFunc(CCTypes.ccGridSize pos, float time) {
			CGGeometry.CGPoint p = CGPointExtension.ccpMult(
					CGGeometry.CGPointMake(this.gridSize.x, this.gridSize.y),
					time);
			if ((p.x + p.y) == 0) {
				return 1.0f;
			}
			return ((float) Math.pow((pos.x + pos.y) / (p.x + p.y), 6));
		}

		public void turnOnTile(CCTypes.ccGridSize pos) {
			this.setTile(pos, this.originalTile(pos));
		}

		public void turnOffTile(CCTypes.ccGridSize pos) {
			this.setTile(pos, new CCTypes.ccQuad3());
		}

		/**
		 * Pulls each corner toward the tile centre by half a grid step times (1 - distance), so at
		 * distance 0 all corners meet at the centre; the target must be a CCNode with a grid.
		 */
		public void transformTile(CCTypes.ccGridSize pos, float distance) {
			CCTypes.ccQuad3 coords = this.originalTile(pos);
			CGGeometry.CGPoint step = ((CCNode) target).grid()
					.step();
			coords.bl.x += (step.x / 2) * (1.0f - distance);
			coords.bl.y += (step.y / 2) * (1.0f - distance);
			coords.br.x -= (step.x / 2) * (1.0f - distance);
			coords.br.y += (step.y / 2) * (1.0f - distance);
			coords.tl.x += (step.x / 2) * (1.0f - distance);
			coords.tl.y -= (step.y / 2) * (1.0f - distance);
			coords.tr.x -= (step.x / 2) * (1.0f - distance);
			coords.tr.y -= (step.y / 2) * (1.0f - distance);

			this.setTile(pos, coords);
		}

		@Override
		public void update(float time) {
			int i, j;
			float d;

			for (i = 0; i < this.gridSize.x; ++i) {
				for (j = 0; j < this.gridSize.y; ++j) {
					d = this.testFunc(CCTypes.ccg(i, j), time);

					// With a nonzero divisor, a score of 0 comes only from tile (0,0) and hides
					// it; scores below 1 shrink a tile and scores of 1 or more restore it.
					if (d == 0) {
						this.turnOffTile(CCTypes.ccg(i, j));
					} else if (d < 1) {
						this.transformTile(CCTypes.ccg(i, j), d);
					} else {
						this.turnOnTile(CCTypes.ccg(i, j));
					}
				}
			}
		}
	}
}
