/*
 * Configures endless play. The constructor builds the spawn pools, the achievement watcher, the
 * rules, the playfield and the player. Every other method is a pool builder annotated with
 * Factory.Element. The constructor passes this object to the Factory behind the infinite pool, and
 * the annotations carry each builder's level bounds, chance, cooldown, uniqueness and keys. The
 * two award builders also notify every rules listener with SPECIAL_AWARD when they are called.
 */
package com.hg.viking.game.viking.endless;

import com.hg.viking.game.Factory;
import com.hg.viking.game.GameObject;
import com.hg.viking.game.LevelConfiguration;
import com.hg.viking.game.Player;
import com.hg.viking.game.Playfield;
import com.hg.viking.game.Rules;
import com.hg.viking.game.SpawnPool;
import com.hg.viking.game.cubes.Cube;
import com.hg.viking.game.cubes.Rock;
import com.hg.viking.game.cubes.Runewords;
import com.hg.viking.scenes.HintScene;

public class EndlessMode extends LevelConfiguration {

	public static final String KEY_RUNEWORD = "RUNEWORD";
	public static final String KEY_RUNEWORD_ODIN = "ODIN";
	public static final String KEY_RUNEWORD_THOR = "THOR";
	public static final String KEY_RUNEWORD_LOKI = "LOKI";
	public static final String KEY_RUNEWORD_FREYA = "FREYA";
	public static final String KEY_RUNEWORD_DROID = "DROID";

	public static final String KEY_SPECIAL = "SPECIAL";
	public static final String SPECIAL_AWARD = "Endless.Special.Award";
    public static final String SPECIAL_SCORE_BEATEN="Endless.Special.Beaten";

	public EndlessMode() {
		fallingSpeed = 3F;

		// The pool is kept in a local because it is used twice: as the second stage of the chain
		// below and as a constructor argument of EndlessRules.
		SpawnPool.Infinite infinite = new SpawnPool.Infinite(2,
				new Factory<SpawnPool>(this));

		// A single Chain is the only spawn pool. It starts with a Random pool of 15 drawn from
		// Chest, Barrel and Ham at spawn rate 1.0, then continues with the infinite pool.
		spawnPools = (new SpawnPool[] { new SpawnPool.Chain(new SpawnPool[] {
				(new SpawnPool.Random(15, new Cube.Type[] { Cube.Type.Chest,
						Cube.Type.Barrel, Cube.Type.Ham }))
						.setSpawnRate(1.0F),
				infinite }) });
		// Order matters: rules needs this configuration and the infinite pool, the playfield needs
		// rules. Campaign.createLevel hands the watcher to the rules.
		achievementWatcher=new EndlessModeAchievementWatcher();
		rules = new EndlessRules(this, infinite);		
		playfield = new Playfield(15, 40, rules);
		allowedCubeTypes = Cube.Type.HomelandTypes;
		hintFile = HintScene.Name.hint_endless;
		hasStars = false;

		// The player starts in IntroFalling state in the column at half the playfield width. It is
		// placed 1 + 30 above what findHighestY returns for that column, which needs the playfield
		// to exist already.
		player = new Player();
		player.setState(GameObject.State.IntroFalling);
		playerSpawnX = playfield.getWidth() / 2;
		playfield.add(playerSpawnX, 1 + playfield.findHighestY(playerSpawnX)
				+ 30F, player);
	}

	/**
	 * Easy01 to Easy04 share levels 0 to 5 and differ only in pool size and cube types. Easy05
	 * overlaps them from level 3 to 7 with chance 1.5 and uses every allowed cube type.
	 */
	@Factory.Element(minLevel = 0, maxLevel = 5)
	public SpawnPool createPoolEasy01() {
		return new SpawnPool.Random(3, Cube.Type.Chest);
	}

	@Factory.Element(minLevel = 0, maxLevel = 5)
	public SpawnPool createPoolEasy02() {
		return new SpawnPool.Random(5, Cube.Type.Sheep, Cube.Type.Barrel);
	}

	@Factory.Element(minLevel = 0, maxLevel = 5)
	public SpawnPool createPoolEasy03() {
		return new SpawnPool.Random(5, Cube.Type.Chest, Cube.Type.Barrel);
	}

	@Factory.Element(minLevel = 0, maxLevel = 5)
	public SpawnPool createPoolEasy04() {
		return new SpawnPool.Random(5, Cube.Type.Chest, Cube.Type.Ham);
	}

	@Factory.Element(minLevel = 3, maxLevel = 7, chance = 1.5F)
	public SpawnPool createPoolEasy05() {
		return new SpawnPool.Random(5, allowedCubeTypes);
	}

	/**
	 * Medium pools span levels 5 to 14, so they overlap the easy range at level 5 and the hard
	 * range from level 12.
	 */
	@Factory.Element(minLevel = 5, maxLevel = 14)
	public SpawnPool createPoolMedium01() {
		return new SpawnPool.Random(5, Cube.Type.Chest, Cube.Type.Barrel,
				Cube.Type.Ham, Cube.Type.Sheep);
	}

	@Factory.Element(minLevel = 5, maxLevel = 14, chance = 1.5F)
	public SpawnPool createPoolMedium02() {
		return new SpawnPool.Random(3, Cube.Type.Sheep, Cube.Type.Ham);
	}

	@Factory.Element(minLevel = 12, chance = 1.5F)
	public SpawnPool createPoolHard01() {
		return new SpawnPool.Random(5, allowedCubeTypes);
	}

	@Factory.Element(minLevel = 12)
	public SpawnPool createPoolHard02() {
		// Hard02 and Hard03 limit two-cube pools to spawn areas 0 to 4 and 9 to 14. These are the
		// two ends of the 0 to 14 range that the award rows use.
		return (new SpawnPool.Random(2, allowedCubeTypes)).setSpawnArea(0, 4);
	}

	@Factory.Element(minLevel = 12)
	public SpawnPool createPoolHard03() {
		return (new SpawnPool.Random(2, allowedCubeTypes)).setSpawnArea(9, 14);
	}

	/**
	 * Notifies each listener on rules with SPECIAL_AWARD, passing no combo or parameter, as soon
	 * as the builder runs and before any chest spawns. It then returns a list of 15 chests with
	 * weight 100. The second spawn argument runs from 0 through 14, matching the first Playfield
	 * constructor argument of 15.
	 */
	@Factory.Element(minLevel = 100, chance = 100.0F,unique=true)
	public SpawnPool createPoolAward01() {
        for(Rules.Listener lis:rules.listeners())
        {
            lis.onSpecialEffect(null, SPECIAL_AWARD,null);
        }
        SpawnPool.List award = (new SpawnPool.List())
                .spawn(0.0F, 0, 0, Cube.Type.Chest)
                .spawn(0.0F, 1, 0, Cube.Type.Chest)
                .spawn(0.0F, 2, 0, Cube.Type.Chest)
                .spawn(0.0F, 3, 0, Cube.Type.Chest)
                .spawn(0.0F, 4, 0, Cube.Type.Chest)
                .spawn(0.0F, 5, 0, Cube.Type.Chest)
                .spawn(0.0F, 6, 0, Cube.Type.Chest)
                .spawn(0.0F, 7, 0, Cube.Type.Chest)
                .spawn(0.0F, 8, 0, Cube.Type.Chest)
                .spawn(0.0F, 9, 0, Cube.Type.Chest)
                .spawn(0.0F, 10, 0, Cube.Type.Chest)
                .spawn(0.0F, 11, 0, Cube.Type.Chest)
                .spawn(0.0F, 12, 0, Cube.Type.Chest)
                .spawn(0.0F, 13, 0, Cube.Type.Chest)
                .spawn(0.0F, 14, 0, Cube.Type.Chest);
		award.setWeight(100.0F);
		return award;
	}

    /**
     * Same body as createPoolAward01; only the annotation differs, with minLevel 200 in place of
     * 100.
     */
    @Factory.Element(minLevel = 200, chance = 100.0F,unique=true)
	public SpawnPool createPoolAward02() {
        for(Rules.Listener lis:rules.listeners())
        {
            lis.onSpecialEffect(null, SPECIAL_AWARD,null);
        }
        SpawnPool.List award = (new SpawnPool.List())
                .spawn(0.0F, 0, 0, Cube.Type.Chest)
                .spawn(0.0F, 1, 0, Cube.Type.Chest)
                .spawn(0.0F, 2, 0, Cube.Type.Chest)
                .spawn(0.0F, 3, 0, Cube.Type.Chest)
                .spawn(0.0F, 4, 0, Cube.Type.Chest)
                .spawn(0.0F, 5, 0, Cube.Type.Chest)
                .spawn(0.0F, 6, 0, Cube.Type.Chest)
                .spawn(0.0F, 7, 0, Cube.Type.Chest)
                .spawn(0.0F, 8, 0, Cube.Type.Chest)
                .spawn(0.0F, 9, 0, Cube.Type.Chest)
                .spawn(0.0F, 10, 0, Cube.Type.Chest)
                .spawn(0.0F, 11, 0, Cube.Type.Chest)
                .spawn(0.0F, 12, 0, Cube.Type.Chest)
                .spawn(0.0F, 13, 0, Cube.Type.Chest)
                .spawn(0.0F, 14, 0, Cube.Type.Chest);
		award.setWeight(100.0F);
		return award;
	}

	/**
	 * Each runeword builder below wraps Runewords.createSpawnPool for one runeword and sets a
	 * weight. All carry KEY_SPECIAL and KEY_RUNEWORD plus the key of their own runeword. The easy
	 * and medium builders are unique and have a maxLevel, while those starting at level 30 or
	 * later use a cooldown instead of unique.
	 */
	@Factory.Element(minLevel = 3, maxLevel = 25, chance = 0.25F, keys = {
			KEY_SPECIAL, KEY_RUNEWORD, KEY_RUNEWORD_DROID },unique=true)
	public SpawnPool createRunePoolDroidEasy() {
		SpawnPool pool = Runewords.createSpawnPool(Runewords.RuneWord.DROID);
		pool.setWeight(1.0F);
		return pool;

	}

	@Factory.Element(minLevel = 9, maxLevel = 29, chance = 0.25F, keys = {
			KEY_SPECIAL, KEY_RUNEWORD, KEY_RUNEWORD_ODIN },unique=true)
	public SpawnPool createRunePoolOdinMedium() {
		SpawnPool pool = Runewords.createSpawnPool(Runewords.RuneWord.ODIN);
		pool.setWeight(0.5F);
		return pool;

	}

	@Factory.Element(minLevel = 12, maxLevel = 29, chance = 0.25F, keys = {
			KEY_SPECIAL, KEY_RUNEWORD, KEY_RUNEWORD_THOR },unique=true)
	public SpawnPool createRunePoolThorMedium() {
		// Thor is joined with a rock pool from Rock.createRockPool(3, 5), and the joined pool gets
		// weight 0.5, like the medium Odin pool.
		SpawnPool pool = new SpawnPool.Join(Runewords
				.createSpawnPool(Runewords.RuneWord.THOR), Rock.createRockPool(
				3, 5));
		pool.setWeight(0.5F);
		return pool;

	}

	@Factory.Element(minLevel = 12, maxLevel = 29, chance = 0.35F, keys = {
			KEY_SPECIAL, KEY_RUNEWORD, KEY_RUNEWORD_LOKI },unique=true)
	public SpawnPool createRunePoolLokiMedium() {
		SpawnPool pool = Runewords.createSpawnPool(Runewords.RuneWord.LOKI);
		pool.setWeight(1.0F);
		return pool;

	}
	
	@Factory.Element(minLevel = 30, chance = 0.15F, cooldown = 20, keys = {
			KEY_SPECIAL, KEY_RUNEWORD, KEY_RUNEWORD_ODIN })
	public SpawnPool createRunePoolOdinHard() {
		SpawnPool pool = Runewords.createSpawnPool(Runewords.RuneWord.ODIN);
		pool.setWeight(0.25F);
		return pool;

	}

	@Factory.Element(minLevel = 35, maxLevel=100,chance = 0.25F, cooldown = 25, keys = {
			KEY_SPECIAL, KEY_RUNEWORD, KEY_RUNEWORD_THOR })
	public SpawnPool createRunePoolThorHard() {
		// Here each half of the join gets its own weight, runeword 1.0 against rocks 2.0, and the
		// rock pool arguments rise to 5 and 8. createRunePoolThorVeryHard repeats this from level
		// 111 with rocks (8, 10) weighted 3.0 and an overall weight of 0.2.
		SpawnPool pool = new SpawnPool.Join(Runewords.createSpawnPool(
				Runewords.RuneWord.THOR).setWeight(1.0F), Rock
				.createRockPool(5, 8).setWeight(2.0F));
		pool.setWeight(0.25F);
		return pool;

	}
	
	@Factory.Element(minLevel = 111, chance = 0.25F, cooldown = 25, keys = {
			KEY_SPECIAL, KEY_RUNEWORD, KEY_RUNEWORD_THOR })
	public SpawnPool createRunePoolThorVeryHard() {
		SpawnPool pool = new SpawnPool.Join(Runewords.createSpawnPool(
				Runewords.RuneWord.THOR).setWeight(1.0F), Rock.createRockPool(8, 10).setWeight(3.0F));
		pool.setWeight(0.2F);
		return pool;

	}

	@Factory.Element(minLevel = 30, chance = 0.15F, cooldown = 25, keys = {
			KEY_SPECIAL, KEY_RUNEWORD, KEY_RUNEWORD_DROID })
	public SpawnPool createRunePoolDroidHard() {
		SpawnPool pool = Runewords.createSpawnPool(Runewords.RuneWord.DROID);
		pool.setWeight(0.25F);
		return pool;

	}

	@Factory.Element(minLevel = 30, chance = 0.15F, cooldown = 20, keys = {
			KEY_SPECIAL, KEY_RUNEWORD, KEY_RUNEWORD_LOKI })
	public SpawnPool createRunePoolLokiHard() {
		SpawnPool pool = Runewords.createSpawnPool(Runewords.RuneWord.LOKI);
		pool.setWeight(0.25F);
		return pool;

	}

}
