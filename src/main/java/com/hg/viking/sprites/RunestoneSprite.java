/*
 * Shows a Runestone game object and reacts to its state changes. Entering ComboSolving spawns a
 * Disappear effect above the sprite and half-fades it, and leaving Falling plays the barrel drop
 * sound.
 */
package com.hg.viking.sprites;

import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.viking.Globals;
import com.hg.viking.R;
import com.hg.viking.game.GameObject;
import com.hg.viking.game.cubes.Runestone;

public class RunestoneSprite extends GameObjectSprite<Runestone> {

	protected CCAction actionWarning;
	
	public RunestoneSprite(Runestone runestone) {
		super(runestone);
	}

	@Override
	public void onStateChanged(GameObject.State state) {
		super.onStateChanged(state);
		switch (state){
		case ComboSolving:
			// The effect goes to the parent, at this sprite's x and half its height above its
			// position, and is given the object's combo value.
			Disappear.spawnAt(parent(), CGPointExtension.ccp(position.x, position.y+contentSize().height/2), getObject().combo);
			// 127 is about half of the 255 opacity range.
			getSprite().setOpacity(127);
			break;
		default:
		}
	}

	@Override
	public void onLeaveState(GameObject.State state, GameObject.State followingState) {
		super.onLeaveState(state,followingState);
		switch (state){
		case Falling:
			// Played when Falling ends, whatever state follows.
			Globals.audiobundle.playSound(R.raw.object_drop_barrel);
		default:
		}
	}
	
	
}
