/*
 * Cube is a game piece with one of ten goods types, grouped into two sets of five, and it combines
 * with cubes of the same type or with any Joker. A cube can change type in place: setType swaps
 * its sprite and reports the cube to the playfield's object listeners as removed and then added
 * again. Entering Idle asks the rules to test the cube against the limits. An alert started by
 * setAlert runs a warning timer, passed to the rules on each update, until the cube leaves the
 * idle states.
 */
package com.hg.viking.game.cubes;

import com.hg.viking.game.ComboObject;
import com.hg.viking.game.Playfield;
import com.hg.viking.sprites.CubeSprite;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Cube extends ComboObject {

	public enum Type {
		Chest,
		Barrel,
		Ham,
		Fish,
		Sheep,
		Diamond,
		Hippo,
		Statue,
		Mummy,
		Scarab;

		/**
		 * Fixed sets of five types each; callers cannot modify these lists.
		 */
		public static final List<Type> HomelandTypes = Collections
				.unmodifiableList(Arrays.asList(new Type[] { Type.Chest, Type.Barrel, Type.Ham, Type.Fish, Type.Sheep }));

		public static final List<Type> EgyptTypes = Collections
				.unmodifiableList(Arrays.asList(new Type[] { Type.Diamond, Type.Hippo, Type.Statue, Type.Mummy, Type.Scarab }));
	}


	private Type type;
	private boolean alert;
	/**
	 * Update time summed since setAlert; it is reset when the cube leaves Idle or IdleDeep for
	 * another state.
	 */
	private float alertTime;

	public Cube(Type type) {
		this.type = type;
	}

	@Override
	public int getThemeResource() {
		return super.getThemeResource();
	}

	@Override
	public String getThemeType() {
		return getType().name();
	}

	@Override
	public CubeSprite createSprite() {
		return new CubeSprite( this );
	}

	public void setType(Type type) {
		this.type = type;

		// Listeners see the cube removed before its sprite is replaced and added again after it.
		for ( final Playfield.ObjectListener listener : getPlayfield().getObjectListeners() ) {
			listener.onObjectRemoved( this );
		}

		this.sprite = null;
		this.sprite = getSprite();
		this.sprite.onStateChanged( getState() );
		// Centres the sprite over the cube's footprint: width 1 gives x + 0.5, and width 3 gives x
		// + 1.5.
		this.sprite.setPosition( getPlayfield().map2screenX( getX() + 0.5f + (getTileWidth() - 1.0f) / 2.0f ),
				getPlayfield().map2screenY( getY() ) );

		for ( final Playfield.ObjectListener listener : getPlayfield().getObjectListeners() ) {
			listener.onObjectAdded( this );
		}
	}

	public Type getType() {
		return type;
	}

	public void transformTo(Cube.Type to) {
		// A cube that is already in a combo or is being destroyed keeps its type, and the request
		// is dropped.
		switch ( getState() ) {
		case PreComboSolving:
		case PreDestroying:
		case ComboSolving:
		case Destroyed:
		case Dead:
			return;

		default:
			if ( getSprite() != null ) {
				// The current sprite gets the Transforming state before setType replaces it.
				getSprite().onStateChanged( State.Transforming );
			}
			setType( to );
			break;
		}
	}

	/**
	 * @see ComboObject#canComboWith(com.hg.viking.game.ComboObject)
	 */
	@Override
	public boolean canComboWith(ComboObject other) {
		if ( other instanceof Joker ) {
			return true;
		}
		if (!super.canComboWith( other )) {
			return false;
		}
		if ( ((Cube)other).getType() != getType() ) {
			return false;
		}
		return true;
	}

	@Override
	public void update(float dt) {
		super.update( dt );
		if ( alert ) {
			alertTime += dt;
			getPlayfield().getRules().onObjectWarningTimer( this, alertTime );
		}
	}

	@Override
	protected void enterState(State newState, State previousState) {
		super.enterState( newState, previousState );

  	switch ( newState ) {
  	case Idle:
  		if ( getPlayfield() != null ) {
  			getPlayfield().getRules().testCubeInLimits( this );
  		}
  		break;
  	default:
  		break;
  	}
	}

	@Override
	protected boolean leaveState(State currentState, State newState) {
		switch ( currentState ) {
		case Idle:
		case IdleDeep:

			if ( newState != State.Idle && newState != State.IdleDeep ) {
					alert = false;
					alertTime = 0.0f;
				}
			break;

		default:
			break;

		}

		return super.leaveState( currentState, newState );
	}

	public void setAlert() {
		alertTime = 0.0f;
		alert = true;
		((CubeSprite)getSprite()).onAlert();
	}

	public boolean hasAlert() {
		return alert;
	}
}
