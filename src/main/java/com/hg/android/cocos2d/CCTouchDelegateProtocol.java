/*
 * Declares the per-touch callback interface that CCTouchDispatcher calls, one touch at a time, for
 * delegates registered with a priority.
 */
package com.hg.android.cocos2d;

import com.hg.android.cocos2d.support.UITouch;

/**
 * The touch delegate types of CCTouchDispatcher.
 */
public class CCTouchDelegateProtocol {

	/**
	 * Gets each touch on its own. A delegate claims a touch by returning true from ccTouchBegan;
	 * only then does it get the moves and the end of that touch.
	 */
	public interface CCTargetedTouchDelegate {
		boolean ccTouchBegan(UITouch touch);

		void ccTouchMoved(UITouch touch);

		void ccTouchEnded(UITouch touch);

		/**
		 * Called instead of ccTouchEnded for a claimed touch that is cancelled.
		 */
		void ccTouchCancelled(UITouch touch);
	}
}
