/*
 * A game object that can take part in combos and carries its chain level and current combo. When
 * it stops falling it asks the playfield to look for combos around it. When it goes from combo
 * solving to dead, every object stacked above it gets this object's chain level plus one.
 */
package com.hg.viking.game;

public class ComboObject extends GameObject {

	public int chainLevel;
	public Combo combo;
	
	public boolean canInitCombos() {
		return true;
	}
	/**
	 * Only objects of exactly the same runtime class match, so a subclass never combos with its
	 * parent class.
	 */
	public boolean canComboWith(ComboObject obj) {
		return obj.getClass() == this.getClass();
	}

	
	@Override
	public void update(float elapsed) {
		switch (getState()) {
			case Pushed:
				break;
		}
		
		super.update(elapsed);
	}

	
	@Override
	protected boolean leaveState(State oldState, State newState) {
		switch (oldState) {
			case Falling:
				getPlayfield().queryForFindCombos(this);
					break;
			case ComboSolving:
				if (newState == State.Dead) {
					recursiveSetChainLevel(this, chainLevel + 1);
				}
				break;
		}
		
		return super.leaveState(oldState, newState);
	}
	
	/**
	 * Objects that are solving or dead are skipped along with everything above them.
	 */
	private void recursiveSetChainLevel(GameObject obj, int level) {
		for (GameObject o : obj.getNeighbours(Direction.Up)) {
			if (o.getState() == State.ComboSolving || o.getState() == State.Dead) {
				continue;
			}
			if (o instanceof ComboObject) {
				((ComboObject)o).chainLevel = level;
			}
			recursiveSetChainLevel(o, level);
		}
	}
	
	
}
