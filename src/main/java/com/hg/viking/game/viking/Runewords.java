package com.hg.viking.game.viking;

import android.graphics.Point;
import android.graphics.Rect;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.viking.Globals;
import com.hg.viking.game.Combo;
import com.hg.viking.game.ComboObject;
import com.hg.viking.game.Cube;
import com.hg.viking.game.GameObject;
import com.hg.viking.game.Playfield;
import com.hg.viking.game.Rock;
import com.hg.viking.game.Rules;
import com.hg.viking.game.Runestone;
import com.hg.viking.game.SpawnPool;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The runewords available in the game.
 * <p>
 * <h1>Algorithm</h1>
 * When a combo of {@link Runestone}s has been detected, the following steps will be performed:
 * <ul>
 * <li> {@link Combo#sortByLocation()}
 * <li> All runestones of the combo are put on a 2d raster of the combo's bounds.
 * <li> For each existing RuneWord, search for a horizontal or vertical sequence in which the
 * runeword exists. The first found word is returned.
 * </ul>
 */
public class Runewords
{
	/** Extra score points for finding a runeword combo. */
	public static final int RUNECOMBO_SCORE	= 5000;
	
	/** Possible runestone types. */
	static char[] runes =
	{
		'A', 'D', 'E', 'F', 'H', 'I', 'K', 'L', 'N', 'O', 'R', 'T', 'Y'
	};
	
	/** The currently known runewords. */
	public static enum RuneWord { ODIN, THOR, LOKI, FREYA, DROID; }
	
	/**
	 * Creates a {@link SpawnPool.RandomPool} containing one runestone for each letter of the
	 * given runeword.
	 */
	public static SpawnPool.RandomPool createSpawnPool(RuneWord runeword)
	{
		return createSpawnPool(runeword.toString());
	}
	
	/**
	 * Creates a {@link SpawnPool.RandomPool} for a randomly chosen one of the given runewords,
	 * or <tt>null</tt> if none is given.
	 */
	public static SpawnPool.RandomPool createSpawnPool(RuneWord... runeWords)
	{
		// Picks one of the given words at random. An empty argument list gives null.
		if (runeWords.length > 0)
			return createSpawnPool(runeWords[Globals.rand.nextInt(runeWords.length)]);
		return null;
	}
	
	/**
	 * Creates a {@link SpawnPool.RandomPool} containing one runestone for each letter of the
	 * given runeword.
	 */
	private static SpawnPool.RandomPool createSpawnPool(String runeword)
	{
		// One stone per letter, so repeated letters give repeated stones. For example, DROID
		// yields two D stones.
		Runestone[] runes = new Runestone[runeword.length()];
		int i = runeword.length();
		while (--i >= 0)
			runes[i] = new Runestone(runeword.charAt(i));
		
		return new SpawnPool.RandomPool(runes);
	}
	
	/**
	 * Creates a {@link SpawnPool.RandomPool} from a randomly chosen runeword of fitting length.
	 * 
	 * @param minLength minimum required length of runewords
	 * @param maxLength maximum length of runewords
	 * @return the new spawn pool
	 */
	public static SpawnPool.RandomPool createSpawnPool(int minLength, int maxLength)
	{
		return createSpawnPool(minLength, maxLength, 0);
	}
	
	/**
	 * Creates a {@link SpawnPool.RandomPool} from a randomly chosen runeword of fitting length and
	 * fills it up with random runestones.
	 * 
	 * @param minLength minimum required length of runewords
	 * @param maxLength maximum length of runewords
	 * @param fillUpTo the minimum size of the pool of spawnable objects
	 * @return the new spawn pool
	 */
	public static SpawnPool.RandomPool createSpawnPool(int minLength, int maxLength, int fillUpTo)
	{
		ArrayList<String> matchingRunewords = new ArrayList<String>();
		for (RuneWord rw : RuneWord.values())
		{
			String runeword = rw.toString();
			if (runeword.length() >= minLength && runeword.length() <= maxLength)
				matchingRunewords.add(runeword);
		}
		
		// The length range must match at least one word, and every word has 4 or 5 letters.
		// Otherwise there is nothing to pick.
		String runeword = matchingRunewords.get(Globals.rand.nextInt(matchingRunewords.size()));
		
		SpawnPool.RandomPool pool = createSpawnPool(runeword);
		// Adds random letters until the pool holds fillUpTo stones. For example, THOR with
		// fillUpTo 6 gets 2 extra stones. Nothing is added if fillUpTo is not above the word
		// length.
		while (pool.getCount() < fillUpTo)
		{
			char letter = runes[Globals.rand.nextInt(runes.length)];
			pool.add(new Runestone(letter));
		}
		
		return pool;
	}
	
	/** Tests whether the given combo is a rune combo as it only contains {@link Runestone}s. */
	public static boolean isRuneCombo(Combo combo)
	{
		return combo.matchType(Runestone.class);
	}
	
	/**
	 * Checks whether the given combo consists of runestones that make up a known runeword. If so,
	 * the combo is reduced to the runestones of that word and the remaining cubes are queried
	 * for new combos.
	 * 
	 * @return the found runewords
	 */
	public static ArrayList<RuneWord> filterRunewordCombo(Rules rules, Combo combo)
	{
		ArrayList<RuneWord> foundRuneWords = new ArrayList<RuneWord>();
		ArrayList<Runestone> relevantRunestones = new ArrayList<Runestone>();
		
		combo.sortByLocation();
		
		// project the combo set onto a XY-raster.
		int[] rasterSize = new int[2];
		Rect bounds = combo.getBounds();
		// Row 0 is the highest y, which assumes bounds.top >= bounds.bottom. Example: top 5,
		// bottom 3, left 2, right 6 gives a 3x5 raster, and a stone at (4,3) lands in
		// raster[2][2].
		rasterSize[0] = bounds.top - bounds.bottom + 1;
		rasterSize[1] = bounds.right - bounds.left + 1;
		Runestone[][] raster = new Runestone[rasterSize[0]][rasterSize[1]];
		for (ComboObject o : combo.cubes)
		{
			// Non-runestones stay as null cells, so they break any word that runs through them.
			if (o instanceof Runestone)
				raster[bounds.top - (int) o.getY()][(int) o.getX() - bounds.left] = (Runestone) o;
		}
					
		// Words are tried in enum order. The first match ends the whole search, so at most one
		// word is returned.
		telltale: for (RuneWord rw : RuneWord.values())
		{
			String rwAsString = rw.name();
			char firstLetter = rwAsString.charAt(0);
			int rwLength = rwAsString.length();
						
			// Scanning starts at the last row and column, which is the lowest y and the rightmost
			// x.
			for (int y = raster.length; --y >= 0;)
			{
				for (int x = raster[y].length; --x >= 0;)
				{
					if (raster[y][x] == null) continue;
					if (raster[y][x].getLetter() != firstLetter) continue;
					
					// check horizontal
					if (raster[y].length - x >= rwLength)
					{
						boolean found = true;
						for (int i = 0; i < rwLength; ++i)
						{
							if (raster[y][x + i] == null
									|| raster[y][x + i].getLetter() != rwAsString.charAt(i))
							{
								found = false;
								break;
							}
						}
						
						if (found)
						{
							
							for (int i = 0; i < rwLength; ++i)
								relevantRunestones.add(raster[y][x + i]);
							
							foundRuneWords.add(rw);
							break telltale;
						}
					}
					
					// check vertical
					if (raster.length - y >= rwLength)
					{
						boolean found = true;
						for (int i = 0; i < rwLength; ++i)
						{
							if (raster[y + i][x] == null
									|| raster[y + i][x].getLetter() != rwAsString.charAt(i))
							{
								found = false;
								break;
							}
						}
						
						if (found)
						{
							
							for (int i = 0; i < rwLength; ++i)
								relevantRunestones.add(raster[y + i][x]);
							
							foundRuneWords.add(rw);
							break telltale;
						}
					}
				}
			}
		}
		
		if (!foundRuneWords.isEmpty())
		{
			// 1. cleanup combo
			ArrayList<ComboObject> remainingCubes = new ArrayList<ComboObject>(combo.cubes);
			combo.cubes.clear();
			for (ComboObject cube : relevantRunestones)
			{
				if (!combo.cubes.contains(cube))
				{
					combo.cubes.add(cube);
					remainingCubes.remove(cube);
				}
			}
			combo.filterInitiators();
			
			// 2. initiate combo checks for all remaining cubes
			rules.getPlayfield().queryForFindCombos(remainingCubes);
		}
		
		// The count is resynced even when no word is found.
		combo.count = combo.cubes.size();
		return foundRuneWords;
	}

	/**
	 * Gets the letters of the given combo as a string. The resulting string is empty if the combo
	 * is <em>not</em> a Runestone combo or is <em>not an aligned</em> combo.
	 * 
	 * @return the letters of the combo in location order or an empty string
	 */
	@Deprecated
	public static String getRuneword(Combo combo)
	{
		if (!(isRuneCombo(combo) && combo.isLine()))
			return "";

		combo.sortByLocation();
		ArrayList<Runestone> runes = new ArrayList<Runestone>();
		for (ComboObject o : combo.cubes)
			runes.add((Runestone) o);
						
		// create word
		StringBuilder sb = new StringBuilder();
		for (Runestone rune : runes)
			sb.append(rune.getLetter());
				
		// return the resulting runeword
		return sb.toString();
	}
	
	/** Returns the known runeword matching the given string (ignoring case), or <tt>null</tt>. */
	public static RuneWord getKnownRuneword(String runeword)
	{
		// Matching is case-insensitive through upper case. A null argument throws.
		runeword = runeword.toUpperCase();
		for (RuneWord rw : RuneWord.values())
			if (rw.toString().equals(runeword))
				return rw;
		
		return null;
	}
	
	/** Tests whether the given runeword is a known runeword. */
	@Deprecated
	public static boolean isKnownRuneword(String runeword)
	{
		return getKnownRuneword(runeword) != null;
	}
	
	/**
	 * Performs the effect that is related to the given runeword.
	 */
	public static void performRuneEffect(Combo combo, Rules rules, RuneWord runeword)
	{
		switch(runeword) {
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
	
	/**
	 * Adds a score multiplier of 1.5.
	 */
	private static void performRuneEffectOdin(Combo combo, Rules rules)
	{
		// multiply score
		rules.addScoreMultiplier(1.5f);
	}
	
	/**
	 * After a short delay, solves all rocks on the playfield that are not already being
	 * destroyed as one combo.
	 */
	private static void performRuneEffectThor(Combo combo, Rules rules)
	{
		rules.getPlayfield().runTask(new Playfield.Task()
		{
			/** Effect time in seconds. */
			float effectTime = .4f;
			
			@Override
			public void update(float dt)
			{
				effectTime -= dt;
				if (effectTime <= 0)
				{
					// 1. collect rocks into a combo.
					ArrayList<Rock> comborocks = new ArrayList<Rock>();
					for (GameObject object : rules.getPlayfield().getObjects())
					{
						// Rocks already on their way out are skipped so they are not solved a
						// second time.
						if (object instanceof Rock &&
							object.getState() != GameObject.State.Dead &&
							object.getState() != GameObject.State.Destroyed &&
							object.getState() != GameObject.State.ComboSolving &&
							object.getState() != GameObject.State.PreComboSolving &&
							object.getState() != GameObject.State.PreDestroying)
								comborocks.add((Rock) object);
					}
					
					// 2. solve combo 
					if (comborocks.size() > 0)
					{
						Combo rockcombo = new Combo(comborocks);
						rules.getPlayfield().solveCombo(rockcombo);
					}
				}
			}
			
			@Override
			public boolean isDone()
			{
				return effectTime < 0;
			}
		});
	}
	
	/**
	 * Transforms all cubes, spreading out from the combo's initiator center, into a random type
	 * that is shared by all cubes within the same 2x2 grid cell.
	 */
	private static void performRuneEffectLoki(Combo combo, Rules rules)
	{
		// The shared map gives every cube in the same 2x2 cell the same random type.
		final HashMap<Point, Cube.Type> gridTypeMapping = new HashMap<Point, Cube.Type>();
		final ArrayList<Cube> allCubes = new ArrayList<Cube>();
		final CGGeometry.CGPoint center = combo.getInitiatorCenter();
		final Cube.Type[] allTypes = Cube.Type.values();
		
		// Only cubes present when the effect starts are transformed. Cubes spawned later are left
		// out.
		for (GameObject o : rules.getPlayfield().getObjects())
		{
			if (o instanceof Cube)
				allCubes.add((Cube) o);
		}
		
		// execute transformation task that runs until all cubes are transformed
		rules.getPlayfield().runTask(new Playfield.Task()
		{
			float effectTime = 0;
						
			@Override
			public void update(float dt)
			{
				effectTime += dt;
				// The loop runs backwards so that remove(i) does not skip the next cube.
				for (int i = allCubes.size(); --i >= 0;) {
					Cube cube = allCubes.get(i);
					Point loc = new Point((int)cube.getX() / 2, (int)cube.getY() / 2);
					// Example: a cube at (5,3) is in cell (2,1), measured from (4.5,2.5). With the
					// centre at (4.5,0.5), the distance is 2, so the cube changes after 0.3 s.
					float distx = Math.abs(loc.x * 2 + .5f - center.x);
					float disty = Math.abs(loc.y * 2 + .5f - center.y);
					float dist = (float) Math.sqrt(distx * distx + disty * disty);
					float time = .15f * dist;
					if (time  < effectTime) {
						Cube.Type newType = gridTypeMapping.get(loc);
						if (newType == null) {
							newType = allTypes[Globals.rand.nextInt(allTypes.length)];
							gridTypeMapping.put(loc, newType);
						}
						
						// execute transformation
						cube.transformTo(newType);
						rules.getPlayfield().queryForFindCombos(cube);
						// The cube is removed even if transformTo ignored it because of its state,
						// so the task still ends.
						allCubes.remove(i);
					}
				}
			}
			
			@Override
			public boolean isDone()
			{
				return allCubes.isEmpty();
			}
		});
	}
	
	/**
	 * Puts a spawn pool of ham and fish cubes in front of the current spawn pool.
	 */
	private static void performRuneEffectFreya(Combo combo, Rules rules)
	{
		// The new pool runs before the previous pool. Its size is 1.5 times the width, truncated,
		// so a width of 6 gives 9 cubes.
		SpawnPool.Chain poolchain = new SpawnPool.Chain(
			new SpawnPool.Random((int) (rules.getPlayfield().getWidth() * 1.5), Cube.Type.Ham, Cube.Type.Fish)
				.setSpawnRate(1, 2, .25f)
				.setTimeout(1)
				.setCounterHidden(true),
				rules.getSpawnPool());
				
		rules.setSpawnPool(poolchain);
	}
	
	/**
	 * Adds a speed multiplier of 1.25 to the player.
	 */
	private static void performRuneEffectDroid(Combo combo, Rules rules)
	{
		rules.getPlayfield().getPlayer().addSpeedMultiplier(1.25f);
	}
}
