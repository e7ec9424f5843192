package com.hg.viking.game.cubes;

import com.hg.viking.R;
import com.hg.viking.game.ComboObject;
import com.hg.viking.game.Direction;
import com.hg.viking.game.GameObject;
import com.hg.viking.game.Player;

/**
 * A vase that breaks when it falls too far.
 */
public class Vase extends ComboObject {

	/**
	 * The maximum falling distance the vase survives when it comes to idle.
	 */
	public static final float MAX_FALLING_HEIGHT_SURVIVE = 2.0f;

	/**
	 * The Y position where the vase started falling.
	 */
	private float fallingBegin = 0.0f;

	@Override
	protected void enterState(State state, State prevState) {
		switch (state) {
		case Falling:
			// Records the height at which the fall began, for the landing check.
			fallingBegin = getY();
			break;
		}
		super.enterState(state, prevState);
	}

	@Override
	protected boolean leaveState(State state, State nextState) {
		// destroy self if fell too far
		if (state == State.Falling && nextState == State.Idle) {
			// Y grows upward, so this is the distance fallen.
			float distance = fallingBegin - getY();
			// do not self-destruct if player breaks fall
			boolean droppedOnPlayer = false;
			for (GameObject o : getNeighbours(Direction.Down)) {
				if (o instanceof Player) {
					droppedOnPlayer = true;
					break;
				}
			}
			// Only a fall of more than 2.0 units breaks the vase, and landing on the player
			// prevents it.
			if (distance > MAX_FALLING_HEIGHT_SURVIVE && !droppedOnPlayer) {
				getPlayfield().getRules().getAchievementWatcher()
						.onVaseDestroyed(this);
				setState(State.Destroyed);
				// Returning false cancels the move to Idle, because the vase is now Destroyed.
				return false;
			}
		}
		return super.leaveState(state, nextState);
	}

	@Override
	public int getThemeResource() {
		return R.raw.vase_data;
	}

	@Override
	public String getThemeType() {
		return super.getThemeType();
	}

	@Override
	public boolean canInitCombos() {
		return super.canInitCombos();
	}

	@Override
	public boolean canComboWith(ComboObject other) {
		return super.canComboWith(other);
	}
}
