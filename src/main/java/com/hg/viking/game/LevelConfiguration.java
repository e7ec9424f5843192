/*
 * Plain mutable holder of public fields with defaults; nothing here checks them. A campaign's
 * level method sets what it needs and leaves the rest at these values.
 */
package com.hg.viking.game;

import com.hg.viking.game.cubes.Cube;
import com.hg.viking.scenes.HintScene;

import java.util.List;

/**
 * Everything needed to play a level. A campaign's create<key> method fills in what the level
 * needs; Campaign.createLevel fills in the rest (player, cube types, rules, playfield, watcher).
 */
public class LevelConfiguration {

	public Campaign campaign;
	/** 0-based position in the campaign. */
	public int index;
	/** The level key. */
	public String name;

	public Player player;
	public List<Cube.Type> allowedCubeTypes;
	public Rules rules;
	public Playfield playfield;
	public AchievementWatcher achievementWatcher;
	/** 0 means unset. */
	public int openfeint_LeaderBoardId;

	/** Set by the black pixel of the map; the middle column of a 15 wide field until then. */
	public int playerSpawnX = 7;
	/**
	 * Stays 0 until the map sets it.
	 */
	public int playerSpawnY;

	/** Drawable id of the level map, -1 for none. */
	public int map = -1;

	/**
	 * Homelands levels replace it with 3 + n / 10.
	 */
	public float fallingSpeed = 3.0f;

	public int star1Score, star2Score, star3Score;
	/**
	 * The star scores stay 0 unless the level sets them.
	 */
	public boolean hasStars = true;

	/** Every level must set these. */
	public SpawnPool[] spawnPools;

	public boolean intro;
	public HintScene.Name hintFile;

	/** null uses the campaign's keys. */
	public String soundKey_ingame_intro, soundKey_ingame_loop;

	/** The time left for combos after the last spawn while combos are still possible. */
	public float timeBeforeEndPhase = Rules.WARNING_TIME;

	// tuning values (debug menu and preferences)
	public float difficulty = 0.2f;
	/**
	 * The homelands level builder leaves these at their defaults and gives its spawn pools their
	 * own difficulty and rate.
	 */
	public float spawnRate = 3.0f;
	public int numberOfCrates = 20;
	public int variety = 1;
}
