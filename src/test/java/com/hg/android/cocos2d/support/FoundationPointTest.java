package com.hg.android.cocos2d.support;

import static com.hg.android.cocos2d.support.CGPointExtension.ccp;
import static com.hg.android.cocos2d.support.CGPointExtension.ccpAdd;
import static com.hg.android.cocos2d.support.CGPointExtension.ccpAngleSigned;
import static com.hg.android.cocos2d.support.CGPointExtension.ccpDistance;
import static com.hg.android.cocos2d.support.CGPointExtension.ccpSub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreTypes.NSObject;

import org.junit.Test;

public class FoundationPointTest {

	/** Movement (add/sub into fresh points), hit distance and the menu cursor's angle sectors. */
	@Test
	public void pointOperations() {
		CGPoint a = ccp(1, 2);
		CGPoint sum = ccpAdd(a, ccp(3, 4));
		sum.x += 10;
		assertEquals(14f, sum.x, 0f);
		assertEquals(6f, sum.y, 0f);
		assertEquals(1f, a.x, 0f);
		CGPoint diff = ccpSub(a, ccp(3, 5));
		assertEquals(-2f, diff.x, 0f);
		assertEquals(-3f, diff.y, 0f);
		assertEquals(5f, ccpDistance(ccp(1, 1), ccp(4, 5)), 1e-6f);

		// Cursor: a candidate left of the current entry lies in 15..165 degrees, one right in -165..-15.
		CGPoint down = ccp(0, -1000);
		assertEquals(90.0, Math.toDegrees(ccpAngleSigned(down, ccp(50, 0))), 1e-4);
		assertEquals(-90.0, Math.toDegrees(ccpAngleSigned(down, ccp(-50, 0))), 1e-4);
		assertEquals(0.0, Math.toDegrees(ccpAngleSigned(down, ccp(0, -5))), 1e-4);
		assertEquals(180.0, Math.abs(Math.toDegrees(ccpAngleSigned(down, ccp(0, 5)))), 1e-4);
	}

	static class Step extends NSObject {
		int n;

		@Override
		protected void copy(Object source) {
			n = ((Step) source).n;
		}
	}

	/** Actions are copied (reverse, repeat) through NSObject.copy(): same class, copied state. */
	@Test
	public void copyMakesSameClassWithState() {
		Step s = new Step();
		s.n = 7;
		Step c = (Step) s.copy();
		assertNotSame(s, c);
		assertEquals(7, c.n);
	}
}
