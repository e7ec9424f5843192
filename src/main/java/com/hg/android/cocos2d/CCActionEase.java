/*
 * Builds easing wrappers. Each holds an inner interval action, takes its duration and passes start
 * and stop to it. In update it remaps the progress t before handing it on. Subclasses supply the
 * curve in update and, in reverse, build the mirrored ease around the inner action's reverse, so
 * in pairs with out and symmetric curves pair with themselves. Rate and elastic bases each add one
 * parameter that copy carries over. Instances come from static factories that construct and then
 * call initWithAction, which must run before start since every method uses other.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSCopying;
import com.hg.android.CoreTypes.NSObject;

// Base class actions
public class CCActionEase extends CCActionInterval implements NSCopying
{
	/**
	 * The wrapped action, which receives every start, stop and eased update.
	 */
	protected CCActionInterval other;
	
	/**
	 * Reflective factory for any subclass. It calls the one-argument initWithAction, which the
	 * elastic classes override to take period 0.3; the rate classes have no such override, so
	 * their rate stays 0.
	 */
	public static <T extends CCActionEase> T actionWithAction(Class<T> c, CCActionInterval action)
	{
		T ease = create(c);
		ease.initWithAction(action);
		return ease;
	}

	/**
	 * Always builds the plain class; reverse below relies on that.
	 */
	public static CCActionEase actionWithAction(CCActionInterval action)
	{		
		CCActionEase ease = new CCActionEase();
		ease.initWithAction(action);
		return ease;
	}
	
	/**
	 * Duration is read once here, so later changes to the inner action's duration are not picked
	 * up. A null action fails on action.duration() when assertions are off.
	 */
	public void initWithAction(CCActionInterval action)
	{
		assert action != null  : "Ease: arguments must be non-nil";
		
		super.initWithDuration(action.duration());
		
		// The inner action is kept by reference, so anything else holding it sees its state change
		// as this ease drives it.
		other = action;		
	}
	
	public void startWithTarget(NSObject aTarget)
	{
		super.startWithTarget(aTarget);
		// This action and the wrapped one get the same target.
		other.startWithTarget(aTarget);
	}
	
	public void stop()
	{
		// The wrapped action is stopped before this one.
		other.stop();
		super.stop();
	}
	
	public void update(float t)
	{
		// The base class passes t unchanged, so a plain CCActionEase adds no easing.
		other.update(t);
	}
	
	public CCActionInterval reverse()
	{
		// Subclasses override this to pick their mirrored curve; a subclass that did not would
		// reverse into a plain, uneased wrapper.
		return CCActionEase.actionWithAction(other.reverse());
	}
	
	// overridden NSObject methods
	
	protected void copy(Object source)
	{
		CCActionEase src = (CCActionEase) source;
		// The parent copy fills the inherited fields, such as duration, before the inner action is
		// copied.
		super.copy(src);
		// The wrapped action is duplicated through copy() rather than shared by reference.
		other = (CCActionInterval) src.other.copy();
	}


	/** 
	 * @class CCEaseRateAction
	 * Base class for Easing actions with rate parameters
	 */
	public static class CCEaseRateAction extends CCActionEase implements NSCopying
	{
		/** Parameter to customize the actions. */
		float rate;
		
		public float rate()
		{
			return this.rate;
		}
		
		public void setRate(float r)
		{
			this.rate = r;
		}
		
		public static CCEaseRateAction actionWithAction(CCActionInterval action, float rate)
		{			
			CCEaseRateAction ease = new CCEaseRateAction();
			ease.initWithAction(action, rate);
			return ease;
		}
		
		public void initWithAction(CCActionInterval action, float aRate)
		{
			super.initWithAction(action);
			// The rate is set after the parent init, which takes the duration from the inner
			// action.
			this.setRate(aRate);
		}

		public void dealloc() 
		{
			super.dealloc();
		}
		
		public CCActionInterval reverse()
		{
			
			// The base rate action keeps the parent's pass-through update, so its rate has no
			// effect on its own curve.
			CCEaseRateAction ease = new CCEaseRateAction();
			// Reversal inverts the rate, so 2 becomes 0.5. A rate of 0 yields an infinite float
			// rate.
			ease.initWithAction(other.reverse(), 1/this.rate);
			return ease;
		}

		/**
		 * This public override widens the protected parent method; rate is copied after the parent
		 * chain has copied duration and the inner action.
		 */
		public void copy(Object source) 
		{
			CCEaseRateAction src = (CCEaseRateAction) source;
			super.copy(src);
			this.rate = src.rate;
		}
		
	}

	/** CCEaseOut action with a rate
	 */
	public static class CCEaseOut extends CCEaseRateAction implements NSCopying
	{
		
		public static CCEaseOut actionWithAction(CCActionInterval action, float rate)
		{	
			CCEaseOut ease = new CCEaseOut();
			ease.initWithAction(action, rate);
			return ease;
		}
		
		// runtime methods		
		public void update(float t)
		{
			// With rate 2, t = 0.25 becomes 0.5, so a rate above 1 front-loads progress.
			other.update((float)Math.pow(t, 1/rate));
		}

		public CCActionInterval reverse()
		{
			// With rate 2, update computes t^0.5; the reverse gets rate 0.5 and so computes t^2,
			// which starts slowly instead.
			return CCEaseOut.actionWithAction(other.reverse(), 1/rate);
		}

	}

	/** CCEaseInOut action with a rate
	 */
	public static class CCEaseInOut extends CCEaseRateAction implements NSCopying
	{
		
		public static CCEaseInOut actionWithAction(CCActionInterval action, float rate)
		{			
			CCEaseInOut ease = new CCEaseInOut();
			ease.initWithAction(action, rate);
			return ease;
		}
		
		// runtime methods		
		public void update(float t)
		{
			int sign = 1;
			// Only the integer part of rate decides parity, but Math.pow uses the full rate. With
			// a negative base in the second half, a non-whole rate gives NaN, so rate is expected
			// to be a whole number.
			int r = (int) rate;

			// For an even rate, (t - 2)^rate is positive in the second half, so sign flips the
			// term. Both branches then give 0.5 at the midpoint and 1 at the end. With rate 2 and
			// doubled t = 2, the result is -0.5 * (0 - 2) = 1.
			if (r % 2 == 0) sign = -1;
			// The input is doubled so the halves map to [0, 1) and [1, 2].
			t *= 2;
			// Example, rate 2: t = 0.25 doubles to 0.5 and gives 0.5 * 0.25 = 0.125; t = 0.75
			// doubles to 1.5 and gives -0.5 * (0.25 - 2) = 0.875. With rate 3, sign stays 1, and t
			// = 0.75 gives 0.5 * (-0.125 + 2) = 0.9375.
			if (t < 1)
				other.update(0.5f * (float) Math.pow(t, rate));
			else
				other.update(sign*0.5f * ((float)Math.pow(t - 2, rate) + sign * 2));
		}
		
		public CCActionInterval reverse()
		{
			// Rate 2 maps 0.25 to 0.125 and 0.75 to 0.875, so the curve mirrors itself about the
			// midpoint and the reverse keeps the same rate.
			return CCEaseInOut.actionWithAction(other.reverse(), rate);
		}

	}

	/** CCEaseSineIn action
	 */
	public static class CCEaseSineIn extends CCActionEase implements NSCopying
	{

		public static CCEaseSineIn actionWithAction(CCActionInterval action)
		{			
			CCEaseSineIn ease = new CCEaseSineIn();
			ease.initWithAction(action);
			return ease;
		}
			
		// runtime methods		
		public void update(float t)
		{
			// The argument runs from 0 to pi/2, so t = 0 gives 0 and t = 1 gives 1, within float
			// rounding.
			other.update((float)(-1.0 * Math.cos((float) (Math.PI / 2) * t) + 1.0));
		}
		
		public CCActionInterval reverse()
		{
			// Reversing an ease-in gives the matching ease-out.
			return CCEaseSineOut.actionWithAction(other.reverse());
		}

	}

	/** CCEaseSineOut action
	 */
	public static class CCEaseSineOut extends CCActionEase implements NSCopying
	{

		public static CCEaseSineOut actionWithAction(CCActionInterval action)
		{	
			CCEaseSineOut ease = new CCEaseSineOut();
			ease.initWithAction(action);
			return ease;
		}
			
		// runtime methods		
		public void update(float t)
		{
			// The quarter sine rises fast and then flattens: t = 0.5 gives sin(pi/4), about 0.707.
			other.update((float)Math.sin((float) Math.PI * t / 2.0f));
		}
		
		public CCActionInterval reverse()
		{
			// Reversing the ease-out gives the sine ease-in, which starts slowly where this one
			// ends slowly.
			return CCEaseSineIn.actionWithAction(other.reverse());
		}

	}

	/** CCEaseSineInOut action
	 */
	public static class CCEaseSineInOut extends CCActionEase implements NSCopying
	{

		public static CCEaseSineInOut actionWithAction(CCActionInterval action)
		{			
			CCEaseSineInOut ease = new CCEaseSineInOut();
			ease.initWithAction(action);
			return ease;
		}
		
		// runtime methods		
		public void update(float t)
		{
			// This is half a cosine period: t = 0 gives 0, t = 0.5 gives 0.5, and t = 1 gives 1.
			other.update(-0.5f * ((float) Math.cos(Math.PI * t) - 1));
		}
		
		public CCActionInterval reverse()
		{
			// t = 0.25 gives about 0.146 and t = 0.75 about 0.854; the two sum to 1, so the curve
			// is its own mirror.
			return CCEaseSineInOut.actionWithAction(other.reverse());
		}

	}

	/** CCEaseExponentialIn action
	 */
	public static class CCEaseExponentialIn extends CCActionEase implements NSCopying
	{

		public static CCEaseExponentialIn actionWithAction(CCActionInterval action)
		{		
			CCEaseExponentialIn ease = new CCEaseExponentialIn();
			ease.initWithAction(action);
			return ease;
		}
			
		// runtime methods		
		public void update(float t)
		{
			// The start is pinned to exactly 0 because the power term is not zero at t = 0.
			other.update(t == 0 ? 0 : (float)Math.pow(2, 10 * (t / 1 - 1 )) - 1 * 0.001f);
		}
		
		/**
		 * The update above gives 2^-5 - 0.001, about 0.030, at t = 0.5, and ends at 2^0 - 0.001 =
		 * 0.999 at t = 1 rather than at 1.
		 */
		public CCActionInterval reverse()
		{
			return CCEaseExponentialOut.actionWithAction(other.reverse());
		}

	}

	/** CCEaseExponentialOut action
	 */
	public static class CCEaseExponentialOut extends CCActionEase implements NSCopying
	{
		
		public static CCEaseExponentialOut actionWithAction(CCActionInterval action)
		{		
			CCEaseExponentialOut ease = new CCEaseExponentialOut();
			ease.initWithAction(action);
			return ease;
		}
			
		// runtime methods		
		public void update(float t)
		{
			// The end is pinned to exactly 1 because the formula alone gives 1 - 2^-10, about
			// 0.999, at t = 1.
			other.update(t == 1 ? 1 : (-(float)Math.pow(2, -10 * t / 1 ) + 1));
		}
		
		public CCActionInterval reverse()
		{
			// Reverses into the exponential in ease, whose curve starts slowly where this one ends
			// slowly.
			return CCEaseExponentialIn.actionWithAction(other.reverse());
		}

	}

	/** CCEaseElastic abstract class
	 */
	public static class CCEaseElastic extends CCActionEase implements NSCopying
	{
		/**
		 * Length of one oscillation in units of t; it divides the sine argument, so smaller values
		 * give a faster wobble.
		 */
		float period_;
		
		public float period()
		{
			return this.period_;
		}
		
		public void setPeriod(float p)
		{
			this.period_ = p;
		}
		
		/**
		 * The default period is 0.3, the same as initWithAction(action).
		 */
		public static CCEaseElastic actionWithAction(CCActionInterval action)
		{	
			// Builds the base elastic class, whose update is the plain pass-through.
			CCEaseElastic ease = new CCEaseElastic();
			ease.initWithAction(action, 0.3f);
			return ease;
		}

		public static CCEaseElastic actionWithAction(CCActionInterval action, float period)
		{			
			CCEaseElastic ease = new CCEaseElastic();
			ease.initWithAction(action, period);
			return ease;
		}

		/** initializes the action */
		public void initWithAction(CCActionInterval action)
		{
			// Routes the one-argument form, including the reflective factory, to the default
			// period.
			initWithAction(action, 0.3f);
		}

		/** initializes the action with a period */
		public void initWithAction(CCActionInterval action, float period)
		{
			super.initWithAction(action);
			// The period is set after the parent init; a later setPeriod call changes the curve
			// from the next update on.
			this.period_ = period;
		}

	
		public CCActionInterval reverse()
		{
			// Subclasses must override this. With assertions disabled it returns null.
			assert false : "Override me";
			return null;
		}
		
		protected void copy(Object source)
		{			
			CCEaseElastic src = (CCEaseElastic) source;
			super.copy(src);		
			// The period is copied after the parent chain has copied duration and the inner
			// action.
			this.period_ = src.period_;
		}


	}

	/** CCEaseElasticIn action.
	 */
	public static class CCEaseElasticIn extends CCEaseElastic implements NSCopying
	{

		public static CCEaseElasticIn actionWithAction(CCActionInterval action)
		{			
			CCEaseElasticIn ease = new CCEaseElasticIn();
			ease.initWithAction(action, 0.3f);
			return ease;
		}

		public static CCEaseElasticIn actionWithAction(CCActionInterval action, float period)
		{			
			CCEaseElasticIn ease = new CCEaseElasticIn();
			ease.initWithAction(action, period);
			return ease;
		}

		public void update(float t)
		{
			float newT = 0;
			// Endpoints pass through unchanged, so the wrapped action starts and ends exactly at 0
			// and 1.
			if (t == 0 || t == 1)
			{
				newT = t;
			}
			else
			{
				// s shifts the phase by a quarter period. The later t - 1 moves t into [-1, 0), so
				// the 2^(10t) envelope grows towards 1 near the end.
				float s = this.period_ / 4;
				t = t - 1;
				// Example with period 0.3 (s = 0.075): t = 0.5 shifts to -0.5, the envelope is
				// 2^-5 = 0.03125 and the sine is about 0.5, so newT is about -0.016 and the
				// wrapped action briefly runs below its start.
				newT = (float) (-Math.pow(2, 10 * t) * Math.sin((t - s) * Math.PI * 2 / this.period_));
			}

			other.update(newT);
		}

		
		public CCActionInterval reverse()
		{
			// The period carries over, so the mirrored curve wobbles at the same rate.
			return CCEaseElasticOut.actionWithAction(other.reverse(), period_);
		}
	}


	/** CCEaseElasticOut action.
	 */
	public static class CCEaseElasticOut extends CCEaseElastic implements NSCopying
	{

		public static CCEaseElasticOut actionWithAction(CCActionInterval action)
		{		
			CCEaseElasticOut ease = new CCEaseElasticOut();
			ease.initWithAction(action, 0.3f);
			return ease;
		}

		public static CCEaseElasticOut actionWithAction(CCActionInterval action, float period)
		{			
			CCEaseElasticOut ease = new CCEaseElasticOut();
			ease.initWithAction(action, period);
			return ease;
		}

		public void update(float t)
		{
			float newT = 0;
			// Same endpoint rule as the in variant, so the overshoot never shows at exactly 0 or
			// 1.
			if (t == 0 || t == 1)
			{
				newT = t;
			}
			else
			{
				float s = this.period_ / 4;
				// Example with period 0.3: t = 0.5 gives 0.03125 times a sine of about 0.5, plus
				// 1, so about 1.016; the output swings past 1 and settles as 2^(-10t) shrinks.
				newT = (float) (Math.pow(2, -10 * t) * Math.sin((t - s) * Math.PI * 2 / this.period_) + 1);
			}

			other.update(newT);
		}


		public CCActionInterval reverse()
		{
			return CCEaseElasticIn.actionWithAction(other.reverse(), period_);
		}
	}

	/**  CCEaseElasticInOut action.
	 */
	public static class CCEaseElasticInOut extends CCEaseElastic implements NSCopying
	{
		
		public static CCEaseElasticInOut actionWithAction(CCActionInterval action)
		{	
			CCEaseElasticInOut ease = new CCEaseElasticInOut();
			ease.initWithAction(action, 0.3f);
			return ease;
		}

		public static CCEaseElasticInOut actionWithAction(CCActionInterval action, float period)
		{			
			CCEaseElasticInOut ease = new CCEaseElasticInOut();
			ease.initWithAction(action, period);
			return ease;
		}

		public void update(float t)
		{
			float newT = 0;
			if (t == 0 || t == 1)
			{
				newT = t;
			}
			else
			{
				// Doubling maps the input onto [0, 2], so each half gets its own branch after the
				// shift by 1 below.
				t = t * 2;
				// A zero period is replaced in the field itself with 0.45 and stays replaced,
				// since it is used as a divisor below.
				if (this.period_ == 0)
				{
					this.period_ = 0.3f * 1.5f;
				}
				
				float s = this.period_ / 4;

				t = t - 1;
				// Negative t is the first half. Each half is scaled by 0.5, and the second half is
				// offset by 1.
				if (t < 0)
				{
					newT = (float) ( -0.5f * Math.pow(2, 10 * t) * Math.sin((t - s) * Math.PI * 2 / this.period_));
				}
				else
				{
					// At t = 0.5 the shifted t is 0, and since s is a quarter period the sine
					// argument is -pi/2, so newT is 0.5 * -1 + 1 = 0.5 for any period.
					newT = (float) (Math.pow(2, -10 * t) * Math.sin((t - s) * Math.PI * 2 / this.period_) * 0.5f + 1);
				}
			}
			other.update(newT);

		}


		public CCActionInterval reverse()
		{
			// Keeps the same class and period, as the two halves mirror each other about the
			// midpoint.
			return CCEaseElasticInOut.actionWithAction(other.reverse(), period_);
		}
	}

	/*
	 * Back Actions. Eg: CCEaseBackIn, CCEaseBackOut.
	 */

	/** CCEaseBackIn action.
	 */
	public static class CCEaseBackIn extends CCActionEase implements NSCopying
	{
		
		public static CCEaseBackIn actionWithAction(CCActionInterval action) 
		{	
			CCEaseBackIn ease = new CCEaseBackIn();
			ease.initWithAction(action);
			return ease;
		}

		// runtime methods
		public void  update(float t)
		{
			float overshoot = 1.70158f;
			// The bracket is negative while t < overshoot / (overshoot + 1), about 0.63, so the
			// output dips below 0 first. t = 0.5 gives about -0.088, and t = 1 gives 1.
			other.update(t * t * ((overshoot + 1) * t - overshoot));
		}

			
		public CCActionInterval reverse() 
		{
			// Mirrors into the back-out ease.
			return CCEaseBackOut.actionWithAction(other.reverse());
		}

	}

	/** CCEaseBackOut action.
	 */
	public static class CCEaseBackOut extends CCActionEase implements NSCopying 
	{
			
		public static CCEaseBackOut actionWithAction(CCActionInterval action) 
		{	
			CCEaseBackOut ease = new CCEaseBackOut();
			ease.initWithAction(action);
			return ease;
		}

		// runtime methods
		public void update(float t)
		{
			float overshoot = 1.70158f;

			// Shifting t by -1 mirrors BackIn, so the output rises above 1 before settling at 1
			// when t = 1.
			t = t - 1;
			// Example: t = 0 shifts to -1 and gives -1 + 1 = 0; t = 0.5 shifts to -0.5 and gives
			// about 1.088.
			other.update(t * t * ((overshoot + 1) * t + overshoot) + 1);
		}

		public CCActionInterval reverse()
		{
			// Mirrors into the back-in ease, whose dip below 0 matches this ease's rise above 1.
			return CCEaseBackIn.actionWithAction(other.reverse());
		}
	}

	/** CCEaseBackInOut action.
	 */
	public static class CCEaseBackInOut extends CCActionEase implements NSCopying 
	{
			
		public static CCEaseBackInOut actionWithAction(CCActionInterval action) 
		{	
			CCEaseBackInOut ease = new CCEaseBackInOut();
			ease.initWithAction(action);
			return ease;
		}

		// runtime methods
		public void update(float t)
		{
			// Each half runs on the doubled input and is halved, and the second half is offset by
			// 1.
			float overshoot = 1.70158f * 1.525f;

			// The overshoot here works out to about 2.595, larger than in the in and out variants.
			t = t * 2;
			// At t = 0.5 the doubled value is 1, so the second branch runs: t becomes -1 and the
			// result is (-3.595 + 2.595) / 2 + 1 = 0.5.
			if (t < 1) {
				other.update((t * t * ((overshoot + 1) * t - overshoot)) / 2);
			} else {
				t = t - 2;
				other.update((t * t * ((overshoot + 1) * t + overshoot)) / 2 + 1);
			}
		}

		public CCActionInterval reverse()
		{
			// Each half mirrors the other about the midpoint, so the reverse uses the same class.
			return CCEaseBackInOut.actionWithAction(other.reverse());
		}
	}

}
