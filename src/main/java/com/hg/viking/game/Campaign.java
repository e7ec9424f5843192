package com.hg.viking.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.hg.viking.Main;
import com.hg.viking.game.cubes.Cube;
import com.hg.viking.game.cubes.Rock;
import com.hg.viking.highscores.HighscoreHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A campaign is a series of levels that are unlocked one after another. */
public abstract class Campaign {

	public static final int SAVEGAME_VERSION_1_0 = 0x10;

	public static final String PREF_LOCKED = ".locked";
	public static final String PREF_STARS = ".stars";
	public static final String PREF_SCORE = ".score";

	public String soundKey_ingame_intro = null;
	public String soundKey_ingame_loop = null;
	public String soundKey_levelselect_loop = null;

	protected String name;
	protected int openfeint_campaign_LeaderboardId;
	protected Map<String, Integer> openfeint_leaderboardByLevel = new HashMap<String, Integer>();
	protected Map<String, String> openfeint_levelByLeaderboard = new HashMap<String, String>();

	/** A list of strings that identify the levels in the campaign. The strings may not contain any special
	 * characters since they are used as part of the factory method names ("create" + key) and as preference keys. */
	protected String[] levels;

	/** Saves UI required info for the level and keeps track of which stars/highscores/etc the user has. */
	protected SharedPreferences preferences;

	/**
	 * Null level keys are dropped, so level indices count only the non-null keys given.
	 */
	public Campaign(String name, String ... levels) {
		List<String> kept = new ArrayList<String>(levels.length);
		for (String l : levels) { if (l != null) { kept.add(l); } }
		this.levels = kept.toArray(new String[kept.size()]);
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getCampaignIndex() {
		// Compares by identity, so only the instance registered in Campaigns is found; otherwise
		// -1.
		for (int index = Campaigns.getCampaigns().length; --index >= 0;) { if (Campaigns.getCampaign(index) == this) { return index; } }
		return -1;
	}

	public SharedPreferences getPreferences() {
		// Loaded lazily; the file name "campaign_"+name is also the key passed to cloud sync.
		if (preferences == null) { preferences = Main.instance.getSharedPreferences("campaign_"+getName(), Context.MODE_PRIVATE); }
		return preferences;
	}

	public int getLevelCount() { return levels.length; }

	public String getLevelKey(int index) { return levels[index]; }

	public int getLevelByKey(String key) {
		for (int index = levels.length; --index >= 0;) { if (levels[index].equals(key)) { return index; } }
		return -1;
	}
	
	public int getOpenfeintLeaderbordID() {
		return openfeint_campaign_LeaderboardId;
	}

	public void unlockLevel(int index) {
		// Writes and syncs only when the level is still locked, so repeat calls cost nothing.
		if (index < getLevelCount() && isLevelLocked(index)) {
			SharedPreferences.Editor edit = getPreferences().edit();
			edit.putBoolean(getLevelKey(index)+PREF_LOCKED, false);
			edit.commit();
			HighscoreHandler.requestCloudSync("campaign_"+getName());
		}
	}

	public void unlockAllLevels() {
		SharedPreferences.Editor edit = null;
		for (int i = 0; i < getLevelCount(); ++i) {
			if (isLevelLocked(i)) {
				// The editor is created only on the first locked level, so a campaign already
				// fully unlocked commits and syncs nothing.
				if (edit == null) { edit = getPreferences().edit(); }
				edit.putBoolean(getLevelKey(i)+PREF_LOCKED, false);
			}
		}
		if (edit != null) {
			edit.commit();
			HighscoreHandler.requestCloudSync("campaign_"+getName());
		}
	}

	public boolean isLevelLocked(int index) {
		// Level 0 is always playable; other levels count as locked until a false is stored for
		// them.
		if (index == 0) { return false; }
		else { return getPreferences().getBoolean(getLevelKey(index)+PREF_LOCKED, true); }
	}

	public boolean wasLevelPlayed(int index) {
		// Uses -1 as default so a played level with 0 stars still counts as played; getLevelStars
		// defaults to 0 instead.
		return getPreferences().getInt(getLevelKey(index)+PREF_STARS, -1) >= 0;
	}
	
	public int getUnlockedLevelCount() {
		int unlocked = 0;
		for (int i=0; i<getLevelCount(); i++) {
			if (!isLevelLocked(i)) {
				unlocked++;
			}
		}
		return unlocked;
	}
	
	public int getLevelScore(int index) {
		return getPreferences().getInt(getLevelKey(index)+PREF_SCORE, 0);
	}
	
	public int getAllLevelScores() {
		int result = 0;
		for (int i=0; i<getLevelCount(); i++) {
			result += getLevelScore(i);
		}
		return result;
	}

	public int getLevelStars(int index) {
		return getPreferences().getInt(getLevelKey(index)+PREF_STARS, 0);
	}
	
	public int getAllLevelStars() {
		int result = 0;
		for (int i=0; i<getLevelCount(); i++) {
			result += getLevelStars(i);
		}
		return result;
	}

	public void updateLevelScore(int index, int score, int stars) {
		SharedPreferences prefs = getPreferences();
		SharedPreferences.Editor edit = prefs.edit();
		String key = getLevelKey(index);
		int oldScore = getLevelScore(index);
		int oldStars = prefs.getInt(key+PREF_STARS, -1);
		// Playing a level unlocks it, and on completion the next one too; unlockLevel ignores an
		// index past the last level.
		edit.putBoolean(key+PREF_LOCKED, false); // also unlock that level
		if (score > oldScore) {
			edit.putInt(key+PREF_SCORE, score);
			HighscoreHandler.requestCloudSync("campaign_"+getName());
		}
		if (stars > oldStars) {
			edit.putInt(key+PREF_STARS, stars);
			HighscoreHandler.requestCloudSync("campaign_"+getName());
		}
		edit.commit();
		unlockLevel(index+1);
	}

	public void save(DataOutputStream out) throws IOException {
		SharedPreferences prefs = getPreferences();
		int count = getLevelCount();
		out.writeByte(SAVEGAME_VERSION_1_0);
		out.writeShort(count);
		for (int i = 0; i < count; ++i) {
			String key = getLevelKey(i);
			out.writeByte(isLevelLocked(i) ? 0 : 1);
			// Stars default to -1 for a never-played level; writeByte stores it as 0xFF and
			// readByte in load turns it back into -1.
			out.writeByte(prefs.getInt(key+PREF_STARS, -1));
			out.writeInt(prefs.getInt(key+PREF_SCORE, 0));
		}
	}

	public void load(DataInputStream in) throws IOException {
		boolean needUpdate;
		// An unknown version byte matches no case, so nothing more is read and preferences stay
		// unchanged.
		switch (in.readByte()) { // process different file formats
		case SAVEGAME_VERSION_1_0:
			// The stored count is signed and capped at the current level count, so stored entries
			// past the last known level are not applied.
			int count = Math.min(in.readShort(), getLevelCount());
			SharedPreferences prefs = getPreferences();
			SharedPreferences.Editor edit = prefs.edit();
			needUpdate = false;
			for (int i = 0; i < count; ++i) {
				String key = getLevelKey(i);
				boolean unlocked = in.readByte() == 1;
				int newStars = in.readByte();
				int newScore = in.readInt();
				int oldStars = prefs.getInt(key+PREF_STARS, -1);
				int oldScore = prefs.getInt(key+PREF_SCORE, 0);

				// Merging only ever unlocks and only raises stars and score; nothing loaded can
				// lock a level or lower a record.
				if (unlocked) { edit.putBoolean(getLevelKey(i)+PREF_LOCKED, false); }
				if (newStars > oldStars) { edit.putInt(key+PREF_STARS, newStars); }
				if (newScore > oldScore) { edit.putInt(key+PREF_SCORE, newScore); }
				// Local progress that beats the incoming data is kept and flagged, so the cloud
				// copy gets refreshed with it.
				if (oldStars > newStars || oldScore > newScore) { needUpdate = true; }
			}
			edit.commit();
			if (needUpdate) { HighscoreHandler.requestCloudSync("campaign_"+getName()); }
			break;
		}
	}
	

	public void setOpenFeintLeaderBoard(String level, int id) {
		openfeint_leaderboardByLevel.put(level, id);
		// Kept in both directions, with the id stored as its decimal string.
		openfeint_levelByLeaderboard.put(Integer.toString(id), level);
	}

	public int getLeaderBoardIdForLevel(String level) {
		return openfeint_leaderboardByLevel.get(level) == null ? 0 : openfeint_leaderboardByLevel.get(level);
	}

	public int getLevelByLeaderBoard(String leaderBoardId) {    	
		// An unknown id gives a null key, which matches no level, so the result is -1.
		return getLevelByKey(openfeint_levelByLeaderboard.get(leaderBoardId));
	}

	/** Create a level configuration (everything to play a level). This class uses Java reflection to find out how to
	 * create a level so it is VERY important that subclasses use the correct naming schema for their methods so they
	 * can be built automatically. */
	public LevelConfiguration createLevel(int index) {
		try {
			String key = getLevelKey(index);
			// getMethod finds only public methods, so each level needs a public no-argument
			// "create"+key method returning a LevelConfiguration.
			Method factory = getClass().getMethod("create"+key);
			Object result = factory.invoke(this);
			if (result instanceof LevelConfiguration) {
				LevelConfiguration configuration = (LevelConfiguration) result;
				configuration.campaign = this;
				configuration.index = index;
				configuration.name = key;
				if (configuration.player == null) { configuration.player = new Player(); }
				if (configuration.allowedCubeTypes == null) { configuration.allowedCubeTypes = getAllowedCubeTypes(); }
				// Rules must exist before the playfield, since bitmap playfields are built with
				// level.rules; allowed cube types are set earlier for the colour map.
				if (configuration.rules == null) { configuration.rules = createRules(configuration); }
				if (configuration.playfield == null) { configuration.playfield = createPlayfield(configuration); }
				if (configuration.achievementWatcher == null) { configuration.achievementWatcher = createAchievementWatcher(configuration); }
				// A leaderboard id of 0 means unset; unmapped levels also get 0.
				if (configuration.openfeint_LeaderBoardId == 0) { configuration.openfeint_LeaderBoardId = getLeaderBoardIdForLevel(key); }
				// The player is placed only after the playfield is built, because building it from
				// a bitmap sets playerSpawnX.
				if (!configuration.playfield.contains(configuration.player)) {
					configuration.player.setState(GameObject.State.IntroFalling);
					// The player starts 31 units above the highest filled cell in its spawn
					// column, e.g. highest Y 4 gives Y 35, and falls in.
					configuration.playfield.add(configuration.playerSpawnX, configuration.playfield.findHighestY(configuration.playerSpawnX)+1+30.0f, configuration.player);
				}
				configuration.rules.setAchievementWatcher(configuration.achievementWatcher);
				initLevel(configuration);
				return configuration;
			}
		}
		catch (Exception e) { Log.e(getClass().getSimpleName(), "createLevel("+index+")", e); }
		return null;
	}

	/** Called after a level configuration has been created to do some additional initiation. They would have been
	 * invisible to this class since all that happens here is call the "createX" method. Always call the super-class.
	 * This is mostly to set level specific objectives in the rules. */
	public void initLevel(LevelConfiguration level) {
		level.rules.init();
	}

	public abstract Rules createRules(LevelConfiguration level);

	/** Returns a list of all the cube types that are allowed under normal campaign rules. The default implementation
	 * returns null, so subclasses or the LevelConfiguration have to provide the list. */
	public List<Cube.Type> getAllowedCubeTypes() {
		return null;
	} 

	/** Create the AchievementHandler for the level. Since levels have their own objectives they usually also have their
	 * own achievements. The default implementation just returns a non-null instance that sadly does nothing. */
	public AchievementWatcher createAchievementWatcher(LevelConfiguration level) {
		return new AchievementWatcher();
	}

	/** Create the playfield of the level - this is the less complex method that just goes to the default playfield
	 * creation method indicated by the resource id from level. */
	public Playfield createPlayfield(LevelConfiguration level) {
		return level.map != -1 ? createPlayfieldFromBitmap(level, level.map) : null;
	}

	/** Creates a playfield based on a bitmap image. Each pixel of the image represents a usually 1x1 cube on the playfield.
	 * Following color coding is being used:<br />
	 * - #ff0000 red - ham/diamond<br />
	 * - #0000ff blue - fish/scarab <br />
	 * - #a8a8a8 gray - stone <br />
	 * - #000000 black - player <br />
	 * - #ffff00 yellow - chest/statue<br />
	 * - #aa6000 brown - barrel/mummy <br />
	 * - #ffffff white - sheep/hippo <br /> */
	public Playfield createPlayfieldFromBitmap(LevelConfiguration level, int resource) {
		Bitmap playfieldTemplate = ((BitmapDrawable) Main.instance.getResources().getDrawable(level.map)).getBitmap();

		// get the allowed cubetypes to build a color map
		List<Cube.Type> cubetypes;
		if (level.allowedCubeTypes != null) { cubetypes = level.allowedCubeTypes; }
		else { cubetypes = getAllowedCubeTypes(); }
		Map<Integer, Cube.Type> colormapping = new HashMap<Integer, Cube.Type>();
		for (Cube.Type type : cubetypes) {
			switch (type) {
			// Each colour is shared by two types; if both are allowed, the later one in the list
			// wins.
			case Barrel: case Mummy: colormapping.put(0xaa6000, type); break;
			case Hippo: case Sheep: colormapping.put(0xffffff, type); break;
			case Chest: case Statue: colormapping.put(0xffff00, type); break;
			case Scarab: case Fish: colormapping.put(0x0000ff, type); break;
			case Ham: case Diamond: colormapping.put(0xff0000, type); break;
			}
		}

		if (playfieldTemplate != null) {
			int w = playfieldTemplate.getWidth(), h = playfieldTemplate.getHeight();
			Playfield playfield = new Playfield(w, h, level.rules);
			int color;
			for (int x = 0; x < w; ++x) {
				for (int y = 0; y < h; ++y) {
					int pixel = playfieldTemplate.getPixel(x, y);
					color = (pixel & 0xffffff);
					// Fully transparent pixels are skipped; any non-zero alpha counts as filled.
					if ((pixel & 0xff000000) != 0) {
						switch (color) {
						// Bitmap rows run top-down while playfield Y runs bottom-up: with h = 10,
						// pixel row 0 becomes Y 9.
						case 0xa8a8a8: playfield.add(x, h-y-1, new Rock()); break; // stone
						// Black marks the player spawn and places no cube.
						case 0:  level.playerSpawnX = x; level.playerSpawnY = h-y-1; break; // player placeholder
						default:
							Cube.Type type = colormapping.get(color);
							// Colours with no allowed type leave the cell empty.
							if (type != null) { playfield.add(x, h-y-1, new Cube(type)); }
							break;
						}
					}
				}
			}
			return playfield;
		}
		else { // bitmap is invalid
			return null;
		}
	}

}
