/*
 * Shows a full-screen hint card for the current level and then starts the level. init builds a
 * background chosen by the low-performance flag and campaign, loads the level's hint image (a
 * "_psx" variant when the Xperia Play control flag is set and that asset exists), and adds a title
 * plus level-specific text through addHintTexts. For the first second, input is ignored: update
 * counts touchtime down and then sets canTouch. After that, a touch or one of the listed keys only
 * sets loadDefault, and the next update tick does the image loading and replaces this scene with
 * GameScene. onEnter starts the music and registers for touches, and onExit undoes the update
 * schedule and the touch registration.
 */
package com.hg.viking.scenes;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.view.KeyEvent;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.UI.UIAcceleration;
import com.hg.android.UI.UIAccelerometerDelegate;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTextureCache;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.viking.Config;
import com.hg.viking.Globals;
import com.hg.viking.ImagesLoader;
import com.hg.viking.Main;
import com.hg.viking.R;
import com.hg.viking.extra.CCLabel;

import java.io.IOException;
import java.io.InputStream;

public class HintScene extends CCScene implements UIAccelerometerDelegate, CCTouchDelegateProtocol.CCTargetedTouchDelegate {

    /**
     * Seconds left before input is accepted; update subtracts each frame's dt, so at about 0.0167
     * s per frame input unlocks after roughly 60 frames.
     */
    float touchtime = 1f;
    /**
     * Set once touchtime reaches zero and never cleared, so input stays enabled for the rest of
     * the scene's life.
     */
    boolean canTouch = false;
    /**
     * Load request raised by the input handlers and consumed in update, so loading and scene
     * replacement run on the update tick and not inside a touch or key callback.
     */
    boolean loadDefault = false;

    public static CCScene scene() {
        return CCScene.node(HintScene.class);
    }

    // INIT
    @Override
    public void init() {
        super.init();

        // Cleared at init so a fresh scene starts with no pending load request.
        loadDefault = false;

        // BACKGROUND

        if (!Config.LOW_PERFORMANCE) {

            //STAGE BACKGROUND CLOUDS

            final String tex_bg1;
            final String tex_bg1b;
            final String tex_bg_sky;

            // Only campaign index 2 has its own texture set; index 0 and any other index use the
            // default bg_01/sky_01 frames.
            int camp_id = Globals.levelConfig.campaign.getCampaignIndex();

            switch (camp_id) {
                case 0:
                    tex_bg1 = "bg_01.png";
                    tex_bg1b = "bg_01b.png";
                    tex_bg_sky = "sky_01.png";
                    break;
                case 2:
                    tex_bg1 = "egypt_bg_01.png";
                    tex_bg1b = "egypt_bg_01b.png";
                    tex_bg_sky = "egypt_sky_01.png";
                    break;
                default:
                    tex_bg1 = "bg_01.png";
                    tex_bg1b = "bg_01b.png";
                    tex_bg_sky = "sky_01.png";
                    break;
            }

            //get the images from the spritesheet
            CCSprite bg1 = CCSprite.spriteWithSpriteFrameName(tex_bg1);
            CCSprite bg1b = CCSprite.spriteWithSpriteFrameName(tex_bg1b);
            CCSprite bg_sky = CCSprite.spriteWithSpriteFrameName(tex_bg_sky);
            // One scale factor, taken from bg1's width, is applied to all three layers so bg1
            // spans the screen width exactly; e.g. a 480 px frame on a 960 px screen gives scale
            // 2.
            float scale = Globals.getScreenW() / bg1.contentSize().width;
            bg1.setScale(scale);
            // bg1 is anchored at its vertical middle while bg1b and the sky use their bottom-left
            // corner; none of the three is given an explicit position.
            bg1.setAnchorPoint(0, 0.5f);
            bg1b.setScale(scale);
            bg1b.setAnchorPoint(0, 0);
            bg_sky.setScale(scale);
            bg_sky.setAnchorPoint(0, 0);
            // Higher z order draws in front: bg1 over bg1b over the sky.
            addChild(bg1, 3);
            addChild(bg1b, 2);
            addChild(bg_sky, 1);

        } else {

            // The low-performance path registers the menu sprite sheet; its plist name comes from
            // swapping the extension, giving "images/ui/menu.plist".
            CCSpriteFrameCache cache = CCSpriteFrameCache.sharedSpriteFrameCache();
            cache.addSpriteFramesWithFile("images/ui/menu.png".replace(".png", ".plist"),
                    CCTextureCache.sharedTextureCache().addImage("images/ui/menu.png"));

            //STAGE BACKGROUND CLOUDS, tiled across the screen width

            float x = 0;
            // Tiles repeat until the screen width is covered, each step advancing by tile width
            // minus 2 so neighbours overlap by 2 px; 256 px tiles land at x = 0, 254, 508 and so
            // on.
            while (x < Globals.getScreenW()) {
                CCSprite bgSky = CCSprite.spriteWithSpriteFrameName("sel_bg_sky.png");
                bgSky.setAnchorPoint(0, 0);
                bgSky.setPosition(x, 0);
                addChild(bgSky, 1);
                x += bgSky.contentSize().width - 2;
            }

        }

        // LOAD HINT IMAGE

        String hintFile = Globals.levelConfig.hintFile.name();
        // The message reports the level as a 1-based number, index + 1.
        assert hintFile != null : "Missing hint file for level #" + (Globals.levelConfig.index + 1);
        // Probes the assets for a "_psx" image by opening it; hintFile switches to that name only
        // if the open succeeds, otherwise the IOException leaves the default.
        if ( Config.XPERIA_PLAY_CONTROL ) {
            String psx_hintFile = hintFile + "_psx";
            try{
                InputStream is = Main.instance.getResources().getAssets().open("images/hints/" + psx_hintFile + ".png");
                // The stream is closed at once because only the asset's existence matters here.
                is.close();
                hintFile = psx_hintFile;
            }catch (IOException ex){
                // no _psx variant, keep the default hint image
            }
        }

        // main hint (middle)
        final CCSprite hint = CCSprite.spriteWithFile("images/hints/" + hintFile + ".png");
        hint.setAnchorPoint(0.5f, 0.5f);

        // hint label
        final CCLabel hintLabel = CCLabel.labelWithString(ResHandler.getString(R.string.T_GAME_HINT), Main.getTypeface("Slackey"), 22, true, new CCTypes.ccColor3B(238, 55, 0));
        hintLabel.setColor(new CCTypes.ccColor3B(245, 205, 9));
        hintLabel.setAnchorPoint(0.5f, 0.75f);
        // The label is centred on the hint's top edge with anchor y 0.75, so a quarter of its
        // height sticks out above the image.
        hintLabel.setPosition(hint.contentSize().width / 2, hint.contentSize().height);

        // Lowering the hint by that same quarter puts the label's top at screen centre plus half
        // the hint height; e.g. screen 480, hint 300, label 40: hint centre 230, label top 390 =
        // 240 + 150.
        hint.setPosition(Globals.getScreenW2(), Globals.getScreenH2() - hintLabel.contentSize().height * 0.25f);
        hint.addChild(hintLabel, 1);


        // z 1000 keeps the hint card above every background layer.
        addChild(hint, 1000);

        addHintTexts(hint, Globals.levelConfig.hintFile);

        // The update tick drives both the input timer and the deferred load.
        scheduleUpdate();

    }

    /**
     * Lays out the text for a hint on parent using only parent's size. Margins are 5% of its width
     * on each side, so a 400 px parent gives outerBorder 20 and textWidth 360. The upper line sits
     * at 56% of its height and the lower at 15%.
     */
    public static void addHintTexts(CCNode parent, Name name) {
        final float outerBorder = parent.contentSize().width * 0.05f;
        final float textWidth = parent.contentSize().width - 2 * outerBorder;
        int textSize = 11;
        float textPosYUpper = parent.contentSize().height * 0.56f;
        float textPosYLower = parent.contentSize().height * 0.15f;

        // SMALL_VERSION swaps the custom font for the platform's default bold typeface.
        Typeface typeface = Config.SMALL_VERSION ? Typeface.DEFAULT_BOLD: Main.getTypeface("Slackey");

        // Every enum value has a case; god_runes and vases add one label, the other five add two.
        switch (name) {
            case hint_run_n_combo: {
                final CCLabel label1 = CCLabel.labelWithString(ResHandler.getString(R.string.T_HELP_HINT_GAMEPLAY1), textWidth, Paint.Align.CENTER, typeface, textSize);
                label1.setColor(new CCTypes.ccColor3B(95, 43, 14));
                // Anchoring at x 0 and placing at outerBorder, with a label width of textWidth and
                // CENTER alignment, centres the text between the two margins.
                label1.setAnchorPoint(0, 0.5f);
                label1.setPosition(outerBorder, textPosYUpper);

                final CCLabel label2 = CCLabel.labelWithString(ResHandler.getString(R.string.T_HELP_HINT_GAMEPLAY1_2), textWidth, Paint.Align.CENTER, typeface, textSize);
                label2.setColor(new CCTypes.ccColor3B(95, 43, 14));
                label2.setAnchorPoint(0, 0.5f);
                label2.setPosition(outerBorder, textPosYLower);

                parent.addChild(label1, 1);
                parent.addChild(label2, 1);

                break;
            }
            case hint_god_runes: {
                final CCLabel label1 = CCLabel.labelWithString(ResHandler.getString(R.string.T_HELP_HINT_RUNE), textWidth, Paint.Align.CENTER, typeface, textSize);
                label1.setColor(new CCTypes.ccColor3B(95, 43, 14));
                label1.setAnchorPoint(0, 0.5f);
                label1.setPosition(outerBorder, textPosYUpper);

                parent.addChild(label1, 1);
                break;
            }
            case hint_jump_n_pickup: {
                final CCLabel label1 = CCLabel.labelWithString(ResHandler.getString(R.string.T_HELP_HINT_GAMEPLAY2), textWidth, Paint.Align.CENTER, typeface, textSize);
                label1.setColor(new CCTypes.ccColor3B(95, 43, 14));
                label1.setAnchorPoint(0, 0.5f);
                label1.setPosition(outerBorder, textPosYUpper);

                final CCLabel label2 = CCLabel.labelWithString(ResHandler.getString(R.string.T_HELP_HINT_GAMEPLAY2_2), textWidth, Paint.Align.CENTER, typeface, textSize);
                label2.setColor(new CCTypes.ccColor3B(95, 43, 14));
                label2.setAnchorPoint(0, 0.5f);
                label2.setPosition(outerBorder, textPosYLower);


                parent.addChild(label1, 1);
                parent.addChild(label2, 1);
                break;
            }
            case hint_doublej_n_pickside: {
                final CCLabel label1 = CCLabel.labelWithString(ResHandler.getString(R.string.T_HELP_HINT_GAMEPLAY3), textWidth, Paint.Align.CENTER, typeface, textSize);
                label1.setColor(new CCTypes.ccColor3B(95, 43, 14));
                label1.setAnchorPoint(0, 0.5f);
                label1.setPosition(outerBorder, textPosYUpper);

                final CCLabel label2 = CCLabel.labelWithString(ResHandler.getString(R.string.T_HELP_HINT_GAMEPLAY3_2), textWidth, Paint.Align.CENTER, typeface, textSize);
                label2.setColor(new CCTypes.ccColor3B(95, 43, 14));
                label2.setAnchorPoint(0, 0.5f);
                label2.setPosition(outerBorder, textPosYLower);

                parent.addChild(label1, 1);
                parent.addChild(label2, 1);
                break;
            }
            case hint_obelisks:{
                final CCLabel label1 = CCLabel.labelWithString(ResHandler.getString(R.string.T_HELP_HINT_OBELISK), textWidth, Paint.Align.CENTER, typeface, textSize);
                label1.setColor(new CCTypes.ccColor3B(95, 43, 14));
                label1.setAnchorPoint(0, 0.5f);
                label1.setPosition(outerBorder, textPosYUpper);
                parent.addChild(label1, 1);

                CCLabel label2 = CCLabel.labelWithString(ResHandler.getString(R.string.T_HELP_HINT_OBELISK_2), textWidth, Paint.Align.CENTER, typeface, textSize);
                label2.setColor(new CCTypes.ccColor3B(95, 43, 14));
                label2.setAnchorPoint(0, 0.5f);
                // The obelisk hint's second line sits at 12% of the height instead of the shared
                // 15%.
                label2.setPosition(outerBorder, parent.contentSize().height * 0.12f);
                parent.addChild(label2, 1);


                break;
            }
            case hint_vases:{
                final CCLabel label1 = CCLabel.labelWithString(ResHandler.getString(R.string.T_HELP_HINT_VASE), textWidth, Paint.Align.CENTER, typeface, textSize);
                label1.setColor(new CCTypes.ccColor3B(95, 43, 14));
                label1.setAnchorPoint(0, 0.5f);
                label1.setPosition(outerBorder, textPosYUpper);
                parent.addChild(label1, 1);
                break;
            }
            case hint_endless:{
                final CCLabel label1 = CCLabel.labelWithString(ResHandler.getString(R.string.T_HELP_HINT_ENDLESS), textWidth, Paint.Align.CENTER, typeface, textSize);
                label1.setColor(new CCTypes.ccColor3B(95, 43, 14));
                label1.setAnchorPoint(0, 0.5f);
                label1.setPosition(outerBorder, textPosYUpper);

                final CCLabel label2 = CCLabel.labelWithString(ResHandler.getString(R.string.T_HELP_HINT_ENDLESS_2), textWidth, Paint.Align.CENTER, typeface, textSize);
                label2.setColor(new CCTypes.ccColor3B(95, 43, 14));
                label2.setAnchorPoint(0, 0.5f);
                label2.setPosition(outerBorder, textPosYLower);
                
                parent.addChild(label1, 1);
                parent.addChild(label2, 1);
                break;
            }
        }
    }

    @Override
    public void onEnter() {
        super.onEnter();

        // Music starts on entering, and the targeted touch registration that follows uses priority
        // 0 without swallowing touches.
        Globals.audiobundle.playLoop("campaignloop", 1f, true);

        // enable touch focus
        CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, false);
    }

    @Override
    public void update(float dt) {

        // touchtime keeps falling below zero after unlocking; only the <= 0 test matters.
        touchtime -= dt;
        if (touchtime <= 0f) {
            canTouch = true;
        }

        // Shows the in-game loader, loads the level's images, swaps in GameScene and hides the
        // loader, all in one tick; clearing the flag stops a second load if update runs again
        // before exit.
        if ( loadDefault ) {

            Main.instance.setIngameLoaderVisibility(true);
            ImagesLoader.loadGameImages( Globals.levelConfig );

            CCDirector.sharedDirector().replaceScene(GameScene.scene(Globals.levelConfig));

            Main.instance.setIngameLoaderVisibility(false);

            loadDefault = false;
        }

    }

    @Override
    public boolean ccTouchBegan(UITouch event) {
        // Returning true claims every touch, even the early ones that canTouch rejects.
        if (canTouch) {
            loadNextScene();
        }

        return true;
    }

    @Override
    public void ccTouchMoved(UITouch event) {

    }

    @Override
    public void ccTouchEnded(UITouch event) {

    }

    @Override
    public void ccTouchCancelled(UITouch event) {

    }

    @Override
    public void accelerometer(Sensor sensor, UIAcceleration acceleration) {

    }

    @Override
    public void onExit() {
        super.onExit();
        // Unscheduling here stops update from firing a deferred load once the scene has left the
        // stage.
        unscheduleUpdate();
        // stop receiving touch events
        CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
    }

    /**
     * Keys are read from event.getKeyCode(); the listed D-pad, confirm, delete and X/Y buttons
     * start loading. A repeat count of 0 limits this to the first event of a held key. Every key,
     * listed or not, is reported as handled.
     */
    public boolean ccKeyDown (KeyEvent event, int keyCode ) {


        switch ( event.getKeyCode() ) {

            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_SPACE:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DEL:
            case KeyEvent.KEYCODE_BUTTON_X:
            case KeyEvent.KEYCODE_BUTTON_Y:

                if ( event.getRepeatCount() == 0 && canTouch ) {
                    loadNextScene();
                }

                break;
        }

        return true;
    }

    public void ccKeyUp (KeyEvent event, int keyCode ) {

    }

    /**
     * Both this and loadDefault only raise the flag; the real work waits for the next update.
     */
    public void loadNextScene() {
        loadDefault();
    }

    public void loadDefault() {
        loadDefault = true;
    }

    /**
     * Each value's name() is used in init as the hint image file name under images/hints/ and in
     * addHintTexts to select the text.
     */
    public enum Name {
        hint_run_n_combo,
        hint_jump_n_pickup,
        hint_doublej_n_pickside,
        hint_god_runes,
        hint_vases,
        hint_obelisks,
        hint_endless
    }
}
