/*
 * Shows a multiplier as two atlas labels: the number (count plus one) and a leading ':' glyph.
 * Each label pops in from scale zero, holds, then grows while fading. The number's action sequence
 * ends by calling remove, which detaches both labels, so the two labels are created, animated and
 * removed together. Spawning also triggers a haptic effect when vibration is enabled.
 */
package com.hg.viking.sprites;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCActionEase.CCEaseSineIn;
import com.hg.android.cocos2d.CCActionEase.CCEaseSineInOut;
import com.hg.android.cocos2d.CCActionInstant.CCCallFunc;
import com.hg.android.cocos2d.CCActionInterval.CCDelayTime;
import com.hg.android.cocos2d.CCActionInterval.CCFadeOut;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCActionInterval.CCSpawn;
import com.hg.android.cocos2d.CCLabelAtlas;
import com.hg.android.cocos2d.CCNode;
import com.hg.viking.Globals;
import com.hg.viking.hapticlayer.HapticLayerPlayer;

/**
 * <p>Shows a multiplier label (a cross followed by the number) that pops in,
 * then scales up, fades out and removes itself.</p>
 */
public class MultiEffect {
	CCLabelAtlas cross;
	CCLabelAtlas multi;

	public void spawnAt(CCNode parent, CGPoint pos, int time) {
		// The label shows time + 1, so time 2 displays "3"; the atlas cells are 80 by 92 and start
		// at '0'.
		multi = CCLabelAtlas.labelWithString(CCLabelAtlas.class, Integer.toString(time+1), "fonts/scorefont.png", 80, 92, '0');
		// ':' is the ASCII character right after '9', so it selects the atlas cell that follows
		// the digits.
		cross = CCLabelAtlas.labelWithString(CCLabelAtlas.class, ":", "fonts/scorefont.png", 80, 92, '0');
		multi.setAnchorPoint(0.5f, 0.5f);
		// The number is centred a quarter of a cross width to the right of pos and three quarters
		// of its own height above it.
		multi.setPosition(pos.x + cross.contentSize().width * 1/4.0f,
						  pos.y + multi.contentSize().height * 1 * 0.75f);
		multi.setScale(0);
		parent.addChild(multi,1000);
		// Timeline: wait 0.2 s, grow for 0.3 s, hold 1.8 s, then grow to 3x while fading for 0.5
		// s, then call remove at about 2.8 s.
		multi.runAction(CCSequence.actions(
				CCDelayTime.actionWithDuration(CCDelayTime.class, 0.2f),
				CCEaseSineInOut.actionWithAction(CCEaseSineInOut.class, CCScaleTo.actionWithDuration(CCScaleTo.class, 0.3f, 1)),
				CCDelayTime.actionWithDuration(CCDelayTime.class, 1.8f),
				CCSpawn.actions(
						CCEaseSineInOut.actionWithAction(CCEaseSineInOut.class, CCScaleTo.actionWithDuration(CCScaleTo.class, 0.5f, 3)),
						CCFadeOut.actionWithDuration(CCFadeOut.class, 0.5f)),
				CCCallFunc.actionWithTarget(CCCallFunc.class, this, "remove")
			));
		
		cross.setAnchorPoint(0.5f, 0.5f);
		// This reads multi.position, so it must stay after the number is placed; it centres the
		// cross on the number's left edge.
		cross.setPosition(multi.position.x - multi.contentSize().width * 1 * 0.5f,
						  pos.y + multi.contentSize().height * 1 * 0.75f);
		cross.setScale(0);
		parent.addChild(cross,1001);
		// The cross has no start delay, so it appears 0.2 s before the number and finishes at
		// about 2.6 s. It has no remove call of its own, because the number's remove at 2.8 s
		// detaches it.
		cross.runAction(CCSequence.actions(
				CCEaseSineInOut.actionWithAction(CCEaseSineInOut.class, CCScaleTo.actionWithDuration(CCScaleTo.class, 0.3f, 1)),
				CCDelayTime.actionWithDuration(CCDelayTime.class, 2.0f),
				CCSpawn.actions(
						CCEaseSineIn.actionWithAction(CCEaseSineIn.class, CCScaleTo.actionWithDuration(CCScaleTo.class, 0.3f, 3.5f)),
						CCFadeOut.actionWithDuration(CCFadeOut.class, 0.3f))
			));
		vibrate();
	}

	public void vibrate() {
		if (Globals.vibrate){
			HapticLayerPlayer.createWithEffectId(37, 0, 0).play();
		}
	}

	/**
	 * CCCallFunc finds this method by the name "remove", so renaming it breaks the cleanup.
	 */
	public void remove() {
		multi.parent().removeChild(multi, true);
		cross.parent().removeChild(cross, true);
	}
}
