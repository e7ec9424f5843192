/*
 * Runestone is a lettered stone whose letter selects its theme type and sprite and is used by
 * runeword combos.
 */
package com.hg.viking.game.cubes;

import com.hg.viking.R;
import com.hg.viking.game.ComboObject;
import com.hg.viking.game.Direction;
import com.hg.viking.game.GameObject;
import com.hg.viking.sprites.GameObjectSprite;
import com.hg.viking.sprites.RunestoneSprite;

public class Runestone extends ComboObject {

	protected char letter;

	public Runestone( char letter ) {
		this.letter = letter;
	}

	public char getLetter() {
		return letter;
	}

	@Override
	public GameObjectSprite<? extends GameObject> createSprite() {
		return new RunestoneSprite( this );
	}

	@Override
	public int getThemeResource() {
		return R.raw.runestone_data;
	}

	@Override
	public String getThemeType() {
		return Character.toString( getLetter() );
	}

	@Override
	public void setDisplayDirection(Direction direction) {
		super.setDirection( Direction.Left );
	}

	@Override
	protected boolean leaveState(State currentState, State newState) {
		switch ( currentState ) {
		case Idle:
		case IdleDeep:
			// A stone leaving the idle states can break or open combos next to it, so each
			// neighbour is queued for a new combo search.
			for ( GameObject o : getNeighbours() ) {
				getPlayfield().queryForFindCombos( o );
			}
			break;
		default:
			break;
		}

		return super.leaveState(currentState, newState );
	}

	@Override
	public String toString() {
		// Text form showing the letter in quotes, the state in brackets and the position as x/y.
		return "'"+getLetter()+"' Rune ["+getState()+"] @"+getX()+"/"+getY();
	}
}
