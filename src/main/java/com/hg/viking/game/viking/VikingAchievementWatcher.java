/*
 * Turns game events into achievement unlocks and progress updates through HighscoreHandler.
 * initLevel resets the per-level flags and subscribes two listeners. A Rules listener checks combo
 * and chain thresholds, and a Playfield listener counts cube types when the level is ending.
 * Player state callbacks and onUpdate track whether the player jumped, the highest point reached
 * before a fall, and time spent off the ground. onGameFinished reads those fields together with
 * the statistics to settle star, score, flatness, campaign and star-collection achievements.
 */
package com.hg.viking.game.viking;

import com.hg.viking.game.AchievementWatcher;
import com.hg.viking.game.Buff;
import com.hg.viking.game.Campaign;
import com.hg.viking.game.Campaigns;
import com.hg.viking.game.Combo;
import com.hg.viking.game.GameObject;
import com.hg.viking.game.LevelConfiguration;
import com.hg.viking.game.Player;
import com.hg.viking.game.Playfield;
import com.hg.viking.game.Rules;
import com.hg.viking.game.Statistics;
import com.hg.viking.game.cubes.Cube;
import com.hg.viking.game.cubes.Runewords;
import com.hg.viking.highscores.HighscoreHandler;

import java.util.EnumMap;
import java.util.Map;

public class VikingAchievementWatcher extends AchievementWatcher {

	/** combos and raids */
	public static final int ACH_COMBO_1 = 938872;
	public static final int ACH_COMBO_2 = 940042;
	public static final int ACH_COMBO_3 = 940052;
	public static final int ACH_COMBO_500 = 957482;
	/**
	 * Each combo adds 0.002, which is 1/500, toward this count.
	 */
	public static final float ACH_COMBO_500_COUNT = 500;
	public static final int ACH_COMBO_100 = 957472;
	public static final float ACH_COMBO_100_COUNT = 100;
	public static final int ACH_CHAIN_50 = 957502;
	/**
	 * The chain increment 0.02 is 1/50 of this count.
	 */
	public static final float ACH_CHAIN_50_COUNT = 50;
	public static final int ACH_RAID_500 = 957522;
	public static final float ACH_RAID_500_COUNT = 500;
	public static final int ACH_CHAIN_100 = 957512;
	public static final float ACH_CHAIN_100_COUNT = 100;
	public static final int ACH_3_CHAIN_ROW = 957622;
	public static final int ACH_CHAIN_ONLY = 957492;
	public static final int ACH_NO_SCORE = 957532;
	
	/** runes */
	public static final int ACH_RUNE_FREYA = 958012;
	public static final int ACH_RUNE_THOR = 958032;
	public static final int ACH_RUNE_LOKI = 958022;
	public static final int ACH_RUNE_ODIN = 958592;
	public static final int ACH_HEAVY_WEIGHT = 958602;
	public static final int ACH_RUNE_DROID = 958042;

	/** stars */
	public static final int ACH_STARS_1 = 939992;
	public static final int ACH_STARS_2 = 940002;
	public static final int ACH_STARS_3 = 940012;
	public static final int ACH_STARS_COLLECTION_1 = 961092;
	public static final float ACH_STARS_COLLECTION_1_COUNT = 25;
	public static final int ACH_STARS_COLLECTION_2 = 961102;
	public static final float ACH_STARS_COLLECTION_2_COUNT = 100;
	public static final int ACH_STARS_COLLECTION_3 = 961112;
	public static final float ACH_STARS_COLLECTION_3_COUNT = 150;
	public static final int ACH_STARS_COLLECTION_4 = 1068762;
	public static final float ACH_STARS_COLLECTION_4_COUNT = 240;

	/** special */
	public static final int ACH_ARK_ERIK = 961142;
	public static final int ACH_WORLD_IS_FLAT = 961182;
	public static final int ACH_VIKINGS_CAN_FLY = 961132;
	public static final float ACH_VIKINGS_CAN_FLY_TIME = 20;
	public static final int ACH_VIKINGS_CANT_FLY = 961122;
	public static final float ACH_VIKINGS_CANT_FLY_HEIGHT = 30;
	public static final int ACH_VALHALLAS_DOORS = 961212;
	public static final float ACH_VALHALLAS_DOORS_HEIGHT = 25;

	/** cubes */
	public static final int ACH_PICKUP_CRATES_100 = 940022;
	public static final float ACH_PICKUP_CRATES_100_COUNT = 100;

	/** campaigns */
	public static final int ACH_CAMPAIGN_1 = 940032;
	public static final int ACH_CAMPAIGN_2 = 1068752;

	/**
	 * initLevel clears playerIsJumped, playerFlyTime and the combo flags. playerFallFromHeight is
	 * cleared only when a fall ends in Idle.
	 */
	public boolean playerIsJumped = false;
	/**
	 * Holds the highest y seen across one airborne sequence. Because it is cleared only on landing
	 * in Idle, a jump followed by a fall keeps the jump's peak.
	 */
	public float playerFallFromHeight = 0;
	/**
	 * Accumulated dt while in air or grab states. onUpdate resets it after unlocking the fly
	 * achievement.
	 */
	public float playerFlyTime = 0;

	/**
	 * These are sticky flags, only ever set to true during a level. onGameFinished compares them
	 * for the flat-world achievement.
	 */
	public boolean didVerticalCombos = false;
	public boolean didHorizontalCombos = false;
	
	@Override
	public void initLevel(LevelConfiguration level, Rules rules) {
		super.initLevel(level, rules);
		
		playerIsJumped = false;
		playerFlyTime = 0;
		didVerticalCombos = false;
		didHorizontalCombos = false;
		
		rules.addListener(new Rules.Listener() {
			
			@Override
			public void onSpecialEffect(Combo combo, Object special, Object result) {
			}
			
			@Override
			public void onScoreChanged(int newScore) {
			}
			
			@Override
			public void onScoreAdded(int scoreIncrement) {
			}
			
			@Override
			public void onProgressUpdate(int level) {
			}
			
			@Override
			public void onGameFinished(Playfield.State state, Statistics stats) {
			}
			
			@Override
			public void onCubeSpawned(final GameObject cube) {
			}
			
			@Override
			public void onCombo(final Combo combo) {
				// The OR keeps earlier results. For example, a 3-wide, 1-high combo sets only the
				// horizontal flag.
				didVerticalCombos |= combo.getHeight() > 1;
				didHorizontalCombos |= combo.getWidth() > 1;

				// Each increment is the reciprocal of its count: 0.01 is 1/100 and 0.002 is 1/500.
				HighscoreHandler.addAchievementProgress(ACH_COMBO_100, 0.01f, ACH_COMBO_100_COUNT, true);
				HighscoreHandler.addAchievementProgress(ACH_COMBO_500, 0.002f, ACH_COMBO_500_COUNT, true);
				
				// Any combo with a chain level above zero counts as a chain and advances both
				// chain counters.
				if(combo.chainLevel > 0){
					HighscoreHandler.unlockAchievement(ACH_CHAIN_ONLY);
					
					HighscoreHandler.addAchievementProgress(ACH_CHAIN_50, 0.02f, ACH_CHAIN_50_COUNT, true);
					HighscoreHandler.addAchievementProgress(ACH_CHAIN_100, 0.01f, ACH_CHAIN_100_COUNT, true);
				}
				
				// This needs at least two matched items in a combo reached at chain level three or
				// higher.
				if(combo.count >= 2 && combo.chainLevel >= 3){
					HighscoreHandler.unlockAchievement(ACH_3_CHAIN_ROW);
				}
				
				if(combo.count >= 9){
					HighscoreHandler.unlockAchievement(ACH_COMBO_1);
				}
				
				// ACH_COMBO_2 needs at least one item with a time bonus of 2 or more. ACH_COMBO_3
				// below tightens the count to 12.
				if(combo.count >= 1 && combo.timeBonus >= 2){
					HighscoreHandler.unlockAchievement(ACH_COMBO_2);
				}
				
				if(combo.count >= 12 && combo.timeBonus >= 2){
					HighscoreHandler.unlockAchievement(ACH_COMBO_3);
				}
			}

			@Override
			public void onBuffsChanged(Iterable<Buff> buffs) {
			}
			
			@Override
			public void onGroundHeightChanged(float oldHeight, float newHeight) {
			}
		});
		
		rules.getPlayfield().addPlayfieldListener(new Playfield.Listener(){
			
			@Override
			public void onStateChanged(Playfield.State state) {
				switch(state){
				case Ending:
					// every allowed cube type must be on the field exactly twice
					Map<Cube.Type,Integer> typecount = new EnumMap<Cube.Type, Integer>(Cube.Type.class);
					boolean ach_arkerik_successful = true;
					// Counts every cube on the field by type. A type with no cubes has no map
					// entry, which is why the lookup can return null.
					for(GameObject object : rules.getPlayfield().getObjects()){
						if(object instanceof Cube){
							Cube.Type type = ((Cube)object).getType();
							
							Integer num = typecount.get(type);
							
							typecount.put(type, num == null? 1 : num + 1);
						}
					}
					
					// Only allowed types are checked, so cubes of other types do not fail the
					// test. If the allowed list is empty, the achievement unlocks. For example,
					// with allowed {A, B} and a field of A, A, B, B gets 1 and the loop stops.
					for(Cube.Type type : rules.getConfig().allowedCubeTypes){
						Integer num = typecount.get(type);
						
						if(num == null || num != 2){
							ach_arkerik_successful = false;
							break;
						}
					}

					if(ach_arkerik_successful){
						HighscoreHandler.unlockAchievement(ACH_ARK_ERIK);
					}
					break;
				default:
					break;
				}
			}
			
		});
	}
	
	
	@Override
	public void onGameFinished(Playfield.State state, Statistics statistics) {
		// Stars count only for levels that have them. A result of 0 stars, or any value above 3,
		// unlocks nothing.
		if(getConfig().hasStars){
			switch (statistics.stars) {
			case 1:
				HighscoreHandler.unlockAchievement(ACH_STARS_1);
				break;
			case 2:
				HighscoreHandler.unlockAchievement(ACH_STARS_2);
				break;
			case 3:
				HighscoreHandler.unlockAchievement(ACH_STARS_3);
				// Three stars without a single jump during the level, since initLevel resets the
				// flag.
				if(!playerIsJumped){
					HighscoreHandler.unlockAchievement(ACH_HEAVY_WEIGHT);
				}
				break;
			}
		}
		
		if(statistics.score == 0){
			HighscoreHandler.unlockAchievement(ACH_NO_SCORE);
		}
		
		// At least one wide combo and never a tall one during the level.
		if(didHorizontalCombos && !didVerticalCombos){
			HighscoreHandler.unlockAchievement(ACH_WORLD_IS_FLAT);
		}
		
		HighscoreHandler.addAchievementProgress(ACH_RAID_500, 0.002f, ACH_RAID_500_COUNT, false);
		
		float progress;
		int numberOfLevelsDone;
		Campaign campaign;
		// Campaign index 1 feeds ACH_CAMPAIGN_1 and index 2 feeds ACH_CAMPAIGN_2. Any other index
		// updates neither.
		switch(getConfig().campaign.getCampaignIndex()){
		case 1:
			numberOfLevelsDone = 0;
			campaign = getConfig().campaign;
			// Walks level indices from getLevelCount() - 1 down to 0 and counts the ones played.
			for(int i = campaign.getLevelCount(); --i >= 0; ){
				if(campaign.wasLevelPlayed(i)) numberOfLevelsDone++;
			}
			
			// The ratio of played levels, for example 6 of 24 gives 0.25.
			progress = numberOfLevelsDone * 1f / campaign.getLevelCount();
			
			HighscoreHandler.updateAchievementProgress(ACH_CAMPAIGN_1, progress);
			break;
		case 2:
			numberOfLevelsDone = 0;
			campaign = getConfig().campaign;
			for(int i = campaign.getLevelCount(); --i >= 0; ){
				if(campaign.wasLevelPlayed(i)) numberOfLevelsDone++;
			}
			
			progress = numberOfLevelsDone * 1f / campaign.getLevelCount();
			
			HighscoreHandler.updateAchievementProgress(ACH_CAMPAIGN_2, progress);
			break;
		}
		
		// stars
		{
			// Sums stars from both campaigns and divides by each threshold. For example, 50 stars
			// gives 2.0, 0.5, about 0.33 and about 0.21; ratios above 1 are passed on unchanged.
			Campaign homelands = Campaigns.getCampaign(Campaigns.HOMELANDS);
			Campaign egypt = Campaigns.getCampaign(Campaigns.EGYPT);
			
			int numberOfTotalStars = homelands.getAllLevelStars();
			numberOfTotalStars += egypt.getAllLevelStars();
			
			HighscoreHandler.updateAchievementProgress(ACH_STARS_COLLECTION_1, numberOfTotalStars * 1f / ACH_STARS_COLLECTION_1_COUNT);
			HighscoreHandler.updateAchievementProgress(ACH_STARS_COLLECTION_2, numberOfTotalStars * 1f / ACH_STARS_COLLECTION_2_COUNT);
			HighscoreHandler.updateAchievementProgress(ACH_STARS_COLLECTION_3, numberOfTotalStars * 1f / ACH_STARS_COLLECTION_3_COUNT);
			HighscoreHandler.updateAchievementProgress(ACH_STARS_COLLECTION_4, numberOfTotalStars * 1f / ACH_STARS_COLLECTION_4_COUNT);
		}
	}
	

	@Override
	public void onPlayerGrabbedObject(GameObject object) {
		super.onPlayerGrabbedObject(object);
		
		if(object instanceof Cube){
			// Only cubes count toward the pickup achievement; grabbing any other object does not.
			HighscoreHandler.addAchievementProgress(ACH_PICKUP_CRATES_100, 0.01f, ACH_PICKUP_CRATES_100_COUNT, true);
		}
	}
	
	@Override
	public void onPlayerEnterState(Player player, GameObject.State state, GameObject.State fromState) {
		switch (state) {
		// Landing clears fly time. The Valhalla achievement needs the player at y 25 or higher
		// while holding a Chest cube.
		case Idle:
			playerFlyTime = 0;
			if(player.getY() >= ACH_VALHALLAS_DOORS_HEIGHT){
				if(player.getGrabbedObject() instanceof Cube){
					if(((Cube)player.getGrabbedObject()).getType() == Cube.Type.Chest){
						HighscoreHandler.unlockAchievement(ACH_VALHALLAS_DOORS);
					}
				}
			}
			break;
			
		case Jumping:
		case DoubleJump:
			// There is no break here, so a jump also runs the fall-height bookkeeping below.
			playerIsJumped = true;
			// falls through
		case Falling:
			switch(fromState){
			// Coming from a grab or a drop leaves both the peak height and the fly time untouched.
			case GrabUp:
			case GrabDown:
			case GrabSide:
			case Drop:
				break;
			case Jumping:
			case DoubleJump:
			case Falling:
				// keep the fly time running
				playerFallFromHeight = Math.max(playerFallFromHeight, player.getY());
				break;
			default:
				// Entering the air from any other state, such as Idle, raises the peak and
				// restarts the fly timer.
				playerFallFromHeight = Math.max(playerFallFromHeight, player.getY());
				playerFlyTime = 0;
				break;
			}
			break;
		default:
			break;
		}
		// The subclass bookkeeping runs before the base handler.
		super.onPlayerEnterState(player, state, fromState);
	}
	
	@Override
	public void onPlayerLeaveState(Player player, GameObject.State state, GameObject.State nextState) {
		switch (state) {
		case Falling:
			// The drop is measured from the recorded peak. For example, a peak of 40 leaving the
			// fall at y 8 gives 32, which reaches the 30 threshold.
			float fallen = playerFallFromHeight - player.getY();
			// The peak is kept unless the fall ends in Idle, so a fall into a grab continues the
			// same airborne sequence.
			if(nextState == GameObject.State.Idle) playerFallFromHeight = 0;
			
			if(fallen >= ACH_VIKINGS_CANT_FLY_HEIGHT){
				HighscoreHandler.unlockAchievement(ACH_VIKINGS_CANT_FLY);
			}
			break;

		default:
			break;
		}
		
		super.onPlayerLeaveState(player, state, nextState);
	}
	
	
	@Override
	public void onUpdate(float dt) {
		// check for can fly
		switch(getRules().getPlayfield().getPlayer().getState()){
		case GrabDown:
		case GrabSide:
		case GrabUp:
		case Drop:
		case DoubleJump:
		case Falling:
		case Jumping:
			playerFlyTime += dt;
			if(playerFlyTime >= ACH_VIKINGS_CAN_FLY_TIME){
				HighscoreHandler.unlockAchievement(ACH_VIKINGS_CAN_FLY);
				playerFlyTime = 0;
			}
			break;
			
		default:
			break;
		}
		
		super.onUpdate(dt);
	}
	
	
	@Override
	public void onRuneActionStarts(Runewords.RuneWord word) {
		// Each of the five rune words maps to its own achievement. Any other word unlocks nothing
		// before the base call.
		switch(word){
		case ODIN:
			HighscoreHandler.unlockAchievement(ACH_RUNE_ODIN);
			break;
		case THOR:
			HighscoreHandler.unlockAchievement(ACH_RUNE_THOR);
			break;
		case LOKI:
			HighscoreHandler.unlockAchievement(ACH_RUNE_LOKI);
			break;
		case FREYA:
			HighscoreHandler.unlockAchievement(ACH_RUNE_FREYA);
			break;
		case DROID:
			HighscoreHandler.unlockAchievement(ACH_RUNE_DROID);
			break;
		}
		
		super.onRuneActionStarts(word);
	}
	
}
