/*
 * Drives the player's on-screen look from game-object callbacks: state changes pick animations,
 * sounds and one-off effects, and buff changes switch a flame trail on or off. Walking and pushing
 * are not timed animations. Their frames are stepped by distance travelled, which
 * setNextWalkAnimationFrame computes from the x position where the state began. For grab and drop
 * states, each animation frame sets where a carried object hangs relative to the player, giving
 * screen offsets in map units. The balancing actions are built once in init and reused on each
 * entry into Balancing.
 */
package com.hg.viking.sprites;

import static com.hg.android.cocos2d.support.CGPointExtension.ccp;

import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.viking.Globals;
import com.hg.viking.R;
import com.hg.viking.game.Buff;
import com.hg.viking.game.GameObject.State;
import com.hg.viking.game.Player;
import com.hg.viking.game.Playfield;

import java.util.ArrayList;

/**
 * <p>Sprite for the player: state animations, balancing, fire and dust effects and grabbed object anchors.</p>
 */
public class PlayerSprite extends GameObjectSprite<Player> {
	/**
	 * Seconds between two flame sprites while the Player.Speed buff is active.
	 */
	public final static float TIME_BETWEEN_FIRE = 0.1f;

	CCAction actionBalancing;
	CCAnimation animRunInGold;
	/**
	 * Frame names for the current walk or push. It is set on entering those states, and a null
	 * value makes setNextWalkAnimationFrame do nothing.
	 */
	ArrayList<String> walkingFrameList;
	/**
	 * Countdown to the next flame; its default 0 makes the first flame appear on the first update.
	 */
	protected float onFireTimeout;
	Player player;
	boolean onFire = false;
	/**
	 * X position at the start of a walk or push, the origin for distance-based frame selection.
	 */
	float walkStartX = 0;

	public PlayerSprite(Player playerObject) {
		super(playerObject, GameObjectSpriteConfig.sharedInstance(R.raw.player_data, playerObject));
		player = playerObject;
	}

	@Override
	public void init() {
		super.init();
		onFire = false;

		animRunInGold = SpriteUtil.makeAnimationSequence("run_in_gold_%02d.png", 5, 0.05f);

		final CCAction actionBalancingLoop;
		// The cast assumes the config maps the Balancing state to a CCAnimate.
		CCActionInterval.CCAnimate actionBalancingAnimation =
			(CCActionInterval.CCAnimate)getSpriteConfig().getActionFor(State.Balancing.toString());
		// The loop plays the balancing animation four times, then the arm-waving sound, and
		// repeats.
		actionBalancingLoop = CCRepeatForever.actionWithAction(CCRepeatForever.class,
			CCSequence.actions(
				actionBalancingAnimation,
				actionBalancingAnimation,
				actionBalancingAnimation,
				actionBalancingAnimation,
				new CCActionInstant() {
					@Override
					public void update(float dt) {
						Globals.audiobundle.playSound(R.raw.before_fall_arms_waving_loop);
					}
				}
			));

		// Entry plays the animation once, then swaps in the endless loop and plays the first fall
		// sound. That sound therefore plays once per entry, and the loop sound plays every fourth
		// cycle.
		actionBalancing = CCSequence.actions(
			actionBalancingAnimation,
			new CCActionInstant() {
				@Override
				public void update(float dt) {
					startAnimation(actionBalancingLoop);
					Globals.audiobundle.playSound(R.raw.before_fall11);
				}
			}
		);
	}

	@Override
	public void update(float dt) {
		super.update(dt);

		if (onFire) {
			onFireTimeout -= dt;
			if (onFireTimeout <= 0) {
				onFireTimeout = TIME_BETWEEN_FIRE;
				// The random offset lies in [-width/2, width/2); with width 2 that is -1 to 1 map
				// units.
				float xoffs = -(player.getWidth()/2.0f) + Globals.rand.nextFloat() * player.getWidth();

				CCSprite sprite = SpriteUtil.spawnAnimationAt(
						SpriteUtil.makeAnimationSequence("onfire_%02d.png", 6, 0.05f),
					parent(), 1002, position.x - player.getPlayfield().map2screenX(xoffs), position.y, false
				);
				// With the anchor near the bottom, each flame rises from the player's feet rather
				// than being centred on them.
				sprite.setAnchorPoint(0.5f, 0.1f);
			}
		}
	}

	@Override
	public void onStateChanged(State state) {
		switch(state) {
			case IntroFalling:
				// IntroFalling reuses the Falling animation but plays the sound of its own state.
				startAnimationForState(State.Falling);
				playSoundForState(state);
				break;
			case DoubleJump:
				super.onStateChanged(state);
				// The Zack effect appears a quarter of the sprite height above the player
				// position.
				Zack.spawnAt(parent(), ccp(player.getPosition().x, player.getPosition().y + player.getSprite().contentSize().height / 4));
				break;
			case WantPush:
			case CannotPush:
				// While carrying, the pushing poses are replaced by the idle animation.
				if (player.isCarrying()) {
					super.onStateChanged(State.Idle);
				} else {
					super.onStateChanged(state);
				}
				break;
			case Walking:
			case Pushing:
				// Cleared so that, when no _Carry frame list exists, the plain list for the state
				// is used.
				walkingFrameList = null;
				if (player.isCarrying()) {
					walkingFrameList = getSpriteConfig().getFramesFor(state.toString() + "_Carry");
				}
				if (walkingFrameList == null) {
					walkingFrameList = getSpriteConfig().getFramesFor(state.toString());
				}

				// Stops any running animation, because frames for these states are set by hand
				// from distance.
				startAnimation(null);
				
				getSprite().setDisplayFrame(
					CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(walkingFrameList.get(0))
				);

				walkStartX = position.x;

				break;

			case Balancing:
				// A carrying player shows idle instead of the balancing loop.
				if (player.isCarrying()) {
					super.onStateChanged(State.Idle);
					break;
				} else {
					startAnimation(actionBalancing);
				}
				break;
			default:
				super.onStateChanged(state);
				break;
		}
	}

	@Override
	public void onLeaveState(State state, State nextState) {
		switch (state) {
			case Falling:
				// Dust appears only on landing at y 0 into Idle or Walking, and only when the
				// ground height is not negative.
				if ((player.getY() == 0) && (nextState == State.Idle || nextState == State.Walking)) {
					if (player.getPlayfield().getRules().getGroundHeight() >= 0) {
						DustCloud.spawnAt(parent(), ccp(position.x, position.y + 5), DustCloud.FX_GOLD);
					}
				}
				break;
			default:
				super.onLeaveState(state, nextState);
				break;
		}
	}

    @Override
    public void setStateIdle() {
        player.setState(State.Idle);
    }

    @Override
	public void onBuffsChanged(Iterable<Buff> buffs) {
		super.onBuffsChanged(buffs);

		// Recomputed from scratch: any Player.Speed buff turns the flames on, and an empty list
		// turns them off.
		onFire = false;
		for (Buff buff : buffs) {
			if ("Player.Speed".equals(buff.getType())) {
				onFire = true;
			}
		}
	}

	@Override
	public void updateObjectAnchor(State state, int frame) {
		Player player = getObject();
		Playfield pf = player.getPlayfield();

		switch (state) {
		case GrabSide:
			// A direction other than Left or Right sets no anchor here.
			switch (player.getDirection()) {
			case Left:
				switch (frame) {
				case 0:
					player.setGrabbedObjectAnchor(pf.screen2mapX(-40), pf.screen2mapY(0));
					break;
				case 1:
					player.setGrabbedObjectAnchor(pf.screen2mapX(-40), pf.screen2mapY(0));
					break;
				case 2:
					player.setGrabbedObjectAnchor(pf.screen2mapX(-40), pf.screen2mapY(0));
					break;
				case 3:
					player.setGrabbedObjectAnchor(pf.screen2mapX(-29), pf.screen2mapY(3));
					break;
				case 4:
					player.setGrabbedObjectAnchor(pf.screen2mapX(-15), pf.screen2mapY(19));
					break;
				case 5:
					player.setGrabbedObjectAnchor(pf.screen2mapX(-4), pf.screen2mapY(49));
					break;
				default:
					player.setGrabbedObjectAnchor(pf.screen2mapX(0), pf.screen2mapY(75));
					break;
				}
				break;
			case Right:
				switch (frame) {
				case 0:
					player.setGrabbedObjectAnchor(pf.screen2mapX(40), pf.screen2mapY(0));
					break;
				case 1:
					player.setGrabbedObjectAnchor(pf.screen2mapX(40), pf.screen2mapY(0));
					break;
				case 2:
					player.setGrabbedObjectAnchor(pf.screen2mapX(40), pf.screen2mapY(0));
					break;
				case 3:
					player.setGrabbedObjectAnchor(pf.screen2mapX(29), pf.screen2mapY(3));
					break;
				case 4:
					player.setGrabbedObjectAnchor(pf.screen2mapX(15), pf.screen2mapY(19));
					break;
				case 5:
					player.setGrabbedObjectAnchor(pf.screen2mapX(4), pf.screen2mapY(49));
					break;
				default:
					player.setGrabbedObjectAnchor(pf.screen2mapX(0), pf.screen2mapY(75));
					break;
				}
				break;
			}
			break;
		
		case GrabDown:
			switch (frame) {
			case 0:
				player.setGrabbedObjectAnchor(0, pf.screen2mapY(0));
				break;
			case 1:
				player.setGrabbedObjectAnchor(0, pf.screen2mapY(0));
				break;
			case 2:
				player.setGrabbedObjectAnchor(0, pf.screen2mapY(0));
				break;
			case 3:
				player.setGrabbedObjectAnchor(0, pf.screen2mapY(25));
				break;
			case 4:
				player.setGrabbedObjectAnchor(0, pf.screen2mapY(50));
				break;
			default:
				player.setGrabbedObjectAnchor(0, pf.screen2mapY(75));
				break;
			}
			break;

		case DropWhileCowering:
			// Unlike the other cases, this one reads the sprite's current frame rather than the
			// parameter. It lowers the object in plain map units from 1 to 0.
			switch (getCurrentAnimationFrame()) {
			case 0:
				player.setGrabbedObjectAnchor(0, 1);
				break;
			case 1:
				player.setGrabbedObjectAnchor(0, 1);
				break;
			case 2:
				player.setGrabbedObjectAnchor(0, 0.66f);
				break;
			case 3:
				player.setGrabbedObjectAnchor(0, 0.33f);
				break;
			default:
				player.setGrabbedObjectAnchor(0, 0);
				break;
			}
			break;

		case Drop:
			// Drop runs GrabDown's heights in reverse, from 75 down to 0 screen units.
			switch (frame) {
			case 0:
				player.setGrabbedObjectAnchor(0, pf.screen2mapY(75));
				break;
			case 1:
				player.setGrabbedObjectAnchor(0, pf.screen2mapY(75));
				break;
			case 2:
				player.setGrabbedObjectAnchor(0, pf.screen2mapY(50));
				break;
			case 3:
				player.setGrabbedObjectAnchor(0, pf.screen2mapY(25));
				break;
			case 4:
				player.setGrabbedObjectAnchor(0, pf.screen2mapY(0));
				break;
			default:
				player.setGrabbedObjectAnchor(0, pf.screen2mapY(0));
				break;
			}
			break;
		}

		// The base class runs after the anchor is set, so it sees this frame's value.
		super.updateObjectAnchor(state, frame);
	}
	
	public void setNextWalkAnimationFrame() {
		if (walkingFrameList != null) {
			// Each 10 units of x movement advance one frame, wrapping at the list size. Java's %
			// keeps the sign, so abs covers leftward moves. For example, moving 25 units with 3
			// frames gives 2.5 % 3 = 2.5, which selects frame 2.
			int displayFrame = (int)Math.abs(
					(walkStartX - position.x) / 10.0f % walkingFrameList.size()
				);

			getSprite().setDisplayFrame(
					CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(walkingFrameList.get(displayFrame))
				);
			
			// The gold run dust is tied to frame 0 and shows only on the ground at y 0 with a
			// non-negative ground height.
			if (displayFrame == 0 && player.getY() == 0 && player.getPlayfield().getRules().getGroundHeight() >= 0) {
				SpriteUtil.spawnAnimationAt(animRunInGold, parent(), 500, position.x, position.y + 5, false);
			}
		}
	}
}
