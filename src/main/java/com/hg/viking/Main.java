/*
 * Hosts the game as one Android activity and ties platform lifecycle events to a Cocos2D director,
 * an OpenGL surface view, audio, in-app billing and a top banner ad. onCreate reads configuration,
 * loads fonts and the layout, builds the GL view with its renderer and shows the startup loader.
 * applicationDidFinishLaunching, the IApplication launch callback, then sets up the director from
 * device and GPU checks, starts the first scene and sets isStarted. The pause, resume, focus and
 * context-loss handlers touch the director only once isStarted is true. Menu items and dialogs
 * change values in Globals and save them to the "options" shared preferences, which menu
 * preparation reads back.
 */
package com.hg.viking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.hg.android.Configuration;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.Framework;
import com.hg.android.UI.UIAccelerometer;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCTexture2D;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.Cocos2D;
import com.hg.android.cocos2d.support.GLRenderer;
import com.hg.android.cocos2d.support.GLSurfaceView;
import com.hg.android.cocos2d.support.IApplication;
import com.hg.android.mg.MoreGames;
import com.hg.viking.debug.DebugMenu;
import com.hg.viking.highscores.HighscoreHandler;
import com.hg.viking.scenes.BluestacksScene;
import com.hg.viking.scenes.MenuScene;

import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.microedition.khronos.opengles.GL10;

public class Main extends Activity implements IApplication {

    /**
     * Clear color as 0..1 channel values, for example 71/255 ≈ 0.278 for red. It is applied at
     * launch and again after a GL context loss, because a new context does not keep the old clear
     * color.
     */
    static final float BG_RED = 71.0f / 255.0f;
    static final float BG_GREEN = 206.0f / 255.0f;
    static final float BG_BLUE = 246.0f / 255.0f;
    static final float BG_ALPHA = 1.0f;
    /**
     * Set in onCreate. The static helpers and listeners below read it, so they must not run before
     * onCreate.
     */
    public static Main instance;
    public GLSurfaceView glView;
    /**
     * Set only by onKeyDown when back goes down. This class never clears it.
     */
    public boolean isFinishing = false;
    public static final String TAG = "Viking";
    /**
     * The dialog ids are passed to showDialog. onCreateDialog and onPrepareDialog handle the sound
     * settings and debug menu ids.
     */
    public static final int DIALOG_ID_SOUND_SETTINGS = 1;
    public static final int DIALOG_ID_ACCL_SETTINGS = 2;
    public static final int DIALOG_DEBUG_MENU = 3;
    public static final int DIALOG_ID_ADJUST_SETTINGS = 4;
    private static final int DIALOG_ID_INPUT = 0;
    /**
     * Becomes true at the end of applicationDidFinishLaunching. onPause, onWindowFocusChanged and
     * onContextLost skip director work until then.
     */
    private boolean isStarted;
    /**
     * Set only when onPause pauses a started game, so onResume resumes the GL view and director
     * only after a real pause.
     */
    private boolean isPaused;
    private GLRenderer renderer;
    private Cocos2D.LoaderView loader;
    private Cocos2D.LoaderView loaderIngame;
    ImageView imageView;
    AdView mAdView;
    /**
     * Banner size converted into director units by showAd and reset to zero by hideAd.
     */
    private float adHeight;
    private float adWidth;
    
    private RelativeLayout mAdLayout = null;
    /**
     * Starts as the phone banner. showAd may switch it once to the leaderboard size, and nothing
     * switches it back.
     */
    private AdSize mAdSize = AdSize.BANNER;
    private ImageView mAdBackground = null;

    /**
     * Cached publisher id. The first showAd fills it, and the leaderboard branch replaces it with
     * the tablet id.
     */
    private String mPublisherId = null;
    
    /**
     * Cleared in onCreate when billing is unavailable. Every billing call in the lifecycle methods
     * checks it first.
     */
    private boolean inappBillingAllowed = true;

    public static boolean MORE_GAMES = false;
    /**
     * Callback kept statically by showInputDialog for the input dialog.
     */
    private static Object inputCallback;
    /**
     * Fonts created from assets and keyed by name. getTypeface returns null for a name whose asset
     * was never loaded or failed to load.
     */
    private static Hashtable<String, Typeface> fontTable = new Hashtable<String, Typeface>();

    /**
     * Reads the distributor named by the ad.distributor config key and prefers that distributor's
     * publisher.id feature value. Otherwise it reads the ADMOB_PUBLISHER_ID meta-data entry from
     * this package's manifest. If the package cannot be found, the result stays null.
     */
    public String getAdmobPublisherId() {
        String publisherID = null;
        try {
            String distributor = Configuration.getConfigString("ad.distributor");
            String customPublisherId = Configuration.getFeatureConfigString(distributor, "publisher.id");

            if (customPublisherId != null) {
                publisherID = customPublisherId;
            } else {
                ApplicationInfo ai;
                ai = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
                publisherID = ai.metaData.getString("ADMOB_PUBLISHER_ID");
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return publisherID;
    }
    
    /**
     * Does the same lookup as getAdmobPublisherId but with the tablet key names. If neither tablet
     * source gives a value, it falls back to the phone id.
     */
    public String getAdmobPublisherIdTablet() {
        String publisherID = null;
        try {
            String distributor = Configuration.getConfigString("ad.distributor");
            String customPublisherId = Configuration.getFeatureConfigString(distributor, "publisher.id.tablet");

            if (customPublisherId != null) {
                publisherID = customPublisherId;
            } else {
                ApplicationInfo ai;
                ai = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
                publisherID = ai.metaData.getString("ADMOB_PUBLISHER_ID_TABLET");
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        
        // A configuration without a tablet id reuses the phone id, so the leaderboard in showAd
        // still gets an id when a phone id exists.
        if(publisherID == null) {
            publisherID = getAdmobPublisherId();
        }

        return publisherID;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is published before anything else, so the static helpers and listeners that
        // read Main.instance see this activity.
        instance = this;

        // Resources and Configuration are set up before the feature lookups below, because the
        // billing and ad decisions read their flags from Configuration.
        ResHandler.setup(this, getApplication().getPackageName());

        Configuration.init(this);

        MoreGames.init(this);

        // Billing stays off when the package name contains nobilling or the inapp.purchase feature
        // is absent. The billing lifecycle calls in onStart, onStop, onDestroy and
        // onActivityResult check the flag first.
        if (this.getPackageName().contains("nobilling") || Configuration.getFeature("inapp.purchase") == null) {
            inappBillingAllowed = false;
        }
        if (inappBillingAllowed) {
            InAppBilling.sharedInstance().init(this);
            InAppBilling.sharedInstance().registerItem("unlock_all_levels", false);

            // Every billing build registers unlock_all_levels. Only package names containing
            // "free" also register remove_ads.
            if (this.getPackageName().contains("free")) {
                InAppBilling.sharedInstance().registerItem("remove_ads", false);
            }
        }

        MoreGames.Notifications.updateCounters();
        HighscoreHandler.init(this);

        // Volume keys adjust the music stream. onKeyDown and onKeyUp return false for these keys,
        // which leaves them to the system.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Fonts laden
        createFonts(this.getAssets());


        // glView is null on a fresh activity, so the view hierarchy, loaders, renderer and ad
        // views are built here once.
        if (glView == null) {
            Rect r;
            DisplayMetrics dm = new DisplayMetrics();
            // From KitKat on, getRealMetrics reports the full physical display, including system
            // bar areas. Older versions report only the app area. The resulting rect is the
            // renderer's surface size.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            }else{
                getWindowManager().getDefaultDisplay().getMetrics(dm);
            }
            r = new Rect(0,0,dm.widthPixels, dm.heightPixels);
           
            
            setContentView(R.layout.main);
            // There are two loaders: a drawable-based one for startup and a layout-based one for
            // in-game loading. The in-game text uses the font table, so createFonts must already
            // have run, or getTypeface returns null here.
            this.loader = Cocos2D.createLoaderView(this, R.drawable.loader, -1);
            this.loaderIngame = Cocos2D.createLoaderView(this, R.layout.ingame_loader);
            TextView tv = (TextView) loaderIngame.findViewById(R.id.IngameLoaderText);
            
            tv.setTypeface(Main.getTypeface("Slackey"));
            

            // The startup loader is shown now and stays until some caller hides it with
            // setLoaderVisibility(false).
            setLoaderVisibility(true);

            glView = (GLSurfaceView) findViewById(R.id.GLSurface);
            // The renderer gets the full-screen rect and the view, and the view sends its events
            // to the renderer.
            renderer = new GLRenderer(this, r, glView);
            glView.setEventDelegate(renderer);
            // A frame delay of 15 becomes an animation interval of 15 / 1000 = 0.015 seconds in
            // applicationDidFinishLaunching.
            glView.setDelay(15);
            

            glView.setKeepScreenOn(true);
            RelativeLayout layout = (RelativeLayout)instance.findViewById(R.id.rootView);
            
            mAdBackground = (ImageView)findViewById(R.id.ad_background);
            mAdLayout = (RelativeLayout)findViewById(R.id.ad_layout);
            // Descendants of the ad layout cannot take focus, so the banner does not pull key
            // focus away from the game view.
            mAdLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            
            // When a banner is configured, the placeholder background starts hidden, and showAd
            // makes it visible.
            if (Globals.hasAdBanner()) {
                mAdBackground.setVisibility(View.INVISIBLE);
            }
        }

        isPaused = false;


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Purchase results go to billing. Any exception is logged and not rethrown, so a billing
        // failure here does not end the activity.
        try {
            if (inappBillingAllowed) {
                InAppBilling.sharedInstance().onActivityResult(requestCode, resultCode, data);
            }
        } catch(Exception e) {
            Log.w("Main", "Billing subsytem failure.", e);
        }
    }

    /**
     * Does nothing unless a banner is configured. Otherwise, on the UI thread, it builds the ad
     * view the first time, makes the ad area visible, makes its background a link to more games,
     * and converts the banner size into director units.
     */
    public void showAd() {
        if(Globals.hasAdBanner()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    
                    DisplayMetrics dm = new DisplayMetrics();
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
                    }else{
                        getWindowManager().getDefaultDisplay().getMetrics(dm);
                    }

                    float densityFactor = dm.density;

                    // The phone id is fetched only once. The leaderboard branch below overwrites
                    // it with the tablet id.
                    if (mPublisherId == null) {
                        mPublisherId = getAdmobPublisherId();
                    }

                    // The ad view is created only when none exists. hideAd sets it to null, so the
                    // next showAd builds a new one with the size chosen earlier.
                    if (mAdView == null) {
                    	float width = mAdSize.getWidth()*densityFactor;
                    	// Switches to the leaderboard when the banner would fill under half the
                    	// window and the leaderboard fits the screen. Example with banner width
                    	// 320, leaderboard width 728 and density 2.0: the banner is 640 px, and in
                    	// a 1600 px window 640/1600 = 0.4 < 0.5 while 1456 < 1600, so the switch
                    	// happens. Before layout the window width is 0, and 640/0 is infinity, so
                    	// there is no switch.
                    	if(width / getWindow().getDecorView().getWidth() < 0.5f && mAdSize == AdSize.BANNER && AdSize.IAB_LEADERBOARD.getWidth()*densityFactor < dm.widthPixels) {
                    		mAdSize = AdSize.IAB_LEADERBOARD;
		                    mAdBackground.setImageResource(R.drawable.banner_tablet);
	                        mAdLayout.requestLayout();
	                        mPublisherId = getAdmobPublisherIdTablet();
                    	}
                    	
                        // The ad view is placed at the top of the ad layout, centered
                        // horizontally, and then the first ad request is started.
                        mAdView = new AdView(Main.this, mAdSize, mPublisherId);
                        RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        layParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        mAdLayout.addView(mAdView, layParams);
                        AdRequest adRequest = new AdRequest();                                      
                        mAdView.setAdListener(new AdListener(imageView, mAdView));
                        mAdView.loadAd(adRequest);
                    }

                    // The background gets its click listener only when the layout was not visible,
                    // so repeated calls while shown do not redo this setup.
                    if (mAdLayout.getVisibility() != View.VISIBLE) {
                        mAdBackground.setVisibility(View.VISIBLE);
                        mAdLayout.setVisibility(View.VISIBLE);

                        mAdBackground.requestLayout();
                        mAdBackground.setClickable(true);
                        mAdBackground.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onMoreGamesClicked();
                            }
                        });
                    }

                    // AdSize values are scaled by dividing by the canvas scale and multiplying by
                    // the density. Example: height 50 with canvas scale 2.0 and density 1.5 gives
                    // 50 / 2.0 * 1.5 = 37.5. Until the director has a GL view, the raw sizes are
                    // kept.
                    if(mAdSize != null) {
                        adHeight = mAdSize.getHeight();
                        adWidth = mAdSize.getWidth();
                        if (CCDirector.sharedDirector().openGLView() != null) {
                            float canvasScale = (CCDirector.sharedDirector().openGLView().canvasScale());
                            float densityScale = ResHandler.getResources().getDisplayMetrics().density;
                            adWidth = (adWidth / canvasScale * densityScale);
                            adHeight = (adHeight / canvasScale * densityScale);
                        }

                    }
                }
            });
        }
    }

    /**
     * Runs only when an ad view exists. On the UI thread it removes and destroys the view, hides
     * the layout and sets the stored ad size to zero.
     */
    public void hideAd() {
        if (mAdView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdLayout.removeView(mAdView);
                    mAdLayout.setVisibility(View.INVISIBLE);
                    // Checked again because the runnable runs later on the UI thread.
                    if (mAdView != null) mAdView.destroy();
                    mAdView = null;
                    adWidth = 0;
                    adHeight = 0;
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The billing lifecycle follows the activity's start and stop and is skipped when billing
        // is off.
        if (inappBillingAllowed) {
            InAppBilling.sharedInstance().onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (inappBillingAllowed) {
            InAppBilling.sharedInstance().onStop();
        }
    }

    @Override
    protected void onPause() {
        // Before launch finishes there is no started director to pause, so only the superclass
        // runs.
        if (isStarted) {
            isPaused = true;

            // PAUSE THE DIRECTOR
            CCDirector.sharedDirector().pause();

            // PAUSE MY MAIN OPEN GL VIEW
            glView.onPause();

            // PAUSE SOUND
            if (Globals.audiobundle != null) {
                Globals.audiobundle.pause();
            }

        }
        super.onPause();
    }

    // Handle resume events
    @Override
    public void onResume() {

        super.onResume();
        // System UI is hidden again on every resume, not only after a pause.
        Framework.getInstance().hideSystemUI(this);
        if (isPaused) {

            isPaused = false;

            // RESUME MY OPEN GL VIEW
            glView.onResume();

            // RESUME MY OPEN GL VIEW CONTROLLER
            CCDirector.sharedDirector().resume();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Losing focus, for example to a dialog or the options menu, pauses the director, and
        // regaining focus resumes it. Both only happen after launch.
        if (isStarted) {
            if (hasFocus) {
                CCDirector.sharedDirector().resume();
            } else {
                CCDirector.sharedDirector().pause();
            }
        }

        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onDestroy() {
        // Destroy the AdView
        if(mAdView != null) {
            // The banner, billing and audio are released, and then the whole process is killed.
            // Static state such as instance, the font table and Globals therefore never carries
            // into a new launch.
            mAdView.destroy();
        }
        super.onDestroy();
     
        if (inappBillingAllowed) {
            InAppBilling.sharedInstance().onDestroy();
        }

        if (Globals.audiobundle != null) {
            Globals.audiobundle.stopLoop();
            AudioBundle.destroy();
        }

        renderer = null;
        glView = null;

        // The process ends here, so no code after onDestroy runs in this process.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Returns the Typeface stored by createFonts, or null for an unknown name.
     */
    public static Typeface getTypeface(String s) {
        return fontTable.get(s);
    }

    @Override
    public void userInteraction() {
    }

    /**
     * Sets up the director, chooses HD, key control and performance settings from the display and
     * GPU, then runs the first scene and marks the game as started. Every Config value is set
     * before the scene is created.
     */
    @Override
    public void applicationDidFinishLaunching() {

        // The display-link director is preferred. If that type cannot be set, the timer director
        // is used instead.
        if (!CCDirector.setDirectorType(CCDirector.ccDirectorType.CCDirectorTypeDisplayLink))
            CCDirector.setDirectorType(CCDirector.ccDirectorType.CCDirectorTypeNSTimer);

        // Now that the director is created, lets set some defaults

        // Animation interval in seconds, derived from the view's frame delay
        CCDirector.sharedDirector().setAnimationInterval(glView.getDelay() / 1000.0f);

        // Attach our OpenGLView to the director
        CCDirector.sharedDirector().setOpenGLView(renderer);

        CCDirector.sharedDirector().setDisplayFPS(false);

        // checkIfHdMode also writes Config.HD_VERSION, and the next line reads it, so the order
        // matters: HD gives a content scale of 1.5, otherwise 1.0.
        CCDirector.sharedDirector().enableRetinaDisplay(checkIfHdMode());

        CCDirector.sharedDirector().setContentScaleFactor(Config.HD_VERSION ? 1.5f : 1.0f);

        GL10 gl = CCDirector.sharedDirector().openGLView().gl();

        // The small layout is used when the window is narrower than 480 pixels. For example, 320
        // gives true and 800 gives false.
        Config.SMALL_VERSION = CCDirector.sharedDirector().winSizeInPixels().width < 480.0f;

        // set default clear color to match background color
        gl.glClearColor(BG_RED, BG_GREEN, BG_BLUE, BG_ALPHA);

        /* Keycontrol Hardware */
        try {
            // Key control is decided by device: one specific device forces it on, a few named
            // models force it off, and all others follow whether the hardware reports a keyboard.
            // Any exception keeps whatever values were set before it.
            Config.XPERIA_PLAY_CONTROL = false;
            if (Build.DEVICE.startsWith("R800") && Build.MANUFACTURER.equals("Sony Ericsson")) {
                Config.XPERIA_PLAY_CONTROL = true;
                Config.KEY_CONTROL = true;
            } else if (Build.MODEL.startsWith("folio 100") || Build.MODEL.startsWith("TOSHIBA_FOLIO_AND_A")
                    || Build.MODEL.startsWith("SGH-T849")) {
                Config.KEY_CONTROL = false;
            } else {
                if ((instance.getResources().getConfiguration()).keyboard == android.content.res.Configuration.KEYBOARD_NOKEYS
                        || (instance.getResources().getConfiguration()).keyboard == android.content.res.Configuration.KEYBOARD_UNDEFINED) {
                    Config.KEY_CONTROL = false;
                } else {
                    Config.KEY_CONTROL = true;
                }
            }
        } catch (Exception e) {
        }

        // Low-performance mode needs an exact match of the GL renderer name against a fixed list.
        // It switches to 16-bit RGBA4444 textures and undoes the HD choice made above, resetting
        // retina and the content scale to 1.0.
        Config.LOW_PERFORMANCE = false;
        // special handling for low end devices
        Config.LOW_PERFORMANCE = gl.glGetString(GL10.GL_RENDERER).equals("Q3Dimension MSM7500 01.02.08 0 4.0.0")
                || gl.glGetString(GL10.GL_RENDERER).equals("Android PixelFlinger 1.0")
                || gl.glGetString(GL10.GL_RENDERER).equals("AMD Z430")
                || gl.glGetString(GL10.GL_RENDERER).equals("PowerVR SGX 530");

        if (Config.LOW_PERFORMANCE) {
            CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA4444);
            Config.HD_VERSION = false;
            CCDirector.sharedDirector().enableRetinaDisplay(false);
            CCDirector.sharedDirector().setContentScaleFactor(1.0f);
        } else {
            CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888);
        }

        // Globals' shared instance is requested only after every Config value above is settled.
        Globals.sharedInstance();

        // clicks should have a maximum distance on display
        Config.POINTER_MOVE_DISTANCE *= ResHandler.getResources().getDisplayMetrics().density;

        // Multi-touch is enabled before the first scene starts, so the first scene receives
        // multiple touches from the start.
        CCTouchDispatcher.sharedDispatcher().setMultipleTouchEnable(true);

        // When the bluestacks feature is configured, a dedicated first scene runs. Otherwise the
        // menu scene starts.
        if (Configuration.getFeature("bluestacks") != null) {
            CCDirector.sharedDirector().runWithScene(new BluestacksScene());
        } else {
            CCDirector.sharedDirector().runWithScene(MenuScene.scene());
        }
        // Set last, so the lifecycle handlers touch the director only after it has a running
        // scene.
        isStarted = true;
    }

    /**
     * HD is off only when all three values are small: under 240 dpi, under 800 px wide and under
     * 480 px high. Example: 160 dpi at 480x320 gives false, and 160 dpi at 1280x720 gives true.
     * The result is stored in Config.HD_VERSION and also returned.
     */
    private boolean checkIfHdMode() {
        DisplayMetrics dm = new DisplayMetrics();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        }else{
            getWindowManager().getDefaultDisplay().getMetrics(dm);
        }

        if ((dm.densityDpi < 240) && (dm.widthPixels < 800) && (dm.heightPixels < 480)) {
            Config.HD_VERSION = false;
        }
        else {Config.HD_VERSION = true;}
        
        return Config.HD_VERSION;
    }


    /**
     * Uses reflection to call setProcessPositionEvents on the parent of the window's root view, if
     * that class has such a method. Any failure, including a missing method, is logged and
     * ignored.
     */
    private void setProcessTouchpadAsPointer(boolean processAsPointer) {
        try {
            View root = this.getWindow().getDecorView().getRootView();
            if (root != null) {
                ViewParent viewRoot = root.getParent();
                if (viewRoot != null) {
                    Method m = viewRoot.getClass().getMethod("setProcessPositionEvents", boolean.class);
                    m.invoke(viewRoot, processAsPointer);
                }
            }
        } catch (Exception e) {
            Log.e("Main", "Unable to set processTouchpadAsPointer: " + e.toString());
        }
    }

    /**
     * A lost context drops its GL state. Once the game has started, textures are reloaded, and the
     * clear color is always set again on the new context.
     */
    @Override
    public void onContextLost(GL10 gl) {

        if (isStarted) {
            // re-acquire textures
            CCDirector.sharedDirector().reloadTextures();
        }
        gl.glClearColor(BG_RED, BG_GREEN, BG_BLUE, BG_ALPHA);
    }

    /*
     * Options Menu... Vibrator / Accelerometer
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.options_menu, menu);// Menu .xml laden

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Touch age is measured against 1000 ms. Returning false in the else branch keeps the menu
        // from opening during active play.
        if (CCTouchDispatcher.sharedDispatcher().getLastTouchAge() >= 1000) {

            SharedPreferences mPrefs = Main.instance.getSharedPreferences("options", Context.MODE_PRIVATE);
            // The saved preference wins, and the current value is used only when nothing is stored
            // yet.
            Globals.vibrate = mPrefs.getBoolean("vibrate", Globals.vibrate);
            // Vibration is offered only when the immersion.haptics feature is configured. From
            // Honeycomb on, the device must also report a vibrator; before Honeycomb a vibrator is
            // assumed.
            boolean hasImmersionHaptics = Configuration.getFeature("immersion.haptics") != null;
            boolean hasHadwareVibra = false;

            MenuItem item = menu.findItem(R.id.vibra);

            if (hasImmersionHaptics) {
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    hasHadwareVibra = vibrator.hasVibrator();
                } else {
                    hasHadwareVibra = true;
                }
            }

            if (hasHadwareVibra) {

                if (Globals.vibrate) {
                    item.setIcon(R.drawable.settings_vibra_on);
                    item.setTitle(getResources().getString(R.string.T_DEVICE_MENU_VIBRATION) + " "
                            + getResources().getString(R.string.T_DEVICE_MENU_ON));
                } else {
                    item.setIcon(R.drawable.settings_vibra_off);
                    item.setTitle(getResources().getString(R.string.T_DEVICE_MENU_VIBRATION) + " "
                            + getResources().getString(R.string.T_DEVICE_MENU_OFF));
                }
            } else { // no hardware support -> disable menu option
                // Without vibration hardware, the setting is forced off and the menu item is
                // disabled and hidden.
                Globals.vibrate = false;
                item.setIcon(R.drawable.settings_vibra_off);
                item.setTitle(getResources().getString(R.string.T_DEVICE_MENU_VIBRATION) + " "
                        + getResources().getString(R.string.T_DEVICE_MENU_OFF));
                item.setEnabled(false);
                item.setVisible(false);
            }

            // Accelerometer abfragen

            item = menu.findItem(R.id.accel);

            // The accelerometer item shows the saved choice only when the hardware has an
            // accelerometer. Otherwise the item is disabled and shown as off.
            if (UIAccelerometer.sharedAccelerometer().hasAccelerometer()) {

                Globals.hasAccelerometer = mPrefs.getBoolean("accel", Globals.hasAccelerometer);

                if (Globals.hasAccelerometer) {
                    item.setIcon(R.drawable.settings_acc);
                    menu.findItem(R.id.accel).setTitle(
                            getResources().getString(R.string.T_DEVICE_MENU_ACCELEROMETER) + " "
                                    + getResources().getString(R.string.T_DEVICE_MENU_ON));
                } else {
                    item.setIcon(R.drawable.settings_backlight_off);
                    menu.findItem(R.id.accel).setTitle(
                            getResources().getString(R.string.T_DEVICE_MENU_ACCELEROMETER) + " "
                                    + getResources().getString(R.string.T_DEVICE_MENU_OFF));
                }
            } else { // no hardware support -> disable menu option
                Globals.hasAccelerometer = false;
                item.setIcon(R.drawable.settings_acc);
                menu.findItem(R.id.accel).setTitle(
                        getResources().getString(R.string.T_DEVICE_MENU_ACCELEROMETER) + " "
                                + getResources().getString(R.string.T_DEVICE_MENU_OFF));
                menu.findItem(R.id.accel).setEnabled(false);
            }

            // The saved accel preference is read again here, so after this line the stored value,
            // not the hardware check, decides Globals.hasAccelerometer.
            Globals.hasAccelerometer = mPrefs.getBoolean("accel", Globals.hasAccelerometer);

            return super.onPrepareOptionsMenu(menu);
        } else {
            // menu is only shown when no touch happened within the last second
            return false;
        }
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        // Returning false passes the key on to the system, and returning true consumes it.
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_MENU:
                result = false;
                break;
            // Back sets isFinishing and falls through to the default case, so back and every key
            // not listed above are consumed.
            case KeyEvent.KEYCODE_BACK:
                isFinishing = true;
            default:
                result = true;
        }
        return result;
    }
    
    

    @Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return super.onKeyMultiple(keyCode, repeatCount, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releases of back, volume and menu are passed on by returning false. Every other release
        // is consumed.
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_MENU:
                result = false;
                break;
            default:
                result = true;
        }
        return result;
    }

    /**
     * An empty override, so a back press does not finish the activity through this callback.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        SharedPreferences mPrefs;
        SharedPreferences.Editor ed;

        // Vibration and accelerometer items toggle their flag and save it. The sound item opens
        // its dialog, and the info item shows an about dialog. All other items go to the
        // superclass.
        switch (item.getItemId()) {

            case R.id.vibra: // Vibrator Button

                // The icon and title set here describe the value before the flip.
                // onPrepareOptionsMenu rebuilds them from the saved value the next time the menu
                // opens.
                if (Globals.vibrate) {
                    item.setIcon(R.drawable.settings_vibra_on);
                    item.setTitle(getResources().getString(R.string.T_DEVICE_MENU_VIBRATION) + " "
                            + getResources().getString(R.string.T_DEVICE_MENU_ON));
                    Globals.vibrate = false;
                } else {
                    item.setIcon(R.drawable.settings_vibra_off);
                    item.setTitle(getResources().getString(R.string.T_DEVICE_MENU_VIBRATION) + " "
                            + getResources().getString(R.string.T_DEVICE_MENU_OFF));
                    Globals.vibrate = true;
                }

                // commit writes synchronously, so the new value is stored before the handler
                // returns.
                mPrefs = getSharedPreferences("options", Context.MODE_PRIVATE);
                ed = mPrefs.edit();
                ed.putBoolean("vibrate", Globals.vibrate);// Vibrate ON/OFF
                                                          // speichern
                ed.commit();

                return true;

            case R.id.accel: // Accelerometer

                if (Globals.hasAccelerometer) {
                    item.setIcon(R.drawable.settings_vibra_on);
                    item.setTitle(getResources().getString(R.string.T_DEVICE_MENU_ACCELEROMETER) + " "
                            + getResources().getString(R.string.T_DEVICE_MENU_ON));
                    Globals.hasAccelerometer = false;
                } else {
                    item.setIcon(R.drawable.settings_backlight_off);
                    item.setTitle(getResources().getString(R.string.T_DEVICE_MENU_ACCELEROMETER) + " "
                            + getResources().getString(R.string.T_DEVICE_MENU_OFF));
                    Globals.hasAccelerometer = true;
                }
                mPrefs = getSharedPreferences("options", Context.MODE_PRIVATE);
                ed = mPrefs.edit();
                ed.putBoolean("accel", Globals.hasAccelerometer);// Accelerometer
                                                                 // ON/OFF
                                                                 // speichern
                ed.commit();

                return true;

            case R.id.settings_sound:
                // onCreateDialog builds the sound dialog, and onPrepareDialog refreshes its bars
                // with the current volumes each time it is shown.
                showDialog(DIALOG_ID_SOUND_SETTINGS);
                return true;
                
            case R.id.info:
                Resources resources = getResources();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                
                // The message has three lines: vendor, app name and version. The free app name is
                // used when the package name contains "free".
                builder.setMessage(
                        "\u00A9 2015 "+ resources.getString(R.string.T_VENDOR) + "\n" +
                        (this.getPackageName().contains("free") ? 
                            resources.getString(R.string.T_APPNAME_FREE) : resources.getString(R.string.T_APPNAME)) + "\n" +
                        resources.getString(R.string.T_VERSION) );

                // The dialog cannot be closed by back or an outside touch. Its buttons close it,
                // and OK also hides the system UI again.
                builder.setCancelable(false);
                builder.setPositiveButton(resources.getString(R.string.T_MENU_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Framework.getInstance().hideSystemUI(Main.this);
                    }
                });

                // The privacy policy button is added unless the no.privacy.policy feature is
                // configured. It opens a web page with a view intent.
                if(Configuration.getFeature("no.privacy.policy") == null) {
                    builder.setNeutralButton(resources.getString(R.string.T_PRIVACY_POLICY), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            String url = "http://play.publisher.example/privacy/";
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            Main.this.startActivity(i);
                            Framework.getInstance().hideSystemUI(Main.this);
                        }     
                    });
                }
                
                builder.show();
                
                return true;
                
            default :

        }

        // Items handled above return true before reaching this line.
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        Framework.getInstance().hideSystemUI(this);
    }

    /**
     * Runs only when a more-games intro or button is enabled. It opens the configured url, where
     * the button url overrides the intro url, or a store search when neither url is set. If no app
     * handles that link, it retries with the web store address.
     */
    public void onMoreGamesClicked() {
    	String featureLink = null;
    	
    	if (MoreGames.hasMoreGamesIntro()) {
    	    featureLink = Configuration.getFeatureConfigString("moregames.intro", "url");
    	}
    	if (MoreGames.hasMoreGamesButton()) {
    	    featureLink = Configuration.getFeatureConfigString("moregames.button", "url");
    	}
    	
    	if (MoreGames.hasMoreGamesIntro() || MoreGames.hasMoreGamesButton()) {
        	String link;
        	if(featureLink != null) {
        		link = featureLink;
        	} else {
        		link = "market://search?q=pub:ExamplePublisher";
        	}
        	
            try {
                Intent market = new Intent (Intent.ACTION_VIEW, Uri.parse(link));
                startActivity(market);
            } catch (ActivityNotFoundException e) {
            	// if no market app, open the web store
            	link = "http://market.android.com/search?q=pub:ExamplePublisher";
            	Intent market = new Intent (Intent.ACTION_VIEW, Uri.parse(link));
                startActivity(market);
            }
    	}
    }

    /**
     * The sound dialog is built only when audio exists; without audio, and for ids not handled
     * here, the result is null. The debug menu is created for its own id.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result = null;
        Dialog d = null;
        switch (id) {
            case DIALOG_ID_SOUND_SETTINGS:
                if (Globals.audiobundle == null) {
                    result = null;
                } else {
                    d = new Dialog(this);
                    d.setTitle(R.string.T_DEVICE_MENU_SOUND);
                    d.setContentView(R.layout.sound_settings);

                    // Listener erzeugen für OnSeekBarChangeListener
                    SettingsChanged listener = new SettingsChanged();

                    // Width of each seek bar is half the screen width
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    // Each bar is half the screen width, for example 360 px on a 720 px screen.
                    // Its 0 to 100 range matches the percent scale used for the volumes.
                    SeekBar sfxItem = (SeekBar) d.findViewById(R.id.seekbar_sfx);
                    ViewGroup.LayoutParams params = sfxItem.getLayoutParams();
                    params.width = dm.widthPixels / 2;
                    sfxItem.setLayoutParams(params);

                    sfxItem.setMax(100);
                    sfxItem.setOnSeekBarChangeListener(listener);
                    SeekBar musicItem = (SeekBar) d.findViewById(R.id.seekbar_music);
                    params = musicItem.getLayoutParams();
                    params.width = dm.widthPixels / 2;
                    musicItem.setLayoutParams(params);

                    musicItem.setMax(100);
                    musicItem.setOnSeekBarChangeListener(listener);
                    
                    // Dismissing the sound dialog hides the system UI again.
                    d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Framework.getInstance().hideSystemUI(Main.this);
                        }
                    });
                    
                    result = d;
                }
                break;
            case DIALOG_DEBUG_MENU:
                result = new DebugMenu(this);
             
                break;
        }
        
        
        return result;
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        // Runs before every show. Volumes are 0..1 floats scaled to the bar range, and the cast
        // truncates: 0.5 becomes 50 and 0.567 becomes 56. The debug menu reloads its own values.
        switch (id) {
            case DIALOG_ID_SOUND_SETTINGS:
                SeekBar sfx = (SeekBar) dialog.findViewById(R.id.seekbar_sfx);
                sfx.setProgress((int) (Globals.audiobundle.volumeSfx() * 100));
                SeekBar music = (SeekBar) dialog.findViewById(R.id.seekbar_music);
                music.setProgress((int) (Globals.audiobundle.volumeMusic() * 100));
                break;
            case DIALOG_DEBUG_MENU:
                ((DebugMenu) dialog).prepareValues();
                break;
        }
    }

    @Override
    public void onAppResumed() {
        // Audio resumes here, not in onResume, and only when an audio bundle exists.
        if (Globals.audiobundle != null) {
            Globals.audiobundle.resume();
        }
    }

    /**
     * Any failure while loading the font is swallowed. The name then stays absent from the table,
     * and getTypeface returns null for it.
     */
    public static void createFonts(AssetManager assets) {
        try {
            fontTable.put("Slackey", Typeface.createFromAsset(assets, "fonts/Slackey.ttf"));
        } catch (Exception e) {

        }
    }

    /**
     * Shows the in-game loader over the root view. Both this method and setLoaderVisibility hide
     * through the same argument-less Cocos2D.hideLoader call.
     */
    public void setIngameLoaderVisibility(boolean visibility) {
        if (visibility) {
            Cocos2D.displayLoader(this, (ViewGroup) this.findViewById(R.id.rootView), loaderIngame, 1000);
        } else {
            Cocos2D.hideLoader();
        }
    }

    @Override
    public void setLoaderVisibility(boolean visibility) {
        if (visibility) {
            Cocos2D.displayLoader(this, (ViewGroup) this.findViewById(R.id.rootView), loader, 3000);
        } else {
            Cocos2D.hideLoader();
        }
    }

    /* Input Dialog */
    public static void showInputDialog(Object callback, String oldname) {
        // The callback is stored statically, and the dialog is shown through runOnUiThread, so
        // callers may be on any thread. This needs instance to be set.
        inputCallback = callback;
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                instance.showDialog(DIALOG_ID_INPUT);
            }
        });
    }

    /**
     * On dismiss, parses the three text fields into the level config and saves them to the options
     * preferences. A field that is not a number makes valueOf throw NumberFormatException, and the
     * save is then skipped.
     */
    private static class SettingsEditTextChanged implements DialogInterface.OnDismissListener{
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (dialog instanceof Dialog) {
                Dialog d = (Dialog)dialog;
                
                EditText spawnRateField = (EditText)d.findViewById(R.id.spawnRateEdit);
                Globals.levelConfig.spawnRate =  Float.valueOf(spawnRateField.getText().toString());
                EditText fallingSpeedField = (EditText)d.findViewById(R.id.fallingSpeedEdit);
                Globals.levelConfig.fallingSpeed = Float.valueOf(fallingSpeedField.getText().toString());
                EditText cratesField = (EditText)d.findViewById(R.id.cratesEdit);
                Globals.levelConfig.numberOfCrates = Integer.valueOf(cratesField.getText().toString());
                
                SharedPreferences mPrefs = instance.getSharedPreferences("options", Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = mPrefs.edit();
                ed.putFloat("spawnRate", Globals.levelConfig.spawnRate);
                ed.putFloat("fallingSpeed", Globals.levelConfig.fallingSpeed);
                ed.putFloat("numberOfCrates", Globals.levelConfig.numberOfCrates);
                ed.commit();
             
                Log.e("cc", "onDismiss");
                
            }
            
        }
    }
    
    /**
     * Reacts only to user drags. setProgress in onPrepareDialog reports fromUser as false, so
     * refreshing the bars does not write anything back.
     */
    private static class SettingsChanged implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                int id = seekBar.getId();

                switch (id) {

                    // Schwierigkeitsgrad
                    case R.id.seekbar_difficulty:

                        // Progress from 0 to 100 maps to 0..1, for example 40 becomes 0.4.
                        Globals.levelConfig.difficulty = seekBar.getProgress() / 100f;

                        SharedPreferences mPrefs = instance.getSharedPreferences("options", Context.MODE_PRIVATE);
                        SharedPreferences.Editor ed = mPrefs.edit();
                        ed.putFloat("difficulty", Globals.levelConfig.difficulty);
                        ed.commit();
                        break;

                    // Effekte
                    case R.id.seekbar_sfx:

                        Globals.audiobundle.setVolumeSfx(seekBar.getProgress() / 100f);
                        mPrefs = instance.getSharedPreferences("options", Context.MODE_PRIVATE);
                        ed = mPrefs.edit();
                        ed.putFloat("volumeSfx", Globals.audiobundle.volumeSfx());
                        ed.commit();
                        // Sound effects stay on only while their volume is above zero. Music is
                        // checked the same way, and then the last loop plays again, so the change
                        // can be heard.
                        Globals.audiobundle.setSfx(Globals.audiobundle.volumeSfx() > 0.0f);
                        Globals.audiobundle.setMusic(Globals.audiobundle.volumeMusic() > 0.0f);
                        Globals.audiobundle.playLastLoop();
                        Globals.soundTurned = true;
                        break;

                    // Musik
                    case R.id.seekbar_music:
                        
                        Globals.audiobundle.setVolumeMusic(seekBar.getProgress() / 100f);
                        mPrefs = instance.getSharedPreferences("options", Context.MODE_PRIVATE);
                        ed = mPrefs.edit();
                        // Both volumes are saved, so after a music change the file holds the
                        // current pair.
                        ed.putFloat("volumeSfx", Globals.audiobundle.volumeSfx());
                        ed.putFloat("volumeMusic", Globals.audiobundle.volumeMusic());
                        ed.commit();
                        Globals.audiobundle.setMusic(Globals.audiobundle.volumeMusic() > 0.0f);
                        Globals.audiobundle.playLastLoop();
                        Globals.soundTurned = true;
                        break;

                }

            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

    }

}
