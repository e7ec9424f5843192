/*
 * Exercises purchases, ads, more games, the rate-me prompt and a variant's start screen in a fully
 * started game. Each test starts its own host, and can run a step between activity creation and
 * the GL surface, either loading variant settings or waiting for billing. It then taps menu items
 * and checks the outcome through Robolectric shadows: started intents, toasts and alert dialogs.
 * Pending purchases are seen through a reflective read of InAppBilling's handler map. After each
 * test the configuration is initialised again, so a variant's settings never reach the next test.
 */
package com.hg.viking;

import static com.hg.viking.PlayStage.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.AdView;
import com.hg.android.Configuration;
import com.hg.android.PurchaseJobsSettings;
import com.hg.android.cocos2d.CCMenuItem;
import com.hg.android.cocos2d.CCNode;
import com.hg.viking.game.Campaign;
import com.hg.viking.game.Campaigns;
import com.hg.viking.game.LevelConfiguration;
import com.hg.viking.game.Playfield;
import com.hg.viking.scenes.BluestacksScene;
import com.hg.viking.scenes.GameScene;
import com.hg.viking.scenes.LevelScene;
import com.hg.viking.scenes.MenuScene;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Purchases, ads, more games, the rate-me prompt and the variants' entries, in the started game
 * against the unpaid billing stand-in that GameHost registers as Play's service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameHost.QUALIFIERS)
public class PurchaseJobsTest {

    /**
     * Re-reads the application's configuration, undoing whatever PurchaseJobsSettings.use changed
     * during the test.
     */
    @After
    public void shippedSettings() {
        Configuration.init(RuntimeEnvironment.getApplication());
    }

    /** Starts the game, running the step before the GL surface exists, and lets it run a second. */
    private static GameHost start(Runnable afterCreate) {
        // afterCreate may be null, as in moreGamesOpensTheStore and facebookEntryOpensThePage.
        GameHost host = GameHost.start(GameHost.QUALIFIERS, afterCreate);
        host.run(1);
        return host;
    }

    /** Starts the game with a variant's settings, as its configuration file would give them. */
    private static GameHost startWith(String settings) {
        return start(() -> PurchaseJobsSettings.use(settings));
    }

    /** Starts the game once Play's billing service has answered, as on a device where it answers fast. */
    private static GameHost startBillingAnswered() {
        // Waiting inside the startup step means the game only carries on once isBillingSupported
        // holds.
        return start(() -> await(InAppBilling::isBillingSupported));
    }

    private static void await(BooleanSupplier done) {
        // The deadline is 10 s of wall time, not game time. Each pass idles the main looper so
        // posted billing callbacks run, and sleeps 10 ms so the billing worker can progress.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Reads a field declared exactly on the given class, with no search of superclasses; a null
     * owner reads a static field.
     */
    private static Object field(Object owner, Class<?> type, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }


    /** Whether a purchase of the item waits for the store's answer. */
    static boolean pending(String itemId) {
        // The handler map is keyed by item id, and its entry exists only while a purchase of that
        // item awaits the store's answer.
        return ((Map<?, ?>) field(null, InAppBilling.class, "onSuccessHandler")).containsKey(itemId);
    }

    /**
     * Taps a purchase entry and waits for the store's refusal. The billing worker is held while
     * tapping, so the request is seen pending before the store can answer.
     */
    private static void buyRefused(GameHost host, CCMenuItem entry, String itemId) {
        // The backend is read from the shared InAppBilling instance, and the block locks on its
        // worker thread's monitor for as long as the tap and check take.
        Object backend = field(InAppBilling.sharedInstance(), InAppBilling.class, "mBackend");
        synchronized (field(backend, BillingBackendGooglePlay.class, "workerThread")) {
            host.tap(entry);
            assertTrue(pending(itemId));
        }
        // Once the monitor is released the store answers, and its refusal removes the handler
        // entry. The extra frame lets the game react before the item is checked as still unbought
        // and no toast is expected.
        await(() -> !pending(itemId));
        host.frames(1);
        assertFalse(InAppBilling.isItemPurchased(itemId));
        assertNull(ShadowToast.getLatestToast());
    }

    /** The publisher's store search, the shipped address of more games. */
    private static final String STORE_SEARCH = "market://search?q=pub:ExamplePublisher";

    /** A touch down and up through the activity's window at a point of it, in pixels. */
    private static void tapWindow(GameHost host, float x, float y) {
        // Going through the decor view sends the touch through Android's view hierarchy, so native
        // views such as the banner receive it and not only the GL scene.
        View window = host.main.getWindow().getDecorView();
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
            // Down time, event time and meta state are all 0; the event is recycled after
            // dispatch.
            MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
            window.dispatchTouchEvent(e);
            e.recycle();
        }
        host.frames(1);
    }

    private static String opened() {
        // getNextStartedActivity consumes the intent it returns, so each call sees only activities
        // started since the previous call, and null when none was started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    private static LevelConfiguration level(int index) {
        // Levels come from campaign index 1 and are zero-based, so level(4) is the fifth level.
        return Campaigns.getCampaign(1).createLevel(index);
    }

    /** Starts a level the way LevelScene does. */
    private static void play(GameHost host, LevelConfiguration level) {
        // Robolectric's media shadow schedules a looping track's end twice per pass; a track as long
        // as the test keeps the game's loops from flooding the main looper
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        // Takes effect within the following second of game time.
        Globals.startLevel(level);
        host.run(1);
    }

    private static void untilFinished(GameHost host) {
        // Gives the level at most 300 s of game time, checked once per second, before failing.
        for (int s = 0; ((GameScene) host.scene()).playfield.getState() != Playfield.State.Finished; s++) {
            assertTrue("level not finished", s < 300);
            host.run(1);
        }
        host.frames(1);
    }

    private static String latestDialogTitle() {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert dialog has been shown.
        return dialog == null ? null : shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void billingStartsSupportedWithNothingOwned() {
        GameHost.start();
        await(InAppBilling::isBillingSupported);
        assertFalse(InAppBilling.isItemPurchased("remove_ads"));
        assertFalse(InAppBilling.isItemPurchased("unlock_all_levels"));
        // With nothing owned the ad banner is expected.
        assertTrue(Globals.hasAdBanner());
    }

    @Test
    public void removeAdsIsOfferedAndARefusedPurchaseKeepsTheAds() {
        GameHost host = startBillingAnswered();
        // The remove-ads entry is looked up on the scene the game starts in.
        CCMenuItem entry = item(host.scene(), "purchaseRemoveAds");
        buyRefused(host, entry, "remove_ads");
        // The entry is still attached to the scene after the refusal.
        assertNotNull(entry.parent());
        assertTrue(Globals.hasAdBanner());
    }

    @Test
    public void unlockAllLevelsIsOfferedAndARefusedPurchaseKeepsThemLocked() {
        GameHost host = startBillingAnswered();
        // Goes from the start menu to the campaign and then to its level selection, where the
        // unlock entry lives.
        host.tap(item(host.scene(), "startVikings"));
        host.run(1.5f);
        host.tap(item(host.scene(), "startEpisode01"));
        host.run(1.5f);
        assertTrue(host.scene() instanceof LevelScene);
        Campaign campaign = Campaigns.getCampaign(1);
        int unlocked = campaign.getUnlockedLevelCount();
        // Some levels must be locked at first, or an unchanged count would prove nothing.
        assertTrue(unlocked < campaign.getLevelCount());

        CCMenuItem entry = item(host.scene(), "unlockAllLevels");
        buyRefused(host, entry, "unlock_all_levels");
        assertEquals(unlocked, campaign.getUnlockedLevelCount());
        assertNotNull(item(host.scene(), "unlockAllLevels"));
    }

    @Test
    public void bannerShowsInTheFifthLevelWhichAsksForARatingAndGoesWithTheLevel() {
        GameHost host = GameHost.start();
        ViewGroup adLayout = host.main.findViewById(R.id.ad_layout);
        play(host, level(4));
        assertTrue(Globals.isAdScene);
        assertEquals(View.VISIBLE, adLayout.getVisibility());
        View banner = host.main.findViewById(R.id.ad_background);
        assertTrue(banner.isShown());
        assertTrue(adLayout.getChildAt(1) instanceof AdView);
        assertEquals(View.INVISIBLE, adLayout.getChildAt(1).getVisibility()); // the stand-in had no ad
        // the phone banner's placeholder shows at the top, and a tap on it opens the store search
        int[] at = new int[2];
        banner.getLocationInWindow(at);
        // A top of 0 in window pixels puts the banner at the very top of the window.
        assertEquals(0, at[1]);
        // The banner's centre in window pixels; the same point is tapped again after the level
        // ends.
        float x = at[0] + banner.getWidth() / 2f, y = at[1] + banner.getHeight() / 2f;
        assertTrue(banner.getHeight() > 0);
        tapWindow(host, x, y);
        assertEquals(STORE_SEARCH, opened());

        untilFinished(host);
        // Finishing the fifth level shows the rating dialog.
        assertEquals(host.main.getString(R.string.T_RATEME_TITLE), latestDialogTitle());

        host.key(KeyEvent.KEYCODE_BACK); // from the end screen to the level selection
        host.run(1.5f);
        assertTrue(host.scene() instanceof LevelScene);
        // Leaving the level hides the ad layout and removes the AdView, leaving one child, so the
        // same tap now starts nothing.
        assertEquals(View.INVISIBLE, adLayout.getVisibility());
        assertEquals(1, adLayout.getChildCount());
        assertFalse(banner.isShown());
        tapWindow(host, x, y);
        assertNull(opened());
    }

    @Test
    public void threeStarFinishAfterTheFifthLevelAsksForARating() {
        GameHost host = GameHost.start();
        LevelConfiguration level = level(5);
        level.star1Score = level.star2Score = level.star3Score = 0; // three stars for any score
        play(host, level);
        untilFinished(host);
        // A threshold of zero gives three stars for any score, and such a finish after the fifth
        // level also brings the rating dialog.
        assertEquals(3, level.rules.getStatistics().stars);
        assertEquals(host.main.getString(R.string.T_RATEME_TITLE), latestDialogTitle());
    }

    @Test
    public void moreGamesOpensTheStore() {
        GameHost host = start(null);
        host.tap(item(host.scene(), "showMoreGames"));
        assertEquals(STORE_SEARCH, opened());
    }

    @Test
    public void facebookEntryOpensThePage() {
        GameHost host = start(null);
        host.tap(item(host.scene(), "onFacebook"));
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://www.facebook.com/example-page", page.getDataString());
        // The page opens in a new task and is kept out of the history.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY, page.getFlags());
    }

    @Test
    public void bluestacksStartScreenLinksToTheStoreThenCountsDownToTheMenu() {
        // Settings are given as text lines in the form the variant's configuration file uses.
        GameHost host = startWith("features=inapp.purchase, bluestacks\n");
        BluestacksScene start = (BluestacksScene) host.scene();
        // The touchables map is read by reflection and its entry with key 0 is tapped.
        host.tap((CCNode) ((Map<?, ?>) field(start, BluestacksScene.class, "mTouchables")).get(0)); // Google Play
        assertEquals(host.main.getString(R.string.url_bluestacks_googleplay), opened());
        // Tapping the link opens the store page but leaves the start screen in place.
        assertSame(start, host.scene());
        // Ten seconds of game time cover the countdown to the main menu.
        host.run(10);
        assertTrue(host.scene() instanceof MenuScene);
    }
}
