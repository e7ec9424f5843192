/*
 * Drives the started game through Robolectric the way a user reaches its settings. Each test
 * starts the host, sometimes after seeding the shared "options" preferences or registering a
 * shadow accelerometer. It opens the options menu by calling the activity's panel callbacks
 * directly and selects items. It then checks both the in-memory Globals flags and what the program
 * wrote back to the "options" preferences. Play tests first start a level and run it past its
 * countdown, then send tilt, key, touch and configuration events and watch the scene react.
 */
package com.hg.viking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.UI.UIAccelerometer;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.viking.game.Campaigns;
import com.hg.viking.game.Playfield;
import com.hg.viking.scenes.GameScene;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The settings jobs as a user runs them in the started game: the options menu (MENU), its
 * vibration, accelerometer, sound and info items, the debug dialog, and tilt, keys and the touch
 * pad in play.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = GameHost.QUALIFIERS)
public class OptionsJobsTest {

    /**
     * Set by start() and null until then, so menu(), select() and play() may only be called after
     * start().
     */
    GameHost host;
    /**
     * The preferences file the game writes its choices to, fetched from the activity once it
     * exists so that assertions read what the program committed.
     */
    SharedPreferences options;

    /** Each job runs as in a new process: the device's sensor and touches are looked at afresh. */
    @Before
    public void newProcess() throws Exception {
        // These static fields outlive a single Robolectric test and are not accessible from here,
        // so reflection clears them. accelerometerChoiceIsSavedAndReadBackAtTheNextStart also
        // calls this method mid-test to stand for a restart.
        for (Field f : new Field[] { UIAccelerometer.class.getDeclaredField("sharedAccelerometer_"),
                CCTouchDispatcher.class.getDeclaredField("sharedDispatcher_") }) {
            // set(null, null) is valid because both fields are static; setAccessible is needed
            // since they belong to other classes and are not reachable directly.
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    void start() {
        // Uses the default qualifiers; the hardware keyboard test passes extended qualifiers to
        // the overload instead.
        start(GameHost.QUALIFIERS);
    }

    void start(String qualifiers) {
        host = GameHost.start(qualifiers);
        // Needs the activity, so it is read only after GameHost.start returns.
        options = host.main.getSharedPreferences("options", Context.MODE_PRIVATE);
        // One second of running lets start-up work happen before any assertion, such as clearing a
        // vibrate choice the build does not support.
        host.run(1);
    }

    /** The menu as the window opens it on MENU (created, then prepared); null when refused. */
    Menu menu() {
        // A PopupMenu only supplies a real, empty Menu bound to the activity and its GL view; the
        // window's own panel is never opened.
        Menu m = new PopupMenu(host.main, host.main.glView).getMenu();
        host.main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
        // onPreparePanel returning false is how the activity refuses the menu, and callers then
        // see null.
        return host.main.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, m) ? m : null;
    }

    Menu select(int id) {
        Menu m = menu();
        // Fails the test if the item is hidden or disabled, so a select never drives an item a
        // user could not tap.
        assertTrue(m.findItem(id).isVisible() && m.findItem(id).isEnabled());
        // Goes through the same activity callback the window uses; host.idle() follows so that
        // work the handler posts has run before the caller asserts.
        host.main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, m.findItem(id));
        host.idle();
        return m;
    }

    /**
     * Static so it can seed choices before start(), when host and the options field do not exist
     * yet; it reads the same file through the application context.
     */
    static SharedPreferences options() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("options", Context.MODE_PRIVATE);
    }

    /**
     * Must run before start() because the game decides whether it has an accelerometer while
     * starting; J51 shows the device without one.
     */
    static void addAccelerometer() {
        shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /** A level started as Retry starts it, played past its countdown. */
    GameScene play() {
        // Starts level 0 of the HOMELANDS campaign. run(5) covers the countdown with slack, and
        // the state check guards every later step that expects live play.
        Globals.startLevelDirectly(Campaigns.getCampaign(Campaigns.HOMELANDS).createLevel(0));
        host.run(5);
        GameScene g = (GameScene) host.scene();
        assertEquals(Playfield.State.Running, g.playfield.getState());
        return g;
    }

    void key(int action, int code) {
        // Uses the activity's dispatchKeyEvent, the path a real key press takes, rather than
        // sending the event to a view.
        host.main.dispatchKeyEvent(new KeyEvent(action, code));
    }

    /** J51: MENU opens the options menu only when the last touch is at least a second old. */
    @Test
    public void optionsMenuIsRefusedWhileATouchIsUnderASecondOld() {
        start();
        CGGeometry.CGPoint corner = CGGeometry.CGPointMake(2, 2);
        host.touch(MotionEvent.ACTION_DOWN, corner);
        // One frame lets the press reach the game before the menu is asked for, so the first
        // refusal comes from the held touch.
        host.frames(1);
        assertNull(menu());
        host.touch(MotionEvent.ACTION_UP, corner);
        // The age counts from the release: 0.5 s after ACTION_UP is still refused, while 0.5 + 0.6
        // = 1.1 s passes the one-second limit.
        host.run(0.5f);
        assertNull(menu());
        host.run(0.6f);
        Menu m = menu();
        assertNotNull(m);
        assertTrue(m.findItem(R.id.settings_sound).isVisible() && m.findItem(R.id.info).isVisible());
        // this device has no accelerometer
        assertFalse(m.findItem(R.id.accel).isEnabled());
        // With no sensor the item is disabled and its title reads as off.
        assertEquals("Accelerometer off", m.findItem(R.id.accel).getTitle().toString());
    }

    /** J52: vibration is offered with the haptics feature and a vibrator, and saved when toggled. */
    @Test
    public void vibrationIsOfferedOnlyWithHapticsAndIsSaved() throws Exception {
        // A stored true is seeded before start to show that start clears it when the feature is
        // absent.
        options().edit().putBoolean("vibrate", true).commit();
        start();
        // without the feature a stored choice is cleared at start and the item is hidden
        assertFalse(Globals.vibrate);
        assertFalse(options.getBoolean("vibrate", true));
        assertFalse(menu().findItem(R.id.vibra).isVisible());

        // a build with the haptics feature
        Method load = com.hg.android.Configuration.class.getDeclaredMethod("load", InputStream.class);
        load.setAccessible(true);
        load.invoke(null, new ByteArrayInputStream("features=inapp.purchase,immersion.haptics".getBytes()));
        // The finally block reloads the configuration from the activity so the injected feature
        // list cannot carry into later tests.
        try {
            assertEquals("Vibration off", menu().findItem(R.id.vibra).getTitle().toString());
            // Each select flips both Globals.vibrate and the stored "vibrate" key, and the next
            // menu's title follows the new state.
            select(R.id.vibra);
            assertTrue(Globals.vibrate);
            assertTrue(options.getBoolean("vibrate", false));
            assertEquals("Vibration on", menu().findItem(R.id.vibra).getTitle().toString());
            select(R.id.vibra);
            assertFalse(Globals.vibrate);
            assertFalse(options.getBoolean("vibrate", true));
        } finally {
            com.hg.android.Configuration.init(host.main);
        }
    }

    /** J53: the accelerometer item turns tilt off, and the choice is read back at the next start. */
    @Test
    public void accelerometerChoiceIsSavedAndReadBackAtTheNextStart() throws Exception {
        addAccelerometer();
        start();
        assertTrue(Globals.hasAccelerometer);
        assertEquals("Accelerometer on", menu().findItem(R.id.accel).getTitle().toString());
        select(R.id.accel);
        assertFalse(Globals.hasAccelerometer);
        assertFalse(options.getBoolean("accel", true));

        // Forcing the flag back to true before the restart proves that the false seen afterwards
        // is read from the saved "accel" key, not left in memory.
        Globals.hasAccelerometer = true;
        // The shadow accelerometer stays registered across this restart, so only the saved choice
        // can turn tilt off.
        newProcess();
        start();
        assertFalse(Globals.hasAccelerometer);
        assertEquals("Accelerometer off", menu().findItem(R.id.accel).getTitle().toString());
    }

    /** J54: the sound dialog's bars set, save and apply the effects and music volumes. */
    @Test
    public void soundDialogSetsSavesAndAppliesTheVolumes() {
        start();
        AudioBundle audio = Globals.audiobundle;
        audio.setVolumeSfx(0.5f); // as a new process, whatever an earlier test left
        audio.setVolumeMusic(0.5f);
        select(R.id.settings_sound);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        SeekBar sfx = d.findViewById(R.id.seekbar_sfx), music = d.findViewById(R.id.seekbar_music);
        // The bars map volume to progress linearly: 0.5 shows as 50.
        assertEquals(50, sfx.getProgress());
        assertEquals(50, music.getProgress());
        assertFalse(options.contains("volumeSfx") || options.contains("volumeMusic")); // set by the program

        // A SeekBar's key step defaults to a twentieth of its maximum, so with the maximum at 100
        // one DPAD_RIGHT moves 50 to 55. That is volume 0.55, saved at once without closing the
        // dialog.
        sfx.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(0.55f, audio.volumeSfx(), 1e-6);
        assertEquals(0.55f, options.getFloat("volumeSfx", 0), 1e-6);
        assertTrue(audio.sound());

        assertTrue(audio.isLoopPlaying("viking_menu"));
        // Ten DPAD_LEFT steps of 5 take the music bar from 50 to 0; volume 0 turns music off and
        // stops the menu loop.
        for (int i = 0; i < 10; i++)
            music.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(0f, audio.volumeMusic(), 0);
        assertEquals(0f, options.getFloat("volumeMusic", 1), 0);
        assertFalse(audio.music());
        assertFalse(audio.isLoopPlaying("viking_menu"));
    }

    /** J55: the info dialog names vendor, app and version; Privacy Policy opens the policy page. */
    @Test
    public void infoDialogShowsTheVersionAndOpensThePrivacyPolicy() {
        start();
        select(R.id.info);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        // Three lines of vendor, app name and version, joined with newlines.
        assertEquals("\u00A9 2015 Example Publisher\nViking\nVersion 1.0",
                shadowOf(d).getMessage().toString());
        // Not cancelable, so only its buttons close it.
        assertFalse(shadowOf(d).isCancelable());
        // The neutral button starts an activity whose data is the policy page; reading it from the
        // shadow's started-activity queue also removes it from the queue.
        d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        host.idle();
        assertEquals("http://play.publisher.example/privacy/",
                shadowOf(host.main).getNextStartedActivity().getData().toString());

        select(R.id.info);
        d = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button only dismisses: the dialog closes and nothing new is started, so the
        // queue is empty.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
        assertFalse(d.isShowing());
        assertNull(shadowOf(host.main).getNextStartedActivity());
    }

    /** J56: the debug dialog pauses the game, and OK saves its level values; Reset refills them. */
    @Test
    public void debugMenuShowsTheDeviceAndSavesTheLevelValues() {
        start();
        // A probe moving 100 points over 10 s shows whether the scene's actions tick: its x stays
        // 0 while the dialog is up and grows after OK.
        CCNode probe = CCNode.node(CCNode.class);
        host.scene().addChild(probe);
        probe.runAction(CCActionInterval.CCMoveBy.actionWithDuration(10, CGGeometry.CGPointMake(100, 0)));
        // Opened by id through the activity's managed dialogs rather than through the options
        // menu.
        host.main.showDialog(Main.DIALOG_DEBUG_MENU);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        host.run(0.5f);
        assertEquals(0, probe.position.x, 0);
        TabHost tabs = d.findViewById(R.id.debug_tabhost);
        for (String tab : new String[] { "Device", "Speed", "Sound" })
            assertNotNull(shadowOf(tabs).getSpecByTag(tab));
        assertTrue(((TextView) d.findViewById(R.id.debug_device)).getText().toString()
                .contains("CANVAS SIZE: 480.0 x 320.0"));
        // Tab 1 is Speed, where the level value editors are; they are filled from the current
        // levelConfig when the dialog opens.
        tabs.setCurrentTab(1);
        assertEquals(String.valueOf(Globals.levelConfig.spawnRate),
                ((EditText) d.findViewById(R.id.spawnRateEdit)).getText().toString());

        ((EditText) d.findViewById(R.id.spawnRateEdit)).setText("4.5");
        ((EditText) d.findViewById(R.id.fallingSpeedEdit)).setText("2,5"); // a decimal comma
        ((EditText) d.findViewById(R.id.cratesEdit)).setText("12");
        SeekBar variety = d.findViewById(R.id.seekbar_variety);
        variety.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // OK parses the fields and writes them to Globals.levelConfig and to the options file;
        // "2,5" comes out as 2.5. It then closes the dialog so play resumes.
        d.findViewById(R.id.debug_ok).performClick();
        host.idle();
        assertFalse(d.isShowing());
        host.run(0.5f);
        assertTrue(probe.position.x > 0);
        assertEquals(4.5f, Globals.levelConfig.spawnRate, 0);
        assertEquals(12, Globals.levelConfig.numberOfCrates);
        assertEquals(2.5f, Globals.levelConfig.fallingSpeed, 0);
        assertEquals(variety.getProgress(), Globals.levelConfig.variety);
        assertNotEquals(1, variety.getProgress());
        assertEquals(4.5f, options.getFloat("spawnRate", 0), 0);
        // The crate count is stored as a float, 12f.
        assertEquals(12f, options.getFloat("numberOfCrates", 0), 0);
        assertEquals(variety.getProgress(), options.getFloat("variety", 0), 0);

        // Managed dialogs are reused by id, which is why d still refers to the reopened dialog
        // without being fetched again.
        host.main.showDialog(Main.DIALOG_DEBUG_MENU);
        ((EditText) d.findViewById(R.id.cratesEdit)).setText(""); // left empty: the count stays
        d.findViewById(R.id.debug_ok).performClick();
        assertEquals(12, Globals.levelConfig.numberOfCrates);

        host.main.showDialog(Main.DIALOG_DEBUG_MENU);
        // Reset refills the fields and levelConfig at once, as the difficulty check shows before
        // any OK; Cancel then closes without saving.
        d.findViewById(R.id.resetButton).performClick();
        assertEquals("3.0", ((EditText) d.findViewById(R.id.spawnRateEdit)).getText().toString());
        assertEquals("20", ((EditText) d.findViewById(R.id.cratesEdit)).getText().toString());
        assertEquals(0.2f, Globals.levelConfig.difficulty, 0);
        d.findViewById(R.id.debug_cancel).performClick();
        assertFalse(d.isShowing());
    }

    /** J42: tilting the device moves the camera in play; with the option off it stays put. */
    @Test
    public void tiltMovesTheCameraInPlayUntilTheOptionIsOff() {
        addAccelerometer();
        start();
        GameScene g = play();
        SensorManager sm = (SensorManager) host.main.getSystemService(Context.SENSOR_SERVICE);
        Sensor s = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Readings in m/s² go from flat, with gravity on z, to tilted toward x, then toward x and
        // y, then toward y. Two frames after each let the game take it in.
        float[][] tilts = { { 0, 0, 9.8f }, { 3, 0, 9.3f }, { 3, 3, 8.8f }, { 0, 3, 9.3f } };
        for (float[] v : tilts) {
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(s, v).setTimestamp(1).build());
            host.frames(2);
        }
        // Gives the camera time to follow the tilt before both axes are checked.
        host.run(0.3f);
        assertNotEquals(0, g.accelCameraHorizontal, 1e-3);
        assertNotEquals(0, g.accelCameraVertical, 1e-3);

        // Turning the option off in play zeroes both camera offsets, and a later reading with the
        // same tilt no longer moves them.
        select(R.id.accel);
        host.frames(1);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(s, tilts[1]).setTimestamp(2).build());
        host.frames(2);
        assertEquals(0, g.accelCameraHorizontal, 0);
        assertEquals(0, g.accelCameraVertical, 0);
    }

    /** J43: keys and gamepad buttons move and jump the viking and hide the touch pad; a touch shows it. */
    @Test
    public void keysAndGamepadPlayAndHideTheTouchPadThatATouchBringsBack() {
        start();
        GameScene g = play();
        // A tap at (240, 250) shows the pad first, so that a key hiding it can be seen.
        host.tapAt(CGGeometry.CGPointMake(240, 250));
        assertTrue(Globals.showTouchPad);

        float x = g.player.getX();
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        host.run(0.5f);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
        host.frames(1);
        // The key alone hides the pad, and 0.5 s of DPAD_RIGHT must have moved the viking right.
        assertFalse(Globals.showTouchPad);
        assertTrue(g.player.getX() > x);

        x = g.player.getX();
        // After the release the viking must stand still: 0.3 s later x is unchanged within 1e-3.
        host.run(0.3f);
        assertEquals(x, g.player.getX(), 1e-3);

        float y = g.player.getY();
        // BUTTON_Y jumps. Six frames are enough for y to rise while the button is held, and 1.5 s
        // after the release lets him land before the next check.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_Y);
        host.frames(6);
        assertTrue(g.player.getY() > y);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_Y);
        host.run(1.5f);

        x = g.player.getX();
        // BUTTON_L1 walks left, just as DPAD_RIGHT walked right.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_L1);
        host.run(0.4f);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_L1);
        host.frames(1);
        assertTrue(g.player.getX() < x);

        host.tapAt(CGGeometry.CGPointMake(240, 250));
        assertTrue(Globals.showTouchPad);
    }

    /** J43: sliding a hardware keyboard out hides the touch pad, sliding it back in shows it. */
    @Test
    public void keyboardSlidOutHidesTheTouchPadAndSlidInShowsIt() {
        // "-keyshidden-qwerty" starts with a hardware keyboard that is present but slid in, so the
        // pad is in use until the keyboard slides out.
        start(GameHost.QUALIFIERS + "-keyshidden-qwerty");
        GameScene g = play();
        host.tapAt(CGGeometry.CGPointMake(240, 250));
        assertTrue(Globals.showTouchPad);
        slide(Configuration.HARDKEYBOARDHIDDEN_NO);
        assertFalse(Globals.showTouchPad);
        // Four HUD sprites at opacity 0 are the hidden pad; after sliding back in, the same count
        // shows at 200.
        assertEquals(4, padSprites(g, 0));

        slide(Configuration.HARDKEYBOARDHIDDEN_YES);
        assertTrue(Globals.showTouchPad);
        assertEquals(4, padSprites(g, 200));
    }

    /** The keyboard slid out or in: a configuration change that Main handles itself. */
    void slide(int hardKeyboardHidden) {
        // Copies the current configuration so only hardKeyboardHidden changes.
        // controller.configurationChange delivers it as the activity would receive it, and 0.6 s
        // lets the change take effect.
        Configuration c = new Configuration(host.main.getResources().getConfiguration());
        c.hardKeyboardHidden = hardKeyboardHidden;
        host.controller.configurationChange(c);
        host.run(0.6f);
    }

    static long padSprites(GameScene g, int opacity) {
        // Counts every CCSprite directly under the HUD layer with exactly this opacity, so any
        // other sprite of that opacity is counted too.
        return g.hudLayer.children().stream()
                .filter(c -> c instanceof CCSprite && ((CCSprite) c).opacity() == opacity)
                .count();
    }
}
