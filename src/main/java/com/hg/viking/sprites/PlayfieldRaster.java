/*
 * Draws the playfield as a grid over the whole screen. Each map cell has a coloured square, which
 * is shown only while the cell holds a game object: blue for the player, green for anything else.
 * The squares are built once in the constructor. Each draw re-reads the playfield to set their
 * colour and visibility, then strokes the cell borders. Map coordinates are turned into screen
 * coordinates with the playfield's map2screen methods.
 */
package com.hg.viking.sprites;

import static android.opengl.GLES10.glColor4f;
import static android.opengl.GLES10.glLineWidth;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCDrawingPrimitives;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.android.cocos2d.CCTypes.ccColor4B;
import com.hg.viking.Globals;
import com.hg.viking.game.GameObject;
import com.hg.viking.game.Player;
import com.hg.viking.game.Playfield;

/**
 * <p>Debug overlay that draws the playfield grid and highlights occupied cells (the player in blue).</p>
 */
public class PlayfieldRaster extends CCLayer {
	private Playfield playfield;
	/**
	 * Indexed [y][x], matching the playfield's height and width at construction.
	 */
	private CCLayerColor[][] raster;

	/**
	 * Reused for every grid line to avoid allocating points on each draw.
	 */
	private CGPoint src = new CGPoint();
	private CGPoint dst = new CGPoint();

	public PlayfieldRaster(Playfield pf) {
		init();
		setContentSize(CGGeometry.CGSizeMake(Globals.getScreenW(), Globals.getScreenH()));
		setAnchorPoint(0,0);
		playfield = pf;
		raster = new CCLayerColor[pf.getHeight()][pf.getWidth()];
		for (int y=playfield.getHeight()-1; y >= 0; y--) {
			for (int x=playfield.getWidth()-1; x >= 0; x--) {
				CCLayerColor cl = raster[y][x] = new CCLayerColor();
				// Each square spans one map unit in screen size, in half-transparent green.
				cl.initWithColor(new ccColor4B(0, 255, 0, 128), pf.map2screenX(1), pf.map2screenY(1));
				cl.setPosition(pf.map2screenX(x), pf.map2screenY(y));
				cl.setVisible(true);
				addChild(cl);
			}
		}
	}
	
	@Override
	public void draw() {
		super.draw();
		// Occupancy is re-read on every draw, so squares follow objects without any separate
		// update.
		for (int y=playfield.getHeight()-1; y >= 0; y--) {
			for (int x=playfield.getWidth()-1; x >= 0; x--) {
				CCLayerColor cell = raster[y][x];
				GameObject object = playfield.getObjectAt(x, y);
				if (object != null) {
					cell.setColor(object instanceof Player ? new ccColor3B(0, 0, 255) : new ccColor3B(0, 255, 0));
					cell.setVisible(true);
				} else {
					cell.setVisible(false);
				}
			}
		}

		glLineWidth(4);
		
		int w = playfield.getWidth(), h = playfield.getHeight();
		int x, y;

        glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        glLineWidth(1);

        // There are w + 1 vertical lines for w columns, each running from the bottom of the screen
        // to the top of row h.
        src.y = 0;
        dst.y = playfield.map2screenY(h);
        for (x=0; x <= w; x++) {
        	src.x = dst.x = playfield.map2screenX(x);
 
            CCDrawingPrimitives.ccDrawLine(src, dst);
        }

        src.x = 0;
        dst.x = playfield.map2screenX(w);
        // Likewise h + 1 horizontal lines run from x 0 to the right edge of column w.
        for (y=0; y <= h; y++) {
			src.y = dst.y = playfield.map2screenY(y);
 
			CCDrawingPrimitives.ccDrawLine(src, dst);
		}
	}
}
