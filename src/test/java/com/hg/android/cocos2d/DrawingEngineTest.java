/*
 * Checks sprites, frame animation, label atlases and menus against the real sheet and font images
 * in the assets, using Robolectric's native graphics. setUp points ResHandler at the app package,
 * resets the shared director's scale and the texture and frame caches, and loads the buttons
 * sheet, so every test starts from the same frames. tearDown restores scale 1 because the director
 * outlives each test. Geometry is checked through texture coordinates and vertices, worked out
 * from frame rectangles given in pixels.
 */
package com.hg.android.cocos2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.viking.extra.CCMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/** Sprites, animations, label atlases and menus, on the sheets and fonts in the assets. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingEngineTest {

	private static final float EPS = 1e-4f;

	@Before
	public void setUp() {
		ResHandler.setup(RuntimeEnvironment.getApplication(), "com.hg.viking");
		CCDirector.sharedDirector().setContentScaleFactor(1);
		CCTextureCache.sharedTextureCache().removeAllTextures();
		// Frames are cleared before the sheet is added, so each frame name resolves only to this
		// sheet's texture.
		CCSpriteFrameCache.sharedSpriteFrameCache().removeSpriteFrames();
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/ui/buttons.plist",
				CCTextureCache.sharedTextureCache().addImage("images/ui/buttons.png"));
	}

	@After
	public void tearDown() {
		CCDirector.sharedDirector().setContentScaleFactor(1);
	}

	@Test
	public void spriteFromASheetFrameHasTheFrameSizeAndTextureRect() {
		CCSprite sprite = CCSprite.spriteWithSpriteFrameName("but_play.png"); // {{0,198},{110,48}} of 256x256

		assertEquals(110, sprite.contentSize().width, EPS);
		assertEquals(48, sprite.contentSize().height, EPS);
		CGGeometry.CGRect r = sprite.textureRect();
		assertEquals(0, r.origin.x, EPS);
		assertEquals(198, r.origin.y, EPS);
		assertEquals(110, r.size.width, EPS);
		assertEquals(48, r.size.height, EPS);
		// bottom-left and top-right corners of the quad sample the frame's corners of the texture
		assertEquals(0, sprite.texCoords_[0], EPS);
		// Texture v runs down from the top. The frame's bottom edge at 198 + 48 = 246 gives v =
		// 246/256 at the quad's bottom-left, and its top edge at 198 gives 198/256 at the
		// top-right.
		assertEquals(246 / 256f, sprite.texCoords_[1], EPS);
		assertEquals(110 / 256f, sprite.texCoords_[6], EPS);
		assertEquals(198 / 256f, sprite.texCoords_[7], EPS);

		// Flipping swaps u between the left and right corners: bottom-left now samples 110/256 and
		// top-right samples 0.
		sprite.setFlipX(true);
		assertEquals(110 / 256f, sprite.texCoords_[0], EPS);
		assertEquals(0, sprite.texCoords_[6], EPS);

		// An unknown frame name gives null rather than throwing.
		assertNull(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("no_such_frame.png"));
	}

	@Test
	public void contentScaleTurnsFramePixelsIntoPoints() {
		CCDirector.sharedDirector().setContentScaleFactor(1.5f);
		// The cache is emptied so the sheet is loaded again, and its size in points is worked out
		// with the new factor 1.5.
		CCTextureCache.sharedTextureCache().removeAllTextures();
		CCTexture2D tex = CCTextureCache.sharedTextureCache().addImage("images/ui/buttons.png");
		CCSprite sprite = CCSprite.spriteWithSpriteFrameName("but_play.png");

		// Points are pixels divided by the factor, so 256 / 1.5 ≈ 170.67 wide, while pixelsWide
		// stays 256. The sprite's quad keeps pixel units, with its top-right at (110, 48).
		assertEquals(256 / 1.5f, tex.contentSize().width, EPS);
		assertEquals(256, tex.pixelsWide());
		assertEquals(110 / 1.5f, sprite.contentSize().width, EPS);
		assertEquals(48 / 1.5f, sprite.contentSize().height, EPS);
		assertEquals(110, sprite.quad()[6], EPS);
		assertEquals(48, sprite.quad()[7], EPS);
	}

	@Test
	public void animateSwitchesFramesOverTime() {
		CCSpriteFrameCache cache = CCSpriteFrameCache.sharedSpriteFrameCache();
		// Each frame lasts 0.1 s, so the three frames span 0.3 s.
		CCAnimation anim = CCAnimation.animationWithName(CCAnimation.class, "pad", 0.1f);
		for (String name : new String[] { "pad_lft.png", "pad_rt.png", "pad_jump.png" })
			anim.addFrame(cache.spriteFrameByName(name));
		// A copy, compared at the end to show that running the animation leaves its frame list
		// unchanged.
		ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>(anim.frames());
		CCSprite sprite = CCSprite.spriteWithSpriteFrameName("but_play.png");
		sprite.onEnter();
		sprite.runAction(CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, anim, false));

		CCScheduler s = CCScheduler.sharedScheduler();
		s.tick(0.05f); // the first step starts the clock
		assertTrue(sprite.isFrameDisplayed(frames.get(0)));
		// t = 0.15 s falls in the second frame's slot of 0.1 to 0.2 s. The sprite takes that
		// frame's size, 72 wide.
		s.tick(0.15f);
		assertTrue(sprite.isFrameDisplayed(frames.get(1)));
		assertEquals(72, sprite.contentSize().width, EPS);
		// t = 0.25 s is in the third frame's slot.
		s.tick(0.1f);
		assertTrue(sprite.isFrameDisplayed(frames.get(2)));
		assertEquals(frames, anim.frames());
		sprite.onExit();
	}

	@Test
	public void labelAtlasLaysOutItsString() {
		// 960x92 char map of 80x92 cells "0123456789:;", in a 1024x128 texture
		CCLabelAtlas label = CCLabelAtlas.labelWithString(CCLabelAtlas.class, "3:0", "fonts/scorefont.png", 80, 92, '0');

		// Width is the glyph count times the cell width, 3 × 80 = 240; height is one cell.
		assertEquals(240, label.contentSize().width, EPS);
		assertEquals(92, label.contentSize().height, EPS);
		assertEquals(3, label.quadsToDraw_);
		// second glyph: ':' is cell 10, drawn at x 80..160
		assertEquals(80, label.vertices_[12], EPS);
		assertEquals(160, label.vertices_[14], EPS);
		// Cells count from the map start '0'. Cell 10 spans u from 10 × 80 = 800 to 880 of the
		// 1024-wide texture, and v from 92/128 at the bottom to 0 at the top.
		assertEquals(800 / 1024f, label.texCoords_[12], EPS);
		assertEquals(880 / 1024f, label.texCoords_[14], EPS);
		assertEquals(92 / 128f, label.texCoords_[13], EPS);
		assertEquals(0, label.texCoords_[17], EPS);

		// setString lays the label out again with one quad. '7' is cell 7, so its left u is 7 × 80
		// = 560 of 1024.
		label.setString("7");
		assertEquals(80, label.contentSize().width, EPS);
		assertEquals(1, label.quadsToDraw_);
		assertEquals(560 / 1024f, label.texCoords_[0], EPS);
	}

	public static class Target {
		final ArrayList<Object> calls = new ArrayList<Object>();

		public void tapped(Object item) {
			calls.add(item);
		}

		public void plain() {
			calls.add("plain");
		}
	}

	private static void tap(float x, float y) {
		// view space has its origin at the top left
		UITouch t = new UITouch(0, x, CCDirector.sharedDirector().winSize().height - y, x, 0);
		CCTouchDispatcher.sharedDispatcher().touchesBegan(t);
		CCTouchDispatcher.sharedDispatcher().touchesEnded(t);
	}

	@Test
	public void gameItemPutBackBeforeItsStartDelayZoomsOnAPressAfterIt() {
		CCSprite image = CCSprite.spriteWithSpriteFrameName("but_play.png"); // 110x48
		com.hg.viking.extra.CCMenuItemImage item = com.hg.viking.extra.CCMenuItemImage.itemFromNormalSprite(image, image);
		CCMenu menu = new CCMenu();
		menu.initWithItems(item);
		menu.setPosition(0, 0);
		item.setPosition(100, 100);
		menu.onEnter();
		try {
			// The menu is taken off and put back 0.2 s in, which is still within the item's start
			// delay.
			CCScheduler.sharedScheduler().tick(0.2f);
			menu.onExit(); // a popup closed and opened again within the item's start delay
			menu.onEnter();
			CCScheduler.sharedScheduler().tick(0.4f);
			// After 0.4 s more, a press at the item's centre makes it zoom, and three 0.05 s ticks
			// bring its scale to 1.2.
			CCTouchDispatcher.sharedDispatcher().touchesBegan(
					new UITouch(0, 100, CCDirector.sharedDirector().winSize().height - 100, 100, 0));
			for (int i = 0; i < 3; i++)
				CCScheduler.sharedScheduler().tick(0.05f);
			assertEquals(1.2f, item.scale(), EPS);
		} finally {
			menu.onExit();
		}
	}

	@Test
	public void menuItemSelectorRunsOnATouchInsideOnlyWhileEnabled() {
		Target target = new Target();
		CCSprite image = CCSprite.spriteWithSpriteFrameName("but_play.png"); // 110x48
		CCMenuItem.CCMenuItemImage item = new CCMenuItem.CCMenuItemImage();
		// The target method is found by name. tapped receives the item and plain takes nothing,
		// yet both are called.
		item.initFromNormalSprite(image, image, null, target, "tapped");
		CCMenuItem.CCMenuItemImage plain = new CCMenuItem.CCMenuItemImage();
		plain.initFromNormalSprite(CCSprite.spriteWithSpriteFrameName("cursor.png"), null, null, target, "plain");
		CCMenu menu = new CCMenu();
		menu.initWithItems(item, plain);
		menu.setPosition(0, 0);
		item.setPosition(100, 100); // covers 45..155 x 76..124
		plain.setPosition(300, 100);
		menu.onEnter();
		try {
			tap(150, 120);
			assertEquals(1, target.calls.size());
			assertSame(item, target.calls.get(0));
			// The normal image is visible again after the tap completes.
			assertTrue(image.visible());

			// Both miss: x 160 is past the right edge at 155, and y 70 is below the bottom at 76.
			tap(160, 120);
			tap(100, 70);
			assertEquals(1, target.calls.size());

			tap(300, 100);
			assertEquals("plain", target.calls.get(1));

			// A disabled item ignores taps, even at its centre.
			item.setIsEnabled(false);
			tap(100, 100);
			assertEquals(2, target.calls.size());
			assertFalse(item.isEnabled());
		} finally {
			menu.onExit();
		}
	}
}
