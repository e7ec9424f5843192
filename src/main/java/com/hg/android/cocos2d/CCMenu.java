/*
 * Hosts menu items as children and finds which one a touch hits. initWithItems enables touch and
 * adds the items with z equal to their index, so children() keeps the given order; itemForTouch
 * walks that order and the align methods lay the same children out around the menu's origin.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.support.UITouch;

/**
 * A layer of menu items, its children in the given order. A touch selects the visible, enabled
 * item under it, hit-tested in the item's own space; subclasses handle the touch states.
 */
public class CCMenu extends CCLayer {

	public enum MenuState {
		kMenuStateWaiting, kMenuStateTrackingTouch
	}

	public static final int kCCMenuTouchPriority = -128;
	static final float kDefaultPadding = 5;

	protected MenuState state_ = MenuState.kMenuStateWaiting;
	protected CCMenuItem selectedItem_;

	/** A window-sized menu whose origin is the window centre. */
	public void initWithItems(CCMenuItem... items) {
		init();
		setIsTouchEnabled(true);
		CGGeometry.CGSize s = contentSize();
		// The layer's position is its bottom-left corner, so this puts the menu's local origin at
		// the window centre.
		setPosition(s.width / 2, s.height / 2);
		for (int i = 0; i < items.length; i++)
			addChild(items[i], i);
		selectedItem_ = null;
		state_ = MenuState.kMenuStateWaiting;
	}

	@Override
	public void registerWithTouchDispatcher() {
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, kCCMenuTouchPriority, true);
	}

	/** The visible, enabled item under the touch, or null. */
	protected CCMenuItem itemForTouch(UITouch touch) {
		CGGeometry.CGPoint touchLocation = CCDirector.sharedDirector().convertToGL(touch.locationInView());
		for (CCNode child : children()) {
			// The first hit in child order wins, so among overlapping items the one with lower z
			// is chosen.
			if (child instanceof CCMenuItem && child.visible() && ((CCMenuItem) child).isEnabled()) {
				CGGeometry.CGPoint local = child.convertToNodeSpace(touchLocation);
				CGGeometry.CGSize s = child.contentSize();
				// Half-open bounds: a touch exactly on the right or top edge misses.
				if (local.x >= 0 && local.x < s.width && local.y >= 0 && local.y < s.height)
					return (CCMenuItem) child;
			}
		}
		return null;
	}

	@Override
	public void ccTouchCancelled(UITouch touch) {
		if (selectedItem_ != null)
			selectedItem_.unselected();
		state_ = MenuState.kMenuStateWaiting;
	}

	/** Stacks the items top to bottom, centred on the menu's origin. */
	public void alignItemsVertically() {
		// Starts at minus one padding so n items get n - 1 gaps; heights 20 and 30 give 55, and
		// the items land at y 17.5 and -12.5 with a 5 point gap.
		float height = -kDefaultPadding;
		for (CCNode child : children())
			height += child.contentSize().height * child.scaleY() + kDefaultPadding;
		float y = height / 2;
		for (CCNode child : children()) {
			float h = child.contentSize().height * child.scaleY();
			child.setPosition(0, y - h / 2);
			y -= h + kDefaultPadding;
		}
	}

	/** Lines the items up left to right, centred on the menu's origin. */
	public void alignItemsHorizontally() {
		float width = -kDefaultPadding;
		for (CCNode child : children())
			width += child.contentSize().width * child.scaleX() + kDefaultPadding;
		// Widths 40 and 60 give a total of 105, so x starts at -52.5 and the centres land at -32.5
		// and 22.5.
		float x = -width / 2;
		for (CCNode child : children()) {
			float w = child.contentSize().width * child.scaleX();
			child.setPosition(x + w / 2, 0);
			x += w + kDefaultPadding;
		}
	}
}
