/*
 * Plays a scene change in which the outgoing scene zooms to double size, a full-screen colour
 * layer fades in and back out over it, and the incoming scene shrinks from double size to normal.
 * The static factories build the transition with white as the colour. onEnter starts all three
 * action chains at once, and they meet at the halfway mark. The colour layer is found by a fixed
 * tag, and onExit removes it by that same tag.
 */
package com.hg.viking.scenes;

import com.hg.android.cocos2d.CCActionInstant.CCCallFunc;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCDelayTime;
import com.hg.android.cocos2d.CCActionInterval.CCFadeIn;
import com.hg.android.cocos2d.CCActionInterval.CCFadeOut;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCLayer.CCLayerColor;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCTransition.CCTransitionScene;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.android.cocos2d.CCTypes.ccColor4B;

public class MenuTransition extends CCTransitionScene {

	/**
	 * Only r, g and b are copied into this colour by initWithDuration; alpha is not set here.
	 */
	CCTypes.ccColor4B color = new ccColor4B();
	
	public static MenuTransition transitionWithDuration( float t, CCScene scene) {
		MenuTransition pScene = new MenuTransition();
		pScene.initWithDuration(t, scene, CCTypes.ccWHITE);
        return pScene;
	}
	
	public void initWithDuration(float t, CCScene scene, ccColor3B color) {
		super.initWithDuration(t, scene);
		
		this.color.r = color.r;
		this.color.g = color.g;
		this.color.b = color.b;
	}
	
	/**
	 * Uses a 0.8 s duration, so each half of the effect lasts 0.4 s.
	 */
	public static MenuTransition transition(CCScene s) {
		return MenuTransition.transitionWithDuration(0.8f, s);
	}	
	
	@Override
	public void onEnter() {
		super.onEnter();
		
		// For the first half of the duration the outgoing scene grows to scale 2, then
		// hideOutShowIn is called by name; renaming that method would break the callback.
		outScene_.runAction(CCSequence.actions(
				CCScaleTo.actionWithDuration(CCScaleTo.class, duration_/2, 2),
				CCCallFunc.actionWithTarget(CCCallFunc.class, this, "hideOutShowIn")
				));

		// The incoming scene starts hidden at scale 2, waits the first half, shrinks back to 1 in
		// the second half and then calls finish. With 0.8 s that is 0.4 s of waiting and 0.4 s of
		// shrinking.
		inScene_.setVisible(false);
		inScene_.setScale( 2 );
		inScene_.runAction(
				CCSequence.actions(
						CCDelayTime.actionWithDuration(CCDelayTime.class, duration_/2),
						CCScaleTo.actionWithDuration(CCScaleTo.class, duration_/2, 1),
						CCCallFunc.actionWithTarget(CCCallFunc.class, this, "finish") )
						);


		CCLayerColor colorLayer = CCLayerColor.layerWithColor(CCLayerColor.class, color);
		inScene_.setVisible(false);
		// The colour layer goes in at z-order 2 and fades in over the first half and out over the
		// second, so it is fully opaque at the midpoint where the two scenes swap.
		addChild(colorLayer, 2, -86050082 );
		CCNode pNode = getChildByTag( -86050082 );
		
		CCActionInterval action = CCSequence.actions(
				CCFadeIn.actionWithDuration(CCFadeIn.class, duration_/2),
				CCFadeOut.actionWithDuration(CCFadeOut.class, duration_/2), null);
		
		pNode.runAction(action);
	}
	
	

	@Override
	public void onExit() {
		super.onExit();

		removeChildByTag(-86050082, false); // Remove the fader
	}	
	
}
