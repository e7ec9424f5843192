package com.hg.viking.game;

import android.graphics.Rect;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.support.CGPointExtension;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/** A combo is a list of GameObjects that were all matched together by some rules, e.g. a line of crates in a match 3
 * game or a set of items that have been hit by an explosion. */
public class Combo {

	public int count;
	public float gold;
	public int score;
	public int chainLevel;
	public boolean canGainBonusScore=true;
	public ArrayList<ComboObject> cubes;
	public ArrayList<ComboObject> initiators;
	public Object[] specials;
	/** If this is part of a match3 combo it can be either horizontal or vertical but not both of course. */
	public boolean isHorizontal, isVertical;
	public int timeBonus;

	/**
	 * count is fixed here and does not follow later changes to the list.
	 */
	public Combo(ArrayList<? extends ComboObject> cubes, ArrayList<? extends ComboObject> initiators) {
		this.cubes = (ArrayList<ComboObject>) cubes;
		count = cubes.size();
		if (initiators == null || initiators.isEmpty()) { this.initiators = this.cubes; }
		else { this.initiators = (ArrayList<ComboObject>) initiators; this.filterInitiators(); }
		for (ComboObject cube : cubes) { cube.combo = this; }
	}
	
	public Combo(ArrayList<? extends ComboObject> cubes) {
		// Passes the same list twice, so every cube is its own initiator.
		this(cubes, cubes);
	}
	
	public void filterInitiators()
	{
		int len = this.initiators.size();
		// Walks backwards so removing an entry does not shift ones not yet checked.
		while(--len >= 0)
		{
			if(!this.cubes.contains(this.initiators.get(len)))
				this.initiators.remove(len);
		}
	}

	/** Average position of cubes */
	public CGGeometry.CGPoint getCenter() {
		float x = 0, y = 0;
		for (ComboObject cube : cubes) {
			x += (cube.getLeft()+cube.getRight()) / 2.0f;
			y += (cube.getTop()+cube.getBottom()) / 2.0f;
		}
		// Divides by count, so an empty combo gives NaN coordinates.
		return CGPointExtension.ccp(x/count,y/count);
	}
	
	/** Average position of initiators */
	public CGGeometry.CGPoint getInitiatorCenter() {
		float x = 0, y = 0;
		for (ComboObject cube : initiators) {
			x += (cube.getLeft()+cube.getRight()) / 2.0f;
			y += (cube.getTop()+cube.getBottom()) / 2.0f;
		}
		return CGPointExtension.ccp(x/initiators.size(),y/initiators.size());
	}

	public boolean matchType(Class<? extends ComboObject> type) {
		for (ComboObject co : cubes) {
			if (!type.isInstance(co)) {
				return false;
			}
		}
		return true;
	}

	public boolean containsType(Class<? extends ComboObject> type) {
		for (ComboObject co : cubes) {
			if (type.isInstance(co)) {
				return true;
			}
		}
		return false;
	}

	/** @return Number of cubes in the X direction */
	public int getWidth() {
		if (!cubes.isEmpty()) {
			// Adding 0.5 before truncating rounds positions, e.g. X 2.6 counts as column 3.
			int xMin = (int)(cubes.get(0).getX()+0.5f), xMax = (int)(cubes.get(0).getX()+0.5f);
			for (int i=cubes.size(); --i>=1;) {
				int x = (int)(cubes.get(i).getX()+0.5f);
				xMin = Math.min(xMin, x);
				xMax = Math.max(xMax, x);
			}
			return xMax - xMin+1;
		}
		else { return 0; }
	}

	/** @return Number of cubes in the Y direction */
	public int getHeight() {
		if (!cubes.isEmpty()) {
			int yMin = (int)(cubes.get(0).getY()+0.5f), yMax = (int)(cubes.get(0).getY()+0.5f);
			for (int i=cubes.size(); --i>=1;) {
				int y = (int)(cubes.get(i).getY()+0.5f);
				yMin = Math.min(yMin, y);
				yMax = Math.max(yMax, y);
			}
			return yMax - yMin+1;
		}
		else { return 0; }
	}

	public boolean isLine() {
		boolean isValidLineH=true, isValidLineV=true;
		// True when every cube has the first cube's X or every cube has its Y; needs at least one
		// cube, and a fractional position never matches.
		int startX = (int) cubes.get(0).getX(), startY = (int) cubes.get(0).getY();
		for (ComboObject o : cubes) {
			if (o.getX() != startX) { isValidLineH = false; }
			if (o.getY() != startY) { isValidLineV = false; }
		}
		return isValidLineH | isValidLineV;
	}

	public Rect getBounds() {
		GameObject first = cubes.get(0);
		int x = (int) first.getX(), y = (int) first.getY();
		Rect rect = new Rect(x,y,x,y);
		for (GameObject obj : this.cubes) {
			x = (int) obj.getX();
			y = (int) obj.getY();
			if (x < rect.left) { rect.left = x; }
			if (x > rect.right) { rect.right = x; }
			// Y grows upward here, so top holds the largest Y and bottom the smallest.
			if (y > rect.top) { rect.top = y; }
			if (y < rect.bottom) { rect.bottom = y; }
		}
		return rect;
	}

	/** Sort the combo list by position on the playfield which helps in doing animations. */
	public void sortByLocation() {
		Collections.sort(cubes, new Comparator<ComboObject>() {
			public int compare(ComboObject object1, ComboObject object2) {
				// Orders higher Y first, then lower X, e.g. (0,5), (3,5), (1,2).
				if (object1.getY() < object2.getY()) { return 1; }
				else if (object1.getY() > object2.getY()) { return -1; }
				else if (object1.getX() < object2.getX()) { return -1; }
				else if (object1.getX() > object2.getX()) { return 1; }
				else { return 0; }
			}
		});
	}

	public String toString() {
		return "Combo: "+count+" cubes, time x"+timeBonus+", chains x"+chainLevel+" -> "+score;
	}
}
