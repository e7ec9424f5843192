/*
 * Loads sprite sheets into the cocos2d texture cache and sprite frame cache for the menu, the help
 * screen and gameplay, pairing each image with a .plist frame file named by swapping the suffix.
 * Each top-level loader wraps its sheet loader in a single retry: on any Throwable both caches are
 * emptied, texture settings are lowered and the same sheets are loaded again, and a second failure
 * propagates. loadMenuImages and loadGameImages clear the caches first so that only their set
 * stays resident, while loadHelpscreenImages adds to whatever is cached. The fallback changes
 * Config flags globally, so every later load keeps the reduced settings.
 */
package com.hg.viking;

import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTexture2D;
import com.hg.android.cocos2d.CCTextureCache;
import com.hg.viking.game.LevelConfiguration;
import com.hg.viking.game.viking.endless.EndlessMode;

public class ImagesLoader {
		
	public static void loadMenuImages () {
		// Frames are removed before textures because each frame refers to a texture from the
		// cache.
		CCSpriteFrameCache.sharedSpriteFrameCache().removeSpriteFrames();
		CCTextureCache.sharedTextureCache().removeAllTextures();

		try {
			loadMenuSpriteSheets();
		} catch (Throwable e) {
			CCSpriteFrameCache.sharedSpriteFrameCache().removeSpriteFrames();
			CCTextureCache.sharedTextureCache().removeAllTextures();

			// If HD was on, the fallback drops HD but keeps full RGBA8888 colour and clears
			// LOW_PERFORMANCE; only when HD was already off does it stay in RGBA4444 with
			// LOW_PERFORMANCE set.
			Config.LOW_PERFORMANCE = true;
			CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA4444);

			if (Config.HD_VERSION) {
				Config.HD_VERSION = false;

				Config.LOW_PERFORMANCE = false;
				CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888);
				// HD_VERSION was just set to false, so this conditional always yields a scale of
				// 1.0f.
				CCDirector.sharedDirector().setContentScaleFactor(Config.HD_VERSION ? 1.5f : 1.0f);
			}
			loadMenuSpriteSheets();
		}
	}

    public static void loadHelpscreenImages() {
        // Unlike the menu and game loaders, the caches are not cleared before the first attempt.
        try {
            loadHelpscreenSpriteSheets();
        } catch (Throwable e) {
            CCSpriteFrameCache.sharedSpriteFrameCache().removeSpriteFrames();
            CCTextureCache.sharedTextureCache().removeAllTextures();

            Config.LOW_PERFORMANCE = true;
            CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA4444);

            if (Config.HD_VERSION) {
                Config.HD_VERSION = false;

                Config.LOW_PERFORMANCE = false;
                CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888);
                CCDirector.sharedDirector().setContentScaleFactor(Config.HD_VERSION ? 1.5f : 1.0f);
            }
            loadHelpscreenSpriteSheets();
        }
    }

	public static void loadHelpscreenSpriteSheets() {
		// replace swaps every ".png" in the path, and each path here contains it only once, at the
		// end.
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile(Images.ui.buttons.replace(".png", ".plist"),
				CCTextureCache.sharedTextureCache().addImage(Images.ui.buttons));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile(Images.ui.menu.replace(".png", ".plist"),
				CCTextureCache.sharedTextureCache().addImage(Images.ui.menu));
    }

	/**
	 * Adds this sheet to the caches without clearing them and without the retry fallback.
	 */
	public static void loadBluestacksSpriteSheets() {
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile(Images.ui.bluestacks.replace(".png", ".plist"),
				CCTextureCache.sharedTextureCache().addImage(Images.ui.bluestacks));
	}

	/**
	 * Loads the two help-screen sheets plus both main menu sheets and the text boxes.
	 */
	public static void loadMenuSpriteSheets() {
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile(Images.ui.buttons.replace(".png", ".plist"),
				CCTextureCache.sharedTextureCache().addImage(Images.ui.buttons));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile(Images.ui.menu.replace(".png", ".plist"),
				CCTextureCache.sharedTextureCache().addImage(Images.ui.menu));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile(Images.ui.mainmenu01.replace(".png", ".plist"),
				CCTextureCache.sharedTextureCache().addImage(Images.ui.mainmenu01));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile(Images.ui.mainmenu02.replace(".png", ".plist"),
				CCTextureCache.sharedTextureCache().addImage(Images.ui.mainmenu02));

		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile(Images.ui.textboxes.replace(".png", ".plist"),
				CCTextureCache.sharedTextureCache().addImage(Images.ui.textboxes));
	}

	public static void loadGameImages(LevelConfiguration level) {
		// Once an earlier fallback has set LOW_PERFORMANCE, game textures load in RGBA4444 from
		// the first attempt.
		if (Config.LOW_PERFORMANCE) {
			CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA4444);
		}
		try {
			// Clearing sits inside the try here, so a failure while clearing also triggers the
			// fallback.
			CCSpriteFrameCache.sharedSpriteFrameCache().removeSpriteFrames();
			CCTextureCache.sharedTextureCache().removeAllTextures();
			loadIngameSpriteSheets(level);
		} catch (Throwable e) {
			CCSpriteFrameCache.sharedSpriteFrameCache().removeSpriteFrames();
			CCTextureCache.sharedTextureCache().removeAllTextures();

			Config.LOW_PERFORMANCE = true;
			CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA4444);

			if (Config.HD_VERSION) {
				Config.HD_VERSION = false;

				Config.LOW_PERFORMANCE = false;
				CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888);
				CCDirector.sharedDirector().setContentScaleFactor(Config.HD_VERSION ? 1.5f : 1.0f);
			}
			loadIngameSpriteSheets(level);
		}
	}

	/**
	 * Shared gameplay sheets load first, then the crate and background sheets for the scenario.
	 */
	public static void loadIngameSpriteSheets(LevelConfiguration level) {
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile(Images.player.replace(".png", ".plist"),
				CCTextureCache.sharedTextureCache().addImage(Images.player));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile(Images.fx.replace(".png", ".plist"),
				CCTextureCache.sharedTextureCache().addImage(Images.fx));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile(Images.runes.replace(".png", ".plist"),
				CCTextureCache.sharedTextureCache().addImage(Images.runes));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile(Images.ui.buttons.replace(".png", ".plist"),
				CCTextureCache.sharedTextureCache().addImage(Images.ui.buttons));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile(Images.bg.replace(".png", ".plist"),
				CCTextureCache.sharedTextureCache().addImage(Images.bg));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile(Images.ui.textboxes.replace(".png", ".plist"),
				CCTextureCache.sharedTextureCache().addImage(Images.ui.textboxes));

		// Endless mode is checked before level.campaign is read, so an endless level needs no
		// campaign.
		if (level instanceof EndlessMode) {
			loadHomelandTextures();
            loadValhallaBackground();
		} else {
			// Index 1 loads homelands and index 2 loads Egypt; any other index, such as 0, loads
			// no scenario sheets.
			switch (level.campaign.getCampaignIndex()) {
                case 1:
                	loadHomelandTextures();
                    loadHomelandBackground();
                    break;
                case 2:
                	loadEgyptTextures();
                    loadEgyptBackground();
                    break;
			}
		}
	}

    /**
     * Loads only the crate sheet; the backgrounds are loaded separately so endless mode can pair
     * these crates with Valhalla backgrounds.
     */
    public static void loadHomelandTextures() {
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile(
				Images.scenarios.homelands.boxes.replace(".png", ".plist"),
				CCTextureCache.sharedTextureCache().addImage(Images.scenarios.homelands.boxes));
	}

    public static void loadEgyptTextures() {
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile(
				Images.scenarios.egypt.boxes.replace(".png", ".plist"),
				CCTextureCache.sharedTextureCache().addImage(Images.scenarios.egypt.boxes));
	}

	public static void loadHomelandBackground() {
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile(
				Images.scenarios.homelands.bg01.replace(".png", ".plist"),
				CCTextureCache.sharedTextureCache().addImage(Images.scenarios.homelands.bg01));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile(
				Images.scenarios.homelands.bg02.replace(".png", ".plist"),
				CCTextureCache.sharedTextureCache().addImage(Images.scenarios.homelands.bg02));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile(
				Images.scenarios.homelands.bg03.replace(".png", ".plist"),
				CCTextureCache.sharedTextureCache().addImage(Images.scenarios.homelands.bg03));
    }

	public static void loadEgyptBackground() {
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile(
				Images.scenarios.egypt.bg01.replace(".png", ".plist"),
				CCTextureCache.sharedTextureCache().addImage(Images.scenarios.egypt.bg01));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile(
				Images.scenarios.egypt.bg02.replace(".png", ".plist"),
				CCTextureCache.sharedTextureCache().addImage(Images.scenarios.egypt.bg02));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile(
				Images.scenarios.egypt.bg03.replace(".png", ".plist"),
				CCTextureCache.sharedTextureCache().addImage(Images.scenarios.egypt.bg03));
	}

    /**
     * Three background sheets, loaded with no crate sheet of their own.
     */
    public static void loadValhallaBackground() {
        CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile(
                Images.scenarios.valhalla.bg01.replace(".png", ".plist"),
                CCTextureCache.sharedTextureCache().addImage(Images.scenarios.valhalla.bg01));
        CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile(
                Images.scenarios.valhalla.bg02.replace(".png", ".plist"),
                CCTextureCache.sharedTextureCache().addImage(Images.scenarios.valhalla.bg02));
        CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile(
                Images.scenarios.valhalla.bg03.replace(".png", ".plist"),
                CCTextureCache.sharedTextureCache().addImage(Images.scenarios.valhalla.bg03));
    }

}
