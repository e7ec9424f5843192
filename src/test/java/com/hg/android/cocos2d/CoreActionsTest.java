/*
 * Drives cocos2d actions and selector schedules by calling the shared scheduler's tick directly
 * with fixed frame times, then checks node state between ticks. Actions and schedules attached to
 * a node that is not running are held until the node enters. The first tick after that only starts
 * an action at t = 0, so action time lags the tick count by one frame. The scheduler and action
 * manager are shared singletons, so anything left scheduled by one test can reach the next.
 */
package com.hg.android.cocos2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction.CCFiniteTimeAction;
import com.hg.android.cocos2d.CCActionEase.CCEaseOut;
import com.hg.android.cocos2d.CCActionEase.CCEaseSineInOut;
import com.hg.android.cocos2d.CCActionInstant.CCCallFunc;
import com.hg.android.cocos2d.CCActionInstant.CCCallFuncND;
import com.hg.android.cocos2d.CCActionInterval.CCFadeTo;
import com.hg.android.cocos2d.CCActionInterval.CCMoveBy;
import com.hg.android.cocos2d.CCActionInterval.CCMoveTo;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCActionInterval.CCSpawn;
import com.hg.android.cocos2d.support.CGPointExtension;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Game-style actions and schedules, driven by scheduler ticks. */
@RunWith(RobolectricTestRunner.class)
public class CoreActionsTest {

	private static final float EPS = 1e-3f;

	/**
	 * Each call is one frame. Time advances only here, so the time a test reaches is its frame
	 * count times dt, minus the starting frame.
	 */
	private static void tick(int frames, float dt) {
		for (int i = 0; i < frames; i++)
			CCScheduler.sharedScheduler().tick(dt);
	}

	/** A callback target in a private class, as the game's inner sprite classes are. */
	private static class Callbacks {
		final ArrayList<String> calls = new ArrayList<String>();
		CCNode node;

		public void startSound() {
			calls.add("startSound at " + node.position.x);
		}

		/**
		 * Removes the node with cleanup while its own sequence is still running. The node's action
		 * count dropping to zero and the absence of later calls show that this stops the sequence.
		 */
		public void remove() {
			calls.add("remove");
			node.parent().removeChild(node, true);
		}
	}

	@Test
	public void sequenceOfSpawnFadeAndCallFuncMovesScalesFadesAndCallsBack() {
		CCNode scene = CCNode.node(CCNode.class);
		scene.onEnter();
		CCNode node = CCNode.node(CCNode.class); // a plain node: the fade reaches its RGBA child
		CCLayer.CCLayerColor tint = CCLayer.CCLayerColor.layerWithColor(CCLayer.CCLayerColor.class,
				CCTypes.ccc4(255, 0, 0, 255));
		node.addChild(tint);
		Callbacks cb = new Callbacks();
		cb.node = node;

		// run before the node is added, as the game's sprites do in init: held until it enters
		CCSequence seq = CCSequence.actions(
				CCSpawn.actions(CCMoveTo.actionWithDuration(CCMoveTo.class, 1, CGPointExtension.ccp(100, 50)),
						CCScaleTo.actionWithDuration(CCScaleTo.class, 0.5f, 2)),
				CCCallFunc.actionWithTarget(CCCallFunc.class, cb, "startSound"),
				CCFadeTo.actionWithDuration(CCFadeTo.class, 0.5f, 0),
				CCCallFunc.actionWithTarget(CCCallFunc.class, cb, "remove"), null);
		assertEquals(1.5f, seq.duration(), EPS);
		node.runAction(seq);
		// The node has no running parent yet, so these three ticks leave the held sequence
		// untouched.
		tick(3, 0.25f);
		assertEquals(0, node.position.x, EPS);

		scene.addChild(node);
		tick(1, 0.25f); // the first step starts the action at t = 0
		tick(2, 0.25f);
		// After 0.5 s of the 1 s move from (0, 0) to (100, 50), the node is half way, at (50, 25).
		assertEquals(50, node.position.x, EPS);
		assertEquals(25, node.position.y, EPS);
		assertEquals(2, node.scale(), EPS); // the shorter half of the spawn is already over
		// At t = 1 s the spawn ends, and the callback runs in the same frame, so it already sees x
		// at 100.
		tick(2, 0.25f);
		assertEquals(100, node.position.x, EPS);
		assertEquals("[startSound at 100.0]", cb.calls.toString());
		assertEquals(255, tint.opacity());
		// Half of the 0.5 s fade from 255 to 0 gives 127.5, which reads back as 127.
		tick(1, 0.25f);
		assertEquals(127, tint.opacity());
		tick(1, 0.25f);
		assertEquals(0, tint.opacity());

		// the last callback removes the node from inside its own action
		assertEquals("[startSound at 100.0, remove]", cb.calls.toString());
		assertNull(node.parent());
		assertEquals(0, CCActionManager.sharedManager().numberOfRunningActionsInTarget(node));
		// Later ticks call nothing more, so the removed node's sequence is gone from the
		// scheduler.
		tick(2, 0.25f);
		assertEquals(2, cb.calls.size());
	}

	@Test
	public void repeatForeverOfAnEasedMoveAndItsReverseBobsBackAndForth() {
		CCNode node = CCNode.node(CCNode.class);
		node.onEnter();
		CCActionInterval down = CCEaseSineInOut.actionWithAction(CCEaseSineInOut.class,
				CCMoveBy.actionWithDuration(CCMoveBy.class, 1, CGPointExtension.ccp(0, -6)));
		// Reversing a move-by negates its delta, so this is an eased move of (0, 6) back up.
		CCFiniteTimeAction up = down.reverse();
		CCAction bob = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
				CCSequence.actions(down, up));
		node.runAction(bob);

		tick(1, 0.25f);
		tick(1, 0.25f); // a quarter into the eased way down: 6 * (1 - cos(pi / 4)) / 2
		// 1 - cos(pi/4) = 0.2929; 6 × 0.2929 / 2 ≈ 0.8787 down.
		assertEquals(-0.8787f, node.position.y, EPS);
		// Three more ticks reach t = 1 s, the end of the way down.
		tick(3, 0.25f);
		assertEquals(-6, node.position.y, EPS);
		tick(1, 0.25f); // the way up is eased too
		assertEquals(-6 + 0.8787f, node.position.y, EPS);
		tick(3, 0.25f);
		assertEquals(0, node.position.y, EPS);
		tick(8, 0.25f); // and again, without end
		assertEquals(0, node.position.y, EPS);
		assertFalse(bob.isDone());

		// Stopping detaches the action so that runAction restarts it from the beginning. The first
		// tick again only starts it, so five ticks reach t = 1 s, which is y = -6.
		node.stopAction(bob); // the same instance can run again
		node.runAction(bob);
		tick(5, 0.25f);
		assertEquals(-6, node.position.y, EPS);
	}

	@Test
	public void reversedEaseOutComesBackEasedIn() {
		CCNode node = CCNode.node(CCNode.class);
		node.onEnter();
		CCActionInterval out = CCEaseOut.actionWithAction(
				CCMoveBy.actionWithDuration(CCMoveBy.class, 1, CGPointExtension.ccp(8, 0)), 2);
		node.runAction(out.reverse());
		tick(2, 0.5f); // half way back at rate 1 / 2: 8 * 0.5^2
		assertEquals(-2, node.position.x, EPS);
	}

	@Test
	public void callWithDataToATargetWithoutThatMethodIsSkippedAndTheSequenceGoesOn() {
		CCNode node = CCNode.node(CCNode.class);
		node.onEnter();
		// Callbacks has no startSound taking a node and data, so that call is passed over without
		// an error. Of three 0.5 s ticks, the first starts the sequence and the next two complete
		// the 1 s move to x = 8.
		node.runAction(CCSequence.actions(CCCallFuncND.actionWithTarget(new Callbacks(), "startSound", null),
				CCMoveBy.actionWithDuration(CCMoveBy.class, 1, CGPointExtension.ccp(8, 0)), null));
		tick(3, 0.5f);
		assertEquals(8, node.position.x, EPS);
	}

	/** A scheduling target that is not a node, as AudioBundle is. */
	public static class Ticker {
		final ArrayList<Float> calls = new ArrayList<Float>();

		public void update(float dt) {
			calls.add(dt);
		}
	}

	public static class Item extends CCNode {
		final ArrayList<Float> runs = new ArrayList<Float>();

		public Item() {
			schedule("run"); // before init and before it runs, as the game's menu items do
		}

		public void run(float dt) {
			runs.add(dt);
			// Stops itself on its second run. The item's run count stays at 2 even after it is
			// scheduled again.
			if (runs.size() == 2)
				unschedule("run"); // from inside the callback
		}
	}

	@Test
	public void namedSelectorsWaitForTheNodeToRunAndMayUnscheduleThemselves() {
		Item item = new Item();
		item.init();
		Ticker ticker = new Ticker();
		// Interval 0.1 s, not paused. The ticker is called once the elapsed time reaches the
		// interval, and it gets the whole accumulated time as dt.
		CCScheduler.sharedScheduler().scheduleSelector("update", ticker, 0.1f, false);

		tick(2, 0.04f);
		// The item's selector was scheduled in its constructor but waits, because the node has not
		// entered.
		assertTrue(item.runs.isEmpty());
		item.onEnter();
		// After entering, the item runs on two ticks and then unschedules itself. The ticker,
		// counting from its own scheduling, passes 0.1 s on the third tick overall.
		tick(3, 0.04f);
		assertEquals("[0.04, 0.04]", item.runs.toString());
		assertEquals(1, ticker.calls.size()); // 0.12 s gathered by the 3rd frame
		assertEquals(0.12f, ticker.calls.get(0), EPS);

		item.onExit(); // an exited node's schedule pauses
		// Scheduling again on an exited node does not make it run: the run count stays at 2.
		item.schedule("run");
		tick(1, 0.04f);
		assertEquals(2, item.runs.size());
		CCScheduler.sharedScheduler().unscheduleAllSelectorsForTarget(ticker);
	}

	@Test
	public void convertsBetweenWorldAndNodeSpaceThroughScaledParents() {
		CCNode bg = CCNode.node(CCNode.class);
		bg.setContentSize(CGGeometry.CGSizeMake(200, 100));
		bg.setAnchorPoint(0.5f, 0.5f);
		bg.setPosition(300, 200);
		bg.setScale(2);
		CCNode child = CCNode.node(CCNode.class);
		child.setPosition(10, 20);
		child.setRotation(90); // clockwise
		bg.addChild(child);

		CGGeometry.CGPoint w = child.convertToWorldSpace(CGPointExtension.ccp(5, 0));
		// bg maps (x, y) to (300 + 2 (x - 100), 200 + 2 (y - 50)); the child turns (5, 0) into (10, 15)
		assertEquals(120, w.x, EPS);
		assertEquals(130, w.y, EPS);
		// Converting back undoes the parent's scale and offset and the child's rotation, so the
		// round trip returns (5, 0).
		CGGeometry.CGPoint back = child.convertToNodeSpace(w);
		assertEquals(5, back.x, EPS);
		assertEquals(0, back.y, EPS);
	}
}
