/*
 * Runs one level of the game as a scene. It builds the playfield, gold and HUD layers, hooks the
 * level's rules and playfield listeners up to effects, sounds and HUD updates, and drives play
 * from update(). Each frame update() advances the simulation in fixed 1/60 s steps, eases the gold
 * and playfield layers, and moves the scene after the camera while shifting the HUD back so it
 * stays put on screen. Keys, touches and the accelerometer all feed shared fields: touchX for
 * movement, the global pause flag, and the accel goal values that the camera reads. Build it
 * through scene(level) so that level is set before init() runs; leaving the level is requested
 * through a flag that the next update() acts on.
 */
package com.hg.viking.scenes;

import android.content.res.Configuration;
import android.hardware.Sensor;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.UI.UIAcceleration;
import com.hg.android.UI.UIAccelerometer;
import com.hg.android.UI.UIAccelerometerDelegate;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTexture2D;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.viking.AudioBundle;
import com.hg.viking.Config;
import com.hg.viking.Globals;
import com.hg.viking.Main;
import com.hg.viking.R;
import com.hg.viking.extra.CCLabel;
import com.hg.viking.extra.CCMenu;
import com.hg.viking.extra.CCMenuItemImage;
import com.hg.viking.extra.Cursor;
import com.hg.viking.game.Buff;
import com.hg.viking.game.Camera;
import com.hg.viking.game.Combo;
import com.hg.viking.game.Direction;
import com.hg.viking.game.GameObject;
import com.hg.viking.game.LevelConfiguration;
import com.hg.viking.game.Player;
import com.hg.viking.game.Playfield;
import com.hg.viking.game.Rules;
import com.hg.viking.game.Statistics;
import com.hg.viking.game.cubes.Runewords;
import com.hg.viking.game.viking.endless.EndlessMode;
import com.hg.viking.hapticlayer.HapticLayerPlayer;
import com.hg.viking.input.Controls;
import com.hg.viking.sprites.Chain;
import com.hg.viking.sprites.ComboEffect;
import com.hg.viking.sprites.Countdown;
import com.hg.viking.sprites.GodLike;
import com.hg.viking.sprites.MultiEffect;
import com.hg.viking.sprites.RuneEffect;
import com.hg.viking.sprites.ScoreBeatenEffect;
import com.hg.viking.sprites.ScoreValueEffect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Implements both the accelerometer and the targeted-touch delegate; onEnter registers it with the
 * touch dispatcher and the accelerometer, and onExit removes it again.
 */
public class GameScene
	extends CCScene
	implements UIAccelerometerDelegate,
	           CCTouchDelegateProtocol.CCTargetedTouchDelegate {
	/**
	 * Horizontal movement input: -1, 0 or 1 from the key handlers. update() copies it into the
	 * player's movement each frame, and key-up, touch end or cancel, and the pause and finished
	 * screens reset it to 0.
	 */
	public float touchX;

	/**
	 * Taken from the level in initGameStuff, together with player.
	 */
	public Playfield playfield;
	public Player player;

	/**
	 * Holds every game object's sprite; the playfield's object listener adds, removes and reorders
	 * children here.
	 */
	public PlayfieldLayer playfieldLayer;

	public GoldLayer goldLayer;
	public HudLayer  hudLayer;

	/**
	 * Set up from the level and playfield at the end of initGameStuff.
	 */
	public ParallaxHandler parallaxHandler;

	public LevelConfiguration level;
	public Camera             camera;
	/**
	 * Scene position from the last fixed step of update(), after camera bounding and the gold
	 * offset.
	 */
	public CGGeometry.CGPoint currentPos;

	/**
	 * Tracks whether this scene is the accelerometer delegate; setIsAccelerometerEnabled acts only
	 * when the value changes.
	 */
	boolean isAccelerometerEnabled;
	boolean isTouchEnabled;

	private ImageView        adBanner;
	private AdRequest        adRequest    = new AdRequest();
	/**
	 * Static, so it outlives a single scene. It holds the resource id of the last announcer clip
	 * so the next combo can skip it.
	 */
	private static Integer   lastComboSound;
	private AdView           admobRef;
	/**
	 * Last seen hardKeyboardHidden and navigationHidden values, -1 until first read. update()
	 * compares them with the live configuration to detect a keyboard or navigation pad sliding
	 * open or closed.
	 */
	int                      lastKeyBoardFlag    = -1;
	int                      lastNavigationFlag  = -1;

	/**
	 * Gold height the rules are moving toward; update() only checks it to decide whether the gold
	 * block must run.
	 */
	private float            toGoldLevel         = 0;
	/**
	 * Gold height as last reported by the rules, in map units; the gold and playfield layers are
	 * placed from it.
	 */
	private float            currentGoldLevel    = 0;
	/**
	 * Lagging copy of currentGoldLevel that update() eases toward it; it sets how far the scene is
	 * shifted vertically.
	 */
	private float            cameraGoldLevel     = 0;
	/**
	 * Deferred request to leave to the level selection; the start of the next update() acts on it
	 * and clears it.
	 */
	private boolean          openLevelSelection  = false;

	/**
	 * Factory method.
	 * 
	 * @param level
	 *            the level, the scene is loaded with.
	 * @return scene, that holds the game
	 */
	public static CCScene scene(LevelConfiguration level) {
		// level must be assigned before init(), because initGameStuff reads level.playfield,
		// level.player and level.rules.
		GameScene scene = new GameScene();
		scene.level = level;
		scene.init();

		return scene;
	}

	/**
	 * Marks the game as started and not paused in the globals, clears any pending level-selection
	 * request, then builds the scene.
	 */
	@Override
	public void init() {
		super.init();
		Globals.isAdScene = true;
		Globals.hasGameStarted = true;
		Globals.isIngamePause = false;
		openLevelSelection = false;
		initGameStuff();
	}

	/**
	 * The listener bodies below read hudLayer and goldLayer, which are only assigned further down
	 * in this method, so they work once those fields are set.
	 */
	private void initGameStuff() {
		touchX = 0.0f;

		// Sets the default pixel format for textures created after this point: 16-bit RGBA4444 in
		// the low-performance configuration, 32-bit RGBA8888 otherwise.
		if (Config.LOW_PERFORMANCE) {
			CCTexture2D
					.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA4444);
		} else {
			CCTexture2D
					.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888);
		}

		// Initialize the playfield layer. This layer is focused by the camera
		// and is hosting the sprites
		playfieldLayer = new PlayfieldLayer();
		playfieldLayer.init();
		playfieldLayer.setPosition(0, 0);
		playfieldLayer.setAnchorPoint(0, 0);
		// z 5 puts the sprites above the gold layer (z 2) and below the HUD (z 3000).
		addChild(playfieldLayer, 5);

		// Get the root stuff
		playfield = level.playfield;
		player = level.player;

		// Listen to rule changes
		level.rules.addListener(new Rules.Listener() {
			// Every special reported by the rules is passed to playSpecialEffect, together with
			// its combo and parameter.
			@Override
			public void onSpecialEffect(Combo combo, Object special, Object param) {
				playSpecialEffect(combo, special, param);
			}

			@Override
			public void onScoreChanged(int newScore) {
				// Pushes each new total straight to the HUD.
				hudLayer.setScore(newScore);
			}

			@Override
			public void onScoreAdded(int amount) {
			}

			@Override
			public void onProgressUpdate(int progress) {
				// The true argument animates the change; initGameStuff sets the first value with
				// false.
				hudLayer.setProgress(progress, true);
			}

			@Override
			public void onGroundHeightChanged(float current, float target) {
				// Only records the values; update() does the easing of the camera gold level and
				// the moving of the layers.
				currentGoldLevel = current;
				toGoldLevel = target;
			}

			@Override
			public void onCubeSpawned(GameObject cube) {
				// Each spawned cube plays the catapult sound once.
				Globals.audiobundle.playSound(R.raw.catapult);
			}

			@Override
			public void onCombo(Combo combo) {
				// The gold layer reacts first. In endless mode the combo's cube count is then
				// added to the HUD progress, unless the playfield is already ending, and after
				// that the effect and sound are chosen.
				goldLayer.onCombo(combo, playfield);
				if (playfield.getRules().getConfig() instanceof EndlessMode) {
					if (playfield.getState() != Playfield.State.Ending)
						hudLayer.addProgress(combo.count);
				}

				playComboFX(combo);
				playComboSound(combo);
			}

			@Override
			public void onBuffsChanged(Iterable<Buff> buffs) {
				// Scans every active buff; the Odin score display is on only if some buff's key is
				// ODIN, so an empty set turns it off.
				boolean odin = false;
				for (Buff buff : buffs) {
					if (Runewords.RuneWord.ODIN.equals(buff.getKey())) {
						odin = true;
					}
				}

				hudLayer.enableOdinScore(odin);
			}

			@Override
			public void onGameFinished(Playfield.State state, Statistics statistics) {
			}
		});

		// Access the object spawning functionality of the
		// playfield
		playfield.addObjectListener(new Playfield.ObjectListener() {
			// The sprite goes into the playfield layer at the object's own z-index.
			@Override
			public void onObjectAdded(GameObject object) {
				playfieldLayer.addChild(object.getSprite(), object.getZIndex());
			}

			@Override
			public void onObjectRemoved(GameObject object) {
				// Passing true cleans the sprite up, which stops its running actions as it leaves.
				playfieldLayer.removeChild(object.getSprite(), true);
			}

			@Override
			public void reorderObject(GameObject object) {
				// Reorders only when the sprite exists and its z-index really changed, so
				// unchanged objects cost nothing.
				CCNode sprite = object.getSprite();
				int z = object.getZIndex();
				if (sprite != null && z != sprite.zOrder()) {
					playfieldLayer.reorderChild(sprite, z);
				}
			}
		});

		// Listen to the important endgame events
		playfield.addPlayfieldListener(new Playfield.Listener() {

			@Override
			public void onStateChanged(Playfield.State state) {
				// Finished, Won and Lost each end the HUD level with the same argument; any other
				// state is ignored here.
				switch (state) {
					case Finished : {
						hudLayer.endLevel(true);
						break;
					}
					case Won : {
						hudLayer.endLevel(true);
						break;
					}
					case Lost : {
						hudLayer.endLevel(true);
						break;
					}
				}
			}
		});

		//
		// Background layer
		//
		goldLayer = GoldLayer.create(playfield);
		// All three gold heights start at 0 for a new scene, so the first update() has nothing to
		// ease.
		toGoldLevel = 0;
		currentGoldLevel = 0;
		cameraGoldLevel = 0;

		// Since this is an inverted layer, we have
		// to adjust the position indicating the top
		// of the gold
		goldLayer.setPosition(0, playfield.map2screenY(currentGoldLevel));

		// z 2 keeps the gold behind the playfield sprites.
		addChild(goldLayer, 2);

		// Add the HUD layer above everything
		hudLayer = new HudLayer(this, playfield);
		hudLayer.init();
		hudLayer.setPosition(0, 0);
		// Starts the progress display at the number of cubes remaining, without animation.
		hudLayer.setProgress(playfield.getRules().getCubesRemaining(), false);
		addChild(hudLayer, 3000);

		// Records the keyboard and navigation flags as the baseline for update()'s change check,
		// then hides the touch pad if hardware input is already exposed.
		if (Config.KEY_CONTROL) {
			lastKeyBoardFlag = Main.instance.getResources().getConfiguration().hardKeyboardHidden;
			lastNavigationFlag = Main.instance.getResources().getConfiguration().navigationHidden;

			int keyboard = Main.instance.getResources().getConfiguration().keyboard;
			int navigation = Main.instance.getResources().getConfiguration().navigation;

			// hide the touch pad if an exposed hardware keyboard or navigation is available
			if ((((navigation != Configuration.NAVIGATION_NONAV && navigation != Configuration.NAVIGATION_UNDEFINED) && (lastNavigationFlag == Configuration.NAVIGATIONHIDDEN_NO))
			        || ((keyboard != Configuration.KEYBOARD_NOKEYS && keyboard != Configuration.KEYBOARD_UNDEFINED) && (lastKeyBoardFlag == Configuration.HARDKEYBOARDHIDDEN_NO)))) {

				// ccTouchBegan and ccKeyDown read this global flag to bring the pad back or hide
				// it later.
				Globals.showTouchPad = false;
				hudLayer.control.fadeButtons(0.2f, 0);
				hudLayer.control.setEnabled(false);
			}

		}

		parallaxHandler = new ParallaxHandler();
		parallaxHandler.setup(level, playfield, this);

		// Camera to adjust viewpoint
		camera = new Camera(playfield);
		// Called with 0 elapsed time so the camera has a position before the first frame.
		camera.update(0);

		// Countdown sits on the HUD at screen centre; endEndlessMode finds it there by type and
		// removes it.
		Countdown.spawnAt(hudLayer,
		                  CGPointExtension.ccp(Globals.getScreenW2(), Globals.getScreenH2()));

	}

	/**
	 * Play a visual effect for the given combo.
	 * 
	 * @param combo
	 */
	private void playComboFX(Combo combo) {
		// Only combos without specials get effects. At most one of chain, multi and big-combo
		// effect is shown, in that order of priority, and the score popup always follows.
		if (combo.specials == null) {
			// Example: chainLevel 0, timeBonus 0 and count 6 gives a ComboEffect plus the score
			// popup; with count 4 only the score popup appears.
			if (combo.chainLevel > 0) {
				Chain.spawnAt(playfieldLayer,
				              playfield.map2screen(combo.getInitiatorCenter()),
				              combo.count);
			} else if (combo.timeBonus >= 1) {
				MultiEffect me = new MultiEffect();
				me.spawnAt(playfieldLayer,
				           playfield.map2screen(combo.getInitiatorCenter()),
				           combo.timeBonus);
			} else if (combo.count >= 5) {
				ComboEffect.spawnAt(playfieldLayer,
				                    playfield.map2screen(combo.getInitiatorCenter()),
				                    combo.count);
			}

			ScoreValueEffect scorefx = new ScoreValueEffect();
			scorefx.spawnAt(playfieldLayer,
			                playfield.map2screen(combo.getInitiatorCenter()),
			                combo.score);
		}
	}

	/**
	 * Play sound to an occurred combo.
	 * 
	 * @param combo
	 */
	private void playComboSound(Combo combo) {
		// Candidate announcer clips for this combo's score tier; one of them is picked at random
		// below.
		List<Integer> sounds = new ArrayList<Integer>();
		int score = combo.score;

		if (combo.specials == null) {
			// Play row solve sound
			boolean comboResolvePlayed = false;
			// Asks each cube's sprite for its ComboSolving sound. If any cube returns one, the
			// generic row sound, the haptic effect and the announcer are all skipped.
			for (GameObject cube : combo.cubes) {
				com.hg.viking.AudioBundle.Sound snd =
				        cube.getSprite().playSoundForState(GameObject.State.ComboSolving);
				if (snd != null) comboResolvePlayed = true;
			}

			if (!comboResolvePlayed) {
				// Picks one of the two row-resolve sounds with equal chance.
				switch (Globals.rand.nextInt(2)) {
					case 0 :
						Globals.audiobundle.playSound(R.raw.object_row_resolve1);
						break;
					case 1 :
						Globals.audiobundle.playSound(R.raw.object_row_resolve2);
						break;
				}

				HapticLayerPlayer.createWithEffectId(38, -1, 0).play();

				// Tiers use strict greater-than, so a score of exactly 7500 falls in the over-5000
				// tier, 100 in the lowest tier, and 10001 in the top one.
				if (score > 10000) {
					Collections.addAll(
					                   sounds,
					                   R.raw.combo_awesome,
					                   R.raw.combo_unbelievable);
				} else if (score > 7500) {
					Collections.addAll(
					                   sounds,
					                   R.raw.combo_awesome,
					                   R.raw.combo_unbelievable,
					                   R.raw.combo_mindblowing,
					                   R.raw.combo_incredible,
					                   R.raw.combo_amazing);
				} else if (score > 5000) {
					Collections.addAll(
					                   sounds,
					                   R.raw.combo_majestic,
					                   R.raw.combo_magnificent,
					                   R.raw.combo_incredible,
					                   R.raw.combo_amazing);
				} else if (score > 2500) {
					Collections.addAll(
					                   sounds,
					                   R.raw.combo_amazing,
					                   R.raw.combo_impressive,
					                   R.raw.combo_freakin);
				} else if (score > 1000) {
					Collections.addAll(
					                   sounds,
					                   R.raw.combo_beautiful,
					                   R.raw.combo_fascinating,
					                   R.raw.combo_freakin,
					                   R.raw.combo_wicked);
				} else if (score > 500) {
					Collections.addAll(
					                   sounds,
					                   R.raw.combo_great,
					                   R.raw.combo_strike,
					                   R.raw.combo_yeehaa,
					                   R.raw.combo_beautiful,
					                   R.raw.combo_fascinating);
				} else if (score > 100) {
					Collections.addAll(
					                   sounds,
					                   R.raw.combo_great,
					                   R.raw.combo_jippie,
					                   R.raw.combo_man,
					                   R.raw.combo_strike,
					                   R.raw.combo_wohou,
					                   R.raw.combo_wow,
					                   R.raw.combo_yeehaa);
				} else {
					Collections.addAll(
					                   sounds,
					                   R.raw.combo_yay,
					                   R.raw.combo_yeah,
					                   R.raw.combo_skol);
				}
				if (!sounds.isEmpty() && Globals.audiobundle.sound()) {
					// Let the Vikings not repeat themselves
					if (sounds.size() > 1) {
						// lastComboSound is an Integer, so remove(Object) drops the matching
						// resource id, not an index. It is only removed when more than one
						// candidate is left, so the list never empties; a three-clip tier that
						// holds the last clip draws from the other two.
						if (lastComboSound != null) {
							sounds.remove(lastComboSound);
						}
					}

					// Stored for the next combo's repeat check.
					lastComboSound = sounds.get(Globals.rand.nextInt(sounds.size()));
					com.hg.viking.AudioBundle.Sound snd =
					        Globals.audiobundle.playSound(lastComboSound.intValue());
					com.hg.viking.AudioBundle.Sound bgm =
					        Globals.audiobundle.getCurrentLoop();
					if (bgm != null) {
						// Quiets the background loop for a span taken from the clip length, which
						// is in milliseconds: a 2000 ms clip gives 2.0 - 0.3 = 1.7 for the second
						// argument.
						bgm.setSilenceTime(0.75f,
						                   snd.getDuration() / 1000.0f - 0.30f,
						                   0.2f,
						                   0.7f);
					}
				}
			}
		}
	}

	/**
	 * Play the effect for a special.
	 */
	private void playSpecialEffect(Combo combo,
	                               Object special,
	                               Object param) {
		// Rune words spawn their effect on the scene and notify the achievement watcher, then each
		// rune picks its sound.
		if (special instanceof Runewords.RuneWord) {
			RuneEffect.spawn(this, (Runewords.RuneWord)special);

			com.hg.viking.AudioBundle.Sound snd = null;
			playfield.getRules()
			         .getAchievementWatcher()
			         .onRuneActionStarts((Runewords.RuneWord)special);

			switch ((Runewords.RuneWord)special) {
				case ODIN :
					snd = Globals.audiobundle.playSound(R.raw.runecombo_odin);
					break;
				// snd stays null for THOR, so the shared silencing after the switch does not run;
				// its own two silencing calls stand in for it.
				case THOR :
					//
					// The thunder hits a short time after the action has
					// started.
					//
					final float delay = 0.25f;
					final com.hg.viking.AudioBundle.Sound bgm =
					        Globals.audiobundle.getCurrentLoop();
					if (bgm != null) {
						// Quiets the loop right away for delay + 0.5 = 0.75 so the thunder lands
						// in the quiet part.
						bgm.setSilenceTime(0.5f, delay + 0.5f, 0.2f, 1.0f);
					}

					// Waits the delay, then an instant action plays the thunder and stretches the
					// silence to the clip length minus 0.7 s.
					this.runAction(CCActionInterval.CCSequence.actions(
					                                  CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class,
					                                                                                   delay),
					                                  new CCActionInstant() {
						                                  @Override
						                                  public void update(float dt) {
							                                  com.hg.viking.AudioBundle.Sound s =
							                                          Globals.audiobundle.playSound(R.raw.runecombo_thor);
							                                  if (bgm != null) {
								                                  bgm.setSilenceTime(0.5f,
								                                                     s.getDuration() / 1000.0f - 0.7f,
								                                                     0.2f,
								                                                     1.0f);
							                                  }
						                                  }
					                                  }));

					break;
				case LOKI :
					snd = Globals.audiobundle.playSound(R.raw.runecombo_loki);
					break;
				case FREYA :
					snd = Globals.audiobundle.playSound(R.raw.runecombo_frey);
					break;
				case DROID :
					snd = Globals.audiobundle.playSound(R.raw.runecombo_droid);
					break;
			}

			// Shared silencing for the other runes when sound is on; for example a 1500 ms clip
			// gives 1.5 - 0.7 = 0.8.
			if (snd != null && Globals.audiobundle.sound()) {
				com.hg.viking.AudioBundle.Sound bgm =
				        Globals.audiobundle.getCurrentLoop();
				if (bgm != null) {
					bgm.setSilenceTime(0.5f, snd.getDuration() / 1000.0f - 0.7f, 0.2f, 1.0f);
				}
			}
		} else if (special == "Endless.Special.Award") {
			// Show the "GodLike" award
			GodLike.display(hudLayer);
		} else if (special == "Endless.Special.Beaten") {
			// For the beaten case, param has to be a Map.Entry of String and Integer; its key and
			// value go to the effect unchanged.
			@SuppressWarnings("unchecked")
			Map.Entry<String, Integer> score =
			        (Map.Entry<String, Integer>)param;
			ScoreBeatenEffect.spawnAt(hudLayer,
			                          CGPointExtension.ccp(Globals.getScreenW2(),
			                                               Globals.getScreenH2()),
			                          score.getKey(),
			                          score.getValue());
		}
	}

	/**
	 * Simulation time not yet consumed by fixed steps; it can dip slightly below zero when a step
	 * runs ahead of real time.
	 */
	float updateTime         = 0.0f;
	/**
	 * The camera values follow the goal values through updateAccel, and
	 * camera.setAccelerometerAttributes takes them on every step. The goal values are built up in
	 * accelerometer() and decay in updateAccel.
	 */
	public double accelCameraVertical = 0.0;
	public double accelCameraHorizontal = 0.0;
	public double accelGoalVertical = 0.0;
	public double accelGoalHorizontal = 0.0;
	/**
	 * Previous accelerometer sample. It starts at zero length, so the first sample yields no
	 * rotation.
	 */
	UIAcceleration lastAccel = new UIAcceleration();

	/**
	 * Acts on a pending level-selection request first, even during pause; everything after it
	 * stops while the game is paused.
	 */
	@Override
	public void update(float dt) {

		if (openLevelSelection) {
			LevelConfiguration lvl = playfield.getRules().getConfig();
			Globals.openCampaign(lvl.campaign, lvl.index);
			openLevelSelection = false;
		}

		if (!Globals.isIngamePause) {
			updateAccel();
			// The accel easing and the HUD update run once per frame, not once per fixed step.
			hudLayer.update(dt);

			// Clamp the frame time
			if (dt > 0.1f) dt = 0.1f;

			float moveX = 0;
			if( touchX != 0 ) {
				moveX = touchX;
			}

			// Only horizontal movement comes from input; the vertical component is always 0.
			player.setMovement(moveX, 0);

			// dt was clamped to 0.1 s above, so one frame runs at most about six fixed steps. A
			// step runs while more than half a step is left, which rounds to the nearest step: two
			// frames of 0.012 s give one step, leaving about -0.0047 and then 0.0073.
			updateTime += dt;

			// Advance the game in fixed steps
			while (updateTime > 1 / 120f) {
				// Every step advances by 1/60 s, whatever the frame time was.
				dt = 1 / 60f;

				// center and bound screen

				if (toGoldLevel != currentGoldLevel ||
				    cameraGoldLevel != currentGoldLevel) {

					// The camera gold level moves only when it differs from the current one; the
					// layer positions are refreshed whenever either height differs.
					if (cameraGoldLevel != currentGoldLevel) {

						// The rate is dt times max(0.2, 1.5 - camera/current). With current 2 and
						// camera 1 the factor is 1.0, so the level rises 1/60 per step. If current
						// is 0 and camera is positive, the quotient is infinite, the factor drops
						// to the 0.2 floor, and the clamps below bring camera back to 0.
						cameraGoldLevel += dt
						                   * Math.max(0.2f,
						                              1.5f
						                                      - cameraGoldLevel
						                                      / currentGoldLevel);

						// Check for very low camera, if so, allow
						// a larger distance
						final float cameraBottom =
						        playfield.screen2mapY(Math.max(camera.y() - Globals.getScreenH2(),
						                                       0));
						// The gap allowed between the gold and the camera gold level shrinks as
						// the screen bottom (in map units) rises; a bottom at 1 allows 2, and at 3
						// or above the gap is 0.
						final float maxGoldDist =
						        Math.max(3.0f
						                         - cameraBottom,
						                 0);

						if (currentGoldLevel - cameraGoldLevel > maxGoldDist) {
							cameraGoldLevel = currentGoldLevel - maxGoldDist;
						}

						// Keeps the camera gold level in [0, currentGoldLevel], so the easing
						// never overshoots or goes negative.
						if (cameraGoldLevel > currentGoldLevel) {
							cameraGoldLevel = currentGoldLevel;
						}
						if (cameraGoldLevel < 0) {
							cameraGoldLevel = 0;
						}

					}

					// Scroll the playfield layer
					playfieldLayer.setPosition(0,
					                           playfield.map2screenY(Math.max(0,
					                                                          currentGoldLevel)));

					// Translate the gold layer
					goldLayer.setPosition(0,
					                      playfield.map2screenY(currentGoldLevel));

				}

				// On average one step in 15 tries a glitter at a random x across the playfield and
				// a y in [0, 4). It spawns only if y is below the visible gold gap plus 1, and the
				// y is flipped against the layer height because the gold layer is inverted.
				if (Globals.rand.nextInt(15) == 0) {
					float x = Globals.rand.nextFloat()
					          * playfield.getWidth();
					float y = Globals.rand.nextFloat() * 4;
					if (y < (currentGoldLevel - cameraGoldLevel) + 1.0f) {
						goldLayer.spawnGlitterAt(playfield.map2screenX(x),
						                         goldLayer.contentSize().height
						                                 - playfield.map2screenY(y));
					}
				}

				// Advances the game by one fixed step.
				playfield.update(dt);

				// The eased accelerometer offsets must reach the camera before its update reads
				// them.
				camera.setAccelerometerAttributes(accelCameraHorizontal,
				                                  accelCameraVertical);
				camera.update(dt);

				// Turns the camera point into a layer offset that puts it at the centre of the
				// 480x320 reference screen, scaled to the device.
				CGGeometry.CGPoint cam_centered =
				        CGGeometry.CGPointMake(-camera.x()
				                                       + ResHandler.getScaledValue(480.0f) / 2.0f,
				                               -camera.y()
				                                       + ResHandler.getScaledValue(320.0f) / 2.0f);

				// Lets the camera bound the offset before the gold offset is applied.
				cam_centered = camera.checkPosition(cam_centered);

				// Shifts the scene down by the camera gold height and up by one map unit, so the
				// view rises with the gold.
				currentPos =
				        CGPointExtension.ccp(cam_centered.x,
				                             cam_centered.y
				                                     - playfield.map2screenY(cameraGoldLevel)
				                                     + playfield.map2screenY(1.0f));

				// The overridden setPosition also moves the HUD back so it stays fixed on screen.
				setPosition(currentPos);
				// Subtracts the fixed step, not the frame time, to keep the accumulator right.
				updateTime -= dt;

			}

			if (Config.KEY_CONTROL) {

				// Polls the configuration every frame. The stored flags change only when an open
				// or close is seen; any other new value leaves the old baseline, so the check
				// repeats.
				int keyboardFlag = Main.instance.getResources().getConfiguration().hardKeyboardHidden;
				int navigationFlag = Main.instance.getResources().getConfiguration().navigationHidden;

				// check if configuration has changed
				if (keyboardFlag != lastKeyBoardFlag
				    || navigationFlag != lastNavigationFlag) {
					// keyboard opened: hide the touch pad; closed: show it
					if ((keyboardFlag != lastKeyBoardFlag
					     && keyboardFlag == Configuration.HARDKEYBOARDHIDDEN_NO)
					    || (navigationFlag != lastNavigationFlag && navigationFlag == Configuration.NAVIGATIONHIDDEN_NO)) {
						// keyboard slides open
						Globals.showTouchPad = false;
						hudLayer.control.fadeButtons(0.2f, 0);
						hudLayer.control.setEnabled(false);
						lastKeyBoardFlag = keyboardFlag;
						lastNavigationFlag = navigationFlag;

						if (hudLayer.cursor != null) {
							hudLayer.cursor.setVisible(true);
						}

					} else if ((keyboardFlag != lastKeyBoardFlag
					            && keyboardFlag == Configuration.HARDKEYBOARDHIDDEN_YES)
					           || (navigationFlag != lastNavigationFlag && navigationFlag == Configuration.NAVIGATIONHIDDEN_YES)) {

						// keyboard slides closed
						Globals.showTouchPad = true;
						// The keyboard closed: the touch pad comes back and the keyboard cursor is
						// hidden.
						hudLayer.control.fadeInButtons();
						hudLayer.control.setEnabled(true);
						lastKeyBoardFlag = keyboardFlag;
						lastNavigationFlag = navigationFlag;

						if (hudLayer.cursor != null) {
							hudLayer.cursor.setVisible(false);
						}

					}

				}
			}
		}

	}

	/**
	 * Builds the scene's live connections in order: sprites, camera, touch, update scheduling,
	 * accelerometer, ads and finally the background music. onExit undoes them.
	 */
	@Override
	public void onEnter() {
		super.onEnter();

		// Make sure every object has its sprite created
		for (GameObject object : playfield.getObjects()) {
			object.getSprite();
		}
		// Run after the sprite loop, so the camera sees every sprite.
		camera.update(0);

		// Priority 0 with swallowing on; ccTouchBegan decides whether a touch is claimed.
		CCTouchDispatcher.sharedDispatcher()
		                 .addTargetedDelegate(this, 0, true);

		scheduleUpdate();
		// The accelerometer is used only when the device reports one.
		setIsAccelerometerEnabled(UIAccelerometer.sharedAccelerometer()
		                                         .hasAccelerometer());

		if (Globals.hasAdBanner()) {
			showAdmobAd();
		}

		playfield.getRules().startBgm();
	}

	/**
	 * Return the current gold level.
	 */
	public float getGoldLevel() {
		// The gold height the rules reported last, not the lagging camera value.
		return currentGoldLevel;
	}

	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		// Gives the HUD the negative of the scene's position; a scene at (-100, -40) puts the HUD
		// at (100, 40), so it stays in place on screen.
		hudLayer.setPosition(0 - position.x, 0 - position.y);
	}

	public void resetLevel() {
		// Goes through the same deferred path as the pause menu's close button.
		openLevelSelection();
	}

	/**
	 * Stop Endless mode and finish the game.
	 * 
	 */
	public void endEndlessMode() {
		// resumeIngame first removes the pause overlay and resumes the actors. Setting the pause
		// flag again afterwards makes update() stop the simulation.
		resumeIngame();
		Globals.isIngamePause = true;

		// Stop all playfieldLayer animations
		for (CCNode child : playfieldLayer.children()) {
			// Stops actions only on the layer's children and grandchildren, two levels deep.
			child.stopAllActions();
			for (CCNode childChild : child.children()) {
				childChild.stopAllActions();
			}
		}

		for (CCNode node : hudLayer.children()) {
			// Countdown nodes are stopped and removed so none shows on the finished screen.
			if (node instanceof Countdown) {
				node.stopAllActions();
				node.removeFromParentAndCleanup(true);
			}
		}
		playfield.setState(Playfield.State.Finished);
	}

	public void pauseIngame() {
		// Does nothing once the playfield is Finished, so the pause menu cannot open over the end
		// screen.
		if (playfield.getState() == Playfield.State.Finished) return;

		pauseAllActors();

		com.hg.viking.AudioBundle.Sound bgm =
		        Globals.audiobundle.getCurrentLoop();
		if (bgm != null) {
			// Turns the loop down with fadeVolume(0.1f, 0.5f); resumeIngame calls it with 1.0f to
			// bring it back.
			bgm.fadeVolume(0.1f, 0.5f);
		}

		Globals.isIngamePause = true;
		// Grey overlay that starts fully clear and fades to opacity 200 over one second. It holds
		// the textbox, the menu and the cursor, so removing it in resumeIngame takes them all
		// away.
		hudLayer.clPause =
		        CCLayer.CCLayerColor.layerWithColor(CCLayer.CCLayerColor.class,
		                                            CCTypes.ccc4(90, 90, 90, 0));
		hudLayer.clPause.runAction(CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class,
		                                                                        1.0f,
		                                                                        200));
		hudLayer.addChild(hudLayer.clPause, 99999, 555);

		CCSprite textbox =
		        CCSprite.spriteWithSpriteFrameName("textbox_01.png");
		textbox.setPosition(Globals.getScreenW2(),
		                    Globals.getScreenH2());
		hudLayer.clPause.addChild(textbox, 1);

		CCSprite close =
		        CCSprite.spriteWithSpriteFrameName("but_menu.png");
		CCSprite retry =
		        CCSprite.spriteWithSpriteFrameName("but_retry.png");
		CCSprite play =
		        CCSprite.spriteWithSpriteFrameName("but_play.png");

		final CCLabel questionLabel =
		        CCLabel.labelWithString(ResHandler.getString(R.string.T_GAME_PAUSE),
		                                  Main.getTypeface("Slackey"), 24);
		questionLabel.setColor(new CCTypes.ccColor3B(158, 119, 81));
		questionLabel.setPosition(textbox.contentSize().width / 2,
		                          textbox.contentSize().height * 0.6f);
		textbox.addChild(questionLabel, 2);

		CCMenuItemImage closeItem;
		// The close button's action is chosen by level type. Endless levels end the run and others
		// go to the level selection. The selectors are method names given as strings, so renaming
		// those methods breaks the menu.
		if (level instanceof EndlessMode) {
			closeItem =
			        CCMenuItemImage.itemFromNormalSprite(close,
			                                             close,
			                                             this,
			                                             "endEndlessMode");

		} else {
			closeItem =
			        CCMenuItemImage.itemFromNormalSprite(close,
			                                             close,
			                                             this,
			                                             "openLevelSelection");
		}
		closeItem.setPosition(close.contentSize().width,
		                      close.contentSize().height);

		// Retry is handled by the HUD layer's restartLevel, not by this scene.
		CCMenuItemImage retryItem =
		        CCMenuItemImage.itemFromNormalSprite(retry,
		                                             retry,
		                                             hudLayer,
		                                             "restartLevel");
		retryItem.setPosition(textbox.contentSize().width / 2,
		                      retry.contentSize().height);

		CCMenuItemImage playItem =
		        CCMenuItemImage.itemFromNormalSprite(play,
		                                             play,
		                                             this,
		                                             "resumeIngame");
		playItem.setPosition(textbox.contentSize().width
		                             - play.contentSize().width,
		                     play.contentSize().height);

		// The items go in as close, retry, play, giving menu indices 0, 1, 2; the cursor below
		// starts on index 2, the play button.
		hudLayer.pauseMenu =
		        CCMenu.menuWithItems(closeItem, retryItem, playItem);
		hudLayer.pauseMenu.setPosition(Globals.getScreenW2()
		                                       - textbox.contentSize().width
		                                       / 2,
		                               Globals.getScreenH2()
		                                       - textbox.contentSize().height
		                                       / 2);

		// A fresh cursor is made each time the pause menu opens, bound to the new menu.
		if (Config.KEY_CONTROL) {
			if (hudLayer.cursor != null) {
				removeChild(hudLayer.cursor, true);
			}

			hudLayer.cursor = new com.hg.viking.extra.Cursor();
			hudLayer.cursor =
			        Cursor.spriteWithSpriteFrameName("cursor.png");
			hudLayer.cursor.setMenu(hudLayer.pauseMenu);
			hudLayer.cursor.selectMenuElement(2);
			hudLayer.clPause.addChild(hudLayer.cursor, 10000);

			lastKeyBoardFlag = Main.instance.getResources().getConfiguration().hardKeyboardHidden;
			lastNavigationFlag = Main.instance.getResources().getConfiguration().navigationHidden;

			int keyboard = Main.instance.getResources().getConfiguration().keyboard;
			int navigation = Main.instance.getResources().getConfiguration().navigation;
			// Uses the same exposed-keyboard-or-navigation test as initGameStuff; the cursor shows
			// only when hardware input is exposed.
			boolean keyboardOpen = ((navigation != Configuration.NAVIGATION_NONAV && navigation != Configuration.NAVIGATION_UNDEFINED) && (lastNavigationFlag == Configuration.NAVIGATIONHIDDEN_NO))
			        || ((keyboard != Configuration.KEYBOARD_NOKEYS && keyboard != Configuration.KEYBOARD_UNDEFINED) && (lastKeyBoardFlag == Configuration.HARDKEYBOARDHIDDEN_NO));
			hudLayer.cursor.setVisible(keyboardOpen);
		}

		// The menu sits at z 1000 and the cursor at z 10000, so the cursor is drawn above the
		// buttons.
		hudLayer.clPause.addChild(hudLayer.pauseMenu, 1000);
	}

	public void resumeIngame() {
		// Undoes pauseIngame: it resumes the actors, restores the loop volume, removes the cursor
		// and overlay, and clears the pause flag last.
		resumeAllActors();

		com.hg.viking.AudioBundle.Sound bgm =
		        Globals.audiobundle.getCurrentLoop();
		if (bgm != null) {
			bgm.fadeVolume(1.0f, 0.5f);
		}

		if (Config.KEY_CONTROL && hudLayer.cursor != null) {
			hudLayer.cursor.removeFromParentAndCleanup(true);
		}

		hudLayer.removeChild(hudLayer.clPause, true);

		Globals.isIngamePause = false;

	}

	public void pauseAllActors() {
		// Pauses the schedulers and actions of the children and grandchildren of the playfield and
		// HUD layers; resumeAllActors walks the same two levels.
		for (CCNode child : playfieldLayer.children()) {
			child.pauseSchedulerAndActions();
			for (CCNode childChild : child.children()) {
				childChild.pauseSchedulerAndActions();
			}
		}

		for (CCNode child : hudLayer.children()) {
			child.pauseSchedulerAndActions();
			for (CCNode childChild : child.children()) {
				childChild.pauseSchedulerAndActions();
			}
		}
	}

	public void resumeAllActors() {
		for (CCNode child : playfieldLayer.children()) {
			child.resumeSchedulerAndActions();
			for (CCNode childChild : child.children()) {
				childChild.resumeSchedulerAndActions();
			}
		}

		for (CCNode child : hudLayer.children()) {
			child.resumeSchedulerAndActions();
			for (CCNode childChild : child.children()) {
				childChild.resumeSchedulerAndActions();
			}
		}
	}

	public void registerWithTouchDispatcher() {
		// Makes the same registration as onEnter: priority 0, swallowing touches.
		CCTouchDispatcher.sharedDispatcher()
		                 .addTargetedDelegate(this, 0, true);
	}

	public boolean isAccelerometerEnabled() {
		return isAccelerometerEnabled;
	}

	public void setIsAccelerometerEnabled(boolean enabled) {
		// Only a change of value does anything, and the delegate is swapped only while the node is
		// running.
		if (enabled != isAccelerometerEnabled) {
			isAccelerometerEnabled = enabled;

			if (this.isRunning()) {
				if (enabled) {
					UIAccelerometer.sharedAccelerometer().setDelegate(this);
				} else {
					UIAccelerometer.sharedAccelerometer().setDelegate(null);
				}
			}
		}
	}

	/**
	 * Always returns false, so no touch is claimed. A touch while the pad is hidden and the game
	 * is not Finished brings the pad back.
	 */
	@Override
	public boolean ccTouchBegan(UITouch e) {

		if (!Globals.showTouchPad) {
			if (playfield.getState() != Playfield.State.Finished) {
				Globals.showTouchPad = true;
				hudLayer.control.fadeInButtons();
				hudLayer.control.setEnabled(true);

				return false;
			}
		}

		return false;
	}

	/**
	 * ccTouchMoved is ignored.
	 */
	public void ccTouchMoved(UITouch e) {
	}

	public void ccTouchEnded(UITouch e) {
		touchX = 0.0f;
	}

	public void ccTouchCancelled(UITouch e) {
		touchX = 0.0f;
	}

	/**
	 * Handles keys in three modes: pause-menu navigation, the finished screen, and play. It
	 * returns true for every key, so all keys count as consumed.
	 */
	public boolean ccKeyDown(KeyEvent key, int keyCode) {

		if (Globals.isIngamePause) {
			switch (key.getKeyCode()) {

				case KeyEvent.KEYCODE_DPAD_UP :
				case KeyEvent.KEYCODE_DPAD_LEFT :
				case KeyEvent.KEYCODE_W :
				case KeyEvent.KEYCODE_A :
					if (hudLayer.cursor != null) {
						hudLayer.cursor.prevMenuElement();
					}
					break;

				case KeyEvent.KEYCODE_DPAD_DOWN :
				case KeyEvent.KEYCODE_DPAD_RIGHT :
				case KeyEvent.KEYCODE_D :
				case KeyEvent.KEYCODE_S :
					if (hudLayer.cursor != null) {
						hudLayer.cursor.nextMenuElement();
					}
					break;

				case KeyEvent.KEYCODE_DPAD_CENTER :
				case KeyEvent.KEYCODE_SPACE :
				case KeyEvent.KEYCODE_ENTER :
					if (hudLayer.cursor != null) {
						hudLayer.cursor.klickSelected();
					}
					break;

				// Back, Z and DEL close the pause menu the way the play button does.
				case KeyEvent.KEYCODE_BACK :
				case KeyEvent.KEYCODE_BUTTON_Z :
				case KeyEvent.KEYCODE_DEL :
					resumeIngame();
					break;

				default :
					break;

			}
		} else if (playfield.getState() == Playfield.State.Finished) {
			// Clears movement so the player stops on the finished screen.
			touchX = 0;
			switch (key.getKeyCode()) {
				case KeyEvent.KEYCODE_DPAD_CENTER :
				case KeyEvent.KEYCODE_SPACE :
				case KeyEvent.KEYCODE_ENTER :
					if (hudLayer.cursor != null) {
						hudLayer.cursor.klickSelected();
					}
					break;

				case KeyEvent.KEYCODE_BACK :
				case KeyEvent.KEYCODE_BUTTON_Z :
				case KeyEvent.KEYCODE_DEL :
					// Leaves through the deferred level-selection request.
					openLevelSelection();
					break;

				case KeyEvent.KEYCODE_DPAD_UP :
				case KeyEvent.KEYCODE_DPAD_LEFT :
				case KeyEvent.KEYCODE_W :
				case KeyEvent.KEYCODE_A :
					if (hudLayer.cursor != null) {
						// When the newly selected index is the last item and the menu has at least
						// 4 items, the cursor is anchored at (0, 1) and turned 130 degrees;
						// otherwise it returns to (0.25, 1) and no turn. For example, moving to
						// index 3 of 4 turns it.
						int index = hudLayer.cursor.prevMenuElement();
						if (index == hudLayer.cursor.getMenu()
						                            .children()
						                            .size() - 1
						    && hudLayer.cursor.getMenu()
						                      .children()
						                      .size() >= 4) {
							hudLayer.cursor.setAnchorPoint(0, 1.0f);
							hudLayer.cursor.setRotation(130);
						} else {
							hudLayer.cursor.setAnchorPoint(0.25f, 1.0f);
							hudLayer.cursor.setRotation(0);
						}

					}
					break;

				case KeyEvent.KEYCODE_DPAD_DOWN :
				case KeyEvent.KEYCODE_DPAD_RIGHT :
				case KeyEvent.KEYCODE_D :
				case KeyEvent.KEYCODE_S :
					if (hudLayer.cursor != null) {
						int index = hudLayer.cursor.nextMenuElement();
						if (index == hudLayer.cursor.getMenu()
						                            .children()
						                            .size() - 1
						    && hudLayer.cursor.getMenu()
						                      .children()
						                      .size() >= 4) {
							hudLayer.cursor.setAnchorPoint(0, 1.0f);
							hudLayer.cursor.setRotation(130);
						} else {
							hudLayer.cursor.setAnchorPoint(0.25f, 1.0f);
							hudLayer.cursor.setRotation(0);
						}
					}
					break;

			}
		} else {
			// Any key other than the system keys hides the touch pad
			switch (key.getKeyCode()) {

				// These system keys leave the touch pad as it is; any other key hides it.
				case KeyEvent.KEYCODE_BACK :
				case KeyEvent.KEYCODE_CALL :
				case KeyEvent.KEYCODE_ENDCALL :
				case KeyEvent.KEYCODE_VOLUME_UP :
				case KeyEvent.KEYCODE_VOLUME_DOWN :
				case KeyEvent.KEYCODE_POWER :
				case KeyEvent.KEYCODE_CAMERA :
				case KeyEvent.KEYCODE_MENU :
				case KeyEvent.KEYCODE_SEARCH :
				case KeyEvent.KEYCODE_BUTTON_Z :
					// do nothing
					break;

				default : {
					if (Globals.showTouchPad) {
						Globals.showTouchPad = false;
						hudLayer.control.fadeButtons(0.2f, 0);
						hudLayer.control.setEnabled(false);
					}
				}
			}

			// Maps the keys to player actions; the getRepeatCount check makes the jump and grab
			// actions fire only on the first press, not on auto-repeat.
			switch (key.getKeyCode()) {

				case KeyEvent.KEYCODE_DPAD_CENTER :
				case KeyEvent.KEYCODE_W :
				case KeyEvent.KEYCODE_ENTER :
				case KeyEvent.KEYCODE_BUTTON_Y :
					if (key.getRepeatCount() == 0) {
						// In the GameOver control state the jump keys restart through resetLevel
						// instead of jumping.
						if (hudLayer.control.getState() == Controls.State.GameOver) {
							resetLevel();
						} else {
							player.jump();
						}
					}
					break;

				case KeyEvent.KEYCODE_BACK :
				case KeyEvent.KEYCODE_BUTTON_Z :
					// Back toggles pause only when the dispatcher says the last touch is older
					// than 1000.
					if (CCTouchDispatcher.sharedDispatcher()
					                     .getLastTouchAge() > 1000) {
						onBackKey();
					}
					break;

				case KeyEvent.KEYCODE_DPAD_UP :
					if (key.getRepeatCount() == 0) {
						player.jump();
					}
					break;

				case KeyEvent.KEYCODE_DPAD_DOWN :
					if (key.getRepeatCount() == 0) {
						// Let the player pick up objects with down button or
						// drop them
						if (player.isCarrying()) {
							// Down drops a carried object, or else tries to pick one up below the
							// player.
							player.dropGrabbedObject();
						} else {
							player.pickObject(Direction.Down);
						}
					}
					break;
				case KeyEvent.KEYCODE_DPAD_LEFT :
				case KeyEvent.KEYCODE_A :
					// Held direction keys set touchX, which update() copies into player movement;
					// ccKeyUp resets it.
					touchX = -1;
					break;

				case KeyEvent.KEYCODE_D :
				case KeyEvent.KEYCODE_DPAD_RIGHT :
					touchX = 1;
					break;

				case KeyEvent.KEYCODE_S :
				case KeyEvent.KEYCODE_SPACE :
				case KeyEvent.KEYCODE_BUTTON_X :
					if (key.getRepeatCount() == 0) {
						// Drop the carried object or pick one in the moving direction
						if (player.isCarrying()) {
							// Grab picks in the direction of the current movement, and straight
							// down when there is none.
							player.dropGrabbedObject();
						} else if (touchX < 0) {
							player.pickObject(Direction.Left);
						} else if (touchX > 0) {
							player.pickObject(Direction.Right);
						} else {
							player.pickObject(Direction.Down);
						}
					}
					break;

				case KeyEvent.KEYCODE_BUTTON_L1 :
					if (key.getRepeatCount() == 0) {
						// L1 and R1 combine a move with a jump; their key-up clears both.
						touchX = -1;
						player.jump();
					}
					break;

				case KeyEvent.KEYCODE_BUTTON_R1 :
					if (key.getRepeatCount() == 0) {
						touchX = 1;
						player.jump();
					}
					break;

				default :
					break;
			}
		}

		return true;

	}

	/**
	 * Only acts during play, not paused or Finished. Releasing either direction key sets touchX to
	 * 0 even if the opposite key is still held.
	 */
	public void ccKeyUp(KeyEvent key, int keyCode) {

		if (!Globals.isIngamePause && playfield.getState() != Playfield.State.Finished) {
			switch (key.getKeyCode()) {

				case KeyEvent.KEYCODE_BACK :
				case KeyEvent.KEYCODE_S :
				case KeyEvent.KEYCODE_BUTTON_X :
				case KeyEvent.KEYCODE_BUTTON_Z :
					// Releases the grab-key state; Back, S, X and Z are all treated as grab keys
					// here.
					player.setGrabKeyDown(false);

					break;

				case KeyEvent.KEYCODE_DPAD_UP :
				case KeyEvent.KEYCODE_DPAD_CENTER :
				case KeyEvent.KEYCODE_W :
				case KeyEvent.KEYCODE_SPACE :
				case KeyEvent.KEYCODE_ENTER :
				case KeyEvent.KEYCODE_BUTTON_Y :
					player.setJumpKeyDown(false);

					break;

				case KeyEvent.KEYCODE_DPAD_LEFT :
				case KeyEvent.KEYCODE_A :
					touchX = 0;

					break;

				case KeyEvent.KEYCODE_D :
				case KeyEvent.KEYCODE_DPAD_RIGHT :
					touchX = 0;

					break;

				case KeyEvent.KEYCODE_BUTTON_L1 :
					player.setJumpKeyDown(false);
					touchX = 0;

					break;

				case KeyEvent.KEYCODE_BUTTON_R1 :
					player.setJumpKeyDown(false);
					touchX = 0;

					break;

				default :
					break;
			}
		}

	}

	/**
	 * Joystick events are ignored.
	 * 
	 * @param padID the gamepad the event came from
	 */
	public void handleJoystick(int padID, InputEvent.PointerData data) {
	}

	/**
	 * Result vector for cross(); it keeps its last value when no new cross product is computed.
	 */
	UIAcceleration axis = new UIAcceleration();

	/**
	 * Writes the cross product of a and b into the axis field instead of returning it.
	 */
	private void cross(UIAcceleration a, UIAcceleration b) {
		axis.x = a.y * b.z - a.z * b.y;
		axis.y = a.z * b.x - a.x * b.z;
		axis.z = a.x * b.y - a.y * b.x;
	}

	private double len(UIAcceleration a) {
		return Math.sqrt(a.x * a.x + a.y * a.y + a.z * a.z);
	}

	private double dot(UIAcceleration a, UIAcceleration b) {
		return a.x * b.x + a.y * b.y + a.z * b.z;
	}

	/**
	 * Called once per frame from update(). It moves the camera values 5% toward the goals and
	 * decays the goals by 2%; a goal of 100 with the camera at 0 gives 5 after one frame, and the
	 * goal drops to 98.
	 */
	public void updateAccel() {
		// Without an accelerometer, before the HUD exists, or outside the Ingame control state,
		// all four values go back to 0.
		if (!Globals.hasAccelerometer || hudLayer == null ||
		    hudLayer.control.getState() != Controls.State.Ingame) {
			accelCameraVertical = 0;
			accelCameraHorizontal = 0;
			accelGoalVertical = 0;
			accelGoalHorizontal = 0;
		} else {
			accelCameraVertical = accelCameraVertical * 0.95 +
			                      accelGoalVertical * 0.05;
			accelCameraHorizontal = accelCameraHorizontal * 0.95 +
			                        accelGoalHorizontal * 0.05;
			accelGoalVertical *= 0.98;
			accelGoalHorizontal *= 0.98;
		}
	}

	/**
	 * Turns the change between two samples into a rotation angle and axis and adds it to the goal
	 * offsets. The angle is acos of the dot product over the product of lengths.
	 */
	@Override
	public void accelerometer(Sensor accelerometer,
	                          UIAcceleration acceleration) {
		if (Globals.hasAccelerometer) {
			double lc = len(lastAccel);
			double lg = len(acceleration);
			double theta = 0.0;

			// A zero-length sample, including the all-zero lastAccel before the first reading,
			// leaves theta at 0, so the goals do not change.
			if (lc != 0 && lg != 0) {
				// The extra 0.1 keeps the quotient below 1 for unit vectors. Two equal unit
				// samples give about 0.909, but their cross product is zero, so they add nothing.
				double quotient = (dot(lastAccel, acceleration) /
				                    (lc * lg + 0.1));

				// Keeps acos inside its domain; outside it theta stays 0.
				if (Math.abs(quotient) < 1.0) {
					theta = Math.acos(quotient);
					cross(lastAccel, acceleration);
				}
			}

			// Weights the axis components: x and z go into the vertical goal, y and z into the
			// horizontal goal, with opposite signs.
			accelGoalVertical = accelGoalVertical +
			                    (axis.x) * theta * -12 +
			                    (axis.z) * theta * -6;

			accelGoalHorizontal = accelGoalHorizontal +
			                      (axis.y) * theta * +12 +
			                      (axis.z) * theta * +6;

			// Caps the vertical goal at ±100 and the horizontal goal at ±65.
			if (Math.abs(accelGoalVertical) > 100)
				accelGoalVertical = 100 * Math.signum(accelGoalVertical);
			if (Math.abs(accelGoalHorizontal) > 65)
				accelGoalHorizontal = 65 * Math.signum(accelGoalHorizontal);

			// Copied field by field into lastAccel, so the next sample is measured against this
			// one.
			lastAccel.x = acceleration.x;
			lastAccel.y = acceleration.y;
			lastAccel.z = acceleration.z;
		}
	}

	/**
	 * Reverses onEnter: it hides the ad, removes the touch and accelerometer delegates, stops
	 * updates and all sounds, then calls super.onExit last.
	 */
	@Override
	public void onExit() {
		if (Globals.hasAdBanner()) {
			hideAdmobAd();
		}

		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		unscheduleUpdate();

		setIsAccelerometerEnabled(false);

		Globals.audiobundle.stopAllSounds();

		super.onExit();
	}

	/**
	 * Pointer data for an input event, with one preallocated slot per possible pointer;
	 * pointerCount tells how many slots hold current data.
	 */
	public static class InputEvent {
		public static class PointerData {
			public int pointerID;
			public int action;
			public float touchX;
			public float touchY;
			public float prevTouchX;
			public float prevTouchY;
		}

		/**
		 * Field to hold all pointers, that happened.
		 */
		public PointerData       pointerData[];

		/**
		 * Number of registered pointers
		 */
		public int               pointerCount;

		public InputEvent(int maxPointerNum) {
			// Every slot is filled at construction, so no entry is null.
			pointerData = new PointerData[maxPointerNum];

			for (int i = 0; i < pointerData.length; i++) {
				pointerData[i] = new PointerData();
			}
		}

	};

	/**
	 * Toggles the pause menu; triggered by the back key.
	 */
	public void onBackKey() {

		// Clears movement before toggling, so the player is not left moving when the game resumes.
		touchX = 0;
		if (Globals.isIngamePause) {
			resumeIngame();
		} else {
			pauseIngame();
		}

	}

	/**
	 * Open the current map in the next frame
	 */
	public void openLevelSelection() {
		// Clears the pause so update() runs again. The switch to the campaign and index of the
		// current rules' config happens at the start of that next update().
		Globals.isIngamePause = false;
		openLevelSelection = true;
	}

	public void showAdmobAd() {

		// Showing and hiding the ad are left to the main activity.
		Main.instance.showAd();
	}

	public void hideAdmobAd() {
		Main.instance.hideAd();
	}
}
