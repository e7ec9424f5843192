/*
 * Sprite that hides itself whenever its y position is -50 or lower, checked again after each
 * setPosition(x, y).
 */
package com.hg.viking.sprites;

public class ShadowSprite extends com.hg.android.cocos2d.CCSprite {

	public static ShadowSprite spriteWithSpriteFrameName(String spriteFrameName) {
		ShadowSprite sprite = new ShadowSprite();
		sprite.initWithSpriteFrameName(spriteFrameName);
		return sprite;
	}
	
	@Override
	public void setPosition(float newX, float newY) {
		super.setPosition(newX, newY);
		// The check runs after the superclass stores the new position, so it sees the updated y.
		checkVisibility();
	}

	public void checkVisibility() {
		setVisible(position.y > -50);
	}
}
