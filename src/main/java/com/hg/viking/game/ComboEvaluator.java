package com.hg.viking.game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * A ComboEvaluator evaluates all possible combinations around a {@link GameObject}.
 * See {@link ComboObject}.<br>
 * <br>
 * Overwriting any of these methods allows to search for other patterns;<br>
 * <ul>
 * <li>{@link #getMinimumObjectCountForCombo()}</li>
 * <li>{@link #getSearchDirections()}</li>
 * </ul>
 */
public class ComboEvaluator<TYPE extends ComboObject> {

	protected List<? extends GameObject> initiators;
	protected TYPE source;

	private final Set<Class<TYPE>> classes;
	
	private Rules rules;

	
	
	/**
	 * Only instances of the given class, subclasses included, are treated as candidates by
	 * isAvailableFor.
	 */
	public ComboEvaluator(Class<TYPE> cls) {
		this.classes = Collections.singleton(cls);
	}

	public void init(Rules rules) { 
		this.rules = rules;
	}
	public Rules getRules() {
		return rules;
	}
	
	public boolean isAvailableFor(GameObject co) {
		for (Class<? extends ComboObject> cls : classes) {
			if (cls.isInstance(co))
				return true;
		}
		return false;
	}
	
	/**
	 * Returns true if there is enough and suitable object in the given list to build a combo.
	 * 
	 * @param objects list of game objects to check
	 * @return true if at least one combo might be possible
	 */
	public boolean checkIfAnyCombosPossible(List<GameObject> objects) {
		int count = 0;
		// Returns as soon as enough candidates are seen, so an empty list or a list with too few
		// candidates gives false.
		for (int i = objects.size(); --i >= 0; ) {
			if (isAvailableFor(objects.get(i))) {
				count++;
				if (count >= getMinimumObjectCountForCombo()) {
					return true;
				}
			}
		}
		return false;
	}
	
	
	/**
	 * Starts searching for a combo of available GameObject class.
	 *  
	 * 
	 * @param source GameObject to combo around
	 * @param initiators the list of initiator GameObjects
	 * @return the found combo, or null if there is none
	 */
	public Combo startFrom(TYPE source, List<? extends GameObject> initiators) {
		init(source, initiators);
		
//		check for the source object for a combo
		
		int counterHorizontal = 1;
		int counterVertical = 1;
		
		for (Direction dir : getSearchDirections()) {
			int countedCubes = countObjectsInDirection(source, dir);
			switch (dir) {
			case Up:
			case Down:
				counterVertical += countedCubes;
				break;
			case Right:
			case Left:
				counterHorizontal += countedCubes;
				break;
			}
		}
		
		int mincount = getMinimumObjectCountForCombo();
		
		// Only the straight-line counts decide whether a combo exists. The collected objects can
		// then reach beyond those lines, because collection follows every allowed neighbour.
		if (counterHorizontal >= mincount || counterVertical >= mincount) {
			ArrayList<ComboObject> combo_cubes = new ArrayList<ComboObject>();
			ArrayList<ComboObject> combo_initiators = new ArrayList<ComboObject>();
			
			for (ComboObject co : collectComboCubes(source)) {
				// Initiators are the collected objects that also appear in the given initiator
				// list.
				if (initiators.contains(co)) {
					combo_initiators.add(co);
				}
				combo_cubes.add(co);
			}
			
			Combo combo = createCombo(combo_cubes, combo_initiators);
			
			// If createCombo returns null, initializeCombo is skipped and startFrom returns null.
			if (combo != null) {
				combo.isHorizontal = (counterHorizontal >= 3);
				combo.isVertical = (counterVertical >= 3);
				
				initializeCombo(combo);
			}
			
			return combo;
		}
		return null;
	}

	/**
	 * accept and isAllowedForCombo read this state, so it must be set before any counting.
	 * startFrom never calls finish, so both references stay until finish is called.
	 */
	public void init(TYPE source, List<? extends GameObject> initiators) {
		this.initiators = initiators;
		this.source = source;
	}
	public void finish() {
		this.initiators = null;
		this.source = null;
	}

	public TYPE getSourceObject() {
		return source;
	}
	public List<? extends GameObject> getInitiators() {
		return initiators;
	}

	/**
	 * Returns an array of directions that will be searched for potential combos.
	 * Up and Down count towards the vertical line, Left and Right towards the horizontal line.
	 * The default is all directions.
	 * 
	 * @return directions to search for combos
	 */
	protected Direction[] getSearchDirections() {
		return Direction.values();
	}

	/**
	 * Returns the minimum number of GameObject instances to be collected to build a combo.
	 * The default value is 3.
	 * 
	 * @return minimum object count for combo building
	 */
	protected int getMinimumObjectCountForCombo() {
		return 3;
	}
	
	
	/**
	 * co must combo with its neighbour and with the source, checked in either direction. With the
	 * default canComboWith, this means one class only.
	 */
	public boolean accept(ComboObject co, ComboObject otherco) {
		if (otherco.canComboWith(co) || co.canComboWith(otherco)) {
			if (getSourceObject().canComboWith(co) || co.canComboWith(getSourceObject())) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Checks whether co, a neighbor of the combo object otherco, can be added to a combo.
	 * Only objects resting exactly on a tile in an idle state qualify; pushed objects qualify
	 * only if they are initiators. The final decision is made by {@link #accept(ComboObject, ComboObject)}.
	 */
	public final boolean isAllowedForCombo(ComboObject co, ComboObject otherco) {
		// A cast that keeps the value means the object sits exactly on a tile, so objects between
		// tiles are rejected.
		if ((int) co.getX() == co.getX() && (int) co.getY() == co.getY()) {
			switch (co.getState()) {
				case Pushed:
					if (!getInitiators().contains(co)) {
						return false;
					}
					// fall through
				case IdleDeep:
				case Idle:
					return accept(co, otherco);
				default:
					return false;
			}
		}
		return false;
	}
	
	protected int countObjectsInDirection(final ComboObject source, final Direction direction) {
		ComboObject lastobj = source, 
				 	accepted = source;
		int numComboItem = 0;
		
		// There is no bound on i. The loop ends only on a null, a non-ComboObject, or a rejected
		// object.
		for (int i = 1; ;i++) {
			int tx = source.getTileX() + direction.getX() * i,
				ty = source.getTileY() + direction.getY() * i;
			
			GameObject testobject = getRules().getPlayfield().getObjectAt(tx, ty);
			if (testobject == null || !(testobject instanceof ComboObject)) {
				break;
			}
			
			// an object spanning several tiles is only counted once
			if (lastobj != testobject) {
				lastobj = (ComboObject)testobject;
				// Each new object is checked against the previously accepted one, so counting
				// stops at the first break in the line.
				if (!isAllowedForCombo(lastobj, accepted)) {
					break;
				}
				accepted = lastobj;
				numComboItem++;
			}
			
		}
		
		return numComboItem;
	}
	
	protected void recursiveCollectComboCubes(ComboObject object, List<ComboObject> allobjects) {
		// This check stops revisits and therefore cycles among neighbours. It is a linear search,
		// so cost grows quadratically with combo size.
		if (allobjects.contains(object))
			return;
		
		allobjects.add(object);
		for (GameObject n : object.getNeighbours()) {
			if (n instanceof ComboObject) {
				ComboObject co = (ComboObject)n;
				if (isAllowedForCombo(co, object)) {
					recursiveCollectComboCubes(co, allobjects);
				}
			}
		}
	}
	
	/**
	 * Returns an iterable over all objects that were found on the first hit that ist a valid ComboObject.
	 * 
	 * @param startObject the object that was found to be the start of a combo
	 * @return the collected combo objects
	 */
	private Iterable<ComboObject> collectComboCubes(ComboObject startObject) {
		List<ComboObject> allobjects = new ArrayList<ComboObject>();
		recursiveCollectComboCubes(startObject, allobjects);
		return allobjects;
	}

	
	/**
	 * Creates a new Combo instance. The current implementation returns a Combo typed object.
	 * 
	 * @param combo_objects list of objects that belong to the combo
	 * @param combo_initiators list of combo elements that were initiated by the player
	 * @return a new Combo instance
	 */
	public Combo createCombo(ArrayList<ComboObject> combo_objects, ArrayList<ComboObject> combo_initiators) {
		return new Combo(combo_objects, combo_initiators);
	}

	/** 
	 * Will be called directly after the new combo instance was returned by {@link #createCombo(ArrayList, ArrayList)}.
	 * Super implementation will recalculate the combo's base score.
	 * 
	 * @param combo the initialized combo object
	 */ 
	public void initializeCombo(Combo combo) {
		combo.score = getComboBaseScore(combo);
	}
	
	/**
	 * Calculates the base score for a combo.
	 * The default implementation returns the rules' default combo base score.
	 * 
	 * @return the base score for the combo
	 */
	public int getComboBaseScore(Combo combo) {
		return getRules().getDefaultComboBaseScore(combo);
	}
	
}
