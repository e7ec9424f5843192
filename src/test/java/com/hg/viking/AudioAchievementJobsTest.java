/*
 * Boots the game through GameHost, drives it frame by frame, and checks what reaches achievement
 * and savegame clients, which loop and sound effects play per scene, that haptics without the
 * feature leave no effect behind, and that a new GL surface reloads the textures. Each achievement
 * test registers a recording Cloud in HighscoreHandler's static client list through reflection,
 * and removeCloud takes it out after the test, so no test sees another's records. Levels start
 * through play, which waits with until. until advances frames at the director's animation
 * interval, so its limits are in game seconds. Music checks read the shared Globals.audiobundle,
 * which persists across scenes.
 */
package com.hg.viking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;

import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCMenuItem;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTexture2D;
import com.hg.android.cocos2d.CCTextureCache;
import com.hg.viking.extra.CCMenuItemLabel;
import com.hg.viking.game.Campaigns;
import com.hg.viking.game.GameObject;
import com.hg.viking.game.LevelConfiguration;
import com.hg.viking.game.Playfield;
import com.hg.viking.game.Statistics;
import com.hg.viking.game.cubes.Cube;
import com.hg.viking.game.cubes.Vase;
import com.hg.viking.game.viking.VikingAchievementWatcher;
import com.hg.viking.game.viking.egypt.EgyptLevel08AchievementWatcher;
import com.hg.viking.game.viking.homelands.HomelandsLevel06AchievementWatcher;
import com.hg.viking.hapticlayer.HapticLayer;
import com.hg.viking.hapticlayer.HapticLayerPlayer;
import com.hg.viking.highscores.HighscoreHandler;
import com.hg.viking.scenes.CampaignScene;
import com.hg.viking.scenes.GameScene;
import com.hg.viking.scenes.HintScene;
import com.hg.viking.scenes.LevelScene;
import com.hg.viking.scenes.MenuScene;
import com.hg.viking.scenes.VallhallaScene;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Jobs J50 (achievements by play), J47 (cloud-save hooks), J63 (music per screen), J64 (sound
 * effects), J65 (haptics off) and J3 (a lost GL context), in the started game.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameHost.QUALIFIERS)
public class AudioAchievementJobsTest {

    /** A device with a hardware keyboard: the menus get a key cursor. */
    private static final String KEYBOARD = GameHost.QUALIFIERS + "-keysexposed-qwerty";

    // ------------------------------------------------------------------ J50, J47 achievements and saves

    @Test
    public void homelandsLevelUnlocksAndProgressesAchievementsByPlay() {
        GameHost host = GameHost.start();
        Cloud cloud = cloud();
        // Read before play so the combo step can be compared with what earlier play left.
        float combo100 = HighscoreHandler.getAchievementProgress(VikingAchievementWatcher.ACH_COMBO_100);
        LevelConfiguration level = play(host, Campaigns.HOMELANDS, 5);
        Playfield field = level.playfield;
        // a 3x3 block of chests dropped onto the empty left side lands as one combo of nine
        for (int x = 0; x < 3; x++)
            for (int y = 0; y < 3; y++)
                field.add(x, 2 + y, new Cube(Cube.Type.Chest));
        assertTrue(until(host, 4, () -> level.rules.getScore() > 0));
        // List equality means the combo is the only unlock handed on so far.
        assertEquals(Arrays.asList(VikingAchievementWatcher.ACH_COMBO_1), cloud.unlocked);
        assertTrue(HighscoreHandler.isAchievementUnlocked(VikingAchievementWatcher.ACH_COMBO_1));
        // the combo counts are kept back until the game ends
        assertEquals(combo100 + 0.01f, HighscoreHandler.getAchievementProgress(VikingAchievementWatcher.ACH_COMBO_100), 1e-4f);
        assertFalse(cloud.progressed.contains(VikingAchievementWatcher.ACH_COMBO_100));

        level.star1Score = 700; // the combo earns the first star
        field.setState(Playfield.State.Finished); // as the rules do after the outro pose
        // Two frames let the finished state be handled before the client records are read.
        host.frames(2);
        assertTrue(cloud.unlocked.contains(HomelandsLevel06AchievementWatcher.ACH_HATE_HAM));
        assertTrue(cloud.progressed.containsAll(Arrays.asList(VikingAchievementWatcher.ACH_COMBO_100,
                VikingAchievementWatcher.ACH_CAMPAIGN_1, VikingAchievementWatcher.ACH_RAID_500)));
        assertTrue(HighscoreHandler.getAchievementProgress(VikingAchievementWatcher.ACH_CAMPAIGN_1) >= 1 / 50f);
    }

    @Test
    public void egyptFragileTombsWithoutBrokenVaseUnlocksSaveVase() {
        GameHost host = GameHost.start();
        Cloud cloud = cloud();
        LevelConfiguration level = play(host, Campaigns.EGYPT, 7);
        level.playfield.setState(Playfield.State.Finished);
        host.frames(2);
        // Both unlocks come from finishing the level without any scoring.
        assertTrue(cloud.unlocked.containsAll(Arrays.asList(EgyptLevel08AchievementWatcher.ACH_SAVE_VASE, VikingAchievementWatcher.ACH_NO_SCORE)));
        assertTrue(HighscoreHandler.isAchievementUnlocked(EgyptLevel08AchievementWatcher.ACH_SAVE_VASE));
    }

    @Test
    public void finishedLevelHandsItsCampaignToTheCloudAndALoadedSaveMergesUpward() throws Exception {
        GameHost host = GameHost.start();
        Cloud cloud = cloud();
        LevelConfiguration level = play(host, Campaigns.HOMELANDS, 46);
        level.playfield.setState(Playfield.State.Finished);
        host.frames(1);
        // One stored file per finished game, kept under the campaign's name.
        List<byte[]> saves = cloud.files.get("campaign_homelands");
        assertEquals(1, saves.size());
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(saves.get(0)));
        assertEquals(0x10, in.readByte());
        // The file layout as read is a 0x10 byte, a short count of levels (50 here), then six
        // bytes per level.
        assertEquals(50, in.readShort());
        // Skipping 46 entries of six bytes lands on index 46, which is level 47.
        in.skipBytes(46 * 6);
        assertEquals(1, in.readByte()); // level 47 unlocked, played with 0 stars
        assertEquals(0, in.readByte());

        // a cloud copy with 3 stars on level 2 and level 47 never played
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The writer below uses the same layout, with each entry made of two bytes and an int
        // score. A star byte of -1 is the never-played case of the copy.
        out.writeByte(0x10);
        out.writeShort(60);
        for (int i = 0; i < 60; i++) {
            out.writeByte(i == 1 ? 1 : 0);
            out.writeByte(i == 1 ? 3 : -1);
            out.writeInt(i == 1 ? 4000 : 0);
        }
        // After the merge, index 1 takes the copy's 3 stars and 4000 points, while index 46,
        // played locally, stays played.
        HighscoreHandler.loadSaveGame("campaign_homelands", bytes.toByteArray());
        assertEquals(3, level.campaign.getLevelStars(1));
        assertEquals(4000, level.campaign.getLevelScore(1));
        assertTrue(level.campaign.wasLevelPlayed(46)); // not lowered
        HighscoreHandler.publishCache(); // so the better local copy is handed on again
        // The second stored file is the merged local copy.
        assertEquals(2, saves.size());
    }

    @Test
    public void brokenLevelRulesWithholdTheLevelAchievements() {
        GameHost host = GameHost.start();
        Cloud cloud = cloud();
        LevelConfiguration homelands = play(host, Campaigns.HOMELANDS, 5);
        homelands.star1Score = 100;
        for (int x = 0; x < 3; x++)
            homelands.playfield.add(x, 2, new Cube(Cube.Type.Ham));
        assertTrue(until(host, 4, () -> homelands.rules.getScore() > 0));
        homelands.playfield.setState(Playfield.State.Finished);
        // A second, scoreless run of the same level, finished at once.
        play(host, Campaigns.HOMELANDS, 5).playfield.setState(Playfield.State.Finished); // no ham, no star

        LevelConfiguration egypt = play(host, Campaigns.EGYPT, 7);
        Vase vase = new Vase();
        egypt.playfield.add(0, egypt.playfield.findHighestY(0) + 5, vase); // a fall of over two rows breaks it
        assertTrue(until(host, 4, () -> vase.getState() == GameObject.State.Destroyed));
        egypt.playfield.setState(Playfield.State.Finished);
        host.frames(1);
        // Three finished games give three progress reports for ACH_RAID_500, so broken rules do
        // not withhold it.
        assertEquals(3, Collections.frequency(cloud.progressed, VikingAchievementWatcher.ACH_RAID_500));
        assertFalse(cloud.unlocked.contains(HomelandsLevel06AchievementWatcher.ACH_HATE_HAM));
        assertFalse(cloud.unlocked.contains(EgyptLevel08AchievementWatcher.ACH_SAVE_VASE));
    }

    @Test
    public void delayedProgressReachesTheServicesAtTheGameEndAndNeverDrops() {
        GameHost.start();
        Cloud cloud = cloud();
        int id = 1; // no achievement of the game
        // 0.33 at 10 steps is kept as 0.3. The last argument holds it back, so the client gets
        // nothing until publishCache.
        HighscoreHandler.addAchievementProgress(id, 0.33f, 10, true);
        assertEquals(0.3f, HighscoreHandler.getAchievementProgress(id), 1e-6f);
        assertTrue(cloud.progressed.isEmpty());
        HighscoreHandler.publishCache();
        assertEquals(Arrays.asList(id), cloud.progressed);
        // A lower value leaves the stored progress at 0.3.
        HighscoreHandler.updateAchievementProgress(id, 0.1f);
        assertEquals(0.3f, HighscoreHandler.getAchievementProgress(id), 1e-6f);
        HighscoreHandler.addAchievementProgress(id, 0.7f, 10, true); // complete: handed on at once
        assertTrue(HighscoreHandler.isAchievementUnlocked(id));
        // Three reports in all, counting the one handed on by publishCache.
        assertEquals(3, cloud.progressed.size());
    }

    // ------------------------------------------------------------------ J63, J64, J65 audio and haptics

    @Test
    public void musicFollowsTheScreensAndTheApp() {
        GameHost host = GameHost.start();
        AudioBundle audio = Globals.audiobundle;
        AudioBundle.Sound menu = audio.getCurrentLoop();
        assertEquals("viking_menu", audio.getCurrentLoopKey());
        assertTrue(menu.getPlayer().isPlaying() && menu.getPlayer().isLooping());

        // Pausing the controller stops the menu player, and one frame after resume it plays again.
        host.controller.pause();
        assertFalse(menu.getPlayer().isPlaying());
        host.controller.resume();
        host.frames(1);
        assertTrue(menu.getPlayer().isPlaying());

        play(host, Campaigns.HOMELANDS, 5);
        assertFalse(menu.getPlayer().isPlaying());
        // The level's intro plays first, so the in-game loop is awaited for up to three seconds.
        assertTrue(until(host, 3, () -> "ingameloop".equals(audio.getCurrentLoopKey()))); // after the intro
        AudioBundle.Sound ingame = audio.getCurrentLoop();
        assertTrue(ingame.getPlayer().isPlaying() && ingame.getPlayer().isLooping());

        ((GameScene) host.scene()).openLevelSelection(); // the pause menu's button
        // 1.5 seconds covers the scene transition.
        host.run(1.5f);
        assertTrue(host.scene() instanceof LevelScene);
        assertFalse(ingame.getPlayer().isPlaying()); // the game's sounds stop with its scene
        AudioBundle.Sound select = audio.getCurrentLoop();
        assertEquals("levelselectloop", audio.getCurrentLoopKey());

        host.key(KeyEvent.KEYCODE_BACK); // to the campaigns: the loops fade over
        host.run(1);
        assertTrue(host.scene() instanceof CampaignScene);
        assertEquals("campaignloop", audio.getCurrentLoopKey());
        // One second after the key the campaign loop is current, but the old loop still plays
        // while it fades out.
        assertTrue(select.getPlayer().isPlaying());
        host.run(1.5f);
        assertFalse(select.getPlayer().isPlaying());
        AudioBundle.Sound campaign = audio.getCurrentLoop();
        assertTrue(campaign.getPlayer().isPlaying());

        // the Valhalla card asks again for the loop that plays: it goes on, and so on the hint screen
        host.tap(((CCNode) get(CampaignScene.class, host.scene(), "menuValhalla")).children().get(0));
        host.run(1.5f);
        assertTrue(host.scene() instanceof VallhallaScene);
        // The same Sound object means the loop was continued, not restarted.
        assertSame(campaign, audio.getCurrentLoop());
        assertTrue(campaign.isPlaying());
        host.tap(((CCNode) get(VallhallaScene.class, host.scene(), "menuEpisode")).children().get(0));
        host.run(1.5f);
        assertTrue(host.scene() instanceof HintScene);
        assertTrue(audio.isLoopPlaying("campaignloop") && audio.getCurrentLoop().isPlaying());
    }

    @Test
    public void musicSwitchedOffKeepsTheScreensLoopForLater() {
        // Written before start so the game reads music volume 0 from the "options" preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("options", 0).edit().putFloat("volumeMusic", 0).commit();
        GameHost host = GameHost.start();
        AudioBundle audio = Globals.audiobundle;
        assertNull(audio.getCurrentLoop()); // the menu asked for its loop with the music off

        // Volume, the music flag and playLastLoop are all needed before the remembered loop plays.
        audio.setVolumeMusic(0.5f); // the sound settings' music bar moved up
        audio.setMusic(true);
        audio.playLastLoop();
        AudioBundle.Sound menu = audio.getCurrentLoop();
        assertEquals("viking_menu", audio.getCurrentLoopKey());
        assertTrue(menu.isPlaying());

        host.controller.pause();
        audio.setVolumeMusic(0);
        audio.setMusic(false);
        host.controller.resume();
        host.frames(1);
        assertFalse(menu.isPlaying()); // back with the music off: the paused loop stops

        audio.setVolumeMusic(0.5f); // and on again: the screen's loop starts anew
        audio.setMusic(true);
        audio.playLastLoop();
        assertTrue(audio.getCurrentLoop() != null && audio.getCurrentLoop().isPlaying());
    }

    @Test
    public void egyptIntroPausedAndResumedStillLeadsIntoItsLoop() {
        GameHost host = GameHost.start();
        AudioBundle audio = Globals.audiobundle;
        // Starts the level directly instead of through play, so the intro loop can be caught while
        // it is current.
        Globals.startLevel(Campaigns.getCampaign(Campaigns.EGYPT).createLevel(7));
        assertTrue(until(host, 3, () -> "intro_egypt".equals(audio.getCurrentLoopKey())));
        host.controller.pause();
        host.controller.resume();
        host.frames(1);
        assertTrue(until(host, 3, () -> "ingameloop_egypt".equals(audio.getCurrentLoopKey())));
    }

    @Test
    public void soundEffectsOfMenusAndPlayStopWithSfxOff() {
        // With a keyboard, ENTER acts on the menu's key cursor.
        GameHost host = GameHost.start(KEYBOARD);
        AudioBundle audio = Globals.audiobundle;
        host.key(KeyEvent.KEYCODE_ENTER); // the cursor clicks "play"
        // Sounds are looked up by the decimal string of their raw resource id.
        assertTrue(playing(audio, R.raw.selector));
        host.run(1);

        LevelConfiguration level = play(host, Campaigns.HOMELANDS, 5);
        assertTrue(until(host, 8, () -> playing(audio, R.raw.catapult)));

        audio.setSfx(false); // as the sound settings do at volume 0
        assertTrue(until(host, 2, () -> !playing(audio, R.raw.catapult)));
        int objects = level.playfield.getObjectsCount();
        // A crate arrives within eight seconds, yet the catapult sound does not start again with
        // sound effects off.
        assertTrue(until(host, 8, () -> level.playfield.getObjectsCount() > objects)); // the next crate
        assertFalse(playing(audio, R.raw.catapult));
    }

    @Test
    public void hapticsWithoutTheFeatureDoNothing() {
        GameHost host = GameHost.start(KEYBOARD);
        // Turned on so the haptic calls run instead of being skipped by the setting.
        Globals.vibrate = true;
        host.key(KeyEvent.KEYCODE_ENTER); // the cursor clicks "play", which plays haptic effect 2
        host.run(1);
        assertTrue(host.scene() instanceof CampaignScene);
        HapticLayerPlayer combo = HapticLayerPlayer.createWithEffectId(38, -1, 0);
        combo.play();
        HapticLayer.sharedInstance().pause();
        HapticLayer.sharedInstance().resume();
        HapticLayer.sharedInstance().stopAll();
        // A zero handle and no current player show that play, pause, resume and stopAll left no
        // effect registered.
        assertEquals(0, combo.getEffectHandle());
        assertNull(get(HapticLayer.class, HapticLayer.sharedInstance(), "currentPlayer"));
    }

    // ------------------------------------------------------------------ J3 lost GL context

    @Test
    public void aNewGlContextReloadsTheTextures() {
        GameHost host = GameHost.start();
        // addImage returns the cached texture, so this is the object the menu already uses.
        CCTexture2D sheet = CCTextureCache.sharedTextureCache().addImage(Images.ui.menu);
        CCSprite label = (CCSprite) get(CCMenuItem.CCMenuItemLabel.class, startItem(host), "label_");
        // The GL texture names before the surface is created again.
        int sheetName = sheet.name(), labelName = ((CCTexture2D) get(CCSprite.class, label, "texture_")).name();

        // A new surface with a null config stands for a lost and recreated GL context.
        host.renderer.onSurfaceCreated(host.gl, null);
        host.frames(1);
        // The texture object stays cached but gets a new GL name, and the label's texture gets one
        // too, so textures are uploaded again in place.
        assertSame(sheet, CCTextureCache.sharedTextureCache().addImage(Images.ui.menu));
        assertNotEquals(sheetName, sheet.name());
        assertNotEquals(labelName, ((CCTexture2D) get(CCSprite.class, label, "texture_")).name());
        assertTrue(host.scene() instanceof MenuScene);
    }

    // ------------------------------------------------------------------ helpers

    /** Starts a level the way LevelScene.loadLevel does and runs until it is in play. */
    private static LevelConfiguration play(GameHost host, int campaign, int index) {
        LevelConfiguration level = Campaigns.getCampaign(campaign).createLevel(index);
        Globals.startLevel(level);
        // Both the scene switch and the Running state are needed, within six seconds.
        assertTrue(until(host, 6, () -> host.scene() instanceof GameScene && level.playfield.getState() == Playfield.State.Running));
        return level;
    }

    /**
     * Checks before each frame and once more at the end. With an interval of 1/60 second, four
     * seconds allow about 240 frames, and a condition that is already true returns at once without
     * any frame.
     */
    private static boolean until(GameHost host, float seconds, BooleanSupplier done) {
        for (float t = 0; t < seconds; t += CCDirector.sharedDirector().animationInterval()) {
            if (done.getAsBoolean())
                return true;
            host.frames(1);
        }
        return done.getAsBoolean();
    }

    private static boolean playing(AudioBundle audio, int raw) {
        // A sound never created counts as not playing.
        AudioBundle.Sound s = audio.sounds.get(Integer.toString(raw));
        return s != null && s.isPlaying();
    }

    private static CCMenuItemLabel startItem(GameHost host) {
        // Reads MenuScene's private startGame item from the current scene.
        return (CCMenuItemLabel) get(MenuScene.class, host.scene(), "startGame");
    }

    /**
     * The client registered by the running test, and the only one removeCloud takes out.
     */
    private Cloud cloud;

    /** Registers another achievements and savegame service, which records what it is handed. */
    private Cloud cloud() {
        cloud = new Cloud();
        clients().add(cloud);
        return cloud;
    }

    @After
    public void removeCloud() {
        // The client list is static, so a client left behind would keep recording in later tests.
        if (cloud != null)
            clients().remove(cloud);
    }

    @SuppressWarnings("unchecked")
    private static List<HighscoreHandler.Client> clients() {
        // A null target reads the static field.
        return (List<HighscoreHandler.Client>) get(HighscoreHandler.class, null, "clients");
    }

    /**
     * Records every unlock and progress report in order. A progress of exactly 1 also counts as an
     * unlock, and stored files are kept per name in arrival order.
     */
    static class Cloud implements HighscoreHandler.Client {
        final List<Integer> unlocked = new ArrayList<>(), progressed = new ArrayList<>();
        final Map<String, List<byte[]>> files = new HashMap<>();

        public void init(Context c) {}
        public void postScore(LevelConfiguration l, Statistics s) {}
        public void fetchFriendsScores(LevelConfiguration l, Map<String, Integer> s) {}
        public float getAchievementProgress(int id) { return 0; }
        public void unlockAchievement(int id) { unlocked.add(id); }
        public void updateAchievementProgress(int id, float p) { progressed.add(id); if (p == 1) unlocked.add(id); }
        public void storeSavegameFile(String name, byte[] data) { files.computeIfAbsent(name, n -> new ArrayList<>()).add(data); }
    }

    /**
     * Only fields declared on exactly the given class are found. Reflection failures become an
     * AssertionError so the test fails.
     */
    private static Object get(Class<?> type, Object target, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
