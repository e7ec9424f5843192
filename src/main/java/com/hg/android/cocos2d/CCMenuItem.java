/*
 * A menu entry with enabled and selected flags that, on activate, invokes a named method on its
 * target by reflection. CCMenuItemImage swaps which of up to three child nodes is visible as
 * selection and enabling change; CCMenuItemLabel wraps one label and copies its size.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * An entry of a CCMenu. Activating an enabled item calls its selector on its target: the public
 * method of that name taking the item as one Object argument, or else taking no argument.
 */
public class CCMenuItem extends CCNode {

	protected boolean isEnabled_;
	protected boolean isSelected_;
	protected Object target_;
	protected String selector_;

	public void initWithTarget(Object target, String selector) {
		init();
		setAnchorPoint(0.5f, 0.5f);
		target_ = target;
		selector_ = selector;
		isEnabled_ = true;
		isSelected_ = false;
	}

	public void selected() {
		isSelected_ = true;
	}

	public void unselected() {
		isSelected_ = false;
	}

	public void activate() {
		// A disabled item, or one missing a target or selector, does nothing and raises no error.
		if (!isEnabled_ || target_ == null || selector_ == null)
			return;
		try {
			Method m;
			Object[] args;
			try {
				// getMethod finds public methods only, inherited ones included; the one-argument
				// form wins when both exist.
				m = target_.getClass().getMethod(selector_, Object.class);
				args = new Object[] { this };
			} catch (NoSuchMethodException e) {
				m = target_.getClass().getMethod(selector_);
				args = new Object[0];
			}
			// Lets the call go through when the method is public but declared in a class that is
			// not.
			m.setAccessible(true);
			m.invoke(target_, args);
		} catch (InvocationTargetException e) {
			// Unchecked exceptions and errors from the selector are rethrown unchanged; checked
			// ones are wrapped in a RuntimeException.
			if (e.getCause() instanceof RuntimeException)
				throw (RuntimeException) e.getCause();
			if (e.getCause() instanceof Error)
				throw (Error) e.getCause();
			throw new RuntimeException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("menu selector " + selector_, e);
		}
	}

	public boolean isEnabled() {
		return isEnabled_;
	}

	public void setIsEnabled(boolean enabled) {
		isEnabled_ = enabled;
	}

	/** Called while a touch drags inside the selected item, with the point relative to its anchor. */
	public void dragToPoint(CGGeometry.CGPoint p) {
	}

	/**
	 * An item showing a node (normal, and optionally selected and disabled). The same node may be
	 * given for several states; it is added as a child once.
	 */
	public static class CCMenuItemImage extends CCMenuItem {

		protected CCNode normalImage_, selectedImage_, disabledImage_;

		public void initFromNormalImage(String normal, String selected, String disabled, Object target, String selector) {
			initFromNormalSprite(CCSprite.spriteWithFile(normal), CCSprite.spriteWithFile(selected),
					disabled == null ? null : CCSprite.spriteWithFile(disabled), target, selector);
		}

		public void initFromNormalSprite(CCNode normal, CCNode selected, CCNode disabled, Object target, String selector) {
			initWithTarget(target, selector);
			normalImage_ = normal;
			selectedImage_ = selected;
			disabledImage_ = disabled;
			for (CCNode image : new CCNode[] { normal, selected, disabled })
				if (image != null && image.parent() != this) {
					// Each image is pinned with its bottom-left corner on the item's origin.
					image.setAnchorPoint(0, 0);
					image.setPosition(0, 0);
					addChild(image);
				}
			// The item takes the normal image's size; the other images are not measured.
			setContentSize(normal.contentSize());
			show(normal);
		}

		public CCNode normalImage() {
			return normalImage_;
		}

		// hides all images, then shows the one for the state
		private void show(CCNode image) {
			for (CCNode n : new CCNode[] { normalImage_, selectedImage_, disabledImage_ })
				if (n != null)
					n.setVisible(false);
			image.setVisible(true);
		}

		public void selected() {
			super.selected();
			// A disabled item keeps its current image when selected or unselected; without a
			// selected image the normal one shows.
			if (isEnabled_)
				show(selectedImage_ != null ? selectedImage_ : normalImage_);
		}

		public void unselected() {
			super.unselected();
			if (isEnabled_)
				show(normalImage_);
		}

		public void setIsEnabled(boolean enabled) {
			super.setIsEnabled(enabled);
			// Enabling always shows the normal image, even while the item is selected.
			show(enabled || disabledImage_ == null ? normalImage_ : disabledImage_);
		}
	}

	/** An item showing a label; it takes the label's size. */
	public static class CCMenuItemLabel extends CCMenuItem {

		protected CCNode label_;

		public void initWithLabel(CCNode label, Object target, String selector) {
			initWithTarget(target, selector);
			label_ = label;
			label.setAnchorPoint(0, 0);
			label.setPosition(0, 0);
			addChild(label);
			setContentSize(label.contentSize());
		}
	}
}
