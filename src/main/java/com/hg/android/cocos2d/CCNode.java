/*
 * Base node of the scene graph: it owns a list of children sorted by z, a transform built from
 * position, anchor, scale and rotation, and forwards actions and schedules to the shared action
 * manager and scheduler with itself as target. onEnter and onExit walk the tree to resume or pause
 * that work and set isRunning_, which addChild, runAction and schedule read to decide whether new
 * work starts active. visit draws the tree with nested GL matrices, and nodeToParentTransform
 * repeats the same steps in software for hit tests and space conversions.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.support.UITouch;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Base of everything drawn: a tree of children kept in z order, a transform made of position,
 * anchor point, scale and rotation, and the hooks through which it is scheduled, runs actions and
 * enters or leaves the running scene. Coordinates are points; the projection maps the window
 * size in points to the whole surface.
 */
public class CCNode extends NSObject {

	public static final int kCCNodeTagInvalid = -1;

	/** Position in the parent's space. Rendering reads it each frame. */
	public CGGeometry.CGPoint position = new CGGeometry.CGPoint();
	/** Scratch point for subclasses. */
	protected CGGeometry.CGPoint pDummy = new CGGeometry.CGPoint();

	/**
	 * Fraction of the content size, (0.5, 0.5) being the centre.
	 */
	protected CGGeometry.CGPoint anchorPoint_ = new CGGeometry.CGPoint();
	/**
	 * anchorPoint_ times the content size, recomputed by setAnchorPoint and setContentSize;
	 * transform and the conversions read only this.
	 */
	protected CGGeometry.CGPoint anchorPointInPoints_ = new CGGeometry.CGPoint();
	protected CGGeometry.CGSize contentSize_ = new CGGeometry.CGSize();
	/**
	 * True: position places the anchor point. False: position places the bottom-left corner, the
	 * anchor staying the pivot.
	 */
	protected boolean isRelativeAnchorPoint_ = true;
	protected float scaleX_ = 1, scaleY_ = 1;
	protected float rotation_;
	protected boolean visible_ = true;
	protected int zOrder_;
	/**
	 * Children never given a tag keep -1, so getChildByTag(kCCNodeTagInvalid) finds the first of
	 * them.
	 */
	protected int tag_ = kCCNodeTagInvalid;
	protected Object userData_;
	protected boolean isRunning_;
	protected CCNode parent_;
	/**
	 * Kept sorted by zOrder_ ascending; children with equal z stay in insertion order.
	 */
	protected ArrayList<CCNode> children_ = new ArrayList<CCNode>();

	public static <T extends CCNode> T node(Class<T> c) {
		T n = NSObject.alloc(c);
		n.init();
		return n;
	}

	public void init() {
		super.init();
	}

	// ---------------------------------------------------------------------------------- children

	public ArrayList<CCNode> children() {
		return children_;
	}

	public CCNode parent() {
		return parent_;
	}

	public void addChild(CCNode child) {
		// These overloads reuse the child's own current z or tag.
		addChild(child, child.zOrder_, child.tag_);
	}

	public void addChild(CCNode child, int z) {
		addChild(child, z, child.tag_);
	}

	/**
	 * Inserts after the last child with a z not above the given one, so equal z keep the order
	 * they were added in. A child of a running node enters at once.
	 */
	public void addChild(CCNode child, int z, int tag) {
		// Adding a child already held here is ignored, leaving its z and tag unchanged.
		if (child.parent_ == this && children_.contains(child))
			return;
		child.tag_ = tag;
		insertChild(child, z);
		child.parent_ = this;
		if (isRunning_) {
			// The child is running, with its paused work resumed, before it gets the transition
			// hook.
			child.onEnter();
			child.onEnterTransitionDidFinish();
		}
	}

	private void insertChild(CCNode child, int z) {
		int i = children_.size();
		// Walks back past children with a higher z: for z [0, 1, 1, 3], a new z 1 goes at index 3,
		// after the existing 1s.
		while (i > 0 && children_.get(i - 1).zOrder_ > z)
			i--;
		children_.add(i, child);
		child.zOrder_ = z;
	}

	public void reorderChild(CCNode child, int z) {
		// A node not among the children is left alone.
		if (children_.remove(child))
			insertChild(child, z);
	}

	public CCNode getChildByTag(int tag) {
		for (CCNode c : children_)
			if (c.tag_ == tag)
				return c;
		return null;
	}

	public void removeChild(CCNode child, boolean cleanup) {
		if (child == null || !children_.contains(child))
			return;
		// onExit runs before cleanup and before the child is detached, so it still sees its
		// parent.
		if (isRunning_)
			child.onExit();
		if (cleanup)
			child.cleanup();
		child.parent_ = null;
		children_.remove(child);
	}

	public void removeChildByTag(int tag, boolean cleanup) {
		removeChild(getChildByTag(tag), cleanup);
	}

	public void removeFromParentAndCleanup(boolean cleanup) {
		if (parent_ != null)
			parent_.removeChild(this, cleanup);
	}

	public void removeAllChildrenWithCleanup(boolean cleanup) {
		// Iterates a copy, since removeChild changes children_.
		for (CCNode c : new ArrayList<CCNode>(children_))
			removeChild(c, cleanup);
	}

	public int zOrder() {
		return zOrder_;
	}

	public Object userData() {
		return userData_;
	}

	public void setUserData(Object data) {
		userData_ = data;
	}

	// --------------------------------------------------------------------------------- lifecycle

	public boolean isRunning() {
		return isRunning_;
	}

	public void onEnter() {
		// Children enter first, then this node's schedules and actions resume and isRunning_ turns
		// true; iterating copies lets callbacks add or remove children without breaking the walk.
		for (CCNode c : new ArrayList<CCNode>(children_))
			c.onEnter();
		resumeSchedulerAndActions();
		isRunning_ = true;
	}

	public void onEnterTransitionDidFinish() {
		for (CCNode c : new ArrayList<CCNode>(children_))
			c.onEnterTransitionDidFinish();
	}

	public void onExit() {
		// The reverse order: this node pauses and stops running before its children do.
		pauseSchedulerAndActions();
		isRunning_ = false;
		for (CCNode c : new ArrayList<CCNode>(children_))
			c.onExit();
	}

	/** Stops this node's actions and schedules, and those of all its children. */
	public void cleanup() {
		stopAllActions();
		unscheduleAllSelectors();
		for (CCNode c : new ArrayList<CCNode>(children_))
			c.cleanup();
	}

	/** Called after the GL context was lost; nodes holding textures re-create them. */
	public void reloadTextures() {
		for (CCNode c : new ArrayList<CCNode>(children_))
			c.reloadTextures();
	}

	// ---------------------------------------------------------------------- actions and schedule

	/** Actions run on a node that is not running yet wait, paused, until it enters. */
	public CCAction runAction(CCAction action) {
		// Work added while not running starts paused; onEnter resumes it.
		CCActionManager.sharedManager().addAction(action, this, !isRunning_);
		return action;
	}

	public void stopAction(CCAction action) {
		CCActionManager.sharedManager().removeAction(action);
	}

	public void stopActionByTag(int tag) {
		CCActionManager.sharedManager().removeActionByTag(tag, this);
	}

	public CCAction getActionByTag(int tag) {
		return CCActionManager.sharedManager().getActionByTag(tag, this);
	}

	public void stopAllActions() {
		CCActionManager.sharedManager().removeAllActionsFromTarget(this);
	}

	/** Calls the public method selector(float dt) every frame while the node runs. */
	public void schedule(String selector) {
		schedule(selector, 0);
	}

	public void schedule(String selector, float interval) {
		// Same paused start as runAction when the node is not running.
		CCScheduler.sharedScheduler().scheduleSelector(selector, this, interval, !isRunning_);
	}

	public void unschedule(String selector) {
		CCScheduler.sharedScheduler().unscheduleSelector(selector, this);
	}

	/** Calls update(float) every frame while the node runs. */
	public void scheduleUpdate() {
		CCScheduler.sharedScheduler().scheduleUpdateForTarget(this, !isRunning_);
	}

	public void unscheduleUpdate() {
		CCScheduler.sharedScheduler().unscheduleUpdateForTarget(this);
	}

	/** Drops the named selectors and the update of this node. */
	public void unscheduleAllSelectors() {
		CCScheduler.sharedScheduler().unscheduleAllSelectorsForTarget(this);
	}

	public void pauseSchedulerAndActions() {
		CCScheduler.sharedScheduler().pauseTarget(this);
		CCActionManager.sharedManager().pauseTarget(this);
	}

	public void resumeSchedulerAndActions() {
		CCScheduler.sharedScheduler().resumeTarget(this);
		CCActionManager.sharedManager().resumeTarget(this);
	}

	public void update(float dt) {
	}

	// -------------------------------------------------------------------------------- properties

	/** Copies the values, so the caller's point is never kept. */
	public void setPosition(float x, float y) {
		// Replaces the field with a new point, so a reference taken earlier from position no
		// longer follows the node.
		position = CGGeometry.CGPointMake(x, y);
	}

	public void setPosition(CGGeometry.CGPoint p) {
		setPosition(p.x, p.y);
	}

	public CGGeometry.CGPoint anchorPoint() {
		return anchorPoint_;
	}

	public void setAnchorPoint(float x, float y) {
		anchorPoint_ = CGGeometry.CGPointMake(x, y);
		updateAnchorInPoints();
	}

	public void setAnchorPoint(CGGeometry.CGPoint p) {
		anchorPoint_ = CGGeometry.CGPointMake(p.x, p.y);
		updateAnchorInPoints();
	}

	private void updateAnchorInPoints() {
		anchorPointInPoints_ = CGGeometry.CGPointMake(contentSize_.width * anchorPoint_.x,
				contentSize_.height * anchorPoint_.y);
	}

	public void setIsRelativeAnchorPoint(boolean relative) {
		isRelativeAnchorPoint_ = relative;
	}

	/** Size in points. */
	public CGGeometry.CGSize contentSize() {
		return contentSize_;
	}

	public CGGeometry.CGSize contentSizeInPixels() {
		float f = CCMacros.CC_CONTENT_SCALE_FACTOR();
		CGGeometry.CGSize s = contentSize();
		return CGGeometry.CGSizeMake(s.width * f, s.height * f);
	}

	public void setContentSize(CGGeometry.CGSize size) {
		setContentSize(size.width, size.height);
	}

	public void setContentSize(float w, float h) {
		contentSize_ = CGGeometry.CGSizeMake(w, h);
		updateAnchorInPoints();
	}

	public float scale() {
		// Reports only the x scale.
		return scaleX_;
	}

	public void setScale(float s) {
		scaleX_ = scaleY_ = s;
	}

	public float scaleX() {
		return scaleX_;
	}

	public float scaleY() {
		return scaleY_;
	}

	public void setScaleX(float s) {
		scaleX_ = s;
	}

	public void setScaleY(float s) {
		scaleY_ = s;
	}

	/** Degrees, clockwise. */
	public float rotation() {
		return rotation_;
	}

	public void setRotation(float r) {
		rotation_ = r;
	}

	public boolean visible() {
		return visible_;
	}

	public void setVisible(boolean v) {
		visible_ = v;
	}

	// ----------------------------------------------------------------------------------- drawing

	/** Draws this node in its own space. The base node draws nothing. */
	public void draw() {
	}

	/** Draws the children below z 0, then this node, then the other children. */
	public void visit() {
		if (!visible_)
			return;
		GL10 gl = CCDirector.sharedDirector().openGLView().gl();
		// The push and pop nest each child's transform within this node's, so a child's position
		// is in its parent's space.
		gl.glPushMatrix();
		transform(gl);
		int i = 0, n = children_.size();
		// Sorted z makes the negative-z children a prefix; the second loop re-reads
		// children_.size() on each pass.
		for (; i < n && children_.get(i).zOrder_ < 0; i++)
			children_.get(i).visit();
		draw();
		for (; i < children_.size(); i++)
			children_.get(i).visit();
		gl.glPopMatrix();
	}

	public void transform(GL10 gl) {
		float ax = anchorPointInPoints_.x, ay = anchorPointInPoints_.y;
		// Net effect: a relative anchor puts the anchor at position, a non-relative one puts the
		// bottom-left corner there; either way rotation and scale pivot about the anchor.
		gl.glTranslatef(position.x, position.y, 0);
		if (!isRelativeAnchorPoint_)
			gl.glTranslatef(ax, ay, 0);
		if (rotation_ != 0)
			gl.glRotatef(-rotation_, 0, 0, 1);
		if (scaleX_ != 1 || scaleY_ != 1)
			gl.glScalef(scaleX_, scaleY_, 1);
		gl.glTranslatef(-ax, -ay, 0);
	}

	// -------------------------------------------------------------------------------- transforms

	/**
	 * Affine {a, b, c, d, tx, ty} from this node's space to its parent's: x' = a x + c y + tx,
	 * y' = b x + d y + ty. Same steps as transform().
	 */
	public float[] nodeToParentTransform() {
		float ax = anchorPointInPoints_.x, ay = anchorPointInPoints_.y;
		double r = Math.toRadians(-rotation_);
		float cos = (float) Math.cos(r), sin = (float) Math.sin(r);
		// Rotation 90 gives cos 0 and sin -1, so a = 0, b = -1, c = 1, d = 0 and the point (1, 0)
		// maps to (0, -1), a clockwise turn.
		float a = cos * scaleX_, b = sin * scaleX_, c = -sin * scaleY_, d = cos * scaleY_;
		float tx = position.x, ty = position.y;
		if (!isRelativeAnchorPoint_) {
			tx += ax;
			ty += ay;
		}
		// Subtracts the rotated and scaled anchor, matching the final glTranslatef(-ax, -ay) in
		// transform.
		tx -= a * ax + c * ay;
		ty -= b * ax + d * ay;
		return new float[] { a, b, c, d, tx, ty };
	}

	public float[] nodeToWorldTransform() {
		float[] t = nodeToParentTransform();
		for (CCNode p = parent_; p != null; p = p.parent_) {
			float[] q = p.nodeToParentTransform();
			// Composes parent after child (q times t): a child at (10, 5) under a parent at (100,
			// 0), both unrotated and unscaled with zero anchor points, ends with tx 110 and ty 5.
			t = new float[] { q[0] * t[0] + q[2] * t[1], q[1] * t[0] + q[3] * t[1],
					q[0] * t[2] + q[2] * t[3], q[1] * t[2] + q[3] * t[3],
					q[0] * t[4] + q[2] * t[5] + q[4], q[1] * t[4] + q[3] * t[5] + q[5] };
		}
		return t;
	}

	public CGGeometry.CGPoint convertToWorldSpace(CGGeometry.CGPoint p) {
		float[] t = nodeToWorldTransform();
		return CGGeometry.CGPointMake(t[0] * p.x + t[2] * p.y + t[4], t[1] * p.x + t[3] * p.y + t[5]);
	}

	public CGGeometry.CGPoint convertToNodeSpace(CGGeometry.CGPoint p) {
		float[] t = nodeToWorldTransform();
		// Inverts the 2x2 part; a zero scale anywhere in the chain makes det 0 and the result
		// infinite or NaN.
		float det = t[0] * t[3] - t[1] * t[2];
		float x = p.x - t[4], y = p.y - t[5];
		return CGGeometry.CGPointMake((t[3] * x - t[2] * y) / det, (t[0] * y - t[1] * x) / det);
	}

	/** As convertToWorldSpace, with the point taken relative to the anchor point. */
	public CGGeometry.CGPoint convertToWorldSpaceAR(CGGeometry.CGPoint p) {
		return convertToWorldSpace(CGGeometry.CGPointMake(p.x + anchorPointInPoints_.x,
				p.y + anchorPointInPoints_.y));
	}

	public CGGeometry.CGPoint convertToNodeSpaceAR(CGGeometry.CGPoint p) {
		CGGeometry.CGPoint q = convertToNodeSpace(p);
		q.x -= anchorPointInPoints_.x;
		q.y -= anchorPointInPoints_.y;
		return q;
	}

	public CGGeometry.CGPoint convertTouchToNodeSpaceAR(UITouch touch) {
		// convertToGL turns the touch's view location into GL coordinates before the node-space
		// conversion.
		return convertToNodeSpaceAR(CCDirector.sharedDirector().convertToGL(touch.locationInView()));
	}
}
