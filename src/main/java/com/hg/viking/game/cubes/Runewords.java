/*
 * Builds runestone spawn pools from runeword names, finds a runeword spelled by a combo of
 * runestones, and applies each word's game effect. Pools hold one runestone per letter of an enum
 * name and can be padded with random letters from the runes table. filterRunewordCombo lays the
 * combo's stones on a grid, takes the first word that reads rightward or downward, trims the combo
 * to those stones and hands the rest back to the playfield to search for combos. Its result is a
 * list of the RuneWord values that performRuneEffect dispatches on. Effects either change a
 * multiplier or the spawn pool at once, or run a playfield task that acts over later updates.
 */
package com.hg.viking.game.cubes;

import android.graphics.Point;
import android.graphics.Rect;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.viking.Globals;
import com.hg.viking.game.Combo;
import com.hg.viking.game.ComboObject;
import com.hg.viking.game.GameObject;
import com.hg.viking.game.Playfield;
import com.hg.viking.game.Rules;
import com.hg.viking.game.SpawnPool;
import com.hg.viking.game.viking.endless.EndlessMode;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A collection of classes and functions related to runewords and other
 * oddities.
 */
public class Runewords {
	public static final float ODIN_SCORE_BONUS = 1.5f;
	public static final float ODIN_DURATION = 60.0f;
	public static final float DROID_SPEED_BONUS = 1.25f;
	public static final float DROID_DURATION = 60.0f;
	public static final int RUNECOMBO_SCORE = 5000;

	public static enum RuneWord {
		ODIN, // score multiplier
		THOR, // destroys all rocks in the play field
		LOKI, // randomizes cube types in the play field
		FREYA, // adds random ham and fish spawns
		DROID, // increases player speed
	}

	/**
	 * Letter set used only as random filler when a pool is padded up to fillUpTo.
	 */
	static char[] runes = { 'A', 'D', 'E', 'F', 'H', 'I', 'K', 'L', 'N', 'O',
			'R', 'T', 'Y' };

	public static SpawnPool.RandomPool createSpawnPool(RuneWord word) {
		return createSpawnPool(word.toString());
	}

	/**
	 * Picks one of the given words uniformly at random; with no words it returns null instead of a
	 * pool.
	 */
	public static SpawnPool.RandomPool createSpawnPool(RuneWord... words) {
		if (words.length > 0) {
			return createSpawnPool(words[Globals.rand.nextInt(words.length)]);
		} else
			return null;
	}

	private static SpawnPool.RandomPool createSpawnPool(String word) {
		Runestone[] runes = new Runestone[word.length()];
		// Counts down from the last index, but each stone lands at its own letter index, so the
		// pool keeps word order.
		for (int i = word.length(); --i >= 0;) {
			runes[i] = new Runestone(word.charAt(i));
		}
		return new SpawnPool.RandomPool(runes);

	}

	/**
	 * A fillUpTo of zero adds no filler, so the pool holds just the chosen word's stones.
	 */
	public static SpawnPool.RandomPool createSpawnPool(int minLength, int maxLength) {
		return createSpawnPool(minLength, maxLength, 0);
	}

	/**
	 * Will return a spawn pool that only returns runestones, but contains the
	 * runes of a runeword in the given length range. There is a chance that all
	 * runestones in the pool together represent a runeword. Generally remember
	 * to seed the spawn chance so that its chance is not 100% to spawn a rune.
	 * 
	 * @param fillUpTo
	 *            the minimum number of runestones to return.
	 */
	public static SpawnPool.RandomPool createSpawnPool(int minLength, int maxLength,
			int fillUpTo) {
		// Example: minLength 4 and maxLength 4 match ODIN, THOR and LOKI, because FREYA and DROID
		// have five letters. If no name fits the range, the list is empty and nextInt(0) throws.
		ArrayList<String> matchingRunewords = new ArrayList<String>();
		for (RuneWord rw : RuneWord.values()) {
			String runeword = rw.toString();
			if (runeword.length() >= minLength
					&& runeword.length() <= maxLength)
				matchingRunewords.add(runeword);
		}
		String runeword = matchingRunewords.get(Globals.rand
				.nextInt(matchingRunewords.size()));
		SpawnPool.RandomPool pool = createSpawnPool(runeword);
		// Example: ODIN with fillUpTo 6 gets random letters added while the pool count is below 6.
		// A fillUpTo at or below the word length adds nothing.
		while (pool.getCount() < fillUpTo) {
			char c = runes[Globals.rand.nextInt(runes.length)];
			pool.add(new Runestone(c));
		}
		return pool;
	}

	/**
	 * Checks if the given Combo consists of only runestones.
	 */
	public static boolean isRuneCombo(Combo combo) {
		if (combo.matchType(Runestone.class)) {
			return true;
		} else
			return false;
	}

	public static ArrayList<RuneWord> filterRunewordCombo(Rules rules,
			Combo combo) {
		ArrayList<RuneWord> foundRuneWords = new ArrayList<RuneWord>();
		ArrayList<Runestone> relevantRunestones = new ArrayList<Runestone>();
		// The raster math treats Y as growing upward, so bounds.top must be at least
		// bounds.bottom. Row 0 is the top row, at row = top - y. Example: top 5 and bottom 3 give
		// 3 rows, and a stone at y 5 goes to row 0.
		combo.sortByLocation();
		int[] dims = new int[2];
		Rect bounds = combo.getBounds();
		dims[0] = bounds.top - bounds.bottom + 1;
		dims[1] = bounds.right - bounds.left + 1;
		Runestone[][] raster = (Runestone[][]) Array.newInstance(
				Runestone.class, dims);
		for (GameObject o : combo.cubes) {
			// Only runestones fill cells. Any other combo object leaves its cell null, and that
			// breaks a word running through it.
			if (o instanceof Runestone)
				raster[bounds.top - (int) o.getY()][(int) o.getX() - bounds.left] = (Runestone) o;
		}

		// scanning rows and columns for the first matching runeword
		top: for (RuneWord rw : RuneWord.values()) {
			String rwstring = rw.name();
			char beginLetter = rwstring.charAt(0);
			int length = rwstring.length();
			for (int row = raster.length; --row >= 0;) {
				for (int col = raster[row].length; --col >= 0;) {
					if (raster[row][col] == null
							|| raster[row][col].getLetter() != beginLetter)
						continue;

					// word in row?
					if (raster[row].length - col >= length) {
						boolean found = true;
						for (int i = 0; i < length; i++) {
							if (raster[row][col + i] == null
									|| raster[row][col + i].getLetter() != rwstring
											.charAt(i)) {
								found = false;
								break;
							}
						}
						if (found) {
							for (int i = 0; i < length; i++)
								relevantRunestones.add(raster[row][col + i]);
							foundRuneWords.add(rw);
							break top;
						}
					}
					// word in column?
					if (raster.length - row < length)
						continue;
					boolean found = true;
					for (int i = 0; i < length; i++) {
						if (raster[row + i][col] == null
								|| raster[row + i][col].getLetter() != rwstring
										.charAt(i)) {
							found = false;
							break;
						}
					}
					if (found) {
						for (int i = 0; i < length; i++)
							relevantRunestones.add(raster[row + i][col]);
						foundRuneWords.add(rw);
						break top;
					}

				}
			}
		}
		// When no word matches, the combo keeps all its objects and only its count is refreshed.
		if (!foundRuneWords.isEmpty()) {
			// make combo consist of only relevant runestones; leave others to
			// be combo solved
			ArrayList<ComboObject> remainingCubes = new ArrayList<ComboObject>(
					combo.cubes);
			combo.cubes.clear();
			for (Runestone stone : relevantRunestones) {
				// The contains check guards against adding a stone twice. Each kept stone is
				// removed from remainingCubes, so those objects can form new combos on the
				// playfield.
				if (!combo.cubes.contains(stone)) {
					combo.cubes.add(stone);
					remainingCubes.remove(stone);
				}
			}
			combo.filterInitiators();
			rules.getPlayfield().queryForFindCombos(remainingCubes);
		}
		// Runs in both cases, so count matches the possibly trimmed cube list.
		combo.count = combo.cubes.size();

		return foundRuneWords;
	}

	/**
	 * Check if the runestones in the combo form a line. If they do, return the
	 * string that they represent.
	 */
	@Deprecated
	public static String getRuneword(Combo combo) {
		// Returns an empty string unless the combo is all runestones in a line. The letters then
		// follow the combo's sorted location order.
		if (!isRuneCombo(combo))
			return "";
		if (!combo.isLine())
			return "";
		combo.sortByLocation();
		ArrayList<Runestone> runes = new ArrayList<Runestone>();
		for (ComboObject rune : combo.cubes) {
			runes.add((Runestone) rune);
		}
		StringBuilder sb = new StringBuilder();
		for (Runestone rune : runes) {
			sb.append(rune.getLetter());
		}
		return sb.toString();
	}

	/**
	 * Checks if a string represents a known runeword.
	 */
	public static RuneWord getKnownRuneword(String runeword) {
		// Upper-casing makes the match case-insensitive against enum names. Example: "thor"
		// returns THOR. A string with no match returns null.
		runeword = runeword.toUpperCase();
		for (RuneWord rw : RuneWord.values()) {
			if (rw.toString().equals(runeword))
				return rw;
		}
		return null;
	}

	@Deprecated
	public static boolean isKnownRuneword(String runeword) {
		return getKnownRuneword(runeword) != null;
	}

	/**
	 * Performs an effect associated with a runeword.
	 */
	public static void performRuneEffect(Combo combo, Rules rules,
			RuneWord runeword) {
		switch (runeword) {
		case ODIN:
			performRuneEffectOdin(combo, rules);
			break;
		case THOR:
			performRuneEffectThor(combo, rules);
			break;
		case LOKI:
			performRuneEffectLoki(combo, rules);
			break;
		case FREYA:
			performRuneEffectFreya(combo, rules);
			break;
		case DROID:
			performRuneEffectDroid(combo, rules);
			break;
		}
	}

	private static void performRuneEffectOdin(Combo combo, Rules rules) {
		float duration = Float.POSITIVE_INFINITY;
		// Outside EndlessMode the score bonus never expires. In EndlessMode it lasts
		// ODIN_DURATION.
		if (rules.getConfig() instanceof EndlessMode)
			duration = ODIN_DURATION;
		rules.addScoreMultiplier(RuneWord.ODIN, duration, ODIN_SCORE_BONUS);
	}

	private static void performRuneEffectThor(Combo combo, final Rules rules) {
		rules.getPlayfield().runTask(new Playfield.Task() {
			// Delay before the strike. Rocks are gathered when the strike fires, not when the word
			// is found, so rocks that appear in the meantime are included.
			float effectTime = 0.4f;

			@Override
			public void update(float dt) {
				effectTime -= dt;
				if (effectTime <= 0) {
					ArrayList<Rock> comborocks = new ArrayList<Rock>();
					for (GameObject object : rules.getPlayfield().getObjects()) {
						if (!(object instanceof Rock))
							continue;
						// Skips rocks that are already dying or being solved, so they are not put
						// into a second combo.
						if (object.getState() == GameObject.State.Dead
								|| object.getState() == GameObject.State.Destroyed
								|| object.getState() == GameObject.State.ComboSolving
								|| object.getState() == GameObject.State.PreComboSolving
								|| object.getState() == GameObject.State.PreDestroying)
							continue;
						comborocks.add((Rock) object);
					}
					if (comborocks.size() > 0) {
						Combo rockcombo = new Combo(comborocks);
						rules.getPlayfield().solveCombo(rockcombo);
					}
				}
			}

			@Override
			public boolean isDone() {
				return effectTime < 0;
			}
		});
	}

	private static void performRuneEffectLoki(Combo combo, final Rules rules) {
		final HashMap<Point, Cube.Type> gridTypeMapping = new HashMap<Point, Cube.Type>();
		final ArrayList<Cube> allCubes = new ArrayList<Cube>();
		// The set of cubes is captured when the word is found. Cubes that spawn later are not
		// transformed.
		final CGGeometry.CGPoint center = combo.getInitiatorCenter();
		final Cube.Type[] allTypes = (rules.getConfig().allowedCubeTypes
				.toArray(new Cube.Type[0]));
		for (GameObject o : rules.getPlayfield().getObjects()) {
			if (!(o instanceof Cube))
				continue;
			allCubes.add((Cube) o);
		}
		rules.getPlayfield().runTask(new Playfield.Task() {
			float effectTime = 0.0f;

			@Override
			public void update(float dt) {
				effectTime += dt;
				// Iterates backward so that remove(i) does not skip the next cube.
				for (int i = allCubes.size(); --i >= 0;) {
					Cube cube = allCubes.get(i);
					// Groups cubes into 2x2 cells, with integer division after the cast. Cubes in
					// the same cell share one random type through gridTypeMapping.
					Point loc = new Point((int) cube.getX() / 2,
							(int) cube.getY() / 2);
					float distx = Math.abs(loc.x * 2 + 0.5f - center.x);
					float disty = Math.abs(loc.y * 2 + 0.5f - center.y);
					float dist = (float) Math.sqrt(distx * distx + disty * disty);
					// Transforms ripple outward at 0.15 seconds per unit of distance. Example: a
					// cell at (4,6) against a center of (0.5,0.5) is about 7.21 units away, so it
					// changes after roughly 1.08 seconds.
					float time = 0.15f * dist;
					if (time < effectTime) {
						Cube.Type newType = gridTypeMapping.get(loc);
						if (newType == null) {
							newType = allTypes[Globals.rand
									.nextInt(allTypes.length)];
							gridTypeMapping.put(loc, newType);
						}
						cube.transformTo(newType);
						rules.getPlayfield().queryForFindCombos(cube);
						allCubes.remove(i);
					}
				}
			}

			@Override
			public boolean isDone() {
				return allCubes.isEmpty();
			}
		});
	}

	private static void performRuneEffectFreya(Combo combo, Rules rules) {
		// Ham and fish spawner sized from playfield width, for example 12 for a width of 8. Its
		// counter is hidden and it is chained ahead of the current spawn pool, which stays in the
		// chain.
		SpawnPool.Random radiationspawn = new SpawnPool.Random(
				(int) (rules.getPlayfield().getWidth() * 1.5), Cube.Type.Ham,
				Cube.Type.Fish).setSpawnRate(1.0f, 2.0f, 0.25f).setTimeout(1.0f);

		SpawnPool.Chain poolchain = new SpawnPool.Chain(
				radiationspawn.setCounterHidden(true), rules.getSpawnPool());

		rules.setSpawnPool(poolchain);
	}

	private static void performRuneEffectDroid(Combo combo, Rules rules) {
		float duration = Float.POSITIVE_INFINITY;
		// Same duration rule as ODIN, but applied as a player speed multiplier keyed by DROID.
		if (rules.getConfig() instanceof EndlessMode)
			duration = DROID_DURATION;
		rules.getPlayfield().getPlayer()
				.addSpeedMultiplier(RuneWord.DROID, duration, DROID_SPEED_BONUS);
	}
}
