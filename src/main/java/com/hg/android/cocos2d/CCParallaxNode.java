/*
 * Keeps a ratio and offset for each child added through the four-argument addChild and, on each
 * visit after the node's summed position changes, repositions those children so they drift at a
 * fraction of the node's motion.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry;

import java.util.HashMap;

/**
 * Moves each child by a ratio of the node's own movement on screen, plus a fixed offset: a child
 * with ratio 0.1 scrolls at a tenth of the speed of the scene the node sits in.
 */
public class CCParallaxNode extends CCNode {

	// child -> { ratio, offset }
	private final HashMap<CCNode, CGGeometry.CGPoint[]> parallax_ = new HashMap<CCNode, CGGeometry.CGPoint[]>();
	private CGGeometry.CGPoint lastPosition_ = CGGeometry.CGPointMake(-100, -100);

	public void addChild(CCNode child, int z, CGGeometry.CGPoint ratio, CGGeometry.CGPoint offset) {
		parallax_.put(child, new CGGeometry.CGPoint[] { CGGeometry.CGPointMake(ratio.x, ratio.y),
				CGGeometry.CGPointMake(offset.x, offset.y) });
		// Initial placement uses the node's own position, not the summed one that visit uses.
		child.setPosition(position.x * ratio.x + offset.x, position.y * ratio.y + offset.y);
		addChild(child, z);
	}

	// the node's position summed up its parents
	private CGGeometry.CGPoint absolutePosition() {
		// Sums positions only; the parents' scale, rotation and anchor are ignored.
		CGGeometry.CGPoint ret = CGGeometry.CGPointMake(position.x, position.y);
		for (CCNode n = parent(); n != null; n = n.parent()) {
			ret.x += n.position.x;
			ret.y += n.position.y;
		}
		return ret;
	}

	/** Places the children for the node's current position before drawing them. */
	public void visit() {
		CGGeometry.CGPoint pos = absolutePosition();
		if (!CGGeometry.CGPointEqualToPoint(pos, lastPosition_)) {
			for (CCNode child : children()) {
				CGGeometry.CGPoint[] p = parallax_.get(child);
				if (p != null)
					child.setPosition(-pos.x + pos.x * p[0].x + p[1].x, -pos.y + pos.y * p[0].y + p[1].y);
			}
			lastPosition_ = pos;
		}
		super.visit();
	}
}
