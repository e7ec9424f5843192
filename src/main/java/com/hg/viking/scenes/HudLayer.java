/*
 * Builds and runs the in-game heads-up display: a score label that counts up toward the real score
 * in steps, a remaining-objects counter with an animated icon, star markers that fly next to the
 * score as star thresholds are passed, and the end-of-level overlay with a highscore or
 * friend-score paper, stars and buttons. The scene calls init once and then update every frame.
 * setScore and the animated form of setProgress only store targets, and update moves the shown
 * values toward them. endLevel hides the controls and picks the endless or normal end screen,
 * whose buttons and delayed actions call back into public methods here by name. startNewLevel
 * undoes the end screen, and cleanup drops the touch registration and the controls object.
 */
package com.hg.viking.scenes;

import static android.content.res.Configuration.HARDKEYBOARDHIDDEN_NO;
import static android.content.res.Configuration.KEYBOARD_NOKEYS;
import static android.content.res.Configuration.KEYBOARD_UNDEFINED;
import static android.content.res.Configuration.NAVIGATIONHIDDEN_NO;
import static android.content.res.Configuration.NAVIGATION_NONAV;
import static android.content.res.Configuration.NAVIGATION_UNDEFINED;
import static com.hg.android.cocos2d.support.CGPointExtension.ccp;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGRect;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInstant.CCCallFunc;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCActionInterval.CCDelayTime;
import com.hg.android.cocos2d.CCActionInterval.CCFadeTo;
import com.hg.android.cocos2d.CCActionInterval.CCMoveTo;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCActionInterval.CCSpawn;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLabelAtlas;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCMacros;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.android.mg.MoreGames;
import com.hg.android.mg.notifications.RateMeNotification;
import com.hg.viking.AudioBundle;
import com.hg.viking.Config;
import com.hg.viking.Globals;
import com.hg.viking.ImagesLoader;
import com.hg.viking.Main;
import com.hg.viking.R;
import com.hg.viking.extra.CCInfiniteSequence;
import com.hg.viking.extra.CCLabel;
import com.hg.viking.extra.CCMenu;
import com.hg.viking.extra.CCMenuItemImage;
import com.hg.viking.extra.Cursor;
import com.hg.viking.game.LevelConfiguration;
import com.hg.viking.game.Playfield;
import com.hg.viking.game.Statistics;
import com.hg.viking.game.viking.endless.EndlessMode;
import com.hg.viking.input.Controls;
import com.hg.viking.input.GamepadControls;
import com.hg.viking.sprites.ScoreValueEffect;
import com.hg.viking.sprites.SpriteUtil;

import java.util.Map;

/**
 * Heads-up layer on top of the playfield. It owns the score and progress labels, the touch routing
 * to the controls, and the end-of-level overlay.
 */
public class HudLayer extends CCLayer {

	/**
	 * Alpha of the black end-screen overlay on the 0–255 scale that ccc4 takes, so the game stays
	 * faintly visible behind it.
	 */
	public static final int LEVEL_END_SCREEN_OPACITY = 200;
	/**
	 * Seconds between two score counting steps. Update adds at most one step per call, so the
	 * shown score changes at most about 20 times a second.
	 */
	public static final float SCORE_TICKER_INTERVAL = .05f;
	/**
	 * Upper bound that setScore applies to the real score.
	 */
	public static final int DISPLAY_MAX_SCORE = Integer.MAX_VALUE;

	/**
	 * Input handler for this layer. Init creates it as GamepadControls, and cleanup sets it to
	 * null.
	 */
	public Controls control;

	private Playfield playfield;
	private GameScene gameScene;

	/** Score label */
	private CCLabelAtlas score;

	/** Dynamic level progress label */
	private CCLabelAtlas progress;

	/** Currently shown score value - can differ from {@link #realScore} */
	private int displayScore;

	/** Actual score value */
	private int realScore;

	/** Time accumulated towards the next score tick */
	private float scoreTicker;

	/** Displayed progress label (number of items remaining) */
	private int displayProgress;
	/**
	 * Target value for the progress label. updateProgressLabel copies it into displayProgress once
	 * per frame when the two differ.
	 */
	private int nextProgress;

	/**
	 * Resting x of the score label, saved in init so startNewLevel can move the label back after
	 * the end screen has moved it.
	 */
	private float scoreX;

	/**
	 * Resting y of the score label, saved together with scoreX.
	 */
	private float scoreY;

	/**
	 * Resting position of the progress label. The small flying countdown labels end their flight
	 * here.
	 */
	private float progressX, progressY;

	/** Animation object for the remaining objects icon */
	protected CCAction actionRemainingObjects;
	/** Sprite for the remaining objects icon */
	protected CCSprite iconRemainingObjects;

	/**
	 * Black end-screen overlay, child of this layer at z 100. It stays hidden until endLevel and
	 * is the parent of the result paper and the valkyrie sprites.
	 */
	private CCLayerColor clEnd;

	/**
	 * Menu of the current end screen. Each end method replaces it, and startNewLevel removes it
	 * again.
	 */
	private CCMenu menu;

	/**
	 * World-space anchor points of the three end-screen stars, filled in endNormalLevel.
	 */
	CGPoint starPoint1;
	CGPoint starPoint2;
	CGPoint starPoint3;
	/**
	 * Number of frames in the end-screen star burst animation. With STAR_FRAMETIME this gives 8 ×
	 * 0.07 = 0.56 seconds.
	 */
	public final int STAR_COUNT = 8;
	public final float STAR_FRAMETIME = .07f;

	CCLayerColor clPause;
	/**
	 * Keyboard cursor over the end-screen menu. It is created only when Config.KEY_CONTROL is set.
	 */
	Cursor cursor;

	CCMenu pauseMenu;
	/** Flash animation shown on the score label */
	CCSprite odinFlash;

	boolean isOdinFlashEnabled;

	/** Marker sprites shown when a star score is reached */
	private CCSprite[] noobstars;

	/**
	 * Empty-star holder sprites on the normal end screen. The delayed callbacks
	 * startStarAnimation2 and startStarAnimation3 add the filled stars to them.
	 */
	CCSprite star_01;
	CCSprite star_02;
	CCSprite star_03;

	/**
	 * Only stores the scene and playfield; the HUD nodes are built later in init.
	 */
	public HudLayer(GameScene gamescene, Playfield playfield) {
		super();
		this.gameScene = gamescene;
		this.playfield = playfield;
	}

	/**
	 * Returns the displayed score (can differ from real score)
	 * @return the displayed score
	 */
	public int getDisplayScore() {
		return displayScore;
	}

	/**
	 * Returns the real score (can differ from displayed score)
	 * @return the real score
	 */
	public int getRealScore() {
		return realScore;
	}

	@Override
	public void init() {
		// The order matters: the controls are built first, then the overlay, then the score and
		// progress rows from the top of the screen downward. Touch delegation is registered last.
		super.init();
		displayScore = 0;
		realScore = 0;
		isOdinFlashEnabled = false;
		// A new controls object is created on every init, and it is tied to this layer and the
		// scene.
		control = new GamepadControls();
		control.init(this, gameScene);

		// One marker slot per star threshold, or none at all when the level has no stars.
		// playStarReachedEffect and endNormalLevel index into this array.
		noobstars = new CCSprite[playfield.getRules().getConfig().hasStars?3:0];

		// Full-screen black layer, added at z 100 with tag 555 and hidden until the level ends.
		clEnd = CCLayerColor.layerWithColor(CCLayer.CCLayerColor.class,
				CCTypes.ccc4(0, 0, 0, LEVEL_END_SCREEN_OPACITY));
		addChild(clEnd, 100, 555);

		clEnd.setVisible(false);

		// Temporary one-digit label built only to measure the font height. The first row starts
		// one sixteenth of that height (0.25 × 0.25) below the top edge.
		float nextY = Globals.getScreenH() - CCLabelAtlas.labelWithString(CCLabelAtlas.class,
				"0", "fonts/scorefont.png", 80, 92, '0').contentSize().height * .25f * .25f;

		// The score row exists only when the rules keep score. Later code that reads the score
		// label assumes this branch ran.
		if (playfield.getRules().hasScore()) {
			// The atlas maps each character to an 80×92 cell counted from '0', so only digits can
			// be shown.
			score = CCLabelAtlas.labelWithString(
				CCLabelAtlas.class, "9876543210",
                "fonts/scorefont.png",
                80, // width of each char
                92, // height of each char
                '0' // starting char
            );

			score.setString("0");
			// Both variants anchor the label at its left-middle and scale it to a quarter. The
			// small version also sits 48 units lower. The assignments inside the call save the
			// position in scoreX and scoreY.
			if (Config.SMALL_VERSION){
				score.setAnchorPoint(0, .5f);
				score.setScale(.25f);
				score.setPosition(
						scoreX = score.contentSize().width * score.scale(),
						scoreY= nextY - score.contentSize().height * score.scale() * .75f - 48f
						);
			} else {
				score.setAnchorPoint(0, .5f);
				score.setScale(.25f);
				score.setPosition(
							scoreX = score.contentSize().width * score.scale(),
							scoreY= nextY - score.contentSize().height * score.scale() * .75f
					);
			}
			addChild(score);

			// Moves the layout cursor down one and three-quarter scaled label heights, so the
			// progress row sits below the score.
			nextY -=  score.contentSize().height * score.scale() * 1.75;
		}

		// The progress row is shown only for rules with a cube amount. setProgress and addProgress
		// depend on the label made here.
		if (playfield.getRules().hasCubeAmount()) {
			progress =
				CCLabelAtlas.labelWithString(
					CCLabelAtlas.class,
					"999",
					"fonts/scorefont.png",
					80, // width of each char
					92, // height of each char
					'0' // starting char
				);
			progress.setScale(.25f);
			iconRemainingObjects = CCSprite.spriteWithSpriteFrameName("remaining_00.png");
			float iconOffX = iconRemainingObjects.contentSize().width * .8f;
			// In the small layout the icon hangs from the top edge, a quarter of its height above
			// the screen, and the number sits centred under the same column. Otherwise the icon is
			// centred and the number is right-aligned just past it.
			if (Config.SMALL_VERSION) {
				iconRemainingObjects.setAnchorPoint(.5f, 1);
				iconRemainingObjects.setPosition(iconRemainingObjects.contentSize().width * .55f, Globals.getScreenH() + iconRemainingObjects.contentSize().height * .25f);
				progress.setAnchorPoint( .5f, 0);
				progress.setPosition(
						progressX = iconRemainingObjects.contentSize().width * .55f,
						progressY = nextY - progress.contentSize().height * progress.scale() + progress.contentSize().height
								* .25f);
			} else {
				iconRemainingObjects.setAnchorPoint(.5f, .5f);
				// This y uses the progress label's scaled height, so the icon lines up with the
				// number placed beside it.
				iconRemainingObjects.setPosition(iconRemainingObjects.contentSize().width * .55f, nextY - progress.contentSize().height * progress.scale() * .85f);
				progress.setAnchorPoint( 1, .5f);
				progress.setPosition(
						progressX = progress.contentSize().width * progress.scale() + iconOffX,
						progressY = nextY - progress.contentSize().height * progress.scale() * 1f);
			}
			addChild(iconRemainingObjects);
			addChild(progress);

			// Advances the layout cursor past the progress row in the same way as the score row.
			nextY -= progress.contentSize().height * progress.scale() * 1.5f;
		}

		// Registers as a targeted touch delegate with priority 0 and swallowing on. A touch this
		// layer claims in ccTouchBegan is not passed to other delegates.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);
		setIsTouchEnabled(true);
	}

	// -------------------------------------------------------------------
	// Score
	// -------------------------------------------------------------------

	public void setScore(int score) {
		// Only records the target. update counts displayScore up to it step by step.
		realScore = Math.min(score, DISPLAY_MAX_SCORE);
		// The flash is rebuilt so it stays centred on the score label.
		resetOdinFlashPosition();
	}

	/**
	 * When not animated, the label jumps to the value right away and both fields match, so update
	 * sees no change. When animated, only the target is stored, and the next updateProgressLabel
	 * plays the icon animation and countdown effect.
	 */
	public void setProgress(int progress, boolean animated) {
		if (playfield.getRules().hasCubeAmount()) {
			if (!animated) {
				this.nextProgress = progress;
				this.displayProgress = this.nextProgress;
				this.progress.setString(Integer.toString(displayProgress));
			} else {
				nextProgress = progress;	
			}
		}
	}

	public void addProgress(int progress) {
		// Spawns a floating value effect just left of and below the progress label: half the
		// scaled width to the left and one scaled height down. It needs the progress label, which
		// init creates only for rules with a cube amount.
		new ScoreValueEffect().spawnAt(this, ccp(this.progress.position.x
				- this.progress.contentSize().width * this.progress.scale() / 2f,
				this.progress.position.y - this.progress.contentSize().height
						* this.progress.scale()), 0.8f, progress);
	}

	/**
	 * Runs every frame from update and does nothing until the target differs from the shown value.
	 * The change is applied at once, not counted down like the score.
	 */
	private void updateProgressLabel() {
		if (displayProgress != nextProgress) {
			displayProgress = nextProgress;


			// A new icon animation starts only when none is running. It plays frames 1–2, writes
			// the new number, waits 0.4 s, plays frames 3–5 and goes back to frame 0. If an
			// animation is still running, the number is written directly instead.
			if (actionRemainingObjects == null || actionRemainingObjects.isDone()) {
				actionRemainingObjects = CCSequence.actions(
					CCAnimate.actionWithAnimation(CCAnimate.class, SpriteUtil.makeAnimationSequence(
						"remaining_%02d.png",
						1, 2, .05f), false),
					new CCActionInstant() {
						@Override
						public void update(float dt) {
							progress.setString(Integer.toString(displayProgress));
						}
					},
					CCDelayTime.actionWithDuration(CCDelayTime.class, .4f),
					CCAnimate.actionWithAnimation(CCAnimate.class, SpriteUtil.makeAnimationSequence(
						"remaining_%02d.png",
						3, 5, .1f), false),
					CCAnimate.actionWithAnimation(CCAnimate.class, SpriteUtil.makeAnimationSequence(
						"remaining_%02d.png",
						0, 0, .1f), false)
				);

				iconRemainingObjects.runAction(actionRemainingObjects);
			} else {
				progress.setString(Integer.toString(displayProgress));
			}

			// For the last five or fewer objects, a copy of the number pops up a quarter screen
			// right of and below the counter, grows to full size, then shrinks back while flying
			// onto the counter, and removes itself.
			if (displayProgress <= 5) {
				final CCLabelAtlas l = CCLabelAtlas.labelWithString(
					CCLabelAtlas.class,
					"999",
					"fonts/scorefont.png",
					80, // width of each char
					92, // height of each char
					'0' // starting char
				);

				l.setString(Integer.toString(displayProgress));
				if (Config.SMALL_VERSION){
					l.setAnchorPoint(.5f, 0);
				} else 	l.setAnchorPoint(1, .5f);
				l.setPosition(
					progressX + Globals.getScreenW() / 4f,
					progressY - Globals.getScreenH() / 4f);
				l.setScale(.25f);

				// actionRemainingObjects is reassigned here. The next isDone check therefore
				// follows this flying label's action rather than the icon animation.
				l.runAction(actionRemainingObjects = CCSequence.actions(
					CCScaleTo.actionWithDuration(CCScaleTo.class, .2f, 1f),
					CCDelayTime.actionWithDuration(CCDelayTime.class, .2f),
					CCSpawn.actions(
						CCScaleTo.actionWithDuration(CCScaleTo.class, .5f, .25f),
						CCMoveTo.actionWithDuration(CCMoveTo.class, .5f, ccp(progressX, progressY))
					),
					new CCActionInstant() {
						@Override
						public void update(float dt) {
							removeChild(l, true);
						}
					}
				));

				// Counts 3, 2 and 1 each get a voice sound, and 0 gets the finish sound. Values 4
				// and 5 stay silent.
				if (displayProgress == 3)
					Globals.audiobundle.playSound(R.raw.countout_singlesound_3);
				else if (displayProgress == 2)
					Globals.audiobundle.playSound(R.raw.countout_singlesound_2);
				else if (displayProgress == 1)
					Globals.audiobundle.playSound(R.raw.countout_singlesound_1);
				else if (displayProgress == 0)
					Globals.audiobundle.playSound(R.raw.countout_singlesound_finish);

				addChild(l);
			}
		}
	}

	// -------------------------------------------------------------------
	// Update
	// -------------------------------------------------------------------

	@Override
	public void update(float dt) {
        // Idle time since the last move or release. After 0.75 s the hidden on-screen buttons fade
        // back in.
        control.timeWithoutTouch += dt;
        if (!control.buttonsShowed && control.timeWithoutTouch > .75f) {
            control.fadeInButtons();
        }

        // Counting runs only while the shown score lags the real one, and only for rules with a
        // score label.
        if (displayScore != realScore && playfield.getRules().hasScore()) {

            scoreTicker += dt;

            // Any leftover time stays in scoreTicker, so a long frame still advances by only one
            // step. The rest is carried into the following frames.
            if (scoreTicker > SCORE_TICKER_INTERVAL) {
                scoreTicker -= SCORE_TICKER_INTERVAL;

                // which digit shall be incremented?
                int distance = realScore - displayScore;

                int oldScore = displayScore;

                // Adds the largest power of ten below the remaining distance, or 1 when the
                // distance is 1. Example, from 0 to 250: +100 twice, then +10 up to 240, then +1
                // up to 249 (distance 10 is not above 10), and a final +1 on distance 1. The loop
                // only ever increases displayScore.
                for (int value = 100000000; value > 0; value /= 10) {
                    if (distance > value || value == 1) {
                        displayScore += value;
                        
                        break;
                    }
                }                
                
                // Checks from the highest threshold down and stops at the first one this step
                // crossed (old < threshold ≤ new). Example: thresholds 100/200/300 and a step from
                // 190 to 290 triggers star 2. If a step crosses several thresholds, only the
                // highest fires, but playStarReachedEffect also fills every lower slot.
                if (playfield.getRules().getConfig().hasStars) {
                	int starscores[] = {playfield.getRules().getConfig().star1Score,playfield.getRules().getConfig().star2Score,playfield.getRules().getConfig().star3Score};
                	for (int i = starscores.length;--i >= 0;) {
                		if (starscores[i] > oldScore && starscores[i] <= displayScore) {
                			playStarReachedEffect(i + 1);
                			break;
                		}
                	}
                }                
            }
            
            // The text is written on every frame while the values differ, not only on frames that
            // take a step.
            score.setString(Integer.toString(displayScore));
        }
        updateProgressLabel();
	}

	// -------------------------------------------------------------------
	// Hud Controls
	// -------------------------------------------------------------------

	public void endLevel(boolean won) {
		// Runs before the end screen moves the score label, so any flash is rebuilt at the label's
		// current place.
		resetOdinFlashPosition();
		control.setState(Controls.State.GameOver);
		control.fadeOutButtons();

		// The overlay fades toward the fixed opacity over 0.6 s. startNewLevel sets it to 0, so on
		// later levels this fade starts from fully transparent.
		clEnd.setVisible(true);
		clEnd.runAction(CCFadeTo.actionWithDuration(CCFadeTo.class, .6f, LEVEL_END_SCREEN_OPACITY));
		
		
		// The running music loop, if any, fades to silence within 0.1 s.
		AudioBundle.Sound sound = Globals.audiobundle.getCurrentLoop();
		if (sound != null) {
			sound.fadeVolume(0, .1f);
		}
		
		LevelConfiguration level = playfield.getRules().getConfig();
		Statistics stats = playfield.getRules().getStatistics();
		
		
		// Endless levels get a friend or highscore list with two buttons. Other levels get stars
		// with three buttons.
		boolean endlessMode = (level instanceof EndlessMode);
		if (endlessMode) {
			endEndlessLevel(level, stats);
		} else {
			endNormalLevel(level, stats);
		}

		
		// With key control, a cursor is put on the freshly built end menu. It selects element 2 at
		// z 10000, above the menu at 5000.
		if (Config.KEY_CONTROL) {
			if (cursor != null) removeChild(cursor,true);
			cursor = new Cursor();
			cursor = Cursor.spriteWithSpriteFrameName("cursor.png");
			cursor.setOffset(0, 0);
			cursor.setAnchorPoint(.25f, 1);
			cursor.setMenu(menu);
			cursor.selectMenuElement(2);
			

			addChild(cursor,10000);
			
			// The current hidden-keyboard and hidden-navigation flags are stored on the scene,
			// which keeps them as its last known state.
			gameScene.lastKeyBoardFlag = Main.instance.getResources().getConfiguration().hardKeyboardHidden;
			gameScene.lastNavigationFlag = Main.instance.getResources().getConfiguration().navigationHidden;
			
			int keyboard = Main.instance.getResources().getConfiguration().keyboard;
			int navigation = Main.instance.getResources().getConfiguration().navigation;
			
			// hide the cursor when neither navigation nor hardware keyboard is usable
			 cursor.setVisible (!( (navigation == NAVIGATION_NONAV || navigation == NAVIGATION_UNDEFINED || gameScene.lastNavigationFlag!=NAVIGATIONHIDDEN_NO)  
						&& (keyboard == KEYBOARD_NOKEYS || keyboard == KEYBOARD_UNDEFINED|| gameScene.lastKeyBoardFlag!=HARDKEYBOARDHIDDEN_NO)));
		}
	}
	
	public void endEndlessLevel(LevelConfiguration level, Statistics stats) {
		// The ending jingle plays unless a non-zero highscore was beaten. When the player has
		// beaten it, the valkyrie highscore sound plays instead.
		if (playfield.getRules().getStatistics().highscore>=realScore || playfield.getRules().getStatistics().highscore==0)Globals.audiobundle.playSound(R.raw.valhalla_endlessloop_ending);
		

		
		CCSprite bg_highscore = CCSprite.spriteWithSpriteFrameName("end_paper.png");
		bg_highscore.setAnchorPoint(.5f,.5f);
		// The paper is centred on screen. With an ad banner it is centred in the height that
		// remains after taking off 48 units.
		bg_highscore.setPosition(Globals.getScreenW2(),Globals.hasAdBanner()?(Globals.getScreenH() - 48)*.5f:Globals.getScreenH2());
		clEnd.addChild(bg_highscore,1);


		// Friend scores, keyed by name. A null or empty map falls back to showing the player's own
		// highscore.
		Map<String,Integer> scores = level.rules.getFriendScores();

		// Compares against the stored highscore. The valkyries appear only if the real score is
		// higher.
		if (playfield.getRules().getStatistics().highscore < realScore) {
			// show new highscore valkyrie
			showNewHighscoreValkyrie();
		}
		
		if (scores == null || scores.size() <= 0) {
			CCLabel lhighscore_text = CCLabel.labelWithString(ResHandler.getString(R.string.T_GAME_HIGHSCORE), Main.getTypeface("Slackey"), 20);
			lhighscore_text.setColor(new ccColor3B(158,119,81));
			lhighscore_text.setAnchorPoint(.5f,0);
			lhighscore_text.setPosition(bg_highscore.contentSize().width * .5f,bg_highscore.contentSize().height * .8f);
			
			CCLabel lhighscore = CCLabel.labelWithString(""+playfield.getRules().getStatistics().highscore, Main.getTypeface("Slackey"), 20);
			lhighscore.setColor(new ccColor3B(158,119,81));
			lhighscore.setAnchorPoint(.5f,0);
			lhighscore.setPosition(bg_highscore.contentSize().width * .5f,bg_highscore.contentSize().height * .8f - lhighscore_text.contentSize().height);
			
			bg_highscore.addChild(lhighscore_text,2);
			bg_highscore.addChild(lhighscore,2);
			
		} else {
			// Picks the top three scores in one pass by shifting the lower places down. Ties go to
			// the entry seen later. Example: A=50, B=80, C=30, D=60 gives B 80, D 60, A 50. Unused
			// places keep an empty name and 0.
			String hName1 = "";
			String hName2 = "";
			String hName3 = "";
			int highscore1 = 0;
			int highscore2 = 0;
			int highscore3 = 0;
			for (String key : scores.keySet()) {
				int score = scores.get(key);
				
				if (score>=highscore1) {
					hName3= hName2;
					hName2 = hName1;
					hName1 = key;
					highscore3= highscore2;
					highscore2 = highscore1;
					highscore1 = score;			
				} else if (score>=highscore2) {
					hName3= hName2;
					hName2 = key;
					highscore3= highscore2;
					highscore2 = score;
				} else if (score>=highscore3) {
					hName3= key;
					highscore3 = score;
				}
			}		
			
			
			

			// Rows sit at 90 %, 75 % and 60 % of the paper height. Each name is left-aligned and
			// its score right-aligned, and a row is drawn only when the map has that many entries.
			if (scores.keySet().size() >= 1) {
				CCLabel friend_text01 = CCLabel.labelWithString(hName1, Main.getTypeface("Slackey"), 18);
				friend_text01.setColor(new ccColor3B(158,119,81));
				friend_text01.setAnchorPoint(0,.5f);
				
				friend_text01.setPosition(bg_highscore.contentSize().width * .05f,bg_highscore.contentSize().height * .9f - friend_text01.contentSize().height/2);
				CCLabel lfriend01 = CCLabel.labelWithString(""+highscore1, Main.getTypeface("Slackey"), 18);
				lfriend01.setColor(new ccColor3B(158,119,81));
				lfriend01.setAnchorPoint(1,1);
				lfriend01.setPosition(bg_highscore.contentSize().width * .95f,bg_highscore.contentSize().height * .9f);
				
				// A name may use the paper width minus its score's width minus a 15 % margin. A
				// longer name is scaled down to fit and never scaled up.
				float textWidth = bg_highscore.contentSize().width - lfriend01.contentSize().width - bg_highscore.contentSize().width*.15f;
				if (friend_text01.contentSize().width > textWidth) {
					friend_text01.setScale(Math.min(1, textWidth / friend_text01.contentSize().width));
				}
				
				bg_highscore.addChild(friend_text01,2);
				bg_highscore.addChild(lfriend01,2);
			}
			
			if (scores.keySet().size() >= 2) {
				CCLabel friend_text02 = CCLabel.labelWithString(hName2, Main.getTypeface("Slackey"), 18);
				friend_text02.setColor(new ccColor3B(158,119,81));
				friend_text02.setAnchorPoint(0,.5f);
				friend_text02.setPosition(bg_highscore.contentSize().width * .05f,bg_highscore.contentSize().height * .75f - friend_text02.contentSize().height/2);
				
				CCLabel lfriend02 = CCLabel.labelWithString(""+highscore2, Main.getTypeface("Slackey"), 18);
				lfriend02.setColor(new ccColor3B(158,119,81));
				lfriend02.setAnchorPoint(1,1);
				lfriend02.setPosition(bg_highscore.contentSize().width * .95f,bg_highscore.contentSize().height * .75f);
				
				float textWidth = bg_highscore.contentSize().width - lfriend02.contentSize().width - bg_highscore.contentSize().width*.15f;
				if (friend_text02.contentSize().width > textWidth) {
					friend_text02.setScale(Math.min(1, textWidth / friend_text02.contentSize().width));
				}
				

				bg_highscore.addChild(friend_text02,2);
				bg_highscore.addChild(lfriend02,2);	
			}
						
			if (scores.keySet().size() >= 3) {
				CCLabel friend_text03 = CCLabel.labelWithString(hName3, Main.getTypeface("Slackey"), 18);
				friend_text03.setColor(new ccColor3B(158,119,81));
				friend_text03.setAnchorPoint(0,.5f);
				friend_text03.setPosition(bg_highscore.contentSize().width * .05f,bg_highscore.contentSize().height * .6f - friend_text03.contentSize().height/2);
				
				CCLabel lfriend03 = CCLabel.labelWithString(""+highscore3, Main.getTypeface("Slackey"), 18);
				lfriend03.setColor(new ccColor3B(158,119,81));
				lfriend03.setAnchorPoint(1,1);
				lfriend03.setPosition(bg_highscore.contentSize().width * .95f,bg_highscore.contentSize().height * .6f);
				
				float textWidth = bg_highscore.contentSize().width - lfriend03.contentSize().width - bg_highscore.contentSize().width*.15f;
				if (friend_text03.contentSize().width > textWidth) {
					friend_text03.setScale(Math.min(1, textWidth / friend_text03.contentSize().width));
				}
				
				bg_highscore.addChild(friend_text03,2);
				bg_highscore.addChild(lfriend03,2);	
			}
		}
		
		CCSprite line1 = CCSprite.spriteWithSpriteFrameName("end_line.png");
		line1.setPosition(bg_highscore.contentSize().width / 2f, bg_highscore.contentSize().height * .45f);
		
		CCSprite line2 = CCSprite.spriteWithSpriteFrameName("end_line.png");
		line2.setPosition(bg_highscore.contentSize().width / 2f, bg_highscore.contentSize().height * .25f);
		
		bg_highscore.addChild(line1,2);
		bg_highscore.addChild(line2,2);
		
		CCSprite but_menu = CCSprite.spriteWithSpriteFrameName("but_menu.png");
		
		CCSprite but_retry = CCSprite.spriteWithSpriteFrameName("but_retry.png");
		

		// Lower-left corner of the paper in layer coordinates. The menu sits at the origin, so
		// button positions are given relative to this corner with 5 % margins.
		float bgx = bg_highscore.position.x -  bg_highscore.contentSize().width*.5f;
		float bgy = bg_highscore.position.y -  bg_highscore.contentSize().height*.5f;
		

		// Menu items name their handler as a string, so the public methods gotoLevelSelection and
		// restartLevel must keep these exact names.
		CCMenuItemImage butMenu = CCMenuItemImage.itemFromNormalSprite(but_menu,but_menu,this,"gotoLevelSelection");
		butMenu.setAnchorPoint(.5f,.5f);
		butMenu.setPosition(bg_highscore.contentSize().width*.05f+bgx+butMenu.contentSize().width/2,bg_highscore.contentSize().height*.05f+bgy+butMenu.contentSize().height/2);	

		CCMenuItemImage butRetry = CCMenuItemImage.itemFromNormalSprite(but_retry,but_retry,this,"restartLevel");
		butRetry.setAnchorPoint(.5f,.5f);
		butRetry.setPosition(bg_highscore.contentSize().width*.95f+bgx-butRetry.contentSize().width/2,bg_highscore.contentSize().height*.05f+bgy+butRetry.contentSize().height/2);
		
		
		menu = CCMenu.menuWithItems(butMenu,butRetry);
		menu.setAnchorPoint(0,0);
		menu.setPosition(0,0);
		addChild(menu,5000);
		
		// The final score is shown unrolled, raised to z 1001 above the overlay (z 100), and moved
		// over 0.5 s to the horizontal centre at 35 % of the paper height.
		score.setString(""+realScore);
		reorderChild(score,1001);		
		score.setAnchorPoint(.5f, .5f);
		score.runAction(CCMoveTo.actionWithDuration(CCMoveTo.class, 0.5f, ccp(Globals.getScreenW2(), bg_highscore.contentSize().height * .35f + bgy)));
		
	}
	
	public void showNewHighscoreValkyrie() {
		// Skipped when the stored highscore is 0, so the first score ever set gets no valkyries.
		if (playfield.getRules().getStatistics().highscore != 0) {
			// Two mirrored valkyries start just off the bottom corners. After 2 s they slide in
			// over 0.8 s until three quarters of each is visible, stay for 4 s, then retreat in
			// 0.3 s.
			CCSprite wall1 = CCSprite.spriteWithSpriteFrameName("valkyrie_00.png");
			wall1.setPosition(-wall1.contentSize().width/2, -wall1.contentSize().height/2);
			wall1.setFlipX(true);
			CCSprite wall2 = CCSprite.spriteWithSpriteFrameName("valkyrie_00.png");
			wall2.setPosition(Globals.getScreenW() + wall2.contentSize().width/2, -wall2.contentSize().height/2);
			
			clEnd.addChild(wall1,1000);
			clEnd.addChild(wall2,1000);
			
			wall1.runAction(CCSequence.actions(
				CCDelayTime.actionWithDuration(CCDelayTime.class, 2.0f),
				CCMoveTo.actionWithDuration(CCMoveTo.class, .8f, ccp(wall1.contentSize().width/4, wall1.contentSize().height/4)),
				CCDelayTime.actionWithDuration(CCDelayTime.class, 4.0f),
				CCMoveTo.actionWithDuration(CCMoveTo.class, .3f, ccp(-wall1.contentSize().width/2, -wall1.contentSize().height/2))));

			wall2.runAction(CCSequence.actions(
				CCDelayTime.actionWithDuration(CCDelayTime.class, 2.0f),
				CCMoveTo.actionWithDuration(CCMoveTo.class, .8f, ccp(Globals.getScreenW() - wall2.contentSize().width/4, wall2.contentSize().height/4)),
				CCDelayTime.actionWithDuration(CCDelayTime.class, 4.0f),
				CCMoveTo.actionWithDuration(CCMoveTo.class, .3f, ccp(Globals.getScreenW()+wall2.contentSize().width/2, -wall2.contentSize().height/2))));
			
			// The highscore sound is timed to the 2 s delay of the slide-in. playHighscoreSound is
			// looked up by this name.
			runAction(CCSequence.actions(				
				CCDelayTime.actionWithDuration(CCDelayTime.class, 2.0f),
				CCCallFunc.actionWithTarget(CCCallFunc.class, this, "playHighscoreSound")
			));
			
		}
		
	}
	
	public void endNormalLevel(LevelConfiguration level, Statistics stats) {
		// After the fifth level (index 4), a rate-me notification is forced once, tracked by the
		// counter. For later levels a notification is requested only on three stars.
		if (level.index+1 == 5 && Globals.rateMeLevel5Counter==0) {
			Globals.rateMeLevel5Counter++;
			MoreGames.Notifications.requestForcedNotification(Main.instance, RateMeNotification.class);
		} else if (stats.stars>=3 && level.index+1 > 5) {
			MoreGames.Notifications.requestNotification(Main.instance);
		}
		
		CCSprite bg_highscore = CCSprite.spriteWithSpriteFrameName("end_paper.png");
		bg_highscore.setAnchorPoint(.5f,.5f);		
		bg_highscore.setPosition(Globals.getScreenW2(),Globals.hasAdBanner()?(Globals.getScreenH() - 48)*.5f:Globals.getScreenH2());
		
		clEnd.addChild(bg_highscore,1);

		
		// Level numbers shown on screen are one-based. The atlas font draws digits only.
		CCLabelAtlas levelID = CCLabelAtlas.labelWithString(
			CCLabelAtlas.class, ""+(level.index+1),
            "fonts/scorefont.png",
            80, // width of each char
            92, // height of each char
            '0' // starting char
        );
		levelID.setAnchorPoint(.5f,.5f);
		levelID.setPosition(bg_highscore.contentSize().width * .5f,bg_highscore.contentSize().height * .675f);
		levelID.setScale(.3f);
		levelID.setString(""+(level.index+1));
		

		
		bg_highscore.addChild(levelID,3);
		
		CCLabel lhighscore_text = CCLabel.labelWithString(ResHandler.getString(R.string.T_GAME_HIGHSCORE), Main.getTypeface("Slackey"), 20);
		lhighscore_text.setColor(new ccColor3B(158,119,81));
		lhighscore_text.setAnchorPoint(0,.5f);
		lhighscore_text.setPosition(bg_highscore.contentSize().width * .05f,bg_highscore.contentSize().height * .6f - lhighscore_text.contentSize().height/2);
		
		CCLabel lhighscore = CCLabel.labelWithString(""+playfield.getRules().getStatistics().highscore, Main.getTypeface("Slackey"), 20);
		lhighscore.setColor(new ccColor3B(158,119,81));
		
		lhighscore.setAnchorPoint(1,1);
		lhighscore.setPosition(bg_highscore.contentSize().width * .95f,bg_highscore.contentSize().height * .6f);
		
		// When the stored highscore is beaten, the value label shows the new score with a flash
		// animation laid over it.
		if (playfield.getRules().getStatistics().highscore < realScore) {
			showNewHighscoreValkyrie();			
			
			lhighscore.setString(""+realScore);
			
			SpriteUtil.spawnAnimationAt(SpriteUtil.makeAnimationSequence("new_highscore_%02d.png", 6, .05f),
					lhighscore, -1, lhighscore.contentSize().width / 2f, lhighscore.contentSize().height / 2f, true);
		}
		

		
		// The same fit rule as the friend rows: the caption gets the paper width minus the value
		// width minus 15 %.
		float textWidth = bg_highscore.contentSize().width - lhighscore.contentSize().width - bg_highscore.contentSize().width*.15f;
		
		if (lhighscore_text.contentSize().width > textWidth) {
			lhighscore_text.setScale(Math.min(1, textWidth / lhighscore_text.contentSize().width));
		}
		
		CCSprite line1 = CCSprite.spriteWithSpriteFrameName("end_line.png");
		line1.setPosition(bg_highscore.contentSize().width / 2f, bg_highscore.contentSize().height * .45f);
		
		CCSprite line2 = CCSprite.spriteWithSpriteFrameName("end_line.png");
		line2.setPosition(bg_highscore.contentSize().width / 2f, bg_highscore.contentSize().height * .25f);
		
		bg_highscore.addChild(line1,2);
		bg_highscore.addChild(line2,2);	
		
		bg_highscore.addChild(lhighscore_text,2);
		bg_highscore.addChild(lhighscore,2);
		
		
		// Three empty stars are placed with the middle one higher. Their world positions are saved
		// next.
		star_01 = CCSprite.spriteWithSpriteFrameName("end_star_0.png");
		star_01.setAnchorPoint(.5f, 0);
		star_01.setPosition(bg_highscore.contentSize().width * .2f, bg_highscore.contentSize().height * .55f);
		
		star_02 = CCSprite.spriteWithSpriteFrameName("end_star_0.png");
		star_02.setAnchorPoint(.5f, 0);
		star_02.setPosition(bg_highscore.contentSize().width * .5f, bg_highscore.contentSize().height * .65f);
		
		star_03 = CCSprite.spriteWithSpriteFrameName("end_star_0.png");
		star_03.setAnchorPoint(.5f, 0);
		star_03.setPosition(bg_highscore.contentSize().width * .8f, bg_highscore.contentSize().height * .55f);
		
		bg_highscore.addChild(star_01, 2);
		bg_highscore.addChild(star_02, 2);
		bg_highscore.addChild(star_03, 2);
		
		starPoint1 = star_01.convertToWorldSpaceAR(ccp(0,0));
		starPoint2 = star_02.convertToWorldSpaceAR(ccp(0,0));
		starPoint3 = star_03.convertToWorldSpaceAR(ccp(0,0));

		
		// A single sound chosen by the star count plays at once. The per-star sounds follow on the
		// star timeline below.
		switch (stats.stars) {
			case 1:
				Globals.audiobundle.playSound(R.raw.flimsy_star1);
				break;
			case 2:
				Globals.audiobundle.playSound(R.raw.flimsy_star2);
				break;
			case 3:
				Globals.audiobundle.playSound(R.raw.flimsy_star3);
				break;
		}
		

		// The stars fill on a fixed timeline: star 1 at once, star 2 after 0.328 s and star 3
		// after 0.656 s. The callbacks are looked up by method name.
		if (stats.stars>=1) {
			CCSprite star_1 = CCSprite.spriteWithSpriteFrameName("end_star_1.png");
			star_1.setAnchorPoint(.5f,.5f);
			star_1.setPosition(star_01.contentSize().width/2, star_01.contentSize().height/2);
			star_01.addChild(star_1, 2);
			
			SpriteUtil.spawnAnimationAt(SpriteUtil.makeAnimationSequence("end_star_fx_%02d.png", STAR_COUNT, STAR_FRAMETIME),
					star_01, 3, star_01.contentSize().width / 2f, star_01.contentSize().height / 2f, false);
			
			playStarSound1();		
		}
		
		if (stats.stars>=2) {
			star_02.runAction(CCSequence.actions(
				CCDelayTime.actionWithDuration(CCDelayTime.class, .328f),
				CCSpawn.actions(
						CCCallFunc.actionWithTarget(CCCallFunc.class, this, "startStarAnimation2"),
						CCCallFunc.actionWithTarget(CCCallFunc.class, this, "playStarSound2")
					)));
		}
		
		
		if (stats.stars>=3) {
			star_03.runAction(CCSequence.actions(
				CCDelayTime.actionWithDuration(CCDelayTime.class, .656f),
				CCSpawn.actions(
						CCCallFunc.actionWithTarget(CCCallFunc.class, this, "startStarAnimation3"),
						CCCallFunc.actionWithTarget(CCCallFunc.class, this, "playStarSound3")
					)));
		}



		// The first unearned star is partly filled by how far the score got between the previous
		// threshold (0 for star 1) and its own. Example: thresholds 100/200/300, one star and a
		// score of 150 give left 100, right 200 and part 0.5.
		if (stats.stars < 3) {
			int starscores[] = {playfield.getRules().getConfig().star1Score,playfield.getRules().getConfig().star2Score,playfield.getRules().getConfig().star3Score};
					
			int partialstar = stats.stars + 1;
				
			int left = partialstar==1?0:starscores[partialstar-2];
			int right = starscores[partialstar-1];
			
			float part = (float)(stats.score - left) / (right - left);
			
			CCNode parent = null;
			float starFXOffset = 0;
			// The delay matches that star's place on the fill timeline above.
			switch (partialstar) {
				case 1:
					parent = star_01;
					break;
				case 2:
					parent = star_02;
					starFXOffset = .328f;
					break;
				case 3:
					parent = star_03;
					starFXOffset = .656f;
					break;
			}
			
			// The fill sprite is anchored at its left edge, half its width left of the star's
			// centre, so it grows from left to right over the star. It stays invisible until the
			// delay ends.
			CCSprite fill = CCSprite.spriteWithSpriteFrameName("end_star_fill.png");
			CGRect r = fill.textureRect();
			final CGRect rect  = new CGRect();
			rect.set(r);
			float originalWidth = rect.size.width;
			CGPoint pos = ccp(parent.contentSize().width/2 - fill.contentSize().width/2, parent.contentSize().height/2);
			fill.setPosition(pos);
			fill.setAnchorPoint(0, .5f);
			fill.setVisible(false);
			parent.addChild(fill, 100);
			
			// grow the visible part of the fill sprite up to the reached fraction
			final float part_f = part;
			// Over 0.5 s the texture rect is cut to part × time of its full width. It is then
			// converted to pixels and written into the texture coordinates and quad, so only the
			// left part is drawn.
			fill.runAction(CCSequence.actions(
					CCDelayTime.actionWithDuration(CCDelayTime.class, starFXOffset),
					new CCActionInterval() {
						{
							initWithDuration(.5f);
						}
						@Override
						public void update(float time) {
							rect.size.width = originalWidth * part_f * time;
							CGRect pixels = new CGRect();
							CCMacros.CC_RECT_POINTS_TO_PIXELS(rect, pixels);
							fill.setVisible(true);
							fill.updateTextureCoords(pixels);
							fill.setQuadVertices(fill.quad(), fill.offsetPositionInPixels().x, fill.offsetPositionInPixels().x + pixels.size.width, fill.offsetPositionInPixels().y, fill.offsetPositionInPixels().y + pixels.size.height);
						}
					}));
		}
		
		
		CCSprite but_menu = CCSprite.spriteWithSpriteFrameName("but_menu.png");
		CCSprite but_next = CCSprite.spriteWithSpriteFrameName("but_next.png");
		CCSprite but_retry = CCSprite.spriteWithSpriteFrameName("but_retry.png");

		float bgx = bg_highscore.position.x -  bg_highscore.contentSize().width*.5f;
		float bgy = bg_highscore.position.y -  bg_highscore.contentSize().height*.5f;
		

		// Three buttons along the bottom: menu on the left, retry in the centre and next on the
		// right. Each names a public method of this class.
		CCMenuItemImage butMenu = CCMenuItemImage.itemFromNormalSprite(but_menu,but_menu,this,"gotoLevelSelection");
		butMenu.setAnchorPoint(.5f,.5f);
		butMenu.setPosition(bg_highscore.contentSize().width*.05f+bgx+butMenu.contentSize().width/2,bg_highscore.contentSize().height*.05f+bgy+butMenu.contentSize().height/2);	

		CCMenuItemImage butRetry = CCMenuItemImage.itemFromNormalSprite(but_retry,but_retry,this,"restartLevel");
		butRetry.setAnchorPoint(.5f,.5f);
		butRetry.setPosition(bg_highscore.contentSize().width*.5f+bgx,bg_highscore.contentSize().height*.05f+bgy+butRetry.contentSize().height/2);

		
		CCMenuItemImage butNext = CCMenuItemImage.itemFromNormalSprite(but_next,but_next,this,"gotoNextLevel");
		butNext.setAnchorPoint(.5f,.5f);
		butNext.setPosition(bg_highscore.contentSize().width*.95f+bgx-butNext.contentSize().width/2,bg_highscore.contentSize().height*.05f+bgy+butNext.contentSize().height/2);
		
		menu = CCMenu.menuWithItems(butMenu,butRetry,butNext);
		menu.setAnchorPoint(0,0);
		menu.setPosition(0,0);
		addChild(menu,5000);

		
		reorderChild(score,1001);		
		score.setAnchorPoint(.5f, .5f);
		score.runAction(CCMoveTo.actionWithDuration(CCMoveTo.class, 0.5f, ccp(Globals.getScreenW2(), bg_highscore.contentSize().height * .35f + bgy)));
		
		// The star markers next to the score shrink away 0.328 s apart. Empty slots still advance
		// the counter, so each marker keeps its slot's delay.
		int i = 0;
		for (CCSprite noobstar : noobstars) {
			if (noobstar != null) {
				noobstar.stopAllActions();
				noobstar.runAction(CCSequence.actions(
					CCDelayTime.actionWithDuration(CCDelayTime.class, i++ * .328f),
					CCScaleTo.actionWithDuration(CCScaleTo.class, .25f, 0)
				));
			} else
				i++;
		}		
	}

	/**
	 * Re-creates the odin flash so it matches the current score label.
	 */
	private void resetOdinFlashPosition() {
		// Does nothing when no flash is shown. Otherwise the flash is removed and spawned again on
		// the score label.
		if (odinFlash != null) {
			enableOdinScore(false);
			enableOdinScore(true);
		}
	}

	public void gotoLevelSelection() {
		LevelConfiguration lvl = playfield.getRules().getConfig();
		// Opens the campaign with the current level index.
		Globals.openCampaign(lvl.campaign, lvl.index);
	}
	
	public void gotoCampaignEndScreen() {
		// The loading overlay covers the loading of the menu images and the switch to the outro
		// scene.
		Main.instance.setIngameLoaderVisibility(true);
		ImagesLoader.loadMenuImages();
		LevelConfiguration lvl = playfield.getRules().getConfig();
		CCDirector.sharedDirector().replaceScene(new OutroScene(lvl.campaign));
		Main.instance.setIngameLoaderVisibility(false);
	}
	
	public void restartLevel() {
		// The pause flag is cleared before the same level index is rebuilt and started directly.
		Globals.isIngamePause = false;
		LevelConfiguration level = playfield.getRules().getConfig();
		Globals.startLevelDirectly(level.campaign.createLevel(level.index));
	}
	
	public void gotoNextLevel() {
		LevelConfiguration level = playfield.getRules().getConfig();
		// After the last level of the campaign, the outro screen is shown instead of a next level.
		if (level.index + 1 >= level.campaign.getLevelCount()) {
			gotoCampaignEndScreen();
		} else {
			Globals.startLevel(level.campaign.createLevel(level.index + 1));
		}
	}

	/**
	 * Undoes the end screen for a new round: the controls go back in game, the overlay is hidden
	 * at opacity 0, the menu is removed, and the score label returns to the position and left
	 * anchor saved in init.
	 */
	public void startNewLevel() {
		control.setState(Controls.State.Ingame);
		
		clEnd.setVisible(false);
		clEnd.setOpacity(0);
		
		
		removeChild(menu,true);
		score.setPosition(scoreX, scoreY);
		score.setAnchorPoint(0, .5f);
		
		Globals.audiobundle.playIntro("intro", "ingameloop");
	}
	
	public void startStarAnimation2() {		
		// Delayed callback from endNormalLevel. It puts the filled star into the second holder and
		// plays the burst animation on it.
		CCSprite star_2 = CCSprite.spriteWithSpriteFrameName("end_star_1.png");
		star_2.setAnchorPoint(.5f,.5f);
		star_2.setPosition(star_02.contentSize().width/2, star_02.contentSize().height/2);
		star_02.addChild(star_2, 2);
		
		SpriteUtil.spawnAnimationAt(SpriteUtil.makeAnimationSequence("end_star_fx_%02d.png", STAR_COUNT, STAR_FRAMETIME),
				star_02, 3, star_02.contentSize().width / 2f, star_02.contentSize().height / 2f, false);
	}
	
	public void startStarAnimation3(){
		// The same as startStarAnimation2, for the third holder.
		CCSprite star_3 = CCSprite.spriteWithSpriteFrameName("end_star_1.png");
		star_3.setAnchorPoint(.5f,.5f);
		star_3.setPosition(star_03.contentSize().width/2, star_03.contentSize().height/2);
		star_03.addChild(star_3, 2);
		
		SpriteUtil.spawnAnimationAt(SpriteUtil.makeAnimationSequence("end_star_fx_%02d.png", STAR_COUNT, STAR_FRAMETIME),
				star_03, 3, star_03.contentSize().width / 2f, star_03.contentSize().height / 2f, false);
	}
	
	public void playStarSound1() {
		Globals.audiobundle.playSound(R.raw.star1);
	}
	
	public void playStarSound2() {
		Globals.audiobundle.playSound(R.raw.star2);
	}
	
	public void playStarSound3() {
		Globals.audiobundle.playSound(R.raw.star3);
	}
	
	public void playHighscoreSound() {
		Globals.audiobundle.playSound(R.raw.highscore);
	}
		
	// -------------------------------------------------------------------
	// Touches
	// -------------------------------------------------------------------

	@Override
	public boolean ccTouchBegan(UITouch touch) {
		// While paused, the touch is claimed but ignored. Since it was claimed, its moved and
		// ended events come back here and return early.
		if (Globals.isIngamePause) return true;
		
		CGPoint uiPoint = touch.locationInView();
		// Converts the view location to GL coordinates before the controls hit-test it.
		CGPoint glCoord = CCDirector.sharedDirector().convertToGL(uiPoint);
		float x = glCoord.x;
		float y = glCoord.y;
        return control.ccTouchBegan(touch, x, y);
	}
	
	@Override
	public void ccTouchMoved(UITouch touch) {
		if (Globals.isIngamePause) return;
		control.ccTouchMoved(touch);
		
		// Each move or release resets the idle timer that update uses to fade the buttons back in.
		control.timeWithoutTouch = 0;
	}
	
	@Override
	public void ccTouchEnded(UITouch touch) {
		if (Globals.isIngamePause) return;
		control.ccTouchEnded(touch);
		
		control.timeWithoutTouch = 0;
	}
	
	@Override
	public void ccTouchCancelled(UITouch touch) {
		// A cancelled touch is handled like a released one, so the controls do not keep a stuck
		// press.
		ccTouchEnded(touch);
	}
	
	// -------------------------------------------------------------------
	// Cleanup
	// -------------------------------------------------------------------
	
	@Override
	public void cleanup() {
		super.cleanup();
		// The controls are dropped, and this layer is taken off the touch dispatcher.
		control = null;
		
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		setIsTouchEnabled(false);
	}

	/**
	 * Enables or disables the display of the odin score.
	 * @param enable whether the flash is shown
	 */
	public void enableOdinScore(boolean enable) {
		// The guard keeps at most one flash. It is spawned as a child of the score label at its
		// centre, scaled 5× inside that label.
		if (enable && odinFlash == null) {
			odinFlash = SpriteUtil.spawnAnimationAt(
				SpriteUtil.makeAnimationSequence("odin_score_%02d.png", 4, .05f),
				score, -1,
				score.contentSize().width / 2f,
				score.contentSize().height / 2f,
				true);
			odinFlash.setAnchorPoint(.5f, .5f);
			odinFlash.setScale(5);
		}
		
		// Disabling removes the flash from the score label and clears the field, so a later enable
		// builds a new one.
		if (!enable && odinFlash != null) {
			score.removeChild(odinFlash, true);
			odinFlash = null;
		}
	}
	
	public void playStarReachedEffect(int star) {
		// Fills every empty slot up to the reached star, so reaching star 3 first also creates
		// markers 1 and 2. Filled slots are left alone.
		for (int i = 0;i<=star-1;i++) {
			if (noobstars[i] == null) {
				CCAnimation anim_spawn = SpriteUtil.makeAnimationSequence("noobstar_%02d.png", 6, .075f);
				CCSprite sprite = CCSprite.spriteWithSpriteFrame(anim_spawn.frames().get(0));
				// A marker appears large at two thirds of the screen height. It plays its 6-frame
				// intro, shrinks to 0.5 while flying beside the score label, and then pulses
				// between 0.45 and 0.5.
				sprite.setPosition(Globals.getScreenW2(), Globals.getScreenH()*.66f);
				sprite.setAnchorPoint(.5f,.5f);
				sprite.setScale(2);
				CGPoint pos_final = ccp(score.position.x, score.position.y);
				// Markers are spaced by 0.65 of half their width per slot. In the normal layout
				// they start two slots to the right of the label's anchor, so slot 1 sits 3 × 0.65
				// × half-width to the right of it.
				pos_final.x+=.65f*(sprite.contentSize().width*.5f)*(Config.SMALL_VERSION?i:(2+i));
				pos_final.y-=sprite.contentSize().height*.5f*.55f;
				
				sprite.runAction(CCInfiniteSequence.actions(
						CCAnimate.actionWithAnimation(CCAnimate.class, anim_spawn, false),
						CCSpawn.actions(
								CCScaleTo.actionWithDuration(CCScaleTo.class, .4f, .5f),
								CCMoveTo.actionWithDuration(CCMoveTo.class, .4f, pos_final)
							),
						CCRepeatForever.actionWithAction(CCRepeatForever.class,
								CCSequence.actions(
										CCScaleTo.actionWithDuration(CCScaleTo.class, .65f, .45f),
										CCScaleTo.actionWithDuration(CCScaleTo.class, .65f, .5f))
								)
					));
				
				noobstars[i] = sprite;
				addChild(sprite);
			}
		}
		// The sound matches the star just reached, not the number of markers created.
		switch (star) {
			case 1:playStarSound1();break;
			case 2:playStarSound2();break;
			case 3:playStarSound3();break;
		}
	}

}
