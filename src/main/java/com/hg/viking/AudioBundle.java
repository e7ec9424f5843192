/*
 * Plays music loops and sound effects through Android MediaPlayer objects, cached per raw resource
 * id. init must run before anything else plays: it builds the loop variant lists and schedules
 * update, which drives fades and silence timers for every active sound. Each Sound reaches back
 * through Globals.audiobundle to register itself, unregister itself and delete itself, so setup
 * has to create the shared instance first. A loop key picks a random variant. Intros and outros
 * hand over to a follow-up loop from the completion callback. Effects are evicted
 * least-recently-played first once MAX_SOUNDS is reached.
 */
package com.hg.viking;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.hg.android.CoreGraphics.DebugLog;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSDictionary;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCScheduler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class AudioBundle extends NSObject {

	/**
	 * The DEFAULT_* factors scale the user's volume setting. For example, music at 0.5 becomes a
	 * master volume of 0.5 × 0.7 = 0.35.
	 */
	public static final float DEFAULT_VOL_SFX = 1.0f;
	public static final float DEFAULT_VOL_MUSIC = 0.7f;

	/**
	 * Starting volumes used by the constructor and as the fallback in setup when no preference is
	 * stored.
	 */
	public static final float START_VOL_SFX = 0.5f;
	public static final float START_VOL_MUSIC = 0.5f;
	
	/**
	 * Cap on effects recorded in lastPlayedSounds; loadSound evicts the oldest before creating a
	 * new Sound once this count is reached.
	 */
	private static final int MAX_SOUNDS = 16;

	public final static String SOUNDKEY_MAIN_THEME = "viking_menu";
	
	public final static String SOUNDKEY_HOMELANDS_INTRO = "intro";
	public final static String SOUNDKEY_HOMELANDS_LOOP = "ingameloop";
	public final static String SOUNDKEY_HOMELANDS_LEVELSELECT = "levelselectloop";
	
	public final static String SOUNDKEY_EGYPT_INTRO = "intro_egypt";
	public final static String SOUNDKEY_EGYPT_LOOP = "ingameloop_egypt";
	public final static String SOUNDKEY_EGYPT_LEVELSELECT = "levelselectloop_egypt";
	
	public final static String SOUNDKEY_CAMPAIGN_SELECTION = "campaignloop";

	public static boolean enableOverrides = false;

	public static String overrideRoot = null;

	/** Available loop variants.
	 * Key: loop key, Value: list of resource ids as strings
	 */
	NSDictionary loops;
	ArrayList<String> lastPlayedSounds; // resource ids as strings, oldest first

	/** Currently played loop key. If null, no loop is playing */
	String loopkey;
	
	/** last loopkey played, used by playLastLoop */
	String lastLoopkey;
	
	/**
	 * Cache keyed by Integer.toString(resourceId); deleteSound is the only place entries are
	 * removed.
	 */
	Hashtable<String, Sound> sounds;
	
	/**
	 * Sounds started through Sound.play and not yet stopped or completed; update walks this list.
	 */
	ArrayList<Sound> activeSounds;
	
	Sound loop;
	boolean music;
	boolean sfx;
	
	
	/** Samplevolume for sfx */
	public float volumeSfx;
	public float volumeMusic;

	/**
	 * Sample played when the effects volume changes; it is looked up again once deleteSound has
	 * marked it destructed.
	 */
	Sound sfxVolumePreview;

	public AudioManager am;

	public AudioBundle() {
		volumeSfx = START_VOL_SFX;
		volumeMusic = START_VOL_MUSIC;
	}

	/**
	 * Probes key+"1", key+"2", … until getResID returns 0. If "viking_menu1" and "viking_menu2"
	 * exist but "viking_menu3" does not, two ids are added, so numbering must be contiguous from
	 * 1.
	 */
	private void sequentiallyFillSoundArray(ArrayList<String> array, String key) {
		for (int idx = 1, res = ResHandler.getResID(key + idx, "raw");
				res != 0;
				idx++, res = ResHandler.getResID(key + idx, "raw")) {
			array.add(Integer.toString(res));
		}
	}
	
	/**
	 * The key must be a decimal integer string, or parseInt throws NumberFormatException.
	 */
	private Sound loadSound(String key) {
		return loadSound(Integer.parseInt(key));
	}
	
	/**
	 * Returns the cached Sound or creates one. Only keys that playSound recorded in
	 * lastPlayedSounds count toward the cap, so loading a loop never triggers eviction of other
	 * loops.
	 */
	private Sound loadSound(int resourceId) {
		String key = Integer.toString(resourceId);
		Sound sound = sounds.get(key);
		if (sound == null) {
			
			//remove some sounds if we are going to create a new one
			while (lastPlayedSounds.size() >= MAX_SOUNDS) {
				// This terminates because deleteSound always removes the key from
				// lastPlayedSounds, even when no cached sound matches it.
				deleteSound(lastPlayedSounds.get(0));
			}
			
			sound = new Sound(key, resourceId);
			sounds.put(key, sound);
		}
		return sound;
	}
	
	/**
	 * Releases the player and marks the sound destructed, which makes isPlaying and play no-ops on
	 * any reference still held; it also clears the loop field when the loop itself is deleted.
	 */
	private void deleteSound(String key) {
		Sound sound = sounds.get(key);
		if (sound != null && sound.player != null) {
			sound.destructed = true;
			sound.player.release();
			activeSounds.remove(sound);
			sounds.remove(key);
			if (loop == sound) {
				loop = null;
			}
		}
		lastPlayedSounds.remove(key);
	}

	public void setLoopKey(String key) {
		loopkey = key;
	}

	@Override
	public void init() {
		loops = new NSDictionary();
		// Sounds and the activity lists are created here, so no sound may be loaded before init.
		am = (AudioManager)ResHandler.getContext().getSystemService(Context.AUDIO_SERVICE);
		
		// sequentially
		ArrayList<String> array;
		array = new ArrayList<String>();
		sequentiallyFillSoundArray(array, "intro");
		loops.setObject("intro", array);
		
		array = new ArrayList<String>();
		sequentiallyFillSoundArray(array, "viking_egypt_ingameintro");
		loops.setObject(SOUNDKEY_EGYPT_INTRO, array);
		
		array = new ArrayList<String>();
		sequentiallyFillSoundArray(array, "viking_background");
		loops.setObject(SOUNDKEY_HOMELANDS_LOOP, array);
		
		array = new ArrayList<String>();
		sequentiallyFillSoundArray(array, "viking_egypt_ingameloop");
		loops.setObject(SOUNDKEY_EGYPT_LOOP, array);
		
		array = new ArrayList<String>();
		sequentiallyFillSoundArray(array, "scenario_screen_ambience");
		loops.setObject(SOUNDKEY_CAMPAIGN_SELECTION, array);
		
		array = new ArrayList<String>();
		sequentiallyFillSoundArray(array, "select_screen_music");
		loops.setObject(SOUNDKEY_HOMELANDS_LEVELSELECT, array);
		
		array = new ArrayList<String>();
		sequentiallyFillSoundArray(array, "viking_egypt_selectscreen");
		loops.setObject(SOUNDKEY_EGYPT_LEVELSELECT, array);
		
		array = new ArrayList<String>();
		sequentiallyFillSoundArray(array, "viking_menu");
		loops.setObject(SOUNDKEY_MAIN_THEME, array);

		sounds = new Hashtable<String, Sound>();
		activeSounds = new ArrayList<Sound>(MAX_SOUNDS);
		lastPlayedSounds = new ArrayList<String>(MAX_SOUNDS);
		// Schedules update at a 0.1-second interval; update advances fades and silence countdowns
		// by the elapsed time.
		CCScheduler.sharedScheduler().scheduleSelector("update", this, 0.1f, false);
	}
	
	public void stopLoop() {
		// Clearing lastLoopkey makes playLastLoop a no-op afterwards; stopLoopFromOptions keeps it
		// so the music can come back.
		lastLoopkey = null;
		stopLoopFromOptions();
	}
	
	public void stopLoopFromOptions() {
		// A paused loop is not playing, so it keeps its loop and loopkey references here.
		if (loop != null && loop.isPlaying()) {
			try {
				// Sounds have deleteOnFinish set, so stopping also removes the loop from the
				// cache.
				loop.stop();
			}
			catch (Exception ex) {
				DebugLog.w("rbft","AudioBundle::stopLoop Stop loop failed");
			}
			loop = null;
			loopkey = null;
		}
	}

	public void playLoop(String key) {
		playLoop(key, 1.0f, false);
	}
	
	public void playLoop(String key, float volume, boolean fadeOver) {
		// Recorded before the music check so playLastLoop can start this key later, after music
		// has been enabled.
		lastLoopkey = key;
		if (!music()) return;

		// Asking again for the key that is already held does nothing, so the current variant keeps
		// playing without restarting.
		if (loop == null || loopkey == null || !loopkey.equals(key)) {
			loopkey = key;
			ArrayList<String> array = (ArrayList<String>) loops.objectForKey(key);
			// Picks a random variant: with three ids, nextInt(3) yields 0–2.
			Sound nextloop = loadSound(array.get(Globals.rand.nextInt(array.size())));
			playLoop(nextloop, volume, fadeOver);
		}
	}
	
	public void playLoop(Sound newloop, float volume, boolean fadeOverCurrent) {
		if (loop != null && loop != newloop) {
			// The old loop fades to 0 over one second. It stays in activeSounds, so update keeps
			// fading it and stops it (deleting it) when it reaches 0.
			if (fadeOverCurrent) loop.fadeVolume(0.0f, 1f);
			else {
				try {
					loop.stop();
				}
				catch (Exception ex) {
					DebugLog.i("rbft","AudioBundle::playLoop Stop loop failed");
					Log.e("Audio", "e: "+ex+" "+ex.getMessage());
				}
			}
		}
		try {
			
			loop = newloop;
			// A replayed cached sound is stopped first. play left prepared false, so
			// prepareIfRequired re-prepares the stopped player before it starts again.
			if (loop.isPlaying()) {
				loop.player.stop();
			}
			loop.prepareIfRequired();
			// loopkey must be set here (the key-based overload sets it); a null loopkey throws and
			// ends in the catch below.
			if (loopkey.equals("intro") || loopkey.equals("intro_egypt") || loopkey.equals("outro") || loop instanceof PlayList) {
				// intros etc. should not loop 
				loop.player.setLooping(false);
			} else {
				loop.player.setLooping(true);
			}
			loop.setMasterVolume(volumeMusic * DEFAULT_VOL_MUSIC);
			loop.setVolume(volume);
			// A fade-in starts from silence but records the target as the original volume, so a
			// later silence period restores the intended level.
			if (fadeOverCurrent) {
				loop.setVolume(0.0f);
				loop.setOriginalVolume(volume);
				loop.fadeVolume(volume, 1f);
			}
			loop.play();
		}
		catch (Exception ex) {
			DebugLog.i("rbft","AudioBundle::playLoop start loop failed");
			Log.e("AudioBundle", "playLoop()", ex);
		}
	}

	public Sound getCurrentLoop() {
		return loop;
	}
	
	public String getCurrentLoopKey() {
		return loopkey;
	}
	
	public void setLooping(boolean loop) {
		if (this.loop != null) this.loop.player.setLooping(loop);
	}
	
	/**
	 * The intro plays once; onCompletion then starts loopKey and switches looping on.
	 */
	public void playIntro(String introKey, String loopKey) {
		playLoop(introKey);
		setLooping(false);
		if (loop != null) loop.playLoopAfterFinish = loopKey;
	}
	
	public void playOutro(String outroKey) {
		setLooping(false);
		// If a loop is still playing, it was just made non-looping and the outro is queued to
		// start when it completes; otherwise the outro starts immediately.
		if (loop == null || !loop.isPlaying()) {
			playLoop(outroKey);
			setLooping(false);
		}
		else {
			loop.playLoopOutroAfterFinish = outroKey;
		}
	}
	
	public void playLastLoop() {
		if (lastLoopkey == null) return;
		// Only the "intro" key is restored with its follow-up loop. For example, "intro_egypt"
		// goes through plain playLoop and plays once without chaining.
		if (lastLoopkey.equals("intro"))
			playIntro("intro", "ingameloop");
		else if (lastLoopkey.equals("outro"))
			playOutro("outro");
		else
			playLoop(lastLoopkey);
	}
	
	public Sound playSound(int resourceId) {
		return playSound(resourceId, 1.0f);
	}
	
	public Sound playSound(int resourceId, float volume) {
		if (!sound()) return null;

		String key = Integer.toString(resourceId);
		Sound sound;

		sound = loadSound(resourceId);

		if (sound != null) {
			// A sound that is already playing is returned without restarting or changing its
			// volume.
			if (!sound.isPlaying()) {
				sound.setMasterVolume(volumeSfx * DEFAULT_VOL_SFX);
				sound.setVolume(volume);
				sound.play();
				// Moving the key to the end keeps the least recently played effect at index 0 for
				// eviction.
				lastPlayedSounds.remove(key);
				lastPlayedSounds.add(key);
			}
		}
		
		return sound;
	}
	
	public void stopSound(int resourceId) {
		String key = Integer.toString(resourceId);
		Sound sound = sounds.get(key);
		
		// Only cached sounds can be stopped; with deleteOnFinish, stopping also evicts the sound.
		if (sound != null && sound.isPlaying()) {
			try {
				sound.stop();
			} catch (Exception e) {
				Log.e("AudioBundle", "stopSound #"+Integer.toHexString(resourceId), e);
			}
		}
	}
	
	public void stopAllSounds() {
		// Works on a copy because Sound.stop removes entries from activeSounds during the loop.
		ArrayList<Sound> allsounds = new ArrayList<AudioBundle.Sound>();
		allsounds.addAll(activeSounds);
		for (Sound sound : allsounds) {
			try {
				if (sound.isPlaying()) {
					sound.stop();
				}
			}
			catch (Exception e) {
				Log.e("AudioBundle", "stopAllSounds #"+Integer.toHexString(sound.resourceId), e);
			}
		}
	}
	
	public void clearAllSounds() {
		// Works on a copy of the keys because deleteSound removes entries from sounds.
		for (String key : new ArrayList<String>(sounds.keySet())) {
			deleteSound(key);
		}
	}
	
	public void pause() {
		try {
			if (loop != null) {
				// Only the music loop is paused; effects keep playing.
				loop.player.pause();
			}
		}
		catch (Exception e) {
			Log.e("AudioBundle", "pause", e);
		}
	}
	
	public void resume() {
		// With music off or at zero volume, the held loop is stopped, which deletes it. Otherwise
		// a paused loop restarts with the same looping rule as playLoop.
		if (!music || Globals.audiobundle.volumeMusic() <= 0) {
			if (loop != null) 
				loop.stop();
		} else if (loop != null && !loop.isPlaying()) {
			if (loopkey.equals("intro") || loopkey.equals("intro_egypt") || loopkey.equals("outro") || loop instanceof PlayList) {
				loop.player.setLooping(false);
			} else {
				loop.player.setLooping(true);
			}
			loop.play();
		}
	}
	
	public void terminate() {
	}

	/** Checks if music is enabled or not */
	public boolean music() {
		// Music counts as enabled only when the flag is set and the shared instance's volume is
		// above zero.
		return music && Globals.audiobundle.volumeMusic() > 0.0f;
	}

	/** Checks if sounds are enabled or not */
	public boolean sound() {
		return sfx && Globals.audiobundle.volumeSfx() > 0.0f;
	}

	public void setMusic(boolean music) {
		this.music = music;
	}
	
	public void setSfx(boolean sound) {
		this.sfx = sound;
	}
	
	/**
	 * Creates the shared instance once. It reads the "options" preferences: the sfx and music
	 * flags default to true, and the volumes default to 0.5.
	 */
	public static void setup() {
		if (Globals.audiobundle == null) {
			// init audiobundle
			Globals.audiobundle = new AudioBundle();
			Globals.audiobundle.init();

			SharedPreferences mPrefs = Main.instance.getSharedPreferences("options", Context.MODE_PRIVATE);
			boolean hasSound = mPrefs.getBoolean("sfx", true);
			boolean hasMusic = mPrefs.getBoolean("music", true);
			Globals.audiobundle.setSfx(hasSound);
			Globals.audiobundle.setMusic(hasMusic);
			Globals.audiobundle.volumeSfx = mPrefs.getFloat("volumeSfx", START_VOL_SFX);
			Globals.audiobundle.volumeMusic = mPrefs.getFloat("volumeMusic", START_VOL_MUSIC);
		}
	}

	public static void destroy() {
		// Only the shared reference is dropped here; no player is released.
		Globals.audiobundle = null;
	}
	
	public boolean isLoopPlaying(String key) {
		// Unlike music(), this checks only the flag and not the volume.
		return music && (loop != null) && (loopkey != null) && loopkey.equals(key);
	}

	/**
	 * Changing the effects volume plays a preview so the new level is audible. For example, sfx
	 * 0.8 with the stream at 10/15 gives 0.8 × 1.0 × 0.667 ≈ 0.53 on the player.
	 */
	public void setVolumeSfx(float value) {
		volumeSfx = value;
		if (sfxVolumePreview == null || sfxVolumePreview.destructed) {
			int sfxResId = R.raw.object_row_resolve1;
			sfxVolumePreview = sounds.get(""+sfxResId);
			if (sfxVolumePreview == null) {
				try {
					loadSound(sfxResId);
					sfxVolumePreview = sounds.get(""+sfxResId);
				} catch (Exception e) {
					DebugLog.e("rbft","AudioBundle::playSound Cannot load sound: "+ sfxResId);
					return;
				}
			}
		}
		if (sfxVolumePreview != null) {
			float volume = volumeSfx;
			// The preview's player volume is set directly, bypassing the Sound's master and
			// per-sound volume.
			sfxVolumePreview.player.setVolume(volume*DEFAULT_VOL_SFX*getStreamVolume(), volume*DEFAULT_VOL_SFX*getStreamVolume());

			// A preview that is already playing only has its level changed and is not restarted.
			if (!sfxVolumePreview.isPlaying()) sfxVolumePreview.play();
		}

	}

	public float volumeSfx() {
		return volumeSfx;
	}

	public void setVolumeMusic(float value) {
		volumeMusic = value;
		if (loop != null) {
			// This path includes the stream volume ratio, which playLoop's master volume does not.
			loop.setMasterVolume(volumeMusic * DEFAULT_VOL_MUSIC * getStreamVolume());
		}
	}


	public float volumeMusic() {
		return volumeMusic;
	}

	public float getStreamVolume() {
		// Float division gives a ratio from 0 to 1, for example 7/15 ≈ 0.47.
		return (float) am.getStreamVolume(AudioManager.STREAM_MUSIC) / am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}
	public void update(float dt) {
		try {
			int size = activeSounds.size();
			// Iterates backwards so removing index i never shifts entries that are still to be
			// visited.
			for (int i = size-1; i >= 0; i--) {
				Sound sound = activeSounds.get(i);
				if (sound == null) {
					activeSounds.remove(i);
					continue;
				}
				try {
					sound.update(dt);
				}
				catch (Exception e) {
					Log.e("AudioBundle", "update "+sound, e);
					// A sound whose update throws is dropped from the cache so it is not retried
					// on every tick.
					deleteSound(sound.key);
				}
			}
		}
		catch (Throwable t) {
			Log.e("AudioBundle", "AudioBundle#update", t);
		}
	}
	
	/**
	 * Plays a chain of resources on one Sound by keeping the next MediaPlayer created ahead of
	 * time. The next id comes from the queue first; otherwise it comes from soundmap, keyed by the
	 * current resource id with -1 as the fallback key.
	 */
	public static class PlayList extends Sound {

		public PlayList(String key, int resourceId, int ... queue) {
			super(key, resourceId);
			this.queue = new ArrayList<Integer>();
			for (int res : queue) {
				this.queue.add(res);
			}
			// Preparing at construction means the successor is ready before the first track ends.
			prepareNextPlayer();
		}
		
		public PlayList(String key, int resourceId, Map<Integer, int[]> soundmap) {
			super(key, resourceId);
			this.soundmap = soundmap;
			prepareNextPlayer();
		}
		
		public void setSoundMap(Map<Integer, int[]> map) {
			// Only a different map instance triggers a new successor.
			if (this.soundmap != map) {
				this.soundmap = map;
				prepareNextPlayer();
			}
		}
		
		protected MediaPlayer nextPlayer;
		protected int nextResourceId;
		
		protected Map<Integer, int[]> soundmap;
		protected List<Integer> queue;
		
		protected void prepareNextPlayer() {
			// Releases any pending successor first, so at most one prepared-ahead player exists.
			try {
				if (nextPlayer != null)
					nextPlayer.release();
			} catch (Exception e) {
				Log.e("AudioBundle", "prepareNextPlayer#release_old", e);
			}
			nextResourceId = 0;
			nextPlayer = null;
			if (nextResourceId == 0 && queue != null && !queue.isEmpty()) {
				nextResourceId = queue.get(0);
				queue.remove(0);
			}
			// With soundmap {5:[7,8], -1:[9]}, current id 5 picks 7 or 8 at random, and current id
			// 6 picks 9. An empty array leaves 0, which ends the chain.
			if (nextResourceId == 0 && soundmap != null) {
				int currentsound = getResourceId();
				int[] newsounds = soundmap.get(currentsound);
				if (newsounds == null) {
					newsounds = soundmap.get(-1);
				}
				if (newsounds != null && newsounds.length > 0) {
					nextResourceId = newsounds[Globals.rand.nextInt(newsounds.length)];
				}
			}
			if (nextResourceId != 0) {
				try {
					nextPlayer = createPlayer(nextResourceId);
				}
				catch (Throwable t) {
					Log.e("AudioBundle", "prepareNextSound", t);
					// A failed creation leaves no successor, so the chain ends when the current
					// track finishes.
					nextResourceId = 0;
				}
			}
		}
		
		@Override
		public void onSoundFinished() {
			if (nextPlayer != null) {
				try {
					// setPlayer releases the finished player. nextPlayer is cleared before
					// prepareNextPlayer so that call does not release the new current player.
					setPlayer(nextResourceId, nextPlayer);
					nextPlayer = null;
					play();
					prepareNextPlayer();
					return;
				}
				catch (Throwable t) {
					Log.e("AudioBundle", "onSoundFinished", t);
				}
			}
			// With no successor, or when the handover fails, the plain Sound behaviour applies and
			// the sound is deleted.
			super.onSoundFinished();
		}
	}

	/**
	 * Wraps one MediaPlayer. Its output level is masterVolume (the user setting) times volume (per
	 * sound and fadeable); update moves volume toward volumeTarget at volumeChange per second.
	 */
	public static class Sound implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
		private float volume, volumeOriginal=1, volumeChange, volumeTarget=1;
		/**
		 * silenceTimeout counts down the seconds left in a duck; silenceFadeIn is the fade-back
		 * time used when it expires.
		 */
		private float silenceTimeout = 0, silenceFadeIn = 0;
		private float masterVolume;
		/**
		 * Last level sent to the player; -1 forces the next updateVolume to push a value.
		 */
		private float absoluteVolume;
		private boolean destructed;
		private boolean prepared;
		private String key;
		public boolean deleteOnFinish = false;
		public String playLoopAfterFinish = null;
		public String playLoopOutroAfterFinish = null;
		private int resourceId;

		private boolean isLoop = false;

		private MediaPlayer player;
		/**
		 * prepared starts true because MediaPlayer.create returns an already prepared player.
		 * deleteOnFinish is switched on, so every Sound leaves the cache when it stops or
		 * finishes.
		 */
		private Sound(String key, int resourceId) {
			volume = 1.0f;
			volumeTarget = 1.0f;
			volumeChange = 1.0f;
			this.key = key;
			prepared = true;
			setPlayer(resourceId, createPlayer(resourceId));
			deleteOnFinish = true;
		}
		protected MediaPlayer createPlayer(int resourceId) {
			return MediaPlayer.create(ResHandler.getContext(), resourceId);
		}
		protected void setPlayer(int resourceId, MediaPlayer player) {
			if (this.player != null) this.player.release();
			this.resourceId = resourceId;
			this.player = player;
			this.player.setOnCompletionListener(this);
			this.player.setOnPreparedListener(this);
			this.player.setOnErrorListener(this);
			// unmark the absolute volume from settings
			// to make it get updated
			absoluteVolume = -1;
			updateVolume();
		}
		public MediaPlayer getPlayer() {
			return player;
		}
		public int getResourceId() {
			return resourceId;
		}
		/**
		 * The rate is per second: fading from 1 to 0 over 1 gives -1, so each 0.1-second tick
		 * lowers the volume by 0.1. A time of 0 gives an infinite rate, which the clamp in update
		 * turns into a jump at the next tick.
		 */
		public void fadeVolume(float vol, float time) {
			volumeTarget = vol;
			volumeChange = (vol-volume)/time;
		}
		/**
		 * The first argument is used as the level to duck to, and the second as the hold time in
		 * seconds. A pending hold is only ever extended, and when it expires update fades back to
		 * volumeOriginal over fadeInTime.
		 */
		public void setSilenceTime(float silenceTimeout, float silenceUntil, float fadeOutTime, float fadeInTime) {
			if (volume > silenceTimeout) {
				fadeVolume(silenceTimeout, fadeOutTime);
			}
			this.silenceTimeout = Math.max(this.silenceTimeout, silenceUntil);
			this.silenceFadeIn = fadeInTime;
		}
		public void setVolume(float vol) {
			// Setting the volume directly cancels any fade in progress by making the target equal
			// the current value.
			volumeOriginal = vol;
			volume = vol;
			volumeTarget = vol;
			updateVolume();
		}
		protected void setOriginalVolume(float vol) {
			volumeOriginal = vol;
		}
		private void setMasterVolume(float vol) {
			masterVolume = vol;
			updateVolume();
		}
		public int getDuration() {
			try {
				if (player != null) return player.getDuration();
			}
			catch(IllegalStateException e) {
				Log.e("AudioBundle", "Sound.getDuration", e);
			}
			return 0;
		}
		public void update(float delta) {
			// Only a playing sound advances. With a hold of 0.25 and 0.1-second ticks, the hold
			// goes 0.15, 0.05, then below 0, where it is clamped and the fade-in begins.
			if (isPlaying()) {
				if (silenceTimeout != 0) {
					silenceTimeout -= delta;
					if (silenceTimeout <= 0) {
						silenceTimeout = 0;
						fadeVolume(volumeOriginal, silenceFadeIn);
					}
				}
				if (volume != volumeTarget) {
					volume += volumeChange*delta;
					// Clamps overshoot so a fade ends exactly on its target.
					if (volumeChange < 0 && volume <= volumeTarget || volumeChange > 0 && volume >= volumeTarget) volume = volumeTarget;
					updateVolume();
					// A fade ending at exactly 0 stops the sound, and deleteOnFinish then removes
					// it from the cache.
					if (volume == 0) stop();
				}
			}
		}
		private void updateVolume() {
			float vol = masterVolume * volume;
			// Skips the player call when the level is unchanged.
			if (absoluteVolume != vol) {
				absoluteVolume = vol;
				player.setVolume(vol, vol);
			}
		}
		public boolean isPlaying() {
			if (destructed) return false;
			return player.isPlaying();
		}
		public void prepareIfRequired() {
			if (!prepared && !destructed) {
				try {
					player.prepare();
				} catch (IllegalStateException e) {
					Log.e("AudioBundle.Sound", "error at preparing sound", e);
				} catch (IOException e) {
					Log.e("AudioBundle.Sound", "error at preparing sound", e);
				}
			}
		}
		public void play() {
			if (!isPlaying() && !destructed) {
				prepareIfRequired();
				player.start();
				if (!Globals.audiobundle.activeSounds.contains(this))
					Globals.audiobundle.activeSounds.add(this);
				// After start, prepared is false so that a later play after stop re-prepares the
				// player first.
				prepared = false;
			}
		}
		public void stop() {
			Globals.audiobundle.activeSounds.remove(this);
			player.stop();
			prepared = false;
			if (deleteOnFinish) Globals.audiobundle.deleteSound(key);
		}
		public void onSoundFinished() {
			if (deleteOnFinish) Globals.audiobundle.deleteSound(key);
		}
		
		// interfaces
		@Override
		public void onPrepared(MediaPlayer player) {
			if (player == this.player) prepared = true;
		}
		@Override
		public void onCompletion(MediaPlayer player) {
			// A looping player does not really end here, so its completion is ignored.
			if (player.isLooping()) return;
			// Callbacks from a player that has since been replaced are ignored.
			if (player == this.player) {
				// A completed MediaPlayer can start again without prepare.
				prepared = true;
				Globals.audiobundle.activeSounds.remove(this);
				onSoundFinished();
				// onSoundFinished already deleted this sound and cleared the loop field, so
				// playLoop loads the follow-up key afresh.
				if (playLoopAfterFinish != null) {
					Globals.audiobundle.playLoop(playLoopAfterFinish);
					Globals.audiobundle.setLooping(true);
					playLoopAfterFinish = null;
				}
				if (playLoopOutroAfterFinish != null) {
					Globals.audiobundle.playLoop(playLoopOutroAfterFinish);
					Globals.audiobundle.setLooping(false);
					playLoopOutroAfterFinish = null;
				}
			}
		}
		@Override
		public boolean onError(MediaPlayer player, int what, int extra) {
			Log.e("AudioBundle", "error @"+toString()+", "+Integer.toHexString(what)+", "+Integer.toHexString(extra));
			if (player == this.player) {
				prepared = false;
				onSoundFinished();
			}
			// Returning false makes MediaPlayer go on to call onCompletion as well.
			return false;
		}
		@Override
		public String toString() {
			String name;
			try {
				// Falls back to the hex resource id when the id has no resource entry name.
				name = "Sound["+Main.instance.getResources().getResourceEntryName(resourceId)+"]";
			} catch (Resources.NotFoundException e) {
				name = "Sound[#"+Integer.toHexString(resourceId)+"]";
			}
			return name;
		}
	}
}
