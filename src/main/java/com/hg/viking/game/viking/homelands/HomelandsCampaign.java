/*
 * Builds the fifty homelands levels from one formula. keys() names the levels, and for each key
 * the matching create method returns a LevelConfiguration made by level(n, map, extras), which
 * derives cube count, falling speed, spawn rate, difficulty and star scores from the level number.
 * A few levels then add a map, extra spawn pools, an intro or a hint. createRules,
 * createAchievementWatcher and getAllowedCubeTypes supply the per-level parts that
 * Campaign.createLevel fills in.
 */
package com.hg.viking.game.viking.homelands;

import com.hg.viking.AudioBundle;
import com.hg.viking.R;
import com.hg.viking.game.AchievementWatcher;
import com.hg.viking.game.Campaign;
import com.hg.viking.game.LevelConfiguration;
import com.hg.viking.game.Rules;
import com.hg.viking.game.SpawnPool;
import com.hg.viking.game.cubes.Cube;
import com.hg.viking.game.cubes.Cube.Type;
import com.hg.viking.game.cubes.Rock;
import com.hg.viking.game.cubes.Runewords;
import com.hg.viking.game.viking.DefaultRules;
import com.hg.viking.game.viking.VikingAchievementWatcher;
import com.hg.viking.scenes.HintScene;

import java.util.List;

/**
 * The homelands campaign, the first one in the game: 50 levels of homelands cubes that get more
 * numerous, more varied and faster level by level.
 */
public class HomelandsCampaign extends Campaign
{
	//===========================================================================
	// Setup
	//===========================================================================

	public static final int LEVEL_COUNT = 50;

	public HomelandsCampaign()
	{
		// The keys give the levels' order, and each key has a create method below named create
		// plus the key.
		super("homelands", keys());

		// Campaign-wide sounds; every homelands level leaves its own sound keys null, so these are
		// used.
		soundKey_ingame_intro = AudioBundle.SOUNDKEY_HOMELANDS_INTRO;
		soundKey_ingame_loop = AudioBundle.SOUNDKEY_HOMELANDS_LOOP;
		soundKey_levelselect_loop = AudioBundle.SOUNDKEY_HOMELANDS_LEVELSELECT;
	}

	/** The level keys LevelHomelands01 to LevelHomelands50, in campaign order. */
	private static String[] keys()
	{
		String[] keys = new String[LEVEL_COUNT];
		for (int i = keys.length; --i >= 0;) {
			// i is 0-based: i = 8 gives LevelHomelands09 and i = 9 gives LevelHomelands10, so
			// every key has two digits, as the method names do.
			keys[i] = "LevelHomelands" + (i < 9 ? "0" : "") + (i + 1);
		}
		return keys;
	}

	@Override
	public Rules createRules(LevelConfiguration level)
	{
		// Every homelands level is played with DefaultRules.
		return new DefaultRules(level);
	}

	@Override
	public AchievementWatcher createAchievementWatcher(LevelConfiguration level)
	{
		// The homelands watchers are numbered by the 1-based level position.
		switch (level.index + 1) {
		// Example: index 5, the sixth level, gets the level-6 watcher.
		case 6: return new HomelandsLevel06AchievementWatcher();
		case 15: return new HomelandsLevel15AchievementWatcher();
		case 21: return new HomelandsLevel21AchievementWatcher();
		case 25: return new HomelandsLevel25AchievementWatcher();
		case 35: return new HomelandsLevel35AchievementWatcher();
		case 41: return new HomelandsLevel41AchievementWatcher();
		case 43: return new HomelandsLevel43AchievementWatcher();
		case 44: return new HomelandsLevel44AchievementWatcher();
		case 45: return new HomelandsLevel45AchievementWatcher();
		case 49: return new HomelandsLevel49AchievementWatcher();
		// Levels without a case of their own get the plain VikingAchievementWatcher.
		default: return new VikingAchievementWatcher();
		}
	}

	@Override
	public List<Type> getAllowedCubeTypes()
	{
		// The same list for every level; level() draws its random cubes only from a prefix of it.
		return Cube.Type.HomelandTypes;
	}

	//===========================================================================
	// Level building
	//===========================================================================

	/** A level on the empty map (only the spawn column). */
	private LevelConfiguration level(int n)
	{
		// The empty map drawable is set explicitly instead of the -1 no-map default.
		return level(n, R.drawable.level_empty);
	}

	/**
	 * The level at 1-based position n: 20 + n random cubes of the first three homelands types
	 * (Chest, Barrel, Ham), Fish from level 10 and Sheep from level 20 on, falling and spawning
	 * faster as n grows. Extra pools (runes, rocks) are joined in. The star scores go with the
	 * number of cubes.
	 */
	private LevelConfiguration level(int n, int map, SpawnPool... extras)
	{
		LevelConfiguration level = new LevelConfiguration();
		// Level 1 has 21 cubes and level 50 has 70.
		int cubes = 20 + n;
		// The spawn rate falls linearly, from about 2.97 at level 1 to about 1.33 at level 50.
		float rate = 3 - n / 30f;
		level.map = map;
		// The falling speed climbs from 3.1 at level 1 to 8.0 at level 50.
		level.fallingSpeed = 3 + n / 10f;
		// Level 1 needs 2625, 5250 and 7875 for its stars; level 50, with 70 cubes, needs 8750,
		// 17500 and 26250.
		level.star1Score = cubes * 125;
		level.star2Score = cubes * 250;
		level.star3Score = cubes * 375;
		// The prefix length is 3 + n / 10 in integer division, capped at 5: n = 9 gives 3 types, n
		// = 10 gives 4, and n from 20 to 50 gives 5. The difficulty goes from 0.21 at level 1 to
		// 0.7 at level 50.
		SpawnPool.Random random = new SpawnPool.Random(cubes, Cube.Type.HomelandTypes.subList(0, Math.min(5, 3 + n / 10)))
			.setDifficulty(0.2f + n / 100f).setSpawnRate(rate);
		// Without extras, the random pool spawns alone at its own rate.
		if (extras.length == 0) {
			level.spawnPools = new SpawnPool[] { random };
		}
		else {
			// A Join spawns on its own timer; each child is picked by its remaining count.
			SpawnPool.Join join = new SpawnPool.Join(random);
			for (SpawnPool extra : extras) { join.add(extra); }
			// The join gets the same rate as the random pool inside it.
			level.spawnPools = new SpawnPool[] { join.setSpawnRate(rate) };
		}
		return level;
	}

	//===========================================================================
	// Levels
	//===========================================================================

	public LevelConfiguration createLevelHomelands01()
	{
		LevelConfiguration level = level(1);
		// Only level 1 plays the intro.
		level.intro = true;
		level.hintFile = HintScene.Name.hint_run_n_combo;
		return level;
	}

	public LevelConfiguration createLevelHomelands02()
	{
		LevelConfiguration level = level(2);
		level.hintFile = HintScene.Name.hint_jump_n_pickup;
		return level;
	}

	public LevelConfiguration createLevelHomelands03()
	{
		LevelConfiguration level = level(3);
		level.hintFile = HintScene.Name.hint_doublej_n_pickside;
		return level;
	}

	public LevelConfiguration createLevelHomelands04()
	{
		// The only early level with an extra pool: the ODIN rune pool joins the random cubes on
		// the empty map.
		LevelConfiguration level = level(4, R.drawable.level_empty, Runewords.createSpawnPool(Runewords.RuneWord.ODIN));
		level.hintFile = HintScene.Name.hint_god_runes;
		return level;
	}

	public LevelConfiguration createLevelHomelands05() { return level(5); }
	public LevelConfiguration createLevelHomelands06() { return level(6); }
	public LevelConfiguration createLevelHomelands07() { return level(7); }
	public LevelConfiguration createLevelHomelands08() { return level(8); }
	public LevelConfiguration createLevelHomelands09() { return level(9); }
	public LevelConfiguration createLevelHomelands10() { return level(10); }
	public LevelConfiguration createLevelHomelands11() { return level(11); }
	public LevelConfiguration createLevelHomelands12() { return level(12); }
	public LevelConfiguration createLevelHomelands13() { return level(13); }
	public LevelConfiguration createLevelHomelands14() { return level(14); }
	public LevelConfiguration createLevelHomelands15() { return level(15); }
	public LevelConfiguration createLevelHomelands16() { return level(16); }
	public LevelConfiguration createLevelHomelands17() { return level(17); }
	public LevelConfiguration createLevelHomelands18() { return level(18); }
	public LevelConfiguration createLevelHomelands19() { return level(19); }
	public LevelConfiguration createLevelHomelands20() { return level(20); }
	public LevelConfiguration createLevelHomelands21() { return level(21); }
	public LevelConfiguration createLevelHomelands22() { return level(22); }
	public LevelConfiguration createLevelHomelands23() { return level(23); }
	public LevelConfiguration createLevelHomelands24() { return level(24); }
	public LevelConfiguration createLevelHomelands25() { return level(25); }
	public LevelConfiguration createLevelHomelands26() { return level(26); }
	public LevelConfiguration createLevelHomelands27() { return level(27); }
	public LevelConfiguration createLevelHomelands28() { return level(28); }
	public LevelConfiguration createLevelHomelands29() { return level(29); }
	public LevelConfiguration createLevelHomelands30() { return level(30); }
	public LevelConfiguration createLevelHomelands31() { return level(31); }
	public LevelConfiguration createLevelHomelands32() { return level(32); }
	public LevelConfiguration createLevelHomelands33() { return level(33); }
	public LevelConfiguration createLevelHomelands34() { return level(34); }
	public LevelConfiguration createLevelHomelands35() { return level(35); }
	public LevelConfiguration createLevelHomelands36() { return level(36); }
	public LevelConfiguration createLevelHomelands37() { return level(37); }
	public LevelConfiguration createLevelHomelands38() { return level(38); }
	public LevelConfiguration createLevelHomelands39() { return level(39); }
	public LevelConfiguration createLevelHomelands40() { return level(40); }
	/**
	 * Levels 41, 44 and 45 change only the map; the formula still sets everything else.
	 */
	public LevelConfiguration createLevelHomelands41() { return level(41, R.drawable.level_homelands_rocks); }
	public LevelConfiguration createLevelHomelands42() { return level(42); }
	/**
	 * Joins Rock.createRockPool(6) to the random cubes on the empty map.
	 */
	public LevelConfiguration createLevelHomelands43() { return level(43, R.drawable.level_empty, Rock.createRockPool(6)); }
	public LevelConfiguration createLevelHomelands44() { return level(44, R.drawable.level_homelands_floor); }
	public LevelConfiguration createLevelHomelands45() { return level(45, R.drawable.level_homelands_bridge); }
	public LevelConfiguration createLevelHomelands46() { return level(46); }
	public LevelConfiguration createLevelHomelands47() { return level(47); }
	public LevelConfiguration createLevelHomelands48() { return level(48); }
	/**
	 * The rocks map of level 41 together with the THOR rune pool.
	 */
	public LevelConfiguration createLevelHomelands49() { return level(49, R.drawable.level_homelands_rocks, Runewords.createSpawnPool(Runewords.RuneWord.THOR)); }
	public LevelConfiguration createLevelHomelands50() { return level(50); }
}
