/*
 * Holds the game's shared static state (the current level configuration, option flags, the audio
 * bundle and a random source) and moves the player between scenes. sharedInstance() creates the
 * single instance on first use and runs init(), which reads the "options" preferences into a new
 * LevelConfiguration, settles vibration, loads the menu sprite sheets and sets up audio.
 * startLevel chooses an intro scene, a hint scene or a direct load from the configuration, while
 * startLevelDirectly always loads directly. fadeMusicOut dereferences audiobundle, so it must be
 * set before any call that changes scene.
 */
package com.hg.viking;

import android.content.Context;
import android.content.SharedPreferences;

import com.hg.android.Configuration;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.UI.UIAccelerometer;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTextureCache;
import com.hg.viking.game.Campaign;
import com.hg.viking.game.Campaigns;
import com.hg.viking.game.LevelConfiguration;
import com.hg.viking.scenes.GameScene;
import com.hg.viking.scenes.HintScene;
import com.hg.viking.scenes.IntroScene;
import com.hg.viking.scenes.LevelScene;
import com.hg.viking.scenes.MenuTransition;
import com.hg.viking.scenes.VallhallaScene;

import java.util.Random;

public class Globals {

	public static LevelConfiguration levelConfig;
	public static float MAST_POS_X = 0.0000f;
	public static float MAST_POS_Y = 0.0000f;
	public static Random rand = new Random();

	/**
	 * Set from the device when the class loads, then overwritten in init by the stored "accel"
	 * preference, which defaults to the device capability.
	 */
	public static boolean hasAccelerometer = UIAccelerometer.sharedAccelerometer().hasAccelerometer();
	public static boolean soundTurned;
	public static boolean vibrate = false;
	public static boolean showTouchPad = false;

	public static boolean isIngamePause = false;
	public static boolean isAdScene = false;
	public static boolean hasGameStarted = false;

	public static AudioBundle audiobundle;
	public static int rateMeLevel5Counter = 0;

	public static final String FONT_SLACKEY = "Slackey";

	public static Globals sharedInstance;

	/**
	 * Synchronized so that two first callers cannot both create and initialise an instance; init
	 * runs while the lock is held.
	 */
	public static synchronized Globals sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new Globals();
			sharedInstance.init();
		}
		return sharedInstance;
	}

	public static float getScreenW() {
		return CCDirector.sharedDirector().winSize().width;
	}

	public static float getScreenW2() {
		// Half the window width, for example 480 becomes 240; getScreenH2 does the same for
		// height.
		return getScreenW() * .5f;
	}

	public static float getScreenH() {
		return CCDirector.sharedDirector().winSize().height;
	}

	public static float getScreenH2() {
		return getScreenH() * .5f;
	}

	public void init() {
		SharedPreferences mPrefs = Main.instance.getSharedPreferences("options", Context.MODE_PRIVATE);
		levelConfig = new LevelConfiguration();
		levelConfig.difficulty = mPrefs.getFloat("difficulty", levelConfig.difficulty);
		levelConfig.spawnRate = mPrefs.getFloat("spawnRate", levelConfig.spawnRate);
		levelConfig.fallingSpeed = mPrefs.getFloat("fallingSpeed", levelConfig.fallingSpeed);
		// Stored as floats and truncated toward zero, so a stored 3.9 gives 3; the int default
		// widens to float for the lookup.
		levelConfig.numberOfCrates = (int) mPrefs.getFloat("numberOfCrates", levelConfig.numberOfCrates);
		levelConfig.variety = (int) mPrefs.getFloat("variety", levelConfig.variety);

		hasAccelerometer = mPrefs.getBoolean("accel", UIAccelerometer.sharedAccelerometer().hasAccelerometer());

		SharedPreferences settings = ResHandler.getContext().getSharedPreferences("options", Context.MODE_PRIVATE);
		// When the haptics feature exists the preference decides, defaulting to on; otherwise a
		// stored true is rewritten to false and vibration stays off.
		if (Configuration.getFeature("immersion.haptics") != null) {
			vibrate = settings.getBoolean("vibrate", true);
		} else {
			if (settings.getBoolean("vibrate", false)) {
				// no haptics feature available: clear a stored vibration setting
				SharedPreferences.Editor ed = mPrefs.edit();
				ed.putBoolean("vibrate", false);
				ed.commit();
			}

			vibrate = false;
		}

		// Sound is switched on at every init, whatever was stored.
		soundTurned = true;

		rateMeLevel5Counter = 0;

		// If loading the menu sheets throws, even an Error, both caches are emptied, collection is
		// forced, low-performance mode is set and one retry follows; a second failure propagates
		// out of init.
		try {
			ImagesLoader.loadMenuImages();
		} catch (Throwable e) {
			CCTextureCache.sharedTextureCache().removeAllTextures();
			CCSpriteFrameCache.sharedSpriteFrameCache().removeSpriteFrames();
			System.gc();
			System.runFinalization();
			System.gc();
			Config.LOW_PERFORMANCE = true;
			ImagesLoader.loadMenuImages();
		}

		AudioBundle.setup();

		isIngamePause = false;

		CCDirector.sharedDirector().openGLView().app.setLoaderVisibility(false);
	}

	public static boolean hasAdBanner() {
		// Ads show unless billing is supported and "remove_ads" has been bought.
		return !InAppBilling.isBillingSupported() || !InAppBilling.isItemPurchased("remove_ads");
	}

	public static void openCampaign(Campaign campaign) {
		fadeMusicOut();
		Main.instance.setIngameLoaderVisibility(true);
		ImagesLoader.loadMenuImages();
		CCDirector.sharedDirector().replaceScene(new LevelScene(campaign));
		Main.instance.setIngameLoaderVisibility(false);
	}

	public static void openCampaign(Campaign campaign, int levelIndex) {
		fadeMusicOut();
		Main.instance.setIngameLoaderVisibility(true);
		ImagesLoader.loadMenuImages();
        // Campaign 0 is matched by reference and always opens the Valhalla scene, ignoring
        // levelIndex.
        if (Campaigns.getCampaign(0) == campaign)
            CCDirector.sharedDirector().replaceScene(VallhallaScene.scene());
        else
            CCDirector.sharedDirector().replaceScene(new LevelScene(campaign, levelIndex));
		Main.instance.setIngameLoaderVisibility(false);
	}

	/**
	 * levelConfig is assigned even when null, in which case nothing else happens; an intro takes
	 * precedence over a hint file.
	 */
	public static void startLevel(LevelConfiguration level) {
		levelConfig = level;

		if (levelConfig != null) {
			if (levelConfig.intro) {
				loadLevelWithIntro(level.campaign);
			} else if (levelConfig.hintFile != null) {
				loadLevelWithHint();
			} else {
				loadLevelDefault(levelConfig);
			}
		}
	}

	public static void startLevelDirectly(LevelConfiguration level) {
		levelConfig = level;

		if (levelConfig != null) {
			loadLevelDefault(levelConfig);
		}
	}

	private static void loadLevelWithIntro(Campaign campaign) {
		fadeMusicOut();
		CCDirector.sharedDirector().replaceScene(new IntroScene(campaign));
	}

	private static void loadLevelWithHint() {
		fadeMusicOut();
		CCDirector.sharedDirector().replaceScene(MenuTransition.transition(HintScene.scene()));
	}

	/**
	 * Unlike the intro and hint paths, this one does not fade the music.
	 */
	private static void loadLevelDefault(LevelConfiguration level) {
		Main.instance.setIngameLoaderVisibility(true);
		ImagesLoader.loadGameImages(level);
		CCDirector.sharedDirector().replaceScene(GameScene.scene(level));
		Main.instance.setIngameLoaderVisibility(false);
	}

	public static void fadeMusicOut() {
		// Fades only the loop that is playing; if there is none, nothing happens.
		AudioBundle.Sound bgm = audiobundle.getCurrentLoop();
		if (bgm != null)
			bgm.fadeVolume(0.0f, 2.0f);
	}

}
