/*
 * Defines timed actions that turn accumulated time into a progress value from 0 to 1 and apply it
 * through update. step adds each dt to elapsed, divides by duration and calls update, while isDone
 * compares elapsed with duration. startWithTarget resets both, so the expected order is
 * startWithTarget, then repeated step, then stop. Leaf actions read their start state from the
 * target in startWithTarget and interpolate from it in update, and reverse builds a new action
 * that undoes the effect. CCSequence, CCSpawn, CCRepeat and CCReverseTime wrap other actions and
 * pass start, stop and remapped progress on to them.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSCopying;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.support.CGPointExtension;

import java.util.ArrayList;

public class CCActionInterval extends CCAction.CCFiniteTimeAction implements
		NSCopying
{

	/**
	 * True from init or start until the first step, and while it is set that step ignores its dt.
	 */
	protected boolean firstTick;
	/**
	 * Seconds accumulated since start. It is not clamped, so it can exceed duration on the final
	 * step.
	 */
	protected float elapsed;

	public float elapsed()
	{
		return this.elapsed;
	}

	/**
	 * Builds an instance of the given subclass through create(c), then runs the shared duration
	 * init on it.
	 */
	public static <T extends CCActionInterval> T actionWithDuration(Class<T> c, float d)
	{
		T action = create(c);
		action.initWithDuration(d);
		return action;
	}

	public static CCActionInterval actionWithDuration(float d)
	{
		CCActionInterval action = new CCActionInterval();
		action.initWithDuration(d);
		return action;
	}

	public void initWithDuration(float d)
	{
		super.init();
		this.duration = d;
		// A zero duration would make elapsed / duration divide by zero. Float.MIN_VALUE keeps the
		// division finite, and any positive dt then drives progress straight to 1.
		if (this.duration == 0)
		{
			this.duration = Float.MIN_VALUE;
		}
		this.elapsed = 0;
		this.firstTick = true;
	}

	/**
	 * Finishes once accumulated time reaches the duration. Subclasses with their own notion of
	 * completion override this.
	 */
	public boolean isDone()
	{
		return this.elapsed >= this.duration;
	}

	/**
	 * The first tick always reports progress 0 whatever dt is, so update(0) applies the start
	 * state once. Later ticks accumulate dt, and progress is capped at 1.
	 */
	public void step(float dt)
	{
		if (this.firstTick)
		{
			this.firstTick = false;
			this.elapsed = 0;
		}
		else
		{
			this.elapsed += dt;
		}

		// With duration 2 and steps of dt 0.5, 0.5, 1.0, 1.0, progress is 0, 0.25, 0.75 and then
		// 1, because elapsed 2.5 is capped.
		this.update(Math.min(1, elapsed / this.duration));
	}

	public void startWithTarget(NSObject aTarget)
	{
		super.startWithTarget(aTarget);
		// Resetting here lets one action instance be run again from the beginning.
		this.elapsed = 0;
		this.firstTick = true;
	}

	/**
	 * Subclasses that can be reversed override this. Calling it on the base class always throws.
	 */
	public CCActionInterval reverse()
	{
		throw new UnsupportedOperationException("Reverse Action not implemented");
	}

	/**
	 * Takes elapsed and firstTick from the given action into this one, so a copy resumes at the
	 * same point.
	 */
	protected void copy(Object source)
	{
		CCActionInterval action = (CCActionInterval) source;
		super.copy(action);
		this.elapsed = action.elapsed;
		this.firstTick = action.firstTick;
	}

	/**
	 * The fades work on an RGBA node, or on a plain node through its RGBA children.
	 */
	static int opacityOf(NSObject target)
	{
		// Checks the node itself first, then its children in children() order, and uses the first
		// RGBA match. 0xFF is the default when none is found. A target that is neither RGBA nor a
		// CCNode fails the cast.
		if (target instanceof CCProtocols.CCRGBAProtocol)
			return ((CCProtocols.CCRGBAProtocol) target).opacity();
		for (CCNode child : ((CCNode) target).children())
			if (child instanceof CCProtocols.CCRGBAProtocol)
				return ((CCProtocols.CCRGBAProtocol) child).opacity();
		return 0xFF;
	}

	static void setOpacityOf(NSObject target, int opacity)
	{
		// Unlike opacityOf, this sets every RGBA child, not just the first one.
		if (target instanceof CCProtocols.CCRGBAProtocol)
			((CCProtocols.CCRGBAProtocol) target).setOpacity(opacity);
		else
			for (CCNode child : ((CCNode) target).children())
				if (child instanceof CCProtocols.CCRGBAProtocol)
					((CCProtocols.CCRGBAProtocol) child).setOpacity(opacity);
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static class CCAnimate extends CCActionInterval implements
			NSCopying
	{

		protected CCAnimation animation_;
		protected boolean restoreOriginalFrame;
		/**
		 * Frame shown when the action last started. It stays null unless restoreOriginalFrame is
		 * set.
		 */
		protected CCSpriteFrame origFrame;

		public CCAnimation animation()
		{
			return animation_;
		}

		public void setAnimation(CCAnimation animation)
		{
			animation_ = animation;
		}

		public static <T extends CCAnimate> T actionWithAnimation(Class<T> c, CCAnimation anim,
				boolean restoreOriginalFrame)
		{
			T animate = create(c);
			animate.initWithAnimation(anim, restoreOriginalFrame);
			return animate;
		}

		public static CCAnimate actionWithAnimation(CCAnimation anim)
		{
			CCAnimate animate = new CCAnimate();
			animate.initWithAnimation(anim, true);
			return animate;
		}

		public static CCAnimate actionWithAnimation(CCAnimation anim,
				boolean restoreOriginalFrame)
		{
			CCAnimate animate = new CCAnimate();
			animate.initWithAnimation(anim, restoreOriginalFrame);
			return animate;
		}
		
		public static CCAnimate actionWithDuration(float duration, CCAnimation anim, boolean restoreOriginalFrame)
		{
			CCAnimate action = new CCAnimate();
			action.initWithDuration(duration, anim, restoreOriginalFrame);
			return action;
		}

		public void initWithAnimation(CCAnimation anim)
		{
			assert (anim != null) : "Animate: argument Animation must be non-nil";
			this.initWithAnimation(anim, true);
		}

		public void initWithAnimation(CCAnimation anim,
				boolean restoreOriginalFrame)
		{
			assert (anim != null) : "Animate: argument Animation must be non-nil";
			// Duration is frame count times delay: 10 frames at 0.1 gives 1.0.
			super.initWithDuration(anim.frames().size() * anim.delay());
			this.restoreOriginalFrame = restoreOriginalFrame;
			this.setAnimation(anim);
			this.origFrame = null;
		}

		public void initWithDuration(float duration, CCAnimation anim, boolean restoreOriginalFrame)
		{
			assert (anim != null) : "Animate: argument Animation must be non-nil";
			// Here the duration is given directly, so the frames are spread evenly over it
			// whatever the animation's delay.
			super.initWithDuration(duration);
			this.restoreOriginalFrame = restoreOriginalFrame;
			this.setAnimation(anim);
			this.origFrame = null;
		}

		public void dealloc()
		{
			this.animation_.release();
			if (this.origFrame != null)
				this.origFrame.release();
			super.dealloc();
		}

		/**
		 * The target must be a CCSprite. Any frame held from an earlier run is released before the
		 * current displayed frame is recorded.
		 */
		public void startWithTarget(NSObject target)
		{
			super.startWithTarget(target);
			CCSprite sprite = (CCSprite) this.target_;

			if (this.origFrame != null)
				this.origFrame.release();

			if (this.restoreOriginalFrame)
				this.origFrame = sprite.displayedFrame();
		}

		/**
		 * The recorded frame is put back only when restoreOriginalFrame is set and a target
		 * exists. This happens before the base stop.
		 */
		public void stop()
		{
			if (this.restoreOriginalFrame)
			{
				CCSprite sprite = (CCSprite) this.target_;
				if (sprite != null)
				{
					sprite.setDisplayFrame(origFrame);
				}
			}

			super.stop();
		}

		/**
		 * Picks the frame by fraction of time. With 4 frames, dt = 0.5 gives index 2, and dt = 1.0
		 * would give 4, so it is clamped to the last frame. The frame is set only when it changes.
		 */
		public void update(float dt)
		{
			ArrayList<CCSpriteFrame> frames = this.animation_.frames();
			int numberOfFrames = frames.size();
			int idx = (int) (dt * numberOfFrames);

			if (idx >= numberOfFrames)
			{
				// An empty frame list gives idx 0, which this step turns into -1, and frames.get
				// then throws.
				idx = numberOfFrames - 1;
			}

			CCSprite sprite = (CCSprite) this.target_;
			if (!sprite.isFrameDisplayed(frames.get(idx)))
				sprite.setDisplayFrame(frames.get(idx));

		}

		/**
		 * Builds a new animation with the same name and delay but frames in reverse order. It
		 * keeps this action's duration rather than recomputing it.
		 */
		public CCActionInterval reverse()
		{
			ArrayList<CCSpriteFrame> oldArray = this.animation_.frames();
			ArrayList<CCSpriteFrame> newArray = new ArrayList<CCSpriteFrame>(
					oldArray.size());
			for (int i = oldArray.size() - 1; i >= 0; i--)
			{
				newArray.add(oldArray.get(i));
			}

			CCAnimation newAnim = CCAnimation.animationWithName(animation_
					.name(), animation_.delay(), newArray);

			return CCAnimate.actionWithDuration(duration, newAnim,
					this.restoreOriginalFrame);
		}

		protected void copy(Object source)
		{
			CCAnimate action = (CCAnimate) source;
			super.copy(action);
			this.animation_ = action.animation_;
			// The copy refers to the same animation and recorded frame objects as the source.
			this.origFrame = action.origFrame;
			this.restoreOriginalFrame = action.restoreOriginalFrame;
		}

	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static class CCReverseTime extends CCActionInterval implements
			NSCopying
	{

		/**
		 * The action run backwards. It gets this wrapper's target, start and stop.
		 */
		CCAction.CCFiniteTimeAction other;

		public static CCReverseTime actionWithAction(CCAction.CCFiniteTimeAction action)
		{
			CCReverseTime reverseTime = new CCReverseTime();
			reverseTime.initWithAction(action);
			return reverseTime;
		}

		/**
		 * The wrapped action is retained here and released in dealloc. The reverse action takes
		 * the same duration.
		 */
		public void initWithAction(CCAction.CCFiniteTimeAction action)
		{
			super.initWithDuration(action.duration());
			other = (CCAction.CCFiniteTimeAction) action.retain();
		}

		public void dealloc()
		{
			other.release();
			super.dealloc();
		}

		public void startWithTarget(NSObject target)
		{
			super.startWithTarget(target);
			// Started on target_, which super has just set, so the inner action records its start
			// state from the same node.
			other.startWithTarget(this.target_);
		}

		public void stop()
		{
			other.stop();
			super.stop();
		}

		/**
		 * Drives the wrapped action backwards: progress 0 here puts it at its end, and 1 at its
		 * start.
		 */
		public void update(float dt)
		{
			other.update(1 - dt);
		}

		/**
		 * The reverse of a reversed action is a copy of the wrapped one, which then plays
		 * forwards.
		 */
		public CCActionInterval reverse()
		{
			return (CCActionInterval) other.copy();
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static class CCDelayTime extends CCActionInterval implements
			NSCopying
	{

		public static CCDelayTime actionWithDuration(float d)
		{
			CCDelayTime delay = new CCDelayTime();
			delay.initWithDuration(d);
			return delay;
		}

		/**
		 * Changes nothing. The action only uses up time, as a pause in CCSequence or as padding in
		 * CCSpawn.
		 */
		public void update(float dt)
		{
		}

		public CCActionInterval reverse()
		{
			// Waiting is the same backwards, so reverse is a new delay of equal length.
			return CCDelayTime.actionWithDuration(this.duration());
		}

	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static class CCTintBy extends CCActionInterval implements
			NSCopying
	{

		/**
		 * Per-channel offsets, which may be negative. They are not clamped to 0..255 before being
		 * passed to ccc3.
		 */
		int deltaR, deltaG, deltaB;
		/**
		 * Start colour channels, filled in startWithTarget.
		 */
		int fromR, fromG, fromB;

		public static CCTintBy actionWithDuration(float duration, int deltaRed,
				int deltaGreen, int deltaBlue)
		{
			CCTintBy tintBy = new CCTintBy();
			tintBy.initWithDuration(duration, deltaRed, deltaGreen, deltaBlue);
			return tintBy;
		}

		public void initWithDuration(float duration, int deltaRed,
				int deltaGreen, int deltaBlue)
		{
			super.initWithDuration(duration);
			deltaR = deltaRed;
			deltaG = deltaGreen;
			deltaB = deltaBlue;
		}

		public void startWithTarget(NSObject target)
		{
			super.startWithTarget(target);
			CCProtocols.CCRGBAProtocol tn = (CCProtocols.CCRGBAProtocol) this.target_;
			CCTypes.ccColor3B color = tn.color();
			fromR = color.r;
			fromG = color.g;
			fromB = color.b;
		}

		/**
		 * The int casts truncate: fromR 100, deltaR 50 and dt 0.5 give 125. Start colour is read
		 * in startWithTarget, so the tint is relative to the colour at start.
		 */
		public void update(float dt)
		{
			CCProtocols.CCRGBAProtocol tn = (CCProtocols.CCRGBAProtocol) this.target_;
			tn.setColor(CCTypes.ccc3((int) (fromR + deltaR * dt), (int) (fromG + deltaG
					* dt), (int) (fromB + deltaB * dt)));
		}

		/**
		 * Negated deltas with the same duration undo the tint.
		 */
		public CCActionInterval reverse()
		{
			return CCTintBy.actionWithDuration(duration, -deltaR, -deltaG,
					-deltaB);
		}

		protected void copy(Object source)
		{
			CCTintBy action = (CCTintBy) source;
			super.copy(action);
			this.deltaR = action.deltaR;
			this.deltaG = action.deltaG;
			this.deltaB = action.deltaB;

			this.fromR = action.fromR;
			this.fromG = action.fromG;
			this.fromB = action.fromB;
		}

	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////

	public static class CCTintTo extends CCActionInterval implements
			NSCopying
	{

		CCTypes.ccColor3B to;
		CCTypes.ccColor3B from;

		public CCTintTo()
		{
			// Both colours start as fresh objects, so copy and update never see null before start.
			to = new CCTypes.ccColor3B();
			from = new CCTypes.ccColor3B();
		}

		public static CCTintTo actionWithDuration(float duration, int red,
				int green, int blue)
		{
			CCTintTo tintTo = new CCTintTo();
			tintTo.initWithDuration(duration, red, green, blue);
			return tintTo;
		}

		public void initWithDuration(float duration, int red, int green,
				int blue)
		{
			super.initWithDuration(duration);
			// to is replaced by a new colour, while from keeps the blank object until
			// startWithTarget.
			to = new CCTypes.ccColor3B(red, green, blue);
		}

		/**
		 * The start colour is taken from the target each run, so the same action can tint from
		 * whatever colour the node has.
		 */
		public void startWithTarget(NSObject target)
		{
			super.startWithTarget(target);
			CCProtocols.CCRGBAProtocol tn = (CCProtocols.CCRGBAProtocol) this.target_;
			// from holds whatever object color() returns. This code does not copy it.
			from = tn.color();
		}

		public void update(float dt)
		{
			CCProtocols.CCRGBAProtocol tn = (CCProtocols.CCRGBAProtocol) this.target_;
			// Moving red from 200 to 100 at dt 0.25 gives (int)(200 - 25) = 175.
			tn.setColor(CCTypes.ccc3(
					(int) (from.r + (to.r - from.r) * dt),
					(int) (from.g + (to.g - from.g) * dt),
					(int) (from.b + (to.b - from.b) * dt)));
		}

		/**
		 * to and from are shared as the same ccColor3B objects with the given action, not
		 * duplicated.
		 */
		protected void copy(Object source)
		{
			CCTintTo action = (CCTintTo) source;
			super.copy(action);
			this.to = action.to;
			this.from = action.from;
		}

	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static class CCFadeTo extends CCActionInterval implements NSCopying
	{

		int toOpacity;
		int fromOpacity;

		public static <T extends CCFadeTo> T actionWithDuration(Class<T> c, float duration, int opacity)
		{
			T fadeTo = create(c);
			fadeTo.initWithDuration(duration, opacity);
			return fadeTo;
		}

		public static CCFadeTo actionWithDuration(float duration, int opacity)
		{
			CCFadeTo fadeTo = new CCFadeTo();
			fadeTo.initWithDuration(duration, opacity);
			return fadeTo;
		}

		/**
		 * A half-second fade to full opacity 255.
		 */
		public static CCFadeTo in()
		{
			CCFadeTo fadeTo = new CCFadeTo();
			fadeTo.initWithDuration(0.5f, 255);
			return fadeTo;
		}

		/**
		 * A half-second fade to opacity 0.
		 */
		public static CCFadeTo out()
		{
			CCFadeTo fadeTo = new CCFadeTo();
			fadeTo.initWithDuration(0.5f, 0);
			return fadeTo;
		}

		public void initWithDuration(float duration, int opacity)
		{
			super.initWithDuration(duration);
			toOpacity = opacity;
		}

		public void startWithTarget(NSObject target)
		{
			super.startWithTarget(target);
			// fromOpacity comes from the node itself or from its first RGBA child, through
			// opacityOf.
			fromOpacity = opacityOf(this.target_);
		}

		public void update(float dt)
		{
			// Fading from 255 to 0 at dt 0.3 gives (int)178.5 = 178.
			setOpacityOf(this.target_, (int) (fromOpacity + (toOpacity - fromOpacity)
							* dt));
		}

		protected void copy(Object source)
		{
			CCFadeTo action = (CCFadeTo) source;
			super.copy(action);

			this.toOpacity = action.toOpacity;
			this.fromOpacity = action.fromOpacity;
		}

	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static class CCFadeOut extends CCActionInterval implements NSCopying
	{

		public static CCFadeOut actionWithDuration(float duration)
		{
			CCFadeOut fadeOut = new CCFadeOut();
			fadeOut.initWithDuration(duration);
			return fadeOut;
		}

		/**
		 * Opacity runs from 255 down to 0. The int cast truncates, so dt = 0.5 gives 127.
		 */
		public void update(float dt)
		{
			setOpacityOf(this.target_, (int) (0xFF * (1 - dt)));
		}

		/**
		 * Both fades use fixed end values of 0 and 255 and ignore the node's opacity at start, so
		 * a fade-in always begins from 0.
		 */
		public CCActionInterval reverse()
		{
			return CCFadeIn.actionWithDuration(duration);
		}

	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static class CCFadeIn extends CCActionInterval implements NSCopying
	{

		public static CCFadeIn actionWithDuration(float duration)
		{
			CCFadeIn fadeIn = new CCFadeIn();
			fadeIn.initWithDuration(duration);
			return fadeIn;
		}

		public void update(float dt)
		{
			// dt 0.5 gives (int)127.5 = 127.
			setOpacityOf(this.target_, (int) (0xFF * (dt)));
		}

		public CCActionInterval reverse()
		{
			return CCFadeOut.actionWithDuration(this
					.duration());
		}

	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static class CCBlink extends CCActionInterval implements NSCopying
	{

		/**
		 * Number of hide and show cycles over the whole duration.
		 */
		int times;

		public static CCBlink actionWithDuration(float duration, int times)
		{
			CCBlink blink = new CCBlink();
			blink.initWithDuration(duration, times);
			return blink;
		}

		public void initWithDuration(float duration, int times)
		{
			super.initWithDuration(duration);
			this.times = times;
		}

		/**
		 * Time is cut into times slices, and the node is visible only in the second half of each.
		 * With times = 4, dt = 0.3 is 0.05 into its slice and hidden, while dt = 0.4 is 0.15 >
		 * 0.125 and visible.
		 */
		public void update(float dt)
		{
			float slice = 1.0f / this.times;
			float m = dt % slice;
			((CCNode) this.target_).setVisible(m > slice / 2);
		}

		public CCActionInterval reverse()
		{
			// Blinking looks the same backwards, so reverse is a new blink with identical
			// settings.
			return CCBlink.actionWithDuration(duration, times);
		}

		protected void copy(Object source)
		{
			CCBlink action = (CCBlink) source;
			super.copy(action);
			this.times = action.times;
		}

	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static class CCScaleBy extends CCScaleTo implements NSCopying
	{

		public static CCScaleBy actionWithDuration(float duration, float s)
		{
			CCScaleBy scaleBy = new CCScaleBy();
			scaleBy.initWithDuration(duration, s);
			return scaleBy;
		}

		public static CCScaleBy actionWithDuration(float duration, float sx,
				float sy)
		{
			CCScaleBy scaleBy = new CCScaleBy();
			scaleBy.initWithDuration(duration, sx, sy);
			return scaleBy;
		}

		/**
		 * The base start sets delta = end - start. Here it is replaced so endScale acts as a
		 * factor: start 2 with factor 1.5 gives delta 1 and a final scale of 3.
		 */
		public void startWithTarget(NSObject target)
		{
			super.startWithTarget(target);
			deltaX = startScaleX * endScaleX - startScaleX;
			deltaY = startScaleY * endScaleY - startScaleY;
		}

		/**
		 * Reversing uses the reciprocal factors with the same duration, so 1.5 becomes 0.667.
		 */
		public CCActionInterval reverse()
		{
			return CCScaleBy.actionWithDuration(duration, 1 / endScaleX,
					1 / endScaleY);
		}

	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static class CCScaleTo extends CCActionInterval implements NSCopying
	{

		float scaleX;
		float scaleY;
		/**
		 * Scale read from the node at start. The base class's update interpolates from it.
		 */
		float startScaleX;
		float startScaleY;
		float endScaleX;
		float endScaleY;
		/**
		 * Per-axis change applied over the run. CCScaleBy rewrites these after the base start.
		 */
		float deltaX;
		float deltaY;

		public static <T extends CCScaleTo> T actionWithDuration(Class<T> c, float duration, float s)
		{
			T scaleTo = create(c);
			scaleTo.initWithDuration(duration, s);
			return scaleTo;
		}

		public static CCScaleTo actionWithDuration(float duration, float s)
		{
			CCScaleTo scaleTo = new CCScaleTo();
			scaleTo.initWithDuration(duration, s);
			return scaleTo;
		}

		public void initWithDuration(float duration, float s)
		{
			super.initWithDuration(duration);
			// A single value sets both axes.
			endScaleX = s;
			endScaleY = s;
		}

		public static CCScaleTo actionWithDuration(float duration, float sx,
				float sy)
		{
			CCScaleTo scaleTo = new CCScaleTo();
			scaleTo.initWithDuration(duration, sx, sy);
			return scaleTo;
		}

		public void initWithDuration(float duration, float sx, float sy)
		{
			super.initWithDuration(duration);
			endScaleX = sx;
			endScaleY = sy;
		}

		public void startWithTarget(NSObject target)
		{
			super.startWithTarget(target);
			startScaleX = ((CCNode) this.target_).scaleX();
			startScaleY = ((CCNode) this.target_).scaleY();
			// Scaling from 1 to 3 gives delta 2, and update at dt 0.5 sets a scale of 2.
			deltaX = endScaleX - startScaleX;
			deltaY = endScaleY - startScaleY;
		}

		public void update(float dt)
		{
			((CCNode) this.target_).setScaleX(startScaleX + deltaX * dt);
			((CCNode) this.target_).setScaleY(startScaleY + deltaY * dt);
		}

		protected void copy(Object source)
		{
			CCScaleTo action = (CCScaleTo) source;
			super.copy(action);
			this.scaleX = action.scaleX;
			this.scaleY = action.scaleY;
			this.startScaleX = action.startScaleX;
			this.startScaleY = action.startScaleY;
			this.endScaleX = action.endScaleX;
			this.endScaleY = action.endScaleY;
			this.deltaX = action.deltaX;
			this.deltaY = action.deltaY;
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static class CCJumpBy extends CCActionInterval implements NSCopying
	{

		/**
		 * Node position at start, copied into this action's own point.
		 */
		CGGeometry.CGPoint startPosition;
		/**
		 * Total displacement. Its x is spread linearly over the run, and its y is added under the
		 * jump arcs.
		 */
		CGGeometry.CGPoint delta;
		float height;
		int jumps;

		public CCJumpBy()
		{
			this.startPosition = new CGGeometry.CGPoint();
			this.delta = new CGGeometry.CGPoint();
		}

		public static CCJumpBy actionWithDuration(float duration,
				CGGeometry.CGPoint position, float height, int jumps)
		{
			CCJumpBy jumpBy = new CCJumpBy();
			jumpBy.initWithDuration(duration, position, height, jumps);
			return jumpBy;
		}

		public void initWithDuration(float duration, CGGeometry.CGPoint position,
				float height, int jumps)
		{
			super.initWithDuration(duration);
			// set copies the coordinates into this action's own point, so later changes to
			// position do not affect it.
			delta.set(position);
			this.height = height;
			this.jumps = jumps;
		}

		public void startWithTarget(NSObject target)
		{
			super.startWithTarget(target);
			startPosition.set(((CCNode) this.target_).position);
		}

		/**
		 * Each jump is a parabola 4 * height * f * (1 - f), where f is the fractional progress
		 * through the current jump. It peaks at f = 0.5 with exactly height: 4 * 10 * 0.5 * 0.5 =
		 * 10 for height 10. The vertical offset of delta is added linearly on top.
		 */
		public void update(float dt)
		{
			// parabolic jump
			float y = height * 4 * ((dt * jumps) % 1);
			// With jumps 2 and dt 0.25, the progress through the current jump is 0.5, so the node
			// is at the peak of its first jump. At dt 0.5 it is 0 again and the node is back on
			// the baseline.
			float frac = this.jumps * dt;
			y *= (1 - (frac % 1));
			y += delta.y * dt;

			float x = delta.x * dt;
			((CCNode) this.target_).setPosition(startPosition.x + x,
					startPosition.y + y);
		}

		public CCActionInterval reverse()
		{
			// Negating delta runs the same arcs back to the start point.
			return CCJumpBy.actionWithDuration(duration, CGPointExtension.ccp(-delta.x, -delta.y), height,
					jumps);
		}

		protected void copy(Object source)
		{
			CCJumpBy action = (CCJumpBy) source;
			super.copy(action);

			this.startPosition.set(action.startPosition);
			this.delta.set(action.delta);
			this.height = action.height;
			this.jumps = action.jumps;
		}

	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static class CCMoveBy extends CCMoveTo implements NSCopying
	{

		public static CCMoveBy actionWithDuration(float duration,
				CGGeometry.CGPoint position)
		{
			CCMoveBy moveBy = new CCMoveBy();
			moveBy.initWithDuration(duration, position);
			return moveBy;
		}

		/**
		 * Only delta is set here; endPosition stays as constructed. startWithTarget depends on
		 * this split.
		 */
		public void initWithDuration(float duration, CGGeometry.CGPoint position)
		{
			super.initWithDuration(duration);
			delta.x = position.x;
			delta.y = position.y;
		}

		/**
		 * The base start recomputes delta as endPosition minus start. endPosition is never set for
		 * a move-by, so the delta object given at init is kept aside and put back. That keeps the
		 * move relative.
		 */
		public void startWithTarget(NSObject target)
		{
			CGGeometry.CGPoint givenDelta = this.delta;
			super.startWithTarget(target);
			this.delta = givenDelta;
		}

		public CCActionInterval reverse()
		{
			return CCMoveBy.actionWithDuration(duration, CGGeometry.CGPointMake(-delta.x,
					-delta.y));
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static class CCMoveTo extends CCActionInterval implements NSCopying
	{

		/**
		 * Target point. For CCMoveBy it stays at the value set by the constructor.
		 */
		CGGeometry.CGPoint endPosition;
		CGGeometry.CGPoint startPosition;
		CGGeometry.CGPoint delta;

		public CCMoveTo()
		{
			this.endPosition = new CGGeometry.CGPoint();
			this.startPosition = new CGGeometry.CGPoint();
			this.delta = new CGGeometry.CGPoint();
		}

		public static <T extends CCMoveTo> T actionWithDuration(Class<T> c, float duration,
				CGGeometry.CGPoint position)
		{
			T moveTo = create(c);
			moveTo.initWithDuration(duration, position);
			return moveTo;
		}

		public static CCMoveTo actionWithDuration(float duration,
				CGGeometry.CGPoint position)
		{
			CCMoveTo moveTo = new CCMoveTo();
			moveTo.initWithDuration(duration, position);
			return moveTo;
		}

		public void initWithDuration(float duration, CGGeometry.CGPoint position)
		{
			super.initWithDuration(duration);
			endPosition.x = position.x;
			endPosition.y = position.y;
		}

		public void startWithTarget(NSObject target)
		{
			super.startWithTarget(target);
			this.startPosition.x = ((CCNode) this.target_).position.x;
			this.startPosition.y = ((CCNode) this.target_).position.y;
			// delta is reassigned to the result of ccpSub, which is why CCMoveBy holds its own
			// delta aside around this call.
			delta = CGPointExtension.ccpSub(endPosition, startPosition);
		}

		public void update(float dt)
		{
			((CCNode) this.target_).setPosition(startPosition.x + delta.x * dt,
					startPosition.y + delta.y * dt);
		}

		/**
		 * Coordinates are copied into this action's own points, so the two actions never share a
		 * point object.
		 */
		protected void copy(Object source)
		{
			CCMoveTo action = (CCMoveTo) source;
			super.copy(source);

			this.endPosition.x = action.endPosition.x;
			this.endPosition.y = action.endPosition.y;
			this.startPosition.x = action.startPosition.x;
			this.startPosition.y = action.startPosition.y;
			this.delta.x = action.delta.x;
			this.delta.y = action.delta.y;
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static class CCRotateBy extends CCActionInterval implements
			NSCopying
	{

		float startAngle;
		/**
		 * Total rotation in degrees. The sign gives the direction.
		 */
		float angle;

		public static <T extends CCRotateBy> T actionWithDuration(Class<T> c, float duration, float angle)
		{
			T rotateBy = create(c);
			rotateBy.initWithDuration(duration, angle);
			return rotateBy;
		}

		public static CCRotateBy actionWithDuration(float duration, float angle)
		{
			CCRotateBy rotateBy = new CCRotateBy();
			rotateBy.initWithDuration(duration, angle);
			return rotateBy;
		}

		public void initWithDuration(float duration, float angle)
		{
			super.initWithDuration(duration);
			this.angle = angle;
		}

		public void startWithTarget(NSObject target)
		{
			super.startWithTarget(target);
			// Rotation is relative to the angle the node has at start.
			startAngle = ((CCNode) this.target_).rotation();
		}

		public void update(float dt)
		{
			((CCNode) this.target_).setRotation(startAngle + angle * dt);
		}

		public CCActionInterval reverse()
		{
			// Negating the angle with the same duration turns the node back.
			return CCRotateBy.actionWithDuration(duration, -angle);
		}

		protected void copy(Object source)
		{
			CCRotateBy action = (CCRotateBy) source;
			super.copy(action);

			this.angle = action.angle;
			this.startAngle = action.startAngle;
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static class CCRotateTo extends CCActionInterval implements
			NSCopying
	{

		float dstAngle;
		float startAngle;
		float diffAngle;

		public static CCRotateTo actionWithDuration(float duration, float angle)
		{
			CCRotateTo rotateTo = new CCRotateTo();
			rotateTo.initWithDuration(duration, angle);
			return rotateTo;
		}

		public void initWithDuration(float duration, float angle)
		{
			super.initWithDuration(duration);
			this.dstAngle = angle;
		}

		/**
		 * startAngle is reduced into (-360, 360) and the difference is then wrapped into [-180,
		 * 180], so the node turns the short way. From 350 to 10, the raw difference of -340
		 * becomes +20.
		 */
		public void startWithTarget(NSObject target)
		{
			super.startWithTarget(target);

			startAngle = ((CCNode) this.target_).rotation();
			if (startAngle > 0)
			{
				startAngle = startAngle % 360.0f;
			}
			else
			{
				startAngle = startAngle % -360.0f;
			}

			diffAngle = dstAngle - startAngle;
			if (diffAngle > 180)
			{
				diffAngle -= 360;
			}
			if (diffAngle < -180)
			{
				diffAngle += 360;
			}
		}

		/**
		 * The end rotation can differ from dstAngle by a multiple of 360. Going from 350 to 10
		 * ends at 370.
		 */
		public void update(float dt)
		{
			((CCNode) this.target_).setRotation(startAngle + diffAngle * dt);
		}

		protected void copy(Object source)
		{
			CCRotateTo action = (CCRotateTo) source;
			super.copy(action);

			this.dstAngle = action.dstAngle;
			this.startAngle = action.startAngle;
			this.diffAngle = action.diffAngle;
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static class CCSpawn extends CCActionInterval implements NSCopying
	{

		/**
		 * Children after padding. The shorter one is wrapped in a CCSequence with a trailing
		 * delay.
		 */
		CCAction.CCFiniteTimeAction one;
		CCAction.CCFiniteTimeAction two;

		/**
		 * Folds the actions pairwise, left to right, and stops at the first null. At least one
		 * action is needed. When only one is given, it must already be a CCSpawn for the cast to
		 * hold.
		 */
		public static CCSpawn actions(CCAction.CCFiniteTimeAction... action)
		{
			CCAction.CCFiniteTimeAction prev = action[0];
			for (int i = 1; i < action.length; i++)
			{
				CCAction.CCFiniteTimeAction now = action[i];
				if (now == null)
					break;
				prev = actionOne(prev, now);
			}
			return (CCSpawn) prev;
		}

		public static CCSpawn actionOne(CCAction.CCFiniteTimeAction one,
				CCAction.CCFiniteTimeAction two)
		{
			CCSpawn spawn = new CCSpawn();
			spawn.initOne(one, two);
			return spawn;
		}

		public void initOne(CCAction.CCFiniteTimeAction one_, CCAction.CCFiniteTimeAction two_)
		{
			assert (one_ != null) : "Spawn: argument one must be non-nil";
			assert (two_ != null) : "Spawn: argument two must be non-nil";

			float oneDuration = one_.duration();
			float twoDuration = two_.duration();

			// The spawn lasts as long as its longer child.
			super.initWithDuration(Math.max(oneDuration, twoDuration));

			this.one = one_;
			this.two = two_;

			// pad the shorter action with a delay so both end together
			if (oneDuration > twoDuration)
			{
				// If one lasts 2 and two lasts 0.5, two becomes a sequence of two_ followed by a
				// 1.5 delay.
				this.two = CCSequence.actionOne(two_, CCDelayTime
						.actionWithDuration(oneDuration - twoDuration));
			}
			else if (oneDuration < twoDuration)
			{
				this.one = CCSequence.actionOne(one_, CCDelayTime
						.actionWithDuration(twoDuration - oneDuration));
			}
		}

		public void dealloc()
		{
			this.one.release();
			this.two.release();
			super.dealloc();
		}

		public void startWithTarget(NSObject target)
		{
			super.startWithTarget(target);
			this.one.startWithTarget(this.target_);
			this.two.startWithTarget(this.target_);
		}

		public void stop()
		{
			this.one.stop();
			this.two.stop();
			super.stop();
		}

		/**
		 * Both children get the same progress because initOne padded them to equal length.
		 */
		public void update(float dt)
		{
			this.one.update(dt);
			this.two.update(dt);
		}

		public CCActionInterval reverse()
		{
			// Each padded child is reversed as a whole, so its delay plays first in the reversed
			// spawn.
			return CCSpawn.actionOne(this.one.reverse(), this.two.reverse());
		}

		/**
		 * Each child is copied rather than shared, so the copy can run on another target.
		 */
		protected void copy(Object source)
		{
			CCSpawn action = (CCSpawn) source;
			super.copy(action);

			if (action.one != null)
				this.one = (CCAction.CCFiniteTimeAction) action.one.copy();
			if (action.two != null)
				this.two = (CCAction.CCFiniteTimeAction) action.two.copy();
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static class CCRepeat extends CCActionInterval implements NSCopying
	{

		/**
		 * Number of runs required. isDone compares total with it.
		 */
		int times;
		/**
		 * Completed runs, counted in update.
		 */
		int total;
		CCAction.CCFiniteTimeAction other;

		public static CCRepeat actionWithAction(CCAction.CCFiniteTimeAction action,
				int times)
		{
			CCRepeat repeat = new CCRepeat();
			repeat.initWithAction(action, times);
			return repeat;
		}

		public void initWithAction(CCAction.CCFiniteTimeAction action, int t)
		{
			// Three runs of a 0.5-second action give 1.5 seconds in all.
			float d = action.duration() * t;
			super.initWithDuration(d);

			times = t;
			other = action;
			total = 0;
		}

		public void startWithTarget(NSObject target)
		{
			// total is reset before the base start so a reused repeat begins counting at zero.
			total = 0;
			super.startWithTarget(target);
			// The inner action is started on the argument passed in, the same node super stored in
			// target_.
			other.startWithTarget(target);
		}

		public void stop()
		{
			other.stop();
			super.stop();
		}

		/**
		 * t counts repetitions done. With times = 3, dt = 0.5 gives t = 1.5, which is in the
		 * second run. total holds how many runs have been completed.
		 */
		public void update(float dt)
		{
			float t = dt * times;

			// crossed into the next repetition: finish the current one and restart
			if (t > total + 1)
			{
				// With times 3 and total 0, dt 0.4 gives t 1.2. Run one is finished at 1.0, total
				// becomes 1, the inner action is restarted, and it then receives 0.2.
				other.update(1.0f);
				total++;
				other.stop();
				other.startWithTarget(target_);

				if (total == times)
				{
					// When the last run has just finished, the inner action is left freshly
					// started at progress 0.
					other.update(0.0f);
				}
				else
				{
					other.update(Math.max(0.0f, t - total));
				}
			}
			else
			{
				// The fraction through the current run. t 1.5 gives 0.5.
				float r = t % 1.0f;

				// The final update arrives with dt exactly 1.0, and 1.0 % 1.0 would be 0. Forcing
				// r to 1 plays the last run to its end, and the increment lets isDone report true.
				if (dt == 1.0f)
				{
					r = 1.0f;
					total++;
				}
				other.update(Math.min(r, 1.0f));
			}
		}

		/**
		 * Completion here depends on finished repetitions, not elapsed time. total must reach
		 * times exactly.
		 */
		public boolean isDone()
		{
			return total == times;
		}

		public CCActionInterval reverse()
		{
			return CCRepeat.actionWithAction(other.reverse(), times);
		}

		/**
		 * The inner action is copied, so the repeat and its copy restart their inner runs
		 * independently.
		 */
		protected void copy(Object source)
		{
			CCRepeat action = (CCRepeat) source;
			super.copy(action);

			this.times = action.times;
			this.total = action.total;
			this.other = (CCAction.CCFiniteTimeAction) action.other.copy();
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static class CCSequence extends CCActionInterval implements
			NSCopying
	{

		/**
		 * -1 before the first update, then the index of the child that last received an update.
		 */
		int last;
		/**
		 * The first child's share of total time, from 0 to 1.
		 */
		float split;
		/**
		 * Fixed at two slots. Longer sequences nest one CCSequence inside another.
		 */
		CCAction.CCFiniteTimeAction[] actions = new CCAction.CCFiniteTimeAction[2];

		/**
		 * A lone action is paired with a plain CCFiniteTimeAction, so the result is always a
		 * CCSequence and the cast below holds.
		 */
		public static CCSequence actions(CCAction.CCFiniteTimeAction... action)
		{
			CCAction.CCFiniteTimeAction prev = action[0];
			for (int i = 1; i < action.length; i++)
			{
				CCAction.CCFiniteTimeAction now = action[i];
				if (now == null)
					break;
				prev = actionOne(prev, now);
			}

			if (!(prev instanceof CCSequence))
			{
				prev = actionOne(prev, new CCAction.CCFiniteTimeAction());
			}
			
			return (CCSequence) prev;
		}

		protected static CCSequence actionOne(CCAction.CCFiniteTimeAction one,
				CCAction.CCFiniteTimeAction two)
		{
			CCSequence sequence = new CCSequence();
			sequence.initOne(one, two);
			return sequence;
		}

		public void initOne(CCAction.CCFiniteTimeAction one, CCAction.CCFiniteTimeAction two)
		{
			assert (one != null) : "Sequence: argument one must be non-nil";
			assert (two != null) : "Sequence: argument two must be non-nil";

			// The sequence lasts as long as both children together.
			float d = one.duration() + two.duration();
			super.initWithDuration(d);

			actions[0] = one;
			actions[1] = two;
		}

		public void startWithTarget(NSObject target)
		{
			super.startWithTarget(target);
			// split is worked out at start rather than in initOne because it depends on the
			// children's current durations.
			split = actions[0].duration() / duration();
			// -1 makes the next update start whichever child is active.
			last = -1;
		}

		public void stop()
		{
			actions[0].stop();
			actions[1].stop();
		}

		/**
		 * Maps the sequence's 0..1 time onto one child. With child durations 1 and 3, split is
		 * 0.25, so t = 0.5 gives child 1 at (0.5 - 0.25) / 0.75 = 0.333. Only the active child
		 * gets updates, and last records which child that was.
		 */
		public void update(float t)
		{
			int found = 0;
			float newTime = 0;

			if (t >= split)
			{
				found = 1;
				// split is 1 when the second child has zero duration, so it is jumped straight to
				// its end instead of dividing by zero.
				if (split == 1)
				{
					newTime = 1;
				}
				else
				{
					newTime = (t - split) / (1 - split);
				}
			}
			else
			{
				found = 0;
				// split is 0 when the first child has zero duration. The guard avoids t / 0.
				if (split != 0)
				{
					newTime = t / split;
				}
				else
				{
					newTime = 1;
				}
			}

			// If the very first update already lands past split, child 0 is started, run to 1.0
			// and stopped here. Its end state is then applied before child 1 takes over.
			if (last == -1 && found == 1)
			{
				actions[0].startWithTarget(target_);
				actions[0].update(1.0f);
				actions[0].stop();
			}

			// On a switch between children, the outgoing child is driven to 1.0 and stopped before
			// the incoming one starts. This way a large time step never leaves the first child
			// half done.
			if (last != found)
			{
				if (last != -1)
				{
					actions[last].update(1.0f);
					actions[last].stop();
				}
				actions[found].startWithTarget(target_);
			}

			actions[found].update(newTime);
			last = found;
		}

		/**
		 * Children are swapped and each reversed, so the last step plays first.
		 */
		public CCActionInterval reverse()
		{
			return CCSequence.actions(actions[1].reverse(), actions[0]
					.reverse());
		}

		/**
		 * Children are deep-copied, while split and last are taken as they are. A copy made
		 * mid-run therefore keeps its place.
		 */
		protected void copy(Object source)
		{
			CCSequence action = (CCSequence) source;
			super.copy(action);

			if (action.actions[0] != null)
			{
				this.actions[0] = (CCAction.CCFiniteTimeAction) action.actions[0].copy();
			}

			if (action.actions[1] != null)
			{
				this.actions[1] = (CCAction.CCFiniteTimeAction) action.actions[1].copy();
			}

			this.split = action.split;
			this.last = action.last;
		}
	}

}
