/*
 * Declares one campaign: it passes the Campaign base its id and ordered level names, sets its
 * music keys and leaderboard ids, supplies DefaultRules, an EgyptAchievementWatcher and the Egypt
 * cube type list, and offers one createLevel method per named level. Each of those methods fills a
 * fresh LevelConfiguration with a falling speed, a background drawable, three ascending star
 * thresholds and an array of spawn pools. The pools are composed from SpawnPool.List, Random,
 * RandomPool, ByClass, Join, Chain and RandomChain builders. Some methods also prebuild the
 * playfield: they assign level.rules, then call createPlayfieldFromBitmap with the level and its
 * map, then place fixed pieces with playfield.add, keeping that order every time. The level
 * methods share no fields; each call creates new pools and new cube objects.
 */
package com.hg.viking.game.viking.egypt;

import com.hg.viking.R;
import com.hg.viking.game.AchievementWatcher;
import com.hg.viking.game.Campaign;
import com.hg.viking.game.LevelConfiguration;
import com.hg.viking.game.Rules;
import com.hg.viking.game.SpawnPool;
import com.hg.viking.game.cubes.Cube;
import com.hg.viking.game.cubes.Cube.Type;
import com.hg.viking.game.cubes.Obelisk;
import com.hg.viking.game.cubes.ObeliskTip;
import com.hg.viking.game.cubes.Rock;
import com.hg.viking.game.cubes.Runestone;
import com.hg.viking.game.cubes.Vase;
import com.hg.viking.game.viking.DefaultRules;
import com.hg.viking.scenes.HintScene;

import java.util.List;

/**
 * The egypt campaign in the game.
 */
public class EgyptCampaign extends Campaign
{
	//===========================================================================
	// Setup
	//===========================================================================

	public EgyptCampaign()
	{
		// Hands the base class the campaign id and thirty level names, split by a blank line into
		// a run of nineteen and a run of eleven, followed by a trailing null. Each name matches,
		// letter for letter, the suffix of a createLevel method in this class and reappears in the
		// leaderboard calls below. Keeping all three spellings identical, including the unusual
		// EgyptBurriedAlive, keeps them in step.
		super("egypt", "LevelEgyptLowPyramid", "LevelEgyptLearningVase", "LevelEgyptFastDecision", "LevelEgyptRollin", "LevelEgyptLearningObelisk", "LevelEgyptGodsWar", "LevelEgyptHighPyramid", "LevelEgyptFragileTombs",
			"LevelEgyptBullettime", "LevelEgyptPairs", "LevelEgyptOneWall", "LevelEgyptOdinsGrave", "LevelEgyptHinkelisk", "LevelEgyptStairBuilder", "LevelEgyptDropMega", "LevelEgyptCheops", "LevelEgyptBurriedAlive", "LevelEgyptRandom1", "LevelEgyptTetris",
			
			"LevelEgyptObeliskRamp", "LevelEgyptChainreaction", "LevelEgyptPorousLine", "LevelEgyptPickVases", "LevelEgyptRandom2", "LevelEgyptCubeStoneRain", "LevelEgyptRainman", "LevelEgyptTowerade", "LevelEgyptAirstack", "LevelEgyptFallingPyramids", "LevelEgyptScatteredObelisk", null);
		
		// The three sound keys are plain strings that all end in _egypt, so a misspelt key is not
		// caught when compiling.
		soundKey_ingame_intro = "intro_egypt";
		soundKey_ingame_loop = "ingameloop_egypt";
		soundKey_levelselect_loop = "levelselectloop_egypt";
		
		// Campaign-wide leaderboard id, kept apart from the per-level ids set below; it sits 70
		// above the last per-level id, 793686.
		openfeint_campaign_LeaderboardId = 793756;
		
		// define leaderboard ids for every level
		setOpenFeintLeaderBoard("LevelEgyptLowPyramid", 				793396);
		// The per-level ids climb by 10 from 793396, in the same order as the names passed to
		// super, so the level at zero-based index k gets 793396 + 10k. For example,
		// LevelEgyptGodsWar at index 5 gets 793396 + 50 = 793446.
		setOpenFeintLeaderBoard("LevelEgyptLearningVase", 				793406);
		setOpenFeintLeaderBoard("LevelEgyptFastDecision", 				793416);
		setOpenFeintLeaderBoard("LevelEgyptRollin", 					793426);
		setOpenFeintLeaderBoard("LevelEgyptLearningObelisk", 			793436);
		setOpenFeintLeaderBoard("LevelEgyptGodsWar", 					793446);
		setOpenFeintLeaderBoard("LevelEgyptHighPyramid", 				793456);
		setOpenFeintLeaderBoard("LevelEgyptFragileTombs", 				793466);
		setOpenFeintLeaderBoard("LevelEgyptBullettime", 				793476);
		setOpenFeintLeaderBoard("LevelEgyptPairs", 						793486);
		setOpenFeintLeaderBoard("LevelEgyptOneWall", 					793496);
		setOpenFeintLeaderBoard("LevelEgyptOdinsGrave", 				793506);
		setOpenFeintLeaderBoard("LevelEgyptHinkelisk", 					793516);
		setOpenFeintLeaderBoard("LevelEgyptStairBuilder", 				793526);
		setOpenFeintLeaderBoard("LevelEgyptDropMega", 					793536);
		setOpenFeintLeaderBoard("LevelEgyptCheops", 					793546);
		setOpenFeintLeaderBoard("LevelEgyptBurriedAlive", 				793556);
		setOpenFeintLeaderBoard("LevelEgyptRandom1", 					793566);
		setOpenFeintLeaderBoard("LevelEgyptTetris", 					793576);

		// The second run starts at LevelEgyptObeliskRamp, index 19, which gets 793396 + 190 =
		// 793586; it carries on with the same step of 10 and no gap, ending at
		// LevelEgyptScatteredObelisk, index 29, with 793686.
		setOpenFeintLeaderBoard("LevelEgyptObeliskRamp", 				793586);
		setOpenFeintLeaderBoard("LevelEgyptChainreaction", 				793596);
		setOpenFeintLeaderBoard("LevelEgyptPorousLine", 				793606);
		setOpenFeintLeaderBoard("LevelEgyptPickVases", 					793616);
		setOpenFeintLeaderBoard("LevelEgyptRandom2", 					793626);
		setOpenFeintLeaderBoard("LevelEgyptCubeStoneRain", 				793636);
		setOpenFeintLeaderBoard("LevelEgyptRainman", 					793646);
		setOpenFeintLeaderBoard("LevelEgyptTowerade", 					793656);
		setOpenFeintLeaderBoard("LevelEgyptAirstack", 					793666);
		setOpenFeintLeaderBoard("LevelEgyptFallingPyramids", 			793676);
		setOpenFeintLeaderBoard("LevelEgyptScatteredObelisk", 			793686);
	}
	
	/**
	 * Each call returns a new DefaultRules built from the given configuration. The level methods
	 * that prebuild a playfield call this themselves and store the result in level.rules before
	 * they create the playfield.
	 */
	@Override
	public Rules createRules(LevelConfiguration level)
	{
		return new DefaultRules(level);
	}
	
	/**
	 * Ignores the level argument and returns a new EgyptAchievementWatcher on each call.
	 * createLevelEgyptFragileTombs separately stores an EgyptLevel08AchievementWatcher on its own
	 * configuration; nothing in this class chooses between the two.
	 */
	@Override
	public AchievementWatcher createAchievementWatcher(LevelConfiguration level)
	{
		return new EgyptAchievementWatcher();
	}
	
	/**
	 * Returns the static Cube.Type.EgyptTypes list reference directly, without copying it here, so
	 * every caller receives the same list object.
	 */
	@Override
	public List<Type> getAllowedCubeTypes()
	{
		return Cube.Type.EgyptTypes;
	}
	
	//===========================================================================
	// Level EgyptHighPyramid
	//===========================================================================

	public LevelConfiguration createLevelEgyptHighPyramid()
	{
		// Builds one fully scripted List pool. No Random, RandomPool or ByClass source is used, so
		// every piece, second argument and type is spelled out in the chain below.
		LevelConfiguration level = new LevelConfiguration();
		// The level's falling speed is 5, while the pool below also calls setFallingSpeed(10);
		// both values are set, and this method does not decide which one applies.
		level.fallingSpeed = 5;
		level.map = R.drawable.level_egypt_high_pyramid;
		// The thresholds are 20000, 35000 and 40000, a step of 15000 to the second star and then
		// only 5000 to the third.
		level.star1Score = 20000;
		level.star2Score = 35000;
		level.star3Score = 40000;
		// The first part sends groups that begin at a second argument of 6 or 8 with a first
		// argument of 8, then fan outward in 0-led calls to 0 and 14. The starting values narrow
		// two groups at a time: 6, 6, 5, 5 and so on down to 1, 1, then a closing pair at 0 and
		// 14. The value 7 never appears in that part. After a first argument of 20 come three runs
		// of fifteen, each walking the second argument from 14 down to 0 with one type per run:
		// Hippo with 6s, Statue with 5s and Mummy with 4s. Three extra pieces at 7 follow: a
		// Diamond, a Hippo and a Statue.
		level.spawnPools = new SpawnPool[] {
			new SpawnPool.List()
			.spawn(8, 6, 0, Type.Hippo).spawn(0, 8, 0, Type.Scarab).spawn(0, 5, 0, Type.Diamond).spawn(0, 9, 0, Type.Mummy).spawn(0, 4, 0, Type.Mummy).spawn(0, 10, 0, Type.Statue).spawn(0, 3, 0, Type.Hippo).spawn(0, 11, 0, Type.Scarab).spawn(0, 2, 0, Type.Hippo).spawn(0, 12, 0, Type.Diamond).spawn(0, 1, 0, Type.Scarab).spawn(0, 13, 0, Type.Diamond).spawn(0, 0, 0, Type.Mummy).spawn(0, 14, 0, Type.Mummy).spawn(0, 0, 0, Type.Scarab).spawn(0, 14, 0, Type.Diamond)
			.spawn(8, 6, 0, Type.Statue).spawn(0, 8, 0, Type.Mummy).spawn(0, 5, 0, Type.Scarab).spawn(0, 9, 0, Type.Hippo).spawn(0, 4, 0, Type.Mummy).spawn(0, 10, 0, Type.Diamond).spawn(0, 3, 0, Type.Statue).spawn(0, 11, 0, Type.Mummy).spawn(0, 2, 0, Type.Statue).spawn(0, 12, 0, Type.Statue).spawn(0, 1, 0, Type.Mummy).spawn(0, 13, 0, Type.Statue).spawn(0, 0, 0, Type.Hippo).spawn(0, 14, 0, Type.Statue)
			.spawn(8, 5, 0, Type.Mummy).spawn(0, 9, 0, Type.Scarab).spawn(0, 4, 0, Type.Diamond).spawn(0, 10, 0, Type.Scarab).spawn(0, 3, 0, Type.Hippo).spawn(0, 11, 0, Type.Statue).spawn(0, 2, 0, Type.Hippo).spawn(0, 12, 0, Type.Hippo).spawn(0, 1, 0, Type.Diamond).spawn(0, 13, 0, Type.Diamond).spawn(0, 0, 0, Type.Diamond).spawn(0, 14, 0, Type.Scarab)
			.spawn(8, 5, 0, Type.Statue).spawn(0, 9, 0, Type.Diamond).spawn(0, 4, 0, Type.Statue).spawn(0, 10, 0, Type.Hippo).spawn(0, 3, 0, Type.Mummy).spawn(0, 11, 0, Type.Statue).spawn(0, 2, 0, Type.Mummy).spawn(0, 12, 0, Type.Mummy).spawn(0, 1, 0, Type.Statue).spawn(0, 13, 0, Type.Mummy).spawn(0, 0, 0, Type.Statue).spawn(0, 14, 0, Type.Hippo).spawn(0, 0, 0, Type.Mummy).spawn(0, 14, 0, Type.Mummy)
			.spawn(8, 4, 0, Type.Mummy).spawn(0, 10, 0, Type.Statue).spawn(0, 3, 0, Type.Hippo).spawn(0, 11, 0, Type.Scarab).spawn(0, 2, 0, Type.Hippo).spawn(0, 12, 0, Type.Diamond).spawn(0, 1, 0, Type.Scarab).spawn(0, 13, 0, Type.Hippo).spawn(0, 0, 0, Type.Scarab).spawn(0, 14, 0, Type.Diamond)
			.spawn(8, 4, 0, Type.Hippo).spawn(0, 10, 0, Type.Diamond).spawn(0, 3, 0, Type.Statue).spawn(0, 11, 0, Type.Mummy).spawn(0, 2, 0, Type.Statue).spawn(0, 12, 0, Type.Statue).spawn(0, 1, 0, Type.Mummy).spawn(0, 13, 0, Type.Statue).spawn(0, 0, 0, Type.Hippo).spawn(0, 14, 0, Type.Statue)
			.spawn(8, 3, 0, Type.Hippo).spawn(0, 11, 0, Type.Statue).spawn(0, 2, 0, Type.Hippo).spawn(0, 12, 0, Type.Hippo).spawn(0, 1, 0, Type.Diamond).spawn(0, 13, 0, Type.Diamond).spawn(0, 0, 0, Type.Diamond).spawn(0, 14, 0, Type.Scarab).spawn(0, 0, 0, Type.Mummy).spawn(0, 14, 0, Type.Mummy)
			.spawn(8, 3, 0, Type.Hippo).spawn(0, 11, 0, Type.Scarab).spawn(0, 2, 0, Type.Mummy).spawn(0, 12, 0, Type.Mummy).spawn(0, 1, 0, Type.Statue).spawn(0, 13, 0, Type.Mummy).spawn(0, 0, 0, Type.Scarab).spawn(0, 14, 0, Type.Diamond).spawn(0, 0, 0, Type.Hippo).spawn(0, 14, 0, Type.Statue)
			.spawn(8, 2, 0, Type.Hippo).spawn(0, 12, 0, Type.Diamond).spawn(0, 1, 0, Type.Scarab).spawn(0, 13, 0, Type.Hippo).spawn(0, 0, 0, Type.Diamond).spawn(0, 14, 0, Type.Scarab).spawn(0, 0, 0, Type.Mummy).spawn(0, 14, 0, Type.Mummy)
			.spawn(8, 2, 0, Type.Scarab).spawn(0, 12, 0, Type.Scarab).spawn(0, 1, 0, Type.Mummy).spawn(0, 13, 0, Type.Statue).spawn(0, 0, 0, Type.Scarab).spawn(0, 14, 0, Type.Diamond)
			.spawn(8, 1, 0, Type.Diamond).spawn(0, 13, 0, Type.Diamond).spawn(0, 0, 0, Type.Hippo).spawn(0, 14, 0, Type.Statue)
			.spawn(8, 1, 0, Type.Scarab).spawn(0, 13, 0, Type.Hippo).spawn(0, 0, 0, Type.Diamond).spawn(0, 14, 0, Type.Scarab)
			.spawn(0, 0, 0, Type.Statue).spawn(0, 14, 0, Type.Hippo)
			
			.spawn(20, 14, 0, Type.Hippo).spawn(6, 13, 0, Type.Hippo).spawn(6, 12, 0, Type.Hippo).spawn(6, 11, 0, Type.Hippo).spawn(6, 10, 0, Type.Hippo).spawn(6, 9, 0, Type.Hippo).spawn(6, 8, 0, Type.Hippo).spawn(6, 7, 0, Type.Hippo).spawn(6, 6, 0, Type.Hippo).spawn(6, 5, 0, Type.Hippo).spawn(6, 4, 0, Type.Hippo).spawn(6, 3, 0, Type.Hippo).spawn(6, 2, 0, Type.Hippo).spawn(6, 1, 0, Type.Hippo).spawn(6, 0, 0, Type.Hippo)
			.spawn(5, 14, 0, Type.Statue).spawn(5, 13, 0, Type.Statue).spawn(5, 12, 0, Type.Statue).spawn(5, 11, 0, Type.Statue).spawn(5, 10, 0, Type.Statue).spawn(5, 9, 0, Type.Statue).spawn(5, 8, 0, Type.Statue).spawn(5, 7, 0, Type.Statue).spawn(5, 6, 0, Type.Statue).spawn(5, 5, 0, Type.Statue).spawn(5, 4, 0, Type.Statue).spawn(5, 3, 0, Type.Statue).spawn(5, 2, 0, Type.Statue).spawn(5, 1, 0, Type.Statue).spawn(5, 0, 0, Type.Statue)
			.spawn(4, 14, 0, Type.Mummy).spawn(4, 13, 0, Type.Mummy).spawn(4, 12, 0, Type.Mummy).spawn(4, 11, 0, Type.Mummy).spawn(4, 10, 0, Type.Mummy).spawn(4, 9, 0, Type.Mummy).spawn(4, 8, 0, Type.Mummy).spawn(4, 7, 0, Type.Mummy).spawn(4, 6, 0, Type.Mummy).spawn(4, 5, 0, Type.Mummy).spawn(4, 4, 0, Type.Mummy).spawn(4, 3, 0, Type.Mummy).spawn(4, 2, 0, Type.Mummy).spawn(4, 1, 0, Type.Mummy).spawn(4, 0, 0, Type.Mummy).spawn(4, 7, 0, Type.Diamond).spawn(4, 7, 0, Type.Hippo).spawn(4, 7, 0, Type.Statue)
			.setFallingSpeed(10).setTimeout(0)
		};
		// Returns without setting level.rules or level.playfield; this method builds neither.
		return level;
	}

	//===========================================================================
	// Level EgyptGodsWar
	//===========================================================================

	public LevelConfiguration createLevelEgyptGodsWar()
	{
		// Chains a short scripted opening to a joined random phase that mixes basic cubes with a
		// fixed set of special pieces.
		LevelConfiguration level = new LevelConfiguration();
		// Falling speed 10 is twice the 5 used by the pyramid levels such as HighPyramid and
		// LowPyramid.
		level.fallingSpeed = 10;
		level.map = R.drawable.level_egypt_gods_war;
		// The three thresholds step evenly by 3000: 10000, 13000 and 16000.
		level.star1Score = 10000;
		level.star2Score = 13000;
		level.star3Score = 16000;
		// The Chain starts with a List of two seven-piece groups. Each group opens with a piece at
		// second argument 5, then stacks six pieces using third arguments 0 to 2. The first group
		// stacks at second arguments 0 and 1; the second repeats the same types shifted by 13, to
		// 13 and 14. Next comes a Join of two members. One is Random(40) over all five basic
		// types, with difficulty 0.7 and spawn rate 4. The other is a RandomPool holding exactly
		// the nine objects created here: four Runestones, four Obelisks and one ObeliskTip. The
		// Chain itself carries setSpawnGapY(0) and setTimeout(0).
		level.spawnPools = new SpawnPool[] {
				new SpawnPool.Chain(
					new SpawnPool.List()
						.spawn(8, 5, 0, Type.Hippo).spawn(5, 0, 0, Type.Hippo).spawn(0, 1, 0, Type.Statue).spawn(0, 0, 1, Type.Statue).spawn(0, 1, 1, Type.Hippo).spawn(0, 0, 2, Type.Scarab).spawn(0, 1, 2, Type.Hippo)
						.spawn(8, 5, 0, Type.Hippo).spawn(5, 13, 0, Type.Hippo).spawn(0, 14, 0, Type.Statue).spawn(0, 13, 1, Type.Statue).spawn(0, 14, 1, Type.Hippo).spawn(0, 13, 2, Type.Scarab).spawn(0, 14, 2, Type.Hippo),
					new SpawnPool.Join(
						new SpawnPool.Random(40,
							Type.Mummy, Type.Hippo, Type.Statue, Type.Diamond, Type.Scarab).setDifficulty(0.7f).setSpawnRate(4),
						new SpawnPool.RandomPool(
							new Runestone('L'),
							new Runestone('O'),
							new Runestone('K'),
							new Runestone('I'),
							new Obelisk(),
							new Obelisk(),
							new Obelisk(),
							new Obelisk(),
							new ObeliskTip()
						)
					)
				).setSpawnGapY(0).setTimeout(0)
		};
		// Returns without setting rules or a playfield.
		return level;
	}

	//===========================================================================
	// Level EgyptLowPyramid
	//===========================================================================

	public LevelConfiguration createLevelEgyptLowPyramid()
	{
		// Opens the campaign's name list, and this is the only method here that switches on
		// level.intro.
		LevelConfiguration level = new LevelConfiguration();
		level.fallingSpeed = 5;
		level.map = R.drawable.level_egypt_low_pyramid;
		// intro is set here and in no other level method of this class.
		level.intro = true;
		// The thresholds step evenly by 5000: 5000, 10000 and 15000.
		level.star1Score = 5000;
		level.star2Score = 10000;
		level.star3Score = 15000;
		// The scripted part places eleven Diamonds: one at second argument 0 with a first argument
		// of 6, then calls with 3 alternate between a climbing left side (1 to 5) and a falling
		// right side (14 to 10). Two Mummies at 9 and 4 close the List. The Chain then moves to
		// Random(30) over all five basic types, with difficulty 0.7, spawn rate 2 and spawn area 0
		// to 14. No setTimeout call appears in this level.
		level.spawnPools = new SpawnPool[] {
			new SpawnPool.Chain(
				new SpawnPool.List()
					.spawn(6, 0, 0, Type.Diamond)
					.spawn(3, 14, 0, Type.Diamond).spawn(3, 1, 0, Type.Diamond)
					.spawn(3, 13, 0, Type.Diamond).spawn(3, 2, 0, Type.Diamond)
					.spawn(3, 12, 0, Type.Diamond).spawn(3, 3, 0, Type.Diamond)
					.spawn(3, 11, 0, Type.Diamond).spawn(3, 4, 0, Type.Diamond)
					.spawn(3, 10, 0, Type.Diamond).spawn(3, 5, 0, Type.Diamond)
					.spawn(3, 9, 0, Type.Mummy).spawn(3, 4, 0, Type.Mummy),
				new SpawnPool.Random(30,
					Type.Mummy, Type.Hippo, Type.Statue, Type.Diamond, Type.Scarab
				).setDifficulty(0.7f).setSpawnRate(2).setSpawnArea(0, 14)
			)
		};
		// Returns without setting rules or a playfield.
		return level;
	}

	//===========================================================================
	// Level EgyptOdinsGrave
	//===========================================================================

	public LevelConfiguration createLevelEgyptOdinsGrave()
	{
		// Builds tall scripted stacks of Rocks and Runestones first, then a joined phase of six
		// hand-written Lists.
		LevelConfiguration level = new LevelConfiguration();
		// Falling speed 10, the same as GodsWar, Rollin, BurriedAlive and CubeStoneRain.
		level.fallingSpeed = 10;
		level.map = R.drawable.level_egypt_odins_grave;
		// The thresholds are 13000, 16000 and 20000: a step of 3000, then 4000.
		level.star1Score = 13000;
		level.star2Score = 16000;
		level.star3Score = 20000;
		// The first List builds four stacks at second arguments 2, 5, 8 and 11. Each stack has six
		// pieces, four Rocks and two Runestones, in a different arrangement per stack. The first
		// stack is led by a first argument of 2 and the others by 1. Mummies at 0 and 14 follow,
		// twice, then three rounds of pairs at (3, 4), (6, 7) and (9, 10); this List calls
		// setSpawnGapY(0). The Join that follows holds six Lists of 4, 4, 4, 8, 12 and 10 pieces.
		// The last three cover second arguments 0 to 3, 4 to 9 and 10 to 14, and each of them
		// names every value in its range exactly twice. The Join carries setSpawnGapY(0) and
		// setTimeout(0).
		level.spawnPools = new SpawnPool[] {
				new SpawnPool.Chain(
					new SpawnPool.List()
						.spawn(2, 2, 0, new Rock()).spawn(0, 2, 0, new Rock()).spawn(0, 2, 0, new Rock()).spawn(0, 2, 0, new Runestone('O')).spawn(0, 2, 0, new Rock()).spawn(0, 2, 0, new Runestone('R'))
						.spawn(1, 5, 0, new Rock()).spawn(0, 5, 0, new Rock()).spawn(0, 5, 0, new Runestone('D')).spawn(0, 5, 0, new Rock()).spawn(0, 5, 0, new Rock()).spawn(0, 5, 0, new Runestone('O'))
						.spawn(1, 8, 0, new Rock()).spawn(0, 8, 0, new Runestone('I')).spawn(0, 8, 0, new Rock()).spawn(0, 8, 0, new Rock()).spawn(0, 8, 0, new Rock()).spawn(0, 8, 0, new Runestone('H'))
						.spawn(1, 11, 0, new Runestone('N')).spawn(0, 11, 0, new Rock()).spawn(0, 11, 0, new Rock()).spawn(0, 11, 0, new Rock()).spawn(0, 11, 0, new Rock()).spawn(0, 11, 0, new Runestone('T'))
						.spawn(8, 0, 0, Type.Mummy).spawn(0, 14, 0, Type.Mummy).spawn(1, 0, 0, Type.Mummy).spawn(0, 14, 0, Type.Mummy)
						.spawn(2, 3, 0, Type.Scarab).spawn(0, 4, 0, Type.Mummy).spawn(2, 6, 0, Type.Mummy).spawn(0, 7, 0, Type.Mummy).spawn(2, 9, 0, Type.Mummy).spawn(0, 10, 0, Type.Mummy)
						.spawn(2, 3, 0, Type.Statue).spawn(0, 4, 0, Type.Hippo).spawn(2, 6, 0, Type.Scarab).spawn(0, 7, 0, Type.Scarab).spawn(2, 9, 0, Type.Statue).spawn(0, 10, 0, Type.Hippo)
						.spawn(2, 3, 0, Type.Diamond).spawn(0, 4, 0, Type.Diamond).spawn(2, 6, 0, Type.Diamond).spawn(0, 7, 0, Type.Diamond).spawn(2, 9, 0, Type.Scarab).spawn(0, 10, 0, Type.Scarab).setSpawnGapY(0),
					new SpawnPool.Join(
						new SpawnPool.List().spawn(3, 2, 0, Type.Diamond).spawn(0, 2, 0, Type.Statue).spawn(3, 11, 0, Type.Diamond).spawn(3, 11, 0, Type.Hippo),
						new SpawnPool.List().spawn(1, 4, 0, Type.Scarab).spawn(1, 5, 0, Type.Scarab).spawn(1, 4, 0, Type.Diamond).spawn(1, 5, 0, Type.Hippo),
						new SpawnPool.List().spawn(1, 7, 0, Type.Hippo).spawn(1, 8, 0, Type.Statue).spawn(1, 7, 0, Type.Scarab).spawn(1, 8, 0, Type.Scarab),
						new SpawnPool.List().spawn(1, 0, 0, Type.Diamond).spawn(1, 2, 0, Type.Diamond).spawn(1, 3, 0, Type.Hippo).spawn(1, 2, 0, Type.Mummy).spawn(1, 1, 0, Type.Hippo).spawn(1, 0, 0, Type.Mummy).spawn(1, 1, 0, Type.Diamond).spawn(1, 3, 0, Type.Statue),
						new SpawnPool.List().spawn(1, 4, 0, Type.Statue).spawn(1, 6, 0, Type.Scarab).spawn(1, 8, 0, Type.Scarab).spawn(1, 9, 0, Type.Statue).spawn(1, 9, 0, Type.Hippo).spawn(1, 8, 0, Type.Mummy).spawn(1, 7, 0, Type.Hippo).spawn(1, 6, 0, Type.Mummy).spawn(1, 5, 0, Type.Hippo).spawn(1, 4, 0, Type.Mummy).spawn(1, 5, 0, Type.Statue).spawn(1, 7, 0, Type.Scarab),
						new SpawnPool.List().spawn(1, 13, 0, Type.Diamond).spawn(1, 11, 0, Type.Statue).spawn(1, 10, 0, Type.Mummy).spawn(1, 11, 0, Type.Hippo).spawn(1, 12, 0, Type.Mummy).spawn(1, 13, 0, Type.Hippo).spawn(1, 14, 0, Type.Mummy).spawn(1, 14, 0, Type.Diamond).spawn(1, 12, 0, Type.Diamond).spawn(1, 10, 0, Type.Statue)
					).setSpawnGapY(0).setTimeout(0)
				)
		};
		// Returns without setting rules or a playfield.
		return level;
	}

	//===========================================================================
	// Level EgyptRollin
	//===========================================================================

	public LevelConfiguration createLevelEgyptRollin()
	{
		// One scripted List: two four-Rock stacks, four Runestones at 7, then basic cubes
		// alternating between the two sides.
		LevelConfiguration level = new LevelConfiguration();
		// Falling speed 10.
		level.fallingSpeed = 10;
		level.map = R.drawable.level_egypt_rollin;
		// The thresholds step evenly by 3000: 12000, 15000 and 18000.
		level.star1Score = 12000;
		level.star2Score = 15000;
		level.star3Score = 18000;
		// The Rock stacks go to second arguments 10 and then 4, each led by a first argument of 5
		// and followed by 1s. The four Runestones at 7 are led by 10. The basic cubes then bounce
		// between 0 and 14 (and between 2 and 12), with two Scarabs dropped at 7. The List carries
		// setSpawnGapY(0) and setTimeout(30); 30 is the largest timeout value in this class, ahead
		// of Airstack's 20.
		level.spawnPools = new SpawnPool[] {
			new SpawnPool.List()
				.spawn(5, 10, 0, new Rock()).spawn(1, 10, 0, new Rock()).spawn(1, 10, 0, new Rock()).spawn(1, 10, 0, new Rock())
				.spawn(5, 4, 0, new Rock()).spawn(1, 4, 0, new Rock()).spawn(1, 4, 0, new Rock()).spawn(1, 4, 0, new Rock())
				.spawn(10, 7, 0, new Runestone('T')).spawn(1, 7, 0, new Runestone('O')).spawn(1, 7, 0, new Runestone('R')).spawn(1, 7, 0, new Runestone('H'))
				.spawn(4, 2, 0, Type.Statue).spawn(4, 12, 0, Type.Diamond).spawn(4, 0, 0, Type.Mummy).spawn(4, 14, 0, Type.Mummy).spawn(4, 0, 0, Type.Scarab).spawn(4, 14, 0, Type.Scarab).spawn(4, 0, 0, Type.Statue).spawn(4, 14, 0, Type.Hippo).spawn(4, 0, 0, Type.Hippo).spawn(4, 14, 0, Type.Hippo).spawn(4, 7, 0, Type.Scarab).spawn(4, 7, 0, Type.Scarab)
				.spawn(3, 2, 0, Type.Statue).spawn(3, 12, 0, Type.Diamond).spawn(3, 0, 0, Type.Mummy).spawn(3, 14, 0, Type.Mummy).spawn(3, 0, 0, Type.Scarab).spawn(3, 14, 0, Type.Scarab)
				.setSpawnGapY(0).setTimeout(30)
		};
		// Returns without setting rules or a playfield.
		return level;
	}

	//===========================================================================
	// Level EgyptCheops
	//===========================================================================

	public LevelConfiguration createLevelEgyptCheops()
	{
		// Joins four single-type random pools, then finishes with scripted Statues on a prebuilt
		// playfield that already holds four Runestones.
		LevelConfiguration level = new LevelConfiguration();
		// Falling speed 5.
		level.fallingSpeed = 5;
		level.map = R.drawable.level_egypt_cheops;
		// The thresholds step evenly by 3000: 13000, 16000 and 19000.
		level.star1Score = 13000;
		level.star2Score = 16000;
		level.star3Score = 19000;
		// The Join holds four Random pools with identical settings (count 18, difficulty 0.2,
		// spawn rate 2, area 3 to 12), one each for Mummy, Hippo, Scarab and Diamond. Statue is
		// left out of that Join and arrives only in the following List: one at 6 led by a first
		// argument of 18, then three at 5 and one more at 6.
		level.spawnPools = new SpawnPool[] {
				new SpawnPool.Chain(
					new SpawnPool.Join(
						new SpawnPool.Random(18, Type.Mummy).setDifficulty(0.2f).setSpawnRate(2).setSpawnArea(3, 12),
						new SpawnPool.Random(18, Type.Hippo).setDifficulty(0.2f).setSpawnRate(2).setSpawnArea(3, 12),
						new SpawnPool.Random(18, Type.Scarab).setDifficulty(0.2f).setSpawnRate(2).setSpawnArea(3, 12),
						new SpawnPool.Random(18, Type.Diamond).setDifficulty(0.2f).setSpawnRate(2).setSpawnArea(3, 12)
					),
					new SpawnPool.List()
						.spawn(18, 6, 0, Type.Statue)
						.spawn(3, 5, 0, Type.Statue).spawn(3, 5, 0, Type.Statue).spawn(3, 5, 0, Type.Statue).spawn(3, 6, 0, Type.Statue)
				)
		};
		// This is the first method in the class that sets rules itself. Rules are assigned before
		// createPlayfieldFromBitmap is called with the same level, the order kept by every method
		// here that prebuilds a playfield.
		level.rules=  createRules(level);
		// Builds the playfield from the level's map drawable. The add calls below dereference the
		// result, so they need it to be non-null.
		level.playfield = createPlayfieldFromBitmap(level, level.map);
		// Four Runestones are placed at (3, 0), (6, 1), (9, 0) and (10, 1); the second argument
		// alternates between 0 and 1.
		level.playfield.add(3, 0, new Runestone('T'));
		level.playfield.add(6, 1, new Runestone('O'));
		level.playfield.add(9, 0, new Runestone('H'));
		level.playfield.add(10, 1, new Runestone('R'));
		// Returns the configuration with its rules and playfield already filled in.
		return level;
	}	

	//===========================================================================
	// Level EgyptTetris
	//===========================================================================

	public LevelConfiguration createLevelEgyptTetris()
	{
		// Chains forty-four small four-piece Lists, one after another, on an empty map.
		LevelConfiguration level = new LevelConfiguration();
		// Falling speed 4.
		level.fallingSpeed = 4;
		// level_empty is shared by nine levels in this class: Tetris, CubeStoneRain, DropMega,
		// PorousLine, Hinkelisk, ScatteredObelisk, Random1, FastDecision and Random2.
		level.map = R.drawable.level_empty;
		// The thresholds are 13000, 15000 and 18000.
		level.star1Score = 13000;
		level.star2Score = 15000;
		level.star3Score = 18000;
		// Every group has exactly four pieces and ends with setSpawnGapY(0). Within a group,
		// neighbouring pieces differ by one step in the second or third argument; the first group,
		// for instance, uses (7,0), (6,0), (8,0) and (7,1). There are twenty-two distinct groups,
		// and each one appears exactly twice. The nineteenth group repeats the first but with a
		// leading first argument of 4 instead of 0. The thirtieth repeats the fourth with 4
		// instead of 3. Every other group leads with 4. Only the Chain carries setTimeout(0).
		level.spawnPools = new SpawnPool[] {
			new SpawnPool.Chain(
				new SpawnPool.List()
					.spawn(0, 7, 0, Type.Scarab).spawn(0, 6, 0, Type.Diamond).spawn(0, 8, 0, Type.Diamond).spawn(0, 7, 1, Type.Diamond).setSpawnGapY(0),
				new SpawnPool.List()
					.spawn(4, 9, 1, Type.Statue).spawn(0, 10, 1, Type.Statue).spawn(0, 11, 1, Type.Hippo).spawn(0, 12, 1, Type.Hippo).setSpawnGapY(0),
				new SpawnPool.List()
					.spawn(4, 2, 0, Type.Scarab).spawn(0, 2, 1, Type.Scarab).spawn(0, 2, 2, Type.Mummy).spawn(0, 3, 2, Type.Scarab).setSpawnGapY(0),
				new SpawnPool.List()
					.spawn(3, 5, 0, Type.Statue).spawn(0, 4, 0, Type.Statue).spawn(0, 3, 0, Type.Diamond).spawn(0, 3, 1, Type.Statue).setSpawnGapY(0),
				new SpawnPool.List()
					.spawn(4, 13, 0, Type.Scarab).spawn(0, 14, 0, Type.Mummy).spawn(0, 14, 1, Type.Scarab).spawn(0, 14, 2, Type.Scarab).setSpawnGapY(0),
				new SpawnPool.List()
					.spawn(4, 11, 2, Type.Scarab).spawn(0, 11, 3, Type.Diamond).spawn(0, 10, 3, Type.Scarab).spawn(0, 12, 3, Type.Scarab).setSpawnGapY(0),
				new SpawnPool.List()
					.spawn(4, 0, 0, Type.Diamond).spawn(0, 1, 0, Type.Diamond).spawn(0, 1, 1, Type.Diamond).spawn(0, 2, 1, Type.Diamond).setSpawnGapY(0),
				new SpawnPool.List()
					.spawn(4, 9, 1, Type.Hippo).spawn(0, 10, 1, Type.Hippo).spawn(0, 9, 2, Type.Hippo).spawn(0, 10, 2, Type.Hippo).setSpawnGapY(0),
				new SpawnPool.List()
					.spawn(4, 0, 0, Type.Hippo).spawn(0, 0, 1, Type.Hippo).spawn(0, 1, 0, Type.Hippo).spawn(0, 1, 1, Type.Hippo).setSpawnGapY(0),
				new SpawnPool.List()
					.spawn(4, 10, 4, Type.Statue).spawn(0, 11, 4, Type.Statue).spawn(0, 12, 4, Type.Hippo).spawn(0, 13, 4, Type.Hippo).setSpawnGapY(0),
				new SpawnPool.List()
					.spawn(4, 8, 1, Type.Scarab).spawn(0, 8, 2, Type.Scarab).spawn(0, 8, 3, Type.Mummy).spawn(0, 9, 3, Type.Scarab).setSpawnGapY(0),
				new SpawnPool.List()
					.spawn(4, 4, 1, Type.Scarab).spawn(0, 4, 2, Type.Scarab).spawn(0, 4, 3, Type.Mummy).spawn(0, 3, 3, Type.Scarab).setSpawnGapY(0),
				new SpawnPool.List()
					.spawn(4, 0, 3, Type.Scarab).spawn(0, 0, 4, Type.Diamond).spawn(0, 0, 5, Type.Scarab).spawn(0, 1, 4, Type.Scarab).setSpawnGapY(0),
				new SpawnPool.List()
					.spawn(4, 7, 2, Type.Statue).spawn(0, 7, 3, Type.Diamond).spawn(0, 6, 3, Type.Statue).spawn(0, 5, 3, Type.Statue).setSpawnGapY(0),
				new SpawnPool.List()
					.spawn(4, 2, 4, Type.Mummy).spawn(0, 3, 4, Type.Mummy).spawn(0, 1, 5, Type.Mummy).spawn(0, 2, 5, Type.Mummy).setSpawnGapY(0),
				new SpawnPool.List()
					.spawn(4, 13, 2, Type.Diamond).spawn(0, 13, 3, Type.Diamond).spawn(0, 14, 3, Type.Diamond).spawn(0, 14, 4, Type.Diamond).setSpawnGapY(0),
				new SpawnPool.List()
					.spawn(4, 9, 4, Type.Scarab).spawn(0, 9, 5, Type.Mummy).spawn(0, 10, 5, Type.Scarab).spawn(0, 11, 5, Type.Scarab).setSpawnGapY(0),
				new SpawnPool.List()
					.spawn(4, 5, 1, Type.Hippo).spawn(0, 6, 1, Type.Hippo).spawn(0, 5, 2, Type.Hippo).spawn(0, 6, 2, Type.Hippo).setSpawnGapY(0),
				new SpawnPool.List()
					.spawn(4, 7, 0, Type.Scarab).spawn(0, 6, 0, Type.Diamond).spawn(0, 8, 0, Type.Diamond).spawn(0, 7, 1, Type.Diamond).setSpawnGapY(0),
				new SpawnPool.List()
					.spawn(4, 8, 5, Type.Hippo).spawn(0, 8, 6, Type.Hippo).spawn(0, 7, 6, Type.Hippo).spawn(0, 7, 7, Type.Hippo).setSpawnGapY(0),
				new SpawnPool.List()
					.spawn(4, 5, 5, Type.Diamond).spawn(0, 6, 5, Type.Scarab).spawn(0, 7, 5, Type.Diamond).spawn(0, 6, 6, Type.Diamond).setSpawnGapY(0),
				new SpawnPool.List()
					.spawn(4, 4, 5, Type.Scarab).spawn(0, 3, 6, Type.Scarab).spawn(0, 4, 6, Type.Diamond).spawn(0, 5, 6, Type.Scarab).setSpawnGapY(0),
				new SpawnPool.List()
					.spawn(4, 12, 5, Type.Diamond).spawn(0, 13, 5, Type.Scarab).spawn(0, 14, 5, Type.Diamond).spawn(0, 13, 6, Type.Diamond).setSpawnGapY(0),
				new SpawnPool.List()
					.spawn(4, 0, 0, Type.Hippo).spawn(0, 0, 1, Type.Hippo).spawn(0, 1, 0, Type.Hippo).spawn(0, 1, 1, Type.Hippo).setSpawnGapY(0),
				new SpawnPool.List()
					.spawn(4, 2, 0, Type.Scarab).spawn(0, 2, 1, Type.Scarab).spawn(0, 2, 2, Type.Mummy).spawn(0, 3, 2, Type.Scarab).setSpawnGapY(0),
				new SpawnPool.List()
					.spawn(4, 9, 1, Type.Hippo).spawn(0, 10, 1, Type.Hippo).spawn(0, 9, 2, Type.Hippo).spawn(0, 10, 2, Type.Hippo).setSpawnGapY(0),
				new SpawnPool.List()
					.spawn(4, 9, 1, Type.Statue).spawn(0, 10, 1, Type.Statue).spawn(0, 11, 1, Type.Hippo).spawn(0, 12, 1, Type.Hippo).setSpawnGapY(0),
				new SpawnPool.List()
					.spawn(4, 0, 0, Type.Diamond).spawn(0, 1, 0, Type.Diamond).spawn(0, 1, 1, Type.Diamond).spawn(0, 2, 1, Type.Diamond).setSpawnGapY(0),
				new SpawnPool.List()
					.spawn(4, 13, 0, Type.Scarab).spawn(0, 14, 0, Type.Mummy).spawn(0, 14, 1, Type.Scarab).spawn(0, 14, 2, Type.Scarab).setSpawnGapY(0),
				new SpawnPool.List()
					.spawn(4, 5, 0, Type.Statue).spawn(0, 4, 0, Type.Statue).spawn(0, 3, 0, Type.Diamond).spawn(0, 3, 1, Type.Statue).setSpawnGapY(0),
				new SpawnPool.List()
					.spawn(4, 4, 1, Type.Scarab).spawn(0, 4, 2, Type.Scarab).spawn(0, 4, 3, Type.Mummy).spawn(0, 3, 3, Type.Scarab).setSpawnGapY(0),
				new SpawnPool.List()
					.spawn(4, 9, 4, Type.Scarab).spawn(0, 9, 5, Type.Mummy).spawn(0, 10, 5, Type.Scarab).spawn(0, 11, 5, Type.Scarab).setSpawnGapY(0),
				new SpawnPool.List()
					.spawn(4, 13, 2, Type.Diamond).spawn(0, 13, 3, Type.Diamond).spawn(0, 14, 3, Type.Diamond).spawn(0, 14, 4, Type.Diamond).setSpawnGapY(0),
				new SpawnPool.List()
					.spawn(4, 5, 1, Type.Hippo).spawn(0, 6, 1, Type.Hippo).spawn(0, 5, 2, Type.Hippo).spawn(0, 6, 2, Type.Hippo).setSpawnGapY(0),
				new SpawnPool.List()
					.spawn(4, 8, 1, Type.Scarab).spawn(0, 8, 2, Type.Scarab).spawn(0, 8, 3, Type.Mummy).spawn(0, 9, 3, Type.Scarab).setSpawnGapY(0),
				new SpawnPool.List()
					.spawn(4, 11, 2, Type.Scarab).spawn(0, 11, 3, Type.Diamond).spawn(0, 10, 3, Type.Scarab).spawn(0, 12, 3, Type.Scarab).setSpawnGapY(0),
				new SpawnPool.List()
					.spawn(4, 0, 3, Type.Scarab).spawn(0, 0, 4, Type.Diamond).spawn(0, 0, 5, Type.Scarab).spawn(0, 1, 4, Type.Scarab).setSpawnGapY(0),
				new SpawnPool.List()
					.spawn(4, 7, 2, Type.Statue).spawn(0, 7, 3, Type.Diamond).spawn(0, 6, 3, Type.Statue).spawn(0, 5, 3, Type.Statue).setSpawnGapY(0),
				new SpawnPool.List()
					.spawn(4, 10, 4, Type.Statue).spawn(0, 11, 4, Type.Statue).spawn(0, 12, 4, Type.Hippo).spawn(0, 13, 4, Type.Hippo).setSpawnGapY(0),
				new SpawnPool.List()
					.spawn(4, 8, 5, Type.Hippo).spawn(0, 8, 6, Type.Hippo).spawn(0, 7, 6, Type.Hippo).spawn(0, 7, 7, Type.Hippo).setSpawnGapY(0),
				new SpawnPool.List()
					.spawn(4, 12, 5, Type.Diamond).spawn(0, 13, 5, Type.Scarab).spawn(0, 14, 5, Type.Diamond).spawn(0, 13, 6, Type.Diamond).setSpawnGapY(0),
				new SpawnPool.List()
					.spawn(4, 4, 5, Type.Scarab).spawn(0, 3, 6, Type.Scarab).spawn(0, 4, 6, Type.Diamond).spawn(0, 5, 6, Type.Scarab).setSpawnGapY(0),
				new SpawnPool.List()
					.spawn(4, 2, 4, Type.Mummy).spawn(0, 3, 4, Type.Mummy).spawn(0, 1, 5, Type.Mummy).spawn(0, 2, 5, Type.Mummy).setSpawnGapY(0),
				new SpawnPool.List()
					.spawn(4, 5, 5, Type.Diamond).spawn(0, 6, 5, Type.Scarab).spawn(0, 7, 5, Type.Diamond).spawn(0, 6, 6, Type.Diamond).setSpawnGapY(0)
			).setTimeout(0)
		};
		// Returns without setting rules or a playfield.
		return level;
	}

	//===========================================================================
	// Level EgyptBurriedAlive
	//===========================================================================

	public LevelConfiguration createLevelEgyptBurriedAlive()
	{
		// One long scripted List of full rows built from basic cubes, Rocks and Runestones.
		LevelConfiguration level = new LevelConfiguration();
		// Falling speed 10.
		level.fallingSpeed = 10;
		level.map = R.drawable.level_egypt_burried_alive;
		// The thresholds are 18000, 22000 and 25000.
		level.star1Score = 18000;
		level.star2Score = 22000;
		level.star3Score = 25000;
		// The List has six full rows first, each fifteen calls walking the second argument from 0
		// to 14, with one lead of 8 and then 0s. Four Runestones follow, spaced by leads of 4, at
		// 2, 12, 6 and 9. After a lead of 24 come two more full rows that repeat the second and
		// first rows exactly. A sparse last row covers the even values 0 to 14 with leads of 2,
		// and a Rock at 5 is inserted after a lead of 20 between 6 and 8. The List carries
		// setSpawnGapY(0) and setTimeout(0).
		level.spawnPools = new SpawnPool[] {
			new SpawnPool.List()
			.spawn(8, 0, 0, Type.Statue).spawn(0, 1, 0, Type.Scarab).spawn(0, 2, 0, Type.Mummy).spawn(0, 3, 0, Type.Statue).spawn(0, 4, 0, Type.Diamond).spawn(0, 5, 0, new Rock()).spawn(0, 6, 0, Type.Hippo).spawn(0, 7, 0, Type.Mummy).spawn(0, 8, 0, Type.Hippo).spawn(0, 9, 0, new Rock()).spawn(0, 10, 0, Type.Diamond).spawn(0, 11, 0, Type.Statue).spawn(0, 12, 0, Type.Mummy).spawn(0, 13, 0, Type.Scarab).spawn(0, 14, 0, Type.Statue)
			.spawn(8, 0, 0, Type.Hippo).spawn(0, 1, 0, Type.Hippo).spawn(0, 2, 0, Type.Scarab).spawn(0, 3, 0, Type.Hippo).spawn(0, 4, 0, Type.Diamond).spawn(0, 5, 0, Type.Mummy).spawn(0, 6, 0, Type.Statue).spawn(0, 7, 0, Type.Diamond).spawn(0, 8, 0, Type.Statue).spawn(0, 9, 0, Type.Mummy).spawn(0, 10, 0, Type.Diamond).spawn(0, 11, 0, Type.Hippo).spawn(0, 12, 0, Type.Scarab).spawn(0, 13, 0, Type.Hippo).spawn(0, 14, 0, Type.Hippo)
			.spawn(8, 0, 0, new Rock()).spawn(0, 1, 0, Type.Statue).spawn(0, 2, 0, new Rock()).spawn(0, 3, 0, Type.Diamond).spawn(0, 4, 0, new Rock()).spawn(0, 5, 0, Type.Mummy).spawn(0, 6, 0, new Rock()).spawn(0, 7, 0, Type.Hippo).spawn(0, 8, 0, new Rock()).spawn(0, 9, 0, Type.Mummy).spawn(0, 10, 0, new Rock()).spawn(0, 11, 0, Type.Diamond).spawn(0, 12, 0, new Rock()).spawn(0, 13, 0, Type.Statue).spawn(0, 14, 0, new Rock())
			.spawn(8, 0, 0, Type.Mummy).spawn(0, 1, 0, Type.Diamond).spawn(0, 2, 0, Type.Statue).spawn(0, 3, 0, Type.Hippo).spawn(0, 4, 0, Type.Scarab).spawn(0, 5, 0, Type.Statue).spawn(0, 6, 0, Type.Scarab).spawn(0, 7, 0, Type.Diamond).spawn(0, 8, 0, Type.Scarab).spawn(0, 9, 0, Type.Statue).spawn(0, 10, 0, Type.Scarab).spawn(0, 11, 0, Type.Hippo).spawn(0, 12, 0, Type.Statue).spawn(0, 13, 0, Type.Diamond).spawn(0, 14, 0, Type.Mummy)
			.spawn(8, 0, 0, Type.Statue).spawn(0, 1, 0, new Rock()).spawn(0, 2, 0, Type.Hippo).spawn(0, 3, 0, Type.Mummy).spawn(0, 4, 0, Type.Statue).spawn(0, 5, 0, Type.Diamond).spawn(0, 6, 0, Type.Hippo).spawn(0, 7, 0, Type.Mummy).spawn(0, 8, 0, Type.Hippo).spawn(0, 9, 0, Type.Diamond).spawn(0, 10, 0, Type.Statue).spawn(0, 11, 0, Type.Mummy).spawn(0, 12, 0, Type.Hippo).spawn(0, 13, 0, new Rock()).spawn(0, 14, 0, Type.Statue)
			.spawn(8, 0, 0, Type.Diamond).spawn(0, 1, 0, Type.Statue).spawn(0, 2, 0, Type.Mummy).spawn(0, 3, 0, Type.Statue).spawn(0, 4, 0, Type.Diamond).spawn(0, 5, 0, Type.Hippo).spawn(0, 6, 0, Type.Scarab).spawn(0, 7, 0, Type.Mummy).spawn(0, 8, 0, Type.Scarab).spawn(0, 9, 0, Type.Hippo).spawn(0, 10, 0, Type.Diamond).spawn(0, 11, 0, Type.Statue).spawn(0, 12, 0, Type.Mummy).spawn(0, 13, 0, Type.Statue).spawn(0, 14, 0, Type.Diamond)
			.spawn(8, 2, 0, new Runestone('O')).spawn(4, 12, 0, new Runestone('I')).spawn(4, 6, 0, new Runestone('K')).spawn(4, 9, 0, new Runestone('L'))
			.spawn(24, 0, 0, Type.Hippo).spawn(0, 1, 0, Type.Hippo).spawn(0, 2, 0, Type.Scarab).spawn(0, 3, 0, Type.Hippo).spawn(0, 4, 0, Type.Diamond).spawn(0, 5, 0, Type.Mummy).spawn(0, 6, 0, Type.Statue).spawn(0, 7, 0, Type.Diamond).spawn(0, 8, 0, Type.Statue).spawn(0, 9, 0, Type.Mummy).spawn(0, 10, 0, Type.Diamond).spawn(0, 11, 0, Type.Hippo).spawn(0, 12, 0, Type.Scarab).spawn(0, 13, 0, Type.Hippo).spawn(0, 14, 0, Type.Hippo)
			.spawn(8, 0, 0, Type.Statue).spawn(0, 1, 0, Type.Scarab).spawn(0, 2, 0, Type.Mummy).spawn(0, 3, 0, Type.Statue).spawn(0, 4, 0, Type.Diamond).spawn(0, 5, 0, new Rock()).spawn(0, 6, 0, Type.Hippo).spawn(0, 7, 0, Type.Mummy).spawn(0, 8, 0, Type.Hippo).spawn(0, 9, 0, new Rock()).spawn(0, 10, 0, Type.Diamond).spawn(0, 11, 0, Type.Statue).spawn(0, 12, 0, Type.Mummy).spawn(0, 13, 0, Type.Scarab).spawn(0, 14, 0, Type.Statue)
			.spawn(8, 0, 0, Type.Statue).spawn(2, 2, 0, Type.Mummy).spawn(2, 4, 0, Type.Diamond).spawn(2, 6, 0, Type.Hippo).spawn(20, 5, 0, new Rock()).spawn(2, 8, 0, Type.Hippo).spawn(2, 10, 0, Type.Diamond).spawn(2, 12, 0, Type.Mummy).spawn(2, 14, 0, Type.Statue)
			.setSpawnGapY(0).setTimeout(0)
		};
		// Returns without setting rules or a playfield.
		return level;
	}

	//===========================================================================
	// Level EgyptFallingPyramids
	//===========================================================================

	public LevelConfiguration createLevelEgyptFallingPyramids()
	{
		// Drops scripted triangles of pieces; the third argument grows by one per layer while the
		// layer width shrinks by two.
		LevelConfiguration level = new LevelConfiguration();
		// Falling speed 5.
		level.fallingSpeed = 5;
		level.map = R.drawable.level_egypt_falling_pyramids;
		// The thresholds of 3000, 5000 and 7000 are among the lowest in the class.
		level.star1Score = 3000;
		level.star2Score = 5000;
		level.star3Score = 7000;
		// Most groups are nine-piece triangles: five pieces at third argument 0, three at 1 and
		// one at 2. The two Rock triangles span 3 to 7 and 7 to 11, so both use 7 at the bottom
		// layer. One group is 7-5-3-1, sixteen pieces at third arguments 0 to 3, and another is
		// 9-7-5-3-1, twenty-five pieces. Three Scarabs at 0, 7 and 14 are led by 15, and a second
		// sixteen-piece triangle from 8 to 14 is led by 20. The List ends with five Statues spaced
		// by 3, at 1, 4, 7, 10 and 13.
		level.spawnPools = new SpawnPool[] {
			new SpawnPool.List()
				.spawn(10, 0, 0, Type.Diamond).spawn(0, 1, 0, Type.Statue).spawn(0, 2, 0, Type.Diamond).spawn(0, 3, 0, Type.Statue).spawn(0, 4, 0, Type.Diamond).spawn(0, 1, 1, Type.Diamond).spawn(0, 2, 1, Type.Statue).spawn(0, 3, 1, Type.Diamond).spawn(0, 2, 2, Type.Diamond)
				.spawn(10, 10, 0, Type.Mummy).spawn(0, 11, 0, Type.Statue).spawn(0, 12, 0, Type.Mummy).spawn(0, 13, 0, Type.Statue).spawn(0, 14, 0, Type.Mummy).spawn(0, 11, 1, Type.Mummy).spawn(0, 12, 1, Type.Statue).spawn(0, 13, 1, Type.Mummy).spawn(0, 12, 2, Type.Mummy)
				.spawn(10, 5, 0, Type.Scarab).spawn(0, 6, 0, Type.Hippo).spawn(0, 7, 0, Type.Scarab).spawn(0, 8, 0, Type.Hippo).spawn(0, 9, 0, Type.Scarab).spawn(0, 6, 1, Type.Scarab).spawn(0, 7, 1, Type.Hippo).spawn(0, 8, 1, Type.Scarab).spawn(0, 7, 2, Type.Scarab)
				.spawn(10, 3, 0, new Rock()).spawn(0, 4, 0, new Rock()).spawn(0, 5, 0, new Rock()).spawn(0, 6, 0, new Rock()).spawn(0, 7, 0, new Rock()).spawn(0, 4, 1, new Rock()).spawn(0, 5, 1, new Rock()).spawn(0, 6, 1, new Rock()).spawn(0, 5, 2, new Rock())
				.spawn(10, 7, 0, new Rock()).spawn(0, 8, 0, new Rock()).spawn(0, 9, 0, new Rock()).spawn(0, 10, 0, new Rock()).spawn(0, 11, 0, new Rock()).spawn(0, 8, 1, new Rock()).spawn(0, 9, 1, new Rock()).spawn(0, 10, 1, new Rock()).spawn(0, 9, 2, new Rock())
				.spawn(10, 1, 0, Type.Hippo).spawn(0, 2, 0, Type.Diamond).spawn(0, 3, 0, Type.Mummy).spawn(0, 4, 0, Type.Statue).spawn(0, 5, 0, Type.Mummy).spawn(0, 6, 0, Type.Diamond).spawn(0, 7, 0, Type.Hippo).spawn(0, 2, 1, Type.Hippo).spawn(0, 3, 1, Type.Diamond).spawn(0, 4, 1, Type.Mummy).spawn(0, 5, 1, Type.Diamond).spawn(0, 6, 1, Type.Hippo).spawn(0, 3, 2, Type.Hippo).spawn(0, 4, 2, Type.Diamond).spawn(0, 5, 2, Type.Hippo).spawn(0, 4, 3, Type.Hippo)
				.spawn(10, 5, 0, Type.Scarab).spawn(0, 6, 0, Type.Mummy).spawn(0, 7, 0, Type.Statue).spawn(0, 8, 0, Type.Diamond).spawn(0, 9, 0, Type.Hippo).spawn(0, 10, 0, Type.Diamond).spawn(0, 11, 0, Type.Statue).spawn(0, 12, 0, Type.Mummy).spawn(0, 13, 0, Type.Scarab).spawn(0, 6, 1, Type.Scarab).spawn(0, 7, 1, Type.Mummy).spawn(0, 8, 1, Type.Statue).spawn(0, 9, 1, Type.Diamond).spawn(0, 10, 1, Type.Statue).spawn(0, 11, 1, Type.Mummy).spawn(0, 12, 1, Type.Scarab).spawn(0, 7, 2, Type.Scarab).spawn(0, 8, 2, Type.Mummy).spawn(0, 9, 2, Type.Statue).spawn(0, 10, 2, Type.Mummy).spawn(0, 11, 2, Type.Scarab).spawn(0, 8, 3, Type.Scarab).spawn(0, 9, 3, Type.Mummy).spawn(0, 10, 3, Type.Scarab).spawn(0, 9, 4, Type.Scarab)
				.spawn(15, 0, 0, Type.Scarab).spawn(0, 7, 0, Type.Scarab).spawn(0, 14, 0, Type.Scarab)
				.spawn(20, 8, 0, Type.Scarab).spawn(0, 9, 0, Type.Statue).spawn(0, 10, 0, Type.Diamond).spawn(0, 11, 0, Type.Statue).spawn(0, 12, 0, Type.Diamond).spawn(0, 13, 0, Type.Statue).spawn(0, 14, 0, Type.Scarab).spawn(0, 9, 1, Type.Scarab).spawn(0, 10, 1, Type.Statue).spawn(0, 11, 1, Type.Diamond).spawn(0, 12, 1, Type.Statue).spawn(0, 13, 1, Type.Scarab).spawn(0, 10, 2, Type.Scarab).spawn(0, 11, 2, Type.Statue).spawn(0, 12, 2, Type.Scarab).spawn(0, 11, 3, Type.Scarab)
				.spawn(5, 0, 0, Type.Hippo).spawn(0, 1, 0, Type.Mummy).spawn(0, 2, 0, Type.Hippo).spawn(0, 3, 0, Type.Mummy).spawn(0, 4, 0, Type.Hippo).spawn(0, 1, 1, Type.Hippo).spawn(0, 2, 1, Type.Mummy).spawn(0, 3, 1, Type.Hippo).spawn(0, 2, 2, Type.Hippo)
				.spawn(5, 10, 0, Type.Scarab).spawn(0, 11, 0, Type.Mummy).spawn(0, 12, 0, Type.Scarab).spawn(0, 13, 0, Type.Mummy).spawn(0, 14, 0, Type.Scarab).spawn(0, 11, 1, Type.Scarab).spawn(0, 12, 1, Type.Mummy).spawn(0, 13, 1, Type.Scarab).spawn(0, 12, 2, Type.Scarab)
				.spawn(5, 5, 0, Type.Diamond).spawn(0, 6, 0, Type.Statue).spawn(0, 7, 0, Type.Diamond).spawn(0, 8, 0, Type.Statue).spawn(0, 9, 0, Type.Diamond).spawn(0, 6, 1, Type.Hippo).spawn(0, 7, 1, Type.Statue).spawn(0, 8, 1, Type.Hippo).spawn(0, 7, 2, Type.Mummy)
				.spawn(15, 1, 0, Type.Statue).spawn(1, 4, 0, Type.Statue).spawn(1, 7, 0, Type.Statue).spawn(1, 10, 0, Type.Statue).spawn(1, 13, 0, Type.Statue)
				.setSpawnGapY(0).setTimeout(0)
		};
		// Returns without setting rules or a playfield.
		return level;
	}
	
	//===========================================================================
	// Level EgyptBullettime
	//===========================================================================

	public LevelConfiguration createLevelEgyptBullettime()
	{
		// Sends two slow streams of Vases at the two edges onto a prebuilt playfield that holds
		// five Runestones.
		LevelConfiguration level = new LevelConfiguration();
		// The level speed is 3, while both Vase pools below call setFallingSpeed(0.5f).
		level.fallingSpeed = 3;
		level.map = R.drawable.level_egypt_bullettime;
		// The thresholds step evenly by 1000: 5000, 6000 and 7000.
		level.star1Score = 5000;
		level.star2Score = 6000;
		level.star3Score = 7000;
		// The Chain has a single member, a Join of two ByClass Vase pools of 10 each. Both use
		// spawn rate 2, one with area 0 to 4 and the other 10 to 14, so 5 to 9 is in neither area.
		level.spawnPools = new SpawnPool[] {
			new SpawnPool.Chain(
				new SpawnPool.Join(
					new SpawnPool.ByClass(10, Vase.class).setFallingSpeed(0.5f).setSpawnRate(2).setSpawnArea(0, 4),
					new SpawnPool.ByClass(10, Vase.class).setFallingSpeed(0.5f).setSpawnRate(2).setSpawnArea(10, 14)
				)
			)
		};
		// Rules come before the playfield, as in every prebuilt level here.
		level.rules=  createRules(level);
		level.playfield = createPlayfieldFromBitmap(level, level.map);
		// Five Runestones are placed at (1, 1), (3, 1), (7, 0), (11, 1) and (14, 1); only the one
		// at column 7 lies inside the 5 to 9 gap between the two Vase areas.
		level.playfield.add(1, 1, new Runestone('R'));
		level.playfield.add(3, 1, new Runestone('D'));
		level.playfield.add(7, 0, new Runestone('D'));
		level.playfield.add(11, 1, new Runestone('I'));
		level.playfield.add(14, 1, new Runestone('O'));
		return level;
	}
	
	//===========================================================================
	// Level EgyptLearningObelisk
	//===========================================================================

	public LevelConfiguration createLevelEgyptLearningObelisk()
	{
		// Builds the same shape of configuration as the other methods but names it lvl; it adds a
		// hint file and a prebuilt field of Obelisks.
		LevelConfiguration lvl = new LevelConfiguration();
		// Falling speed 7, written as a float literal.
		lvl.fallingSpeed = 7f;
		lvl.map = R.drawable.level_egypt_learning_obelisk;
		// hintFile is set only here and in createLevelEgyptLearningVase.
		lvl.hintFile = HintScene.Name.hint_obelisks;
		// The thresholds step evenly by 2500: 10000, 12500 and 15000.
		lvl.star1Score = 10000;
		lvl.star2Score = 12500;
		lvl.star3Score = 15000;
		// The Chain has three members. The first List drops ObeliskTips at second arguments 4, 10
		// and 8, then Rock stacks at 4 (third arguments 0 to 7), 10 (0 to 2) and 7 (0 to 7), with
		// setSpawnGapY(0). The second is Random(12) over Scarab and Diamond, with difficulty 0.5
		// and area 4 to 10. The last List drops four Runestones at 3, 9, 6 and 12, each led by 2,
		// and only that List calls setTimeout(0).
		lvl.spawnPools = new SpawnPool[] {
			new SpawnPool.Chain(
				new SpawnPool.List()
					.spawn(1, 4, 0, new ObeliskTip()).spawn(0, 10, 0, new ObeliskTip()).spawn(2, 8, 0, new ObeliskTip())
					.spawn(3, 4, 0, new Rock()).spawn(0, 4, 1, new Rock()).spawn(0, 4, 2, new Rock()).spawn(0, 4, 3, new Rock()).spawn(0, 4, 4, new Rock()).spawn(0, 4, 5, new Rock()).spawn(0, 4, 6, new Rock()).spawn(0, 4, 7, new Rock())
					.spawn(2, 10, 0, new Rock()).spawn(0, 10, 1, new Rock()).spawn(0, 10, 2, new Rock())
					.spawn(2, 7, 0, new Rock()).spawn(0, 7, 1, new Rock()).spawn(0, 7, 2, new Rock()).spawn(0, 7, 3, new Rock()).spawn(0, 7, 4, new Rock()).spawn(0, 7, 5, new Rock()).spawn(0, 7, 6, new Rock()).spawn(0, 7, 7, new Rock())
					.setSpawnGapY(0),
				new SpawnPool.Random(12, Type.Scarab, Type.Diamond).setDifficulty(0.5f).setSpawnArea(4, 10),
				new SpawnPool.List()
					.spawn(2, 3, 0, new Runestone('T')).spawn(2, 9, 0, new Runestone('H')).spawn(2, 6, 0, new Runestone('O')).spawn(2, 12, 0, new Runestone('R'))
					.setTimeout(0)
			)
		};
		// Rules are assigned before the playfield is built from the map.
		lvl.rules = createRules(lvl);
		// The Obelisk placements below need this call to return a usable playfield.
		lvl.playfield = createPlayfieldFromBitmap(lvl, lvl.map);
		// The playfield gets Obelisks at column 4 on rows 3..10, column 7 on rows 0..5 and column
		// 10 on rows 8..10.
		lvl.playfield.add(4, 3, new Obelisk());
		lvl.playfield.add(4, 4, new Obelisk());
		lvl.playfield.add(4, 5, new Obelisk());
		lvl.playfield.add(4, 6, new Obelisk());
		lvl.playfield.add(4, 7, new Obelisk());
		lvl.playfield.add(4, 8, new Obelisk());
		lvl.playfield.add(4, 9, new Obelisk());
		lvl.playfield.add(4, 10, new Obelisk());
		
		// Together with the eight placed above and the three placed below, this makes seventeen
		// Obelisks; each add call gets its own new instance.
		lvl.playfield.add(7, 0, new Obelisk());
		lvl.playfield.add(7, 1, new Obelisk());
		lvl.playfield.add(7, 2, new Obelisk());
		lvl.playfield.add(7, 3, new Obelisk());
		lvl.playfield.add(7, 4, new Obelisk());
		lvl.playfield.add(7, 5, new Obelisk());
		
		lvl.playfield.add(10, 8, new Obelisk());
		lvl.playfield.add(10, 9, new Obelisk());
		lvl.playfield.add(10, 10, new Obelisk());
		
		// Returns the configuration with rules and the prebuilt playfield.
		return lvl;
	}

	//===========================================================================
	// Level EgyptLearningVase
	//===========================================================================

	public LevelConfiguration createLevelEgyptLearningVase()
	{
		// A short vase level with a hint, a slow falling speed and four Vases already on the
		// prebuilt playfield.
		LevelConfiguration lvl = new LevelConfiguration();
		// Falling speed 2 is the lowest in the class, shared only with StairBuilder.
		lvl.fallingSpeed = 2f;
		lvl.map = R.drawable.level_egypt_learning_vase;
		// Points the level at the vase hint, the second of the two hintFile uses.
		lvl.hintFile = HintScene.Name.hint_vases;
		// The thresholds of 1000, 1500 and 2000 include the lowest three-star value in the class.
		lvl.star1Score = 1000;
		lvl.star2Score = 1500;
		lvl.star3Score = 2000;
		// The single List starts with two Hippos at 3 and 11, both led by 0. It then mixes five
		// Hippos with eight Vases in total, alternating Hippo and Vase across 6 to 10 with leads
		// of 2, and ends with Vases at 5, 7, 9 and 11 led by 3. The List carries setTimeout(0).
		lvl.spawnPools = new SpawnPool[] {
			new SpawnPool.List()
				.spawn(0, 3, 0, Type.Hippo).spawn(0, 11, 0, Type.Hippo).spawn(5, 5, 0, new Vase())
				.spawn(2, 6, 0, Type.Hippo).spawn(2, 7, 0, new Vase()).spawn(2, 8, 0, Type.Hippo).spawn(2, 9, 0, new Vase()).spawn(2, 10, 0, Type.Hippo).spawn(5, 3, 0, new Vase())
				.spawn(3, 5, 0, new Vase()).spawn(3, 7, 0, new Vase()).spawn(3, 9, 0, new Vase()).spawn(3, 11, 0, new Vase())
				.setTimeout(0)
		};
		// Rules are assigned before the playfield is built.
		lvl.rules = createRules(lvl);
		// The Vase placements below need the playfield that this call returns.
		lvl.playfield = createPlayfieldFromBitmap(lvl, lvl.map);
		// Four Vases sit on row 0 at columns 1, 3, 11 and 13, in pairs that mirror around 7 (1
		// with 13, 3 with 11).
		lvl.playfield.add(1, 0, new Vase());
		lvl.playfield.add(3, 0, new Vase());
		lvl.playfield.add(11, 0, new Vase());
		lvl.playfield.add(13, 0, new Vase());
		return lvl;
	}
	
	//===========================================================================
	// Level EgyptCubeStoneRain
	//===========================================================================

	public LevelConfiguration createLevelEgyptCubeStoneRain()
	{
		// Chains mostly 2x2 single-type blocks, one full Rock row and two closing random pools.
		LevelConfiguration level = new LevelConfiguration();
		// Falling speed 10.
		level.fallingSpeed = 10;
		level.map = R.drawable.level_empty;
		// The thresholds step evenly by 2000: 10000, 12000 and 14000.
		level.star1Score = 10000;
		level.star2Score = 12000;
		level.star3Score = 14000;
		// The Chain has twenty-four members. Twenty are four-piece Lists, each a single type at
		// second arguments x and x+1 with third arguments 0 and 1, and each with setSpawnGapY(0).
		// Thirteen come before the Rock row, led by 1 and then 4s, and seven come after, led by 3,
		// 3, 3 and then 2s. The fourteenth member is the Rock row, fifteen Rocks across 0 to 14.
		// Next is a single Statue at 10 led by 30. The Chain ends with Random(13) Diamond and
		// Random(13) Statue pools, each with difficulty 0.2, spawn rate 1.5 and area 3 to 12.
		level.spawnPools = new SpawnPool[] {
			new SpawnPool.Chain(
				new SpawnPool.List()
				.spawn(1, 2, 0, Type.Scarab).spawn(0, 2, 1, Type.Scarab).spawn(0, 3, 0, Type.Scarab).spawn(0, 3, 1, Type.Scarab).setSpawnGapY(0),
				new SpawnPool.List()
				.spawn(4, 4, 0, Type.Hippo).spawn(0, 4, 1, Type.Hippo).spawn(0, 5, 0, Type.Hippo).spawn(0, 5, 1, Type.Hippo).setSpawnGapY(0),
				new SpawnPool.List()
				.spawn(4, 6, 0, Type.Mummy).spawn(0, 6, 1, Type.Mummy).spawn(0, 7, 0, Type.Mummy).spawn(0, 7, 1, Type.Mummy).setSpawnGapY(0),
				new SpawnPool.List()
				.spawn(4, 8, 0, Type.Diamond).spawn(0, 8, 1, Type.Diamond).spawn(0, 9, 0, Type.Diamond).spawn(0, 9, 1, Type.Diamond).setSpawnGapY(0),
				new SpawnPool.List()
				.spawn(4, 10, 0, Type.Statue).spawn(0, 10, 1, Type.Statue).spawn(0, 11, 0, Type.Statue).spawn(0, 11, 1, Type.Statue).setSpawnGapY(0),
				new SpawnPool.List()
				.spawn(4, 12, 0, Type.Hippo).spawn(0, 12, 1, Type.Hippo).spawn(0, 13, 0, Type.Hippo).spawn(0, 13, 1, Type.Hippo).setSpawnGapY(0),
				new SpawnPool.List()
				.spawn(4, 4, 0, Type.Statue).spawn(0, 4, 1, Type.Statue).spawn(0, 5, 0, Type.Statue).spawn(0, 5, 1, Type.Statue).setSpawnGapY(0),
				new SpawnPool.List()
				.spawn(4, 6, 0, Type.Scarab).spawn(0, 6, 1, Type.Scarab).spawn(0, 7, 0, Type.Scarab).spawn(0, 7, 1, Type.Scarab).setSpawnGapY(0),
				new SpawnPool.List()
				.spawn(4, 8, 0, Type.Hippo).spawn(0, 8, 1, Type.Hippo).spawn(0, 9, 0, Type.Hippo).spawn(0, 9, 1, Type.Hippo).setSpawnGapY(0),
				new SpawnPool.List()
				.spawn(4, 10, 0, Type.Mummy).spawn(0, 10, 1, Type.Mummy).spawn(0, 11, 0, Type.Mummy).spawn(0, 11, 1, Type.Mummy).setSpawnGapY(0),
				new SpawnPool.List()
				.spawn(4, 6, 0, Type.Mummy).spawn(0, 6, 1, Type.Mummy).spawn(0, 7, 0, Type.Mummy).spawn(0, 7, 1, Type.Mummy).setSpawnGapY(0),
				new SpawnPool.List()
				.spawn(4, 8, 0, Type.Diamond).spawn(0, 8, 1, Type.Diamond).spawn(0, 9, 0, Type.Diamond).spawn(0, 9, 1, Type.Diamond).setSpawnGapY(0),
				new SpawnPool.List()
				.spawn(4, 7, 0, Type.Scarab).spawn(0, 7, 1, Type.Scarab).spawn(0, 8, 0, Type.Scarab).spawn(0, 8, 1, Type.Scarab).setSpawnGapY(0),
				new SpawnPool.List()
				.spawn(1, 0, 0, new Rock()).spawn(0, 1, 0, new Rock()).spawn(0, 2, 0, new Rock()).spawn(0, 3, 0, new Rock()).spawn(0, 4, 0, new Rock()).spawn(0, 5, 0, new Rock()).spawn(0, 6, 0, new Rock()).spawn(0, 7, 0, new Rock()).spawn(0, 8, 0, new Rock()).spawn(0, 9, 0, new Rock()).spawn(0, 10, 0, new Rock()).spawn(0, 11, 0, new Rock()).spawn(0, 12, 0, new Rock()).spawn(0, 13, 0, new Rock()).spawn(0, 14, 0, new Rock()).setSpawnGapY(0),
				new SpawnPool.List()
				.spawn(3, 7, 0, Type.Statue).spawn(0, 7, 1, Type.Statue).spawn(0, 8, 0, Type.Statue).spawn(0, 8, 1, Type.Statue).setSpawnGapY(0),
				new SpawnPool.List()
				.spawn(3, 6, 0, Type.Diamond).spawn(0, 6, 1, Type.Diamond).spawn(0, 7, 0, Type.Diamond).spawn(0, 7, 1, Type.Diamond).setSpawnGapY(0),
				new SpawnPool.List()
				.spawn(3, 8, 0, Type.Mummy).spawn(0, 8, 1, Type.Mummy).spawn(0, 9, 0, Type.Mummy).spawn(0, 9, 1, Type.Mummy).setSpawnGapY(0),
				new SpawnPool.List()
				.spawn(2, 4, 0, Type.Diamond).spawn(0, 4, 1, Type.Diamond).spawn(0, 5, 0, Type.Diamond).spawn(0, 5, 1, Type.Diamond).setSpawnGapY(0),
				new SpawnPool.List()
				.spawn(2, 6, 0, Type.Hippo).spawn(0, 6, 1, Type.Hippo).spawn(0, 7, 0, Type.Hippo).spawn(0, 7, 1, Type.Hippo).setSpawnGapY(0),
				new SpawnPool.List()
				.spawn(2, 8, 0, Type.Scarab).spawn(0, 8, 1, Type.Scarab).spawn(0, 9, 0, Type.Scarab).spawn(0, 9, 1, Type.Scarab).setSpawnGapY(0),
				new SpawnPool.List()
				.spawn(2, 10, 0, Type.Statue).spawn(0, 10, 1, Type.Statue).spawn(0, 11, 0, Type.Statue).spawn(0, 11, 1, Type.Statue).setSpawnGapY(0),
				new SpawnPool.List()
				.spawn(30, 10, 0, Type.Statue),
				new SpawnPool.Random(13, Type.Diamond).setDifficulty(0.2f).setSpawnRate(1.5f).setSpawnArea(3, 12),
				new SpawnPool.Random(13, Type.Statue).setDifficulty(0.2f).setSpawnRate(1.5f).setSpawnArea(3, 12)
			)
		};
		// Returns without setting rules or a playfield.
		return level;
	}
	
	//===========================================================================
	// Level EgyptOneWall
	//===========================================================================

	public LevelConfiguration createLevelEgyptOneWall()
	{
		// One scripted List that keeps most of its Diamonds and Statues within second arguments 0
		// to 3.
		LevelConfiguration level = new LevelConfiguration();
		// Falling speed 5.
		level.fallingSpeed = 5;
		level.map = R.drawable.level_egypt_onewall;
		// The thresholds are 10000, 15000 and 21000, with a larger 6000 step to the third star.
		level.star1Score = 10000;
		level.star2Score = 15000;
		level.star3Score = 21000;
		// The List opens with six pieces at 10 to 14, led by 20, with 10 used twice. It then runs
		// Diamond and Statue only, over 0 to 3, while the leads shrink from 2 to 1.5f to 1. The
		// 1.5f values are the only fractional first arguments to spawn in this class. Runestones
		// follow at 11 and 13, then more runs over 0 to 3, and finally, after a lead of 25, four
		// pieces and the level's only basic-type piece outside Diamond and Statue: a Scarab at 6.
		// The List carries setSpawnGapY(0) and setTimeout(0).
		level.spawnPools = new SpawnPool[] {
			new SpawnPool.List()
			.spawn(20, 10, 0, Type.Statue).spawn(1, 11, 0, Type.Diamond).spawn(1, 12, 0, Type.Statue).spawn(1, 13, 0, Type.Diamond).spawn(1, 14, 0, Type.Statue).spawn(1, 10, 0, Type.Diamond)
			.spawn(20, 0, 0, Type.Statue).spawn(2, 1, 0, Type.Diamond).spawn(2, 2, 0, Type.Statue).spawn(2, 3, 0, Type.Diamond).spawn(2, 0, 0, Type.Diamond).spawn(2, 1, 0, Type.Statue).spawn(2, 2, 0, Type.Diamond).spawn(2, 3, 0, Type.Statue).spawn(2, 0, 0, Type.Statue).spawn(2, 1, 0, Type.Diamond).spawn(2, 2, 0, Type.Statue).spawn(2, 3, 0, Type.Diamond)
			.spawn(1.5f, 0, 0, Type.Diamond).spawn(1.5f, 1, 0, Type.Statue).spawn(1.5f, 2, 0, Type.Diamond).spawn(1.5f, 3, 0, Type.Statue).spawn(1.5f, 0, 0, Type.Statue).spawn(1.5f, 1, 0, Type.Diamond).spawn(1.5f, 2, 0, Type.Statue).spawn(1.5f, 3, 0, Type.Diamond)
			.spawn(1, 0, 0, Type.Diamond).spawn(1, 1, 0, Type.Statue).spawn(1, 2, 0, Type.Diamond).spawn(1, 3, 0, Type.Statue).spawn(1, 0, 0, Type.Statue).spawn(1, 1, 0, Type.Diamond).spawn(1, 2, 0, Type.Statue).spawn(1, 3, 0, Type.Diamond)
			.spawn(5, 11, 0, new Runestone('R')).spawn(1, 13, 0, new Runestone('H')).spawn(1, 13, 0, new Runestone('O')).spawn(1, 11, 0, new Runestone('T'))
			.spawn(6, 0, 0, Type.Diamond).spawn(1, 1, 0, Type.Statue).spawn(1, 2, 0, Type.Diamond).spawn(1, 3, 0, Type.Statue).spawn(1, 0, 0, Type.Statue).spawn(1, 1, 0, Type.Diamond).spawn(1, 2, 0, Type.Statue).spawn(1, 3, 0, Type.Diamond)
			.spawn(25, 0, 0, Type.Diamond).spawn(1, 1, 0, Type.Statue).spawn(1, 2, 0, Type.Diamond).spawn(1, 3, 0, Type.Statue).spawn(1, 6, 0, Type.Scarab)
			.setSpawnGapY(0).setTimeout(0)
		};
		// Returns without setting rules or a playfield.
		return level;
	}
	
	//===========================================================================
	// Level EgyptAirstack
	//===========================================================================

	public LevelConfiguration createLevelEgyptAirstack()
	{
        // Places six pools directly in the array, with no Join or Chain around them.
        LevelConfiguration level = new LevelConfiguration();
        // Falling speed 4.
        level.fallingSpeed = 4;
        level.map = R.drawable.level_egypt_airstack;
        // The thresholds step evenly by 2000: 8000, 10000 and 12000.
        level.star1Score = 8000;
        level.star2Score = 10000;
        level.star3Score = 12000;
        // Five single-type Random(15) pools share difficulty 0.2 and area 0 to 14 but differ in
        // spawn rate: Mummy 4, Hippo 4.5, Scarab 5, Diamond 3.8 and Statue 3.6. The sixth pool is
        // a List of five Scarabs at 6. Its first piece is led by 195, the largest lead value in
        // the class, and the other four by 10; it carries setTimeout(20).
        level.spawnPools = new SpawnPool[] {
             new SpawnPool.Random(15, Type.Mummy).setDifficulty(0.2f).setSpawnRate(4).setSpawnArea(0, 14),
             new SpawnPool.Random(15, Type.Hippo).setDifficulty(0.2f).setSpawnRate(4.5f).setSpawnArea(0, 14),
             new SpawnPool.Random(15, Type.Scarab).setDifficulty(0.2f).setSpawnRate(5).setSpawnArea(0, 14),
             new SpawnPool.Random(15, Type.Diamond).setDifficulty(0.2f).setSpawnRate(3.8f).setSpawnArea(0, 14),
             new SpawnPool.Random(15, Type.Statue).setDifficulty(0.2f).setSpawnRate(3.6f).setSpawnArea(0, 14),
             new SpawnPool.List().spawn(195, 6, 0, Type.Scarab).spawn(10, 6, 0, Type.Scarab).spawn(10, 6, 0, Type.Scarab).spawn(10, 6, 0, Type.Scarab).spawn(10, 6, 0, Type.Scarab).setTimeout(20)
        };
        // Returns without setting rules or a playfield.
        return level;
	}
	
	//===========================================================================
	// Level EgyptDropMega
	//===========================================================================

	public LevelConfiguration createLevelEgyptDropMega()
	{
        // Joins a large random pool of basic cubes with a pool of Runestones on an empty map.
        LevelConfiguration level = new LevelConfiguration();
        // Falling speed 6.
        level.fallingSpeed = 6;
        level.map = R.drawable.level_empty;
        // The thresholds step evenly by 2500: 20000, 22500 and 25000.
        level.star1Score = 20000;
        level.star2Score = 22500;
        level.star3Score = 25000;
        // The Join has two members: Random(100) over all five basic types, with difficulty 1 and
        // area 0 to 14, and a RandomPool of thirteen Runestones created here. Difficulty 1 is the
        // highest value used in the class. The Join carries setWeights(1, 3) and the
        // three-argument setSpawnRate(1, 0.95f, 4); Chainreaction, Random1, Towerade and Random2
        // also use three-argument spawn rates.
        level.spawnPools = new SpawnPool[] {
           new SpawnPool.Join(
        		   new SpawnPool.Random(100,
                     Type.Scarab,
                     Type.Statue,
                     Type.Mummy,
                     Type.Hippo,
                     Type.Diamond).setDifficulty(1).setSpawnArea(0, 14),
                     new SpawnPool.RandomPool(
                           new Runestone('O'),
                           new Runestone('D'),
                           new Runestone('I'),
                           new Runestone('N'),
                           new Runestone('L'),
                           new Runestone('O'),
                           new Runestone('K'),
                           new Runestone('I'),
                           new Runestone('D'),
                           new Runestone('R'),
                           new Runestone('O'),
                           new Runestone('I'),
                           new Runestone('D')
                     )
           ).setWeights(1, 3).setSpawnRate(1, 0.95f, 4)
        };
        // Returns without setting rules or a playfield.
        return level;
	}
	
	//===========================================================================
	// Level EgyptPorousLine
	//===========================================================================

	public LevelConfiguration createLevelEgyptPorousLine()
	{
		// One scripted List of alternating rows on an empty map.
		LevelConfiguration level = new LevelConfiguration();
		// Falling speed 6.
		level.fallingSpeed = 6;
		level.map = R.drawable.level_empty;
		// The thresholds step evenly by 2000: 6000, 8000 and 10000.
		level.star1Score = 6000;
		level.star2Score = 8000;
		level.star3Score = 10000;
		// The List has twenty rows, with types cycling Hippo, Statue, Diamond and Scarab five
		// times. Hippo and Diamond rows put eight pieces on the even values 0 to 14; Statue and
		// Scarab rows put seven on the odd values 1 to 13. The row leads go 0, then 4 three times,
		// 6 three times, 8 twice and 10 for the remaining eleven. Three Scarabs at 6 close the
		// List, led by 30, 5 and 5, with setTimeout(0).
		level.spawnPools = new SpawnPool[] {
			new SpawnPool.List().spawn(0, 0, 0, Type.Hippo).spawn(0, 2, 0, Type.Hippo).spawn(0, 4, 0, Type.Hippo).spawn(0, 6, 0, Type.Hippo).spawn(0, 8, 0, Type.Hippo).spawn(0, 10, 0, Type.Hippo).spawn(0, 12, 0, Type.Hippo).spawn(0, 14, 0, Type.Hippo) 
			.spawn(4, 1, 0, Type.Statue).spawn(0, 3, 0, Type.Statue).spawn(0, 5, 0, Type.Statue).spawn(0, 7, 0, Type.Statue).spawn(0, 9, 0, Type.Statue).spawn(0, 11, 0, Type.Statue).spawn(0, 13, 0, Type.Statue)
			.spawn(4, 0, 0, Type.Diamond).spawn(0, 2, 0, Type.Diamond).spawn(0, 4, 0, Type.Diamond).spawn(0, 6, 0, Type.Diamond).spawn(0, 8, 0, Type.Diamond).spawn(0, 10, 0, Type.Diamond).spawn(0, 12, 0, Type.Diamond).spawn(0, 14, 0, Type.Diamond)
			.spawn(4, 1, 0, Type.Scarab).spawn(0, 3, 0, Type.Scarab).spawn(0, 5, 0, Type.Scarab).spawn(0, 7, 0, Type.Scarab).spawn(0, 9, 0, Type.Scarab).spawn(0, 11, 0, Type.Scarab).spawn(0, 13, 0, Type.Scarab)
			.spawn(6, 0, 0, Type.Hippo).spawn(0, 2, 0, Type.Hippo).spawn(0, 4, 0, Type.Hippo).spawn(0, 6, 0, Type.Hippo).spawn(0, 8, 0, Type.Hippo).spawn(0, 10, 0, Type.Hippo).spawn(0, 12, 0, Type.Hippo).spawn(0, 14, 0, Type.Hippo) 
			.spawn(6, 1, 0, Type.Statue).spawn(0, 3, 0, Type.Statue).spawn(0, 5, 0, Type.Statue).spawn(0, 7, 0, Type.Statue).spawn(0, 9, 0, Type.Statue).spawn(0, 11, 0, Type.Statue).spawn(0, 13, 0, Type.Statue)
			.spawn(6, 0, 0, Type.Diamond).spawn(0, 2, 0, Type.Diamond).spawn(0, 4, 0, Type.Diamond).spawn(0, 6, 0, Type.Diamond).spawn(0, 8, 0, Type.Diamond).spawn(0, 10, 0, Type.Diamond).spawn(0, 12, 0, Type.Diamond).spawn(0, 14, 0, Type.Diamond)
			.spawn(8, 1, 0, Type.Scarab).spawn(0, 3, 0, Type.Scarab).spawn(0, 5, 0, Type.Scarab).spawn(0, 7, 0, Type.Scarab).spawn(0, 9, 0, Type.Scarab).spawn(0, 11, 0, Type.Scarab).spawn(0, 13, 0, Type.Scarab)
			.spawn(8, 0, 0, Type.Hippo).spawn(0, 2, 0, Type.Hippo).spawn(0, 4, 0, Type.Hippo).spawn(0, 6, 0, Type.Hippo).spawn(0, 8, 0, Type.Hippo).spawn(0, 10, 0, Type.Hippo).spawn(0, 12, 0, Type.Hippo).spawn(0, 14, 0, Type.Hippo)
			.spawn(10, 1, 0, Type.Statue).spawn(0, 3, 0, Type.Statue).spawn(0, 5, 0, Type.Statue).spawn(0, 7, 0, Type.Statue).spawn(0, 9, 0, Type.Statue).spawn(0, 11, 0, Type.Statue).spawn(0, 13, 0, Type.Statue)
			.spawn(10, 0, 0, Type.Diamond).spawn(0, 2, 0, Type.Diamond).spawn(0, 4, 0, Type.Diamond).spawn(0, 6, 0, Type.Diamond).spawn(0, 8, 0, Type.Diamond).spawn(0, 10, 0, Type.Diamond).spawn(0, 12, 0, Type.Diamond).spawn(0, 14, 0, Type.Diamond)
			.spawn(10, 1, 0, Type.Scarab).spawn(0, 3, 0, Type.Scarab).spawn(0, 5, 0, Type.Scarab).spawn(0, 7, 0, Type.Scarab).spawn(0, 9, 0, Type.Scarab).spawn(0, 11, 0, Type.Scarab).spawn(0, 13, 0, Type.Scarab)
			.spawn(10, 0, 0, Type.Hippo).spawn(0, 2, 0, Type.Hippo).spawn(0, 4, 0, Type.Hippo).spawn(0, 6, 0, Type.Hippo).spawn(0, 8, 0, Type.Hippo).spawn(0, 10, 0, Type.Hippo).spawn(0, 12, 0, Type.Hippo).spawn(0, 14, 0, Type.Hippo) 
			.spawn(10, 1, 0, Type.Statue).spawn(0, 3, 0, Type.Statue).spawn(0, 5, 0, Type.Statue).spawn(0, 7, 0, Type.Statue).spawn(0, 9, 0, Type.Statue).spawn(0, 11, 0, Type.Statue).spawn(0, 13, 0, Type.Statue)
			.spawn(10, 0, 0, Type.Diamond).spawn(0, 2, 0, Type.Diamond).spawn(0, 4, 0, Type.Diamond).spawn(0, 6, 0, Type.Diamond).spawn(0, 8, 0, Type.Diamond).spawn(0, 10, 0, Type.Diamond).spawn(0, 12, 0, Type.Diamond).spawn(0, 14, 0, Type.Diamond)
			.spawn(10, 1, 0, Type.Scarab).spawn(0, 3, 0, Type.Scarab).spawn(0, 5, 0, Type.Scarab).spawn(0, 7, 0, Type.Scarab).spawn(0, 9, 0, Type.Scarab).spawn(0, 11, 0, Type.Scarab).spawn(0, 13, 0, Type.Scarab)
			.spawn(10, 0, 0, Type.Hippo).spawn(0, 2, 0, Type.Hippo).spawn(0, 4, 0, Type.Hippo).spawn(0, 6, 0, Type.Hippo).spawn(0, 8, 0, Type.Hippo).spawn(0, 10, 0, Type.Hippo).spawn(0, 12, 0, Type.Hippo).spawn(0, 14, 0, Type.Hippo)
			.spawn(10, 1, 0, Type.Statue).spawn(0, 3, 0, Type.Statue).spawn(0, 5, 0, Type.Statue).spawn(0, 7, 0, Type.Statue).spawn(0, 9, 0, Type.Statue).spawn(0, 11, 0, Type.Statue).spawn(0, 13, 0, Type.Statue)
			.spawn(10, 0, 0, Type.Diamond).spawn(0, 2, 0, Type.Diamond).spawn(0, 4, 0, Type.Diamond).spawn(0, 6, 0, Type.Diamond).spawn(0, 8, 0, Type.Diamond).spawn(0, 10, 0, Type.Diamond).spawn(0, 12, 0, Type.Diamond).spawn(0, 14, 0, Type.Diamond)
			.spawn(10, 1, 0, Type.Scarab).spawn(0, 3, 0, Type.Scarab).spawn(0, 5, 0, Type.Scarab).spawn(0, 7, 0, Type.Scarab).spawn(0, 9, 0, Type.Scarab).spawn(0, 11, 0, Type.Scarab).spawn(0, 13, 0, Type.Scarab)
			.spawn(30, 6, 0, Type.Scarab).spawn(5, 6, 0, Type.Scarab).spawn(5, 6, 0, Type.Scarab).setTimeout(0)
		};
		// Returns without setting rules or a playfield.
		return level;
	}	
	
	//===========================================================================
	// Level EgyptChainreaction
	//===========================================================================

	public LevelConfiguration createLevelEgyptChainreaction()
	{
		// Chains a two-piece opening to a five-member Join, on a prebuilt field of Runestones and
		// Obelisks.
		LevelConfiguration level = new LevelConfiguration();
		// Falling speed 5.
		level.fallingSpeed = 5;
		level.map = R.drawable.level_egypt_chainreaction;
		// The thresholds of 45000, 47500 and 50000 are the highest in the class.
		level.star1Score = 45000;
		level.star2Score = 47500;
		level.star3Score = 50000;
		// The opening List drops a Scarab at 8 with a lead of 0 and a Diamond at 7 with a lead of
		// 8. The Join then holds five members: RandomPools of seven and of eight Rocks; a
		// ByClass(20) Vase pool with falling speed 2, spawn rate 2 and area 4 to 11; a Random(30)
		// over Scarab, Statue, Mummy and Diamond, with no Hippo; and a RandomPool of four
		// Runestones. All three RandomPools call setCounterHidden(false). The Join carries
		// setSpawnRate(6, 1.05f, 2).
		level.spawnPools = new SpawnPool[] {
			new SpawnPool.Chain(
				new SpawnPool.List()
					.spawn(0, 8, 0, Type.Scarab).spawn(8, 7, 0, Type.Diamond),
				new SpawnPool.Join(
						new SpawnPool.RandomPool(new Rock(), new Rock(), new Rock(), new Rock(), new Rock(), new Rock(), new Rock()).setCounterHidden(false),
						new SpawnPool.RandomPool(new Rock(), new Rock(), new Rock(), new Rock(), new Rock(), new Rock(), new Rock(), new Rock()).setCounterHidden(false),
						new SpawnPool.ByClass(20, Vase.class).setFallingSpeed(2).setSpawnRate(2).setSpawnArea(4, 11),
						new SpawnPool.Random(30, Type.Scarab, Type.Statue, Type.Mummy, Type.Diamond),
						new SpawnPool.RandomPool(new Runestone('L'), new Runestone('O'), new Runestone('K'), new Runestone('I')).setCounterHidden(false)
				).setSpawnRate(6, 1.05f, 2)
			)
		};
		// Rules are assigned before the playfield, as the other prebuilt levels do.
		level.rules = createRules(level);
		// The eight add calls below need this playfield.
		level.playfield = createPlayfieldFromBitmap(level, level.map);
		// Four Runestones are placed at (4, 4), (7, 4), (5, 6) and (6, 8).
		level.playfield.add(4, 4, new Runestone('T'));
		level.playfield.add(7, 4, new Runestone('R'));
		level.playfield.add(5, 6, new Runestone('H'));
		level.playfield.add(6, 8, new Runestone('O'));
		// Columns 6 and 9 each get Obelisks at rows 4 and 5 and an ObeliskTip at row 7; no piece
		// is added at row 6 in either column.
		level.playfield.add(6, 4, new Obelisk());
		level.playfield.add(6, 5, new Obelisk());
		level.playfield.add(6, 7, new ObeliskTip());
		level.playfield.add(9, 4, new Obelisk());
		level.playfield.add(9, 5, new Obelisk());
		level.playfield.add(9, 7, new ObeliskTip());
		// Returns the configuration with rules and the prebuilt playfield.
		return level;
	}		

	//===========================================================================
	// Level EgyptHinkelisk
	//===========================================================================

	public LevelConfiguration createLevelEgyptHinkelisk()
	{
		// Puts two pools directly in the array: scripted columns plus a random stream between
		// them, on a playfield with obelisk pieces at the edges.
		LevelConfiguration level = new LevelConfiguration();
		// Falling speed 6.
		level.fallingSpeed = 6;
		level.map = R.drawable.level_empty;
		// The thresholds are 10000, 13000 and 16000, the same as GodsWar.
		level.star1Score = 10000;
		level.star2Score = 13000;
		level.star3Score = 16000;
		// The List builds two ten-piece columns at second arguments 4 and 11, with third arguments
		// 0 to 9 and alternating Diamond and Statue, each column led by 2. A Scarab at (4, 7)
		// follows, led by 120. The Random(60) over Mummy, Hippo and Scarab uses difficulty 0.5,
		// spawn rate 2 and area 5 to 10, which lies between the two columns.
		level.spawnPools = new SpawnPool[] {
				new SpawnPool.List()
				.spawn(2, 4, 0, Type.Diamond).spawn(0, 4, 1, Type.Statue).spawn(0, 4, 2, Type.Diamond).spawn(0, 4, 3, Type.Statue).spawn(0, 4, 4, Type.Diamond).spawn(0, 4, 5, Type.Statue).spawn(0, 4, 6, Type.Diamond).spawn(0, 4, 7, Type.Statue).spawn(0, 4, 8, Type.Diamond).spawn(0, 4, 9, Type.Statue)
				.spawn(2, 11, 0, Type.Diamond).spawn(0, 11, 1, Type.Statue).spawn(0, 11, 2, Type.Diamond).spawn(0, 11, 3, Type.Statue).spawn(0, 11, 4, Type.Diamond).spawn(0, 11, 5, Type.Statue).spawn(0, 11, 6, Type.Diamond).spawn(0, 11, 7, Type.Statue).spawn(0, 11, 8, Type.Diamond).spawn(0, 11, 9, Type.Statue)
				.spawn(120, 4, 7, Type.Scarab),
				new SpawnPool.Random(60,
					Type.Mummy, Type.Hippo, Type.Scarab).setDifficulty(0.5f).setSpawnRate(2).setSpawnArea(5, 10)
		};
		// Rules are assigned before the playfield is built.
		level.rules = createRules(level);
		// The placements below need the playfield that this call returns.
		level.playfield = createPlayfieldFromBitmap(level, level.map);
		// Two ObeliskTips are placed at columns 0 and 1 on row 0.
		level.playfield.add(0, 0, new ObeliskTip());
		level.playfield.add(1, 0, new ObeliskTip());
		
		// A block two columns wide, columns 14 and 13, rows 0 to 6, fourteen Obelisks, is filled
		// column 14 first.
		level.playfield.add(14, 0, new Obelisk());
		level.playfield.add(14, 1, new Obelisk());
		level.playfield.add(14, 2, new Obelisk());
		level.playfield.add(14, 3, new Obelisk());
		level.playfield.add(14, 4, new Obelisk());
		level.playfield.add(14, 5, new Obelisk());
		level.playfield.add(14, 6, new Obelisk());
		level.playfield.add(13, 0, new Obelisk());
		level.playfield.add(13, 1, new Obelisk());
		level.playfield.add(13, 2, new Obelisk());
		level.playfield.add(13, 3, new Obelisk());
		level.playfield.add(13, 4, new Obelisk());
		level.playfield.add(13, 5, new Obelisk());
		level.playfield.add(13, 6, new Obelisk());
		// Returns the configuration with rules and the prebuilt playfield.
		return level;
	}	
	
	//===========================================================================
	// Level EgyptScatteredObelisk
	//===========================================================================

	public LevelConfiguration createLevelEgyptScatteredObelisk()
	{
		// Puts two pools directly in the array over a prebuilt two-row checkerboard of Obelisks
		// and Rocks.
		LevelConfiguration level = new LevelConfiguration();
		// Falling speed 6.
		level.fallingSpeed = 6;
		level.map = R.drawable.level_empty;
		// The thresholds are 4500, 6000 and 8000.
		level.star1Score = 4500;
		level.star2Score = 6000;
		level.star3Score = 8000;
		// The List drops ObeliskTips at second arguments 1 (led by 225) and 13 (led by 2). The
		// Random(75) over all five basic types uses difficulty 1, area 5 to 9 and spawn rate 3,
		// and only that Random pool calls setTimeout(0).
		level.spawnPools = new SpawnPool[] {
				new SpawnPool.List()
				.spawn(225, 1, 0, new ObeliskTip()).spawn(2, 13, 0, new ObeliskTip())
		,
				new SpawnPool.Random(75,
						Type.Scarab, Type.Statue, Type.Mummy, Type.Hippo, Type.Diamond).setDifficulty(1).setSpawnArea(5, 9).setSpawnRate(3).setTimeout(0)
		};
		// Rules are assigned before the playfield.
		level.rules = createRules(level);
		// The thirty placements below need the playfield that this call returns.
		level.playfield = createPlayfieldFromBitmap(level, level.map);
		
		// Row 0 takes Obelisks on the eight even columns from 0 to 14 and Rocks on the seven odd
		// columns; row 1 swaps them. That covers all fifteen columns on both rows, with fifteen
		// Obelisks and fifteen Rocks in total. The scripted tips at 1 and 13 fall on odd columns,
		// where row 1 holds an Obelisk.
		level.playfield.add(0, 0, new Obelisk());
		level.playfield.add(2, 0, new Obelisk());
		level.playfield.add(4, 0, new Obelisk());
		level.playfield.add(6, 0, new Obelisk());
		level.playfield.add(8, 0, new Obelisk());
		level.playfield.add(10, 0, new Obelisk());
		level.playfield.add(12, 0, new Obelisk());
		level.playfield.add(14, 0, new Obelisk());
		
		level.playfield.add(1, 0, new Rock());
		level.playfield.add(3, 0, new Rock());
		level.playfield.add(5, 0, new Rock());
		level.playfield.add(7, 0, new Rock());
		level.playfield.add(9, 0, new Rock());
		level.playfield.add(11, 0, new Rock());
		level.playfield.add(13, 0, new Rock());
		
		level.playfield.add(1, 1, new Obelisk());
		level.playfield.add(3, 1, new Obelisk());
		level.playfield.add(5, 1, new Obelisk());
		level.playfield.add(7, 1, new Obelisk());
		level.playfield.add(9, 1, new Obelisk());
		level.playfield.add(11, 1, new Obelisk());
		level.playfield.add(13, 1, new Obelisk());
		
		level.playfield.add(0, 1, new Rock());
		level.playfield.add(2, 1, new Rock());
		level.playfield.add(4, 1, new Rock());
		level.playfield.add(6, 1, new Rock());
		level.playfield.add(8, 1, new Rock());
		level.playfield.add(10, 1, new Rock());
		level.playfield.add(12, 1, new Rock());
		level.playfield.add(14, 1, new Rock());
		
		// Returns the configuration with rules and the prebuilt playfield.
		return level;
	}		
	
	//===========================================================================
	// Level EgyptRandom1
	//===========================================================================

	public LevelConfiguration createLevelEgyptRandom1()
	{
		// A single Join of five random sources on an empty map.
		LevelConfiguration level = new LevelConfiguration();
		// Falling speed 4.
		level.fallingSpeed = 4;
		level.map = R.drawable.level_empty;
		// The thresholds are 1000, 5000 and 7000, with a large 4000 step from the first star to
		// the second.
		level.star1Score = 1000;
		level.star2Score = 5000;
		level.star3Score = 7000;
		// Two RandomPools of four Rocks each are split across areas 0 to 6 and 7 to 14, which
		// together cover 0 to 14 with no overlap. They are the only members in the class that call
		// setCounterHidden(true). The Vase RandomPool holds sixteen Vases, the Random(30) leaves
		// out Hippo, and the Runestone RandomPool holds nine; those last two RandomPools call
		// setCounterHidden(false). The Join carries setSpawnRate(6, 1.1f, 1).
		level.spawnPools = new SpawnPool[] {
			new SpawnPool.Join(
				new SpawnPool.RandomPool(new Rock(), new Rock(), new Rock(), new Rock()).setSpawnArea(0, 6).setCounterHidden(true),
				new SpawnPool.RandomPool(new Rock(), new Rock(), new Rock(), new Rock()).setSpawnArea(7, 14).setCounterHidden(true),
				new SpawnPool.RandomPool(new Vase(), new Vase(), new Vase(), new Vase(), new Vase(), new Vase(), new Vase(), new Vase(),
						new Vase(), new Vase(), new Vase(), new Vase(), new Vase(), new Vase(), new Vase(), new Vase()).setCounterHidden(false),
				new SpawnPool.Random(30, Type.Scarab, Type.Statue, Type.Mummy, Type.Diamond),
				new SpawnPool.RandomPool(new Runestone('D'), new Runestone('R'), new Runestone('O'), new Runestone('I'), new Runestone('D'), new Runestone('T'), new Runestone('H'), new Runestone('O'), new Runestone('R')).setCounterHidden(false)
	
			).setSpawnRate(6, 1.1f, 1)
		};
		// Returns without setting rules or a playfield.
		return level;
	}
	

	//===========================================================================
	// Level EgyptFastDecision
	//===========================================================================

	public LevelConfiguration createLevelEgyptFastDecision()
	{
		// Chains a scripted List of Vases and Runestones to a Join of Vases and two basic types.
		LevelConfiguration level = new LevelConfiguration();
		// Falling speed 4.
		level.fallingSpeed = 4;
		level.map = R.drawable.level_empty;
		// The thresholds are 9000, 15000 and 20000.
		level.star1Score = 9000;
		level.star2Score = 15000;
		level.star3Score = 20000;
		// The first List repeats a three-piece pattern four times: a Vase led by 3, a Vase led by
		// 1, then a Runestone led by 0. That gives four Runestones, at 8, 5, 6 and 9. This List
		// calls setSpawnGapY(0), setTimeout(0) and setSpawnRate(6). The Join then runs a
		// ByClass(30) Vase pool at spawn rate 6 beside a Random(20) over Scarab and Mummy at spawn
		// rate 5.
		level.spawnPools = new SpawnPool[] {
				new SpawnPool.Chain(
						new SpawnPool.List().spawn(3, 4, 0, new Vase()).spawn(1, 11, 0, new Vase()).spawn(0, 8, 0, new Runestone('D')).spawn(3, 9, 0, new Vase()).spawn(1, 10, 0, new Vase()).spawn(0, 5, 0, new Runestone('N')).spawn(3, 12, 0, new Vase()).spawn(1, 7, 0, new Vase()).spawn(0, 6, 0, new Runestone('I')).spawn(3, 4, 0, new Vase()).spawn(1, 12, 0, new Vase()).spawn(0, 9, 0, new Runestone('O')).setSpawnGapY(0).setTimeout(0).setSpawnRate(6),
						new SpawnPool.Join(
								new SpawnPool.ByClass(30, Vase.class).setSpawnRate(6),
								new SpawnPool.Random(20, Type.Scarab, Type.Mummy).setSpawnRate(5)
						)
				)
		};
		// Returns without setting rules or a playfield.
		return level;
	}	
	
	//===========================================================================
	// Level EgyptPairs
	//===========================================================================

	public LevelConfiguration createLevelEgyptPairs()
	{
		// Chains two fixed pairs to a RandomChain of small groups, on a playfield with four Vases
		// already placed.
		LevelConfiguration level = new LevelConfiguration();
		// Falling speed 3.
		level.fallingSpeed = 3;
		level.map = R.drawable.level_egypt_pairs;
		// The thresholds are 8500, 12500 and 15000.
		level.star1Score = 8500;
		level.star2Score = 12500;
		level.star3Score = 15000;
		// First comes a Vase pair at 7 and 8 (with setSpawnGapY(0), setTimeout(0) and
		// setSpawnRate(6)), then a Hippo pair at 6 and 7 led by 10. The RandomChain, with
		// setSpawnRate(5), holds thirty Lists. Each is one piece, or two pieces whose second
		// arguments differ by 1 with the second piece led by 0. Leads are 5 for the eight Hippo
		// and Vase groups that cover 0, 2-3, 6-7, 10-11 and 14; every other group leads with 3.
		level.spawnPools = new SpawnPool[] {
			new SpawnPool.Chain(
				new SpawnPool.List().spawn(3, 7, 0, new Vase()).spawn(0, 8, 0, new Vase()).setSpawnGapY(0).setTimeout(0).setSpawnRate(6),
				new SpawnPool.List().spawn(10, 6, 0, Type.Hippo).spawn(0, 7, 0, Type.Hippo),
				new SpawnPool.RandomChain(
					new SpawnPool.List().spawn(3, 0, 0, Type.Diamond).spawn(0, 1, 0, Type.Diamond),
					new SpawnPool.List().spawn(3, 4, 0, Type.Diamond).spawn(0, 5, 0, Type.Diamond),
					new SpawnPool.List().spawn(3, 8, 0, Type.Diamond).spawn(0, 9, 0, Type.Diamond),
					new SpawnPool.List().spawn(3, 12, 0, Type.Diamond).spawn(0, 13, 0, Type.Diamond),
					new SpawnPool.List().spawn(3, 0, 0, Type.Hippo).spawn(0, 1, 0, Type.Hippo),
					new SpawnPool.List().spawn(3, 4, 0, Type.Hippo).spawn(0, 5, 0, Type.Hippo),
					new SpawnPool.List().spawn(3, 8, 0, Type.Hippo).spawn(0, 9, 0, Type.Hippo),
					new SpawnPool.List().spawn(3, 12, 0, Type.Hippo).spawn(0, 13, 0, Type.Hippo),
					new SpawnPool.List().spawn(5, 0, 0, Type.Hippo),
					new SpawnPool.List().spawn(5, 2, 0, Type.Hippo).spawn(0, 3, 0, Type.Hippo),
					new SpawnPool.List().spawn(5, 10, 0, Type.Hippo).spawn(0, 11, 0, Type.Hippo),
					new SpawnPool.List().spawn(5, 14, 0, Type.Hippo),
					new SpawnPool.List().spawn(3, 1, 0, Type.Mummy).spawn(0, 2, 0, Type.Mummy),
					new SpawnPool.List().spawn(3, 5, 0, Type.Mummy).spawn(0, 6, 0, Type.Mummy),
					new SpawnPool.List().spawn(3, 9, 0, Type.Mummy).spawn(0, 10, 0, Type.Mummy),
					new SpawnPool.List().spawn(3, 13, 0, Type.Mummy).spawn(0, 14, 0, Type.Mummy),
					new SpawnPool.List().spawn(3, 1, 0, new Vase()).spawn(0, 2, 0, new Vase()),
					new SpawnPool.List().spawn(3, 5, 0, new Vase()).spawn(0, 6, 0, new Vase()),
					new SpawnPool.List().spawn(3, 9, 0, new Vase()).spawn(0, 10, 0, new Vase()),
					new SpawnPool.List().spawn(3, 13, 0, new Vase()).spawn(0, 14, 0, new Vase()),
					new SpawnPool.List().spawn(5, 0, 0, new Vase()),
					new SpawnPool.List().spawn(5, 2, 0, new Vase()).spawn(0, 3, 0, new Vase()),
					new SpawnPool.List().spawn(5, 6, 0, new Vase()).spawn(0, 7, 0, new Vase()),
					new SpawnPool.List().spawn(5, 10, 0, new Vase()).spawn(0, 11, 0, new Vase()),
					new SpawnPool.List().spawn(5, 14, 0, new Vase()),
					new SpawnPool.List().spawn(3, 0, 0, Type.Scarab),
					new SpawnPool.List().spawn(3, 2, 0, Type.Scarab).spawn(0, 3, 0, Type.Scarab),
					new SpawnPool.List().spawn(3, 6, 0, Type.Scarab).spawn(0, 7, 0, Type.Scarab),
					new SpawnPool.List().spawn(3, 10, 0, Type.Scarab).spawn(0, 11, 0, Type.Scarab),
					new SpawnPool.List().spawn(3, 14, 0, Type.Scarab)
				).setSpawnRate(5)
			)
		};
		// Rules are assigned before the playfield.
		level.rules = createRules(level);
		// The Vase placements below need the playfield that this call returns.
		level.playfield = createPlayfieldFromBitmap(level, level.map);
		// Vases go to (0, 0), (6, 0), (9, 0) and (0, 1), so column 0 holds two of them, stacked.
		level.playfield.add(0, 0, new Vase());
		level.playfield.add(6, 0, new Vase());
		level.playfield.add(9, 0, new Vase());
		level.playfield.add(0, 1, new Vase());
		// Returns the configuration with rules and the prebuilt playfield.
		return level;
	}	

	//===========================================================================
	// Level EgyptTowerade
	//===========================================================================

	public LevelConfiguration createLevelEgyptTowerade()
	{
		// Chains a joined random phase with Obelisks to a single late ObeliskTip at 7, on a
		// prebuilt field.
		LevelConfiguration level = new LevelConfiguration();
		// Falling speed 2.5, the same as Random2.
		level.fallingSpeed = 2.5f;
		level.map = R.drawable.level_egypt_towerade;
		// The thresholds are 4000, 5000 and 7000.
		level.star1Score = 4000;
		level.star2Score = 5000;
		level.star3Score = 7000;
		// The Join holds four members. Two are Random(15) pools over Mummy, Hippo, Scarab and
		// Diamond with difficulty 1, at areas 0 to 5 and 8 to 14; only the left one calls
		// setSpawnRate(6, 1.05f, 3). The other two are ByClass(5) Obelisk pools at 1 to 5 and 8 to
		// 13. Values 6 and 7 lie in none of the four areas. The closing List drops one ObeliskTip
		// at 7, led by 30.
		level.spawnPools = new SpawnPool[] {
				new SpawnPool.Chain(
						new SpawnPool.Join(
								new SpawnPool.Random(15, Type.Mummy, Type.Hippo, Type.Scarab, Type.Diamond).setDifficulty(1).setSpawnArea(0, 5).setSpawnRate(6, 1.05f, 3),
								new SpawnPool.Random(15, Type.Mummy, Type.Hippo, Type.Scarab, Type.Diamond).setDifficulty(1).setSpawnArea(8, 14),
								new SpawnPool.ByClass(5, Obelisk.class).setSpawnArea(1, 5),
								new SpawnPool.ByClass(5, Obelisk.class).setSpawnArea(8, 13)
						),
						new SpawnPool.List().spawn(30, 7, 0, new ObeliskTip())
				)
		};
		// Rules are assigned before the playfield.
		level.rules = createRules(level);
		// The placements below need the playfield that this call returns.
		level.playfield = createPlayfieldFromBitmap(level, level.map);
		// Two ObeliskTips sit at columns 6 and 7 on row 15, the highest row used by any add call
		// in this class; those are the two values that no Join area covers.
		level.playfield.add(6, 15, new ObeliskTip());
		level.playfield.add(7, 15, new ObeliskTip());
		
		// Eight Obelisks are placed in all: four at the left, two in column 9 and two at the right
		// edge.
		level.playfield.add(0, 1, new Obelisk());
		level.playfield.add(3, 1, new Obelisk());
		level.playfield.add(4, 2, new Obelisk());
		level.playfield.add(4, 3, new Obelisk());
		
		level.playfield.add(9, 0, new Obelisk());
		level.playfield.add(9, 2, new Obelisk());
		
		level.playfield.add(14, 0, new Obelisk());
		level.playfield.add(13, 1, new Obelisk());
		
		// Returns the configuration with rules and the prebuilt playfield.
		return level;
	}

	//===========================================================================
	// Level EgyptRainman
	//===========================================================================

	public LevelConfiguration createLevelEgyptRainman()
	{
		// A Chain whose only member is one long scripted List that sweeps back and forth, mixing
		// basic cubes with Vases, Rocks and Runestones.
		LevelConfiguration level = new LevelConfiguration();
		// Falling speed 5.
		level.fallingSpeed = 5;
		level.map = R.drawable.level_egypt_rainman;
		// The thresholds of 9000, 9500 and 10000 step by only 500, the narrowest spread in the
		// class.
		level.star1Score = 9000;
		level.star2Score = 9500;
		level.star3Score = 10000;
		// The first sweep covers the even values 0 to 14 (led by 3, then 2s), turns after a lead
		// of 8, comes back over the odd values 13 to 1, and ends at 0 after another 8. The second
		// sweep repeats that shape with leads of 1. Later sweeps walk every value 1 to 14 and back
		// with leads of 1, separated by leads of 8 or 12. The List closes with scattered Vases and
		// Rocks, including one Vase at 7 led by 36. This List calls neither setTimeout nor
		// setSpawnGapY.
		level.spawnPools = new SpawnPool[] {
			new SpawnPool.Chain(
				new SpawnPool.List()
					.spawn(3, 0, 0, Type.Diamond).spawn(2, 2, 0, Type.Hippo).spawn(2, 4, 0, Type.Scarab).spawn(2, 6, 0, new Vase()).spawn(2, 8, 0, Type.Mummy).spawn(2, 10, 0, Type.Diamond).spawn(2, 12, 0, new Runestone('K')).spawn(2, 14, 0, Type.Scarab).spawn(8, 13, 0, new Vase()).spawn(2, 11, 0, Type.Scarab).spawn(2, 9, 0, Type.Statue).spawn(2, 7, 0, Type.Mummy).spawn(2, 5, 0, new Rock()).spawn(2, 3, 0, new Runestone('L')).spawn(2, 1, 0, Type.Scarab).spawn(8, 0, 0, Type.Statue)
					.spawn(1, 2, 0, Type.Mummy).spawn(1, 4, 0, Type.Diamond).spawn(1, 6, 0, Type.Hippo).spawn(1, 8, 0, new Vase()).spawn(1, 10, 0, Type.Statue).spawn(1, 12, 0, Type.Mummy).spawn(1, 14, 0, Type.Diamond).spawn(8, 13, 0, Type.Hippo).spawn(1, 11, 0, Type.Scarab).spawn(1, 9, 0, new Runestone('I')).spawn(1, 7, 0, Type.Mummy).spawn(1, 5, 0, new Vase()).spawn(1, 3, 0, Type.Hippo).spawn(1, 1, 0, Type.Scarab).spawn(8, 0, 0, new Rock())
					.spawn(1, 1, 0, Type.Hippo).spawn(1, 2, 0, Type.Scarab).spawn(1, 3, 0, Type.Statue).spawn(1, 4, 0, Type.Mummy).spawn(1, 5, 0, new Runestone('O')).spawn(1, 6, 0, Type.Hippo).spawn(1, 7, 0, Type.Scarab).spawn(1, 8, 0, new Rock()).spawn(1, 9, 0, Type.Mummy).spawn(1, 10, 0, Type.Diamond).spawn(1, 11, 0, Type.Hippo).spawn(1, 12, 0, new Vase()).spawn(1, 13, 0, Type.Statue).spawn(1, 14, 0, Type.Mummy).spawn(8, 14, 0, Type.Diamond)
					.spawn(1, 13, 0, Type.Hippo).spawn(1, 12, 0, Type.Scarab).spawn(1, 11, 0, Type.Statue).spawn(1, 10, 0, new Vase()).spawn(1, 9, 0, Type.Diamond).spawn(1, 8, 0, Type.Hippo).spawn(1, 7, 0, Type.Scarab).spawn(1, 6, 0, Type.Statue).spawn(1, 5, 0, new Rock()).spawn(1, 4, 0, new Vase()).spawn(1, 3, 0, Type.Hippo).spawn(1, 2, 0, Type.Scarab).spawn(1, 1, 0, Type.Statue).spawn(1, 0, 0, Type.Mummy)
					.spawn(12, 0, 0, Type.Diamond).spawn(1, 1, 0, Type.Hippo).spawn(1, 2, 0, new Vase()).spawn(1, 3, 0, Type.Statue).spawn(1, 4, 0, Type.Mummy).spawn(1, 5, 0, Type.Diamond).spawn(1, 6, 0, Type.Hippo).spawn(1, 7, 0, Type.Scarab).spawn(1, 8, 0, new Vase()).spawn(1, 9, 0, Type.Mummy).spawn(1, 10, 0, Type.Diamond).spawn(1, 11, 0, Type.Hippo).spawn(1, 12, 0, Type.Scarab).spawn(1, 13, 0, new Rock()).spawn(1, 14, 0, new Vase())
					.spawn(8, 14, 0, Type.Diamond).spawn(1, 13, 0, Type.Hippo).spawn(1, 12, 0, Type.Scarab).spawn(1, 11, 0, new Rock()).spawn(1, 10, 0, Type.Mummy).spawn(1, 9, 0, new Vase()).spawn(1, 8, 0, Type.Hippo).spawn(1, 7, 0, Type.Scarab).spawn(1, 6, 0, new Vase()).spawn(1, 5, 0, Type.Mummy).spawn(1, 4, 0, Type.Diamond).spawn(1, 3, 0, new Vase()).spawn(1, 2, 0, Type.Scarab).spawn(1, 1, 0, Type.Statue).spawn(1, 0, 0, new Vase())					
					.spawn(1, 1, 0, new Rock())
					.spawn(4, 3, 0, new Vase()).spawn(8, 5, 0, new Rock())
					.spawn(36, 7, 0, new Vase()).spawn(1, 9, 0, new Rock()).spawn(1, 11, 0, new Vase()).spawn(1, 13, 0, new Rock()).spawn(1, 7, 0, new Rock())
			)
		};
		// Returns without setting rules or a playfield.
		return level;
	}

	//===========================================================================
	// Level EgyptObeliskRamp
	//===========================================================================

	public LevelConfiguration createLevelEgyptObeliskRamp()
	{
		// Chains two Joins, Obelisks with Runestones first and Vases second, on a prebuilt field
		// with ObeliskTips.
		LevelConfiguration level = new LevelConfiguration();
		// Falling speed 4.
		level.fallingSpeed = 4;
		level.map = R.drawable.level_egypt_obeliskramp;
		// The thresholds are 9000, 12000 and 14000.
		level.star1Score = 9000;
		level.star2Score = 12000;
		level.star3Score = 14000;
		// The first Join confines a Random(20) over Mummy, Scarab, Statue and Diamond (difficulty
		// 1) and a ByClass(5) Obelisk pool to area 0 to 8. Its four-Runestone RandomPool uses area
		// 4 to 13 with a visible counter. The second Join pairs another Random(20) over the same
		// four types with a ByClass(16) Vase pool; neither of those two sets an area.
		level.spawnPools = new SpawnPool[] {
			new SpawnPool.Chain(
				new SpawnPool.Join(
					new SpawnPool.Random(20, Type.Mummy, Type.Scarab, Type.Statue, Type.Diamond).setDifficulty(1).setSpawnArea(0, 8),
					new SpawnPool.ByClass(5, Obelisk.class).setSpawnArea(0, 8),
					new SpawnPool.RandomPool(new Runestone('T'), new Runestone('H'), new Runestone('O'), new Runestone('R')).setSpawnArea(4, 13).setCounterHidden(false)
				),
				new SpawnPool.Join(
					new SpawnPool.Random(20, Type.Mummy, Type.Scarab, Type.Statue, Type.Diamond),
					new SpawnPool.ByClass(16, Vase.class)
				)
			)
		};
		// Rules are assigned before the playfield.
		level.rules = createRules(level);
		// The placements below need the playfield that this call returns.
		level.playfield = createPlayfieldFromBitmap(level, level.map);
		// ObeliskTips go to column 11 on the odd rows 1, 3, 5 and 7, and two Obelisks go to column
		// 14 on rows 1 and 2.
		level.playfield.add(11, 1, new ObeliskTip());
		level.playfield.add(11, 3, new ObeliskTip());
		level.playfield.add(11, 5, new ObeliskTip());
		level.playfield.add(11, 7, new ObeliskTip());
		
		level.playfield.add(14, 1, new Obelisk());
		level.playfield.add(14, 2, new Obelisk());
		// Returns the configuration with rules and the prebuilt playfield.
		return level;
	}
	
	//===========================================================================
	// Level EgyptStairBuilder
	//===========================================================================

	public LevelConfiguration createLevelEgyptStairBuilder()
	{
		// Chains three phases that build up the edge values 0 and 14 with Obelisks and Rocks while
		// the middle gets Vases and Diamonds.
		LevelConfiguration level = new LevelConfiguration();
		// Falling speed 2, the lowest in the class, shared with LearningVase.
		level.fallingSpeed = 2;
		level.map = R.drawable.level_egypt_stairbuilder;
		// The thresholds are 3500, 4500 and 5000.
		level.star1Score = 3500;
		level.star2Score = 4500;
		level.star3Score = 5000;
		// The first List drops Obelisks at 0 and 14, a Vase at 3 and a Diamond at 11. The Join
		// runs ByClass(11) Vases and Random(11) Diamonds, both in area 4 to 10, beside six 0-led
		// Obelisks, three at 0 and three at 14. The last List drops ObeliskTips at 1 and 13, led
		// by 8. After a lead of 30 it stacks Rocks at 0 and 14 with third arguments 0 to 5, then 6
		// to 8 with leads of 5 and 1. That List calls setFallingSpeed(4), twice the level's 2, and
		// setSpawnGapY(0). The Chain calls setTimeout(2).
		level.spawnPools = new SpawnPool[] {
				new SpawnPool.Chain(
				new SpawnPool.List().spawn(0, 0, 0, new Obelisk()).spawn(2, 14, 0, new Obelisk()).spawn(2, 3, 0, new Vase()).spawn(2, 11, 0, Type.Diamond),
				new SpawnPool.Join(new SpawnPool.ByClass(11, Vase.class).setSpawnArea(4, 10),
						new SpawnPool.Random(11, Type.Diamond).setSpawnArea(4, 10),
						new SpawnPool.List().spawn(0, 0, 0, new Obelisk()).spawn(0, 0, 0, new Obelisk()).spawn(0, 0, 0, new Obelisk()).spawn(0, 14, 0, new Obelisk()).spawn(0, 14, 0, new Obelisk()).spawn(0, 14, 0, new Obelisk())),
				new SpawnPool.List().spawn(8, 1, 0, new ObeliskTip()).spawn(0, 13, 0, new ObeliskTip())
						.spawn(30, 0, 0, new Rock()).spawn(0, 0, 1, new Rock()).spawn(0, 0, 2, new Rock()).spawn(0, 0, 3, new Rock()).spawn(0, 0, 4, new Rock()).spawn(0, 0, 5, new Rock())
						.spawn(0, 14, 0, new Rock()).spawn(0, 14, 1, new Rock()).spawn(0, 14, 2, new Rock()).spawn(0, 14, 3, new Rock()).spawn(0, 14, 4, new Rock()).spawn(0, 14, 5, new Rock())
						.spawn(5, 0, 6, new Rock()).spawn(1, 0, 7, new Rock()).spawn(1, 0, 8, new Rock())
						.spawn(1, 14, 6, new Rock()).spawn(1, 14, 7, new Rock()).spawn(1, 14, 8, new Rock())
						.setFallingSpeed(4).setSpawnGapY(0)
			).setTimeout(2)
		};
		// Returns without setting rules or a playfield.
		return level;
	}
	
	//===========================================================================
	// Level EgyptPickVases
	//===========================================================================

	public LevelConfiguration createLevelEgyptPickVases()
	{
		// A single weighted Join of Vases, Rocks and Runestones over five Vases already on the
		// playfield.
		LevelConfiguration level = new LevelConfiguration();
		// Falling speed 3.
		level.fallingSpeed = 3;
		level.map = R.drawable.level_egypt_pickvases;
		// The thresholds step evenly by 1000: 6000, 7000 and 8000.
		level.star1Score = 6000;
		level.star2Score = 7000;
		level.star3Score = 8000;
		// Each member sets its own weight, unlike the setWeights calls on the Joins in DropMega
		// and Random2. ByClass(30) Vase pools fall at 4 with weight 1. ByClass(20) Rock pools fall
		// at 8, twice the Vase speed, with weight 1. The four-Runestone RandomPool has weight 3.
		// The Join calls setSpawnGapY(0) and setTimeout(5).
		level.spawnPools = new SpawnPool[] {
			new SpawnPool.Join(
					new SpawnPool.ByClass(30, Vase.class).setFallingSpeed(4).setSpawnRate(2).setWeight(1),
					new SpawnPool.ByClass(20, Rock.class).setFallingSpeed(8).setSpawnRate(2).setWeight(1),
					new SpawnPool.RandomPool(new Runestone('O'), new Runestone('D'), new Runestone('I'), new Runestone('N')).setWeight(3)
			).setSpawnGapY(0).setTimeout(5)
		};
		// Rules are assigned before the playfield.
		level.rules = createRules(level);
		// The Vase placements below need the playfield that this call returns.
		level.playfield = createPlayfieldFromBitmap(level, level.map);
		// Five Vases go on row 0 at columns 0, 3, 7, 11 and 14, mirrored around 7 (0 with 14, 3
		// with 11).
		level.playfield.add(0, 0, new Vase());
		level.playfield.add(3, 0, new Vase());
		level.playfield.add(7, 0, new Vase());
		level.playfield.add(11, 0, new Vase());
		level.playfield.add(14, 0, new Vase());
		// Returns the configuration with rules and the prebuilt playfield.
		return level;
	}


	//===========================================================================
	// Level EgyptFragileTombs
	//===========================================================================

	public LevelConfiguration createLevelEgyptFragileTombs()
	{
		// Chains six two-sided Joins over a prebuilt grid of Vase pairs, and gives this level its
		// own achievement watcher.
		LevelConfiguration level = new LevelConfiguration();
		// Falling speed 3 is the level value; every pool below also sets its own falling speed.
		level.fallingSpeed = 3;
		level.map = R.drawable.level_egypt_fragile_tombs;
		// The thresholds step evenly by 2000: 6000, 8000 and 10000.
		level.star1Score = 6000;
		level.star2Score = 8000;
		level.star3Score = 10000;
		// This is the only level method here that assigns level.achievementWatcher.
		level.achievementWatcher = new EgyptLevel08AchievementWatcher();
		// Every Join pairs a member at area 3 to 6 with a matching member at 9 to 12, and every
		// member uses spawn rate 2. In order, the Joins bring six Vases per side at speed 1.5, six
		// Mummies per side at 3, two Obelisks per side at 3, six Vases per side at 1.5, one
		// Obelisk and one ObeliskTip per side at 3 (four members in that Join), and six Scarabs
		// per side at 3.
		level.spawnPools = new SpawnPool[] {
				new SpawnPool.Chain(
						new SpawnPool.Join(
								new SpawnPool.ByClass(6, Vase.class).setFallingSpeed(1.5f).setSpawnRate(2).setSpawnArea(3, 6),
								new SpawnPool.ByClass(6, Vase.class).setFallingSpeed(1.5f).setSpawnRate(2).setSpawnArea(9, 12)
						),
						new SpawnPool.Join(
								new SpawnPool.Random(6, Type.Mummy).setFallingSpeed(3).setSpawnRate(2).setSpawnArea(3, 6),
								new SpawnPool.Random(6, Type.Mummy).setFallingSpeed(3).setSpawnRate(2).setSpawnArea(9, 12)
						),
						new SpawnPool.Join(
								new SpawnPool.ByClass(2, Obelisk.class).setFallingSpeed(3).setSpawnRate(2).setSpawnArea(3, 6),
								new SpawnPool.ByClass(2, Obelisk.class).setFallingSpeed(3).setSpawnRate(2).setSpawnArea(9, 12)
						),
						new SpawnPool.Join(
								new SpawnPool.ByClass(6, Vase.class).setFallingSpeed(1.5f).setSpawnRate(2).setSpawnArea(3, 6),
								new SpawnPool.ByClass(6, Vase.class).setFallingSpeed(1.5f).setSpawnRate(2).setSpawnArea(9, 12)
						),
						new SpawnPool.Join(
								new SpawnPool.ByClass(1, Obelisk.class).setFallingSpeed(3).setSpawnRate(2).setSpawnArea(3, 6),
								new SpawnPool.ByClass(1, Obelisk.class).setFallingSpeed(3).setSpawnRate(2).setSpawnArea(9, 12),
								new SpawnPool.ByClass(1, ObeliskTip.class).setFallingSpeed(3).setSpawnRate(2).setSpawnArea(3, 6),
								new SpawnPool.ByClass(1, ObeliskTip.class).setFallingSpeed(3).setSpawnRate(2).setSpawnArea(9, 12)
						),
						new SpawnPool.Join(
								new SpawnPool.Random(6, Type.Scarab).setFallingSpeed(3).setSpawnRate(2).setSpawnArea(3, 6),
								new SpawnPool.Random(6, Type.Scarab).setFallingSpeed(3).setSpawnRate(2).setSpawnArea(9, 12)
						)
				)
				};
		// Rules are assigned before the playfield.
		level.rules=  createRules(level);
		// The eighteen Vase placements below need the playfield that this call returns.
		level.playfield = createPlayfieldFromBitmap(level, level.map);
		// Vase pairs fill columns 1-2, 7-8 and 13-14 on rows 0, 3 and 6, eighteen in all. None of
		// those columns lies in the 3 to 6 or 9 to 12 spawn areas used above.
		level.playfield.add(1, 0, new Vase());
		level.playfield.add(2, 0, new Vase());
		
		level.playfield.add(7, 0, new Vase());
		level.playfield.add(8, 0, new Vase());
		
		level.playfield.add(13, 0, new Vase());
		level.playfield.add(14, 0, new Vase());
		
		level.playfield.add(1, 3, new Vase());
		level.playfield.add(2, 3, new Vase());
		
		level.playfield.add(7, 3, new Vase());
		level.playfield.add(8, 3, new Vase());
		
		level.playfield.add(13, 3, new Vase());
		level.playfield.add(14, 3, new Vase());
		
		level.playfield.add(1, 6, new Vase());
		level.playfield.add(2, 6, new Vase());
		
		level.playfield.add(7, 6, new Vase());
		level.playfield.add(8, 6, new Vase());
		
		level.playfield.add(13, 6, new Vase());
		level.playfield.add(14, 6, new Vase());
		
		// Returns the configuration with rules and the prebuilt playfield.
		return level;
	}	
	
	//===========================================================================
	// Level EgyptRandom2
	//===========================================================================

	public LevelConfiguration createLevelEgyptRandom2()
	{
        // A single Join of basic cubes, Runestones and obelisk pieces on an empty map.
        LevelConfiguration level = new LevelConfiguration();
        // Falling speed 2.5, the same as Towerade.
        level.fallingSpeed = 2.5f;
        level.map = R.drawable.level_empty;
        // The thresholds are 10000, 12000 and 16000.
        level.star1Score = 10000;
        level.star2Score = 12000;
        level.star3Score = 16000;
        // The Join has four members: Random(100) over all five basic types with difficulty 1, a
        // RandomPool of nine Runestones created here, ByClass(5) Obelisk and ByClass(2)
        // ObeliskTip. The Join carries setWeights(1, 2), setSpawnArea(0, 14), setSpawnGapY(0) and
        // setSpawnRate(1, 0.99f, 5). Its middle spawn-rate value, 0.99, sits below 1, as in
        // DropMega's 0.95, while Chainreaction, Random1 and Towerade use values above 1.
        level.spawnPools = new SpawnPool[] {
           new SpawnPool.Join(
             new SpawnPool.Random(100,
                     Type.Statue,
                     Type.Scarab,
                     Type.Mummy,
                     Type.Hippo,
                     Type.Diamond).setDifficulty(1),
              new SpawnPool.RandomPool(
                    new Runestone('O'),
                    new Runestone('D'),
                    new Runestone('I'),
                    new Runestone('N'),
                    new Runestone('D'),
                    new Runestone('R'),
                    new Runestone('O'),
                    new Runestone('I'),
                    new Runestone('D')
              ),
              new SpawnPool.ByClass(5, Obelisk.class),
              new SpawnPool.ByClass(2, ObeliskTip.class)
           ).setWeights(1, 2).setSpawnArea(0, 14).setSpawnGapY(0)
           .setSpawnRate(1, 0.99f, 5)
        };
        // Returns without setting rules or a playfield.
        return level;
	}

	
}
