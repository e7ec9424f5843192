/*
 * Shows a score as a row of separately animated glyphs that pop in one after another, hold, rise
 * while fading out and then all detach together. One CCLabelAtlas is made per character and added
 * straight to the caller's parent node. The instance keeps the labels so that remove can detach
 * every one of them.
 */
package com.hg.viking.sprites;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCLabelAtlas;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.support.CGPointExtension;

public class ScoreValueEffect {

	/**
	 * Holds one label per character of the text built in spawnAt, in display order.
	 */
	CCLabelAtlas[] labels;

	public void spawnAt(CCNode parent, CGGeometry.CGPoint pos, int score) {
		spawnAt(parent, pos, 1.0f, score);
	}	

	/**
	 * Each label's action chain calls remove, so this flag makes only the first call do the work.
	 */
	boolean destructed = false;
	public void spawnAt(CCNode parent, CGGeometry.CGPoint pos, float scale, int score) {
		// ';' is the atlas glyph that follows the digits and is shown before the value
		String text = ";" + Integer.toString(score);
		int l = text.length();
		labels = new CCLabelAtlas[l];

		// Glyphs are drawn at a quarter of the requested scale, and the pop overshoots to 1.1
		// times that.
		final float SCALE_TO = scale * 0.25f; 
		
		for(int i=0; i<l; i++){
			String currentChar = text.substring(i,i+1);
			// The atlas cells are 80 by 92 pixels and start at the character '0'.
			CCLabelAtlas label = CCLabelAtlas.labelAtlasWithString(currentChar, "fonts/scorefont.png", 80, 92, '0');
			label.setAnchorPoint(0.5f,0.5f);
			// Spreads the glyphs by their scaled width around pos.x. For score 42 the text ";42"
			// has l = 3, giving offsets of -1.5, -0.5 and 0.5 widths.
			label.setPosition(pos.x+(i-l/2.0f) * label.contentSize().width*SCALE_TO, pos.y);
			label.setScale(0);
			// Waits 0.1 s per index, pops in over 0.2 s, holds 2 s and rises over 0.3 s while
			// fading. The last delay tops each label up to the same 2.5 + 0.1·(l + 0.1) s, which
			// is 2.81 s for l = 3, so every remove call lands together.
			label.runAction(CCActionInterval.CCSequence.actions(
					CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, i*0.1f),
					CCActionEase.CCEaseSineInOut.actionWithAction(CCActionEase.CCEaseSineInOut.class,
							CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.2f, 1.1f*SCALE_TO)),
					CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 2.0f),
					CCActionEase.CCEaseSineIn.actionWithAction(CCActionEase.CCEaseSineIn.class, CCActionInterval.CCSpawn.actions(
							CCActionInterval.CCMoveBy.actionWithDuration(CCActionInterval.CCMoveBy.class, 0.3f, CGPointExtension.ccp(0, label.contentSize().height*SCALE_TO * ((i==0)?1.25f:1f))),
							CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.3f))
					),
					CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class,0.1f*(l+0.1f-i)),
					CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "remove")
			));
			labels[i] = label;
			parent.addChild(label, 1000);
		}
	}
	
	/**
	 * Detaches every label from its parent on the first call. The later calls from the other
	 * labels change nothing.
	 */
	public void remove(){
		if(!destructed){
			for(CCLabelAtlas label : labels){
				label.parent().removeChild(label, true);
			}
			destructed = true;
		}
	}
	
}
