package com.hg.viking.game;

/**
 * A game rock instance which is a special kind of {@link ComboObject}. Rocks never
 * combo with any other game object.
 * 
 */
public class Rock extends ComboObject
{

	public Rock()
	{
	}

	/**
	 * Returns <tt>false</tt> for all objects, since Rocks never match any other cube.
	 */
	@Override
	public boolean canComboWith(ComboObject object)
	{
		// Always false, so a rock never joins a match combo, not even with another rock.
		return false;
	}

}
