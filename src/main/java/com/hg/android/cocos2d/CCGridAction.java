package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;

//
//CCGridAction
//

/** Base class for CCGrid actions.
 * 
 *Grid actions can modify a non-tiled grid.
 */
public class CCGridAction extends CCIntervalAction 
{
	/** size of the grid */
	protected CCTypes.ccGridSize gridSize;

	/** size of the grid */
	public CCTypes.ccGridSize gridSize() 
	{
		return gridSize;
	}
	public void setGridSize(CCTypes.ccGridSize s) 
	{
		gridSize = s;
	}

	// Public interface
	
	public static CCGridAction actionWithSize(CCTypes.ccGridSize size, float d)
	{		
		CCGridAction action = new CCGridAction();
		action.initWithSize(size, d);
		return action;
	}
	
	public void initWithSize(CCTypes.ccGridSize gSize, float d)
	{
		super.initWithDuration(d);
		gridSize = gSize;
	}
	
	// Overrides

	public void startWithTarget(NSObject aTarget)
	{				
		super.startWithTarget(aTarget);

		// grid() is called before the reuse check, so it runs even when the existing grid is
		// reused and this new one is dropped. The base version throws, so subclasses must override
		// it.
		CCGridBase newgrid = grid();
		
		CCNode node = (CCNode) target;
			
		CCGridBase targetGrid = node.grid();
		// A grid marked for reuse must be active and match this gridSize in both x and y.
		// Otherwise an IllegalStateException is thrown.
		if (targetGrid!=null  && targetGrid.reuseGrid() >0)
		{
			if (targetGrid.active() && targetGrid.gridSize().x == gridSize().x && targetGrid.gridSize().y == gridSize.y && targetGrid instanceof CCGridBase)
			{
				targetGrid.reuse();
			}
			else
			{
				throw new IllegalStateException("GridBase: Cannot reuse grid");				
			}
		}
		else
		{
			// Any active old grid is switched off before the new grid is installed and activated.
			if (targetGrid!=null && targetGrid.active())
			{
				targetGrid.setActive(false);
			}

			node.setGrid(newgrid);
			node.grid().setActive(true);
		}
	}
	
	public CCGridBase grid() 
	{
		// Subclasses must return the grid that startWithTarget installs on the node.
		throw new UnsupportedOperationException("Abstract class needs implementation");
	}
	
	public CCIntervalAction reverse()
	{
		throw new UnsupportedOperationException("CCGridAction.reverse");
	}

	/** CCStopGrid action.
 * 
 *After the action is completed, the grid will be disabled.
 */
	public static class CCStopGrid extends CCInstantAction
	{
		@Override
		public void startWithTarget(NSObject aTarget)
		{			
			super.startWithTarget(aTarget);
			if (target instanceof CCNode)
			{
				CCNode tgt = ((CCNode) target);
				
				if ( tgt.grid()!=null && tgt.grid().active() )
					tgt.grid().setActive(false);
			}
		}
	}

	
	/** CCTiledGrid3DAction action.
	 *
	 * Base class for actions that use a tiled 3D grid.
	 */
	public static class CCTiledGrid3DAction extends CCGridAction
	{
		@Override
		public CCGridBase grid()
		{            
			// Each call builds a new tiled grid of the current gridSize.
			CCGridBase.CCTiledGrid3D grid = new CCGridBase.CCTiledGrid3D();
			grid.initWithSize(gridSize);
			return grid;
		}

		/** returns the tile that is at certain position */
		public CCTypes.ccQuad3 tile(CCTypes.ccGridSize pos)
		{            
			CCGridBase.CCTiledGrid3D grid = (CCGridBase.CCTiledGrid3D) ((CCNode) target).grid();
			return grid.tile(pos);			
		}

		/** returns the non-moved tile that is at certain position */
		public CCTypes.ccQuad3 originalTile(CCTypes.ccGridSize pos)
		{
			CCGridBase.CCTiledGrid3D grid = (CCGridBase.CCTiledGrid3D) ((CCNode) target).grid();
			return grid.originalTile(pos);			
		}

		/** sets a new tile */
		public void setTile(CCTypes.ccGridSize pos, CCTypes.ccQuad3 coords)
		{			
			CCGridBase.CCTiledGrid3D grid = (CCGridBase.CCTiledGrid3D) ((CCNode) target).grid();
			grid.setTile(pos, coords);			
		}
	}

}
