/*
 * Runestone is a combo object that carries one letter, and that letter also serves as its theme
 * type. It loads its theme from the runestone data resource and creates its sprite lazily. When it
 * leaves an idle state, its neighbours are queued for combo searches.
 */
package com.hg.viking.game;

import com.hg.android.R;
import com.hg.viking.sprites.GameObjectSprite;
import com.hg.viking.sprites.RunestoneSprite;

/**
 * <p>A Runestone has a single {@link #getLetter() letter}.
 * 
 */
public class Runestone extends ComboObject
{
	protected char letter;
	
	public Runestone(char letter)
	{		
		this.letter = letter;
	}
		
	/** Returns the letter this object represents. */
	public char getLetter()
	{
		return letter;
	}
			
	@Override
	public GameObjectSprite<? extends GameObject> getSprite()
	{
		if (sprite == null)
			sprite = new RunestoneSprite(this);
		return sprite;
	}

	@Override
	public int getThemeResource()
	{
		return R.raw.runestone_data;
	}
	
	@Override
	public String getThemeType()
	{
		return Character.toString(getLetter());
	}
	
	/**
	 * Ignores the requested direction and always sets Direction.Left through setDirection.
	 */
	@Override
	public void setDisplayDirection(Direction direction)
	{
		super.setDirection(Direction.Left);
	}
	
	/**
	 * On leaving Idle or IdleDeep, each neighbour is queued for a combo search before the base
	 * class handles the transition.
	 */
	@Override
	protected boolean leaveState(State state, State nextState)
	{
		switch(state) {
		case Idle:
		case IdleDeep:
			for (GameObject o : getNeighbours())
				getPlayfield().queryForFindCombos(o);
			break;
	    }
		
		return super.leaveState(state, nextState);
	}
	
	@Override
	public String toString()
	{
		return "'" + getLetter() + "' Rune [" + getState() + "] @" + getX() + "/" + getY();
	}
}
