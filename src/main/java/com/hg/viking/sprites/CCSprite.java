/*
 * Draws a sprite only when its scaled box overlaps the window, and adds static factories that
 * build and initialise instances of this subclass, so sprites made through them get the same
 * check.
 */
package com.hg.viking.sprites;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCSpriteFrame;

public class CCSprite extends com.hg.android.cocos2d.CCSprite {
	public void visit() {
		// The world position of the local origin is the corner tested below; the box extent is
		// content size times scale, with no term for rotation.
		CGGeometry.CGPoint relPos = convertToWorldSpace( CGGeometry.CGPointZero );
		float rx = relPos.x;
		float ry = relPos.y;
		
		// Skips the whole subtree, children included, when the box lies fully left of, right of,
		// below or above the window; e.g. x = -120 with width 100 at scale 1 gives -20 < 0, so
		// nothing is drawn.
		if ( rx + contentSize().width * scaleX() < 0 || rx > CCDirector.sharedDirector().winSize().width
				|| ry + contentSize().height * scaleY() < 0 || ry > CCDirector.sharedDirector().winSize().height )
		{
			return; // not visible
		}

		super.visit();
	}
	
	public static CCSprite spriteWithSpriteFrameName( String frameName ) {
		CCSprite sprite = new CCSprite();
	
		sprite.initWithSpriteFrameName( frameName );
		
		return sprite;
	}
	
	public static CCSprite spriteWithSpriteFrame( CCSpriteFrame spriteFrame ) {
		CCSprite sprite = new CCSprite();
		
		sprite.initWithSpriteFrame( spriteFrame );
		
		return sprite;
	}
	
	public static CCSprite spriteWithFile( String filename ) {
		CCSprite sprite = new CCSprite();
		
		sprite.initWithFile( filename );
		
		return sprite;
	}
}
