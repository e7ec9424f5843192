/*
 * Walks the user's jobs from launch through the menus with GameHost. Each test launches a fresh
 * game, clears every campaign's saved progress so that only the first levels are open, and then
 * taps, swipes or presses keys before checking the running scene or fields read by reflection.
 * Navigation helpers build on each other: campaigns taps Start, levels opens a campaign card, and
 * paper picks a level item. shows waits out a scene change and checks the class. Most asserts read
 * private fields through get, which searches superclasses too.
 */
package com.hg.viking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCLabelTTF;
import com.hg.android.cocos2d.CCMenuItem;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.viking.extra.Cursor;
import com.hg.viking.game.Campaign;
import com.hg.viking.game.Campaigns;
import com.hg.viking.game.LevelConfiguration;
import com.hg.viking.game.viking.endless.EndlessMode;
import com.hg.viking.scenes.CampaignScene;
import com.hg.viking.scenes.GameScene;
import com.hg.viking.scenes.HelpScene;
import com.hg.viking.scenes.HintScene;
import com.hg.viking.scenes.IntroScene;
import com.hg.viking.scenes.LevelScene;
import com.hg.viking.scenes.MenuScene;
import com.hg.viking.scenes.VallhallaScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The jobs from launch through the menus to a running level, done as a user does them: touches at
 * the items' places through the GL view, keys through the activity, results read from the game.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameHost.QUALIFIERS)
public class MenuJobsTest {

    /**
     * Set by launch; every test calls launch first.
     */
    private GameHost host;

    private void launch() {
        launch(GameHost.QUALIFIERS);
    }

    private void launch(String qualifiers) {
        host = GameHost.start(qualifiers);
        // No progress from earlier runs in this JVM: only level 1 of each campaign is open.
        for (Campaign c : Campaigns.getCampaigns())
            c.getPreferences().edit().clear().commit();
        // 0.6 s on the main menu before any input.
        host.run(0.6f);
    }

    /** A field of a node as the running program holds it. */
    @SuppressWarnings("unchecked")
    private static <T> T get(Object o, String name) {
        // Walks from the runtime class up through its superclasses until a class declares the
        // field, so inherited fields are found too.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        // Not found anywhere in the hierarchy: the test fails and names the field.
        throw new AssertionError(name);
    }

    private static CCNode child(CCNode menu, int i) {
        // Children are indexed in the order the menu holds them.
        return menu.children().get(i);
    }

    /** Lets a scene change (0.8 s) and the new items' start delay (0.5 s) pass, then checks the scene. */
    private <T extends CCScene> T shows(Class<T> expected) {
        host.run(1.5f);
        assertSame(expected, host.scene().getClass());
        return expected.cast(host.scene());
    }

    private CampaignScene campaigns() {
        host.tap(get(host.scene(), "startGame"));
        return shows(CampaignScene.class);
    }

    private LevelScene levels(int card) {
        host.tap(child(get(campaigns(), "menuEpisode"), card));
        LevelScene levels = shows(LevelScene.class);
        // Card and campaign indexes differ by one: card 0 opens campaign 1.
        assertSame(Campaigns.getCampaign(card + 1), get(levels, "campaign"));
        return levels;
    }

    private CCNode paper(LevelScene levels, int level) {
        // Five papers to a menu: level 7 is menus[1], child 2.
        return child(((CCNode[]) get(levels, "menus"))[level / 5], level % 5);
    }

    /** A finger put down at one point, moved to another and lifted there. */
    private void swipe(float x0, float y0, float x1, float y1) {
        host.touch(MotionEvent.ACTION_DOWN, CGGeometry.CGPointMake(x0, y0));
        host.frames(1);
        // Two moves, through the midpoint and then to the end, each followed by a frame, so the
        // move shows as a drag before the lift.
        host.touch(MotionEvent.ACTION_MOVE, CGGeometry.CGPointMake((x0 + x1) / 2, (y0 + y1) / 2));
        host.frames(1);
        host.touch(MotionEvent.ACTION_MOVE, CGGeometry.CGPointMake(x1, y1));
        host.frames(1);
        host.touch(MotionEvent.ACTION_UP, CGGeometry.CGPointMake(x1, y1));
        host.frames(1);
    }

    /** A tap 3 points left of an item's box. */
    private void tapBeside(CCNode item) {
        // x = -3 in the item's own space is just left of its box, at half its height.
        host.tapAt(item.convertToWorldSpace(CGGeometry.CGPointMake(-3, item.contentSize().height / 2)));
        host.run(1);
    }

    private static List<String> texts(CCNode node) {
        List<String> texts = new ArrayList<String>();
        // Only direct CCLabelTTF children are read, not labels nested deeper.
        for (CCNode n : node.children())
            if (n instanceof CCLabelTTF)
                texts.add(get(n, "string_"));
        return texts;
    }

    /** J1: the launch ends on the main menu with its music playing. */
    @Test
    public void launchShowsMainMenuWithMusic() {
        launch();
        assertSame(MenuScene.class, host.scene().getClass());
        assertNotNull(PlayStage.item(host.scene(), "startVikings"));
        assertNotNull(PlayStage.item(host.scene(), "startHelpscreen"));
        assertEquals("viking_menu", Globals.audiobundle.getCurrentLoopKey());
        assertTrue(Globals.audiobundle.getCurrentLoop().getPlayer().isPlaying());
        host.run(3);
        // 3 s after launch the loading view has been removed from its parent.
        assertNull(((android.view.View) get(host.main, "loader")).getParent());
    }

    /** J2: pausing the app and losing focus stop the game and its music; both go on afterwards. */
    @Test
    public void pauseAndFocusLossStopTheGameUntilResumed() {
        launch();
        CCNode ship = get(host.scene(), "menuShip");
        float y = ship.position.y;
        host.controller.pause();
        host.run(0.5f);
        // While paused the ship does not move at all: the delta is 0.
        assertEquals(y, ship.position.y, 0);
        assertFalse(Globals.audiobundle.getCurrentLoop().getPlayer().isPlaying());
        host.controller.resume();
        host.run(0.5f);
        // After resume it has moved by more than 0.01.
        assertNotEquals(y, ship.position.y, 0.01);
        assertTrue(Globals.audiobundle.getCurrentLoop().getPlayer().isPlaying());

        host.main.onWindowFocusChanged(false);
        y = ship.position.y;
        host.run(0.5f);
        // Focus loss freezes the ship just as pausing does.
        assertEquals(y, ship.position.y, 0);
        host.main.onWindowFocusChanged(true);
        host.run(0.5f);
        assertNotEquals(y, ship.position.y, 0.01);
        assertSame(MenuScene.class, host.scene().getClass());
    }

    /** J4: BACK on the main menu leaves the game; BACK elsewhere goes back a screen (J14). */
    @Test
    public void backLeavesFromMainMenuOnly() {
        launch();
        campaigns();
        host.key(KeyEvent.KEYCODE_BACK);
        shows(MenuScene.class);
        // The first BACK only returns to the main menu, without finishing the activity.
        assertFalse(host.main.isFinishing());
        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(host.main.isFinishing());
    }

    /** J6, J61: Help opens the help pages; they page forward by key and by swipe, back, and BACK leaves. */
    @Test
    public void helpPagesThroughAndBack() {
        launch();
        host.tap(get(host.scene(), "startHelp"));
        HelpScene help = shows(HelpScene.class);
        assertEquals(0, (int) get(help, "curSiteSelected"));
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        // DPAD_RIGHT turns to the next help page.
        assertEquals(1, (int) get(help, "curSiteSelected"));
        swipe(400, 160, 200, 160);
        // A swipe from right to left turns one page forward.
        assertEquals(2, (int) get(help, "curSiteSelected"));
        host.run(3);
        // After 3 s the help layer rests at minus two screen widths, within a point, for page 2.
        assertEquals(-2 * Globals.getScreenW(), ((CCNode) get(help, "layerhelpscreen")).position.x, 1);
        swipe(100, 160, 300, 160);
        // A swipe from left to right turns one page back.
        assertEquals(1, (int) get(help, "curSiteSelected"));
        host.key(KeyEvent.KEYCODE_BACK);
        shows(MenuScene.class);
    }

    /** J5, J11-J13: the three cards, each with its campaign's stars and scores. */
    @Test
    public void campaignCardsShowProgressAndOpenTheirScreens() {
        launch();
        Campaign homelands = Campaigns.getCampaign(1), egypt = Campaigns.getCampaign(2);
        homelands.updateLevelScore(0, 1200, 3);
        homelands.updateLevelScore(1, 800, 2);
        egypt.updateLevelScore(0, 500, 1);
        CCNode episodes = get(campaigns(), "menuEpisode");
        // Card 0: 3 + 2 = 5 stars of 150 and 1200 + 800 = 2000 points.
        assertTrue(texts(child(episodes, 0)).containsAll(Arrays.asList("5/150", "2000")));
        // Card 1: 1 star of 90 and 500 points.
        assertTrue(texts(child(episodes, 1)).containsAll(Arrays.asList("1/90", "500")));

        host.tap(child(episodes, 1));
        assertSame(egypt, get(shows(LevelScene.class), "campaign"));
        host.key(KeyEvent.KEYCODE_BACK);
        host.tap(child(get(shows(CampaignScene.class), "menuEpisode"), 0));
        assertSame(homelands, get(shows(LevelScene.class), "campaign"));
        host.key(KeyEvent.KEYCODE_BACK);
        // The Valhalla card sits in its own menu, apart from the episode cards.
        host.tap(child(get(shows(CampaignScene.class), "menuValhalla"), 0));
        shows(VallhallaScene.class);
        host.key(KeyEvent.KEYCODE_BACK);
        shows(CampaignScene.class);
    }

    /**
     * J5 on a small screen: each card shrinks with its labels, a tap beside its image is refused,
     * and a press zooms the card from its own size.
     */
    @Test
    public void smallScreenCardsShrinkWhole() {
        launch("w400dp-h240dp-land-mdpi");
        // The 400x240 screen turns on SMALL_VERSION.
        assertTrue(com.hg.viking.Config.SMALL_VERSION);
        CCNode card = child(get(campaigns(), "menuEpisode"), 0);
        CCNode image = ((CCMenuItem.CCMenuItemImage) card).normalImage();
        // A tap 3 points right of the image is inside the card's box but outside its image, and is
        // refused.
        host.tapAt(image.convertToWorldSpace(CGGeometry.CGPointMake(image.contentSize().width + 3, image.contentSize().height / 2)));
        host.run(1.5f);
        assertSame(CampaignScene.class, host.scene().getClass());
        CGGeometry.CGPoint p = image.convertToWorldSpace(CGGeometry.CGPointMake(image.contentSize().width / 2, image.contentSize().height / 2));
        host.touch(MotionEvent.ACTION_DOWN, p);
        host.run(0.2f);
        // While the card is held down its scale reads 0.8 times 1.2, which is 0.96.
        assertEquals(0.8f * 1.2f, card.scale(), 1e-3f);
        // Cancelling the touch lets go of the card without opening it.
        host.touch(MotionEvent.ACTION_CANCEL, p);
        host.key(KeyEvent.KEYCODE_BACK);
        shows(MenuScene.class);
    }

    /** J15: a swipe turns the level page (by one, within the first and last), and the papers follow. */
    @Test
    public void levelPagesTurnBySwipe() {
        launch();
        LevelScene levels = levels(1);
        // Campaign 2 has three level pages.
        assertEquals(3, (int) get(levels, "allSites"));
        swipe(400, 100, 200, 100);
        // A swipe from right to left turns from page 1 to page 2.
        assertEquals(2, (int) get(levels, "curSiteSelected"));
        host.run(3);
        // After 3 s the level layer rests one screen width to the left.
        assertEquals(-Globals.getScreenW(), ((CCNode) get(levels, "layerCampainLevel")).position.x, 1);
        swipe(400, 100, 200, 100);
        swipe(400, 100, 200, 100);
        // Two more swipes stop at the last page, 3.
        assertEquals(3, (int) get(levels, "curSiteSelected"));
        swipe(100, 100, 300, 100);
        // A swipe the other way turns back to page 2.
        assertEquals(2, (int) get(levels, "curSiteSelected"));
    }

    /** J16, J20, J21: the first Homelands level plays its intro, then its hint, then the game. */
    @Test
    public void firstHomelandsLevelRunsIntroHintAndGame() {
        launch();
        host.tap(paper(levels(0), 0));
        // 0.2 s after the tap the intro is already running.
        host.run(0.2f);
        assertSame(IntroScene.class, host.scene().getClass());
        assertSame(Campaigns.getCampaign(1), Globals.levelConfig.campaign);
        assertEquals(0, Globals.levelConfig.index);
        // 1.1 s lets the intro take input before it is tapped.
        host.run(1.1f);
        host.tapAt(CGGeometry.CGPointMake(240, 160));
        shows(HintScene.class);
        host.tapAt(CGGeometry.CGPointMake(240, 160));
        shows(GameScene.class);
    }

    /** J16, J21: an unlocked Egypt level with a hint opens its hint first. */
    @Test
    public void unlockedLevelWithHintOpensHint() {
        launch();
        // The second Egypt level is unlocked by hand, since cleared progress opens only the first.
        Campaigns.getCampaign(2).unlockLevel(1);
        host.tap(paper(levels(1), 1));
        shows(HintScene.class);
        assertEquals("LevelEgyptLearningVase", Globals.levelConfig.name);
    }

    /** J16: a level with neither intro nor hint starts the game at once. */
    @Test
    public void unlockedPlainLevelStartsTheGame() {
        launch();
        Campaigns.getCampaign(2).unlockLevel(2);
        host.tap(paper(levels(1), 2));
        // No scene change to wait for: two frames bring up the game.
        host.frames(2);
        assertSame(GameScene.class, host.scene().getClass());
        assertEquals(2, Globals.levelConfig.index);
    }

    /** J18: BACK on the level selection returns to the campaign selection. */
    @Test
    public void backFromLevelsReturnsToCampaigns() {
        launch();
        levels(1);
        host.key(KeyEvent.KEYCODE_BACK);
        shows(CampaignScene.class);
    }

    /** J19: the Valhalla card opens endless mode, which starts with its hint. */
    @Test
    public void valhallaOpensEndlessMode() {
        launch();
        host.tap(child(get(campaigns(), "menuValhalla"), 0));
        host.tap(child(get(shows(VallhallaScene.class), "menuEpisode"), 0));
        shows(HintScene.class);
        assertTrue(Globals.levelConfig instanceof EndlessMode);
    }

    /**
     * Refused input: a tap just beside each item, menu keys without a keyboard, a swipe across a
     * card and locked levels do nothing.
     */
    @Test
    public void lockedLevelsAndTapsBesideItemsAreRefused() {
        launch();
        // Kept to check at the end that no refused input started a level.
        LevelConfiguration options = Globals.levelConfig;
        for (CCNode item : ((CCNode) get(host.scene(), "startMenu")).children())
            tapBeside(item);
        // Without a keyboard, menu keys do not move a cursor, and ENTER opens nothing.
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        host.key(KeyEvent.KEYCODE_ENTER);
        host.run(1);
        assertSame(MenuScene.class, host.scene().getClass());

        CampaignScene campaigns = campaigns();
        CCNode card = child(get(campaigns, "menuEpisode"), 0);
        for (CCNode item : new CCNode[] { card, child(get(campaigns, "menuEpisode"), 1), child(get(campaigns, "menuValhalla"), 0) })
            tapBeside(item);
        CGGeometry.CGPoint p = card.convertToWorldSpace(CGGeometry.CGPointMake(card.contentSize().width / 2, card.contentSize().height / 2));
        // An 80-point drag across a card is not a tap and opens nothing.
        swipe(p.x, p.y, p.x + 80, p.y);
        host.run(1.5f);
        assertSame(CampaignScene.class, host.scene().getClass());

        host.tap(card);
        LevelScene levels = shows(LevelScene.class);
        tapBeside(paper(levels, 0));
        // Papers 1 and 5 are locked, because launch cleared all progress.
        host.tap(paper(levels, 1));
        host.tap(paper(levels, 5));
        host.run(1.5f);
        assertSame(levels, host.scene());
        // The same level configuration object shows that no level was started.
        assertSame(options, Globals.levelConfig);
    }

    /** J10: with a hardware keyboard the menus are worked by a key cursor. */
    @Test
    public void keyboardCursorWorksTheMenus() {
        // Adds an exposed qwerty keyboard and a d-pad to the screen qualifiers.
        launch(GameHost.QUALIFIERS + "-keysexposed-qwerty-navexposed-dpad");
        Cursor cursor = get(host.scene(), "cursor");
        assertTrue(cursor.visible());
        // The cursor starts visible on entry 0 of the main menu.
        assertEquals(0, cursor.curMenuEntryID);
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(1, cursor.curMenuEntryID);
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        host.key(KeyEvent.KEYCODE_ENTER);
        CampaignScene campaigns = shows(CampaignScene.class);
        cursor = get(campaigns, "cursor");
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1, cursor.curMenuEntryID);
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        // DOWN from the campaign cards moves the cursor into the Valhalla menu.
        assertSame(get(campaigns, "menuValhalla"), cursor.getMenu());
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        host.key(KeyEvent.KEYCODE_ENTER);
        LevelScene levels = shows(LevelScene.class);
        host.key(KeyEvent.KEYCODE_BUTTON_R1);
        // R1 turns the level selection to page 2.
        assertEquals(2, (int) get(levels, "curSiteSelected"));
        host.key(KeyEvent.KEYCODE_BUTTON_L1);
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        // After L1 and LEFT the page reads 1.
        assertEquals(1, (int) get(levels, "curSiteSelected"));
        host.key(KeyEvent.KEYCODE_ENTER);
        host.run(0.2f);
        // ENTER on the cursor's paper starts a level that opens with its intro.
        assertSame(IntroScene.class, host.scene().getClass());
    }
}
