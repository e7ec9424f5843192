/*
 * Draws a GameObject as a node holding its body sprite and an optional shadow child, driven by the
 * object's state changes. The object's transitions reach onStateChanged and onLeaveState, which
 * start animations and sounds looked up by state name in a shared GameObjectSpriteConfig; a _Carry
 * variant is preferred while the object is carrying. When no animation is configured, these
 * handlers spawn Disappear, Destroy or DustCloud effects into the parent instead. startAnimation
 * keeps one current animation on the inner sprite, and update reads its frame index to feed
 * updateObjectAnchor in subclasses.
 */
package com.hg.viking.sprites;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.viking.AudioBundle;
import com.hg.viking.Globals;
import com.hg.viking.Main;
import com.hg.viking.R;
import com.hg.viking.game.Buff;
import com.hg.viking.game.ComboObject;
import com.hg.viking.game.GameObject;

import java.util.List;

/**
 * Combines a CCSprite and a shadow-sprite for a GameObject
 * 
 * It can be extended to implement behavior for the corresponding GameObject
 * 
 * TODO split visual behavior from mechanical behavior
 * 
 */
public class GameObjectSprite<GAME_OBJECT extends GameObject> extends CCNode {

	private GAME_OBJECT object;
	private CCSprite sprite;
	private ShadowSprite shadow;
	private GameObjectSpriteConfig spriteConfig;
	/**
	 * This is built once in init() and reused, so startAnimation's identity check keeps a running
	 * landing from restarting.
	 */
	protected CCAction actionLanding;
	protected CCAction actionWobble;
	/**
	 * Holds the action last started through startAnimation, or null; it runs on the inner sprite,
	 * not on this node.
	 */
	private CCAction currentAnimation;

	public GameObjectSprite(GAME_OBJECT object) {
		// Configs are shared per theme resource and theme type, so sprites of the same kind reuse
		// one parsed config.
		this(object, GameObjectSpriteConfig.sharedInstance(
				object.getThemeResource(), object));
	}

	public GameObjectSprite(GAME_OBJECT object, GameObjectSpriteConfig config) {

		this.object = object;
		// The config is assigned before init(), which reads the Landing action from it.
		spriteConfig = config;

		init(); // TODO is this required?

		// The inner sprite gets a setStateIdle that forwards to this node. Config animations run
		// on this sprite, and a next_sequence entry naming setStateIdle is looked up by reflection
		// on it.
		sprite = new CCSprite() {
			public void setStateIdle() {
				GameObjectSprite.this.setStateIdle();
			}
		};

		// The config must define Idle with at least one frame, or this lookup throws.
		sprite.initWithSpriteFrameName(getSpriteConfig().getFirstFrameFromAction("Idle"));
		// A bottom-centre anchor puts the node's position at the object's base, which is where the
		// landing dust cloud is spawned.
		sprite.setAnchorPoint(0.5f, 0.0f);
		addChild(sprite);

		shadow = initShadow();
		if (shadow != null) {
			addChild(shadow, -1);
		}
	}

	@Override
	public void init() {
		super.init();

		actionLanding = getSpriteConfig().getActionFor("Landing");
		if (actionLanding != null) {
			// The Landing animation is followed by a callback to setStateIdle on this node, so
			// idle resumes once landing ends; the cast requires Landing to be a finite action.
			actionLanding = CCActionInterval.CCSequence.actions((CCAction.CCFiniteTimeAction) actionLanding,
					CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this,
							"setStateIdle"));
		}
	}

	/**
	 * A null return means no shadow, which setPosition tolerates.
	 */
	public ShadowSprite initShadow() {
		ShadowSprite shadow = ShadowSprite
				.spriteWithSpriteFrameName("shadow_00.png");
		shadow.setAnchorPoint(0.75f, 0.25f);
		shadow.setPosition(0, 0);
		return shadow;
	}
	
	@Override
	public CGGeometry.CGSize contentSize() {
		return sprite.contentSize();
	}

	public CCSprite getSprite() {
		return sprite;
	}

	public ShadowSprite getShadow() {
		return shadow;
	}

	protected GAME_OBJECT getObject() {
		return object;
	}

	protected GameObjectSpriteConfig getSpriteConfig() {
		return spriteConfig;
	}

	public CCAction getCurrentAnimation() {
		return currentAnimation;
	}

	/**
	 * @returns the total time for current animation
	 */
	public float getCurrentAnimationTime() {
		CCAction anim = getCurrentAnimation();
		// Non-finite actions, such as a RepeatForever idle, report 0.
		if (anim instanceof CCAction.CCFiniteTimeAction) {
			return ((CCAction.CCFiniteTimeAction) anim).duration();
		}
		return 0;
	}

	/**
	 * @returns the frame index of current animation
	 */
	public int getCurrentAnimationFrame() {
		int result = -1;
		CCAction a = getCurrentAnimation();
		if (a instanceof CCActionInterval.CCAnimate) {
			CCActionInterval.CCAnimate anim = (CCActionInterval.CCAnimate) a;
			// Elapsed time maps linearly to a frame: with 8 frames, 0.25 elapsed of 0.4 gives
			// 0.625 and frame 5, while at the end progress 1 gives 8, which is clamped to 7.
			// Anything that is not a plain CCAnimate, such as a sequence or repeat, yields -1.
			float progress = anim.elapsed() / anim.duration();
			int count = anim.animation().frames().size();
			result = (int) (count * progress);
			// safety
			if (result >= count) {
				result = (count - 1);
			}
		}
		return result;
	}

	protected void setCurrentAnimation(CCAction anim) {
		this.currentAnimation = anim;
	}

	@Override
	public void update(float dt) {
		// Every frame, grab and drop states pass the current frame index to updateObjectAnchor,
		// which is empty here so that subclasses can move the object.
		switch (getObject().getState()) {
		case GrabSide:
		case GrabDown:
		case Drop:
		case DropWhileCowering:
			updateObjectAnchor(getObject().getState(), getCurrentAnimationFrame());
			break;
		}
	}

	/** 
	 * called from {@link GameObject} when a state transition occurs
	 * 
	 * TODO implement this in all state transitions
	 */
	public void onStateChanged(GameObject.State state) {

		switch (state) {
		case Grabbed:
			// pick-up sound
			// TODO align anchor with body
			// TODO clear object-anchors on end

			startAnimationForState(GameObject.State.Idle);
			playSoundForState(state);
			
			break;

		case Idle:
			// A landing animation that is still running is left alone, because its closing
			// callback switches to idle later.
			if (actionLanding == null || actionLanding.isDone()) {
				startAnimationForState(state);
				playSoundForState(state);
			}

			shadow.checkVisibility();
			break;

		case ComboSolving:
			// play animation
			if( startAnimationForState(state) == null ) {
				startAnimation(null);
				if (getObject() instanceof ComboObject) {
					Disappear.spawnAt(parent(),
						CGPointExtension.ccp(position.x, position.y + contentSize().height / 2),
						((ComboObject) getObject()).combo);
				}
				getSprite().setOpacity(127);
			}
			break;
		case Destroyed:

			// The sound plays even when an animation is configured; the effect fallback mirrors
			// ComboSolving.
			playSoundForState(state);
			
			if (startAnimationForState(state) == null) {
				startAnimation(null);
				Destroy.spawnAt(parent(), CGPointExtension.ccp(position.x, position.y
							+ contentSize().height / 2));
				getSprite().setOpacity(127);
			}
			
			break;
		
		case Wobble:
			if (actionWobble == null) {
				// The action is built once and reused. Its initializer shifts the node 2 to the
				// left only when the action is created; after that, each finished 0.025 s cycle
				// steps x by +4 and then -4 alternately, so x=100 becomes 98, 102, 98, 102.
				actionWobble = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
						new CCActionInterval() {

							boolean flipped;

							{
								initWithDuration(0.025f);
								GameObjectSprite.this.setPosition(GameObjectSprite.this.position.x - 2,
										GameObjectSprite.this.position.y);
							}

							@Override
							public void update(float time) {
								if (time >= 1) {
									GameObjectSprite.this.setPosition((flipped ? -4f : 4f) + GameObjectSprite.this.position.x,
											GameObjectSprite.this.position.y);
									flipped = !flipped;
								}
							}

						});
			}

			runAction( actionWobble );
			break;
			
		case Transforming:
			Disappear.spawnAt(parent(), CGPointExtension.ccp(position.x, position.y
					+ contentSize().height / 2), Disappear.ANIM_RUNECOMBO);
			break;
			
		default:
			
			// run animation for state (if any)
			// FIXME need a default-fallback
			startAnimationForState(state);
			playSoundForState(state);
			break;
		}
	}
	
	public void onLeaveState(GameObject.State state, GameObject.State nextState) {
		switch (state) {

		case GrabSide:
		case GrabDown:
		case Drop:
		case DropWhileCowering:
			// Leaving a grab or drop state passes Integer.MAX_VALUE as the frame, above any index
			// getCurrentAnimationFrame returns.
			updateObjectAnchor(getObject().getState(), Integer.MAX_VALUE);
			break;
			
		case Wobble:
			// don't wobble anymore
			if( actionWobble != null) {
				// Stopping leaves the node on whichever side the last step put it.
				stopAction(actionWobble);
			}
			break;
			
		case Falling:

			// A fall that ends in a grab skips landing. Otherwise the Landing sound plays (or
			// R.raw.drop when none is configured), the landing animation starts and a dust cloud
			// appears at the object's base.
			if (nextState != GameObject.State.Grabbed) {
				if (playSoundForState("Landing") == null) {
					playSound(R.raw.drop);
				}

				if (actionLanding != null) {
					startAnimation(actionLanding);
				}

				DustCloud.spawnAt(
						parent(), 
						position,
						(object.getY() == 0 && object.getPlayfield().getRules().getGroundHeight() >= 0) ? DustCloud.FX_GOLD
								: DustCloud.FX_DUST);
			}

			break;
		}
	}
		
	public void onBuffsChanged( Iterable<Buff> buffs ) {
		
	}
	
	public void setStateIdle() {
		startAnimation(getSpriteConfig().getActionFor("Idle"));
	}

	/**
	 * Starts the animation for given state if it is configured.
	 * 
	 * @param state
	 * @return the animation or null if no action was triggered
	 */
	public CCAction startAnimationForState(GameObject.State state) {
		CCAction action = null;

		// start carrying action for state (if it exists)
		if (getObject().isCarrying()) {
			action = getSpriteConfig().getActionFor(state.toString() + "_Carry");
		}

		// start default action for state (if none was started)
		if (action == null) {
			action = getSpriteConfig().getActionFor(state.toString());
		}

		// start
		if (action != null) {
			startAnimation(action);
		}

		return action;
	}
	
	protected void startAnimation(CCAction animation) {
		// The identity check avoids restarting an action that is already current. getActionFor
		// builds a new action on each call, so config animations restart on every state change,
		// while the reused actionLanding does not.
		if (currentAnimation != animation) {
			if (currentAnimation != null) {
				getSprite().stopAction(currentAnimation);
			}

			// A null animation stops the current one and leaves none; otherwise the action is
			// started on the sprite and run, and the displayed frame is set again to refresh it.
			if (animation != null) {
				animation.startWithTarget(getSprite());
				getSprite().runAction(animation);
				getSprite().setDisplayFrame(getSprite().displayedFrame());
			}

			currentAnimation = animation;
		}
	}

	/**
	 * Plays sound for given state, chosen randomly from configured list of sounds.
	 * 
	 * @param state
	 * @return the playing {@link AudioBundle.Sound} or null if it was not played
	 */
	public AudioBundle.Sound playSoundForState(GameObject.State state) {
		AudioBundle.Sound sound = null;
		// A carry-specific name such as Falling_Carry is tried first, with the plain state name as
		// the fallback.
		if (getObject().isCarrying()) {
			sound = playSoundForState(state.toString() + "_Carry");
		}
		if (sound == null) {
			sound = playSoundForState(state.toString());
		}
		return sound;
	}

    /**
     * plays a random sound for given state name
     *
     * @param state
     * @return the playing sound or null if none is configured
     */
	protected AudioBundle.Sound playSoundForState(String state) {
		AudioBundle.Sound sound = null;
		List<String> list = getSpriteConfig().getSoundsFor(state);
		int size;
		if ((list == null) || ((size = list.size()) == 0)) {
			sound = null;
		} else {
			// One name is picked uniformly at random with Globals.rand; a missing or empty list
			// plays nothing and returns null.
			String s = list.get(Globals.rand.nextInt(size));
			sound = playSound(s);
		}
		return sound;
	}

    /**
     * play a sound by resource name
     * @return the playing sound
     */
    protected AudioBundle.Sound playSound( String resName ) {
        // Resolves a raw resource by name in the app package; Android's getIdentifier returns 0
        // when the name is not found.
        int res = Main.instance.getResources().getIdentifier(resName, "raw", Main.instance.getPackageName());
        return playSound(res);
    }

    protected AudioBundle.Sound playSound( int res ) {
        return Globals.audiobundle.playSound( res );
    }

	/** Allows moving grabbed objects */
	public void updateObjectAnchor(GameObject.State state, int frameNum) {
	}

	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);

		// set reflection y to twice this value
		if (shadow != null) {
			// The shadow is a child, so its local y of -2y mirrors it about y 0 in the parent: at
			// y 30 it sits at local -60, which is parent y -30. shadow is null before the
			// constructor assigns it or when initShadow returns null.
			shadow.setPosition(shadow.position.x, -y * 2f);
		}
	}

	public void setFlipX(boolean b) {
		getSprite().setFlipX(b);
		getSprite().setDisplayFrame(getSprite().displayedFrame());
	}

	public void remove() {
		parent().removeChild(this, true);
		unscheduleAllSelectors();
	}

}
