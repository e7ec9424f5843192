/*
 * Keeps a sprite beside one child of a menu and tracks that child's index, so that key input can
 * move a highlight through the menu and trigger the highlighted entry. setMenu resets the
 * selection to index 0. The select, next, prev and distance methods pick an index and then place
 * the sprite at the menu position plus the child position plus a quarter of the child's width and
 * the offsets. klickSelected acts on whatever index is current, and setOffset only affects
 * placements made after it.
 */
package com.hg.viking.extra;

import static com.hg.android.cocos2d.support.CGPointExtension.ccp;
import static com.hg.android.cocos2d.support.CGPointExtension.ccpAdd;
import static com.hg.android.cocos2d.support.CGPointExtension.ccpAngleSigned;
import static com.hg.android.cocos2d.support.CGPointExtension.ccpDistance;

import android.view.KeyEvent;

import com.hg.android.cocos2d.CCMenuItem;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;

public class Cursor extends CCSprite{

	/**
	 * Null until setMenu. The navigation methods check for null and then do nothing:
	 * nextMenuElement and prevMenuElement return 0, and nextDistanceMenuElement returns the
	 * current index. klickSelected has no such check.
	 */
	CCMenu menu;
	public int curMenuEntryID;
	public float offsetX=0, offsetY=0;

	public static Cursor spriteWithSpriteFrameName(String spriteFrameName) {
		Cursor cursor = new Cursor();
		cursor.initWithSpriteFrameName(spriteFrameName);
		return cursor;
	}

	public static Cursor spriteWithFile(String filename) {
		Cursor cursor = new Cursor();
		cursor.initWithFile(filename);
		return cursor;
	}

	@Override
	public void init() {
		super.init();
		// Anchor (0, 1) puts the sprite's top-left corner on the computed point.
		this.setAnchorPoint(0.f, 1.f);
		curMenuEntryID = 0;
	}

	public void setOffset(float x, float y)
	{
		offsetX = x;
		offsetY = y;
	}

	public void setMenu(CCMenu menu)
	{
		this.menu = menu;
		selectMenuElement(0);
	}

	public CCMenu getMenu()
	{
		return menu;
	}

	public void selectMenuElement(int id)
	{
		if(menu!=null)
		{
			this.setVisible (true);
			// Ids past the end fall back to the first entry, for example id 5 with 3 children
			// selects 0.
			if(menu.children().size() <= id)
				curMenuEntryID = 0;
			else
				curMenuEntryID = id;
			this.setPosition(ccpAdd(ccpAdd(menu.position, menu.children().get(curMenuEntryID).position), ccp(((menu.children().get(curMenuEntryID).contentSize().width/4)+offsetX),offsetY)));
		}
	}

	public void selectLastMenuElement()
	{
		if(menu!=null)
		{
			// With 4 children this selects index 3.
			selectMenuElement(menu.children().size() - 1);
		}
	}

	public int nextMenuElement()
	{
		if(menu!=null)
		{
			this.setVisible (true);
			// Wraps forward: with 3 children, index 2 becomes 0.
			if(menu.children().size() > curMenuEntryID+1)
				curMenuEntryID++;
			else
				curMenuEntryID = 0;
			this.setPosition(ccpAdd(ccpAdd(menu.position, menu.children().get(curMenuEntryID).position), ccp(((menu.children().get(curMenuEntryID).contentSize().width/4)+offsetX),offsetY)));
			return curMenuEntryID;
		}
		return 0;
	}

	public int prevMenuElement()
	{
		if(menu!=null)
		{
			this.setVisible (true);
			// Wraps backward: index 0 becomes the last index, size minus 1.
			if((curMenuEntryID-1)>= 0)
				curMenuEntryID--;
			else
				curMenuEntryID = menu.children().size()-1;
			this.setPosition(ccpAdd(ccpAdd(menu.position, menu.children().get(curMenuEntryID).position), ccp(((menu.children().get(curMenuEntryID).contentSize().width/4)+offsetX),offsetY)));
			return curMenuEntryID;
		}
		return 0;
	}

	public int nextDistanceMenuElement(int keycode)
	{
		// A missing or empty menu leaves the index unchanged and does not move the sprite.
		if(menu == null || menu.children().size()<=0)
			return curMenuEntryID;
		float angle = 0;
		CCNode closestMenuEntry = null;
		CCNode curMenuEntry = menu.children().get(curMenuEntryID);

		// Candidates farther away than this starting bound can never be picked.
		float curlowestDistance = 1000000;

		for(CCNode menuEntry : menu.children())
		{
			// signed angle between "down" and the vector from the candidate to the current entry
			angle = (float) Math.toDegrees(ccpAngleSigned(ccp(0, -1000), ccp(curMenuEntry.position.x-menuEntry.position.x, curMenuEntry.position.y-menuEntry.position.y)));
			// Only CCMenuItem children other than the current one are candidates; the angle
			// computed above is discarded for the rest.
			if(!(menuEntry instanceof CCMenuItem) || menuEntry == curMenuEntry)
				continue;

			// A candidate straight above makes the vector point straight down, so its angle is 0
			// and only up accepts it. The sectors overlap: at 50 degrees both up and left accept
			// the candidate, while at 90 degrees only left does. Because the test is "<=", a tie
			// in distance goes to the later child in list order. Other key codes match nothing.
			switch(keycode)
			{
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_A:
				if(angle > 15 && angle <=  165)
				{
					if(ccpDistance(menuEntry.position, curMenuEntry.position) <= curlowestDistance)
					{
						closestMenuEntry = menuEntry;
						curlowestDistance = ccpDistance(menuEntry.position, curMenuEntry.position);
					}
				}
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_D:
				if(angle < -15 && angle >= -165)
				{
					if(ccpDistance(menuEntry.position, curMenuEntry.position) <= curlowestDistance)
					{
						closestMenuEntry = menuEntry;
						curlowestDistance = ccpDistance(menuEntry.position, curMenuEntry.position);
					}
				}
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_W:
				if( Math.abs(angle) <= 75)
				{
					if(ccpDistance(menuEntry.position, curMenuEntry.position) <= curlowestDistance)
					{
						closestMenuEntry = menuEntry;
						curlowestDistance = ccpDistance(menuEntry.position, curMenuEntry.position);
					}
				}
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_S:
				if( Math.abs(angle) >= 105)
				{
					if(ccpDistance(menuEntry.position, curMenuEntry.position) <= curlowestDistance)
					{
						closestMenuEntry = menuEntry;
						curlowestDistance = ccpDistance(menuEntry.position, curMenuEntry.position);
					}
				}
				break;
			}
		}

		// If no candidate qualified, the index, position and visibility stay as they were.
		if (closestMenuEntry != null) {
			this.setVisible (true);
			curMenuEntryID = menu.children().indexOf(closestMenuEntry);
			this.setPosition(ccpAdd(ccpAdd(menu.position, closestMenuEntry.position), ccp(((closestMenuEntry.contentSize().width/4)+offsetX),offsetY)));
		}

		return curMenuEntryID;
	}

	public void klickSelected()
	{
		// Assumes a menu is set and the index is valid. Only an enabled CCMenuItem gets selected()
		// and then activate().
		if (menu.children().get(curMenuEntryID) instanceof CCMenuItem){
			this.setVisible (true);
			if(((CCMenuItem)menu.children().get(curMenuEntryID)).isEnabled())
			{
				((CCMenuItem)menu.children().get(curMenuEntryID)).selected();
				((CCMenuItem)menu.children().get(curMenuEntryID)).activate();
			}
		}
	}
}
