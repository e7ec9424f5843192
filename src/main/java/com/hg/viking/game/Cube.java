package com.hg.viking.game;

import com.hg.viking.sprites.CubeSprite;

/**
 * A single game cube instance with a certain {@link Type}.
 * 
 */
public class Cube extends ComboObject
{
	private boolean		alert;
	private float		alertTime;
	private Type	type;

	public Cube(Type type)
	{
		this.type = type;
	}

	@Override
	public int getThemeResource()
	{
		return super.getThemeResource();
	}

	@Override
	public String getThemeType()
	{
		return this.getType().name();
	}

	@Override
	public CubeSprite getSprite()
	{
		if (sprite == null)
			sprite = new CubeSprite(this);

		return (CubeSprite) sprite;
	}

	/**
	 * Sets the cube type of this Cube.
	 * <p>
	 * Notifies all {@link com.hg.viking.game.Playfield.ObjectListener playfield object listeners} about
	 * this change. The cube will be removed and re-added.
	 * 
	 * @param type the new type
	 */
	public void setType(Type type)
	{
		// The playfield is used here without a null check, so the cube must already be placed on
		// one.
		this.type = type;

		// notify listeners
		for (Playfield.ObjectListener listener : getPlayfield().getObjectListeners())
			listener.onObjectRemoved(this);

		// The cached sprite is dropped so getSprite creates a new one for the new type.
		this.sprite = null;
		sprite = getSprite();
		sprite.onStateChanged(getState());
		sprite.setPosition(getPlayfield().map2screenX(getX() + .5f + (getTileWidth() - 1) / 2),
				getPlayfield().map2screenY(getY()));

		// notify listeners
		for (Playfield.ObjectListener listener : getPlayfield().getObjectListeners())
			listener.onObjectAdded(this);
	}

	/** Returns the current cube type. */
	public Type getType()
	{
		return this.type;
	}

	/**
	 * Transforms the cube sprite to the given new type. This consists of a
	 * <i>transforming</i> state (visual), followed by a type update (logical).
	 */
	public void transformTo(final Type to)
	{
		State state = getState();
		// Cubes that are already being solved, destroyed or dead keep their type and sprite.
		switch (state) {
			case PreDestroying:
			case PreComboSolving:
			case ComboSolving:
			case Destroyed:
			case Dead:
				break;
			default:
				if (getSprite() != null)
					getSprite().onStateChanged(GameObject.State.Transforming);
				setType(to);
				break;
		}
	}

	@Override
	public boolean canComboWith(ComboObject object)
	{
		// The cast is reached only after the base check passes. Two cubes combo only when their
		// types are equal.
		return super.canComboWith(object) ? ((Cube) object).getType() == this.getType() : false;
	}

	@Override
	public void update(float dt)
	{
		super.update(dt);

		// check warning (if possible)
		if (alert)
			getPlayfield().getRules().onObjectWarningTimer(this, alertTime += dt);
	}

	@Override
	protected void enterState(State state, State prevState)
	{
		super.enterState(state, prevState);
		switch (state) {
			case Idle:
				if (getPlayfield() != null)
					getPlayfield().getRules().testCubeInLimits(this);
				break;
		}
	}

	@Override
	protected boolean leaveState(State state, State nextState)
	{
		switch (state) {
			case Idle:
			case IdleDeep:
				// The alert survives moves between Idle and IdleDeep. Any other next state clears
				// it.
				if (nextState != State.Idle && nextState != State.IdleDeep) {
					// reset alert if cube leaves a static state
					this.alert = false;
					this.alertTime = 0;
				}
				break;
		}

		return super.leaveState(state, nextState);
	}

	public void setAlert()
	{
		alertTime = 0;
		alert = true;
		this.getSprite().onAlert();
	}

	public boolean hasAlert()
	{
		return alert;
	}

	/** An enumeration of all possible (valid) cube type. */
	public static enum Type
	{
		Chest,
		Barrel,
		Ham,
		Fish,
		Sheep;
	}
}
