/*
 * Drives the visuals of a cube game object. A pulsing fade serves as a warning: it is built once
 * in init, started by onAlert, and stopped, with opacity reset to full, when the cube leaves an
 * idle state and no alert remains. While the cube is idle, a countdown occasionally spawns an
 * ambient animation on top of it, but only when the score multiplier is above one.
 */
package com.hg.viking.sprites;

import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.viking.Globals;
import com.hg.viking.game.GameObject;
import com.hg.viking.game.cubes.Cube;

public class CubeSprite extends GameObjectSprite<Cube> {
	public CubeSprite( Cube cube ) {
		super( cube );
	}

	@Override
	public void init() {
		super.init();

		// cube warning action
		actionWarning = new CCAction.CCRepeatForever() {
			// Time multiplier for the inner fade sequence; reset to 1 each time the action starts.
			private float	speedup	= 1.0f;

			{
				// One cycle fades to opacity 128 and back to 255, taking 2 s at normal speed.
				initWithAction(CCActionInterval.CCSequence.actions(CCActionInterval.CCFadeTo.actionWithDuration(
						CCActionInterval.CCFadeTo.class, 1.0F, 128), CCActionInterval.CCFadeTo.actionWithDuration(
						CCActionInterval.CCFadeTo.class, 1.0F, 255)));
			}

			@Override
			public void startWithTarget(NSObject aTarget) {
				super.startWithTarget(aTarget);
				speedup = 1.0f;
			}

			@Override
			public void step(float dt) {
				// Feeds the inner sequence scaled time, so each cycle plays faster than the one
				// before.
				other.step(speedup * dt);
				if (other.isDone()) {
					// Carries the time past the end of a cycle into the next: with duration 2.0,
					// dt 0.05 and elapsed 2.03, diff is 0.02, so the restarted cycle begins 0.02 s
					// in.
					float diff = other.duration() + dt - other.elapsed();
					other.startWithTarget(target_);
					other.step(diff);
					// Each completed cycle speeds up by 25%: the second takes 1.6 s, the third
					// 1.28 s, with no cap.
					speedup *= 1.25f;
				}
			}
		};
	}

	public void onAlert() {
		runAction(actionWarning);
	}
	
	@Override
	public void onStateChanged( GameObject.State state ) {
		super.onStateChanged( state );
		switch (state) {
		default:
			break;
		}
	}
	
	@Override
	public void onLeaveState(GameObject.State currentState, GameObject.State followState) {
		super.onLeaveState(currentState, followState);

		switch ( currentState ) {
		case Idle:
		case IdleDeep:
			// The warning keeps running if the object still reports an alert.
			if ( !getObject().hasAlert() ) {
				stopAction( actionWarning );
				getSprite().setOpacity(255);
			}
	
			break;
	
		default:
			break;
		}
	}
	
	@Override
	public void update( float delta ) {
		super.update( delta );
		
		if ( getObject().isIdle() ) {
			ambientFxTimeout -= delta;
			if ( ambientFxTimeout <= 0 ) {
				// Schedules the next check 10 to 20 s later.
				ambientFxTimeout = 10 + 10 * Globals.rand.nextFloat();
				if ( getObject().getPlayfield().getRules().getScoreMultiplier() > 1 ) {
					CCAnimation ani = SpriteUtil.makeAnimationSequence( "odin_cubes_%02d.png", 6, 0.1f );
					if ( ani != null ) {
						// Added as a child at the centre of the cube's content, so it moves with
						// the cube.
						CCSprite spr = SpriteUtil.spawnAnimationAt( ani, this, 1, contentSize().width / 2, contentSize().height / 2, false );
						spr.setAnchorPoint( 0.5f, 0.5f );
					}
				}
			}
		}
	}
	
	protected CCAction actionWarning;
	/**
	 * A random first delay of 10 to 20 s, so cubes created together do not fire at the same
	 * moment.
	 */
	protected float ambientFxTimeout = 10 + 10 * Globals.rand.nextFloat();
}
