package com.hg.viking.game;

/**
 * Object selector interface. An implementation selects only certain elements.
 */
public interface Selector
{
	/** Returns whether the given object is valid. */
	public boolean isValid(GameObject object);
	
	public class MatchingCubes implements Selector
	{
		private final ComboObject cube;
		
		public MatchingCubes(ComboObject cube)
		{
			this.cube = cube;
		}

		public boolean isValid(GameObject object)
		{
			// Only combo objects that can combo with the reference cube are accepted.
			if (!(object instanceof ComboObject)) return false;
			if (!((ComboObject) object).canComboWith(cube)) return false;
			
			// test for position on grid
			return (int) object.getX() == object.getX() && (int) object.getY() == object.getY();
		}
	}
}
